// Stands in for the community SDK: the callbacks its requests answer through (on the main thread).
package com.umeng.comm.core.listeners;

public class Listeners {

    /** Unbounded T, so a raw-typed listener overrides onComplete(Object). */
    public interface CommListener<T> {
        void onStart();

        void onComplete(T response);
    }

    public interface FetchListener<T> {
        void onStart();

        void onComplete(T response);
    }

    /** A FetchListener that needs only onComplete. */
    public static abstract class SimpleFetchListener<T> implements FetchListener<T> {
        @Override
        public void onStart() {
        }
    }
}

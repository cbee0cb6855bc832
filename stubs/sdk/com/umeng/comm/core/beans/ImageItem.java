// Stands in for the community SDK: one image of a topic (thumbnail, middle and original URLs).
package com.umeng.comm.core.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable {

    public String feedId;
    public String thumbnail;
    public String middleImageUrl;
    public String originImageUrl;
    public String format;

    public ImageItem() {
    }

    protected ImageItem(Parcel in) {
        feedId = in.readString();
        thumbnail = in.readString();
        middleImageUrl = in.readString();
        originImageUrl = in.readString();
        format = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feedId);
        dest.writeString(thumbnail);
        dest.writeString(middleImageUrl);
        dest.writeString(originImageUrl);
        dest.writeString(format);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}

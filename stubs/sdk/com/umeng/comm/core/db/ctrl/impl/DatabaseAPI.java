// Stands in for the community SDK: its local database access. The app only declares a field of this
// type and never uses it, so the type has no members.
package com.umeng.comm.core.db.ctrl.impl;

public class DatabaseAPI {
}

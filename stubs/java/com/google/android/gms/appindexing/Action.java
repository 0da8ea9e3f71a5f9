/*
 * Stand-in for Google Play services app indexing: an indexing service reached through the Play
 * services app, which is not on this host, and no registry here serves the library. Nothing is
 * indexed; starts and ends are logged.
 */
package com.google.android.gms.appindexing;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    final String mType;
    final Thing mObject;
    final String mStatus;

    private Action(String type, Thing object, String status) {
        mType = type;
        mObject = object;
        mStatus = status;
    }

    @Override
    public String toString() {
        return mType + " " + (mObject == null ? null : mObject.mName) + " " + mStatus;
    }

    public static final class Builder {
        private final String mType;
        private Thing mObject;
        private String mStatus;

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(Thing object) {
            mObject = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            mStatus = status;
            return this;
        }

        public Action build() {
            return new Action(mType, mObject, mStatus);
        }
    }
}

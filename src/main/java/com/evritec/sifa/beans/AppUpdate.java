package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A newer app version offered by the server; passed to DownloadService as the Parcelable extra
 * "jobAppVersion".
 */
public class AppUpdate implements Parcelable {
    /**
     * HTML description, shown in a WebView.
     */
    private String updateDesc;
    private String updateVersion;
    private String updateTime;
    private String updateUrl;
    /**
     * EnumUtil.ForceType name: FORCE or NONFORCE.
     */
    private String forceType;

    public AppUpdate() {
        super();
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getForceType() {
        return forceType;
    }

    public void setForceType(String forceType) {
        this.forceType = forceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(updateDesc);
        dest.writeString(updateVersion);
        dest.writeString(updateTime);
        dest.writeString(updateUrl);
        dest.writeString(forceType);
    }

    public static final Parcelable.Creator<AppUpdate> CREATOR = new Parcelable.Creator<AppUpdate>() {
        @Override
        public AppUpdate createFromParcel(Parcel in) {
            AppUpdate appUpdate = new AppUpdate();
            appUpdate.setUpdateDesc(in.readString());
            appUpdate.setUpdateVersion(in.readString());
            appUpdate.setUpdateTime(in.readString());
            appUpdate.setUpdateUrl(in.readString());
            appUpdate.setForceType(in.readString());
            return appUpdate;
        }

        @Override
        public AppUpdate[] newArray(int size) {
            return new AppUpdate[size];
        }
    };
}

/*
 * Holds one message-box entry (a type string, optional friend and stock objects, and text) and
 * sends it between Android components as a Parcelable. Nested objects are written with
 * writeParcelable and read back with their own class loaders, in the order written.
 */
package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBoxContent implements Parcelable {
    private String contentType;
    private UserFriend userFriend;
    private Stock stock;
    private String contentText;
   

    public UserBoxContent() {
        super();
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public UserFriend getUserFriend() {
        return userFriend;
    }

    public void setUserFriend(UserFriend userFriend) {
        this.userFriend = userFriend;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentType);
        // writeParcelable stores each object's class name before its data; a null friend or stock
        // is written as a null marker and read back as null.
        dest.writeParcelable(userFriend, flags);
        dest.writeParcelable(stock, flags);
        dest.writeString(contentText);
    }
    public static final Parcelable.Creator<UserBoxContent> CREATOR = new Parcelable.Creator<UserBoxContent>() {
        
        // The order of methods in the creator does not matter; only the read order in
        // createFromParcel must match writeToParcel.
        @Override
        public UserBoxContent[] newArray(int size) {
            return new UserBoxContent[size];
        }
        
        @Override
        public UserBoxContent createFromParcel(Parcel source) {
            UserBoxContent userBoxContent = new UserBoxContent();
            userBoxContent.setContentType(source.readString());
            // UserFriend's class loader resolves the stored class name, and the friend must be
            // read before the stock because it was written first.
            UserFriend userFriend = source.readParcelable(UserFriend.class.getClassLoader());
            userBoxContent.setUserFriend(userFriend);
            Stock stock = source.readParcelable(Stock.class.getClassLoader());
            userBoxContent.setStock(stock);
            userBoxContent.setContentText(source.readString());
            return userBoxContent;
        }
    };

}

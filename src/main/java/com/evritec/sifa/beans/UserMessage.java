/*
 * Parcelable message about a stock, sent from one user to another with a list of content items,
 * identified by messageId and ordered by createTime. writeToParcel and CREATOR move all seven
 * fields in one fixed order; equals and hashCode use messageId, while compareTo uses createTime.
 */
package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserMessage implements Parcelable, Comparable<UserMessage> {
    /**
     * 股票
     */
    private Stock stock;

    /**
     * 股票留言者
     */
    private UserFriend from;

    /**
     * 股票接收者
     */
    private UserFriend to;

    /**
     * 留言ID
     */
    private String messageId;

    /**
     * 留言内容
     */
    private List<UserBoxContent> userBoxContentList;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 留言类型
     */
    private String messageType;


    public UserFriend getTo() {
        return to;
    }

    public void setTo(UserFriend to) {
        this.to = to;
    }

    public List<UserBoxContent> getUserBoxContentList() {
        return userBoxContentList;
    }

    public void setUserBoxContentList(List<UserBoxContent> userBoxContentList) {
        this.userBoxContentList = userBoxContentList;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public UserFriend getFrom() {
        return from;
    }

    public void setFrom(UserFriend from) {
        this.from = from;
    }


    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public static final Parcelable.Creator<UserMessage> CREATOR = new Parcelable.Creator<UserMessage>() {
        // Reads in writeToParcel's order: stock, from, to, messageId, content list, createTime,
        // messageType.
        public UserMessage createFromParcel(Parcel source) {
            UserMessage message = new UserMessage();
            Stock stock = source.readParcelable(Stock.class.getClassLoader());
            message.setStock(stock);
            UserFriend from = source.readParcelable(UserFriend.class.getClassLoader());
            message.setFrom(from);
            UserFriend to = source.readParcelable(UserFriend.class.getClassLoader());
            message.setTo(to);
            message.setMessageId(source.readString());
            // Rebuilds an ArrayList from what writeList wrote; a null list is read back as null.
            List<UserBoxContent> userBoxContentList = source.readArrayList(UserBoxContent.class.getClassLoader());
            message.setUserBoxContentList(userBoxContentList);
            // createTime comes before messageType on both sides; swapping only one side would read
            // a long where a string was written.
            message.setCreateTime(source.readLong());
            message.setMessageType(source.readString());
            return message;
        }

        public UserMessage[] newArray(int size) {
            return new UserMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stock, flags);
        dest.writeParcelable(from, flags);
        dest.writeParcelable(to, flags);
        dest.writeString(messageId);
        dest.writeList(userBoxContentList);
        dest.writeLong(createTime);
        dest.writeString(messageType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserMessage that = (UserMessage) o;

        // Needs a non-null messageId; every other field is ignored.
        return messageId.equals(that.messageId);

    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares.
        return messageId.hashCode();
    }

    @Override
    public int compareTo(UserMessage another) {
        // Ascending by time: createTime 5 against 9 gives -1; equal times give 0 whatever the
        // messageId.
        return (createTime > another.createTime) ? 1 : ((createTime == another.createTime) ? 0 : -1);
    }
}

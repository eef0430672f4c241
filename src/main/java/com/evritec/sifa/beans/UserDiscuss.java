/*
 * Discussion record passed between Android components as a Parcelable, identified by discussId and
 * ordered by createTime. writeToParcel and CREATOR carry seven fields in one fixed order; the
 * parent discussion, approval flag and approval count are not written, so a receiving copy has
 * them unset. Equality and hashing use discussId alone, while compareTo uses createTime alone.
 */
package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserDiscuss implements Parcelable, Comparable<UserDiscuss> {
    /**
     * 评论ID
     */
    private String discussId;
    /**
     * 股票
     */
    private Stock stock;

    private UserFriend from;

    /**
     * 留言接收对象
     */
    private UserFriend to;

    /**
     * 留言内容
     */
    private List<UserBoxContent> userBoxContentList;

    /**
     * 留言类型
     */
    private String messageType;

    /**
     * 创建时间
     */
    private long createTime;


    /**
     * Not written to the parcel, so an unparcelled copy holds null here.
     */
    private UserDiscuss parentUserDiscuss;

    /**
     * Boxed Boolean: null until set and null after unparcelling, so a caller that unboxes it needs
     * a value set first.
     */
    private Boolean isApproved;

    /**
     * Not parcelled; an unparcelled copy starts at 0.
     */
    private int discussApproveCount;

    public int getDiscussApproveCount() {
        return discussApproveCount;
    }

    public void setDiscussApproveCount(int discussApproveCount) {
        this.discussApproveCount = discussApproveCount;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }

    public UserDiscuss getParentUserDiscuss() {
        return parentUserDiscuss;
    }

    public void setParentUserDiscuss(UserDiscuss parentUserDiscuss) {
        this.parentUserDiscuss = parentUserDiscuss;
    }


    public UserFriend getTo() {
        return to;
    }

    public void setTo(UserFriend to) {
        this.to = to;
    }

    public UserFriend getFrom() {
        return from;
    }

    public void setFrom(UserFriend from) {
        this.from = from;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }


    public String getDiscussId() {
        return discussId;
    }

    public void setDiscussId(String discussId) {
        this.discussId = discussId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public List<UserBoxContent> getUserBoxContentList() {
        return userBoxContentList;
    }

    public void setUserBoxContentList(List<UserBoxContent> userBoxContentList) {
        this.userBoxContentList = userBoxContentList;
    }

    public static final Parcelable.Creator<UserDiscuss> CREATOR = new Parcelable.Creator<UserDiscuss>() {
        // Reads must match writeToParcel item for item: discussId, stock, from, to, content list,
        // messageType, createTime. Reordering either side shifts every later read onto the wrong
        // data.
        public UserDiscuss createFromParcel(Parcel source) {
            UserDiscuss discuss = new UserDiscuss();
            discuss.setDiscussId(source.readString());
            // The class loader lets the Parcel find the concrete Parcelable type; a stock written
            // as null is read back as null.
            Stock stock = source.readParcelable(Stock.class.getClassLoader());
            discuss.setStock(stock);
            UserFriend from = source.readParcelable(UserFriend.class.getClassLoader());
            discuss.setFrom(from);

            UserFriend to = source.readParcelable(UserFriend.class.getClassLoader());
            discuss.setTo(to);

            // Rebuilds an ArrayList from what writeList wrote; a null list comes back as null.
            List<UserBoxContent> userBoxContentList = source.readArrayList(UserBoxContent.class.getClassLoader());
            discuss.setUserBoxContentList(userBoxContentList);

            discuss.setMessageType(source.readString());
            discuss.setCreateTime(source.readLong());
            return discuss;
        }

        public UserDiscuss[] newArray(int size) {
            return new UserDiscuss[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the object writes no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discussId);
        dest.writeParcelable(stock, flags);
        dest.writeParcelable(from, flags);
        dest.writeParcelable(to, flags);
        dest.writeList(userBoxContentList);
        dest.writeString(messageType);
        dest.writeLong(createTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserDiscuss that = (UserDiscuss) o;

        // Only the id is compared, so objects with different content but the same discussId are
        // equal; discussId must be non-null here or the call throws NullPointerException.
        return discussId.equals(that.discussId);

    }

    @Override
    public int hashCode() {
        // Hashes the single field that equals compares, so equal discussions land in the same hash
        // bucket.
        return discussId.hashCode();
    }

    @Override
    public int compareTo(UserDiscuss another) {
        // Ascending by createTime: 100 against 200 gives -1, and 200 against 100 gives 1. Equal
        // times give 0 even when the ids differ.
        return (createTime > another.createTime) ? 1 : ((createTime == another.createTime) ? 0 : -1);
    }
}

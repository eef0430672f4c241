/*
 * Describes one selectable stock-screening strategy, with its display text, a checked flag and
 * result figures, and passes it between Android components as a Parcelable. Everything is set
 * through setters, and writeToParcel and CREATOR copy the fields in one matching order.
 */
package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Strategy implements Parcelable {
    private String icon;// 策略图标地址
    private String code;// 策略编码
    private String name;// 策略名称
    private String description;// 策略描述
    private boolean check;// 是否被勾选
    /**
     * stockCount is a string, not a number, so it travels as already-formatted text.
     */
    private String stockCount;// 筛中股票数
    private String peRatio;// 市盈率

    public Strategy() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(description);
        // check is stored as an int, 1 for true and 0 for false, and decoded by createFromParcel.
        dest.writeInt(check ? 1 : 0);
        dest.writeString(stockCount);
        dest.writeString(peRatio);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setPeRatio(String peRatio) {
        this.peRatio = peRatio;
    }

    public void setStockCount(String stockCount) {
        this.stockCount = stockCount;
    }

    public static final Parcelable.Creator<Strategy> CREATOR = new Parcelable.Creator<Strategy>() {

        @Override
        public Strategy createFromParcel(Parcel source) {
            Strategy strategy = new Strategy();
            strategy.setIcon(source.readString());
            strategy.setCode(source.readString());
            strategy.setName(source.readString());
            strategy.setDescription(source.readString());
            // Any positive int reads as checked, so a stored 1 gives true and 0 gives false.
            strategy.setCheck(source.readInt() > 0);
            strategy.setStockCount(source.readString());
            strategy.setPeRatio(source.readString());
            return strategy;
        }

        @Override
        public Strategy[] newArray(int size) {
            return new Strategy[size];
        }
    };
}

package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the rise/fall ranking on the composite index screen.
 */
public class StockOrderRowInfo implements Parcelable {
    private Stock stock;
    private double close;
    private double score;

    public StockOrderRowInfo() {
        super();
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stock, flags);
        dest.writeDouble(close);
        dest.writeDouble(score);
    }

    public static final Parcelable.Creator<StockOrderRowInfo> CREATOR = new Parcelable.Creator<StockOrderRowInfo>() {
        @Override
        public StockOrderRowInfo createFromParcel(Parcel in) {
            StockOrderRowInfo info = new StockOrderRowInfo();
            Stock stock = in.readParcelable(Stock.class.getClassLoader());
            info.setStock(stock);
            info.setClose(in.readDouble());
            info.setScore(in.readDouble());
            return info;
        }

        @Override
        public StockOrderRowInfo[] newArray(int size) {
            return new StockOrderRowInfo[size];
        }
    };
}

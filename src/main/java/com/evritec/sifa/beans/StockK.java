package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One K-line bar (day, week or month). Bars are ordered and identified by date, so an incoming bar
 * replaces the stored bar of the same date.
 */
public class StockK implements Parcelable, Comparable<StockK> {
    private String date;
    private float open;
    private float close;
    private float high;
    private float low;
    private float prevClose;
    private long vol;
    private float ma5;
    private float ma10;
    private float ma20;
    private float ma60;

    public StockK() {
        super();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getOpen() {
        return open;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    public float getClose() {
        return close;
    }

    public void setClose(float close) {
        this.close = close;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getPrevClose() {
        return prevClose;
    }

    public void setPrevClose(float prevClose) {
        this.prevClose = prevClose;
    }

    public long getVol() {
        return vol;
    }

    public void setVol(long vol) {
        this.vol = vol;
    }

    public float getMa5() {
        return ma5;
    }

    public void setMa5(float ma5) {
        this.ma5 = ma5;
    }

    public float getMa10() {
        return ma10;
    }

    public void setMa10(float ma10) {
        this.ma10 = ma10;
    }

    public float getMa20() {
        return ma20;
    }

    public void setMa20(float ma20) {
        this.ma20 = ma20;
    }

    public float getMa60() {
        return ma60;
    }

    public void setMa60(float ma60) {
        this.ma60 = ma60;
    }

    /**
     * Chronological: dates share one format, so text order is date order. A null date sorts first.
     */
    @Override
    public int compareTo(StockK another) {
        String d1 = date;
        String d2 = another == null ? null : another.date;
        if (d1 == null) {
            return d2 == null ? 0 : -1;
        }
        if (d2 == null) {
            return 1;
        }
        return d1.compareTo(d2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StockK)) {
            return false;
        }
        StockK other = (StockK) o;
        return date != null ? date.equals(other.date) : other.date == null;
    }

    @Override
    public int hashCode() {
        return date != null ? date.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeFloat(open);
        dest.writeFloat(close);
        dest.writeFloat(high);
        dest.writeFloat(low);
        dest.writeFloat(prevClose);
        dest.writeLong(vol);
        dest.writeFloat(ma5);
        dest.writeFloat(ma10);
        dest.writeFloat(ma20);
        dest.writeFloat(ma60);
    }

    public static final Parcelable.Creator<StockK> CREATOR = new Parcelable.Creator<StockK>() {
        @Override
        public StockK createFromParcel(Parcel in) {
            StockK stockK = new StockK();
            stockK.setDate(in.readString());
            stockK.setOpen(in.readFloat());
            stockK.setClose(in.readFloat());
            stockK.setHigh(in.readFloat());
            stockK.setLow(in.readFloat());
            stockK.setPrevClose(in.readFloat());
            stockK.setVol(in.readLong());
            stockK.setMa5(in.readFloat());
            stockK.setMa10(in.readFloat());
            stockK.setMa20(in.readFloat());
            stockK.setMa60(in.readFloat());
            return stockK;
        }

        @Override
        public StockK[] newArray(int size) {
            return new StockK[size];
        }
    };
}

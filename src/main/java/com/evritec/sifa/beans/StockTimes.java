/*
 * Holds one time-stamped quote for a stock: prices, volume, amount, date and time strings, and
 * change strings. Equality and hashing use only the stock, date and time, so two points for the
 * same moment match even if their prices differ. compareTo sorts points by date and then by time.
 * writeToParcel and CREATOR copy all fields in one matching order.
 */
package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 股票的分时图、日均线图、周均线图、、实时数据
 */
public class StockTimes implements Parcelable, Comparable<StockTimes> {
    /**
     * open 开盘 high 最高价 low 最低价 price 交易价格 prevClose 昨收
     * average 均价 vol 交易数量 amount 交易金额
     * date 日期 time 时间
     */
    private Stock stock;
    private float open;
    private float high;
    private float low;
    private float price;
    private float prevClose;
    private float average;
    private long vol;
    private float amount;
    private String date;
    private String time;
    
    private String zd;//涨跌
    private String zf;//涨幅
    private String zdf;//涨跌封
    private String zde;//涨跌额
    
    public StockTimes() {
        super();
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public void setZd(String zd) {
        this.zd = zd;
    }

    public void setZf(String zf) {
        this.zf = zf;
    }

    public String getZdf() {
        return zdf;
    }

    public void setZdf(String zdf) {
        this.zdf = zdf;
    }

    public String getZde() {
        return zde;
    }

    public void setZde(String zde) {
        this.zde = zde;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public long getVol() {
        return vol;
    }

    public void setVol(long vol) {
        this.vol = vol;
    }

    public float getPrevClose() {
        return prevClose;
    }

    public void setPrevClose(float prevClose) {
        this.prevClose = prevClose;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getHigh() {
        return high;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public float getOpen() {
        return open;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    @Override
    public int compareTo(StockTimes another) {
        // Stays -1 when this object's date or time is null, so such a point ranks before the one
        // it is compared with, whatever that one holds.
        int result = -1;

        // Date and time are compared as plain strings, so the order is chronological only for
        // fixed-width, zero-padded values: "0930" sorts before "1000", but "930" would sort after
        // it.
        if (this.date != null && this.time != null) {
            if (this.date.compareTo(another.getDate()) == 0) {
                // When both dates are equal the time decides; otherwise the date comparison alone
                // gives the result.
                result = this.time.compareTo(another.getTime());
            } else {
                result = this.date.compareTo(another.getDate());
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        StockTimes that = (StockTimes) o;

        // Only stock, date and time take part, so a quote with new prices for the same moment
        // still equals the old one; hashCode uses the same three fields to stay consistent.
        if (stock != null ? !stock.equals(that.stock) : that.stock != null)
            return false;
        if (date != null ? !date.equals(that.date) : that.date != null)
            return false;
        return !(time != null ? !time.equals(that.time) : that.time != null);

    }

    @Override
    public int hashCode() {
        int result = stock != null ? stock.hashCode() : 0;
        // Uses the usual 31-multiplier combination, and null fields contribute 0, mirroring the
        // null handling in equals.
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores Stock's class name with its data, which readParcelable resolves
        // with Stock's class loader; a null stock round-trips as null.
        dest.writeParcelable(stock, flags);
        dest.writeFloat(open);
        dest.writeFloat(high);
        dest.writeFloat(low);
        dest.writeFloat(price);
        dest.writeFloat(prevClose);
        // average sits between prevClose and vol here, while StockTradeInfoBean has no average, so
        // the two parcel layouts differ and cannot be read as each other.
        dest.writeFloat(average);
        dest.writeLong(vol);
        dest.writeFloat(amount);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(zd);
        dest.writeString(zf);
        dest.writeString(zdf);
        dest.writeString(zde);
    }

    public static final Parcelable.Creator<StockTimes> CREATOR = new Parcelable.Creator<StockTimes>() {

        @Override
        public StockTimes createFromParcel(Parcel source) {
            // Each read must match the type and position of its write: the long vol is read with
            // readLong between two floats, and swapping any pair would misread every later field.
            StockTimes stockTimes = new StockTimes();
            Stock stock = source.readParcelable(Stock.class.getClassLoader());
            stockTimes.setStock(stock);
            stockTimes.setOpen(source.readFloat());
            stockTimes.setHigh(source.readFloat());
            stockTimes.setLow(source.readFloat());
            stockTimes.setPrice(source.readFloat());
            stockTimes.setPrevClose(source.readFloat());
            stockTimes.setAverage(source.readFloat());
            stockTimes.setVol(source.readLong());
            stockTimes.setAmount(source.readFloat());
            stockTimes.setDate(source.readString());
            stockTimes.setTime(source.readString());
            stockTimes.setZd(source.readString());
            stockTimes.setZf(source.readString());
            stockTimes.setZdf(source.readString());
            stockTimes.setZde(source.readString());
            return stockTimes;
        }
        @Override
        public StockTimes[] newArray(int size) {
            return new StockTimes[size];
        }
    };

}

package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One listed security. Identity is stock code plus exchange (source) only, so a stock built from a
 * relay push (code, source, status) equals the same stock loaded from the database or the server
 * (name and type set). It is a map key in the chart caches.
 */
public class Stock implements Parcelable {
    private String stockCode;
    private String stockName;
    /**
     * Exchange constant name, upper case: "SH" or "SZ".
     */
    private String source;
    /**
     * EnumUtil.StockType name: A, B, BOND, FUND, INDEX.
     */
    private String stockType;
    /**
     * Pinyin initials of the name.
     */
    private String stockShort;
    /**
     * EnumUtil.StockStatus name: normal, suspended, delist.
     */
    private String status;

    public Stock() {
        super();
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStockType() {
        return stockType;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public String getStockShort() {
        return stockShort;
    }

    public void setStockShort(String stockShort) {
        this.stockShort = stockShort;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Code and source only; the source is compared without regard to case.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Stock)) {
            return false;
        }
        Stock other = (Stock) o;
        if (stockCode != null ? !stockCode.equals(other.stockCode) : other.stockCode != null) {
            return false;
        }
        return source != null ? source.equalsIgnoreCase(other.source) : other.source == null;
    }

    @Override
    public int hashCode() {
        int result = stockCode != null ? stockCode.hashCode() : 0;
        result = 31 * result + (source != null ? source.toUpperCase().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Stock{" + stockCode + "_" + source + ", " + stockName + ", " + stockType + ", " + status + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stockCode);
        dest.writeString(stockName);
        dest.writeString(source);
        dest.writeString(stockType);
        dest.writeString(stockShort);
        dest.writeString(status);
    }

    public static final Parcelable.Creator<Stock> CREATOR = new Parcelable.Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            Stock stock = new Stock();
            stock.setStockCode(in.readString());
            stock.setStockName(in.readString());
            stock.setSource(in.readString());
            stock.setStockType(in.readString());
            stock.setStockShort(in.readString());
            stock.setStatus(in.readString());
            return stock;
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}

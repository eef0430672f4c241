/*
 * Wraps an order's rows and its side string so the whole order can cross Android component
 * boundaries as a Parcelable. Rows are written as a typed list and read back with the row class's
 * own CREATOR, followed by the side string.
 */
package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StockOrderInfo implements Parcelable{
    private List<StockOrderRowInfo> stockOrderRows;
    private String orderType;//ask/bid
    
    public StockOrderInfo() {
        super();
    }
    public List<StockOrderRowInfo> getStockOrderRows() {
        return stockOrderRows;
    }
    public void setStockOrderRows(List<StockOrderRowInfo> stockOrderRows) {
        this.stockOrderRows = stockOrderRows;
    }
    public String getOrderType() {
        return orderType;
    }
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 与 createTypedArrayList 读取格式一致
        dest.writeTypedList(stockOrderRows);
        dest.writeString(orderType);
    }
    
    public static final Parcelable.Creator<StockOrderInfo> CREATOR = new Parcelable.Creator<StockOrderInfo>() {
        @Override
        public StockOrderInfo createFromParcel(Parcel source) {
            StockOrderInfo stockOrderInfo = new StockOrderInfo();
            // createTypedArrayList calls StockOrderRowInfo.CREATOR for each row, so no class
            // loader is needed; it must stay paired with writeTypedList, which stores no
            // per-element class name.
            List<StockOrderRowInfo> stockOrderRows = source.createTypedArrayList(StockOrderRowInfo.CREATOR);
            stockOrderInfo.setStockOrderRows(stockOrderRows);
            stockOrderInfo.setOrderType(source.readString());
            return stockOrderInfo;
        }
        @Override
        public StockOrderInfo[] newArray(int size) {
            return new StockOrderInfo[size];
        }
    };

}

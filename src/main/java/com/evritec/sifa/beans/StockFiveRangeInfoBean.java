/*
 * Carries a stock's five-level order book between Android components as a Parcelable: parallel
 * lists of buy and sell prices and volumes, plus related stocks, two strings and a trading ratio.
 * Values arrive through setters. The count methods report list sizes and treat null as empty.
 * writeToParcel and CREATOR copy every field in one fixed order.
 */
package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StockFiveRangeInfoBean implements Parcelable {
	public void setStocks(List<Stock> stocks) {
		this.stocks = stocks;
	}

	public void setWeiBi(String weiBi) {
		this.weiBi = weiBi;
	}

	public void setWeiCha(String weiCha) {
		this.weiCha = weiCha;
	}

	private List<Stock> stocks;

	private String weiBi;

	private String weiCha;

	private List<Float> buyPrices;

	private List<Long> buyVols;

	private List<Float> sellPrices;

	private List<Long> sellVols;

	private float tradingRatio;

	public List<Float> getBuyPrices() {
		return buyPrices;
	}

	public void setBuyPrices(List<Float> buyPrices) {
		this.buyPrices = buyPrices;
	}

	public List<Long> getBuyVols() {
		return buyVols;
	}

	public void setBuyVols(List<Long> buyVols) {
		this.buyVols = buyVols;
	}

	public List<Float> getSellPrices() {
		return sellPrices;
	}

	public void setSellPrices(List<Float> sellPrices) {
		this.sellPrices = sellPrices;
	}

	public List<Long> getSellVols() {
		return sellVols;
	}

	public void setSellVols(List<Long> sellVols) {
		this.sellVols = sellVols;
	}

	public void setTradingRatio(float tradingRatio) {
		this.tradingRatio = tradingRatio;
	}

	/**
	 * 获取买入价格个数
	 * 
	 * @return int
	 */
	public int getBuyPricesCount() {
		// Null and empty both yield 0, so a caller can loop up to the count without a null check;
		// a list of five prices yields 5.
		if (buyPrices != null && buyPrices.size() > 0) {
			return buyPrices.size();
		} else {
			return 0;
		}
	}

	/**
	 * 获取买入量个数
	 * 
	 * @return int
	 */
	public int getBuyVolsCount() {
		// Same rule as getBuyPricesCount; the buy price and buy volume counts are not checked
		// against each other, so they can differ.
		return (buyVols != null && buyVols.size() > 0) ? buyVols.size() : 0;
	}

	/**
	 * 获取卖出价格个数
	 * 
	 * @return int
	 */
	public int getSellPricesCount() {
		return (sellPrices != null && sellPrices.size() > 0) ? sellPrices.size() : 0;
	}

	/**
	 * 获取卖出量个数
	 * 
	 * @return int
	 */
	public int getSellVolsCount() {
		return (sellVols != null && sellVols.size() > 0) ? sellVols.size() : 0;
	}

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in this exact order, and createFromParcel reads them back in the
        // same order; a new field must go into both at the same position, or every later value is
        // read from the wrong bytes.
        dest.writeList(stocks);
        dest.writeString(weiBi);
        dest.writeString(weiCha);
        dest.writeList(buyPrices);
        dest.writeList(buyVols);
        dest.writeList(sellPrices);
        dest.writeList(sellVols);
        dest.writeFloat(tradingRatio);
    }
    public static final Parcelable.Creator<StockFiveRangeInfoBean> CREATOR = new Parcelable.Creator<StockFiveRangeInfoBean>() {

        @Override
        public StockFiveRangeInfoBean createFromParcel(Parcel source) {
            StockFiveRangeInfoBean stockFiveRangeInfo = new StockFiveRangeInfoBean();
            // readArrayList rebuilds each element from its stored type tag, and the class loader
            // lets Parcelable Stock elements be found; a list written as null comes back as null.
            List<Stock> stocks = source.readArrayList(Stock.class.getClassLoader());
            stockFiveRangeInfo.setStocks(stocks);
            stockFiveRangeInfo.setWeiBi(source.readString());
            stockFiveRangeInfo.setWeiCha(source.readString());
            stockFiveRangeInfo.setBuyPrices(source.readArrayList(Float.class.getClassLoader()));
            stockFiveRangeInfo.setBuyVols(source.readArrayList(Long.class.getClassLoader()));
            stockFiveRangeInfo.setSellPrices(source.readArrayList(Float.class.getClassLoader()));
            stockFiveRangeInfo.setSellVols(source.readArrayList(Long.class.getClassLoader()));
            stockFiveRangeInfo.setTradingRatio(source.readFloat());
            return stockFiveRangeInfo;
        }
        @Override
        public StockFiveRangeInfoBean[] newArray(int size) {
            return new StockFiveRangeInfoBean[size];
        }
    };
}

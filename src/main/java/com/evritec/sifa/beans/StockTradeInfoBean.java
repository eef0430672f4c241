/*
 * Carries a stock's trading snapshot between Android components: quote prices, volume and amount,
 * date and time, change strings, valuation ratios as strings, counts of rising, flat and falling
 * trades, and return figures. Values come in through setters. Date, time and sjl have no getter
 * here but still travel in the parcel. writeToParcel and CREATOR copy every field in one shared
 * order.
 */
package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class StockTradeInfoBean implements Parcelable {
	/**
	 * No-argument constructor used by CREATOR, which then fills every field through setters.
	 */
	public StockTradeInfoBean() {
	}

	private Stock stock;

	private float open;

	private float high;

	private float low;

	private float price;

	private float prevClose;

	private long vol;

	private float amount;

	private String date;

	private String time;

	private String zd;// 涨跌

	private String zf;// 涨幅

	private String zdf;// 涨跌封

	private String zde;// 涨跌额

	private String hsl;// 换手率

	private String syl;// 市盈率

	private String ltzsz;// 流通值市值

	private String sjl;// 市净率

	private int rese;// 红色交易个数

	private int flat;// 平股交易个数

	private int down;// 绿色交易个数

	private String returnOne;// 到目前为止的一日回报

	private String returnFour;// 到目前为止的四日回报

	/**
	 * Returns are kept as preformatted strings, not numbers, and pass through the parcel
	 * unchanged.
	 */
	private String avgThirty;// 到目前为止的三十日回报

	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	public float getOpen() {
		return open;
	}

	public void setOpen(float open) {
		this.open = open;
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

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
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

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getZd() {
		return zd;
	}

	public void setZd(String zd) {
		this.zd = zd;
	}

	public String getZf() {
		return zf;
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

	public String getLtzsz() {
		return ltzsz;
	}

	public void setLtzsz(String ltzsz) {
		this.ltzsz = ltzsz;
	}

	public void setSjl(String sjl) {
		this.sjl = sjl;
	}

	public String getHsl() {
		return hsl;
	}

	public void setHsl(String hsl) {
		this.hsl = hsl;
	}

	public String getSyl() {
		return syl;
	}

	public void setSyl(String syl) {
		this.syl = syl;
	}

	public int getRese() {
		return rese;
	}

	public void setRese(int rese) {
		this.rese = rese;
	}

	public int getFlat() {
		return flat;
	}

	public void setFlat(int flat) {
		this.flat = flat;
	}

	public int getDown() {
		return down;
	}

	public void setDown(int down) {
		this.down = down;
	}

	public String getReturnOne() {
		return returnOne;
	}

	public void setReturnOne(String returnOne) {
		this.returnOne = returnOne;
	}

	public String getReturnFour() {
		return returnFour;
	}

	public void setReturnFour(String returnFour) {
		this.returnFour = returnFour;
	}

	public String getAvgThirty() {
		return avgThirty;
	}

	public void setAvgThirty(String avgThirty) {
		this.avgThirty = avgThirty;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel format, and createFromParcel must read in exactly this
		// sequence: stock, five floats, vol as a long, amount, ten strings, the three trade counts
		// as ints, then three return strings.
		dest.writeParcelable(stock, flags);
		dest.writeFloat(open);
		dest.writeFloat(high);
		dest.writeFloat(low);
		dest.writeFloat(price);
		dest.writeFloat(prevClose);
		dest.writeLong(vol);
		dest.writeFloat(amount);
		dest.writeString(date);
		dest.writeString(time);
		dest.writeString(zd);
		dest.writeString(zf);
		dest.writeString(zdf);
		dest.writeString(zde);
		dest.writeString(hsl);
		dest.writeString(syl);
		dest.writeString(ltzsz);
		dest.writeString(sjl);
		// The counts are written as ints and must be read with readInt; reading one with another
		// type would consume the wrong bytes for every following field.
		dest.writeInt(rese);
		dest.writeInt(flat);
		dest.writeInt(down);
		dest.writeString(returnOne);
		dest.writeString(returnFour);
		dest.writeString(avgThirty);
	}

	public static final Parcelable.Creator<StockTradeInfoBean> CREATOR = new Parcelable.Creator<StockTradeInfoBean>() {

		@Override
		public StockTradeInfoBean createFromParcel(Parcel source) {
			StockTradeInfoBean stockTradeInfoBean = new StockTradeInfoBean();
			// Stock's class loader lets readParcelable resolve the class name written by
			// writeParcelable; a null stock is read back as null.
			Stock stock = source.readParcelable(Stock.class.getClassLoader());
			stockTradeInfoBean.setStock(stock);
			stockTradeInfoBean.setOpen(source.readFloat());
			stockTradeInfoBean.setHigh(source.readFloat());
			stockTradeInfoBean.setLow(source.readFloat());
			stockTradeInfoBean.setPrice(source.readFloat());
			stockTradeInfoBean.setPrevClose(source.readFloat());
			// readLong pairs with writeLong for vol; the float reads around it depend on it
			// consuming exactly a long's width.
			stockTradeInfoBean.setVol(source.readLong());
			stockTradeInfoBean.setAmount(source.readFloat());
			stockTradeInfoBean.setDate(source.readString());
			stockTradeInfoBean.setTime(source.readString());
			stockTradeInfoBean.setZd(source.readString());
			stockTradeInfoBean.setZf(source.readString());
			stockTradeInfoBean.setZdf(source.readString());
			stockTradeInfoBean.setZde(source.readString());
			stockTradeInfoBean.setHsl(source.readString());
			stockTradeInfoBean.setSyl(source.readString());
			stockTradeInfoBean.setLtzsz(source.readString());
			stockTradeInfoBean.setSjl(source.readString());
			// The counts are read back in the order rese, flat, down; swapping two setters would
			// silently exchange the rising, flat or falling counts.
			stockTradeInfoBean.setRese(source.readInt());
			stockTradeInfoBean.setFlat(source.readInt());
			stockTradeInfoBean.setDown(source.readInt());
			// The return strings come last, so a field added after them leaves the earlier layout
			// intact, provided writeToParcel adds it at the same place.
			stockTradeInfoBean.setReturnOne(source.readString());
			stockTradeInfoBean.setReturnFour(source.readString());
			stockTradeInfoBean.setAvgThirty(source.readString());
			return stockTradeInfoBean;
		}

		@Override
		public StockTradeInfoBean[] newArray(int size) {
			return new StockTradeInfoBean[size];
		}
	};
}

/*
 * Holds one cell of a main grid: the pinned stock's live quote and a type string, both kept as
 * plain fields with no validation.
 */
package com.evritec.sifa.beans;

public class MainGridViewItemBean {

    /** 置顶股票的实时交易信息 */
    private StockTimes stockTimes;
    /** 0表示空,1表示添加按钮 */
    private String type;
    public MainGridViewItemBean() {
        super();
    }
    public StockTimes getStockTimes() {
        return stockTimes;
    }
    public void setStockTimes(StockTimes stockTimes) {
        this.stockTimes = stockTimes;
    }
    
    public void setType(String type) {
        this.type = type;
    }

}

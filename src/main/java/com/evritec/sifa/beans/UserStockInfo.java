package com.evritec.sifa.beans;

/**
 * One row of another user's watch list.
 */
public class UserStockInfo {
    private String code;
    private String name;
    /**
     * Exchange constant name.
     */
    private String source;
    /**
     * Current price.
     */
    private float price;
    /**
     * Price when the stock was followed.
     */
    private float aPrice;
    /**
     * Change since it was followed, as text.
     */
    private String range;

    public UserStockInfo() {
        super();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getaPrice() {
        return aPrice;
    }

    public void setaPrice(float aPrice) {
        this.aPrice = aPrice;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }
}

package com.evritec.sifa.beans;

/**
 * One row of the user's watch list (tab_user_stock).
 */
public class UserStock {

    /**
     * ADD: to be pushed to the server; DELETE: soft-deleted, the deletion is still to be pushed.
     * Stored by name() in the status column.
     */
    public enum Status {
        ADD, DELETE
    }

    private Stock stock;
    /**
     * "yyyy-MM-dd", the day the stock was added.
     */
    private String date;
    /**
     * Never null: a row saved without an explicit status (a visitor's stock) is ADD, so it is
     * pushed after a later login.
     */
    private Status status = Status.ADD;

    public UserStock() {
        super();
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}

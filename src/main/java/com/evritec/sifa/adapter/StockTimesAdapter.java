/*
 * Base adapter for a list of StockTimes entries, leaving getView to subclasses. getItem always
 * returns null and getItemId always returns 0, so subclasses read rows from stockTimeses directly.
 * A null list counts as empty.
 */
package com.evritec.sifa.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.evritec.sifa.beans.StockTimes;

import java.util.List;

public abstract class StockTimesAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<StockTimes> stockTimeses;

    public StockTimesAdapter(Context context, List<StockTimes> stockTimeses) {
        this.mContext = context;
        this.stockTimeses = stockTimeses;
    }

    @Override
    public int getCount() {
        return stockTimeses == null ? 0 : stockTimeses.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<StockTimes> getStockTimeses() {
        return stockTimeses;
    }

    /**
     * Replaces the list and redraws at once. Passing null empties the list.
     */
    public void setStockTimeses(List<StockTimes> stockTimeses) {
        this.stockTimeses = stockTimeses;
        notifyDataSetChanged();
    }
}

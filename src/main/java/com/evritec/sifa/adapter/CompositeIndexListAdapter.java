/*
 * Shows the stock rows of one chosen index type as a list of name, close price and percent change.
 * The caller hands over every StockOrderInfo along with a type string; the adapter keeps only the
 * row list of the first info whose order type matches, and every list callback reads that row
 * list. Values above zero are drawn red, values below zero green, and exactly zero gray.
 */
package com.evritec.sifa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.sifa.R;
import com.evritec.sifa.beans.StockOrderInfo;
import com.evritec.sifa.beans.StockOrderRowInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * @ClassName CompositeIndexListAdapter
 * @Description 复合指数列表数据适配器
 */
public class CompositeIndexListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Holds every index type supplied by the caller, so the shown type can be switched later
     * through setStockOrderInfo.
     */
    private List<StockOrderInfo> stockOrderInfos;
    /**
     * Holds the rows of the currently chosen type; it stays null until a match is found, and while
     * it is null the list shows nothing.
     */
    private List<StockOrderRowInfo> stockOrderRows;

    /**
     * Always gives two decimals, so a close of 3.5 is shown as "3.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    public CompositeIndexListAdapter(Context context) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setStockOrderInfos(List<StockOrderInfo> stockOrderInfos, String index_type) {
        this.stockOrderInfos = stockOrderInfos;
        setStockOrderInfo(index_type);
    }

    /**
     * If no info matches the type, or either input is null, the rows chosen earlier are kept. This
     * method does not refresh the list by itself.
     */
    public void setStockOrderInfo(String index_type) {
        if (this.stockOrderInfos == null || index_type == null) {
            return;
        }

        for (int i = 0; i < this.stockOrderInfos.size(); i++) {
            // The first match wins, so a repeated order type never replaces an earlier one.
            if (index_type.equals(stockOrderInfos.get(i).getOrderType())) {
                stockOrderRows = stockOrderInfos.get(i).getStockOrderRows();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        // An empty row list and a null row list both give a count of 0.
        return this.stockOrderRows != null && this.stockOrderRows.size() > 0 ? this.stockOrderRows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.stockOrderRows == null
                || this.stockOrderRows.get(position) == null ? null : this.stockOrderRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the item's own root layout parameters are not applied
            // against the list.
            convertView = layoutInflater.inflate(R.layout.stock_index_list_item, null, false);

            holder.stockName = (TextView) convertView.findViewById(R.id.stockListItemNameTV);
            holder.stockPrice = (TextView) convertView.findViewById(R.id.recentPriceTV);
            holder.stockUpsDowns = (TextView) convertView.findViewById(R.id.upsDownsTV);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.stockName.setText(stockOrderRows.get(position).getStock().getStockName());

        // The close value decides both the color and the text, so a close of 0 is shown as "0.00"
        // in gray.
        double price = stockOrderRows.get(position).getClose();

        if (price > 0) {
            holder.stockPrice.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if(price < 0) {
            holder.stockPrice.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            holder.stockPrice.setTextColor(mContext.getResources().getColor(R.color.gray));
        }

        holder.stockPrice.setText(priceFormat.format(price));

        double ups_downs = stockOrderRows.get(position).getScore();

        if (ups_downs > 0) {
            holder.stockUpsDowns.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (ups_downs < 0) {
            holder.stockUpsDowns.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            holder.stockUpsDowns.setTextColor(mContext.getResources().getColor(R.color.gray));
        }

        // Unlike the price, the change is not formatted: a score of -1.5 becomes "-1.5%" and a
        // score of 2 becomes "2.0%".
        holder.stockUpsDowns.setText(String.valueOf(ups_downs) + "%");

        return convertView;
    }

    /**
     * Caches the three text views on the recycled row through setTag, so findViewById runs only
     * when a row is first inflated.
     */
    static final class ViewHolder {
        // 股票名称
        TextView stockName;
        // 股票现价
        TextView stockPrice;
        // 股票涨跌幅
        TextView stockUpsDowns;
    }
}

/*
 * Lets the user pick a stock from a searchable list and returns it to the caller. On every resume
 * the presenter loads the list with an empty keyword, and on search text changes it loads with the
 * typed keyword. Both deliver results to setListAdapter, which fills the MyStockAdapter. A tap
 * puts the chosen stock into the result under "stock" with RESULT_OK and finishes.
 */
package com.evritec.sifa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.fragments.SearchFragment;
import com.evritec.sifa.presenter.SelectStockPresenter;
import com.evritec.sifa.view.ISelectStockView;

import java.util.List;

/**
 * 选取股票界面
 */
public class SelectStockActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, SearchFragment.OnSearchTextChangedListener, ISelectStockView {
    private TextView mToolbarTitle;
    private Toolbar toolbar;
    private ListView stockList;
    private MyStockAdapter myStockAdapter;
    private SelectStockPresenter mSelectStockPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that getBasePresenter already has a value while the
        // base class sets up.
        mSelectStockPresenter = new SelectStockPresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_stock);
        initToolBar();
        stockList = (ListView) findViewById(R.id.stock_list);
        stockList.setOnItemClickListener(this);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.tl_toolbar);
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mToolbarTitle.setText(R.string.select_stock);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.mipmap.ic_action_cancel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty keyword reloads the full list each time the screen resumes, which also
        // replaces any earlier search result.
        mSelectStockPresenter.loadStockList("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return mSelectStockPresenter;
    }

    @Override
    public void setListAdapter(List<Stock> stocks) {
        // The adapter is created on the first load only. Later loads swap its list and keep the
        // same adapter on the ListView.
        if (myStockAdapter == null) {
            myStockAdapter = new MyStockAdapter(this, stocks);
            stockList.setAdapter(myStockAdapter);
        } else {
            myStockAdapter.setStocks(stocks);
        }
    }

    @Override
    public void onSearchTextChanged(String keyword) {
        mSelectStockPresenter.loadStockList(keyword);
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.search_hint_stock);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current list, so it matches the rows the adapter is
        // showing.
        Stock stock = myStockAdapter.getStocks().get(position);
        if (stock != null) {
            Intent intent = new Intent();
            intent.putExtra("stock", stock);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Plain list adapter over a replaceable stock list. Each row shows the stock's code, name and
     * source.
     */
    static final class MyStockAdapter extends BaseAdapter {
        static final class ViewHolder {
            TextView stockNameText;
            TextView stockCodeText;
            TextView stockSourceText;
        }

        private Context mContext;
        private List<Stock> stocks;

        public MyStockAdapter(Context context, List<Stock> stocks) {
            mContext = context;
            this.stocks = stocks;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so a load that yields null shows no rows.
            return stocks == null ? 0 : stocks.size();
        }

        @Override
        public Object getItem(int position) {
            return stocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id. No stable id comes from the stock itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated and their views looked up only when there is no recycled row.
            // Recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_stock, parent, false);
                holder.stockNameText = (TextView) convertView.findViewById(R.id.item_stock_name);
                holder.stockCodeText = (TextView) convertView.findViewById(R.id.item_stock_code);
                holder.stockSourceText = (TextView) convertView.findViewById(R.id.item_stock_source);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Stock stock = stocks.get(position);
            holder.stockCodeText.setText(stock.getStockCode());
            holder.stockNameText.setText(stock.getStockName());
            holder.stockSourceText.setText(stock.getSource());
            return convertView;
        }

        public void setStocks(List<Stock> stocks) {
            // The list reference is replaced and the ListView is told to redraw against the new
            // data.
            this.stocks = stocks;
            notifyDataSetChanged();
        }

        public List<Stock> getStocks() {
            return stocks;
        }
    }
}

/*
 * Lets the user search stocks and add them to, or remove them from, their own stock list. Each
 * search keyword from SearchFragment goes to MyStockAddPresenter.loadStockList, which reports
 * results back through setListAdapter. MyStockAdapter draws each result with an add or delete
 * icon, chosen by whether the stock appears in the user stock list, and sends icon taps to the
 * presenter. The sendSync…Delay methods debounce syncing through MyHandler, so a burst of changes
 * produces one sync call one second after the last request. Tapping a row opens the index screen
 * or the stock screen, depending on the stock type.
 */
package com.evritec.sifa.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserStock;
import com.evritec.sifa.fragments.SearchFragment;
import com.evritec.sifa.presenter.MyStockAddPresenter;
import com.evritec.sifa.view.IMyStockAddView;

import java.util.List;

/**
 *
 *  添加自选股
 */
public class MyStockAddActivity extends BaseActivity implements   AdapterView.OnItemClickListener,
        SearchFragment.OnSearchTextChangedListener, IMyStockAddView{
    private ListView stockList;
    private Toolbar toolbar;
    private TextView mToolbarTitle;
    /**
     * Stays null until the first search result arrives; after that the same adapter is reused and
     * its lists are swapped.
     */
    private MyStockAdapter myStockAdapter;

    private MyStockAddPresenter mMyStockPresenter;

    /**
     * Posts the delayed sync messages; the handler reaches this activity through mActivity.get(),
     * which can return null, so each case checks for it.
     */
    private final MyHandler mHandler = new MyHandler(this);


    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_list);
        initToolBar();
        stockList = (ListView)findViewById(R.id.stock_list);
        // The ListView has no adapter until setListAdapter is first called with search results.
        mMyStockPresenter = new MyStockAddPresenter(this);
        //设置点击事件
        stockList.setOnItemClickListener(this);
    }

    private void initToolBar(){
        //toolbar  removed：标题居中时，去掉该属性
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        //居中
        mToolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.title_activity_stock_add);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    public void onResume(){
        super.onResume();
        //更新状态
        if(myStockAdapter != null && myStockAdapter.getCount()>0){
            myStockAdapter.setUserStocks(mMyStockPresenter.loadUserStockList());
        }
    }

    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return mMyStockPresenter;
    }


    @Override
    public void setListAdapter(List<Stock> stocks,List<UserStock> userStocks) {
        // The first call builds the adapter; later calls replace both lists on the existing one.
        // Note that setData takes the user stocks first, the reverse of the constructor's order.
        if (myStockAdapter==null){
            myStockAdapter = new MyStockAdapter(this, stocks,userStocks,mMyStockPresenter);
        }else{// update adapter's stocks
            myStockAdapter.setData(userStocks, stocks);
        }

        // The adapter is set on the ListView on every call, including when it is the same
        // instance.
        stockList.setAdapter(myStockAdapter);
    }


    @Override
    public void setUserStocks(List<UserStock> userStocks) {
        if (myStockAdapter!=null){
            // Before the first search there is no adapter, so new user stocks are ignored until
            // one exists.
            myStockAdapter.setUserStocks(userStocks);
        }
    }


    @Override
    public void sendSyncUserStockAddDelay() {
        // Removing the pending message first restarts the one-second wait: taps at 0 ms, 400 ms
        // and 900 ms lead to a single syncUserStockAdd at about 1900 ms.
        mHandler.removeMessages(MSG_USER_STOCK_ADD_SYNC);
        mHandler.sendEmptyMessageDelayed(MSG_USER_STOCK_ADD_SYNC, 1000);
    }


    @Override
    public void sendSyncUserStockDeleteDelay() {
        // Debounced the same way as additions but on its own message code, so a pending add sync
        // and a pending delete sync don't cancel each other.
        mHandler.removeMessages(MSG_USER_STOCK_DELETE_SYNC);
        mHandler.sendEmptyMessageDelayed(MSG_USER_STOCK_DELETE_SYNC, 1000);
    }

    @Override
    public void onSearchTextChanged(String keyword){
        // Every change of search text starts a new load with the keyword unchanged.
        mMyStockPresenter.loadStockList(keyword);
    }

    @Override
    public String getSearchHint(){
        return getString(R.string.stock_search_hint);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes the adapter's current stock list, which matches the rows last
        // drawn.
        Stock stock = (myStockAdapter.getStocks()).get(position);
        // Only a type equal to the INDEX name opens the composite index screen; every other type
        // opens the stock screen.
        if(stock.getStockType().equals(EnumUtil.StockType.INDEX.name())){
            toCompositeIndexActivity(stock);
        } else {
            toStockActivity(stock);
        }
    }


    //规定消息定义
    private final static int MSG_USER_STOCK_ADD_SYNC = 1;	//同步自选股增加
    /**
     * These two codes serve as message ids both for sending and for removeMessages, so they must
     * stay distinct.
     */
    private final static int MSG_USER_STOCK_DELETE_SYNC = 2;	//同步自选股删除

    /**
     * A static nested class, so the handler keeps no implicit reference to the activity.
     */
    private static class MyHandler extends BaseHandler{
        public MyHandler(MyStockAddActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyStockAddActivity theActivity = (MyStockAddActivity) mActivity
                    .get();
            // Drops any other queued message with the same code, so one sync runs per burst even
            // if duplicates were queued.
            removeMessages(msg.what);
            switch (msg.what) {
                case MSG_USER_STOCK_ADD_SYNC:
                    if (theActivity != null) {
                        theActivity.mMyStockPresenter.syncUserStockAdd();
                    }
                    break;
                case MSG_USER_STOCK_DELETE_SYNC:
                    if (theActivity != null) {
                        theActivity.mMyStockPresenter.syncUserStockDelete();
                    }
                    break;
                default:
                    // Unknown codes go to BaseHandler unchanged.
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    /**
     * 内部适配器
     */
    static final class MyStockAdapter extends BaseAdapter{
        /**
         * stocks holds the search result rows; userStocks holds the user's saved list and is used
         * only to choose each row's icon and its tap action.
         */
        private Context mContext;
        private List<Stock> stocks;
        private List<UserStock> userStocks;

        private MyStockAddPresenter mMyStockPresenter;

        public MyStockAdapter(Context mContext, List<Stock> stockList, List<UserStock> userStocks,MyStockAddPresenter presenter){
            this.mContext=mContext;
            this.stocks=stockList;
            this.userStocks=userStocks;
            this.mMyStockPresenter = presenter;
        }

        @Override
        public int getCount() {
            // A null result list shows as an empty list instead of failing.
            return  stocks==null?0:stocks.size();
        }

        @Override
        public Object getItem(int i) {
            return stocks.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable when the list is replaced.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
            // only when no old row is passed in.
            if(view == null){
                viewHolder = new ViewHolder();
                LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_stock_add,viewGroup,false);
                viewHolder.stockNameText = (TextView)view.findViewById(R.id.stockName);
                viewHolder.stockCodeText = (TextView)view.findViewById(R.id.stockCode);
                viewHolder.stockSourceText = (TextView)view.findViewById(R.id.stockSource);
                viewHolder.stockAddText = (ImageView)view.findViewById(R.id.stockAddTip);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }

            final Stock stock = stocks.get(i);

            viewHolder.stockCodeText.setText(stock.getStockCode());
            viewHolder.stockNameText.setText(stock.getStockName());
            viewHolder.stockSourceText.setText(stock.getSource());

            // The icon listener is replaced on every bind, because a recycled row would otherwise
            // still act on the stock it showed before.
            if(stockAdded(stock,userStocks)){//delete stock
                viewHolder.stockAddText.setImageResource(R.drawable.stock_deleted);
                viewHolder.stockAddText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMyStockPresenter.deleteUserStock(stock);
                    }
                });
            } else {//add stock
                viewHolder.stockAddText.setImageResource(R.drawable.stock_added);
                viewHolder.stockAddText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMyStockPresenter.addUserStock(stock);
                    }
                });
            }

            return view;
        }


        /**
         * 判断股票是否在已加入列表
         */
        private boolean stockAdded(Stock stock,List<UserStock> stocks){
            // A linear scan matching by Stock.equals; a null or empty user list, or a null stock,
            // gives false. For example, with two user stocks and the row's stock equal to the
            // second, it returns true after two comparisons.
            boolean result =  false;
            if(stocks != null && stocks.size()!=0 && stock != null){
                for(UserStock userStock : stocks){
                    if(userStock.getStock().equals(stock)){
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        public void setUserStocks(List<UserStock> userStocks){
            this.userStocks = userStocks;
            // Redraws every visible row so the icons follow the new user list while the search
            // results stay the same.
            notifyDataSetChanged();
        }

        public void setData(List<UserStock> userStocks,List<Stock> stocks){
            this.userStocks = userStocks;
            this.stocks = stocks;
            // Replaces both lists and redraws; getCount then reflects the new stock list.
            notifyDataSetChanged();
        }

        public List<Stock> getStocks(){
            // Returns the live list (not a copy) that onItemClick indexes by position.
            return this.stocks;
        }

        static final class ViewHolder{
            TextView stockNameText;
            TextView stockCodeText;
            TextView stockSourceText;
            ImageView stockAddText;
        }

    }
}

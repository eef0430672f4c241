/*
 * Shows a friend's stock list in a pull-to-refresh ListView and keeps it current by polling.
 * UserStockPresenter does the loading and talks back through IUserStockView. setListAdapter fills
 * the list, onLoadFinish closes the pull animation, and refreshDelay arms MyHandler. MyHandler's
 * PERFORM message reloads the list for the user id supplied by the hosting activity, then re-arms
 * itself every 10 seconds until onPause or onDestroyView cancels it. Tapping a row looks the stock
 * up through the presenter and asks the activity to open either an index screen or a stock screen.
 */
package com.evritec.sifa.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.beans.UserStockInfo;
import com.evritec.sifa.components.RefreshableView;
import com.evritec.sifa.presenter.UserStockPresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IUserStockView;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserStockFragment extends BaseFragment implements AdapterView.OnItemClickListener,IUserStockView {

    /**
     * Hosting activity, set in onAttach; it supplies the user whose stocks are listed and handles
     * navigation away from this screen.
     */
    private IUserStockFragment mCallback;
    /**
     * Contract the hosting activity implements so this fragment can learn which user to load and
     * can navigate to the detail screens.
     */
    public interface IUserStockFragment{

        void toStockActivity(Stock stock);

        UserFriend getUserFriend();

        void toCompositeIndexActivity(Stock stock);
    }
    private ListView stockList;
    private UserStockAdapter userStockAdapter;
    private RefreshableView refreshableView;
    private UserStockPresenter userStockPresenter;
    /**
     * Drives the 10-second polling loop; it is created with the fragment, so it exists before any
     * view or presenter callback.
     */
    private MyHandler mHandler = new MyHandler(this);

    public UserStockFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement IUserStockFragment, the cast throws, the trace is
        // printed and mCallback stays null.
        try {
            mCallback = (IUserStockFragment) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before onCreateView, so the refresh listener and the
        // handler can use it.
        userStockPresenter = new UserStockPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_stock, container, false);

        stockList = (ListView)view.findViewById(R.id.frg_fav_list);
        stockList.setOnItemClickListener(this);

        refreshableView = (RefreshableView)view.findViewById(R.id.refreshable_view);
        // The listener is tied to the list's id so the view knows which child is pulled; with no
        // network, the pull animation is closed at once.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetUtil.isNetworkConnected(getActivity())) {
                    onLoadFinish();
                }
                // onNetworkChanged either starts a reload for the current user or, when offline,
                // cancels polling and closes the animation.
                onNetworkChanged();
            }
        }, R.id.frg_fav_list);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the pending PERFORM so no reload fires while the fragment is not in the
        // foreground; refreshDelay can arm it again.
        stopRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every message and callback on this handler, so nothing reaches the
        // fragment after its views are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public BasePresenter getBasePresenter() {
        return userStockPresenter;
    }

    @Override
    public void setListAdapter(List<UserStockInfo> userStocks) {
        // The first list creates and attaches the adapter; later lists swap the data and notify
        // the ListView so it redraws.
        if (userStockAdapter == null) {
            userStockAdapter = new UserStockAdapter(getActivity(), userStocks);
            stockList.setAdapter(userStockAdapter);
        }else{
            userStockAdapter.setUserStockInfos(userStocks);
            userStockAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinish() {
        // Closes the pull-to-refresh header; besides IUserStockView callers, the offline paths in
        // this class call it too.
        refreshableView.finishRefreshing();
    }

    public void stopRefresh(){
        mHandler.removeMessages(MyHandler.PERFORM);
    }

    @Override
    public void refreshDelay() {
        // Removing first keeps at most one PERFORM queued, so repeated calls restart the 10 s wait
        // instead of stacking reloads. For example, calls at 0 s and 4 s give one reload at 14 s.
        mHandler.removeMessages(MyHandler.PERFORM);
        mHandler.sendEmptyMessageDelayed(MyHandler.PERFORM, 10000L);
    }

    @Override
    public void onNetworkChanged() {
        XLog.d(TAG, "onNetworkChanged");
        // The user id is read from the activity on every call, so a different friend in the
        // activity is used on the next reload.
        if (NetUtil.isNetworkConnected(getActivity())){
            userStockPresenter.refreshStockList(mCallback.getUserFriend().getUserId());
        }else{
            stopRefresh();
            onLoadFinish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the list the adapter holds at the moment of the tap.
        UserStockInfo stockTimes = userStockAdapter.getUserStockInfos().get(position);
        Stock stock = userStockPresenter.getStockByCode(stockTimes.getCode(),stockTimes.getSource());
        // A null Stock means the tap does nothing. A stock type equal to the INDEX enum name opens
        // the composite index screen; any other type opens the stock screen.
        if (stock != null){
            if (stock.getStockType().equals(EnumUtil.StockType.INDEX.name())){
                mCallback.toCompositeIndexActivity(stock);
            }else{
                mCallback.toStockActivity(stock);
            }
        }
    }

    /**
     * Binds UserStockInfo rows to a recycled item layout. getCount treats a null list as empty, so
     * the adapter can exist before data arrives.
     */
    static final class UserStockAdapter extends BaseAdapter {

        private LayoutInflater vi;
        private Context mContext;
        private List<UserStockInfo> userStockInfos;

        public List<UserStockInfo> getUserStockInfos() {
            return userStockInfos;
        }

        public void setUserStockInfos(List<UserStockInfo> userStockInfos) {
            this.userStockInfos = userStockInfos;
        }

        public UserStockAdapter(Context context, List<UserStockInfo> userStockInfos) {
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.userStockInfos = userStockInfos;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return userStockInfos != null ? userStockInfos.size():0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row is inflated only when ListView has no view to recycle; the ViewHolder kept
            // in the tag avoids repeated findViewById calls on reused rows.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = vi.inflate(R.layout.home_stock_view_item, parent, false);
                viewHolder.stockNameText = (TextView)convertView.findViewById(R.id.stock_name_text);
                viewHolder.stockCodeText = (TextView)convertView.findViewById(R.id.stock_code_text);
                viewHolder.stockPriceText = (TextView)convertView.findViewById(R.id.stock_home_fragment_priceshow);
                viewHolder.stockAPriceText = (TextView)convertView.findViewById(R.id.stock_home_fragment_apriceshow);
                viewHolder.stockRangeText = (TextView)convertView.findViewById(R.id.stock_home_fragment_rangeshow);
                viewHolder.stockSourceText = (TextView)convertView.findViewById(R.id.stock_home_fragment_source_text);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            UserStockInfo userStockInfo = userStockInfos.get(position);
            viewHolder.stockCodeText.setText(userStockInfo.getCode());
            viewHolder.stockNameText.setText(userStockInfo.getName());
            viewHolder.stockSourceText.setText(userStockInfo.getSource());
            // Concatenating with an empty string turns the numeric price into text for setText.
            viewHolder.stockPriceText.setText(userStockInfo.getPrice() +"");
            viewHolder.stockAPriceText.setText(userStockInfo.getaPrice() + "");
            viewHolder.stockRangeText.setText(userStockInfo.getRange());

            // A price above aPrice colors the price, aPrice and range red, a lower price colors
            // them green, and an equal price uses the base style. For example, price 10.5 against
            // aPrice 10.0 gives red. Each branch sets all three views because a recycled row still
            // carries the previous row's style.
            if (userStockInfo.getPrice() > userStockInfo.getaPrice()){
                viewHolder.stockAPriceText.setTextAppearance(mContext,R.style.stock_detail_price_red_large);
                viewHolder.stockPriceText.setTextAppearance(mContext,R.style.stock_detail_price_red_large);
                viewHolder.stockRangeText.setTextAppearance(mContext,R.style.stock_detail_price_red_large);
            }else if(userStockInfo.getPrice() < userStockInfo.getaPrice()){
                viewHolder.stockAPriceText.setTextAppearance(mContext,R.style.stock_detail_price_green_large);
                viewHolder.stockPriceText.setTextAppearance(mContext,R.style.stock_detail_price_green_large);
                viewHolder.stockRangeText.setTextAppearance(mContext,R.style.stock_detail_price_green_large);
            }else{
                viewHolder.stockAPriceText.setTextAppearance(mContext,R.style.stock_detail_price_base_large);
                viewHolder.stockPriceText.setTextAppearance(mContext,R.style.stock_detail_price_base_large);
                viewHolder.stockRangeText.setTextAppearance(mContext,R.style.stock_detail_price_base_large);
            }
            return convertView;
        }

        static final class ViewHolder {
            TextView stockNameText;
            TextView stockCodeText;
            TextView stockPriceText;
            TextView stockAPriceText;
            TextView stockRangeText;
            TextView stockSourceText;
        }
    }

    /**
     * Static, with a weak reference, so messages queued up to 10 s ahead do not keep a closed
     * fragment in memory.
     */
    private static class MyHandler extends Handler {

        private static final int PERFORM = 1;
        private WeakReference<UserStockFragment> fragment;

       MyHandler(UserStockFragment fragment) {
           this.fragment = new WeakReference<UserStockFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            UserStockFragment theFragment = fragment.get();
            switch (msg.what){
                case PERFORM:
                    // Clears any duplicate PERFORM first, so only the one posted below stays
                    // queued.
                    removeMessages(PERFORM);
                    // If the fragment has been collected or has no presenter, the loop ends here
                    // because nothing is rescheduled.
                    if (theFragment != null && theFragment.userStockPresenter != null){
                        theFragment.userStockPresenter.refreshStockList(theFragment.mCallback.getUserFriend().getUserId());
                        sendEmptyMessageDelayed(PERFORM, 10000L);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}

/*
 * Base for the K-line chart fragments. A subclass only returns its KChartType, and that type is
 * passed to KChartPresenter, picks the broadcast action to listen for, and sets the index sent to
 * the details screen. A network change or refreshNow schedules loadDailyChart 500 ms later through
 * a lazily created MyHandler, and the results come back through setDailyList. Once
 * registerKReceiver has run, single StockK broadcasts go to handleStockK. onPause unregisters the
 * receiver and clears pending loads.
 */
package com.evritec.sifa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.HChartDetailsActivity;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.components.VKChartsView;
import com.evritec.sifa.presenter.KChartPresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.view.IKChartView;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class VKChartsFragment extends BaseFragment implements IKChartView {

    private View rootView;

    protected VKChartsView mMyChartsView;

    private MyKReceiver myKReceiver;

    protected KChartPresenter kChartPresenter;

    /**
     * Only the double tap acts; the left and right move callbacks do nothing.
     */
    private VKChartsView.IOnMoveListener mOnMoveListener = new VKChartsView.IOnMoveListener() {
        @Override
        public void onLeftMove() {
        }

        @Override
        public void onRightMove() {
        }

        @Override
        public void onDoubleClick() {
            Intent intent = new Intent();
            intent.setClass(getActivity(),HChartDetailsActivity.class);
            intent.putExtra("stock", getStock());
            // Maps the type to the details index: DAY gives 2, WEEK 3 and MONTH 4. A type outside
            // these sends no index extra.
            if ( getType().name().equals(KChartType.DAY.name())){
                intent.putExtra("index", 2);
            }else if (getType().name().equals(KChartType.WEEK.name())){
                intent.putExtra("index", 3);
            }else if (getType().name().equals(KChartType.MONTH.name())){
                intent.putExtra("index", 4);
            }
            startActivity(intent);
        }
    };

    /**
     * Null until getHandler first runs; code in this class reaches it only through getHandler.
     */
    protected MyHandler mHandler = null;

    public MyHandler getHandler(){
        if (mHandler == null){
            mHandler = new MyHandler(this);
        }
        return mHandler;

    }

    public enum KChartType{
        DAY,WEEK,MONTH
    }

    public VKChartsFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getType is called during onCreate, so a subclass's getType cannot rely on fields set
        // later; the shown subclasses return a constant.
        kChartPresenter = new KChartPresenter(this,getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The view is inflated once and reused. A kept view is removed from its previous parent
        // before it is returned, since a view cannot have two parents.
        if (rootView == null){
            view = inflater.inflate(R.layout.fragment_k_chart,container,false);

            mMyChartsView = (VKChartsView)view.findViewById(R.id.frg_k_chart_view);
            mMyChartsView.setPaddings(getPaddingLeft(),getPaddingRight(),getPaddingTop(),getPaddingBottom());
            mMyChartsView.setAxisTitleSize(getActivity().getResources().getDimension(R.dimen.stock_detail_price_small));
            mMyChartsView.setOnMoveListener(mOnMoveListener);
            rootView = view;
        }else{
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null){
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    public abstract KChartType getType();

    @Override
    public void onPause() {
        super.onPause();
        unregisterKReceiver();
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onNetworkChanged() {
        if (NetUtil.isNetworkConnected(getActivity())){
            getHandler().removeMessages(MyHandler.PERFORM);
            // Replacing any pending PERFORM leaves one reload, 500 ms after the last network
            // event.
            getHandler().sendEmptyMessageDelayed(MyHandler.PERFORM, 500L);
        }
    }

    @Override
    public BasePresenter getBasePresenter() {
        return kChartPresenter;
    }

    @Override
    public void setDailyList(List<StockK> ohlcEntities) {
        mMyChartsView.setOHLCData(ohlcEntities);
    }

    @Override
    public void registerKReceiver() {
        if (myKReceiver == null) {
            myKReceiver = new MyKReceiver();
            IntentFilter intent = new IntentFilter();
            // Each chart type listens to its own action, so day, week and month fragments alive
            // together each receive only their own updates.
            if (getType() == KChartType.DAY){
                intent.addAction("com.evritec.sifa.stock_days_received");
            }else if(getType() == KChartType.WEEK) {
                intent.addAction("com.evritec.sifa.stock_weeks_received");
            }else if(getType() == KChartType.MONTH) {
                intent.addAction("com.evritec.sifa.stock_months_received");
            }

            LocalBroadcastManager.getInstance(getMyApplication()).registerReceiver(myKReceiver,intent);
        }
    }

    public void unregisterKReceiver() {
        if (myKReceiver != null) {
            LocalBroadcastManager.getInstance(getMyApplication()).unregisterReceiver(myKReceiver);
            myKReceiver = null;
        }
    }

    private class MyKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a StockK extra are ignored.
            StockK stockK = intent.getParcelableExtra("stockK");
            if (stockK != null){
                kChartPresenter.handleStockK(stockK);
            }
        }
    }

    public float getPaddingLeft() {
        return 0;
    }

    public float getPaddingRight() {
        return 0;
    }

    public float getPaddingTop() {
        return 0;
    }

    public float getPaddingBottom() {
        return 0;
    }

    public void refreshNow(){
        onNetworkChanged();
    }
    /**
     * Protected so subclasses can reach it through getHandler. It runs loadDailyChart once per
     * PERFORM, for whatever type the presenter was created with.
     */
    protected static class MyHandler extends Handler {
        WeakReference<VKChartsFragment> mFragmentReference;

        public MyHandler(VKChartsFragment vkChartsFragment) {
            mFragmentReference = new WeakReference<VKChartsFragment>(vkChartsFragment);
        }

        private static final int PERFORM = 1;
        @Override
        public void handleMessage(Message msg) {
            VKChartsFragment fragment = mFragmentReference.get();
            switch (msg.what){
                case PERFORM:
                    // Clears duplicates before loading; if the fragment has been collected or has
                    // no presenter, the load is skipped.
                    removeMessages(PERFORM);
                    if (fragment != null && fragment.kChartPresenter != null){
                        fragment.kChartPresenter.loadDailyChart();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}

/*
 * Shows a five-day intraday chart fed by FiveDaysChartPresenter. A network change, or refreshNow,
 * schedules loadFiveTimes 500 ms later through MyHandler, and the results come back through
 * setStockTimes. registerTimesReceiver, part of IFiveDaysChartView, starts listening for single
 * StockTimes broadcasts, which are handed to the presenter's handleStockTimes. onPause drops both
 * the receiver and any pending reload. A double tap on the chart opens the details screen with
 * index 1.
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
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.components.VFiveDayView;
import com.evritec.sifa.presenter.FiveDaysChartPresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.view.IFiveDaysChartView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class VFiveDaysFragment extends BaseFragment implements IFiveDaysChartView {

    protected VFiveDayView mFiveDayView;
    private MyTimesReceiver myTimesReceiver;
    private FiveDaysChartPresenter fiveDaysChartPresenter;

    private View rootView;
    /**
     * A double tap opens HChartDetailsActivity with the current stock and index 1; the K-chart
     * fragments send 2 to 4 for their chart types.
     */
    private VFiveDayView.IOnMoveListener mOnMoveListener = new VFiveDayView.IOnMoveListener() {
        @Override
        public void onDoubleClick() {
            Intent intent = new Intent();
            intent.setClass(getActivity(),HChartDetailsActivity.class);
            intent.putExtra("stock", getStock());
            intent.putExtra("index", 1);
            getActivity().startActivity(intent);
        }
    };

    private MyHandler mHandler = new MyHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fiveDaysChartPresenter = new FiveDaysChartPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept when the view is re-created, so the chart keeps its
        // data. A kept view must first be detached from its old parent, because a view that still
        // has a parent cannot be added to a new one.
        if (rootView == null) {
            View mView = inflater.inflate(R.layout.fragment_times, container, false);
            mFiveDayView = (VFiveDayView) mView.findViewById(R.id.frg_times_five_day);
            // Padding and axis text size are applied before any data reaches the chart; subclasses
            // change the padding by overriding the getPadding methods.
            mFiveDayView.setPaddings(getPaddingLeft(), getPaddingRight(), getPaddingTop(), getPaddingBottom());
            mFiveDayView.setAxisTitleSize(getActivity().getResources().getDimension(R.dimen.stock_detail_price_small));
            mFiveDayView.setOnMoveListener(mOnMoveListener);
            rootView = mView;
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterTimesReceiver();
        // A null token removes every pending message, so a queued reload cannot fire while the
        // fragment is paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public BasePresenter getBasePresenter() {
        return fiveDaysChartPresenter;
    }

    @Override
    public void setStockTimes(Map<String, List<StockTimes>> stockTimeses) {
        mFiveDayView.setTimesList(stockTimeses);
    }

    @Override
    public void onNetworkChanged() {
        if (NetUtil.isNetworkConnected(getActivity())){
            mHandler.removeMessages(MyHandler.PERFORM);
            // Replacing any pending PERFORM with one 500 ms out merges a burst of network events
            // into a single reload. For example, events at 0 and 300 ms give one load at 800 ms.
            mHandler.sendEmptyMessageDelayed(MyHandler.PERFORM, 500L);
        }
    }

    @Override
    public void registerTimesReceiver() {
        // The null check prevents a second registration; unregisterTimesReceiver resets the field
        // so that a later call registers again.
        if (myTimesReceiver == null) {
            myTimesReceiver = new MyTimesReceiver();
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.evritec.sifa.stock_times_received");

            // Registered on the application's LocalBroadcastManager, so only in-process broadcasts
            // with this action arrive.
            LocalBroadcastManager.getInstance(getMyApplication()).registerReceiver(myTimesReceiver,intent);
        }
    }

    public void unregisterTimesReceiver() {
        if (myTimesReceiver != null) {
            LocalBroadcastManager.getInstance(getMyApplication()).unregisterReceiver(myTimesReceiver);
            myTimesReceiver = null;
        }
    }

    private class MyTimesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a StockTimes extra are ignored.
            StockTimes stockTimes = intent.getParcelableExtra("stockTimes");
            if (stockTimes != null){
                fiveDaysChartPresenter.handleStockTimes(stockTimes);
            }
        }
    }

    /**
     * Zero padding by default; onCreateView passes these four values to the chart view.
     */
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
     * Holds a weak reference so a pending reload does not keep the fragment alive. Unlike the
     * stock list's handler, it loads once per message and does not reschedule.
     */
    private static class MyHandler extends Handler {
        WeakReference<VFiveDaysFragment> mFragmentReference;

        public MyHandler(VFiveDaysFragment timesFragment) {
            mFragmentReference = new WeakReference<VFiveDaysFragment>(timesFragment);
        }

        private static final int PERFORM = 1;
        @Override
        public void handleMessage(Message msg) {
            VFiveDaysFragment fragment = mFragmentReference.get();
            switch (msg.what){
                case PERFORM:
                    removeMessages(PERFORM);
                    // If the fragment has been collected or has no presenter, the load is skipped.
                    if (fragment != null && fragment.fiveDaysChartPresenter != null){
                        fragment.fiveDaysChartPresenter.loadFiveTimes();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}

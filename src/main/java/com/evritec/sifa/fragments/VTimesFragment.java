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
import com.evritec.sifa.components.VTimesView;
import com.evritec.sifa.presenter.TimesChartPresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.view.ITimesChartView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Portrait intraday chart; its view is built in code and kept across view recreation, and updates
 * arrive through a local broadcast.
 */
public class VTimesFragment extends BaseFragment implements ITimesChartView {

    protected VTimesView mTimesView;
    private MyTimesReceiver myTimesReceiver;
    private TimesChartPresenter timesChartPresenter;

    private View rootView;
    /**
     * A double tap opens the detail screen on tab index 0, the intraday chart.
     */
    private VTimesView.IOnMoveListener mOnMoveListener = new VTimesView.IOnMoveListener() {
        @Override
        public void onDoubleClick() {
            Intent intent = new Intent();
            intent.setClass(getActivity(), HChartDetailsActivity.class);
            intent.putExtra("stock", getStock());
            intent.putExtra("index", 0);
            getActivity().startActivity(intent);
        }
    };

    private MyHandler mHandler = new MyHandler(this);

    public VTimesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timesChartPresenter = new TimesChartPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            VTimesView timesView = new VTimesView(getActivity());
            timesView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            timesView.setPaddings(getPaddingLeft(), getPaddingRight(), getPaddingTop(), getPaddingBottom());
            timesView.setAxisTitleSize(getActivity().getResources().getDimension(R.dimen.stock_detail_price_small));
            timesView.setOnMoveListener(mOnMoveListener);
            mTimesView = timesView;
            rootView = timesView;
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver and pending load are dropped while paused; a new load registers again.
        unregisterTimesReceiver();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public BasePresenter getBasePresenter() {
        return timesChartPresenter;
    }

    @Override
    public void setStockTimes(List<StockTimes> data) {
        if (mTimesView != null) {
            mTimesView.setTimesList(data);
        }
    }

    @Override
    public void onNetworkChanged() {
        if (NetUtil.isNetworkConnected(getActivity())) {
            // Repeated network events within 500 ms collapse into a single load.
            mHandler.removeMessages(MyHandler.PERFORM);
            mHandler.sendEmptyMessageDelayed(MyHandler.PERFORM, 500L);
        }
    }

    @Override
    public void registerTimesReceiver() {
        if (myTimesReceiver == null) {
            myTimesReceiver = new MyTimesReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evritec.sifa.stock_times_received");
            LocalBroadcastManager.getInstance(getMyApplication()).registerReceiver(myTimesReceiver, filter);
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
            StockTimes stockTimes = intent.getParcelableExtra("stockTimes");
            if (stockTimes != null && timesChartPresenter != null) {
                timesChartPresenter.handleStockTimes(stockTimes);
            }
        }
    }

    /**
     * The paddings default to zero; subclasses can override them before the view is first created.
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

    public void refreshNow() {
        onNetworkChanged();
    }

    private static class MyHandler extends Handler {
        private static final int PERFORM = 1;
        WeakReference<VTimesFragment> mFragmentReference;

        public MyHandler(VTimesFragment timesFragment) {
            mFragmentReference = new WeakReference<VTimesFragment>(timesFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VTimesFragment fragment = mFragmentReference.get();
            switch (msg.what) {
                case PERFORM:
                    removeMessages(PERFORM);
                    if (fragment != null && fragment.timesChartPresenter != null) {
                        fragment.timesChartPresenter.loadStockTimes();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}

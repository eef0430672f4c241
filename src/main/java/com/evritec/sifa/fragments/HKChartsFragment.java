/*
 * Shared base for the landscape K-line chart screens, where subclasses supply the chart type and
 * paddings. It inflates the chart view once and keeps it across view recreation. Left and right
 * swipes on the chart become delayed handler messages 2 and 3, so a burst of swipes ends in one
 * call to the presenter to load the previous or next chart. A double tap closes the hosting
 * activity.
 */
package com.evritec.sifa.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evritec.sifa.R;
import com.evritec.sifa.components.HKChartsView;
import com.evritec.sifa.components.VKChartsView;

import java.lang.ref.WeakReference;

public abstract class HKChartsFragment extends VKChartsFragment{

    private View rootView;

    /**
     * Created on first use by getHandler, so the swipe listener and the message handling share one
     * instance.
     */
    private MyHandler mHandler = null;

    @Override
    public MyHandler getHandler() {
        // Lazy creation means every later call returns the same handler, so removeMessages in the
        // listener reaches messages posted earlier.
        if(mHandler == null){
            mHandler = new HKHandler(HKChartsFragment.this);
        }
        return mHandler;
    }

    private static class HKHandler extends MyHandler {
        /**
         * Held weakly so a delayed message still in the queue does not keep the fragment alive;
         * get() may return null and is checked before use.
         */
        WeakReference<HKChartsFragment> mFragmentReference;

        public HKHandler(HKChartsFragment fragment) {
            super(fragment);
            mFragmentReference = new WeakReference<HKChartsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HKChartsFragment fragment = mFragmentReference.get();
            switch (msg.what) {
                case 2: // left move
                    // Drops any copy of this message still queued, so one load runs per burst.
                    removeMessages(2);
                    if(fragment != null){
                        // Loading needs both a presenter and a chart type; otherwise the move is
                        // ignored.
                        if(null != fragment.kChartPresenter && fragment.getType() != null){
                            fragment.kChartPresenter.loadPrevDailyChart();
                        }
                    }

                    break;

                case 3:  // right move
                    removeMessages(3);
                    if(fragment != null){
                        if(null != fragment.kChartPresenter && fragment.getType() != null){
                            fragment.kChartPresenter.loadNextDailyChart();
                        }
                    }

                // Any code other than 2 and 3 goes to the parent handler.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached, and later calls reuse it. A view can have only one parent,
        // so the cached view is detached from its old container before it is returned.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_h_k_chart, container,false);
            // The cast only works if the vkcv element in this layout is an HKChartsView.
            mMyChartsView = ((HKChartsView)rootView.findViewById(R.id.vkcv));
            mMyChartsView.setPaddings(getPaddingLeft(), getPaddingRight(), getPaddingTop(), getPaddingBottom());
            mMyChartsView.setOnMoveListener(mOnMoveListener);
            // 设置坐标轴 文字大小
            mMyChartsView.setAxisTitleSize(getActivity().getResources().getDimension(R.dimen.xs_tv_size));
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private VKChartsView.IOnMoveListener mOnMoveListener = new VKChartsView.IOnMoveListener() {
        @Override
        public void onLeftMove() {
            // Debounce: each swipe cancels the pending message and posts it again 500 ms later.
            // For example, swipes at 0, 200 and 400 ms give one load at about 900 ms.
            HKChartsFragment.this.getHandler().removeMessages(2);
            HKChartsFragment.this.getHandler().sendEmptyMessageDelayed(2, 500);
        }

        @Override
        public void onRightMove() {
            HKChartsFragment.this.getHandler().removeMessages(3);
            HKChartsFragment.this.getHandler().sendEmptyMessageDelayed(3, 500);
        }

        @Override
        public void onDoubleClick() {
            HKChartsFragment.this.getActivity().finish();
        }
    };

}

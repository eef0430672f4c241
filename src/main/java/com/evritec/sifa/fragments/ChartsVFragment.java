/*
 * Hosts five chart tabs in a FragmentTabHost, each child tagged by an entry of tabArr, keeps a
 * server subscription matched to the selected tab and forwards refresh requests to the child on
 * screen. The host activity must implement SubscribeTcpServerCallBack. Tab changes and network
 * changes both route the current index through setTcpServer, and refreshNow uses the same index to
 * find the child by its tag. The view starts on the first tab added, which matches the initial
 * mCurrentIndex of 0.
 */
package com.evritec.sifa.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.presenter.ChartsVPresenter;
import com.evritec.sifa.view.IChartVView;

public class ChartsVFragment extends BaseFragment implements IChartVView {
    private ChartsVPresenter mChartsVPresenter;
    /**
     * Tab tags in tab order; a tag's position is both the setTcpServer index and the key
     * refreshNow uses to find the child fragment.
     */
    private String[] tabArr = {"time", "fiveday", "day", "week", "month"};
    private FragmentTabHost mTabHost = null;
    /**
     * Selected tab position, updated by the tab listener and read by refreshNow and
     * onNetworkChanged.
     */
    private int mCurrentIndex = 0;
    private SubscribeTcpServerCallBack subscribeTcpServerCallBack;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is not guarded, so attaching to an activity that does not implement the
        // callback throws ClassCastException here.
        subscribeTcpServerCallBack = (SubscribeTcpServerCallBack) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChartsVPresenter = new ChartsVPresenter(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v_charts, container, false);
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before any addTab; tabs are created through the child fragment manager
        // into the tabcontent container.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        View indicatorView = getIndicatorView(R.layout.tab_item_indicator);
        // Tabs are added in tabArr order, so tab position and array index agree.
        mTabHost.addTab(mTabHost.newTabSpec(tabArr[0]).setIndicator(indicatorView), VTimesFragment.class, null);

        indicatorView = getIndicatorView(R.layout.tab_item_indicator_five_days);
        mTabHost.addTab(mTabHost.newTabSpec(tabArr[1]).setIndicator(indicatorView), VFiveDaysFragment.class, null);

        indicatorView = getIndicatorView(R.layout.tab_item_indicator_k);
        mTabHost.addTab(mTabHost.newTabSpec(tabArr[2]).setIndicator(indicatorView), VDayKChartsFragment.class, null);

        indicatorView = getIndicatorView(R.layout.tab_item_indicator_week);
        mTabHost.addTab(mTabHost.newTabSpec(tabArr[3]).setIndicator(indicatorView), VWeekKChartsFragment.class, null);

        indicatorView = getIndicatorView(R.layout.tab_item_indicator_month);
        mTabHost.addTab(mTabHost.newTabSpec(tabArr[4]).setIndicator(indicatorView), VMonthKChartsFragment.class, null);

        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tab id is matched against tabArr to recover its position; an id not in the
                // array leaves the subscription and index unchanged.
                for (int i = 0; i < tabArr.length; i++) {
                    if (tabArr[i].equals(tabId)) {
                        setTcpServer(i);
                        mCurrentIndex = i;
                        break;
                    }
                }
            }
        });
        return view;
    }

    private View getIndicatorView(int layoutResId) {
        View indicatorView;
        // A new unattached view is inflated per call because one view can have only one parent and
        // so serve only one tab.
        indicatorView = getLayoutInflater(null).inflate(layoutResId, null);
        return indicatorView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the tab host when the view is destroyed; onCreateView builds a new one if the view
        // is recreated.
        mTabHost = null;
    }

    /**
     * Implemented by the host activity to start the subscription matching the selected tab.
     */
    public interface SubscribeTcpServerCallBack{
        void startSubscribeTcpServerTwo();
        void startSubscribeTcpServerThree(int flag);

    }

    /**
     * Positions 0 and 1 share startSubscribeTcpServerTwo; positions 2, 3 and 4 call
     * startSubscribeTcpServerThree with flags 1, 2 and 3; other positions do nothing. For example,
     * the month tab (index 4) sends flag 3.
     */
    public void setTcpServer(int pos){
        switch (pos){
            case 0:
            case 1:
                subscribeTcpServerCallBack.startSubscribeTcpServerTwo();
                break;
            case 2:
                subscribeTcpServerCallBack.startSubscribeTcpServerThree(1);
                break;
            case 3:
                subscribeTcpServerCallBack.startSubscribeTcpServerThree(2);
                break;
            case 4:
                subscribeTcpServerCallBack.startSubscribeTcpServerThree(3);
                break;
        }
    }

    /**
     * Forwards a refresh to the child of the selected tab, relying on mCurrentIndex having been
     * kept in step by the tab listener.
     */
    public void refreshNow() {
        // The child fragment is looked up by the tag of the current tab; if it has not been
        // created yet nothing happens.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tabArr[mCurrentIndex]);
        if(fragment != null) {
            // Each branch casts to its own type and calls its refreshNow; a child of any other
            // type is not refreshed.
            if(fragment instanceof VTimesFragment) {
                VTimesFragment vTimesFragment = (VTimesFragment) fragment;
                vTimesFragment.refreshNow();
            }else if(fragment instanceof VFiveDaysFragment) {
                VFiveDaysFragment vFiveDaysFragment = (VFiveDaysFragment) fragment;
                vFiveDaysFragment.refreshNow();
            }else if(fragment instanceof VKChartsFragment){
                VKChartsFragment vkChartsFragment = (VKChartsFragment) fragment;
                vkChartsFragment.refreshNow();
            }
        }
    }


    @Override
    public BasePresenter getBasePresenter() {
        return mChartsVPresenter;
    }

    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        // Requests the subscription for the selected tab again after connectivity changes.
        setTcpServer(mCurrentIndex);
    }
}

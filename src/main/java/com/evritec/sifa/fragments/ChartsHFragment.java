/*
 * Hosts five chart tabs in a FragmentTabHost, each a child fragment tagged by an entry of tabArr,
 * and keeps a server subscription matched to the selected tab. The host activity must implement
 * both IChartsHFragment, which gives the tab to open first, and SubscribeTcpServerCallBack, which
 * receives the subscription requests. onCreateView builds the tabs and listener, onActivityCreated
 * selects the starting tab, and every tab change or network change passes the current index to
 * setTcpServer. The right-side panel is visible only on tabs 2 to 4.
 */
package com.evritec.sifa.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.presenter.ChartsHPresenter;
import com.evritec.sifa.view.IChartHView;

public class ChartsHFragment extends BaseFragment implements View.OnClickListener, IChartHView {
    private ChartsHPresenter mChartsHPresenter;
    /**
     * Tab tags in tab order; a tag's position here is the index passed to setTcpServer and stored
     * in mCurrentIndex.
     */
    private String[] tabArr = {"time", "fiveday", "day", "week", "month"};
    protected IChartsHFragment mIChartsHFragment;
    /**
     * Position of the selected tab, reused by onNetworkChanged to subscribe again for the same
     * tab.
     */
    private int mCurrentIndex = 0;
    private TextView mBack;
    private FragmentTabHost mTabHost = null;
    private LinearLayout mStockRight;
    private SubscribeTcpServerCallBack subscribeTcpServerCallBack;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both the starting index and the subscription callbacks come from the host activity;
            // a ClassCastException from either cast is caught and printed.
            mIChartsHFragment = (IChartsHFragment) getActivity();
            subscribeTcpServerCallBack = (SubscribeTcpServerCallBack) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChartsHPresenter = new ChartsHPresenter(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h_charts, container, false);
        mStockRight = (LinearLayout) view.findViewById(R.id.stock_right);
        mBack = (TextView) view.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before any addTab; child tabs are created through the child fragment
        // manager into the tabcontent container.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        View indicatorView = getIndicatorView(R.layout.tab_item_indicator);
        // Tabs are added in tabArr order, so a tab's position in the host and its index in tabArr
        // agree.
        mTabHost.addTab(mTabHost.newTabSpec(tabArr[0]).setIndicator(indicatorView), HTimesFragment.class, null);

        indicatorView = getIndicatorView(R.layout.tab_item_indicator_five_days);
        mTabHost.addTab(mTabHost.newTabSpec(tabArr[1]).setIndicator(indicatorView), HFiveDaysFragment.class, null);

        indicatorView = getIndicatorView(R.layout.tab_item_indicator_k);
        mTabHost.addTab(mTabHost.newTabSpec(tabArr[2]).setIndicator(indicatorView), HDayKChartsFragment.class, null);

        indicatorView = getIndicatorView(R.layout.tab_item_indicator_week);
        mTabHost.addTab(mTabHost.newTabSpec(tabArr[3]).setIndicator(indicatorView), HWeekKChartsFragment.class, null);

        indicatorView = getIndicatorView(R.layout.tab_item_indicator_month);
        mTabHost.addTab(mTabHost.newTabSpec(tabArr[4]).setIndicator(indicatorView), HMonthKChartsFragment.class, null);

        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tab id is matched against tabArr to recover its position; an id not in the
                // array changes nothing.
                for (int i = 0; i < tabArr.length; i++) {
                    if (tabArr[i].equals(tabId)) {
                        setTcpServer(i);
                        mCurrentIndex = i;
                        // The right-hand panel is hidden on the time-sharing and five-day tabs
                        if(mCurrentIndex==0||mCurrentIndex==1){
                            mStockRight.setVisibility(View.INVISIBLE);
                        }else{
                            mStockRight.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        });
        return view;
    }

    private View getIndicatorView(int layoutResId) {
        View indicatorView;
        // Each call inflates a new, unattached view, since one view can have only one parent and
        // so serve as the indicator of only one tab.
        indicatorView = getLayoutInflater(null).inflate(layoutResId, null);
        return indicatorView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the tabs and the change listener already exist when the
        // activity's index is applied.
        mTabHost.setCurrentTab(mIChartsHFragment.getIndex());
        mCurrentIndex = mIChartsHFragment.getIndex();
    }

    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        // Requests the subscription for the selected tab again after connectivity changes.
        setTcpServer(mCurrentIndex);
    }

    @Override
    public BasePresenter getBasePresenter() {
        return mChartsHPresenter;
    }

    /**
     * Implemented by the host activity to give the tab index to open first.
     */
    public interface IChartsHFragment{
        int getIndex();
    }
    /**
     * Implemented by the host activity to start the subscription that matches the selected tab.
     */
    public interface SubscribeTcpServerCallBack{
        void startSubscribeTcpServerFour();
        void startSubscribeTcpServerFive(int flag);

    }
    /**
     * Positions 0 and 1 share startSubscribeTcpServerFour; positions 2, 3 and 4 call
     * startSubscribeTcpServerFive with flags 1, 2 and 3; any other position does nothing. For
     * example, selecting the week tab (index 3) sends flag 2.
     */
    public void setTcpServer(int pos){
        switch (pos){
            case 0:
            case 1:
                subscribeTcpServerCallBack.startSubscribeTcpServerFour();
                break;
            case 2:
                subscribeTcpServerCallBack.startSubscribeTcpServerFive(1);
                break;
            case 3:
                subscribeTcpServerCallBack.startSubscribeTcpServerFive(2);


                break;
            case 4:
                subscribeTcpServerCallBack.startSubscribeTcpServerFive(3);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // The back control finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }
}

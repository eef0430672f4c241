/*
 * Message screen with three tabs: friends, notifications and letters. The themed layout is
 * inflated once and cached. On that first inflate, the child fragments are copied from the
 * presenter's list into a fixed array. A ViewPager with a FragmentPagerAdapter shows them under a
 * TabPageIndicator.
 */
package com.evritec.sifa.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.components.TabPageIndicator;
import com.evritec.sifa.presenter.MainMessagePresenter;
import com.evritec.sifa.view.IMainMessageView;

/**
 * 消息界面对应的fragment
 **/
public class MainMessageFragment extends BaseFragment implements IMainMessageView {

    private Resources myResource;
    private MainMessagePresenter mainMessagePresenter;

    /**
     * Sets the tab order and count; fragmentArr and the adapter count are both sized from this
     * array.
     */
    private static final int[] TAB_TITLE = new int[] { R.string.tab_friend, R.string.tab_notification, R.string.tab_letter};

    private View rootView;

    private Fragment[] fragmentArr = new Fragment[TAB_TITLE.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myResource = getResources();
        mainMessagePresenter = new MainMessagePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wraps the activity in MessageTabsTheme so the tab layout inflated below gets that style
        // without changing the activity's theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MessageTabsTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        FragmentPagerAdapter adapter;
        TabPageIndicator indicator;
        ViewPager pager;

        // Fragments, adapter and pager are set up only with the first view, and later calls detach
        // and return the cached view.
        if(rootView == null){
            rootView = localInflater.inflate(R.layout.fragment_main_message, container, false);
            initChildrenFragment();
             // Uses the child fragment manager so the tab fragments belong to this fragment, not
             // to the activity.
             adapter = new TabFragmentAdapter(getChildFragmentManager());
             pager = (ViewPager) rootView.findViewById(R.id.pager);
            pager.setAdapter(adapter);
             indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
            indicator.setViewPager(pager);
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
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
    public BasePresenter getBasePresenter() {
        return mainMessagePresenter;
    }

    class TabFragmentAdapter extends FragmentPagerAdapter {
        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // The modulo keeps the index in range, e.g. position 4 maps to fragment 1.
            return fragmentArr[position % TAB_TITLE.length];
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are shown in upper case.
            return myResource.getString(TAB_TITLE[position % TAB_TITLE.length]).toUpperCase();
        }
        @Override
        public int getCount() {
            return TAB_TITLE.length;
        }
    }

    private void initChildrenFragment(){
        // The presenter's list must hold at least three fragments, or get(i) throws
        // IndexOutOfBoundsException; entries past the third are ignored.
        for(int i = 0;i<fragmentArr.length;i++){
            fragmentArr[i] = mainMessagePresenter.getFragmentList().get(i);
        }
    }
}

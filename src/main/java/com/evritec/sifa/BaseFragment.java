package com.evritec.sifa;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.XLog;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {

    protected final String TAG = this.getClass().getSimpleName();
    protected IGetStockCallback mCallback;
    private BroadcastReceiver mNetStateReceiver = null;
    private boolean netWorkState = false;
    private MyHandler mHandler = new MyHandler(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (IGetStockCallback) this.getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onNetworkChanged();
        netWorkState = NetUtil.isNetworkConnected(this.getActivity());
        registerConnectivityReceiver();
        MobclickAgent.onPageStart(getClass().getName()); //UMENG
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterConnectivityReceiver();
        MobclickAgent.onPageEnd(getClass().getName()); //UMENG
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getBasePresenter() != null) {
            getBasePresenter().cancelTask();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    public abstract BasePresenter getBasePresenter();

    public Stock getStock() {
        return mCallback.getStock();
    }

    public void showTimeoutError() {
        mCallback.showTimeoutError();
    }

    public MyApplication getMyApplication() {
        return mCallback.getMyApplication();
    }

    /**
     * 动态注册广播-网络状态改变
     */
    private void registerConnectivityReceiver() {
        if (mNetStateReceiver == null) {
            mNetStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        boolean state = NetUtil.isNetworkConnected(BaseFragment.this.getActivity());
                        if (netWorkState != state) {
                            mHandler.removeMessages(-1);
                            mHandler.sendEmptyMessageDelayed(-1, 500L);
                            netWorkState = state;
                        }
                    }
                }
            };
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.getActivity().registerReceiver(mNetStateReceiver, mFilter);
        }
    }

    /**
     * 动态注销广播-网络状态改变
     */
    private void unregisterConnectivityReceiver() {
        if (mNetStateReceiver != null) {
            this.getActivity().unregisterReceiver(mNetStateReceiver);
            mNetStateReceiver = null;
        }
    }

    public void onNetworkChanged() {
        XLog.d(TAG, "onNetworkChanged");
    }

    private static class MyHandler extends Handler {

        WeakReference<BaseFragment> mFragmentReference;

        public MyHandler(BaseFragment fragment) {
            this.mFragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            BaseFragment fragment = mFragmentReference.get();
            switch (message.what) {
                case -1:
                    removeMessages(-1);
                    if (fragment != null) {
                        fragment.onNetworkChanged();
                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    public interface IGetStockCallback {
        Stock getStock();

        void showTimeoutError();

        MyApplication getMyApplication();
    }
}

/*
 * Base for services that track connectivity. It records whether the network is up when created and
 * calls onNetworkChanged once. After that it calls onNetworkChanged again each time a connectivity
 * broadcast flips the connected state. The receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.evritec.sifa;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evritec.sifa.utils.NetUtil;

public abstract class BaseService extends Service {
    //网络状态变化接收器
    private BroadcastReceiver mNetStateReceiver = null;
    /**
     * Last connected state seen; broadcasts reporting the same state are ignored, so a broadcast
     * arriving right after registration with no change does not call onNetworkChanged again.
     */
    private boolean netWorkState = false;

    @Override
    public void onCreate() {
        super.onCreate();
        netWorkState = NetUtil.isNetworkConnected(this);
        onNetworkChanged();
        registerConnectivityReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterConnectivityReceiver();
    }

    protected void registerConnectivityReceiver() {
        if (mNetStateReceiver == null) {
            mNetStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            boolean connected = NetUtil.isNetworkConnected(BaseService.this);
                            if (connected != netWorkState) {
                                // onNetworkChanged runs before this field takes the new value.
                                onNetworkChanged();
                                netWorkState  = connected;
                            }
                        }
                    }
                }
            };

            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetStateReceiver, mFilter);
        }
    }

    protected void unregisterConnectivityReceiver() {
        if (mNetStateReceiver != null) {
            unregisterReceiver(mNetStateReceiver);
            // Clearing the field makes a second unregister do nothing and lets
            // registerConnectivityReceiver register again.
            mNetStateReceiver = null;
        }
    }

    public abstract void onNetworkChanged();

    public void showTimeoutError() {
        NetUtil.showTimeoutError(this);
    }

    public MyApplication getMyApplication() {
        return (MyApplication) getApplication();
    }
}

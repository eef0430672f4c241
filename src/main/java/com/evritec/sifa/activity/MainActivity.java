/*
 * Hosts the app's main four-tab screen and reacts to network, notification, back-key and update
 * events around it. onCreate sets up a FragmentTabHost with stock, message, find and self tabs.
 * The class implements the fragments' callback interfaces to open friend, message and register
 * screens or start a TCP subscription. MainPresenter, also returned as the base presenter,
 * performs login, version checks, APK download and disconnection. The application-level isLogin
 * and isUpdate flags decide when onNetworkChanged retries login or the version check. Exiting
 * takes two back presses within two seconds, which stops three services before finishing.
 */
package com.evritec.sifa.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.AppUpdate;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.fragments.FoundFragment;
import com.evritec.sifa.fragments.FriendFragment;
import com.evritec.sifa.fragments.LetterFragment;
import com.evritec.sifa.fragments.MainMessageFragment;
import com.evritec.sifa.fragments.MyStockFragment;
import com.evritec.sifa.fragments.NotificationFragment;
import com.evritec.sifa.fragments.UserInfoFragment;
import com.evritec.sifa.presenter.MainPresenter;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.services.NotificationService;
import com.evritec.sifa.tcp.TcpService;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IMainView;

import java.util.ArrayList;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements FriendFragment.MyCallBack
        , LetterFragment.MyCallBack, MyStockFragment.IMyStockFragment, MyStockFragment.SubscribeTcpServerCallBack,
        NotificationFragment.MyCallBack, IMainView {

    /**
     * Time of the last first back press, in milliseconds. Because it starts at 0, the first press
     * always shows the exit toast.
     */
    private long exitTime = 0;

    private FragmentTabHost mTabHost = null;
    private MainPresenter mainPresenter;

    /**
     * Null until an update dialog is built, and reset to null when the user cancels one.
     */
    private Dialog mAppUpdateDialog;

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainPresenter = new MainPresenter(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; the tabs then appear in the order they are added below.
        this.mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        View indicator = getIndicatorView(R.layout.indicator_mystock);
        this.mTabHost.addTab(this.mTabHost.newTabSpec("stock").setIndicator(indicator), MyStockFragment.class,
                null);
        indicator = getIndicatorView(R.layout.indicator_message);
        this.mTabHost.addTab(this.mTabHost.newTabSpec("message").setIndicator(indicator),
                MainMessageFragment.class, null);
        indicator = getIndicatorView(R.layout.indicator_find);
        this.mTabHost.addTab(this.mTabHost.newTabSpec("find").setIndicator(indicator), FoundFragment.class, null);
        indicator = getIndicatorView(R.layout.indicator_self);
        this.mTabHost.addTab(this.mTabHost.newTabSpec("self").setIndicator(indicator), UserInfoFragment.class, null);
        // 0 is LinearLayout.SHOW_DIVIDER_NONE, so no dividers are drawn between the tab
        // indicators.
        this.mTabHost.getTabWidget().setShowDividers(0);
    }

    private View getIndicatorView(int layoutId) {
        // Inflated without a parent, so each call returns a new view; every tab needs its own
        // indicator instance.
        return getLayoutInflater().inflate(layoutId, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Answers false for this screen, the same as LoginActivity.
     */
    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return mainPresenter;
    }

    @Override
    public void onNetworkChanged() {
        // On reconnect it logs in only if the application flag says the user is not logged in. It
        // checks the version only until an update download has been accepted.
        if (NetUtil.isNetworkConnected(MainActivity.this)) {
            if (!getMyApplication().isLogin()) {
                this.mainPresenter.login();
            }
            if (!getMyApplication().isUpdate())
                mainPresenter.checkAppVersion();
        } else {
            // Clearing the flag while offline makes the next reconnect run the login again.
            this.getMyApplication().setIsLogin(false);
        }
    }

    @Override
    protected void onNotificationReceive(UserMessage userMessage, String discussId) {
        // Only plays a sound; the message and discussion id are not used here.
        playNotificationSound();
    }

    public void toFriendDetailsActivity(UserFriend userFriend) {
        Intent intent = new Intent();
        intent.putExtra("userFriend", userFriend);
        intent.setClass(this, FriendDetailsActivity.class);
        startActivity(intent);
    }

    public void toAddFriendActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AddFriendActivity.class);
        startActivity(intent);
    }

    public void toRecommendFriendActivity() {
        Intent intent = new Intent();
        intent.setClass(this, RecommendFriendActivity.class);
        startActivity(intent);
    }

    @Override
    public void toMessageActivity(ArrayList<UserMessage> userMessages) {
        Intent intent = new Intent();
        // MessageActivity must read the list back under the same "userMessages" key.
        intent.putParcelableArrayListExtra("userMessages", userMessages);
        intent.setClass(this, MessageActivity.class);
        startActivity(intent);
    }

    /**
     * 监听back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000. A
            // second press at 11500 (1500 ms apart) exits. A press at 12500 (2500 ms apart) would
            // only show the toast again.
            if (System.currentTimeMillis() - MainActivity.this.exitTime > 2000) {
                ToastUtil.showLong(this.getMyApplication(), R.string.exit);
                MainActivity.this.exitTime = System.currentTimeMillis();
            } else {
                // Stops all three services, disconnects through the presenter and clears the login
                // flag before finishing, so nothing stays connected after exit.
                stopService(new Intent(MainActivity.this, HttpService.class));
                stopService(new Intent(MainActivity.this, NotificationService.class));
                stopService(new Intent(MainActivity.this, TcpService.class));
                this.mainPresenter.disconnectRM();
                this.getMyApplication().setIsLogin(false);
                MainActivity.this.finish();
            }
            // Consuming the back key stops the default handling from finishing the activity on the
            // first press; other keys fall through to super.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showAppUpdateDialog(final AppUpdate appUpdate) {
        // Skips building when an update dialog is already on screen. After a dismissal isShowing
        // is false, so a later call builds a fresh one.
        if (mAppUpdateDialog == null || !mAppUpdateDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final WebView myWebView = new WebView(this);
            // -1 is MATCH_PARENT in both directions; the HTML update description is rendered with
            // no base URL.
            myWebView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            myWebView.setScrollbarFadingEnabled(false);
            myWebView.setHorizontalScrollBarEnabled(false);
            myWebView.loadDataWithBaseURL(null, appUpdate.getUpdateDesc(), "text/html", "UTF-8",
                    null);
            builder.setTitle(getString(R.string.title_app_update)).setView(myWebView)
                    .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mainPresenter.downloadApk(appUpdate);
                            // Setting the flag stops onNetworkChanged from checking the version
                            // again once the download has been requested.
                            getMyApplication().setIsUpdate(true);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (mAppUpdateDialog != null) {
                        mAppUpdateDialog.dismiss();
                    }
                    mAppUpdateDialog = null;
                    // Declining the update closes the main screen as well as the dialog.
                    MainActivity.this.finish();
                }
            });
            mAppUpdateDialog = builder.create();
            // Runs on any dismissal, whichever button was pressed, and releases the WebView
            // created for this dialog.
            mAppUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    myWebView.destroy();
                    dialog.dismiss();
                }
            });
            mAppUpdateDialog.show();
        }
    }

    @Override
    public void startSubscribeTcpServerOne(ArrayList<Stock> stockList) {
        // Forwards the stock list with code 2 to the inherited startSubscribeTcpServer;
        // LoginActivity starts TcpService with code 1.
        startSubscribeTcpServer(2, stockList);
    }

    @Override
    public void toRegisterActivity() {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
    }
}

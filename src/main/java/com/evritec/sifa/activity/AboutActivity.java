/*
 * About screen that shows the app version and a local description page, and checks for a newer
 * version through AboutPresenter. A silent check runs when the screen opens, and the check button
 * starts a visible one. The presenter calls back through the IAboutView methods to show an update
 * dialog, a toast, or either the button or the "new version" text. At most one update dialog is
 * open at a time, and the button handler in the dialog either downloads the APK or reports that
 * the app is up to date.
 */
package com.evritec.sifa.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.R;
import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.AppUpdate;
import com.evritec.sifa.components.CheckVersionDialog;
import com.evritec.sifa.presenter.AboutPresenter;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IAboutView;

public class AboutActivity extends BaseActivity implements View.OnClickListener, IAboutView {

    private AboutPresenter aboutPresenter;
    private TextView version;
    private TextView checkVersion;
    private TextView newVersion;
    private WebView webView;
    private CheckVersionDialog checkVersionDialog;
    private Toolbar toolbar;
    private TextView mToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolBar();
        version = (TextView) findViewById(R.id.version);
        webView = (WebView) findViewById(R.id.webview);
        checkVersion = (TextView) findViewById(R.id.check_version);
        newVersion = (TextView) findViewById(R.id.new_version);
        checkVersion.setOnClickListener(this);
        aboutPresenter = new AboutPresenter(this);
        // Shown as "V" plus the version name, for example "V2.1".
        version.setText("V" + aboutPresenter.getVersionName());
        webView.loadUrl("file:///android_asset/desc.html");
        webView.setScrollbarFadingEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // true is the automatic check run on open; the button passes false, and the presenter
        // decides how each result is shown.
        aboutPresenter.checkAppVersion(true);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.about_us);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.drawable.toolbar_back);

    }

    /**
     * Returns false here, while AddFriendActivity returns true; BaseActivity decides what the flag
     * does.
     */
    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return aboutPresenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_version:
                aboutPresenter.checkAppVersion(false);
                // Removes the listener so repeated taps cannot start more checks; showBtnOrText
                // with R.id.check_version puts it back.
                checkVersion.setOnClickListener(null);
                break;
        }
    }

    @Override
    public void showAppUpdateDialog(AppUpdate appUpdate) {
        // Skips the call while a dialog is still showing, so each open dialog keeps the AppUpdate
        // it was built with.
        if (checkVersionDialog == null) {
            checkVersionDialog = new CheckVersionDialog(this, appUpdate.getUpdateDesc());
            checkVersionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            checkVersionDialog.setOnClickListener(new MyOnClickListener(checkVersionDialog, appUpdate));
            checkVersionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field on dismiss lets a later check open a new dialog.
                    checkVersionDialog = null;
                }
            });
            checkVersionDialog.show();
        }
    }

    @Override
    public void showAlreadyNewestToast() {
        ToastUtil.showLong(getMyApplication(), R.string.already_newest_version);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void showBtnOrText(int id) {
        // Shows either the check button, with its listener, or the "new version" text, never both;
        // any other id leaves the views as they are.
        switch (id) {
            case R.id.check_version:
                checkVersion.setVisibility(View.VISIBLE);
                checkVersion.setOnClickListener(this);
                newVersion.setVisibility(View.GONE);
                break;
            case R.id.new_version:
                checkVersion.setVisibility(View.GONE);
                checkVersion.setOnClickListener(null);
                newVersion.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Dialog button handler that holds the dialog and the AppUpdate it was created with.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private CheckVersionDialog checkVersionDialog;
        private AppUpdate appUpdate;

        public MyOnClickListener(CheckVersionDialog checkVersionDialog, AppUpdate appUpdate) {
            this.checkVersionDialog = checkVersionDialog;
            this.appUpdate = appUpdate;
        }

        @Override
        public void onClick(View v) {
            // Downloads only when the installed version name differs from the update's version
            // string; an equal string shows the up-to-date toast instead.
            if (!aboutPresenter.getVersionName().equals(appUpdate.getUpdateVersion())) {
                aboutPresenter.downloadApk(appUpdate);
            } else {
                showAlreadyNewestToast();
            }
            checkVersionDialog.dismiss();
            // The dialog is closed and the application's update flag set in both cases, whether or
            // not a download was started.
            getMyApplication().setIsUpdate(true);
        }


    }
}

/*
 * Checks the server for a newer app build and starts its download for the About screen.
 * checkAppVersion queues a protobuf AppUpdateRequest on the application's chart request queue; the
 * response listener compares the server version with the local one and tells the view whether to
 * show the update dialog, the check button or the already-newest state, while AboutErrorListener
 * maps failures onto the same view states. downloadApk hands an AppUpdate to DownloadService. Each
 * callback fetches the view from mBaseView first and does nothing further to it when that yields
 * null.
 */
package com.evritec.sifa.presenter;

import android.content.Intent;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.R;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.AppUpdate;
import com.evritec.sifa.services.DownloadService;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IAboutView;
import com.evritec.sifa.volley.MyError;
import com.evritec.sifa.volley.StockProtoBufRequest;

public class AboutPresenter extends BasePresenter {

    private AboutErrorListener aboutErrorListener;

    public AboutPresenter(IAboutView mAboutView) {
        super(mAboutView);
        // One error listener is shared by every update request this presenter creates.
        aboutErrorListener = new AboutErrorListener(TAG, mAboutView);
    }

    public void downloadApk(AppUpdate appUpdate) {

        Intent intent = new Intent();
        intent.setClass(mContext, DownloadService.class);
        intent.putExtra("jobAppVersion", appUpdate);
        // The service is started with the update under "jobAppVersion" and a command code under
        // "service_command".
        intent.putExtra("service_command", 1);
        mContext.startService(intent);
    }


    /**
     * If quiet is true, the update dialog is not shown, but the button or text state is still
     * updated.
     */
    public void checkAppVersion(boolean quiet) {
        IAboutView aboutView = (IAboutView) mBaseView.get();
        // If the view reference yields null, no request is sent.
        if (aboutView == null) return;
        aboutView.getMyApplication().getChartRequestQueue().add(getAppUpdateRequest(quiet));
    }

    private AppUpdateRequest getAppUpdateRequest(boolean quiet) {

        BaseAgreementProPuf.AppUpdateReq.Builder builder = BaseAgreementProPuf.AppUpdateReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.APP_UPDATE));
        AppUpdateRequest appUpdateRequest = new AppUpdateRequest(builder.build(), quiet);
        // The TAG lets Volley cancel this presenter's pending requests by tag.
        appUpdateRequest.setTag(TAG);
        return appUpdateRequest;
    }

    final class AppUpdateRequest extends StockProtoBufRequest<BaseAgreementProPuf.AppUpdateReq, BaseAgreementProPuf.AppUpdateResp> {
        public AppUpdateRequest(BaseAgreementProPuf.AppUpdateReq appUpdateReq, final boolean quiet) {
            super(appUpdateReq, new Response.Listener<BaseAgreementProPuf.AppUpdateResp>() {
                @Override
                public void onResponse(BaseAgreementProPuf.AppUpdateResp appUpdateResp) {
                    XLog.d(TAG, "AppUpdateRequest.onResponse.appUpdateResp=" + appUpdateResp);
                    // Only a response whose ret code is OK changes the view; every other response
                    // is only logged above.
                    if (appUpdateResp != null && appUpdateResp.hasResponse() && appUpdateResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        IAboutView aboutView = (IAboutView) mBaseView.get();
                        if (aboutView == null) return;
                        // Any difference from the local version name counts as an update, so a
                        // server "1.1" against a local "1.2" still leads to the dialog.
                        if (!getVersionName().equals(appUpdateResp.getUpdateVersion())) {
                            if (!quiet) {
                                AppUpdate appUpdate = new AppUpdate();
                                appUpdate.setUpdateDesc(appUpdateResp.getUpdateDec());
                                appUpdate.setUpdateTime(appUpdateResp.getUpdateTime());
                                appUpdate.setUpdateUrl(appUpdateResp.getUpdateUrl());
                                appUpdate.setUpdateVersion(appUpdateResp.getUpdateVersion());
                                appUpdate.setForceType(appUpdateResp.getForceType().name());

                                aboutView.showAppUpdateDialog(appUpdate);
                            }
                            aboutView.showBtnOrText(R.id.check_version);
                        } else {
                            aboutView.showAlreadyNewestToast();
                            aboutView.showBtnOrText(R.id.new_version);
                        }
                    }
                }
            }, aboutErrorListener);
            XLog.d(TAG, "AppUpdateRequest.request=" + appUpdateReq);
        }

        @Override
        protected Response<BaseAgreementProPuf.AppUpdateResp> doParse(NetworkResponse networkResponse, Cache.Entry cacheEntry) {
            BaseAgreementProPuf.AppUpdateResp app = null;
            try {
                // Parses the raw body into a response; a malformed body is logged and null is
                // returned instead of a Response.
                app = BaseAgreementProPuf.AppUpdateResp.newBuilder().mergeFrom(networkResponse.data)
                        .build();
                return Response.success(app, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    private static class AboutErrorListener extends BasePresenter.MyErrorListener {
        public AboutErrorListener(String TAG, IAboutView view) {
            super(TAG, view);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            IAboutView aboutView = (IAboutView) mBaseView.get();
            boolean result = false;
            if (aboutView != null) {
                if (volleyError instanceof MyError) {
                    MyError error = (MyError) volleyError;
                    // A NOT_DATA code, compared through its enum ordinal, is treated as having no
                    // newer version, giving the same view state as an equal version.
                    if (error.getCode() == BaseAgreementProPuf.ResultCode.NOT_DATA.ordinal()) {
                        aboutView.showAlreadyNewestToast();
                        aboutView.showBtnOrText(R.id.new_version);
                        result = true;
                    }
                }
                // Every other error, including failures that are not MyError, falls back to the
                // check-version state.
                if (!result) {
                    aboutView.showBtnOrText(R.id.check_version);
                }
            }
            // The base listener runs after the view updates, and also when the view is gone.
            super.onErrorResponse(volleyError);
        }
    }
}

/*
 * Checks the server for a newer app version and starts the download of an update. checkAppVersion
 * builds an APP_UPDATE protobuf request and queues an AppUpdateRequest on the application's chart
 * request queue. That request's listener compares the installed version name with the server's
 * version and, for a forced update only, asks the view to show the update dialog. The result is
 * stored on the application through setIsUpdate. downloadApk is a separate step that hands an
 * AppUpdate to DownloadService.
 */
package com.evritec.sifa.presenter;

import android.content.Intent;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.AppUpdate;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.services.DownloadService;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IMainView;
import com.evritec.sifa.volley.StockProtoBufRequest;

public class MainPresenter extends BasePresenter {

    public MainPresenter(IMainView mMainView) {
        super(mMainView);
    }

    /**
     * 下载最新版本程序
     */
    public void downloadApk(AppUpdate appUpdate) {
        // Starts DownloadService by class, passing the AppUpdate under the "jobAppVersion" key and
        // the command value 1 under "service_command".
        Intent intent = new Intent();
        intent.setClass(mContext, DownloadService.class);
        intent.putExtra("jobAppVersion", appUpdate);
        intent.putExtra("service_command", 1);
        mContext.startService(intent);

    }



    /**
     * 查询app版本
     */
    public void checkAppVersion() {
        BaseAgreementProPuf.AppUpdateReq.Builder builder = BaseAgreementProPuf.AppUpdateReq.newBuilder();
        // The header comes from getRequest with the APP_UPDATE action, and no user token is
        // attached to this request.
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.APP_UPDATE));
        BaseAgreementProPuf.AppUpdateReq appUpdateReq = builder.build();
        AppUpdateRequest appUpdateRequest = new AppUpdateRequest(appUpdateReq);
        appUpdateRequest.setTag(TAG);

        // If the view can no longer be obtained, the request is built but never queued, so neither
        // a dialog nor an update flag change follows.
        IMainView mMainView = (IMainView) mBaseView.get();
        if (mMainView != null) {
            mMainView.getMyApplication().getChartRequestQueue().add(appUpdateRequest);
        }

    }

    final class AppUpdateRequest extends StockProtoBufRequest<BaseAgreementProPuf.AppUpdateReq, BaseAgreementProPuf.AppUpdateResp> {

        public AppUpdateRequest(BaseAgreementProPuf.AppUpdateReq appUpdateReq) {
            super(appUpdateReq, new Response.Listener<BaseAgreementProPuf.AppUpdateResp>() {
                @Override
                public void onResponse(BaseAgreementProPuf.AppUpdateResp appUpdateResp) {
                    XLog.d(TAG, "AppUpdateRequest.onResponse.appUpdateResp=" + appUpdateResp);
                    // Only a reply that has a response header with an OK result code is acted on;
                    // null, headerless or failed replies leave the update flag as it was.
                    if (appUpdateResp != null && appUpdateResp.hasResponse() &&  appUpdateResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {

                        IMainView mMainView = (IMainView) mBaseView.get();
                        // isUpdate stays true unless a forced update is found. Example: installed
                        // "1.0" and server "1.1" with FORCE type shows the dialog and stores
                        // false; with any other force type, or with equal versions, true is
                        // stored.
                        boolean isUpdate = true;
                        if (mMainView != null) {
                            // Versions are compared as exact strings, so any difference, older or
                            // newer, counts as a new version.
                            if(!getVersionName().equals(appUpdateResp.getUpdateVersion())) {
                                AppUpdate appUpdate = new AppUpdate();
                                appUpdate.setUpdateDesc(appUpdateResp.getUpdateDec());
                                appUpdate.setUpdateTime(appUpdateResp.getUpdateTime());
                                appUpdate.setUpdateUrl(appUpdateResp.getUpdateUrl());
                                appUpdate.setUpdateVersion(appUpdateResp.getUpdateVersion());
                                appUpdate.setForceType(appUpdateResp.getForceType().name());
                                if(appUpdate.getForceType().equals(EnumUtil.ForceType.FORCE.name())){
                                    mMainView.showAppUpdateDialog(appUpdate);
                                    isUpdate = false;
                                }
                            }
                            // Runs on every OK reply while the view exists, overwriting any
                            // earlier value.
                            mMainView.getMyApplication().setIsUpdate(isUpdate);
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "AppUpdateRequest.request=" + appUpdateReq);
        }

        @Override
        protected Response<BaseAgreementProPuf.AppUpdateResp> doParse(NetworkResponse networkResponse, Cache.Entry entry) {
            // Parses the raw body as an AppUpdateResp; a malformed body only has its stack trace
            // printed, and null is returned instead of a Response.
            Response<BaseAgreementProPuf.AppUpdateResp> response = null;
            try {
                BaseAgreementProPuf.AppUpdateResp.Builder builder = BaseAgreementProPuf.AppUpdateResp.newBuilder();
                BaseAgreementProPuf.AppUpdateResp appUpdateResp = builder.mergeFrom(networkResponse.data).build();
                response = Response.success(appUpdateResp,
                        HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}

package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: not the real SDK. The API it returns behaves as
 * if WeChat were installed and the user agreed to every request: sendReq starts the app's
 * {@code <package>.wxapi.WXEntryActivity} with a successful response in the intent extras, and
 * handleIntent reads that response back and hands it to the handler.
 */
public final class WXAPIFactory {

    /** The last request sent through any API made here (for tests); null if none yet. */
    public static volatile BaseReq lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }
}

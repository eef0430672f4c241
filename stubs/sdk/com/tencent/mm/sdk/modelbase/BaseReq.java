package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq: not the real SDK. A request sent to WeChat.
 */
public abstract class BaseReq {

    /** Caller's id for this request; WeChat hands it back in the response. */
    public String transaction;

    /** One of the ConstantsAPI.COMMAND_* values. */
    public abstract int getType();
}

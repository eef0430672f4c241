/*
 * Starts a WeChat authorization from the login view: if the WeChat app is missing it shows a
 * centered toast, otherwise it sends a SendAuth request through the view's API object.
 */
package com.evritec.sifa.presenter;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IWxLoginView;

public class WxLoginPresenter extends BasePresenter {

    public WxLoginPresenter(IWxLoginView view) {
        super(view);
    }

    /**
     * 微信登陆
     */
    public void loginByWeChat() {
        IWxLoginView view = (IWxLoginView) mBaseView.get();
        if (view != null) {
            if (!view.getApi().isWXAppInstalled()) {
                ToastUtil.showShortToCenter(mContext, mContext.getResources().getString(R.string.wechat_not_install));
            } else {
                final SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope asks for access to the user's profile, and WeChat
                // returns the state string unchanged with the result.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sifa";
                view.getApi().sendReq(req);
            }
        }
    }

}

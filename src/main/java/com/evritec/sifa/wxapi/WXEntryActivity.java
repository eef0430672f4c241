package com.evritec.sifa.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evritec.sifa.MyApplication;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.SetPhoneActivity;
import com.evritec.sifa.presenter.WxRegisterPresenter;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IWxRegisterView;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,IWxRegisterView {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    private Boolean isBang = false;

    private WxRegisterPresenter wxRegisterPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxRegisterPresenter = new WxRegisterPresenter(this);

        isBang =getMyApplication().getIsBang();
        api = WXAPIFactory.createWXAPI(getMyApplication(), "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //授权失败
                ToastUtil.showLong(getMyApplication(),R.string.wx_auth_fail);
                toMainActivity();
                break;
            case BaseResp.ErrCode.ERR_OK:
                //授权成功

                if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    String code = ((SendAuth.Resp) baseResp).code;
                    String microMsgUrl = (System.getProperty("sifa.host") == null ? "https://api.weixin.qq.com" : "http://" + System.getProperty("sifa.host") + ":12030") + "/sns/oauth2/access_token?appid=WX_APP_ID_PLACEHOLDER"
                            + "&secret=WX_APP_SECRET_PLACEHOLDER&code=" + code + "&grant_type=authorization_code";

                    JsonObjectRequest accessTokenRequest = new JsonObjectRequest(microMsgUrl, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String openId = response.getString("openid").toString();
                                String access_token = response.getString("access_token").toString();

                                GetUserInfo getUserInfo = new GetUserInfo((System.getProperty("sifa.host") == null ? "https://api.weixin.qq.com" : "http://" + System.getProperty("sifa.host") + ":12030") + "/sns/userinfo?access_token=" + access_token + "&openid=" + openId);
                                getUserInfo.setTag(TAG);

                                getMyApplication().getUserQueue().add(getUserInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                toMainActivity();
                            }

                        }
                    }, wxRegisterPresenter.getUserRegisterErrorListener());

                    accessTokenRequest.setTag(TAG);
                    getMyApplication().getUserQueue().add(accessTokenRequest);
                }else{
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }


    private class GetUserInfo extends JsonObjectRequest {

        public GetUserInfo(String microMsgUrl) {
            super(Method.GET, microMsgUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String wx_unionid = response.getString("unionid").toString();
                        String nickName = response.getString("nickname").toString();
                        String useLogo = response.getString("headimgurl").toString();
                        String sex = response.getString("sex").toString();

                        //手机绑定
                        if(isBang){
                            wxRegisterPresenter.phoneBangingWX(wx_unionid);
                        }
                        //微信登录
                        else{
                            wxRegisterPresenter.registerByWx(wx_unionid, nickName, useLogo, sex);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toMainActivity();
                    }
                }
            }, wxRegisterPresenter.getUserRegisterErrorListener());
        }
    }


    @Override
    public void showTimeoutError() {
        NetUtil.showTimeoutError(this);
    }

    @Override
    public MyApplication getMyApplication() {
        return (MyApplication) getApplication();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void uploadUserIcon(String headImg) {
        Intent intent=new Intent();
        intent.setClass(this, HttpService.class);
        intent.putExtra("file",headImg);
        intent.putExtra("actionCode", 10);
        startService(intent);
    }

    @Override
    public void toLoginActivity() {
        Intent intent=new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finishActivity();
    }

    @Override
    public void toMainActivity() {
        Intent it = new Intent();
        it.setClass(this,MainActivity.class);
        startActivity(it);
        finishActivity();
    }

    @Override
    public void toSetPhoneActivity() {
        Intent it=new Intent();
        it.setClass(this,SetPhoneActivity.class);
        startActivity(it);
        finishActivity();
    }

    //手机绑定微信成功
    @Override
    public void showBangingWXSuccessToash() {
        ToastUtil.showShortToCenter(getApplicationContext(),getResources().getString(R.string.bang_wx));
    }

    //手机绑定微信失败
    @Override
    public void showBangingWXFailToash() {
        ToastUtil.showShortToCenter(getApplicationContext(),getResources().getString(R.string.bang_wx_fail));
    }
    //微信已被绑定
    @Override
    public void showBangingWXExist() {
        ToastUtil.showShortToCenter(getApplicationContext(),getResources().getString(R.string.bang_wx_exist));
    }
}

/*
 * Registers or logs in a user through WeChat and binds a WeChat account to an existing phone
 * account. registerByWx builds a registration request of type R_WX and queues UserRegisterRequest;
 * on an OK reply its listener saves the user, pushes locally kept stocks to the server when no
 * user was logged in, calls loginSuccess, on a first registration downloads the returned avatar
 * into a cache file for the view to upload, and then routes to the phone setup or main screen.
 * phoneBangingWX queues PhoneBindingWXRequest, whose listener and error listener both clear the
 * application's isBang flag and finish the activity. The two error listeners are created once in
 * the constructor and reused for every request.
 */
package com.evritec.sifa.presenter;

import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.MyApplication;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.UserStock;
import com.evritec.sifa.model.imp.UserStockModel;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IWxRegisterView;
import com.evritec.sifa.volley.MyError;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 微信注册
 *
 */
public class WxRegisterPresenter extends BasePresenter {

    /**
     * Built once with the view in the constructor and passed as the error listener of the register
     * and bind requests.
     */
    private UserRegisterErrorListener mUserRegisterErrorListener;
    private UserBangWXErrorListener mUserBangWXErrorListener;

    public WxRegisterPresenter(IWxRegisterView view) {
        super(view);
        mUserRegisterErrorListener = new UserRegisterErrorListener(TAG, view);
        mUserBangWXErrorListener = new UserBangWXErrorListener(TAG, view);
    }

    /**
     * 微信注册Request
     *
     * @param unionid
     */
    public void registerByWx(String unionid, String nickName, String userLogo, String sex) {
        IWxRegisterView view = (IWxRegisterView) mBaseView.get();
        if (view != null) {
            // The view is also handed to the request so its listener can reach the application and
            // call it directly.
            UserRegisterRequest urRequest = new UserRegisterRequest(getUserRegisterRequestByWeixin(unionid, nickName, userLogo, sex), view);
            urRequest.setTag(TAG);
            view.getMyApplication().getUserQueue().add(urRequest);
        }
    }


    /**
     * 微信注册请求协议
     *
     * @param unionid
     * @return
     */
    private MemberProPuf.UserRegisterReq getUserRegisterRequestByWeixin(String unionid, String nickName, String userLogo, String sex) {
        MemberProPuf.UserRegisterReq.Builder builder = MemberProPuf.UserRegisterReq.newBuilder();
        // Carries the USER_REGISTER action plus the common request header built by getRequest.
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.USER_REGISTER));
        //注册
        MemberProPuf.UserRegister.Builder registerBuilder = MemberProPuf.UserRegister.newBuilder();
        registerBuilder.setRegType(MemberProPuf.RegisteType.R_WX);
        // The WeChat unionid goes into the openId field of the registration.
        registerBuilder.setOpenId(unionid);
        //用户信息
        MemberProPuf.UserInfo.Builder userBuilder = MemberProPuf.UserInfo.newBuilder();
        userBuilder.setNickName(nickName);
        userBuilder.setUserLogo(userLogo);

        // Sex "1" maps to MALE and "2" to FEMALE; any other value, null included, leaves the field
        // unset.
        if ("1".equals(sex))
            userBuilder.setSex(MemberProPuf.Sex.MALE);
        if ("2".equals(sex))
            userBuilder.setSex(MemberProPuf.Sex.FEMALE);

        //往注册中添加用户信息
        registerBuilder.setUserInfo(userBuilder.build());
        //注册加入到请求中
        builder.setRegisterinfo(registerBuilder.build());
        return builder.build();
    }


    /**
     * 微信用户注册请求
     */
    final class UserRegisterRequest extends UserProtoBufRequest<MemberProPuf.UserRegisterReq, MemberProPuf.UserRegisterResp> {

        UserRegisterRequest(MemberProPuf.UserRegisterReq request, final IWxRegisterView view) {
            super(request,
                    new Response.Listener<MemberProPuf.UserRegisterResp>() {
                        @Override
                        public void onResponse(MemberProPuf.UserRegisterResp userRegisterResp) {
                            XLog.d(TAG, "UserRegisterRequest.userRegisterResp=" + userRegisterResp);
                            // A null reply or one without a response header ends here with no
                            // navigation.
                            if (userRegisterResp != null && userRegisterResp.hasResponse()) {
                                if (userRegisterResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                                    //保存用户信息
                                    MemberProPuf.UserInfo userInfoPuf = userRegisterResp.getUserInfo();
                                    // User info is saved first; isUserLogin below is checked
                                    // before loginSuccess is called further down.
                                    saveUserInfo(userInfoPuf);
                                    //游客状态下注册，将本地游客自选股票插入到服务器
                                    if (!isUserLogin()) {
                                        UserStockModel userStockModel = new UserStockModel(mContext);
                                        //将本地自选股插入服务器
                                        List<UserStock> listStock = userStockModel.getUserStockList();
                                        UserStockModel userSModel = new UserStockModel(mContext);
                                        //遍历所有自选股
                                        if (null != listStock && listStock.size() > 0) {
                                            for (UserStock us : listStock) {
                                                //保存自选股
                                                userSModel.saveUserStock(us);
                                            }
                                            // Sync runs only when at least one local stock was
                                            // found.
                                            syncUserStockAdd();//同步自选股列表到服务器
                                        }
                                    }
                                    loginSuccess(userRegisterResp.getRongToken());
                                    final MyApplication myApplication = view.getMyApplication();
                                    //首次微信注册时才刷新头像
                                    if (request.getRegisterinfo().getRegType().name().equals(MemberProPuf.RegisteType.R_WX.name()) && userRegisterResp.getIsRegisted().name().equals(MemberProPuf.IsRegisted.R_NO.name())) {
                                        // The downloaded avatar arrives as a Bitmap; failures go
                                        // to myErrorListener.
                                        myApplication.getUserQueue().add(new UserLogoImageRequest(myApplication, userRegisterResp.getUserInfo().getUserLogo(), new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(Bitmap response) {
                                                //保存到本地文件中
                                                FileOutputStream fos = null;
                                                try {
                                                    // The same cache file name is used every time, so
                                                    // each download overwrites the previous temp.jpg.
                                                    String fiName = myApplication.getCacheDir().getAbsoluteFile() + File.separator + "temp.jpg";
                                                    fos = new FileOutputStream(fiName);
                                                    // Quality 100 keeps the highest JPEG quality for the
                                                    // upload.
                                                    response.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                    view.uploadUserIcon(fiName);//上传到服务器更新头像
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    if (fos != null) {
                                                        try {
                                                            fos.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }, myErrorListener));
                                    }
                                    // Navigation uses mBaseView rather than the captured view, so
                                    // it is skipped when the view has gone.
                                    IWxRegisterView iView = (IWxRegisterView) mBaseView.get();
                                    if (iView != null) {
                                        //如果有的手机号码
                                        if (userRegisterResp.getUserInfo().getPhone().equals("")) {
                                            //没有手机号码，跳转到补填手机号码页面
                                            iView.toSetPhoneActivity();
                                        } else {
                                            //跳转到首页
                                            iView.toMainActivity();
                                        }
                                    }
                                }
                            }
                        }
                    }, mUserRegisterErrorListener);
            XLog.d(TAG, "UserRegisterRequest.request=" + request);
        }

        @Override
        protected Response<MemberProPuf.UserRegisterResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            // Same parsing as the other requests; on InvalidProtocolBufferException rep stays null
            // and null is returned.
            Response<MemberProPuf.UserRegisterResp> rep = null;
            try {
                rep = Response.success(MemberProPuf.UserRegisterResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return rep;
        }
    }

    /**
     * 将手机账号绑定微信
     */
    public void phoneBangingWX(String wxToken) {
        IWxRegisterView view = (IWxRegisterView) mBaseView.get();
        if (view != null) {
            PhoneBindingWXRequest pbwRequest = new PhoneBindingWXRequest(getPhoneBindingWXReq(wxToken), view);
            pbwRequest.setTag(TAG);
            view.getMyApplication().getUserQueue().add(pbwRequest);
        }
    }


    /**
     * 手机绑定微信的请求协议
     */
    public MemberProPuf.PhoneBindingWXReq getPhoneBindingWXReq(String wxToken) {
        //绑定微信
        MemberProPuf.PhoneBindingWXReq.Builder builder = MemberProPuf.PhoneBindingWXReq.newBuilder();
        // Carries the PHONE_BINDING_WX_API action, the current user's token and the token obtained
        // from WeChat.
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.PHONE_BINDING_WX_API));
        builder.setUserToken(getUserToken());
        builder.setWxToken(wxToken);
        return builder.build();
    }

    /**
     * 手机绑定微信的Request
     */
    class PhoneBindingWXRequest extends UserProtoBufRequest<MemberProPuf.PhoneBindingWXReq, MemberProPuf.PhoneBindingWXResp> {

        public PhoneBindingWXRequest(MemberProPuf.PhoneBindingWXReq request, final IWxRegisterView view) {
            super(request, new Response.Listener<MemberProPuf.PhoneBindingWXResp>() {
                @Override
                public void onResponse(final MemberProPuf.PhoneBindingWXResp response) {
                    // The binding flag is cleared first for any reply, successful or not.
                    view.getMyApplication().setIsBang(false);
                    // OK saves the WeChat account and shows success; WX_EXIST shows the
                    // already-bound message; any other result, a null reply included, shows the
                    // failure toast; the activity is finished in every case.
                    if (response != null && response.hasResponse() && response.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        //保存用户微信账号
                        saveUserWxAccount();
                        view.showBangingWXSuccessToash();
                    } else if (response != null && response.hasResponse() && response.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.WX_EXIST) {
                        view.showBangingWXExist();
                    } else {
                        view.showBangingWXFailToash();
                    }
                    view.finishActivity();
                }
            }, mUserBangWXErrorListener);
        }

        @Override
        protected Response<MemberProPuf.PhoneBindingWXResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            Response<MemberProPuf.PhoneBindingWXResp> rep = null;
            try {
                rep = Response.success(MemberProPuf.PhoneBindingWXResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return rep;
        }
    }


    /**
     * Registration failure handling: clears the binding flag, shows the wx_not_login toast, opens
     * the phone login screen and closes the current one before the base handling runs.
     */
    public static class UserRegisterErrorListener extends MyErrorListener {

        UserRegisterErrorListener(String tag, IWxRegisterView view) {
            super(tag, view);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            IWxRegisterView view = (IWxRegisterView) mBaseView.get();
            // When the view is gone the method returns early, so the base handler is not called
            // either.
            if (view == null) return;
            view.getMyApplication().setIsBang(false);
            ToastUtil.showLong(view.getMyApplication(), R.string.wx_not_login);
            //跳转到手机登录页面
            view.toLoginActivity();
            view.finishActivity();
            // Base handling runs only after the view has been updated and closed.
            super.onErrorResponse(error);
        }
    }

    /**
     * Exposes the shared registration error listener so other callers can reuse it.
     */
    public UserRegisterErrorListener getUserRegisterErrorListener() {
        return mUserRegisterErrorListener;
    }

    /**
     * Binding failure handling: clears the binding flag, shows either the already-bound message or
     * the wx_not_login toast, then finishes the activity.
     */
    private static class UserBangWXErrorListener extends MyErrorListener {

        UserBangWXErrorListener(String tag, IWxRegisterView view) {
            super(tag, view);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            IWxRegisterView view = (IWxRegisterView)mBaseView.get();
            // As above, a missing view skips everything, including the base handler.
            if (view  == null) return;
            view.getMyApplication().setIsBang(false);
            // A non-OK answer arrives here as a MyError, so WX_EXIST is told apart here.
            if (error instanceof MyError && ((MyError) error).getCode() == BaseAgreementProPuf.ResultCode.WX_EXIST.ordinal()) {
                view.showBangingWXExist();
            } else {
                // Any other error, network failures included, shows the generic wx_not_login
                // toast.
                ToastUtil.showLong(view.getMyApplication(), R.string.wx_not_login);
            }
            // The activity is finished whichever message was shown.
            view.finishActivity();
            super.onErrorResponse(error);
        }
    }
}

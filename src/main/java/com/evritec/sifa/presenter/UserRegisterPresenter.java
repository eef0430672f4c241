/*
 * Adds account registration to the verification-code presenter, sending a UserRegisterReq built
 * from the form fields to the user queue. On an OK reply it saves the returned user info,
 * completes login and may re-save locally held stocks. For R_WX registrations that the server
 * marks R_NO, it also downloads the logo and uploads it as the avatar. It then routes to the
 * set-phone, login or main screen by registration type and closes the current screen. Errors hide
 * the progress dialog and either mark the phone as taken or show a toast and return to login.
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
import com.evritec.sifa.view.IUserRegisterView;
import com.evritec.sifa.volley.MyError;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class UserRegisterPresenter extends UserPresenter {
    /**
     * Error listener shared by every UserRegisterRequest from this presenter.
     */
    private UserRegisterErrorListener mUserRegisterErrorListener;

    /**
     * super takes an IUserView, so IUserRegisterView must extend it; the verification-code
     * listeners of UserPresenter are built on this same view.
     */
    public UserRegisterPresenter(IUserRegisterView userRegisterView) {
        super(userRegisterView);
        mUserRegisterErrorListener = new UserRegisterErrorListener(TAG, userRegisterView);
    }

    /**
     * this is passed so the reply callback can start the avatar upload through this presenter's
     * uploadUserIcon.
     */
    public void register(String phone, String psw, String smsCode, String sex, String nickName, String userId, String userLogo){
        UserRegisterRequest userRegisterRequest = new UserRegisterRequest(
                getUserRegisterRequestByPwd(phone, psw, smsCode, sex, nickName, userId, userLogo), this);
        userRegisterRequest.setTag(TAG);
        IUserRegisterView userRegisterView = (IUserRegisterView) mBaseView.get();
        if(userRegisterView != null ){
            userRegisterView.getMyApplication().getUserQueue().add(userRegisterRequest);
        }
    }

    /**
     * Always builds a phone registration (R_PHONE) carrying the SMS code and a UserInfo filled
     * from the form fields.
     */
    private MemberProPuf.UserRegisterReq getUserRegisterRequestByPwd(String phone, String psw, String smsCode, String sex, String nickName, String userId, String userLogo) {
        MemberProPuf.UserRegisterReq.Builder reqBuilder = MemberProPuf.UserRegisterReq.newBuilder();
        reqBuilder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.USER_REGISTER));
        MemberProPuf.UserRegister.Builder userRegisterbuilder =  MemberProPuf.UserRegister.newBuilder();
        userRegisterbuilder.setRegType(MemberProPuf.RegisteType.R_PHONE);
        userRegisterbuilder.setOpenId("null");
        userRegisterbuilder.setVerifyCode(smsCode);

        MemberProPuf.UserInfo.Builder userInfoBuilder = MemberProPuf.UserInfo.newBuilder();
        userInfoBuilder.setPhone(phone);
        userInfoBuilder.setPassword(psw);
        userInfoBuilder.setNickName(nickName);
        userInfoBuilder.setUserId(userId);
        userInfoBuilder.setUserLogo(userLogo);
        // sex must match an enum name exactly: "FEMALE" sets Sex.FEMALE, while "female" or ""
        // matches neither branch and leaves the field at its protobuf default.
        if(sex.equals(MemberProPuf.Sex.MALE.name())) {
            userInfoBuilder.setSex(MemberProPuf.Sex.MALE);
        }else if(sex.equals(MemberProPuf.Sex.FEMALE.name())){
            userInfoBuilder.setSex(MemberProPuf.Sex.FEMALE);
        }
        userRegisterbuilder.setUserInfo(userInfoBuilder.build());
        reqBuilder.setRegisterinfo(userRegisterbuilder.build());
        return reqBuilder.build();
    }

    /**
     * Static listener; it hides the dialog and updates the view only while the view still exists,
     * but super.onErrorResponse runs in every case.
     */
    private static class UserRegisterErrorListener extends MyErrorListener{

        UserRegisterErrorListener(String tag, IUserRegisterView userRegisterView) {
            super(tag, userRegisterView);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            IUserRegisterView userRegisterView = (IUserRegisterView)mBaseView.get();
            if(userRegisterView != null) {
                userRegisterView.hideProgressBarDialog();
                error.printStackTrace();
                if (error instanceof MyError) {
                    MyError myError = (MyError) error;
                    // A taken phone keeps the user on the form; any other MyError code, like any
                    // other error, shows error_reg and goes to the login screen.
                    if(myError.getCode() == BaseAgreementProPuf.ResultCode.REGISTER_PHONE_EXIST.ordinal()) {
                        userRegisterView.setPhoneExists();
                    }else {
                        ToastUtil.showLong(userRegisterView.getMyApplication(), R.string.error_reg);
                        userRegisterView.toLoginActivity();
                    }
                } else {
                    ToastUtil.showLong(userRegisterView.getMyApplication(), R.string.error_reg);
                    userRegisterView.toLoginActivity();
                }
            }
            super.onErrorResponse(error);
        }
    }

    final class UserRegisterRequest extends UserProtoBufRequest<MemberProPuf.UserRegisterReq, MemberProPuf.UserRegisterResp> {
        /**
         * req is captured so the reply can be routed by the registration type and the credentials
         * that were sent.
         */
        UserRegisterRequest(final MemberProPuf.UserRegisterReq req, final UserRegisterPresenter userRegisterPresenter) {
            super(req, new Response.Listener<MemberProPuf.UserRegisterResp>() {
                @Override
                public void onResponse(MemberProPuf.UserRegisterResp userRegisterResp) {
                    final IUserRegisterView userRegisterView = (IUserRegisterView)mBaseView.get();
                    if(userRegisterView != null) {
                        // The dialog is hidden for every reply; a reply without an OK header does
                        // nothing else.
                        userRegisterView.hideProgressBarDialog();
                        XLog.d(TAG, "UserRegisterRequest.userRegisterResp=" + userRegisterResp);
                        if(userRegisterResp != null && userRegisterResp.hasResponse()){
                            if(userRegisterResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK){
                                MemberProPuf.UserInfo userInfo = userRegisterResp.getUserInfo();
                                // Saves the returned UserInfo and hands the returned token to
                                // loginSuccess before any of the branching below.
                                saveUserInfo(userInfo);
                                loginSuccess(userRegisterResp.getRongToken());
                                // When isUserLogin reports false, each locally listed stock is
                                // saved again through a second UserStockModel, and then
                                // syncUserStockAdd is called once; a null or empty list skips both
                                // steps.
                                if(!isUserLogin()){
                                    UserStockModel userStockModel = new UserStockModel(mContext);
                                    List<UserStock> list = userStockModel.getUserStockList();
                                    UserStockModel userStockSaver = new UserStockModel(mContext);
                                    if(list != null && list.size() > 0){
                                        for (UserStock userStock : list) {
                                            userStockSaver.saveUserStock(userStock);
                                        }
                                        syncUserStockAdd();
                                    }
                                }
                                final MyApplication myApplication = userRegisterView.getMyApplication();
                                // Registration type and registered state are compared by enum
                                // name; only an R_WX reply marked R_NO downloads the server logo.
                                if(req.getRegisterinfo().getRegType().name().equals(MemberProPuf.RegisteType.R_WX.name())) {
                                    if(userRegisterResp.getIsRegisted().name().equals(MemberProPuf.IsRegisted.R_NO.name())) {
                                        // get user logo image
                                        myApplication.getUserQueue().add(new UserLogoImageRequest(myApplication, userRegisterResp.getUserInfo().getUserLogo(), new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(Bitmap bitmap) {
                                                FileOutputStream fos = null;
                                                try {
                                                    // The bitmap is written to temp.jpg in the cache
                                                    // directory at JPEG quality 100, replacing any
                                                    // earlier file of that name, and the path goes to
                                                    // uploadUserIcon (HttpService, actionCode 10).
                                                    String file = myApplication.getCacheDir().getAbsoluteFile() + File.separator + "temp.jpg";
                                                    fos = new FileOutputStream(file);
                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                    userRegisterPresenter.uploadUserIcon(file);
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    if(fos != null){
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
                                }
                                // navigate to the next screen depending on the registration type
                                if(req.getRegisterinfo().getRegType().name().equals(MemberProPuf.RegisteType.R_WX.name())) {
                                    // An R_WX account whose returned phone is empty goes to the
                                    // set-phone screen; one with a phone goes to login.
                                    if(userRegisterResp.getUserInfo().getPhone().equals("")){

                                        userRegisterView.toSetPhoneActivity();
                                    } else {
                                        userRegisterView.toLoginActivity();
                                    }
                                }else if(req.getRegisterinfo().getRegType().name().equals(MemberProPuf.RegisteType.R_PHONE.name())){
                                    // R_PHONE logs in with the phone and password from the sent
                                    // request, then opens the main screen.
                                    login(true, req.getRegisterinfo().getUserInfo().getPhone(), req.getRegisterinfo().getUserInfo().getPassword());
                                    userRegisterView.toMainActivity();
                                }
                                // Runs on every OK reply, whatever the registration type.
                                userRegisterView.finishActivity();
                            }
                        }
                    }
                }
            }, mUserRegisterErrorListener);
            XLog.d(TAG, "UserRegisterRequest.request=" + String.valueOf(request));
        }

        @Override
        protected Response<MemberProPuf.UserRegisterResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.UserRegisterResp> ret = null;
            try {
                ret = Response.success(MemberProPuf.UserRegisterResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }
}

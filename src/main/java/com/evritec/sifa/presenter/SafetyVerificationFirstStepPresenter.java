/*
 * Runs the first step of a security check before a password or phone change. It builds protobuf
 * requests, puts them on the application's user request queue and turns each reply into a call on
 * the view. A check either tests the current password or a phone number
 * (safetyVerificationFirstStep), or sends an SMS code and then checks it (getVerifyCode,
 * checkVerifyCode). setUpdateType must be called before a success reply is handled, because
 * success handlers compare updateType to pick the next screen. All three request types share one
 * error listener, and each success handler reads the view from mBaseView and skips all UI work
 * when that yields null.
 */
package com.evritec.sifa.presenter;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.ISafetyVerificationView;
import com.evritec.sifa.volley.MyError;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

public class SafetyVerificationFirstStepPresenter extends UserPresenter {

    /**
     * Built once in the constructor and passed to all three request types, so every failed call
     * from this presenter gets the same error handling.
     */
    protected UpdatePhoneCheckUserInfoListener updatePhoneCheckUserInfoListener;
    /**
     * On success it is compared with the name of CheckType.CHECK_PASSWORD: a match opens the
     * password update screen, and any other value opens the phone update screen.
     */
    private String updateType; //是密码修改还是手机修改

    public SafetyVerificationFirstStepPresenter(ISafetyVerificationView mISafetyVerificationView) {
        super(mISafetyVerificationView);
        updatePhoneCheckUserInfoListener = new UpdatePhoneCheckUserInfoListener(TAG, mISafetyVerificationView);
    }


    /**
     * Must be set before a success reply from a password check or from checkVerifyCode arrives,
     * because those paths call equals on this field.
     */
    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    /**
     * Builds the check request from the type name and value and tags it with TAG, which Volley can
     * use to cancel by tag. The request is queued only if the view is still present; otherwise it
     * is dropped without notice.
     */
    public void safetyVerificationFirstStep(String verifivationType, String passwordOrphone) {
        UpdatePhoneCheckUserInfoRequest request = new UpdatePhoneCheckUserInfoRequest(getUpdatePhoneCheckUserInfoReq(verifivationType, passwordOrphone));
        request.setTag(TAG);
        ISafetyVerificationView safetyVerificationView = (ISafetyVerificationView) mBaseView.get();
        if (safetyVerificationView != null) {
            safetyVerificationView.getMyApplication().getUserQueue().add(request);
        }

    }

    /**
     * Sends one password or phone check. The reply handler picks the view call from the check type
     * stored in the request it sent, not from anything in the reply.
     */
    class UpdatePhoneCheckUserInfoRequest extends UserProtoBufRequest<MemberProPuf.UpdatePhoneCheckUserInfoReq, MemberProPuf.UpdatePhoneCheckUserInfoResp> {
        public UpdatePhoneCheckUserInfoRequest(MemberProPuf.UpdatePhoneCheckUserInfoReq data) {
            super(data, new Response.Listener<MemberProPuf.UpdatePhoneCheckUserInfoResp>() {
                @Override
                public void onResponse(MemberProPuf.UpdatePhoneCheckUserInfoResp updatePhoneCheckUserInfoResp) {
                    ISafetyVerificationView safetyVerificationView = (ISafetyVerificationView) mBaseView.get();
                    if (safetyVerificationView != null) {
                        safetyVerificationView.hideProgressBarDialog();
                        // A reply counts as failure only if it is present, carries a response
                        // header and has a code other than OK. A null reply, or one without a
                        // header, goes to the success branch.
                        if (updatePhoneCheckUserInfoResp != null && updatePhoneCheckUserInfoResp.hasResponse() && updatePhoneCheckUserInfoResp.getResponse().getRetCode() != BaseAgreementProPuf.ResultCode.OK) {
                            // A failed password check is shown as a code failure, and a rejected
                            // phone number is shown as an SMS send error.
                            if (data.getCheckType().name().equals(MemberProPuf.CheckType.CHECK_PASSWORD.name())) {
                                safetyVerificationView.checkSMSCodeFail();
                            } else if (data.getCheckType().name().equals(MemberProPuf.CheckType.CHECK_PHONE.name())) {
                                safetyVerificationView.sendSMSError();
                            }
                        } else {
                            // Example: with check type CHECK_PASSWORD and updateType
                            // "CHECK_PASSWORD", the password screen opens; with any other
                            // updateType, the phone update screen opens. A phone check goes on to
                            // the second step with the phone number taken from the request.
                            if (data.getCheckType().name().equals(MemberProPuf.CheckType.CHECK_PASSWORD.name())) {
                                if (updateType.equals(MemberProPuf.CheckType.CHECK_PASSWORD.name())) {
                                    safetyVerificationView.toUpdateUserPasswordActivity();
                                } else {
                                    safetyVerificationView.toUpdateUsrePhoneActivity();
                                }
                            } else if (data.getCheckType().name().equals(MemberProPuf.CheckType.CHECK_PHONE.name())) {
                                safetyVerificationView.toSafetyVerificationSecondStepActivity(data.getPhone());
                            }
                            // Runs on every success branch, after the next screen has been
                            // started.
                            safetyVerificationView.finishActivity();
                        }
                    }
                }
            }, updatePhoneCheckUserInfoListener);
        }

        @Override
        protected Response<MemberProPuf.UpdatePhoneCheckUserInfoResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.UpdatePhoneCheckUserInfoResp> result = null;
            try {
                result = Response.success(MemberProPuf.UpdatePhoneCheckUserInfoResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Maps the type string onto CheckType by name and stores the value in the matching field:
     * password for CHECK_PASSWORD, phone for CHECK_PHONE. A type that matches neither name leaves
     * the check type and both fields unset, so only the request header and user token are sent.
     */
    private MemberProPuf.UpdatePhoneCheckUserInfoReq getUpdatePhoneCheckUserInfoReq(String verifivationType, String passwordOrphone) {
        MemberProPuf.UpdatePhoneCheckUserInfoReq.Builder builder = MemberProPuf.UpdatePhoneCheckUserInfoReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.UPDATE_PHONE_CHECK_USER_INFO));
        if (verifivationType.equals(MemberProPuf.CheckType.CHECK_PASSWORD.name())) {
            builder.setCheckType(MemberProPuf.CheckType.CHECK_PASSWORD);
            builder.setPassword(passwordOrphone);
        } else if (verifivationType.equals(MemberProPuf.CheckType.CHECK_PHONE.name())) {
            builder.setCheckType(MemberProPuf.CheckType.CHECK_PHONE);
            builder.setPhone(passwordOrphone);
        }
        builder.setUserToken(getUserToken());
        return builder.build();
    }

    /**
     * Static, so it holds no reference to the presenter, only what its constructor passes to
     * MyErrorListener.
     */
    public static class UpdatePhoneCheckUserInfoListener extends BasePresenter.MyErrorListener {

        public UpdatePhoneCheckUserInfoListener(String TAG, ISafetyVerificationView view) {
            super(TAG, view);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Server errors arrive as MyError with a numeric code, which is compared with enum
            // ordinals. REGISTER_PHONE_EXIST and HANDLE_FAIL are handled here and return early,
            // which skips the base handling.
            if (volleyError instanceof MyError) {
                ISafetyVerificationView safetyVerificationView = (ISafetyVerificationView) mBaseView.get();
                if (safetyVerificationView != null) {
                    safetyVerificationView.hideProgressBarDialog();
                    MyError myError = (MyError) volleyError;
                    if (myError.getCode() == BaseAgreementProPuf.ResultCode.REGISTER_PHONE_EXIST.ordinal()) {
                        safetyVerificationView.setPhoneExists();
                        return;
                    } else if (myError.getCode() == BaseAgreementProPuf.ResultCode.HANDLE_FAIL.ordinal()) {
                        safetyVerificationView.checkSMSCodeFail();
                        return;
                    }
                }
            }
            // Reached for non-MyError failures, for a MyError with any other code, or for a
            // MyError while the view is gone. After the base handling, the view, if present, is
            // told the code check failed.
            super.onErrorResponse(volleyError);
            ISafetyVerificationView safetyVerificationView = (ISafetyVerificationView) mBaseView.get();
            if (safetyVerificationView != null)
                safetyVerificationView.checkSMSCodeFail();

        }
    }

    /**
     * 获取验证码
     * @param phone
     */
    @Override
    public void getVerifyCode(String phone) {
        // Requests an SMS code of type VERIFY for the given phone. Its reply listener reports only
        // failures, so a successful send makes no call on the view.
        GetVerifyCodeRequest request = new GetVerifyCodeRequest(getVerifyCodeRequest(phone, MemberProPuf.VerifyType.VERIFY));
        request.setTag(TAG);
        ISafetyVerificationView safetyVerificationView = (ISafetyVerificationView) mBaseView.get();
        if (safetyVerificationView != null) {
            safetyVerificationView.getMyApplication().getUserQueue().add(request);
        }
    }

    /**
     * Puts together the request header for GET_VERIFY_CODE_API, the phone, the user token and the
     * caller's verify type. It is public, so other callers can choose a different VerifyType.
     */
    public MemberProPuf.GetVerifyCodeReq getVerifyCodeRequest(String phone, MemberProPuf.VerifyType verifyType) {
        MemberProPuf.GetVerifyCodeReq.Builder builder = MemberProPuf.GetVerifyCodeReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.GET_VERIFY_CODE_API));
        builder.setPhoneNum(phone);
        builder.setUserToken(getUserToken());
        builder.setVerifyType(verifyType);
        return builder.build();
    }

    /**
     * 检查验证码
     *
     * @param phone
     * @param verifyNumber
     */
    @Override
    public void checkVerifyCode(String phone, String verifyNumber) {
        // Sends the typed code for checking. The reply decides whether the flow goes on to the
        // update screen chosen by updateType.
        CheckVerifyCodeRequest request = new CheckVerifyCodeRequest(getCheckVerifyCodeRequest(phone, verifyNumber));
        request.setTag(TAG);
        ISafetyVerificationView settingView = (ISafetyVerificationView) mBaseView.get();
        if (settingView != null) {
            settingView.getMyApplication().getUserQueue().add(request);
        }
    }

    final class GetVerifyCodeRequest extends UserProtoBufRequest<MemberProPuf.GetVerifyCodeReq, MemberProPuf.GetVerifyCodeResp> {

        public GetVerifyCodeRequest(MemberProPuf.GetVerifyCodeReq data) {
            super(data, new Response.Listener<MemberProPuf.GetVerifyCodeResp>() {
                @Override
                public void onResponse(MemberProPuf.GetVerifyCodeResp getVerifyCodeResp) {
                    XLog.d(TAG, "GetVerifyCodeRequest.onResponse.getVerifyCodeResp=" + getVerifyCodeResp);
                    // Only a non-OK code reaches the view. A success reply makes no view call and
                    // does not hide the progress dialog.
                    if (getVerifyCodeResp != null && getVerifyCodeResp.hasResponse() && getVerifyCodeResp.getResponse().getRetCode() != BaseAgreementProPuf.ResultCode.OK) {
                        ISafetyVerificationView safetyVerificationView = (ISafetyVerificationView) mBaseView.get();
                        if (safetyVerificationView != null) {
                            safetyVerificationView.sendSMSError();
                        }
                    }
                }
            }, updatePhoneCheckUserInfoListener);
            XLog.d(TAG, "GetVerifyCodeRequest.request.phoneNum=" + data.getPhoneNum());
        }

        @Override
        protected Response<MemberProPuf.GetVerifyCodeResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.GetVerifyCodeResp> result = null;
            try {
                // Uses the same decoding as the other requests: invalid bytes give null after the
                // stack trace is printed.
                result = Response.success(MemberProPuf.GetVerifyCodeResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 检验验证码Request
     */
    final class CheckVerifyCodeRequest extends UserProtoBufRequest<MemberProPuf.CheckVerifyCodeReq, MemberProPuf.CheckVerifyCodeResp> {

        public CheckVerifyCodeRequest(MemberProPuf.CheckVerifyCodeReq data) {
            super(data, new Response.Listener<MemberProPuf.CheckVerifyCodeResp>() {
                @Override
                public void onResponse(MemberProPuf.CheckVerifyCodeResp checkVerifyCodeResp) {
                    ISafetyVerificationView safetyVerificationView = (ISafetyVerificationView) mBaseView.get();
                    if (safetyVerificationView != null) {
                        safetyVerificationView.hideProgressBarDialog();
                        XLog.d(TAG, "CheckVerifyCodeRequest.onResponse.checkVerifyCodeResp=" + checkVerifyCodeResp);
                        // Uses the same failure rule as the first-step check. On success,
                        // updateType picks the next screen exactly as in the password branch of
                        // that check, and the current screen is then closed.
                        if (checkVerifyCodeResp != null && checkVerifyCodeResp.hasResponse() && checkVerifyCodeResp.getResponse().getRetCode() != BaseAgreementProPuf.ResultCode.OK) {
                            safetyVerificationView.checkSMSCodeFail();
                        } else {
                            if (updateType.equals(MemberProPuf.CheckType.CHECK_PASSWORD.name())) {
                                safetyVerificationView.toUpdateUserPasswordActivity();
                            } else {
                                safetyVerificationView.toUpdateUsrePhoneActivity();
                            }
                            safetyVerificationView.finishActivity();
                        }
                    }
                }
            }, updatePhoneCheckUserInfoListener);
            XLog.d(TAG, "CheckVerifyCodeRequest.request.phoneNum=" + data.getPhoneNum());
        }

        @Override
        protected Response<MemberProPuf.CheckVerifyCodeResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.CheckVerifyCodeResp> result = null;
            try {
                result = Response.success(MemberProPuf.CheckVerifyCodeResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return result;
        }
    }


    /**
     * Fills the request for CHECK_VERIFY_CODE_API with the phone, the code the user typed and the
     * user token. No password is set.
     */
    private MemberProPuf.CheckVerifyCodeReq getCheckVerifyCodeRequest(String phone, String verifyCode) {
        MemberProPuf.CheckVerifyCodeReq.Builder builder = MemberProPuf.CheckVerifyCodeReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.CHECK_VERIFY_CODE_API));
        builder.setPhoneNum(phone);
        builder.setUserToken(getUserToken());
        builder.setVerifyCode(verifyCode);
        return builder.build();
    }


}

/*
 * Changes the signed-in user's phone number and keeps the new number locally. updateUserPhone
 * builds the request from the phone, SMS code and password, and then queues it on the
 * application's user queue while the view is alive. On an OK result, the listener stores the
 * number from the request through saveUserInfo and sends the user to login; any other result code
 * is shown as the phone already existing. getVerifyCode is overridden so that the code for the new
 * number is requested with type REGISTE.
 */
package com.evritec.sifa.presenter;

import android.content.SharedPreferences;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.R;
import com.evritec.sifa.view.ISafetyVerificationView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

public class UpdateUserPhonePresenter extends SafetyVerificationFirstStepPresenter{

    public UpdateUserPhonePresenter(ISafetyVerificationView baseView) {
        super(baseView);
    }

    /**
     * Writes the number into the user shared preferences under the key from the string resource; a
     * null number writes nothing, and apply() stores the value without waiting for the write to
     * finish.
     */
    public void saveUserInfo(String phoneNum){
        if(phoneNum != null){
            SharedPreferences sp = getUserSharedPreferences();
            sp.edit().putString(mContext.getString(R.string.sharedp_user_phonenumber_key),phoneNum).apply();
        }
    }

    public void updateUserPhone(String phone,String smVerifyCode,String password){
        UpdateUserPhoneRequest request = new UpdateUserPhoneRequest(getUpdateUserPhoneReq(phone,smVerifyCode,password));
        request.setTag(TAG);
        ISafetyVerificationView safetyVerificationView = (ISafetyVerificationView) mBaseView.get();
        if(safetyVerificationView != null){
            safetyVerificationView.getMyApplication().getUserQueue().add(request);
        }
    }

    /**
     * The user token comes from the presenter, and the three arguments are copied into the message
     * as given.
     */
    private MemberProPuf.UpdateUserPhoneReq getUpdateUserPhoneReq(String phone,String smVerifyCode,String password){
        MemberProPuf.UpdateUserPhoneReq.Builder builder = MemberProPuf.UpdateUserPhoneReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.UPDATE_USER_PHONE));
        builder.setPhoneNum(phone);
        builder.setVerifyCode(smVerifyCode);
        builder.setPassword(password);
        builder.setUserToken(getUserToken());
        return builder.build();
    }

    class UpdateUserPhoneRequest extends UserProtoBufRequest<MemberProPuf.UpdateUserPhoneReq,MemberProPuf.UpdateUserPhoneResp>{

        /**
         * req is final so that the anonymous listener can read the phone number back after the
         * server accepts it.
         */
        public UpdateUserPhoneRequest(final MemberProPuf.UpdateUserPhoneReq req) {
            super(req, new Response.Listener<MemberProPuf.UpdateUserPhoneResp>() {
                @Override
                public void onResponse(MemberProPuf.UpdateUserPhoneResp updateUserPhoneResp) {
                    ISafetyVerificationView verificationView = (ISafetyVerificationView) mBaseView.get();
                    if(verificationView != null){
                        verificationView.hideProgressBarDialog();
                        // Any non-OK code is reported as the phone already existing; a null
                        // response or one with no header takes the success path instead.
                        if(updateUserPhoneResp != null && updateUserPhoneResp.hasResponse()
                                && updateUserPhoneResp.getResponse().getRetCode() != BaseAgreementProPuf.ResultCode.OK){
                            verificationView.setPhoneExists();
                        }else{
                            // The number saved is the one sent in the request, since the response
                            // is not read for it. The save happens before the view leaves for
                            // login.
                            saveUserInfo(req.getPhoneNum());
                            verificationView.setValidPhone("");
                            verificationView.toLoginActivity();
                        }
                    }
                }
            } ,updatePhoneCheckUserInfoListener);
        }

        @Override
        protected Response<MemberProPuf.UpdateUserPhoneResp> doParse(NetworkResponse networkResponse, Cache.Entry cache) {
            MemberProPuf.UpdateUserPhoneResp updateUserPhoneResp = null;
            Response<MemberProPuf.UpdateUserPhoneResp> response;
            try {
                // An undecodable body is logged and null is returned instead of a Response.
                updateUserPhoneResp = MemberProPuf.UpdateUserPhoneResp.newBuilder().mergeFrom(networkResponse.data).build();
                response = Response.success(updateUserPhoneResp, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }
    }

    /**
     * Overrides the inherited method only to ask for a code of type REGISTE for this phone; the
     * request is queued in the same way, and only while the view exists.
     */
    @Override
    public void getVerifyCode(String phone) {
        GetVerifyCodeRequest request = new GetVerifyCodeRequest(getVerifyCodeRequest(phone, MemberProPuf.VerifyType.REGISTE));
        request.setTag(TAG);
        ISafetyVerificationView safetyVerificationView = (ISafetyVerificationView) mBaseView.get();
        if(safetyVerificationView != null){
            safetyVerificationView.getMyApplication().getUserQueue().add(request);
        }
    }
}

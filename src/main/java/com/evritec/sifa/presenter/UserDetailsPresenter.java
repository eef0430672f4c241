/*
 * Backs a user details screen: it reads a friend record from local storage and sends friend
 * requests. addFriend builds a SendAddFriendReq from the user token and the friend's id, and then
 * queues it along with the UserFriend object. When the server answers OK, the listener marks that
 * object as F_BE_RESPONSE, saves it through UserFriendModel and updates the add-friend label on
 * the view. Non-OK results change nothing, and transport errors go to myErrorListener.
 */
package com.evritec.sifa.presenter;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IUserDetailsView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

public class UserDetailsPresenter extends BasePresenter {

    public UserDetailsPresenter(IUserDetailsView mUserDetailsView) {
        super(mUserDetailsView);
    }

    /**
     * A new UserFriendModel is made for each lookup, keyed by user id.
     */
    public UserFriend getUserLocalUserFriend(String userId){
        UserFriendModel userFriendModel = new UserFriendModel(mContext);
        return userFriendModel.getUserFriend(userId);
    }

    public void addFriend(UserFriend userFriend){
        // userFriend must be non-null, because its id is read at once. The same object is handed
        // to the request, so the success path updates the caller's instance.
        SendAddFriendRequest request = new SendAddFriendRequest(getSendAddFriendReq(userFriend.getUserId()),userFriend);
        request.setTag(TAG);
        IUserDetailsView detailsView = (IUserDetailsView) mBaseView.get();
        if(detailsView != null){
            detailsView.getMyApplication().getUserQueue().add(request);
        }
    }

    private MemberProPuf.SendAddFriendReq getSendAddFriendReq(String userId){
        MemberProPuf.SendAddFriendReq.Builder builder = MemberProPuf.SendAddFriendReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.SEND_ADD_FRIEND));
        builder.setUserToken(getUserToken());
        builder.setFriendId(userId);
        return builder.build();
    }

    class SendAddFriendRequest extends UserProtoBufRequest<MemberProPuf.SendAddFriendReq,MemberProPuf.SendAddFriendResp>{

        public SendAddFriendRequest(MemberProPuf.SendAddFriendReq req, final UserFriend userFriend) {
            super(req, new Response.Listener<MemberProPuf.SendAddFriendResp>() {
                @Override
                public void onResponse(MemberProPuf.SendAddFriendResp sendAddFriendResp) {
                    XLog.d(TAG,"SendAddFriendRequest.onResponse.sendAddFriendResp=" + sendAddFriendResp);
                    // Only an OK result acts; unlike the password and phone presenters, a null
                    // response or a missing header leaves everything unchanged.
                    if(sendAddFriendResp != null && sendAddFriendResp.hasResponse()
                            && sendAddFriendResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK){
                        // The status is stored as the enum constant's name string, so the local
                        // record holds the text F_BE_RESPONSE.
                        userFriend.setStatus(MemberProPuf.FriendStatus.F_BE_RESPONSE.name());
                        UserFriendModel userFriendModel = new UserFriendModel(mContext);
                        userFriendModel.saveOrUpdateUserFriend(userFriend);
                        // The view is checked after saving, so the local record is updated even
                        // when the screen is already gone.
                        IUserDetailsView userDetailsView = (IUserDetailsView) mBaseView.get();
                        if(userDetailsView != null){
                            userDetailsView.setAddFriendTextLabel();
                        }
                    }
                }
            }, myErrorListener);
            // the request carries the user token, so only the friend id is logged
            XLog.d(TAG,"SendAddFriendRequest.onResponse.SendAddFriendReq.friendId=" + req.getFriendId());
        }

        @Override
        protected Response<MemberProPuf.SendAddFriendResp> doParse(NetworkResponse networkResponse, Cache.Entry cache) {
            MemberProPuf.SendAddFriendResp sendAddFriendResp = null;
            Response<MemberProPuf.SendAddFriendResp> response;
            try {
                // A body that fails to decode is logged and null is returned in place of a
                // Response.
                sendAddFriendResp = MemberProPuf.SendAddFriendResp.newBuilder().mergeFrom(networkResponse.data).build();
                response = Response.success(sendAddFriendResp, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }
    }
}

/*
 * Presenter for a friend's details screen that keeps two child fragments, reads a locally stored
 * friend, and sends two protobuf requests: one to ask for friendship and one to accept a friend
 * request. Both requests go onto the user request queue of the view's application and share the
 * same flow. On an OK result code the callback changes the status of the UserFriend it was given,
 * saves it through UserFriendModel, and asks the view to refresh its add-friend label. The view
 * comes from mBaseView.get() and may be null. When it is null, nothing is queued or updated.
 */
package com.evritec.sifa.presenter;

import android.support.v4.app.Fragment;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.fragments.UserMessageFragment;
import com.evritec.sifa.fragments.UserStockFragment;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IFriendDetailsView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;
import com.evritec.user.api.protobuf.member.MemberProPuf.HandleAddFriendReq;
import com.evritec.user.api.protobuf.member.MemberProPuf.HandleAddFriendResp;
import com.evritec.user.api.protobuf.member.MemberProPuf.SendAddFriendReq;
import com.evritec.user.api.protobuf.member.MemberProPuf.SendAddFriendResp;

import java.util.ArrayList;
import java.util.List;

public class FriendDetailsPresenter extends BasePresenter{

    /**
     * Fixed at construction: index 0 is the message fragment and index 1 is the stock fragment.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    public FriendDetailsPresenter(IFriendDetailsView IFriendDetailsView) {
        super(IFriendDetailsView);
        UserMessageFragment userMessageFragment = new UserMessageFragment();
        UserStockFragment userStockFragment = new UserStockFragment();
        fragmentList.add(userMessageFragment);
        fragmentList.add(userStockFragment);
    }

    /**
     * Returns the presenter's own list rather than a copy, so changes made by the caller reach the
     * presenter too.
     */
    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    /**
     * 获取本地数据
     */
    public UserFriend getUserLocalUserFriend(String userId) {
        // Builds a new model on the presenter's context for each lookup.
        UserFriendModel userFriendModel = new UserFriendModel(mContext);
        return userFriendModel.getUserFriend(userId);
    }

    /**
     * 发送好友 请求
     */
    public void addFriend(UserFriend userFriend) {
        // The request is built before the view check, so if the view is gone it is simply dropped:
        // nothing is sent and nothing is saved.
        SendAddFriendRequest sendAddFriendRequest = new SendAddFriendRequest(getSendAddFriendReq(userFriend.getUserId()), userFriend);
        // Tagging with TAG lets these requests be found by tag later, for example with Volley's
        // cancelAll(tag).
        sendAddFriendRequest.setTag(TAG);
        IFriendDetailsView iFriendDetailsView = ((IFriendDetailsView)mBaseView.get());
        if (iFriendDetailsView != null) {
            iFriendDetailsView.getMyApplication().getUserQueue().add(sendAddFriendRequest);
        }
    }

    /**
     * 同意 好友 请求
     */
    public void handleaddFriend(UserFriend userFriend) {
        HandleAddFriendRequest handleAddFriendRequest = new HandleAddFriendRequest(getHandleAddFriendReq(userFriend.getUserId()), userFriend);
        handleAddFriendRequest.setTag(TAG);
        IFriendDetailsView iFriendDetailsView = ((IFriendDetailsView)mBaseView.get());
        if (iFriendDetailsView != null) {
            iFriendDetailsView.getMyApplication().getUserQueue().add(handleAddFriendRequest);
        }
    }


    /**
     * 构建 添加好友 请求
     */
    private SendAddFriendReq getSendAddFriendReq(String userid) {
        SendAddFriendReq.Builder builder = SendAddFriendReq.newBuilder();
        // The common request header carries the SEND_ADD_FRIEND action, and the token comes from
        // the base presenter.
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.SEND_ADD_FRIEND));
        builder.setUserToken(getUserToken());
        builder.setFriendId(userid);
        return builder.build();
    }

    /**
     * 构建 同意好友 请求
     */
    private HandleAddFriendReq getHandleAddFriendReq(String userid) {
        HandleAddFriendReq.Builder builder = HandleAddFriendReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.HANDLE_ADD_FRIEND));
        // The handle type is always H_ACCEPT, so this request can only accept and never reject.
        builder.setHandleType(MemberProPuf.HandleType.H_ACCEPT);
        builder.setUserToken(getUserToken());
        builder.setFriendId(userid);
        return builder.build();
    }


    /**
     * Non-static inner class, so its callback can use the presenter's mContext, mBaseView and TAG.
     * Transport and server errors go to myErrorListener instead of the listener below.
     */
    class HandleAddFriendRequest extends UserProtoBufRequest<HandleAddFriendReq, HandleAddFriendResp> {
        public HandleAddFriendRequest(HandleAddFriendReq req, final UserFriend userFriend) {
            super(req, new com.android.volley.Response.Listener<HandleAddFriendResp>() {
                @Override
                public void onResponse(HandleAddFriendResp sendAddFriendResp) {
                    XLog.d(TAG, "SendAddFriendRequest.onResponse.sendAddFriendResp="+sendAddFriendResp);
                    // A null reply or one without a response header is ignored. A reply whose code
                    // is not OK also does nothing here.
                    if (sendAddFriendResp != null && sendAddFriendResp.hasResponse()) {
                        if (sendAddFriendResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            // 保存好友 数据
                            userFriend.setStatus(MemberProPuf.FriendStatus.F_ACCEPT.name());
                            // The status is stored as the enum's name string, "F_ACCEPT". The same
                            // UserFriend object passed to handleaddFriend is changed and then
                            // saved or updated.
                            UserFriendModel userFriendModel = new UserFriendModel(mContext);
                            userFriendModel.saveOrUpdateUserFriend(userFriend);

                            IFriendDetailsView iFriendDetailsView = ((IFriendDetailsView)mBaseView.get());
                            if (iFriendDetailsView != null) {
                                // Runs only after the local save, so the label reflects the stored
                                // status.
                                iFriendDetailsView.setAddFriendTextLabel();
                            }
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "SendAddFriendRequest.onResponse.SendAddFriendReq="+req);
        }

        /**
         * 需要重新该方法来进行对数据的返回
         */
        @Override
        protected Response<HandleAddFriendResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<HandleAddFriendResp> result = null;
            HandleAddFriendResp handleAddFriendResp;
            try {
                // Parses the raw HTTP body bytes as a HandleAddFriendResp. Cache headers come from
                // the same response.
                handleAddFriendResp = HandleAddFriendResp.newBuilder().mergeFrom(response.data).build();
                result = Response.success(handleAddFriendResp, HttpHeaderParser
                        .parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            // Stays null when parsing throws InvalidProtocolBufferException; the stack trace is
            // printed and no success response is built.
            return result;
        }
    }


    /**
     * Same shape as HandleAddFriendRequest, but for the send step, and it records a different
     * status on success.
     */
    class SendAddFriendRequest extends UserProtoBufRequest<SendAddFriendReq , SendAddFriendResp> {
        public SendAddFriendRequest (SendAddFriendReq req , final UserFriend userFriend) {
            super(req,  new com.android.volley.Response.Listener<SendAddFriendResp>() {
                @Override
                public void onResponse(SendAddFriendResp sendAddFriendResp) {
                    XLog.d(TAG, "SendAddFriendRequest.onResponse.sendAddFriendResp="+sendAddFriendResp);
                    // Null replies, replies without a header, and codes other than OK leave the
                    // friend and the view untouched.
                    if (sendAddFriendResp != null && sendAddFriendResp.hasResponse()) {
                        if (sendAddFriendResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            // 保存好友 数据
                            userFriend.setStatus(MemberProPuf.FriendStatus.F_BE_RESPONSE.name());
                            // Sets the status to "F_BE_RESPONSE" before saving, marking a request
                            // that has been sent and is waiting for the other side.
                            UserFriendModel userFriendModel = new UserFriendModel(mContext);
                            userFriendModel.saveOrUpdateUserFriend(userFriend);

                            IFriendDetailsView iFriendDetailsView = ((IFriendDetailsView)mBaseView.get());
                            if (iFriendDetailsView != null) {
                                iFriendDetailsView.setAddFriendTextLabel();
                            }
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "SendAddFriendRequest.onResponse.SendAddFriendReq="+req);
        }

        /**
         * 需要重新该方法来进行对数据的返回
         */
        @Override
        protected Response<SendAddFriendResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<SendAddFriendResp> result = null;
            SendAddFriendResp sendAddFriendResp;
            try {
                // Decodes the body bytes into a SendAddFriendResp.
                sendAddFriendResp = SendAddFriendResp.newBuilder().mergeFrom(response.data).build();
                result = Response.success(sendAddFriendResp, HttpHeaderParser
                        .parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            // Null when the body fails to parse as a SendAddFriendResp.
            return result;
        }
    }

}

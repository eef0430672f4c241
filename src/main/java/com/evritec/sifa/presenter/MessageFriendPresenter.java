/*
 * Loads the user's phone-contact users from the member service and sends friend requests,
 * reporting the results to the contact friend view. loadUserPhoneContactFriend and addFriend each
 * build a protobuf request that carries the user token, wrap it in an inner request class and
 * queue it on the application's user queue while the view is still present. The query's listener
 * converts the returned friends to local beans and pushes them to the view. The add-friend
 * listener records the pending status in the local friend store. Accepting a request behaves
 * exactly as in NotificationPresenter.
 */
package com.evritec.sifa.presenter;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IMessageFriendView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.List;

public class MessageFriendPresenter extends NotificationPresenter {

    public MessageFriendPresenter(IMessageFriendView mMessageFriendView) {
        super(mMessageFriendView);
    }


    /**
     * 加载好友和非好友用户
     */
    public void loadUserPhoneContactFriend() {
        MemberProPuf.QueryUserPhoneContactFriendReq queryUserPhoneContactFriendReq = getQueryUserPhoneContactFriendReq();
        QueryUserPhoneContactFriendRequest request = new QueryUserPhoneContactFriendRequest(queryUserPhoneContactFriendReq);
        request.setTag(TAG);
        // The request is queued only while the view can be obtained; otherwise it is dropped and
        // stopRefresh and onLoadFinish are never called for it.
        IMessageFriendView mFriendView = (IMessageFriendView) mBaseView.get();
        if (mFriendView != null) {
            mFriendView.getMyApplication().getUserQueue().add(request);
        }

    }

    private MemberProPuf.QueryUserPhoneContactFriendReq getQueryUserPhoneContactFriendReq() {
        MemberProPuf.QueryUserPhoneContactFriendReq.Builder builder = MemberProPuf.QueryUserPhoneContactFriendReq.newBuilder();
        // Combines the QUERY_USER_PHONE_CONTACTS_FRIEND action header with the token returned by
        // getUserToken.
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_USER_PHONE_CONTACTS_FRIEND));
        builder.setUserToken(getUserToken());
        return builder.build();
    }

    /**
     * Delegates entirely to NotificationPresenter and refreshes nothing afterwards, unlike the
     * message and friend-list presenters.
     */
    @Override
    public void acceptAddFriend(UserFriend userFriend) {
        super.acceptAddFriend(userFriend);

    }

    /**
     * 申请添加好友
     */
    public void addFriend(UserFriend userFriend) {
        // The friend's user id becomes the request's friendId, and the same UserFriend object is
        // handed to the request so its listener can change it on success.
        MemberProPuf.SendAddFriendReq sendAddFriendReq = getSendAddFriendReq(userFriend.getUserId());
        SendAddFriendRequest request = new SendAddFriendRequest(sendAddFriendReq, userFriend);
        request.setTag(TAG);
        IMessageFriendView mFriendView = (IMessageFriendView) mBaseView.get();
        if (mFriendView != null) {
            mFriendView.getMyApplication().getUserQueue().add(request);
        }
    }

    private MemberProPuf.SendAddFriendReq getSendAddFriendReq(String friendId) {
        MemberProPuf.SendAddFriendReq.Builder builder = MemberProPuf.SendAddFriendReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.SEND_ADD_FRIEND));
        builder.setUserToken(getUserToken());
        builder.setFriendId(friendId);
        return builder.build();
    }


    class SendAddFriendRequest extends UserProtoBufRequest<MemberProPuf.SendAddFriendReq, MemberProPuf.SendAddFriendResp> {

        /**
         * userFriend is final because the anonymous listener captures it and changes its status
         * when the server answers OK.
         */
        public SendAddFriendRequest(MemberProPuf.SendAddFriendReq sendAddFriendReq, final UserFriend userFriend) {
            super(sendAddFriendReq, new Response.Listener<MemberProPuf.SendAddFriendResp>() {
                @Override
                public void onResponse(MemberProPuf.SendAddFriendResp sendAddFriendResp) {
                    XLog.d(TAG, "SendAddFriendRequest.onResponse.sendAddFriendResp=" + sendAddFriendResp);
                    // Only an OK reply marks the friend F_BE_RESPONSE and saves it through a new
                    // UserFriendModel; on any other reply the local record keeps its old status.
                    if (sendAddFriendResp != null && sendAddFriendResp.hasResponse() && sendAddFriendResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        userFriend.setStatus(MemberProPuf.FriendStatus.F_BE_RESPONSE.name());
                        new UserFriendModel(mContext).saveOrUpdateUserFriend(userFriend);
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "SendAddFriendRequest.onResponse.SendAddFriendReq=" + sendAddFriendReq);
        }

        @Override
        protected Response<MemberProPuf.SendAddFriendResp> doParse(NetworkResponse networkResponse, Cache.Entry entry) {
            // Returns null instead of a Response when the body is not a valid SendAddFriendResp;
            // the parse error is only printed.
            Response<MemberProPuf.SendAddFriendResp> response = null;
            try {
                MemberProPuf.SendAddFriendResp.Builder builder = MemberProPuf.SendAddFriendResp.newBuilder();
                MemberProPuf.SendAddFriendResp sendAddFriendResp = builder.mergeFrom(networkResponse.data).build();
                response = Response.success(sendAddFriendResp,
                        HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    class QueryUserPhoneContactFriendRequest extends UserProtoBufRequest<MemberProPuf.QueryUserPhoneContactFriendReq, MemberProPuf.QueryUserPhoneContactFriendResp> {

        public QueryUserPhoneContactFriendRequest(MemberProPuf.QueryUserPhoneContactFriendReq usersReq) {
            super(usersReq, new Response.Listener<MemberProPuf.QueryUserPhoneContactFriendResp>() {
                @Override
                public void onResponse(MemberProPuf.QueryUserPhoneContactFriendResp queryUserPhoneContactFriendResp) {
                    // Failed or non-OK responses leave the list untouched; only refresh and loading
                    // indicators are stopped.
                    if (queryUserPhoneContactFriendResp != null && queryUserPhoneContactFriendResp.hasResponse() && queryUserPhoneContactFriendResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        // Each protobuf friend is mapped through BeanUtil.getUserFriend in server
                        // order. An empty or missing list gives an empty ArrayList, which still
                        // replaces the view's contact list.
                        List<MemberProPuf.UserFriend> messageList = queryUserPhoneContactFriendResp.getUserFriendList();
                        ArrayList<UserFriend> messages = new ArrayList<UserFriend>();
                        if (messageList != null && messageList.size() > 0) {
                            for (MemberProPuf.UserFriend message : messageList) {
                                UserFriend userMessage = BeanUtil.getUserFriend(message);
                                messages.add(userMessage);
                            }
                        }

                        // The list is set first and the adapter is notified last, so
                        // notifyAdapterContactsData runs after setContactList has stored the new
                        // list.
                        IMessageFriendView mFriendView = (IMessageFriendView) mBaseView.get();

                        if (mFriendView != null) {
                            mFriendView.setContactList(messages);
                            mFriendView.stopRefresh();
                            mFriendView.onLoadFinish();
                            mFriendView.notifyAdapterContactsData();
                        }
                    } else {
                        IMessageFriendView mFriendView = (IMessageFriendView) mBaseView.get();
                        if (mFriendView != null) {
                            mFriendView.stopRefresh();
                            mFriendView.onLoadFinish();
                        }
                    }
                }
            }, queryUserNewMessageListListener);
        }

        @Override
        protected Response<MemberProPuf.QueryUserPhoneContactFriendResp> doParse(NetworkResponse networkResponse, Cache.Entry entry) {
            // A body that is not a valid QueryUserPhoneContactFriendResp gives a null result, and
            // the exception is printed.
            Response<MemberProPuf.QueryUserPhoneContactFriendResp> response = null;
            try {
                MemberProPuf.QueryUserPhoneContactFriendResp.Builder builder = MemberProPuf.QueryUserPhoneContactFriendResp.newBuilder();
                MemberProPuf.QueryUserPhoneContactFriendResp queryUserPhoneContactFriendResp = builder.mergeFrom(networkResponse.data).build();
                response = Response.success(queryUserPhoneContactFriendResp,
                        HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}

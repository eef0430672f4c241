/*
 * Drives the user message screen: it fetches the open message list, reports messages as opened and
 * forwards messages to a background service. loadUserMessageList queues a
 * QUERY_OPEN_USER_MESSAGE_LIST request only when a user is logged in, and its listener converts
 * the returned messages and passes them to the view. openUserMessageList sends the ids of the
 * given messages in an OPEN_USER_MESSAGE_LIST request and tells the view once the server accepts
 * it. Accepting and refusing a friend reuse the base presenter logic and then ask the view to
 * redraw.
 */
package com.evritec.sifa.presenter;

import android.content.Intent;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IMessageView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.List;

public class MessagePresenter extends BasePresenter {

    public MessagePresenter(IMessageView mMessageView) {
        super(mMessageView);
    }



    /**
     * 把用户的消息交给HttpService处理
     */
    public void returnMainView(List<UserMessage> userMessages) {
        // A null or empty list starts no service.
        if(userMessages == null || userMessages.size() == 0){
            return;
        }

        // HttpService is started by class with action code 12 and the messages in a parcelable
        // list extra.
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("actionCode", 12);
        // The cast requires userMessages to actually be an ArrayList; any other List
        // implementation throws ClassCastException here.
        intent.putParcelableArrayListExtra("userMessages", (ArrayList<? extends android.os.Parcelable>) userMessages);
        mContext.startService(intent);
    }

    public void openUserMessageList(List<UserMessage> userMessages){
        // Nothing is sent for a null or empty list, so the server never gets a request without
        // message ids.
        if(userMessages == null || userMessages.size() == 0){
            return;
        }
        // 更新已读未读状态
        MemberProPuf.OpenUserMessageListReq openUserMessageListReq = getOpenUserMessageListRequest(userMessages);
        OpenUserMessageListRequest openUserMessageListRequest = new OpenUserMessageListRequest(openUserMessageListReq);
        openUserMessageListRequest.setTag(TAG);
        IMessageView mMessageView = (IMessageView) mBaseView.get();
        if (mMessageView != null) {
            mMessageView.getMyApplication().getUserQueue().add(openUserMessageListRequest);
        }

    }

    /**
     * Adds one messageId per message in list order, with no removal of duplicates. Example: three
     * messages give a request with three messageId entries next to the action header and the user
     * token.
     */
    private MemberProPuf.OpenUserMessageListReq getOpenUserMessageListRequest(List<UserMessage> userMessages) {
        MemberProPuf.OpenUserMessageListReq.Builder builder = MemberProPuf.OpenUserMessageListReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.OPEN_USER_MESSAGE_LIST));
        builder.setUserToken(getUserToken());
        for(UserMessage userMessage: userMessages){
            builder.addMessageId(userMessage.getMessageId());
        }
        return builder.build();
    }

    /**
     * 查询用户消息列表
     */
    public void loadUserMessageList() {
        // With no logged-in user the query is skipped, and the view keeps the messages it already
        // shows.
        if(!isUserLogin()){
            return;
        }
        MemberProPuf.QueryOpenUserMessageListReq queryUserMessageListReq = getQueryUserMessageListReq();
        QueryOpenUserMessageListRequest queryUserMessageListRequest = new QueryOpenUserMessageListRequest(queryUserMessageListReq);
        queryUserMessageListRequest.setTag(TAG);
        // The request is queued only when the view can still be obtained.
        IMessageView mMessageView = (IMessageView) mBaseView.get();
        if (mMessageView != null) {
            mMessageView.getMyApplication().getUserQueue().add(queryUserMessageListRequest);
        }

    }

    private MemberProPuf.QueryOpenUserMessageListReq getQueryUserMessageListReq() {
        MemberProPuf.QueryOpenUserMessageListReq.Builder builder = MemberProPuf.QueryOpenUserMessageListReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_OPEN_USER_MESSAGE_LIST));
        builder.setUserToken(getUserToken());
        return builder.build();
    }

    /**
     * Runs the base refusal first and then calls notifyData, so the view redraws only after the
     * base presenter has handled the friend.
     */
    @Override
    public void refuseAddFriend(UserFriend userFriend) {
        super.refuseAddFriend(userFriend);
        IMessageView mMessageView = (IMessageView) mBaseView.get();
        if (mMessageView != null) {
            mMessageView.notifyData();
        }
    }

    /**
     * Same order as refusal: the base acceptance runs first, then notifyData.
     */
    @Override
    public void acceptAddFriend(UserFriend userFriend) {
        super.acceptAddFriend(userFriend);
        IMessageView mMessageView = (IMessageView) mBaseView.get();
        if (mMessageView != null) {
            mMessageView.notifyData();
        }
    }


    final class QueryOpenUserMessageListRequest extends UserProtoBufRequest<MemberProPuf.QueryOpenUserMessageListReq, MemberProPuf.QueryOpenUserMessageListResp> {

        public QueryOpenUserMessageListRequest(MemberProPuf.QueryOpenUserMessageListReq queryUserMessageListReq) {
            super(queryUserMessageListReq, new Response.Listener<MemberProPuf.QueryOpenUserMessageListResp>() {
                @Override
                public void onResponse(MemberProPuf.QueryOpenUserMessageListResp queryUserMessageListResp) {
                    XLog.d(TAG, "QueryUserMessageListRequest.onResponse.queryUserMessageListResp=" + queryUserMessageListResp);
                    // Null, headerless or non-OK replies are ignored, and the view's list stays
                    // unchanged.
                    if (queryUserMessageListResp != null && queryUserMessageListResp.hasResponse() && queryUserMessageListResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        // Messages are converted one by one with BeanUtil.getUserMessage. An empty
                        // server list still gives an empty list, which replaces the view's
                        // messages.
                        List<MemberProPuf.UserMessage> messageList = queryUserMessageListResp.getMessageListList();
                        ArrayList<UserMessage> messages = new ArrayList<UserMessage>();
                        if (messageList != null && messageList.size() > 0) {
                            for (MemberProPuf.UserMessage message : messageList) {
                                UserMessage userMessage = BeanUtil.getUserMessage(message);
                                messages.add(userMessage);
                            }
                        }

                        IMessageView mMessageView = (IMessageView) mBaseView.get();
                        if (mMessageView != null) {
                            mMessageView.setMessageses(messages);
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "QueryUserMessageListRequest.request=" + queryUserMessageListReq);
        }

        @Override
        protected Response<MemberProPuf.QueryOpenUserMessageListResp> doParse(NetworkResponse networkResponse, Cache.Entry entry) {
            // Returns null and prints the parse error when the body is not a valid
            // QueryOpenUserMessageListResp.
            Response<MemberProPuf.QueryOpenUserMessageListResp> response = null;
            try {
                MemberProPuf.QueryOpenUserMessageListResp.Builder builder = MemberProPuf.QueryOpenUserMessageListResp.newBuilder();
                MemberProPuf.QueryOpenUserMessageListResp queryUserMessageListResp = builder.mergeFrom(networkResponse.data).build();
                response = Response.success(queryUserMessageListResp,
                        HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    /**
     * 打开用户消息列表
     */
    final class OpenUserMessageListRequest extends UserProtoBufRequest<MemberProPuf.OpenUserMessageListReq, MemberProPuf.OpenUserMessageListResp> {

        public OpenUserMessageListRequest(MemberProPuf.OpenUserMessageListReq openUserMessageListReq) {
            super(openUserMessageListReq, new Response.Listener<MemberProPuf.OpenUserMessageListResp>() {
                @Override
                public void onResponse(MemberProPuf.OpenUserMessageListResp openUserMessageListResp) {
                    XLog.d(TAG, "OpenUserMessageListRequest.onResponse.openUserMessageListResp=" + openUserMessageListResp);
                    // setMessageOpen is called only after the server reports OK; a failed call
                    // leaves the view untouched.
                    if (openUserMessageListResp != null && openUserMessageListResp.hasResponse() && openUserMessageListResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        IMessageView mMessageView = (IMessageView) mBaseView.get();
                        if (mMessageView != null) {
                            mMessageView.setMessageOpen();
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "OpenUserMessageListRequest.request=" + openUserMessageListReq);
        }

        @Override
        protected Response<MemberProPuf.OpenUserMessageListResp> doParse(NetworkResponse networkResponse, Cache.Entry entry) {
            // Bytes that are not a valid OpenUserMessageListResp give a null result instead of a
            // Response.
            Response<MemberProPuf.OpenUserMessageListResp> response = null;
            try {
                MemberProPuf.OpenUserMessageListResp.Builder builder = MemberProPuf.OpenUserMessageListResp.newBuilder();
                MemberProPuf.OpenUserMessageListResp openUserMessageListResp = builder.mergeFrom(networkResponse.data).build();
                response = Response.success(openUserMessageListResp,
                        HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return response;
        }
    }

}

/*
 * Loads friend suggestions taken from the user's phone contacts and lets the user send or accept
 * friend requests. Query and add-friend requests are protobuf messages carrying the user token.
 * Each is tagged with TAG and put on the application's user queue, but only while the view exists.
 * Contact replies become UserFriend beans pushed to the view. An OK add-friend reply saves the
 * friend locally as F_BE_RESPONSE. Accepting a request saves F_ACCEPT locally first, then hands
 * the user id to HttpService with action code 3.
 */
package com.evritec.sifa.presenter;

import android.content.Intent;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IRecommendFriendView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriendPresenter extends BasePresenter {

    /**
     * Handles errors for contact queries only. Add-friend requests use the inherited
     * myErrorListener instead.
     */
    private RecommendFriendListener recommendFriendListener;

    public RecommendFriendPresenter(IRecommendFriendView mRecommendFriendView) {
        super(mRecommendFriendView);
        recommendFriendListener = new RecommendFriendListener(TAG, mRecommendFriendView);
    }

    /**
     * If the view is gone, the request is built but never queued, so nothing is sent.
     */
    public void loadUserPhoneContactFriend() {
        QueryUserPhoneContactFriendRequest queryRequest = new QueryUserPhoneContactFriendRequest(getQueryUserPhoneContactFriendReq());
        queryRequest.setTag(TAG);
        IRecommendFriendView recommendFriendView = (IRecommendFriendView) mBaseView.get();
        if (recommendFriendView != null) {
            recommendFriendView.getMyApplication().getUserQueue().add(queryRequest);
        }
    }

    /**
     * Carries only the base request header and the user token. The server works out the contacts
     * from that token.
     */
    private MemberProPuf.QueryUserPhoneContactFriendReq getQueryUserPhoneContactFriendReq() {
        MemberProPuf.QueryUserPhoneContactFriendReq.Builder builder = MemberProPuf.QueryUserPhoneContactFriendReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_USER_PHONE_CONTACTS_FRIEND));
        builder.setUserToken(getUserToken());

        return builder.build();
    }

    /**
     * The same UserFriend object goes into the request, so the response handler can update and
     * save that object.
     */
    public void addFriend(UserFriend userFriend) {
        SendAddFriendRequest request = new SendAddFriendRequest(getSendAddFriendReq(userFriend.getUserId()), userFriend);
        request.setTag(TAG);
        IRecommendFriendView recommendFriendView = (IRecommendFriendView) mBaseView.get();
        if (recommendFriendView != null) {
            recommendFriendView.getMyApplication().getUserQueue().add(request);
        }
    }

    /**
     * The friend id sent to the server is the target user's id, taken from UserFriend.getUserId.
     */
    private MemberProPuf.SendAddFriendReq getSendAddFriendReq(String userId) {
        MemberProPuf.SendAddFriendReq.Builder builder = MemberProPuf.SendAddFriendReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.SEND_ADD_FRIEND));
        builder.setUserToken(getUserToken());
        builder.setFriendId(userId);
        return builder.build();
    }

    /**
     * The local record is saved as F_ACCEPT before any network call. The server side is left to
     * HttpService, which receives the user id and actionCode 3.
     */
    @Override
    public void acceptAddFriend(UserFriend userFriend) {
        userFriend.setStatus(MemberProPuf.FriendStatus.F_ACCEPT.name());
        new UserFriendModel(mContext).saveOrUpdateUserFriend(userFriend);

        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("userId", userFriend.getUserId());
        intent.putExtra("actionCode", 3);
        mContext.startService(intent);
    }

    /**
     * Static, so it holds no reference to the presenter. It prints the stack trace before
     * deferring to the base listener.
     */
    private static class RecommendFriendListener extends BasePresenter.MyErrorListener {

        public RecommendFriendListener(String tag, IRecommendFriendView recommendFriendView) {
            super(tag, recommendFriendView);
        }

        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            super.onErrorResponse(error);
        }
    }

    /**
     * Non-static so its listener can reach the outer mContext and TAG.
     */
    class SendAddFriendRequest extends UserProtoBufRequest<MemberProPuf.SendAddFriendReq, MemberProPuf.SendAddFriendResp> {

        public SendAddFriendRequest(MemberProPuf.SendAddFriendReq data, final UserFriend userFriend) {
            super(data, new Response.Listener<MemberProPuf.SendAddFriendResp>() {
                @Override
                public void onResponse(MemberProPuf.SendAddFriendResp sendAddFriendResp) {
                    XLog.d(TAG, "SendAddFriendRequest.onResponse.sendAddFriendResp=" + sendAddFriendResp);
                    // Only a reply with an OK return code changes the stored status. A missing or
                    // failed reply leaves the friend as it was, with only the log line above.
                    if (sendAddFriendResp != null && sendAddFriendResp.hasResponse()) {
                        if (sendAddFriendResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            userFriend.setStatus(MemberProPuf.FriendStatus.F_BE_RESPONSE.name());
                            new UserFriendModel(mContext).saveOrUpdateUserFriend(userFriend);
                        }
                    }
                }
            }, myErrorListener);
            // The request is logged after the super call, because Java requires super to come
            // first in a constructor.
            XLog.d(TAG, "SendAddFriendRequest.onResponse.SendAddFriendReq=" + data);
        }

        /**
         * Parses the body the same way as the contact query. Malformed bytes print a stack trace,
         * and the method returns null.
         */
        @Override
        protected Response<MemberProPuf.SendAddFriendResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response returnResponse = null;
            try {
                MemberProPuf.SendAddFriendResp sendAddFriendResp = MemberProPuf.SendAddFriendResp.newBuilder().mergeFrom(response.data).build();
                returnResponse = Response.success(sendAddFriendResp, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return returnResponse;
        }
    }

    /**
     * Fetches the friends suggested from phone contacts and replaces the view's contact list with
     * them.
     */
    class QueryUserPhoneContactFriendRequest extends UserProtoBufRequest<MemberProPuf.QueryUserPhoneContactFriendReq, MemberProPuf.QueryUserPhoneContactFriendResp> {

        public QueryUserPhoneContactFriendRequest(MemberProPuf.QueryUserPhoneContactFriendReq data) {
            super(data, new Response.Listener<MemberProPuf.QueryUserPhoneContactFriendResp>() {
                @Override
                public void onResponse(MemberProPuf.QueryUserPhoneContactFriendResp queryUserPhoneContactFriendResp) {
                    // A null reply, a missing response, or a non-OK code leaves the view as it
                    // was.
                    if (queryUserPhoneContactFriendResp != null && queryUserPhoneContactFriendResp.hasResponse()
                            && queryUserPhoneContactFriendResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        List<MemberProPuf.UserFriend> pbUserContactList = queryUserPhoneContactFriendResp.getUserFriendList();
                        ArrayList<UserFriend> userContactList = new ArrayList<>();
                        // A null or empty server list still reaches the view, as an empty list,
                        // which clears the shown contacts.
                        if(pbUserContactList != null && pbUserContactList.size() > 0) {
                            for (MemberProPuf.UserFriend pbUserContact : pbUserContactList) {
                                userContactList.add(BeanUtil.getUserFriend(pbUserContact));
                            }
                        }
                        IRecommendFriendView recommendFriendView = (IRecommendFriendView) mBaseView.get();
                        if (recommendFriendView != null) {
                            // The list is set first, then refreshing and loading are stopped, and
                            // last the adapter is told to redraw, so it draws the new data.
                            recommendFriendView.setContactList(userContactList);
                            recommendFriendView.stopRefresh();
                            recommendFriendView.onLoadFinish();
                            recommendFriendView.notifyAdapterData();
                        }
                    }
                }
            }, recommendFriendListener);
        }

        /**
         * Builds the reply from the body bytes, with cache data from the HTTP headers. An
         * InvalidProtocolBufferException is printed, and the method returns null.
         */
        @Override
        protected Response<MemberProPuf.QueryUserPhoneContactFriendResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response returnResponse = null;
            try {
                MemberProPuf.QueryUserPhoneContactFriendResp queryUserPhoneContactFriendResp = MemberProPuf.QueryUserPhoneContactFriendResp.newBuilder().mergeFrom(response.data).build();
                returnResponse = Response.success(queryUserPhoneContactFriendResp, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return returnResponse;
        }

    }
}

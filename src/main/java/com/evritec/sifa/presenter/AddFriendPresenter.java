/*
 * Runs the add-friend screen's three server calls: a paged user search by keyword, sending a
 * friend request, and fetching friends found among phone contacts. Each public entry builds a
 * protobuf request stamped with an action code and the user token, wraps it in a Volley request
 * subclass tagged with TAG, and queues it on the application's user queue reached through the
 * view. Each subclass decodes raw response bytes in doParse, and its listener acts only when the
 * result code is OK: it turns protobuf friends into UserFriend beans via BeanUtil and pushes them
 * to the view, or saves a requested friend locally. Transport errors go to the shared
 * myErrorListener from BasePresenter.
 */
package com.evritec.sifa.presenter;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf.PageInfo;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IAddFriendView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;
import com.evritec.user.api.protobuf.member.MemberProPuf.FriendStatus;
import com.evritec.user.api.protobuf.member.MemberProPuf.FriendType;
import com.evritec.user.api.protobuf.member.MemberProPuf.QueryUserFriendReq;
import com.evritec.user.api.protobuf.member.MemberProPuf.QueryUserFriendResp;
import com.evritec.user.api.protobuf.member.MemberProPuf.QueryUserPhoneContactFriendReq;
import com.evritec.user.api.protobuf.member.MemberProPuf.QueryUserPhoneContactFriendResp;
import com.evritec.user.api.protobuf.member.MemberProPuf.SendAddFriendReq;
import com.evritec.user.api.protobuf.member.MemberProPuf.SendAddFriendResp;

import java.util.ArrayList;
import java.util.List;

public class AddFriendPresenter extends BasePresenter{

    public AddFriendPresenter(IAddFriendView addFriendView) {
        super(addFriendView);
    }

    /**
     * A null or empty name skips the network and clears the list with page 1. A name of only
     * spaces, such as "  ", still searches, but getQueryUserFriendReq then leaves the keyword out,
     * so the query is unfiltered.
     */
    public void loadUserList(String userName, int pageNum) {
        if(userName != null && userName.length() != 0) {
            searchUser(userName,pageNum);
        } else {
            // The view is read through mBaseView.get() and may be null once the screen is gone;
            // every view call in this class is skipped in that case.
            IAddFriendView addFriendView = (IAddFriendView) mBaseView.get();
            if(addFriendView != null) {
                addFriendView.setListAdapter(null,1);
            }
        }
    }

    /**
     * The request is queued only if the view is still present, because the queue is reached
     * through the view's application. The TAG lets Volley cancel this presenter's requests as a
     * group.
     */
    private void searchUser(String userName, int pageNum) {
        QueryUserFriendRequest request = new QueryUserFriendRequest(
                getQueryUserFriendReq(userName,pageNum));
        request.setTag(TAG);
        IAddFriendView addFriendView = (IAddFriendView) mBaseView.get();
        if(addFriendView != null) {
            addFriendView.getMyApplication().getUserQueue().add(request);
        }
    }

    /**
     * Page size is fixed at 20 and pageNum is passed through unchanged. The response listener
     * later falls back to this page number when a page comes back empty.
     */
    private QueryUserFriendReq getQueryUserFriendReq(String userName, int pageNum) {
        QueryUserFriendReq.Builder builder = QueryUserFriendReq.newBuilder();
        builder.setUserToken(getUserToken());
        builder.setFriendType(FriendType.USER);
        PageInfo.Builder pageInfo = PageInfo.newBuilder();
        pageInfo.setPageSize(20);
        pageInfo.setPageNum(pageNum);
        builder.setPageInfo(pageInfo.build());
        // The keyword is set only when its trimmed form is non-empty, but the untrimmed text is
        // sent, so " bob " goes out with its spaces.
        if(userName.trim().length() != 0) {
            builder.setKeyWord(userName);
        }
        // The action code names the server API, so the request header must match the message type
        // being sent.
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_USER_FRIEND));
        return builder.build();
    }

    /**
     * Ties the search request to its response type. The listener captures req so an empty result
     * can still report the page that was asked for.
     */
    final class QueryUserFriendRequest extends UserProtoBufRequest<QueryUserFriendReq,QueryUserFriendResp>{

        public QueryUserFriendRequest(final QueryUserFriendReq req) {
            super(req, new Response.Listener<QueryUserFriendResp>() {
                @Override
                public void onResponse(QueryUserFriendResp queryUserFriendResp) {
                    XLog.d(TAG,"QueryUserFriendRequest.onResponse.queryUserFriendResp=" + queryUserFriendResp);
                    // A response with no header or a non-OK result code is only logged here: the
                    // list, loading state and page counters stay as they were.
                    if(queryUserFriendResp != null && queryUserFriendResp.hasResponse()) {
                        if(queryUserFriendResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            List<UserFriend> userFriendList = null;
                            List<MemberProPuf.UserFriend> userFriends = queryUserFriendResp.getUserFriendListList();

                            // Each protobuf friend is converted one by one, keeping server order.
                            if(userFriends != null && userFriends.size() > 0) {
                                userFriendList = new ArrayList<UserFriend>();
                                for(MemberProPuf.UserFriend info : userFriends) {
                                    UserFriend u = BeanUtil.getUserFriend(info);
                                    userFriendList.add(u);
                                }
                                IAddFriendView addFriendView = (IAddFriendView) mBaseView.get();
                                if(addFriendView != null) {
                                    // The page number the server returns, not the one requested,
                                    // drives both the adapter and the pager, with the total taken
                                    // from the same page info.
                                    addFriendView.setListAdapter(userFriendList, queryUserFriendResp.getPageInfo().getPageNum());
                                    addFriendView.loadFinish();
                                    addFriendView.setPageNum(queryUserFriendResp.getPageInfo().getPageNum(),
                                            queryUserFriendResp.getPageInfo().getTotal());
                                }
                            } else {
                                // An OK response with no friends clears the list with page 0 and
                                // reports the requested page with a total of 0. For example,
                                // asking for page 4 beyond the last page gives setPageNum(4, 0).
                                IAddFriendView addFriendView = (IAddFriendView) mBaseView.get();
                                if(addFriendView != null) {
                                    addFriendView.setListAdapter(null, 0);
                                    addFriendView.loadFinish();
                                    addFriendView.setPageNum(req.getPageInfo().getPageNum(), 0);
                                }
                            }
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG,"QueryUserFriendRequest.onResponse.QueryUserFriendReq=" + req);
        }

        /**
         * Decodes response.data as a QueryUserFriendResp and builds the cache entry from the HTTP
         * headers; the entry argument is not used. On InvalidProtocolBufferException the stack
         * trace is printed and null is returned.
         */
        @Override
        protected Response<QueryUserFriendResp> doParse(NetworkResponse response, Cache.Entry entry) {
            Response<QueryUserFriendResp> success = null;
            try {
                success = Response.success(QueryUserFriendResp.newBuilder().mergeFrom(response.data).build(),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return success;
        }
    }

    /**
     * userFriend must be non-null, since its id is read right away. The same bean is handed to the
     * request so that success can update and store it.
     */
    public void addFriend(UserFriend userFriend) {
        SendAddFriendRequest request = new SendAddFriendRequest(getSendAddFriendReq(userFriend.getUserId()),userFriend);
        request.setTag(TAG);
        IAddFriendView addFriendView = (IAddFriendView) mBaseView.get();
        if(addFriendView != null) {
            addFriendView.getMyApplication().getUserQueue().add(request);
        }
    }

    /**
     * Only the action code, token and target friend id are sent.
     */
    private SendAddFriendReq getSendAddFriendReq(String userId) {
        SendAddFriendReq.Builder builder = SendAddFriendReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.SEND_ADD_FRIEND));
        builder.setUserToken(getUserToken());
        builder.setFriendId(userId);
        return builder.build();
    }

    class SendAddFriendRequest extends UserProtoBufRequest<SendAddFriendReq,SendAddFriendResp>{

        public SendAddFriendRequest(SendAddFriendReq req,final UserFriend userFriend) {
            super(req,new Response.Listener<SendAddFriendResp>() {
            @Override
            public void onResponse(SendAddFriendResp sendAddFriendResp) {
                XLog.d(TAG, "SendAddFriendRequest.onResponse.sendAddFriendResp=" + sendAddFriendResp);
                if (sendAddFriendResp != null && sendAddFriendResp.hasResponse()) {
                    if (sendAddFriendResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        // On OK the bean passed to addFriend is changed in place: its status
                        // becomes the F_BE_RESPONSE name. It is then saved through a new
                        // UserFriendModel built on the presenter's mContext. This runs even when
                        // the view is gone, since it never looks up the view.
                        userFriend.setStatus(FriendStatus.F_BE_RESPONSE.name());
                        UserFriendModel mUserFriendModel = new UserFriendModel(mContext);
                        mUserFriendModel.saveOrUpdateUserFriend(userFriend);
                    }
                }
            }
            }, myErrorListener);
            XLog.d(TAG,"SendAddFriendRequest.onResponse.SendAddFriendReq=" + req);
        }

        @Override
        protected Response<SendAddFriendResp> doParse(NetworkResponse response, Cache.Entry entry) {
            Response<SendAddFriendResp> success = null;
            try {
                success = Response.success(SendAddFriendResp.newBuilder().mergeFrom(response.data).build(),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return success;
        }
    }

    /**
     * Nothing is sent when the user is not logged in.
     */
    public void queryUserRecommand() {
        if(isUserLogin()) {
            QueryUserPhoneContactFriendReqest request = new QueryUserPhoneContactFriendReqest(getQueryUserPhoneContactFriendReq());
            request.setTag(TAG);
            IAddFriendView addFriendView = (IAddFriendView) mBaseView.get();
            if(addFriendView != null) {
                addFriendView.getMyApplication().getUserQueue().add(request);
            }
        }
    }

    /**
     * Carries only the action code and token; the server picks the contacts from the token's user.
     */
    private QueryUserPhoneContactFriendReq getQueryUserPhoneContactFriendReq() {
        QueryUserPhoneContactFriendReq.Builder builder = QueryUserPhoneContactFriendReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_USER_PHONE_CONTACTS_FRIEND));
        builder.setUserToken(getUserToken());
        return builder.build();
    }

    final class QueryUserPhoneContactFriendReqest extends UserProtoBufRequest<QueryUserPhoneContactFriendReq,
            QueryUserPhoneContactFriendResp> {

        public QueryUserPhoneContactFriendReqest(final QueryUserPhoneContactFriendReq queryReq) {
            super(queryReq, new Response.Listener<QueryUserPhoneContactFriendResp>() {
                @Override
                public void onResponse(QueryUserPhoneContactFriendResp response) {
                    XLog.d(TAG, "QueryUserPhoneContactFriendReqest.onResponse.response=" + response);
                    if (response != null && response.hasResponse()) {
                        if (response.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            // An empty list leaves the view untouched, so any recommendations
                            // already shown stay on screen.
                            if (response.getUserFriendList() != null && response.getUserFriendList().size() > 0) {
                                List<UserFriend> userFriends = new ArrayList<UserFriend>();
                                for(MemberProPuf.UserFriend userFriend : response.getUserFriendList()) {
                                    userFriends.add(BeanUtil.getUserFriend(userFriend));
                                }
                                IAddFriendView addFriendView = (IAddFriendView) mBaseView.get();
                                if(addFriendView!=null){
                                    // Recommendations always go to the view as page 1.
                                    addFriendView.setUserFriendRecommand(userFriends, 1);
                                }
                            }
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "QueryUserPhoneContactFriendReqest.request=" + request);
        }

        /**
         * Same decoding as the search request: headers become the cache entry, and a protobuf
         * decode failure returns null after printing the trace.
         */
        @Override
        protected Response<QueryUserPhoneContactFriendResp> doParse(NetworkResponse response, Cache.Entry entry) {
            Response<QueryUserPhoneContactFriendResp> success = null;
            try {
                success = Response.success(QueryUserPhoneContactFriendResp.newBuilder().mergeFrom(response.data).build(),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return success;
        }
    }
}

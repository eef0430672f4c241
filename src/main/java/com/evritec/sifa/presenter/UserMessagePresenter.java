/*
 * Loads the comment messages between the signed-in user and one friend and hands them to the view.
 * loadUserMessages builds a ViewUserCommentListReq from the user token and the friend id and
 * queues it on the application's user queue. On an OK result, the listener converts each protobuf
 * message with BeanUtil, gives the list to the view and then signals that loading has finished.
 * Transport errors go to myErrorListener, and non-OK results are ignored.
 */
package com.evritec.sifa.presenter;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IUserMessageView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.List;

public class UserMessagePresenter extends BasePresenter {

    public UserMessagePresenter(IUserMessageView baseView) {
        super(baseView);
    }

    public void loadUserMessages(String friendId){
        // The token is fetched here and passed in, so the builder depends only on its arguments.
        ViewUserCommentListRequest request = new ViewUserCommentListRequest(getViewUserCommentListReq(getUserToken(),friendId));
        request.setTag(TAG);
        IUserMessageView mUserMessageView = (IUserMessageView) mBaseView.get();
        if(mUserMessageView != null){
            mUserMessageView.getMyApplication().getUserQueue().add(request);
        }
    }

    private MemberProPuf.ViewUserCommentListReq getViewUserCommentListReq(String userToken,String friendId){
        MemberProPuf.ViewUserCommentListReq.Builder builder = MemberProPuf.ViewUserCommentListReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.VIEW_USER_COMMENT_LIST_INFO));
        builder.setUsertoken(userToken);
        builder.setFriendId(friendId);
        BaseAgreementProPuf.PageInfo.Builder pageInfoBuilder = BaseAgreementProPuf.PageInfo.newBuilder();
        // A single page 1 with size Integer.MAX_VALUE asks for the whole list at once; this
        // presenter does no paging.
        pageInfoBuilder.setPageNum(1);
        pageInfoBuilder.setPageSize(Integer.MAX_VALUE);
        builder.setPageInfo(pageInfoBuilder.build());
        return builder.build();
    }

    final class ViewUserCommentListRequest extends UserProtoBufRequest<MemberProPuf.ViewUserCommentListReq,MemberProPuf.ViewUserCommentListResp>{

        public ViewUserCommentListRequest(MemberProPuf.ViewUserCommentListReq req) {
            super(req, new Response.Listener<MemberProPuf.ViewUserCommentListResp>() {
                @Override
                public void onResponse(MemberProPuf.ViewUserCommentListResp viewUserCommentListResp) {
                    XLog.d(TAG,"ViewUserCommentListRequest.viewUserCommentListResp=" + viewUserCommentListResp);
                    // Only an OK result is handled. For a null or non-OK response, neither
                    // setListAdapter nor onLoadFinish is called.
                    if(viewUserCommentListResp != null && viewUserCommentListResp.hasResponse() && viewUserCommentListResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK){
                        List<MemberProPuf.UserMessage> userMessages = viewUserCommentListResp.getUserMessageList();
                        // An empty list skips setListAdapter, so the view keeps whatever it showed
                        // before, but onLoadFinish below still runs.
                        if(userMessages != null && userMessages.size() > 0){
                            List<UserMessage> uMessages = new ArrayList<>();
                            for(MemberProPuf.UserMessage userMessage : userMessages){
                                // Each message is converted in the server's order, so the list
                                // passed to the view follows that order.
                                uMessages.add(BeanUtil.getUserMessage(userMessage));
                            }
                            IUserMessageView userMessageView = (IUserMessageView) mBaseView.get();
                            if(userMessageView != null){
                                userMessageView.setListAdapter(uMessages);
                            }
                        }
                        // Called for every OK result, after the adapter is set when there were
                        // messages; the view is fetched again because the reference inside the if
                        // is out of scope here.
                        IUserMessageView userMessageView = (IUserMessageView) mBaseView.get();
                        if(userMessageView != null){
                            userMessageView.onLoadFinish();
                        }
                    }
                }
            },myErrorListener);
            // the request carries the user token, so only the friend id is logged
            XLog.d(TAG,"ViewUserCommentListRequest.req.friendId=" + req.getFriendId());
        }

        @Override
        protected Response<MemberProPuf.ViewUserCommentListResp> doParse(NetworkResponse networkResponse, Cache.Entry cache) {
            MemberProPuf.ViewUserCommentListResp viewUserCommentListResp = null;
            Response<MemberProPuf.ViewUserCommentListResp> response;
            try {
                // A body that fails to decode is logged and null is returned in place of a
                // Response.
                viewUserCommentListResp = MemberProPuf.ViewUserCommentListResp.newBuilder().mergeFrom(networkResponse.data).build();
                response = Response.success(viewUserCommentListResp, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }
    }
}

/*
 * Fetches a user's new messages of one type, either notices or friend messages, from the user
 * service over the application's Volley queue. It parses the protobuf reply and converts each
 * message to a UserMessage bean. The list then goes to the view, together with a flag telling
 * whether the request carried an end id. Notice loads can be bounded by begin and end ids for
 * paging, while friend loads never are. The view is updated only for replies with an OK return
 * code. Errors go to a listener that prints the stack trace and then defers to the base error
 * handling.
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
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.utils.RecordUpdateDateUtils;
import com.evritec.sifa.view.INotificationOrFriendView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.List;

public class NotificationPresenter extends BasePresenter {

    /**
     * A single listener, built in the constructor with TAG and the view, serves as the error
     * handler for every request this presenter sends.
     */
    protected QueryUserNewMessageListListener queryUserNewMessageListListener;

    public NotificationPresenter(INotificationOrFriendView mNotificationView) {
        super(mNotificationView);
        queryUserNewMessageListListener = new QueryUserNewMessageListListener(TAG, mNotificationView);
    }

    public void loadNotificationRecord(String beginId, String endId) {
        loadRecord(MemberProPuf.QueryMessageType.NOTICE, beginId, endId);
    }

    public void loadFriendMessageRecord() {
        loadRecord(MemberProPuf.QueryMessageType.FRIEND, null, null);
    }

    /**
     * The request is built and tagged even if the view is gone, but it is queued only while the
     * view exists. Otherwise it is dropped without being sent.
     */
    public void loadRecord(MemberProPuf.QueryMessageType type, String beginId, String endId) {
        QueryUserNewMessageListByTypeReqest userNewMessageListByTypeReqest = new QueryUserNewMessageListByTypeReqest(getQueryUserNewMessageListByTypeReq(type,beginId,endId));
        // Tagging with TAG lets the queue cancel all of this presenter's requests together.
        userNewMessageListByTypeReqest.setTag(TAG);
        INotificationOrFriendView notificationView = (INotificationOrFriendView) mBaseView.get();
        if (notificationView != null) {
            notificationView.getMyApplication().getUserQueue().add(userNewMessageListByTypeReqest);
        }
    }

    /**
     * Asks for at most 30 messages. The begin and end ids are set only when non-null, so a null id
     * leaves that field unset in the request.
     */
    private MemberProPuf.QueryUserNewMessageListByTypeReq getQueryUserNewMessageListByTypeReq(MemberProPuf.QueryMessageType type, String beginId, String endId) {
        MemberProPuf.QueryUserNewMessageListByTypeReq.Builder builder = MemberProPuf.QueryUserNewMessageListByTypeReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_USER_NEW_MESSAGE_LIST_BY_TYPE));
        builder.setUserToken(getUserToken());
        builder.setQueryMessageType(type);
        builder.setWantedCount(30);
        if (beginId != null){
            builder.setBeginId(beginId);
        }
        if (endId != null){
            builder.setEndId(endId);
        }
        return builder.build();
    }

    static class QueryUserNewMessageListListener extends BasePresenter.MyErrorListener {

        public QueryUserNewMessageListListener(String tag, INotificationOrFriendView myView) {
            super(tag, myView);
        }

        /**
         * Prints the stack trace before handing the error to the base listener.
         */
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            super.onErrorResponse(error);
        }
    }

    /**
     * Non-static so the response handler can reach the outer presenter's mContext, mBaseView, TAG
     * and error listener.
     */
    class QueryUserNewMessageListByTypeReqest extends UserProtoBufRequest<MemberProPuf.QueryUserNewMessageListByTypeReq, MemberProPuf.QueryUserNewMessageListByTypeResp> {

        /**
         * data is final so the anonymous listener can read back the end id this request was sent
         * with.
         */
        public QueryUserNewMessageListByTypeReqest(final MemberProPuf.QueryUserNewMessageListByTypeReq data) {
            super(data, new Response.Listener<MemberProPuf.QueryUserNewMessageListByTypeResp>() {
                @Override
                public void onResponse(MemberProPuf.QueryUserNewMessageListByTypeResp queryUserNewMessageListByTypeResp) {
                    //记录本项数据更新成功的时间
                    RecordUpdateDateUtils.getInstance(TAG).recordUpdateDate(mContext);

                    // The update time above is recorded for every reply that reaches the listener,
                    // even one that fails this check. A null reply, a reply with no response, or a
                    // non-OK code leaves the view untouched.
                    if (queryUserNewMessageListByTypeResp != null && queryUserNewMessageListByTypeResp.hasResponse()
                            && queryUserNewMessageListByTypeResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        List<MemberProPuf.UserMessage> pbMessageList = queryUserNewMessageListByTypeResp.getMessageListList();
                        ArrayList<UserMessage> userMessageList = new ArrayList<>();
                        // An empty or null message list still reaches the view, as an empty list.
                        if(pbMessageList != null && pbMessageList.size() > 0) {
                            for (MemberProPuf.UserMessage pbUserMessage : pbMessageList) {
                                userMessageList.add(BeanUtil.getUserMessage(pbUserMessage));
                            }
                        }
                        INotificationOrFriendView myView = (INotificationOrFriendView) mBaseView.get();
                        if (myView != null) {
                            // an unset protobuf string reads as "", never null
                            if(data.getEndId() != null && !data.getEndId().isEmpty()){
                                // The flag is true only when the request carried a non-empty end
                                // id. For example, loadNotificationRecord(null, "m42") passes
                                // true. loadFriendMessageRecord always passes false, because it
                                // never sets an end id.
                                myView.setMessageList(userMessageList,true);
                            }else {
                                myView.setMessageList(userMessageList,false);
                            }
                            // Loading is ended before the adapter is told to redraw with the new
                            // list.
                            myView.onLoadFinish();
                            myView.notifyAdapterData();
                        }
                    }
                }
            }, queryUserNewMessageListListener);
        }

        /**
         * Builds the reply from the raw body bytes and takes cache data from the HTTP headers.
         * Bytes that are not a valid message only print a stack trace, and the method returns null
         * instead of a Response.
         */
        @Override
        protected Response<MemberProPuf.QueryUserNewMessageListByTypeResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response returnResponse = null;
            try {
                MemberProPuf.QueryUserNewMessageListByTypeResp queryUserNewMessageListByTypeResp = MemberProPuf.QueryUserNewMessageListByTypeResp.newBuilder().mergeFrom(response.data).build();
                returnResponse = Response.success(queryUserNewMessageListByTypeResp, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return returnResponse;
        }

    }
}

/*
 * Backs a stock-review screen. It builds protobuf requests to post a discussion, load the featured
 * and paged discussion lists, toggle a like and fetch one stock's trade snapshot. Each request is
 * queued on the application's Volley queue, reached through the view from BasePresenter, and each
 * parsed response is routed back to that view. A request is dropped without error when the view
 * reference returns null. Once a trade snapshot matching the stock arrives, a local broadcast
 * receiver is registered to turn pushed StockTimes lists into price updates, so
 * unRegisterTcpDataBroadcastReceive should be paired with it when the screen goes away.
 */
package com.evritec.sifa.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf;
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.beans.StockTradeInfoBean;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.beans.UserDiscuss;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.utils.RecordUpdateDateUtils;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IStockReviewView;
import com.evritec.sifa.volley.StockProtoBufRequest;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.List;

public class StockReviewPresenter extends BasePresenter {

    /**
     * Shared by both discussion-list requests instead of myErrorListener. After the base error
     * handling it also calls onLoadFinish, so a failed list load still ends the view's loading
     * state.
     */
    private StockMessageErrorListener stockMessageErrorListener;
    /**
     * Non-null exactly while registered with LocalBroadcastManager. Register checks this, so
     * repeated calls add no second receiver, and unregister checks it, so calling it twice is
     * harmless.
     */
    private TcpDataBroadcastReceive tcpDataBroadcastReceive = null;

    /**
     * The listener is created here rather than at the field because it needs TAG and the view
     * passed to the superclass constructor.
     */
    public StockReviewPresenter(IStockReviewView mBaseView) {
        super(mBaseView);
        stockMessageErrorListener = new StockMessageErrorListener(TAG, mBaseView);
    }

    /**
     * Invoked from the trade-info response handler each time a matching snapshot arrives. The null
     * check turns every call after the first into a no-op until unregistration.
     */
    public void registerTcpDataBroadcastReceive(){
        if (tcpDataBroadcastReceive == null) {
            tcpDataBroadcastReceive = new TcpDataBroadcastReceive();
            IntentFilter filter = new IntentFilter();
            // Only broadcasts carrying exactly this action reach the receiver, so the sender must
            // use the same string.
            filter.addAction("com.evritec.sifa.stock_lastest_received");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(tcpDataBroadcastReceive, filter);
        }
    }

    public void unRegisterTcpDataBroadcastReceive() {
        if (tcpDataBroadcastReceive != null) {
            // The receiver is unregistered before the field is cleared, so a later register call
            // creates and registers a fresh instance.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(tcpDataBroadcastReceive);
            tcpDataBroadcastReceive = null;
        }
    }

    /**
     * 发送股评消息
     * @param stock
     * @param userBoxContents
     * @param sendTo
     * @param atTo
     * @param parentUserDiscuss
     */
    public void sendStockDiscuss(Stock stock, List<UserBoxContent> userBoxContents, UserFriend sendTo, UserFriend atTo, UserDiscuss parentUserDiscuss){
        // A null or empty content list sends nothing and queues no request, even when atTo is set.
        if (userBoxContents == null || userBoxContents.size() == 0){
            return;
        }

        // The mention is inserted at index 0 of the caller's own list, so it comes first in the
        // posted content and the caller's list is changed in place.
        if (atTo != null){
            UserBoxContent userBoxContent = new UserBoxContent();
            userBoxContent.setContentType(MemberProPuf.ContentType.USERINFO.name());
            userBoxContent.setUserFriend(atTo);
            userBoxContents.add(0, userBoxContent);
        }

        // The protobuf request is built before the view check, so when the view is gone the work
        // is done but nothing is queued.
        SendStockDiscussRequest sendStockDiscussRequest = new SendStockDiscussRequest(getSendStockDiscussReq(stock, userBoxContents, sendTo, parentUserDiscuss));
        sendStockDiscussRequest.setTag(TAG);
        IStockReviewView mStockReviewView = (IStockReviewView) mBaseView.get();
        if (mStockReviewView != null){
            mStockReviewView.getMyApplication().getUserQueue().add(sendStockDiscussRequest);
        }
    }

    /**
     * 获取发送股评消息请求参数
     * @param stock
     * @param userBoxContents
     * @param sendTo
     * @param parentUserDiscuss
     * @return
     */
    private MemberProPuf.SendStockDiscussReq getSendStockDiscussReq(Stock stock, List<UserBoxContent> userBoxContents, UserFriend sendTo, UserDiscuss parentUserDiscuss) {
        // Both the token and the action header from BasePresenter are set before the discussion
        // body, which carries the stock, the sender from getMyUserFriend and the content.
        MemberProPuf.SendStockDiscussReq.Builder builder = MemberProPuf.SendStockDiscussReq.newBuilder();
        builder.setUserToken(getUserToken());
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.SEND_STOCK_DISCUSS));
        MemberProPuf.UserDiscuss.Builder userDiscussBuilder = MemberProPuf.UserDiscuss.newBuilder();
        userDiscussBuilder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        userDiscussBuilder.setFromUserInfo(getMyUserFriend());

        // A non-null sendTo makes the post a REPLY addressed to that user; otherwise it is a plain
        // COMMENT with no recipient.
        if (sendTo != null){
            userDiscussBuilder.setMessageType(MemberProPuf.MessageType.REPLY);
            userDiscussBuilder.setToUserInfo(BeanUtil.getUserFriend(sendTo));
        } else {
            userDiscussBuilder.setMessageType(MemberProPuf.MessageType.COMMENT);
        }

        // Only the parent's id, stock, type and content are copied into the nested discussion; its
        // author fields are not set.
        if (parentUserDiscuss != null){
            MemberProPuf.UserDiscuss.Builder parentUserDiscussBuilder = MemberProPuf.UserDiscuss.newBuilder();
            parentUserDiscussBuilder.setDiscussId(parentUserDiscuss.getDiscussId());
            parentUserDiscussBuilder.setStockInfo(BeanUtil.getStockBaseInfo(parentUserDiscuss.getStock()));
            // A parent whose type string is "REPLY" stays REPLY. Any other string, for example
            // "COMMENT", or a null type is sent as AT, since equals on the enum name is false for
            // them.
            if (MemberProPuf.MessageType.REPLY.name().equals(parentUserDiscuss.getMessageType())) {
                parentUserDiscussBuilder.setMessageType(MemberProPuf.MessageType.REPLY);
            } else {
                parentUserDiscussBuilder.setMessageType(MemberProPuf.MessageType.AT);
            }
            parentUserDiscussBuilder.addAllContent(BeanUtil.getUserBoxContentList(parentUserDiscuss.getUserBoxContentList()));
            userDiscussBuilder.setParentUserDiscuss(parentUserDiscussBuilder.build());
        }
        // Added after the optional mention was inserted, so the USERINFO item precedes the user's
        // own content in the message.
        userDiscussBuilder.addAllContent(BeanUtil.getUserBoxContentList(userBoxContents));

        // The create time comes from the application clock. Without a view the field stays unset,
        // which matters little because sendStockDiscuss then queues nothing.
        IStockReviewView mStockReviewView = (IStockReviewView) mBaseView.get();
        if (mStockReviewView != null) {
            userDiscussBuilder.setCreateTime(mStockReviewView.getMyApplication().getCurrentTime() + "");
        }
        builder.setUserDiscuss(userDiscussBuilder.build());
        return builder.build();
    }

    /**
     * 获取股评牛人数据
     * @param stock
     */
    public void loadStockDiscussWondertList(Stock stock) {
        // The featured list is keyed by stock alone. Its response or failure ends the view's
        // loading state either way.
        QueryWonderStockDiscussListRequest queryProductRecommendCommentListRequest = new QueryWonderStockDiscussListRequest(getQueryWonderStockDiscussListReq(stock));
        queryProductRecommendCommentListRequest.setTag(TAG);
        IStockReviewView mStockReviewView = (IStockReviewView) mBaseView.get();
        if (mStockReviewView != null){
            mStockReviewView.getMyApplication().getUserQueue().add(queryProductRecommendCommentListRequest);
        }
    }

    /**
     * 获取股评最新数据
     * @param stock
     */
    public void loadStockDiscussNewsestList(Stock stock, String beginId, String endId) {
        // Request parameters are built inside the request constructor. A non-empty endId later
        // makes the response a page of older items, while a null or empty endId treats it as the
        // newest list.
        QueryStockDiscussListByDirectionRequest queryStockDiscussListByDirectionRequest = new QueryStockDiscussListByDirectionRequest(stock, beginId, endId);
        queryStockDiscussListByDirectionRequest.setTag(TAG);
        IStockReviewView mStockReviewView = (IStockReviewView) mBaseView.get();
        if (mStockReviewView != null){
            mStockReviewView.getMyApplication().getUserQueue().add(queryStockDiscussListByDirectionRequest);
        }
    }

    /**
     * 获取股评牛人数据请求参数
     * @param stock
     * @return
     */
    private MemberProPuf.QueryWonderStockDiscussListReq getQueryWonderStockDiscussListReq(Stock stock){
        MemberProPuf.QueryWonderStockDiscussListReq.Builder builder = MemberProPuf.QueryWonderStockDiscussListReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_WONDER_STOCK_DISCUSS_LIST));
        builder.setUserToken(getUserToken());
        builder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        return builder.build();
    }

    /**
     * 获取股评最新数据请求参数
     * @param stock
     * @return
     */
    private MemberProPuf.QueryStockDiscussListByDirectionReq getQueryStockDiscussListByDirectionReq(Stock stock, String beginId, String endId){
        // The message status is fixed to ALL and the count to 30. A null beginId or endId leaves
        // that field unset, so the server chooses that end of the range.
        MemberProPuf.QueryStockDiscussListByDirectionReq.Builder builder = MemberProPuf.QueryStockDiscussListByDirectionReq.newBuilder();
        builder.setUserToken(getUserToken());
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_STOCK_DISCUSS_LIST_BY_DIRECTION));
        builder.setMessageStatu(MemberProPuf.MessageStatus.ALL);
        builder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        builder.setWantedCount(30);
        if (beginId != null){
            builder.setBeginId(beginId);
        }
        if (endId != null){
            builder.setEndId(endId);
        }
        return builder.build();
    }

    /**
     * 获取股票数据
     */
    public void refreshStock(Stock stock) {
        // Trade info goes on the chart queue, unlike the discussion requests, which use the user
        // queue.
        GetStockTradeInfoRequest getStockTradeInfoRequest = new GetStockTradeInfoRequest(stock);
        getStockTradeInfoRequest.setTag(TAG);
        IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
        if (stockReviewView != null){
            stockReviewView.getMyApplication().getChartRequestQueue().add(getStockTradeInfoRequest);
        }
    }

    /**
     * 获取股票基础数据请求参数
     * @return
     */
    private StockTradeProPuf.GetStockTradeInfoReq getStockTradeInfoReq(Stock stock) {
        // No user token is set here, unlike the discussion requests. The request always carries a
        // list holding just this one stock.
        StockTradeProPuf.GetStockTradeInfoReq.Builder builder = StockTradeProPuf.GetStockTradeInfoReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.GET_STOCK_TRADE_API));
        List<StockCodeInfoProPuf.StockBaseInfo> stockBaseInfos = new ArrayList<StockCodeInfoProPuf.StockBaseInfo>();
        stockBaseInfos.add(BeanUtil.getStockBaseInfo(stock));
        builder.addAllStockInfo(stockBaseInfos);
        return  builder.build();
    }

    /**
     * Hands the stock to HttpService with actionCode 13. What that code triggers is decided by the
     * service, not here.
     */
    public void returnMainView(Stock stock) {
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("stock", stock);
        intent.putExtra("actionCode", 13);
        mContext.startService(intent);
    }

    /**
     * isApproved is the discussion's current like state, and the request asks for the opposite. It
     * must be non-null, because it is unboxed when the request is built.
     */
    public void sendApprovedRequest(Boolean isApproved, UserDiscuss userDiscuss) {
        GetUserApproveRequest getUserApproveRequest = new GetUserApproveRequest(getUserApproveReq(isApproved, userDiscuss));
        getUserApproveRequest.setTag(TAG);
        IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
        if (stockReviewView != null){
            stockReviewView.getMyApplication().getChartRequestQueue().add(getUserApproveRequest);
        }
    }

    private MemberProPuf.UserApproveReq getUserApproveReq(Boolean isApproved, UserDiscuss userDiscuss){
        MemberProPuf.UserApproveReq.Builder builder = MemberProPuf.UserApproveReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.USER_DISCUSS_APPROVE_API));
        builder.setUserToken(getUserToken());
        builder.setDiscussId(userDiscuss.getDiscussId()); //股评评论ID
        builder.setStockInfo(BeanUtil.getStockBaseInfo(userDiscuss.getStock())); //股评股票信息
        // The state is inverted: a false current state asks to add a like, and a true current
        // state asks to cancel it.
        if (!isApproved) {
            builder.setUserApproveType(MemberProPuf.UserApproveType.APPROVE_ADD); //点赞
        } else {
            builder.setUserApproveType(MemberProPuf.UserApproveType.APPROVE_CANCLE); //取消点赞
        }
        return builder.build();
    }

    /**
     * Static, so it keeps no reference to the presenter. It reaches the view only through the
     * reference held by MyErrorListener.
     */
    private static class StockMessageErrorListener extends MyErrorListener {

        public StockMessageErrorListener(String TAG, IStockReviewView mBaseView) {
            super(TAG, mBaseView);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The stack trace and the base handling come first, then the view's loading state is
            // ended if the view still exists.
            volleyError.printStackTrace();
            super.onErrorResponse(volleyError);
            IStockReviewView mStockReviewView = (IStockReviewView) mBaseView.get();
            if (mStockReviewView != null){
                mStockReviewView.onLoadFinish();
            }
        }
    }

    /**
     * An inner, non-static class, so its constructor can call the presenter's getStockTradeInfoReq
     * and, in the listener, reach mBaseView and registerTcpDataBroadcastReceive.
     */
    final class GetStockTradeInfoRequest extends StockProtoBufRequest<StockTradeProPuf.GetStockTradeInfoReq, StockTradeProPuf.GetStockTradeInfoResp> {

        GetStockTradeInfoRequest(final Stock stock) {
            super(getStockTradeInfoReq(stock), new Response.Listener<StockTradeProPuf.GetStockTradeInfoResp>() {
                @Override
                public void onResponse(StockTradeProPuf.GetStockTradeInfoResp getStockTradeInfoResp) {
                    XLog.d(TAG, "GetStockTradeInfoRequest.onResponse.getStockTradeInfoResp=" + getStockTradeInfoResp);

                    // A null response, a missing response header or a non-OK result code is
                    // ignored silently. No error callback or onLoadFinish reaches the view in that
                    // case.
                    if (getStockTradeInfoResp != null && getStockTradeInfoResp.hasResponse() && getStockTradeInfoResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        List<StockTradeProPuf.StockTradeInfo> stockTradeInfos = getStockTradeInfoResp.getTradeListList();
                        for (StockTradeProPuf.StockTradeInfo stockTradeInfo : stockTradeInfos) {
                            // An entry matches only when both the code and the stock's source
                            // string equal the entry's exchange enum name. For a list of three
                            // entries where only the second matches both, only the second is
                            // converted, and the break skips the third.
                            if (stock.getStockCode().equals(stockTradeInfo.getStock().getStockCode())
                                    && stock.getSource().equals(stockTradeInfo.getStock().getExchange().name())) {
                                StockTradeInfoBean stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stockTradeInfo);
                                IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
                                if (stockReviewView != null) {
                                    stockReviewView.setStockData(stockTradeInfoBean);
                                }
                                //开始接受最新数据广播
                                registerTcpDataBroadcastReceive();
                                break;
                            }
                        }
                    }
                }
            }, myErrorListener);
            // The request field is inherited and holds the protobuf message passed to super.
            XLog.d(TAG, "GetStockTradeInfoRequest.request=" + request);
        }

        @Override
        protected Response<StockTradeProPuf.GetStockTradeInfoResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<StockTradeProPuf.GetStockTradeInfoResp> resp = null;
            try {
                // Malformed bytes are caught and null is returned instead of a Response, so no
                // error is raised from this method.
                resp = Response.success(StockTradeProPuf.GetStockTradeInfoResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    final class SendStockDiscussRequest extends UserProtoBufRequest<MemberProPuf.SendStockDiscussReq, MemberProPuf.SendStockDiscussResp> {

        public SendStockDiscussRequest(final MemberProPuf.SendStockDiscussReq req) {
            super(req, new Response.Listener<MemberProPuf.SendStockDiscussResp>(){
                @Override
                public void onResponse(MemberProPuf.SendStockDiscussResp sendStockDiscussResp) {
                    XLog.d(TAG, "SendStockDiscussRequest.onResponse.sendStockDiscussResp=" + sendStockDiscussResp);
                    if (sendStockDiscussResp != null && sendStockDiscussResp.hasResponse() && sendStockDiscussResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK){
                        // The view receives a copy of the locally built request discussion, not
                        // anything from the response, so only data the client already had is
                        // shown.
                        UserDiscuss userDiscuss = BeanUtil.getUserDiscuss(req.getUserDiscuss());
                        IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
                        if (stockReviewView != null){
                            stockReviewView.sendMessageSuccess(userDiscuss);
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "SendStockDiscussRequest.request=" + request);
        }

        @Override
        protected Response<MemberProPuf.SendStockDiscussResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.SendStockDiscussResp> resp = null;
            try {
                resp = Response.success(MemberProPuf.SendStockDiscussResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    final class QueryWonderStockDiscussListRequest extends UserProtoBufRequest<MemberProPuf.QueryWonderStockDiscussListReq, MemberProPuf.QueryWonderStockDiscussListResp> {

        public QueryWonderStockDiscussListRequest(final MemberProPuf.QueryWonderStockDiscussListReq req) {
            super(req, new Response.Listener<MemberProPuf.QueryWonderStockDiscussListResp>(){
                @Override
                public void onResponse(MemberProPuf.QueryWonderStockDiscussListResp queryWonderStockDiscussListResp) {
                    // Conversion and setWonderMessage run only for an OK response with at least
                    // one item, so an empty list leaves the view's featured list as it was.
                    XLog.d(TAG, "QueryWonderStockDiscussListRequest.onResponse.queryStockDiscussListCommonResp=" + queryWonderStockDiscussListResp);
                    if (queryWonderStockDiscussListResp != null && queryWonderStockDiscussListResp.hasResponse() && queryWonderStockDiscussListResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK){
                        List<MemberProPuf.UserDiscuss> userDiscusses = queryWonderStockDiscussListResp.getUserDiscussListList();
                        if (userDiscusses != null && userDiscusses.size() > 0) {
                            List<UserDiscuss> userDiscussList = new ArrayList<UserDiscuss>();
                            for (MemberProPuf.UserDiscuss userDiscuss : userDiscusses) {
                                UserDiscuss discuss = BeanUtil.getUserDiscuss(userDiscuss);
                                userDiscussList.add(discuss);
                            }
                            IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
                            if (stockReviewView != null) {
                                stockReviewView.setWonderMessage(userDiscussList);
                            }
                        }
                    }

                    // Runs after every response, successful or not, recording the update time
                    // under this TAG and ending the loading state.
                    IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
                    if (stockReviewView != null) {
                        RecordUpdateDateUtils mRecordUpdateDateUtils = RecordUpdateDateUtils.getInstance(TAG);
                        mRecordUpdateDateUtils.recordUpdateDate(mContext);
                        stockReviewView.onLoadFinish();
                    }
                }
            }, stockMessageErrorListener);
            XLog.d(TAG, "QueryStockDiscussListSpecialIdRequest.request=" + request);
        }

        @Override
        protected Response<MemberProPuf.QueryWonderStockDiscussListResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.QueryWonderStockDiscussListResp> resp = null;
            try {
                resp = Response.success(MemberProPuf.QueryWonderStockDiscussListResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    final class QueryStockDiscussListByDirectionRequest extends UserProtoBufRequest<MemberProPuf.QueryStockDiscussListByDirectionReq, MemberProPuf.QueryStockDiscussListCommonResp> {

        public QueryStockDiscussListByDirectionRequest(final Stock stock, final String beginId, final String endId) {
            // Listens with stockMessageErrorListener, so a network failure also ends the view's
            // loading state.
            super(getQueryStockDiscussListByDirectionReq(stock, beginId, endId), new Response.Listener<MemberProPuf.QueryStockDiscussListCommonResp>(){
                @Override
                public void onResponse(MemberProPuf.QueryStockDiscussListCommonResp queryStockDiscussListCommonResp) {
                    XLog.d(TAG, "QueryStockDiscussListByDirectionRequest.onResponse.queryStockDiscussListCommonResp=" + queryStockDiscussListCommonResp);
                    if (queryStockDiscussListCommonResp != null && queryStockDiscussListCommonResp.hasResponse() && queryStockDiscussListCommonResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK){
                        List<MemberProPuf.UserDiscuss> userDiscusses = queryStockDiscussListCommonResp.getUserDiscussListList();
                        if (userDiscusses != null && userDiscusses.size() > 0) {
                            List<UserDiscuss> userDiscussList = new ArrayList<UserDiscuss>();
                            for (MemberProPuf.UserDiscuss userDiscuss : userDiscusses) {
                                UserDiscuss discuss = BeanUtil.getUserDiscuss(userDiscuss);
                                userDiscussList.add(discuss);
                            }
                            IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
                            if (stockReviewView != null) {
                                // A non-empty endId means an older page was asked for, and the
                                // items are appended through setPageMessage. Otherwise they
                                // replace the newest list and startTcpServerSeven is called. For
                                // example, endId "" with five returned items goes down the newest
                                // path.
                                if (endId != null && endId.length() > 0) {
                                    stockReviewView.setPageMessage(userDiscussList);
                                } else {
                                    stockReviewView.setNewestMessage(userDiscussList);
                                    stockReviewView.startTcpServerSeven();
                                }
                            }
                        }
                    }

                    // Runs on every response, including empty or non-OK ones. It ends loading and
                    // asks the view to register its discussion receiver each time a list arrives.
                    IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
                    if (stockReviewView != null) {
                        stockReviewView.onLoadFinish();
                        stockReviewView.registerUserDiscussReceiver();
                    }
                }
            }, stockMessageErrorListener);
            XLog.d(TAG, "QueryStockDiscussListByDirectionRequest.request=" + request);
        }

        @Override
        protected Response<MemberProPuf.QueryStockDiscussListCommonResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.QueryStockDiscussListCommonResp> resp = null;
            try {
                resp = Response.success(MemberProPuf.QueryStockDiscussListCommonResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    final class GetUserApproveRequest extends UserProtoBufRequest<MemberProPuf.UserApproveReq, MemberProPuf.UserApproveResp> {

        public GetUserApproveRequest(final MemberProPuf.UserApproveReq data) {
            super(data, new Response.Listener<MemberProPuf.UserApproveResp>() {
                @Override
                public void onResponse(MemberProPuf.UserApproveResp resp) {
                    // On an OK result the new state comes from the request type, not the response:
                    // APPROVE_ADD yields true and a cancel yields false. It is passed with the
                    // server's updated approve count for that discussion id.
                    if (resp != null && resp.hasResponse() && resp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
                        Boolean isApproved = false;
                        if (data.getUserApproveType().equals(MemberProPuf.UserApproveType.APPROVE_ADD)) {
                            isApproved = true;
                        } else {
                            isApproved = false;
                        }
                        if (stockReviewView != null) {
                            stockReviewView.notifyAdapterAllData(data.getDiscussId(), resp.getDiscussApproveCount(), isApproved);
                        }
                    }
                }
            }, myErrorListener);
        }

        @Override
        protected Response<MemberProPuf.UserApproveResp> doParse(NetworkResponse response, Cache.Entry cache) {
            // Parse failure returns null here as in the other requests, and nothing is reported
            // from this method.
            Response<MemberProPuf.UserApproveResp> resp = null;
			try {
				resp = Response.success(MemberProPuf.UserApproveResp.newBuilder().mergeFrom(response.data).build(),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
            return resp;
        }
    }

    /**
     * Only the first StockTimes entry is used, and later entries are ignored. A null or empty
     * list, or a null first element, returns before the view is touched.
     */
    private void handleStockTimes(List<StockTimes> stockTimeses) {
        if (stockTimeses == null || stockTimeses.isEmpty() || stockTimeses.get(0) == null) return;
        IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
        if (stockReviewView != null) {
            // A fresh bean is filled with just the stock, price, previous close and zdf taken from
            // the pushed entry, and it replaces the view's stock data.
            StockTradeInfoBean stockTradeInfoBean = new StockTradeInfoBean();
            //股票ID和源
            stockTradeInfoBean.setStock(stockTimeses.get(0).getStock());
            //股票现价
            stockTradeInfoBean.setPrice(stockTimeses.get(0).getPrice());
            //收盘价
            stockTradeInfoBean.setPrevClose(stockTimeses.get(0).getPrevClose());
            // zdf is copied unchanged from the pushed entry without recomputation.
            stockTradeInfoBean.setZdf(stockTimeses.get(0).getZdf());

            stockReviewView.setStockData(stockTradeInfoBean);
        }
    }

    /**
     * Non-static, so onReceive can call handleStockTimes and reach the presenter's view reference.
     */
    class TcpDataBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the list under the "stockTimes" extra. A broadcast without it yields null and
            // is ignored entirely, without calling onLoadFinish.
            List<StockTimes> stockTimeses = intent.getParcelableArrayListExtra("stockTimes");
            if (stockTimeses != null) {
                // The price update is handed to the view before onLoadFinish, so the loading state
                // ends only after the new data is set.
                handleStockTimes(stockTimeses);
                IStockReviewView stockReviewView = (IStockReviewView) mBaseView.get();
                if (stockReviewView != null) {
                    stockReviewView.onLoadFinish();
                }
            }
        }
    }
}

/*
 * Loads the newest comments on a stock over a protobuf request and hands them to the
 * auto-scrolling view. loadStockDiscussNewsestList builds a
 * QueryStockDiscussListByDirectionRequest with a begin id and no end id, and queues it on the user
 * queue. On an OK response, the protobuf comments become UserDiscuss beans and are passed to
 * setNewestMessage when any arrived. The view is then asked to register its comment receiver,
 * whether or not comments came back.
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
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserDiscuss;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IStockReviewAutoScrollView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:股票评论自动滚动
 */
public class StockReviewAutoScrollPresenter extends BasePresenter{

    public StockReviewAutoScrollPresenter(IStockReviewAutoScrollView stockReviewView) {
        super(stockReviewView);
    }

    /**
     * beginId may be null, and then the query carries no begin id. This entry point always passes
     * null for endId.
     */
    public void loadStockDiscussNewsestList(Stock stock, String beginId) {
        QueryStockDiscussListByDirectionRequest queryStockDiscussListByDirectionRequest = new QueryStockDiscussListByDirectionRequest(stock, beginId, null);
        queryStockDiscussListByDirectionRequest.setTag(TAG);
        // 请求加入队列中
        IStockReviewAutoScrollView stockReviewAutoScrollView = (IStockReviewAutoScrollView) mBaseView.get();
        // Once the view is gone, the request is built but never queued.
        if(stockReviewAutoScrollView != null){
            stockReviewAutoScrollView.getMyApplication().getUserQueue().add(queryStockDiscussListByDirectionRequest);
        }
    }

    /**
     * 按方向查询股票评论列表的请求
     */
    final class QueryStockDiscussListByDirectionRequest extends UserProtoBufRequest<MemberProPuf.QueryStockDiscussListByDirectionReq, MemberProPuf.QueryStockDiscussListCommonResp> {

        /**
         * The protobuf is built here from the constructor's arguments, before the request reaches
         * any queue.
         */
        public QueryStockDiscussListByDirectionRequest(final Stock stock, String beginId, String endId) {
            super(getQueryStockDiscussListByDirectionReq(stock, beginId, endId), new Response.Listener<MemberProPuf.QueryStockDiscussListCommonResp>() {
                @Override
                public void onResponse(MemberProPuf.QueryStockDiscussListCommonResp queryStockDiscussListCommonResp) {
                    XLog.d(TAG, "QueryStockDiscussListByDirectionRequest.onResponse.queryStockDiscussListCommonResp=" + queryStockDiscussListCommonResp);
                    // A missing header or a non-OK code drops the response without calling the
                    // view at all.
                    if (queryStockDiscussListCommonResp != null && queryStockDiscussListCommonResp.hasResponse()) {
                        BaseAgreementProPuf.Response response = queryStockDiscussListCommonResp.getResponse();
                        if (response.getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            List<MemberProPuf.UserDiscuss> userDiscusses = queryStockDiscussListCommonResp.getUserDiscussListList();
                            // An empty list skips setNewestMessage, so the view is never handed an
                            // empty list.
                            if (userDiscusses != null && userDiscusses.size() > 0) {
                                List<UserDiscuss> userDiscussList = new ArrayList<>();
                                // Each protobuf comment becomes one bean, and the server's order
                                // is kept.
                                for (MemberProPuf.UserDiscuss userDiscuss : userDiscusses) {
                                    UserDiscuss discuss = BeanUtil.getUserDiscuss(userDiscuss);
                                    userDiscussList.add(discuss);
                                }

                                IStockReviewAutoScrollView stockReviewAutoScrollView = (IStockReviewAutoScrollView) mBaseView.get();
                                if(stockReviewAutoScrollView != null){
                                    stockReviewAutoScrollView.setNewestMessage(userDiscussList);
                                }
                            }

                            // 注册广播接收器
                            IStockReviewAutoScrollView stockReviewAutoScrollView = (IStockReviewAutoScrollView) mBaseView.get();
                            // The view is asked to register on every OK response, including ones
                            // with no comments, so repeated loads make repeated calls.
                            if(stockReviewAutoScrollView != null){
                                stockReviewAutoScrollView.registerUserDiscussReceiver();
                            }
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "QueryStockDiscussListByDirectionRequest.request=" + String.valueOf(request));
        }

        /**
         * Decodes the body with a fresh builder and takes cache metadata from the HTTP headers. A
         * body that cannot be decoded yields null rather than an error response.
         */
        @Override
        protected Response<MemberProPuf.QueryStockDiscussListCommonResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            Response<MemberProPuf.QueryStockDiscussListCommonResp> result;
            try {
                MemberProPuf.QueryStockDiscussListCommonResp queryStockDiscussListCommonResp = MemberProPuf.QueryStockDiscussListCommonResp.newBuilder().mergeFrom(response.data).build();
                result = Response.success(queryStockDiscussListCommonResp, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }
    }

    // 构造请求参数
    private MemberProPuf.QueryStockDiscussListByDirectionReq getQueryStockDiscussListByDirectionReq(Stock stock, String beginId, String endId) {
        // Along with the user token and the action header, the query asks for all message statuses
        // and eight comments of the given stock.
        MemberProPuf.QueryStockDiscussListByDirectionReq.Builder builder = MemberProPuf.QueryStockDiscussListByDirectionReq.newBuilder();
        builder.setUserToken(getUserToken());
        // request
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_STOCK_DISCUSS_LIST_BY_DIRECTION));
        // messageStatu
        builder.setMessageStatu(MemberProPuf.MessageStatus.ALL);
        // stockInfo
        builder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        // WantedCount
        builder.setWantedCount(8);
        // beginId
        if (beginId != null) {
            // Null ids are left unset, because protobuf builders reject null values.
            builder.setBeginId(beginId);
        }
        // endId
        if (endId != null) {
            builder.setEndId(endId);
        }
        return builder.build();
    }
}

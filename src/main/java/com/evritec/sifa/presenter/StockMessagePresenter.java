/*
 * Presenter for a stock's discussion screen. It posts comments and replies, loads discussion lists
 * around a given id or in either direction, and fetches the stock's latest trade data. Each public
 * method builds a protobuf request through a private builder and adds it, tagged with TAG, to one
 * of the application's Volley queues. It queues nothing if the view can no longer be obtained.
 * Each request subclass decodes its own response bytes in doParse, and its listener converts the
 * protobuf messages into beans and pushes them into the view.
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
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf;
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockTradeInfoBean;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.beans.UserDiscuss;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IStockMessageView;
import com.evritec.sifa.volley.StockProtoBufRequest;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.List;

public class StockMessagePresenter extends BasePresenter {
    /**
     * Error handler for the list queries. Besides the inherited handling, it calls onLoadFinish so
     * the view's loading state ends when a list request fails. Sending a discussion and refreshing
     * trade data use the inherited myErrorListener instead.
     */
    private StockMessageErrorListener stockMessageErrorListener;

    public StockMessagePresenter(IStockMessageView stockMessageView) {
        super(stockMessageView);
        stockMessageErrorListener = new StockMessageErrorListener(TAG, stockMessageView);
    }

    public void sendStockDiscuss(Stock stock, List<UserBoxContent> sendContentList, UserFriend sendTo, UserFriend atTo) {
        // A null or empty content list sends nothing, even when atTo is given, so a mention alone
        // is never posted.
        if (sendContentList == null || sendContentList.size() == 0) {
            return;
        }
        // The mention becomes the first content item, and the caller's list is changed in place.
        // For example, [text] with atTo set becomes [USERINFO(atTo), text].
        if (atTo != null) {
            UserBoxContent userBoxContent = new UserBoxContent();
            userBoxContent.setContentType(MemberProPuf.ContentType.USERINFO.name());
            userBoxContent.setUserFriend(atTo);
            sendContentList.add(0, userBoxContent);
        }
        IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
        if (stockMessageView != null) {
            // The request is built only when a view exists, because the create time set in the
            // builder comes from the view's application.
            SendStockDiscussRequest sendStockDiscussRequest = new SendStockDiscussRequest(getSendStockDiscussReq(stock, sendContentList, sendTo));
            sendStockDiscussRequest.setTag(TAG);
            stockMessageView.getMyApplication().getUserQueue().add(sendStockDiscussRequest);
        }
    }

    private MemberProPuf.SendStockDiscussReq getSendStockDiscussReq(Stock stock, List<UserBoxContent> sendContentList, UserFriend sendTo) {
        MemberProPuf.SendStockDiscussReq.Builder builder = MemberProPuf.SendStockDiscussReq.newBuilder();
        builder.setUserToken(getUserToken());
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.SEND_STOCK_DISCUSS));
        MemberProPuf.UserDiscuss.Builder userDiscussbuilder = MemberProPuf.UserDiscuss.newBuilder();
        userDiscussbuilder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        userDiscussbuilder.setFromUserInfo(getMyUserFriend());
        // A target user makes the message a REPLY addressed to that user. Without one it is a
        // plain COMMENT on the stock.
        if (sendTo != null) {
            userDiscussbuilder.setMessageType(MemberProPuf.MessageType.REPLY);
            userDiscussbuilder.setToUserInfo(BeanUtil.getUserFriend(sendTo));
        } else {
            userDiscussbuilder.setMessageType(MemberProPuf.MessageType.COMMENT);
        }
        userDiscussbuilder.addAllContent(BeanUtil.getUserBoxContentList(sendContentList));
        IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
        if (stockMessageView != null) {
            // The create time is the application's current time written as a decimal string. If
            // the view is gone, no create time is set.
            userDiscussbuilder.setCreateTime(stockMessageView.getMyApplication().getCurrentTime() + "");
        }
        builder.setUserDiscuss(userDiscussbuilder.build());
        return builder.build();
    }

    /**
     * Loads discussions around a specific discussion id. Nothing is sent while the user is not
     * logged in.
     */
    public void loadStockDiscussList(Stock stock, String discussId) {
        if (!isUserLogin()) {
            return;
        }
        IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
        if (stockMessageView != null) {
            QueryStockDiscussListSpecialIdRequest queryStockDiscussListRequest = new QueryStockDiscussListSpecialIdRequest(getQueryStockDiscussListSpecialIdReq(stock, discussId));
            queryStockDiscussListRequest.setTag(TAG);
            stockMessageView.getMyApplication().getUserQueue().add(queryStockDiscussListRequest);
        }
    }

    private MemberProPuf.QueryStockDiscussListSpecialIdReq getQueryStockDiscussListSpecialIdReq(Stock stock, String discussId) {
        MemberProPuf.QueryStockDiscussListSpecialIdReq.Builder builder = MemberProPuf.QueryStockDiscussListSpecialIdReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_STOCK_DISCUSS_LIST_SPECIALID));
        builder.setUserToken(getUserToken());
        builder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        builder.setDiscussId(discussId);
        // At most 30 discussions are requested. The same count is used for the directional
        // queries.
        builder.setWantedCount(30);
        builder.setMessageStatu(MemberProPuf.MessageStatus.ALL);
        return builder.build();
    }

    /**
     * Pages back to older discussions: oldestId becomes the query's end id, and the begin id is
     * left null.
     */
    public void loadStockDiscussPageList(Stock stock, String oldestId) {
        if (!isUserLogin()) {
            return;
        }
        IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
        if (stockMessageView != null) {
            QueryStockDiscussListByDirectionRequest queryStockDiscussListByDirectionRequest = new QueryStockDiscussListByDirectionRequest(stock, null, oldestId);
            queryStockDiscussListByDirectionRequest.setTag(TAG);
            stockMessageView.getMyApplication().getUserQueue().add(queryStockDiscussListByDirectionRequest);
        }
    }

    /**
     * Fetches discussions newer than newestId, which becomes the begin id. The callback then
     * treats the result as newest messages.
     */
    public void loadStockDiscussNewsestList(Stock stock, String newestId) {
        if (!isUserLogin()) {
            return;
        }
        IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
        if (stockMessageView != null) {
            QueryStockDiscussListByDirectionRequest queryStockDiscussListByDirectionRequest = new QueryStockDiscussListByDirectionRequest(stock, newestId, null);
            queryStockDiscussListByDirectionRequest.setTag(TAG);
            stockMessageView.getMyApplication().getUserQueue().add(queryStockDiscussListByDirectionRequest);
        }
    }

    private MemberProPuf.QueryStockDiscussListByDirectionReq getQueryStockDiscussListByDirectionReq(Stock stock, String newestDiscussId, String oldestDiscussId) {
        MemberProPuf.QueryStockDiscussListByDirectionReq.Builder builder = MemberProPuf.QueryStockDiscussListByDirectionReq.newBuilder();
        builder.setUserToken(getUserToken());
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_STOCK_DISCUSS_LIST_BY_DIRECTION));
        builder.setMessageStatu(MemberProPuf.MessageStatus.ALL);
        builder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        builder.setWantedCount(30);
        // Only a non-null bound is set. If both ids are null, neither begin id nor end id is put
        // on the request.
        if (newestDiscussId != null) {
            builder.setBeginId(newestDiscussId);
        }
        if (oldestDiscussId != null) {
            builder.setEndId(oldestDiscussId);
        }
        return builder.build();
    }

    public void refreshStock(Stock stock) {
        IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
        if (stockMessageView != null) {
            GetStockTradeInfoRequest getStockTradeInfoRequest = new GetStockTradeInfoRequest(stock);
            getStockTradeInfoRequest.setTag(TAG);
            // Trade data goes on the chart request queue, not the user queue used by the
            // discussion requests.
            stockMessageView.getMyApplication().getChartRequestQueue().add(getStockTradeInfoRequest);
        }
    }

    private StockTradeProPuf.GetStockTradeInfoReq getStockTradeInfoReq(Stock stock) {
        StockTradeProPuf.GetStockTradeInfoReq.Builder builder = StockTradeProPuf.GetStockTradeInfoReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.GET_STOCK_TRADE_API));
        // The request takes a list of stocks, but here it always holds just this one stock.
        List<StockCodeInfoProPuf.StockBaseInfo> stockCodeList = new ArrayList<>();
        stockCodeList.add(BeanUtil.getStockBaseInfo(stock));
        builder.addAllStockInfo(stockCodeList);
        return builder.build();
    }

    final class SendStockDiscussRequest extends UserProtoBufRequest<MemberProPuf.SendStockDiscussReq, MemberProPuf.SendStockDiscussResp> {

        public SendStockDiscussRequest(final MemberProPuf.SendStockDiscussReq req) {
            super(req, new Response.Listener<MemberProPuf.SendStockDiscussResp>() {

                @Override
                public void onResponse(MemberProPuf.SendStockDiscussResp sendStockDiscussResp) {
                    XLog.d(TAG, "SendStockDiscussRequest.onResponse.sendStockDiscussResp=" + sendStockDiscussResp);
                    // A missing response header or a non-OK result code is dropped without telling
                    // the view.
                    if (sendStockDiscussResp != null && sendStockDiscussResp.hasResponse() && sendStockDiscussResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        // The bean passed to the view is rebuilt from the discussion this request
                        // sent, not from the server's reply.
                        UserDiscuss userDiscuss = BeanUtil.getUserDiscuss(req.getUserDiscuss());
                        IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
                        if (stockMessageView != null) {
                            stockMessageView.sendMessageSuccess(userDiscuss);
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "SendStockDiscussRequest.request=" + request);
        }

        /**
         * Decodes the body as SendStockDiscussResp with cache headers from the HTTP response. If
         * the bytes are not a valid message, the stack trace is printed and null is returned.
         */
        @Override
        protected Response<MemberProPuf.SendStockDiscussResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.SendStockDiscussResp> result = null;
            try {
                result = Response.success(MemberProPuf.SendStockDiscussResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    final class QueryStockDiscussListSpecialIdRequest extends UserProtoBufRequest<MemberProPuf.QueryStockDiscussListSpecialIdReq, MemberProPuf.QueryStockDiscussListCommonResp> {

        public QueryStockDiscussListSpecialIdRequest(final MemberProPuf.QueryStockDiscussListSpecialIdReq req) {
            super(req, new Response.Listener<MemberProPuf.QueryStockDiscussListCommonResp>() {

                @Override
                public void onResponse(MemberProPuf.QueryStockDiscussListCommonResp queryStockDiscussListCommonResp) {
                    XLog.d(TAG, "QueryStockDiscussListSpecialIdRequest.onResponse.queryStockDiscussListCommonResp=" + queryStockDiscussListCommonResp);
                    IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
                    if (stockMessageView != null) {
                        // onLoadFinish runs whenever the view exists, whether or not the result
                        // code is OK. refreshUserDiscussDelay runs only on OK.
                        if (queryStockDiscussListCommonResp != null && queryStockDiscussListCommonResp.hasResponse() && queryStockDiscussListCommonResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            List<MemberProPuf.UserDiscuss> userDiscussListList = queryStockDiscussListCommonResp.getUserDiscussListList();
                            // An empty list leaves the view's messages untouched. setSpecialIdLoad
                            // is called only when at least one discussion arrived.
                            if (userDiscussListList != null && userDiscussListList.size() > 0) {
                                List<UserDiscuss> userDiscussList = new ArrayList<>();
                                for (MemberProPuf.UserDiscuss userDiscuss : userDiscussListList) {
                                    UserDiscuss d = BeanUtil.getUserDiscuss(userDiscuss);
                                    userDiscussList.add(d);
                                }
                                stockMessageView.setNewestMessage(userDiscussList);
                                stockMessageView.setSpecialIdLoad();
                            }
                            stockMessageView.refreshUserDiscussDelay();
                        }
                        stockMessageView.onLoadFinish();
                    }
                }
            }, stockMessageErrorListener);
            XLog.d(TAG, "QueryStockDiscussListSpecialIdRequest.request=" + request);
        }

        @Override
        protected Response<MemberProPuf.QueryStockDiscussListCommonResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.QueryStockDiscussListCommonResp> result = null;
            try {
                result = Response.success(MemberProPuf.QueryStockDiscussListCommonResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    final class QueryStockDiscussListByDirectionRequest extends UserProtoBufRequest<MemberProPuf.QueryStockDiscussListByDirectionReq, MemberProPuf.QueryStockDiscussListCommonResp> {

        public QueryStockDiscussListByDirectionRequest(Stock stock, final String newestDiscussId, final String oldestDiscussId) {
            // The request message is built before the superclass constructor runs, from the same
            // ids the listener later uses to choose where the results go.
            super(getQueryStockDiscussListByDirectionReq(stock, newestDiscussId, oldestDiscussId), new Response.Listener<MemberProPuf.QueryStockDiscussListCommonResp>() {

                @Override
                public void onResponse(MemberProPuf.QueryStockDiscussListCommonResp queryStockDiscussListCommonResp) {
                    XLog.d(TAG, "QueryStockDiscussListByDirectionRequest.onResponse.queryStockDiscussListCommonResp=" + queryStockDiscussListCommonResp);
                    IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
                    if (stockMessageView != null) {
                        if (queryStockDiscussListCommonResp != null && queryStockDiscussListCommonResp.hasResponse() && queryStockDiscussListCommonResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            List<MemberProPuf.UserDiscuss> userDiscussListList = queryStockDiscussListCommonResp.getUserDiscussListList();
                            if (userDiscussListList != null && userDiscussListList.size() > 0) {
                                List<UserDiscuss> userDiscussList = new ArrayList<>();
                                for (MemberProPuf.UserDiscuss userDiscuss : userDiscussListList) {
                                    UserDiscuss d = BeanUtil.getUserDiscuss(userDiscuss);
                                    userDiscussList.add(d);
                                }
                                // The ids decide where the results go. A non-empty newest id, or
                                // no id at all, goes to setNewestMessage, and a non-empty oldest
                                // id alone goes to setPageMessage. For example,
                                // loadStockDiscussPageList(stock, "120") leads to setPageMessage.
                                // An empty newest id "" is still sent as the begin id, but here it
                                // counts as absent, so it falls to the last branch.
                                if (newestDiscussId != null && newestDiscussId.length() > 0) {
                                    stockMessageView.setNewestMessage(userDiscussList);
                                } else if (oldestDiscussId != null && oldestDiscussId.length() > 0) {
                                    stockMessageView.setPageMessage(userDiscussList);
                                } else {
                                    stockMessageView.setNewestMessage(userDiscussList);
                                }
                            }
                            stockMessageView.refreshUserDiscussDelay();
                        }
                        stockMessageView.onLoadFinish();
                    }
                }
            }, stockMessageErrorListener);
            XLog.d(TAG, "QueryStockDiscussListByDirectionRequest.request=" + request);
        }

        @Override
        protected Response<MemberProPuf.QueryStockDiscussListCommonResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.QueryStockDiscussListCommonResp> result = null;
            try {
                result = Response.success(MemberProPuf.QueryStockDiscussListCommonResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Fetches trade info for one stock. It updates the view only when the response holds an entry
     * for that same stock.
     */
    final class GetStockTradeInfoRequest extends StockProtoBufRequest<StockTradeProPuf.GetStockTradeInfoReq, StockTradeProPuf.GetStockTradeInfoResp> {

        GetStockTradeInfoRequest(final Stock stock) {
            super(getStockTradeInfoReq(stock), new Response.Listener<StockTradeProPuf.GetStockTradeInfoResp>() {

                @Override
                public void onResponse(StockTradeProPuf.GetStockTradeInfoResp getStockTradeInfoResp) {
                    XLog.d(TAG, "GetStockTradeInfoRequest.onResponse.getStockTradeInfoResp=" + getStockTradeInfoResp);
                    if (getStockTradeInfoResp != null && getStockTradeInfoResp.hasResponse() && getStockTradeInfoResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        List<StockTradeProPuf.StockTradeInfo> tradeListList = getStockTradeInfoResp.getTradeListList();
                        // only the first entry matching this stock is used
                        for (StockTradeProPuf.StockTradeInfo stockTradeInfo : tradeListList) {
                            // An entry matches when the stock code is equal and the exchange enum
                            // name equals the stock's source string.
                            if (stock.getStockCode().equals(stockTradeInfo.getStock().getStockCode()) && stock.getSource().equals(stockTradeInfo.getStock().getExchange().name())) {
                                StockTradeInfoBean stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stockTradeInfo);
                                IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
                                if (stockMessageView != null) {
                                    stockMessageView.setStockData(stockTradeInfoBean);
                                    // The view gets the data first and then schedules its next
                                    // delayed refresh. A failed or non-matching response schedules
                                    // nothing from here.
                                    stockMessageView.refreshStockDelay();
                                }
                                break;
                            }
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "GetStockTradeInfoRequest.request=" + request);
        }

        @Override
        protected Response<StockTradeProPuf.GetStockTradeInfoResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<StockTradeProPuf.GetStockTradeInfoResp> result = null;
            try {
                result = Response.success(StockTradeProPuf.GetStockTradeInfoResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Hands the stock to HttpService as the "stock" extra, with action code 13, through a service
     * start on the presenter's context.
     */
    public void returnMainView(Stock stock) {
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("stock", stock);
        intent.putExtra("actionCode", 13);
        mContext.startService(intent);
    }

    /**
     * Static nested class. It reaches the view only through the mBaseView it inherits from
     * MyErrorListener, not through the presenter.
     */
    private static class StockMessageErrorListener extends MyErrorListener {

        public StockMessageErrorListener(String TAG, IStockMessageView baseView) {
            super(TAG, baseView);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            volleyError.printStackTrace();
            // The stack trace is printed, the inherited handling runs, and then onLoadFinish is
            // called, in that order.
            super.onErrorResponse(volleyError);
            IStockMessageView stockMessageView = (IStockMessageView) mBaseView.get();
            if (stockMessageView != null) {
                stockMessageView.onLoadFinish();
            }
        }
    }

}

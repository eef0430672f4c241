/*
 * Fetches a full snapshot of one stock over a protobuf request, then keeps the view current from
 * locally broadcast pushes. refreshStock queues a GetStockTradeAllInfoRequest on the chart queue.
 * A successful OK response is turned into trade, five-range and order-ranking beans, which go to
 * the view through the three refresh methods; loading then ends and two local broadcast receivers
 * are registered. Those receivers feed pushed trade, five-range and ranking data through the same
 * refresh methods. Each receiver field is null while its receiver is unregistered, so repeated
 * register or unregister calls never register a receiver twice.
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
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockFiveRangeInfoBean;
import com.evritec.sifa.beans.StockOrderInfo;
import com.evritec.sifa.beans.StockOrderRowInfo;
import com.evritec.sifa.beans.StockTradeInfoBean;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IStockRefreshView;
import com.evritec.sifa.volley.StockProtoBufRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class StockRefreshPresenter extends BasePresenter {
    /**
     * Built once in the constructor and shared as the error listener of every snapshot request, so
     * a failed request also ends the view's loading state.
     */
    private StockRefreshListener stockRefreshListener;
    public StockRefreshPresenter(IStockRefreshView mStockRefreshView) {
        super(mStockRefreshView);
        stockRefreshListener = new StockRefreshListener(TAG, mStockRefreshView);
    }

    /**
     * 刷新股票信息
     * @param stock
     */
    public void refreshStock(Stock stock) {
        // The protobuf is built here, in the request's constructor, from the stock as it is now,
        // so later changes to the stock do not alter a request already queued.
        GetStockTradeAllInfoRequest getStockTradeAllInfoRequest = new GetStockTradeAllInfoRequest(stock);
        // The tag lets all requests of this presenter be cancelled together on the queue.
        getStockTradeAllInfoRequest.setTag(TAG);
        IStockRefreshView stockRefreshView = (IStockRefreshView) mBaseView.get();
        // Once the view is gone, the request is built but never queued, and nothing else happens.
        if(stockRefreshView != null){
            stockRefreshView.getMyApplication().getChartRequestQueue().add(getStockTradeAllInfoRequest);
        }
    }

    /**
     * Only two fields are set: the GET_STOCK_TRADE_ALL_API action header and the stock's base
     * info.
     */
    private StockTradeProPuf.GetStockTradeAllInfoReq getStockTradeAllInfoReq(Stock stock) {
        StockTradeProPuf.GetStockTradeAllInfoReq.Builder builder = StockTradeProPuf.GetStockTradeAllInfoReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.GET_STOCK_TRADE_ALL_API));
        builder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        return builder.build();
    }

    /**
     * The listener acts only on a parsed response that has a header and an OK return code. Any
     * other response is logged and dropped, and in that case loading is not ended here.
     */
    final class GetStockTradeAllInfoRequest extends StockProtoBufRequest<StockTradeProPuf.GetStockTradeAllInfoReq, StockTradeProPuf.GetStockTradeAllInfoResp> {
        GetStockTradeAllInfoRequest(final Stock stock) {
            super(getStockTradeAllInfoReq(stock), new Response.Listener<StockTradeProPuf.GetStockTradeAllInfoResp>() {
                @Override
                public void onResponse(StockTradeProPuf.GetStockTradeAllInfoResp getStockTradeAllInfoResp) {
                    XLog.d(TAG, "GetStockTradeAllInfoRequest.onResponse.getStockTradeAllInfoResp=" + getStockTradeAllInfoResp);
                    if (getStockTradeAllInfoResp != null && getStockTradeAllInfoResp.hasResponse()) {
                        BaseAgreementProPuf.Response response = getStockTradeAllInfoResp.getResponse();
                        if (response.getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            StockTradeProPuf.StockTradeInfo stockTradeInfo = getStockTradeAllInfoResp.getTrade();
                            // 实时股票信息
                            StockTradeInfoBean stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stockTradeInfo);
                            // 五档数据
                            StockFiveRangeInfoBean stockFiveRangeInfoBean = BeanUtil.getStockFiveRangeInfoBean(getStockTradeAllInfoResp.getFiveRange());
                            // 交易排名
                            List<StockOrderInfo> stockOrderInfos = BeanUtil.getStockOrderInfos(getStockTradeAllInfoResp.getOrderInfoList());
                            // 刷新信息
                            refreshStockAllData(stockTradeInfoBean, stockFiveRangeInfoBean, stockOrderInfos);

                            // 停止刷新
                            IStockRefreshView stockRefreshView = (IStockRefreshView) mBaseView.get();
                            // Loading ends only after the view has been given all three parts of
                            // the snapshot.
                            if(stockRefreshView != null){
                                stockRefreshView.onLoadFinish();
                            }

                            // 注册TCP广播筛选器
                            registerTcpStockDataBroadcastReceive();
                            // Both registrations are guarded by null checks, so every later
                            // successful refresh leaves the existing receivers as they are.
                            registerTcpStockOrderDataBroadcastReceive();
                            // Copies the status name from the response onto the caller's own Stock
                            // object, which the listener captures as a final parameter.
                            stock.setStatus(stockTradeInfo.getStock().getStatus().name());
                        }
                    }
                }

            }, stockRefreshListener);
            XLog.d(TAG, "GetStockTradeAllInfoRequest.request=" + String.valueOf(request));
        }

        /**
         * Decodes the body with a fresh builder and takes cache metadata from the HTTP headers. A
         * body that cannot be decoded yields null rather than an error response.
         */
        @Override
        protected Response<StockTradeProPuf.GetStockTradeAllInfoResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            Response<StockTradeProPuf.GetStockTradeAllInfoResp> result;
            try {
                StockTradeProPuf.GetStockTradeAllInfoResp getStockTradeAllInfoResp = StockTradeProPuf.GetStockTradeAllInfoResp.newBuilder().mergeFrom(response.data).build();
                result = Response.success(getStockTradeAllInfoResp, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

    }

    /**
     * Because this class is static, it reaches the view only through the reference handed to its
     * superclass, not through the presenter.
     */
    private static class StockRefreshListener extends MyErrorListener {

        public StockRefreshListener(String TAG, IStockRefreshView mStockRefreshView) {
            super(TAG, mStockRefreshView);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The inherited error handling runs first. Ending the loading state afterwards means
            // the view never stays in loading after a failed request.
            super.onErrorResponse(volleyError);
            IStockRefreshView stockRefreshView = (IStockRefreshView) mBaseView.get();
            if(stockRefreshView != null){
                stockRefreshView.onLoadFinish();
            }
        }
    }

    /**
     * 刷新股票view上面所有数据
     * @param stockTradeInfoBean
     * @param stockFiveRangeInfoBean
     * @param stockOrderInfos
     */
    private void refreshStockAllData(StockTradeInfoBean stockTradeInfoBean, StockFiveRangeInfoBean stockFiveRangeInfoBean, List<StockOrderInfo> stockOrderInfos) {
        // 股票view里面交易信息
        refreshStockViewData(stockTradeInfoBean);
        // 五档信息
        refreshStockFiveRangeInfoData(stockTradeInfoBean, stockFiveRangeInfoBean);
        // 刷新买家卖家列表
        refreshStockOrderInfoData(stockOrderInfos);
    }

    /**
     * Each of the three refresh methods looks the view up afresh and does nothing once it is gone.
     * Both the snapshot listener and the broadcast receivers go through them.
     */
    public void refreshStockViewData(StockTradeInfoBean stockTradeInfoBean) {
        IStockRefreshView stockRefreshView = (IStockRefreshView) mBaseView.get();
        if(stockRefreshView != null){
            stockRefreshView.refreshStockView(stockTradeInfoBean);
        }
    }

    public void refreshStockFiveRangeInfoData(StockTradeInfoBean stockTradeInfoBean, StockFiveRangeInfoBean stockFiveRangeInfoBean) {
        IStockRefreshView stockRefreshView = (IStockRefreshView) mBaseView.get();
        if(stockRefreshView != null){
            stockRefreshView.refreshStockFiveRangeInfo(stockTradeInfoBean, stockFiveRangeInfoBean);
        }
    }

    public void refreshStockOrderInfoData(List<StockOrderInfo> stockOrderInfos) {
        IStockRefreshView stockRefreshView = (IStockRefreshView) mBaseView.get();
        if(stockRefreshView != null){
            stockRefreshView.refreshStockOrderInfo(stockOrderInfos);
        }
    }

    /**
     * Non-null exactly while the trade receiver is registered; the register and unregister methods
     * keep this field in step.
     */
    private TcpStockDataBroadcastReceive tcpStockDataBroadcastReceive = null;
    public void registerTcpStockDataBroadcastReceive() {
        if (tcpStockDataBroadcastReceive == null) {
            tcpStockDataBroadcastReceive = new TcpStockDataBroadcastReceive();
            IntentFilter intentFilter = new IntentFilter();
            // Only broadcasts with this action reach the trade receiver. They go through
            // LocalBroadcastManager, so they come only from within this app's process.
            intentFilter.addAction("com.evritec.sifa.stock_message_received");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(tcpStockDataBroadcastReceive, intentFilter);
        }
    }

    public void unRegisterTcpDataBroadcastReceive() {
        if (tcpStockDataBroadcastReceive != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(tcpStockDataBroadcastReceive);
            // Clearing the field lets the next successful snapshot register a fresh receiver.
            tcpStockDataBroadcastReceive = null;
        }
    }

    /**
     * Receives pushed trade data and, optionally, five-range data for the stock view.
     */
    class TcpStockDataBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            StockTradeInfoBean stockTradeInfoBean = intent.getParcelableExtra("stockTradeInfoBean");
            StockFiveRangeInfoBean stockFiveRangeInfoBean = intent.getParcelableExtra("stockFiveRangeInfoBean");
            // A broadcast without a trade bean is ignored entirely, even when it carries
            // five-range data.
            if (stockTradeInfoBean != null) {
                // With five-range data present, the trade bean goes only to the five-range
                // refresh, together with the five-range bean. Without it, only the stock view is
                // refreshed.
                if(stockFiveRangeInfoBean != null) {
                    refreshStockFiveRangeInfoData(stockTradeInfoBean, stockFiveRangeInfoBean);
                }else{
                    refreshStockViewData(stockTradeInfoBean);
                }
                // Every usable push also ends the loading state, just as a snapshot does.
                IStockRefreshView stockRefreshView = (IStockRefreshView) mBaseView.get();
                if(stockRefreshView != null){
                    stockRefreshView.onLoadFinish();
                }
            }
        }
    }


    /**
     * Non-null exactly while the ranking receiver is registered.
     */
    private TcpStockOrderDataBroadcastReceive tcpStockOrderDataBroadcastReceive = null;
    public void registerTcpStockOrderDataBroadcastReceive() {
        if (tcpStockOrderDataBroadcastReceive == null) {
            tcpStockOrderDataBroadcastReceive = new TcpStockOrderDataBroadcastReceive();
            IntentFilter intentFilter = new IntentFilter();
            // Ranking pushes use their own action, so they never reach the trade receiver.
            intentFilter.addAction("com.evritec.sifa.stock_rank_received");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(tcpStockOrderDataBroadcastReceive, intentFilter);
        }
    }

    public void unRegisterTcpStockOrderDataBroadcastReceive() {
        if (tcpStockOrderDataBroadcastReceive != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(tcpStockOrderDataBroadcastReceive);
            tcpStockOrderDataBroadcastReceive = null;
        }
    }

    /**
     * Detaches both receivers. For a receiver that is not registered, the call does nothing.
     */
    public void unRegisterTcpBroadcastReceive(){
        unRegisterTcpDataBroadcastReceive();
        unRegisterTcpStockOrderDataBroadcastReceive();
    }

    class TcpStockOrderDataBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // A broadcast without the stockOrderInfos list is ignored, and loading is not ended.
            ArrayList<StockOrderInfo> stockOrderInfos = intent.getParcelableArrayListExtra("stockOrderInfos");
            if (stockOrderInfos != null) {
                // The pushed rows carry no stock names; the stock table has them.
                for (StockOrderInfo stockOrderInfo : stockOrderInfos) {
                    // An order entry without rows is skipped. Rows whose code and source match no
                    // known stock keep their name unchanged.
                    if (stockOrderInfo.getStockOrderRows() != null) {
                        for (StockOrderRowInfo row : stockOrderInfo.getStockOrderRows()) {
                            // The lookup uses both code and source, so the same code from two
                            // sources resolves separately.
                            Stock known = getStockByCode(row.getStock().getStockCode(), row.getStock().getSource());
                            if (known != null) {
                                row.getStock().setStockName(known.getStockName());
                            }
                        }
                    }
                }
                // The list is passed on only after the names are filled in, so the view always
                // receives the completed rows.
                refreshStockOrderInfoData(stockOrderInfos);
                IStockRefreshView stockRefreshView = (IStockRefreshView) mBaseView.get();
                if(stockRefreshView != null){
                    stockRefreshView.onLoadFinish();
                }
            }
        }
    }
}

/*
 * Loads minute trade data for the view's stock and shows the cached series on the view.
 * Construction reads the application cache for the stock. loadStockTimes then queues a
 * GetStockMinuteTradeRequest whose start time comes from the last cached entry. A non-empty OK
 * response is converted to StockTimes, the view registers its minute receiver, and
 * handleStockTimes stores the rows in the application cache and shows the whole cached list.
 * Single entries passed to the one-argument handleStockTimes take the same path.
 */
package com.evritec.sifa.presenter;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.ITimesChartView;
import com.evritec.sifa.volley.StockProtoBufRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:分时图view的Presenter
 */
public class TimesChartPresenter extends BasePresenter {
    public TimesChartPresenter(ITimesChartView mTimeChartView) {
        super(mTimeChartView);
        // 加载缓存数据
        loadCache();
    }

    /**
     * 加载缓存数据
     */
    private void loadCache() {
        ITimesChartView timesChartView = (ITimesChartView) mBaseView.get();
        // Does nothing without a view or a stock.
        if(timesChartView != null && timesChartView.getStock() != null){
            timesChartView.getMyApplication().getStockMinutes(timesChartView.getStock());
        }
    }

    /**
     * 请求分时数据
     */
    public void loadStockTimes() {
        ITimesChartView timesChartView = (ITimesChartView) mBaseView.get();
        // Both the view and its stock are checked here, because execGetStockMinuteTradeTask itself
        // checks only the view.
        if(timesChartView != null && timesChartView.getStock() != null){
            execGetStockMinuteTradeTask();
        }
    }

    /**
     * 分时数据任务
     */
    private void execGetStockMinuteTradeTask() {
        ITimesChartView timesChartView = (ITimesChartView) mBaseView.get();
        if(timesChartView != null){
            // The protobuf, including its start time, is built from the cache as it stands when
            // the request is created, not when it is sent.
            GetStockMinuteTradeRequest getStockMinuteTradeRequest = new GetStockMinuteTradeRequest(timesChartView.getStock());
            getStockMinuteTradeRequest.setTag(TAG);
            timesChartView.getMyApplication().getChartRequestQueue().add(getStockMinuteTradeRequest);
        }
    }

    // 拿到分时数据
    final class GetStockMinuteTradeRequest extends StockProtoBufRequest<StockTradeProPuf.GetStockMinuteTradeReq, StockTradeProPuf.GetStockMinuteTradeResp> {
        GetStockMinuteTradeRequest(final Stock stock) {
            super(getStockMinuteTradeReq(stock), new Response.Listener<StockTradeProPuf.GetStockMinuteTradeResp>() {
                @Override
                public void onResponse(StockTradeProPuf.GetStockMinuteTradeResp getStockMinuteTradeResp) {
                    XLog.d(TAG, "GetStockMinuteTradeRequest.onResponse.getStockMinuteTradeResp=" + getStockMinuteTradeResp);
                    if (getStockMinuteTradeResp != null && getStockMinuteTradeResp.hasResponse()) {
                        BaseAgreementProPuf.Response response = getStockMinuteTradeResp.getResponse();
                        // The return code must be OK and at least one trade row must be present.
                        // Otherwise nothing is registered, stored or shown.
                        if (response.getRetCode() == BaseAgreementProPuf.ResultCode.OK && getStockMinuteTradeResp.getTradeListList() != null && getStockMinuteTradeResp.getTradeListList().size() > 0) {
                            List<StockTimes> stockTimeses = new ArrayList<>();
                            // Each StockTradeInfo becomes one StockTimes, and the server's order
                            // is kept.
                            for (StockTradeProPuf.StockTradeInfo stockTradeInfo : getStockMinuteTradeResp.getTradeListList()) {
                                stockTimeses.add(BeanUtil.getStockTimes(stockTradeInfo));
                            }
                            // 注册分时广播接收器
                            ITimesChartView timesChartView = (ITimesChartView) mBaseView.get();
                            if(timesChartView != null){
                                // The view registers its receiver before the new rows are stored
                                // and shown.
                                timesChartView.registerTimesReceiver();
                            }
                            // 处理股票信息
                            handleStockTimes(stockTimeses);
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "GetStockMinuteTradeRequest.request=" + String.valueOf(request));
        }

        /**
         * Decodes the body with a fresh builder and takes cache metadata from the HTTP headers. A
         * body that cannot be decoded yields null rather than an error response.
         */
        @Override
        protected Response<StockTradeProPuf.GetStockMinuteTradeResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            Response<StockTradeProPuf.GetStockMinuteTradeResp> result;
            try {
                StockTradeProPuf.GetStockMinuteTradeResp getStockMinuteTradeResp = StockTradeProPuf.GetStockMinuteTradeResp.newBuilder().mergeFrom(response.data).build();
                result = Response.success(getStockMinuteTradeResp, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

    }

    // 传入股票,构建protobuf
    private StockTradeProPuf.GetStockMinuteTradeReq getStockMinuteTradeReq(Stock stock) {
        StockTradeProPuf.QueryStockInfo.Builder builder = StockTradeProPuf.QueryStockInfo.newBuilder();
        builder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        // The query names the stock and asks for the MINUTE type.
        builder.setQueryType(StockTradeProPuf.QueryType.MINUTE);
        ITimesChartView timesChartView = (ITimesChartView) mBaseView.get();
        if (timesChartView != null) {
            List<StockTimes> stockTimesList = timesChartView.getMyApplication().getStockMinutes(timesChartView.getStock());
            // With no cache, or an empty one, no start time is set at all.
            if (stockTimesList != null && stockTimesList.size() > 0) {
                // 从已缓存的最后一条分时数据开始请求
                StockTimes stockTimes = stockTimesList.get(stockTimesList.size() - 1);
                // The start time is the last entry's date and time joined by one space. For
                // example, with three cached entries, the entry at index 2 supplies both parts.
                builder.setStartTime(stockTimes.getDate() + " " + stockTimes.getTime());
            }
        }
        StockTradeProPuf.QueryStockInfo queryStockInfo = builder.build();
        StockTradeProPuf.GetStockMinuteTradeReq.Builder getStockMinuteTradeReq = StockTradeProPuf.GetStockMinuteTradeReq.newBuilder();
        // The query is wrapped together with the STOCK_MINUTE_API action header.
        getStockMinuteTradeReq.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.STOCK_MINUTE_API));
        getStockMinuteTradeReq.setQueryInfo(queryStockInfo);
        return getStockMinuteTradeReq.build();
    }

    // 单条分时数据
    public void handleStockTimes(StockTimes stockTimes) {
        // Wraps one entry in a one-element list, so single entries and full responses share the
        // list overload.
        List<StockTimes> stockTimesList = new ArrayList<>();
        stockTimesList.add(stockTimes);
        handleStockTimes(stockTimesList);
    }

    // 处理多条分时数据
    public void handleStockTimes(List<StockTimes> stockTimeses) {
        // Once the view is gone, nothing is saved, because both the stock and the cache are
        // reached through the view.
        ITimesChartView timesChartView = (ITimesChartView) mBaseView.get();
        if(timesChartView != null){
            // 保存分时数据
            timesChartView.getMyApplication().setStockMinutes(timesChartView.getStock(), stockTimeses);
            // 取出当前股票的所有分时数据并显示
            List<StockTimes> stockTimes = timesChartView.getMyApplication().getStockMinutes(timesChartView.getStock());
            // The view receives what getStockMinutes returns after the save, not the list passed
            // in, so setStockMinutes decides how the new rows combine with cached ones.
            timesChartView.setStockTimes(stockTimes);
        }
    }



}

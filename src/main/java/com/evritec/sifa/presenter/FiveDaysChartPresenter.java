/*
 * Keeps a five-day intraday chart filled for the view's stock. It uses two application caches as
 * shared state: a map from day key to that day's minute points, and a separate minute list for the
 * newest day. loadFiveTimes sends a small incremental MINUTE query when the cached five days look
 * complete, and a full FIVEDAY query otherwise. Both responses run in the request listeners,
 * register the view's receiver and pass the map to the view through setStockTimes.
 * handleStockTimes merges new points into the newest day and needs a non-empty five-day map
 * already cached.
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
import com.evritec.sifa.utils.StockUtil;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IFiveDaysChartView;
import com.evritec.sifa.volley.StockProtoBufRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FiveDaysChartPresenter extends BasePresenter {

    public FiveDaysChartPresenter(IFiveDaysChartView mFiveDaysChartView) {
        super(mFiveDaysChartView);
    }

    /**
     * Builds the incremental MINUTE query. When the application already holds minutes for the
     * view's stock, the last cached point's date and time, joined by a space, become the start
     * time, so the request covers points from there on. With no cached minutes, or once the view
     * is gone, no start time is set.
     */
    private StockTradeProPuf.GetStockMinuteTradeReq getStockMinuteTradeReq(Stock stock){
        StockTradeProPuf.QueryStockInfo.Builder builder = StockTradeProPuf.QueryStockInfo.newBuilder();
        builder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        builder.setQueryType(StockTradeProPuf.QueryType.MINUTE);

        IFiveDaysChartView fiveDaysChartView = (IFiveDaysChartView) mBaseView.get();
        if(fiveDaysChartView!=null && fiveDaysChartView.getMyApplication().getStockMinutes(fiveDaysChartView.getStock())!=null && fiveDaysChartView.getMyApplication().getStockMinutes(fiveDaysChartView.getStock()).size()>0){
            StockTimes stockTimes = fiveDaysChartView.getMyApplication().getStockMinutes(fiveDaysChartView.getStock()).get(fiveDaysChartView.getMyApplication().getStockMinutes(fiveDaysChartView.getStock()).size()-1);
            builder.setStartTime(stockTimes.getDate()+" "+stockTimes.getTime());
        }
        StockTradeProPuf.QueryStockInfo queryStockInfo = builder.build();

        StockTradeProPuf.GetStockMinuteTradeReq.Builder getStockMinuteTradeReq = StockTradeProPuf.GetStockMinuteTradeReq.newBuilder();
        getStockMinuteTradeReq.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.STOCK_MINUTE_API));
        getStockMinuteTradeReq.setQueryInfo(queryStockInfo);

        return getStockMinuteTradeReq.build();
    }

    /**
     * Entry point for the chart. Nothing happens when the view is gone or has no stock; otherwise
     * it queues either a MINUTE request or a FIVEDAY request, never both.
     */
    public void loadFiveTimes(){
        IFiveDaysChartView fiveDaysChartView = (IFiveDaysChartView) mBaseView.get();
        boolean canLoad = false;
        if(fiveDaysChartView != null && fiveDaysChartView.getStock() != null) {
            Map<String,List<StockTimes>> stocksFiveTimesMap = fiveDaysChartView.getMyApplication().getStockFiveMinutes(fiveDaysChartView.getStock());

            // The incremental path needs exactly five cached days; any other count falls through
            // to the full reload.
            if(stocksFiveTimesMap != null && stocksFiveTimesMap.size()==5){
                List<String> keys = new ArrayList<>();
                keys.addAll(stocksFiveTimesMap.keySet());
                // Keys are sorted as strings and the last one is taken as the newest day, the same
                // rule both response paths and handleStockTimes use.
                Collections.sort(keys);
                List<StockTimes> stockTimesesOne = stocksFiveTimesMap.get(keys.get(0));
                List<StockTimes> stockTimesesTwo = stocksFiveTimesMap.get(keys.get(1));
                List<StockTimes> stockTimesesThree = stocksFiveTimesMap.get(keys.get(2));
                List<StockTimes> stockTimesesFour = stocksFiveTimesMap.get(keys.get(3));
                List<StockTimes> stockTimesesFive = stocksFiveTimesMap.get(keys.get(4));

                // Each of the four older days must hold exactly StockUtil's full point count,
                // while the newest day only needs one point; a null or short older day forces the
                // full reload.
                if(stockTimesesOne!=null && stockTimesesOne.size() == StockUtil.getStockTimesCount() && stockTimesesTwo!=null && stockTimesesTwo.size() == StockUtil.getStockTimesCount() && stockTimesesThree!=null &&
                        stockTimesesThree.size() == StockUtil.getStockTimesCount() && stockTimesesFour!=null && stockTimesesFour.size() == StockUtil.getStockTimesCount() &&
                        stockTimesesFive!=null && stockTimesesFive.size()>0){
                    canLoad = true;
                    // A newest day that ends at 15:00:00 but is shorter than the full count has
                    // gaps, and one that does not start at 09:30:00 lacks its opening. In either
                    // case its list is emptied in place inside the cached map, and the MINUTE
                    // request is still sent.
                    if((stockTimesesFive.get(stockTimesesFive.size()-1).getTime().equals("15:00:00") && StockUtil.getStockTimesCount()!=stockTimesesFive.size()) || !stockTimesesFive.get(0).getTime().equals("09:30:00")){
                        stockTimesesFive.clear();
                    }

                    // The request body is built in the constructor through getStockMinuteTradeReq,
                    // so its start time comes from the minute cache as it is at this moment.
                    GetStockMinuteTradeRequest getStockMinuteTradeRequest = new GetStockMinuteTradeRequest(fiveDaysChartView.getStock());
                    getStockMinuteTradeRequest.setTag(TAG);
                    fiveDaysChartView.getMyApplication().getChartRequestQueue().add(getStockMinuteTradeRequest);

                }
            }

            if(!canLoad){ // 从网络获取五日 分时图
                execGetStockFiveMinuteTradeTask();
            }
        }
    }

    /**
     * Queues the full five-day reload. It is also called from the MINUTE response when the
     * returned points start on a day other than the newest cached key. Does nothing once the view
     * is gone.
     */
    private void execGetStockFiveMinuteTradeTask(){
        IFiveDaysChartView fiveDaysChartView = (IFiveDaysChartView) mBaseView.get();
        if(fiveDaysChartView!=null){
            GetStockFiveDayTradeRequest getStockFiveDayTradeRequest = new GetStockFiveDayTradeRequest(getStockFiveDayTradeReq(fiveDaysChartView.getStock()));
            getStockFiveDayTradeRequest.setTag(TAG);
            fiveDaysChartView.getMyApplication().getChartRequestQueue().add(getStockFiveDayTradeRequest);
        }
    }

    /**
     * The FIVEDAY query carries only the stock and the query type with no start time, and its
     * response replaces the cached day map with a new one.
     */
    private StockTradeProPuf.GetStockFiveDayTradeReq getStockFiveDayTradeReq(Stock stock){
        StockTradeProPuf.QueryStockInfo.Builder builder = StockTradeProPuf.QueryStockInfo.newBuilder();
        builder.setStockInfo(BeanUtil.getStockBaseInfo(stock));
        builder.setQueryType(StockTradeProPuf.QueryType.FIVEDAY);
        StockTradeProPuf.QueryStockInfo queryStockInfo = builder.build();

        StockTradeProPuf.GetStockFiveDayTradeReq.Builder getStockMinuteTradeReq = StockTradeProPuf.GetStockFiveDayTradeReq.newBuilder();
        getStockMinuteTradeReq.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_STOCK_FIVE_DAY_API));
        getStockMinuteTradeReq.setQueryInfo(queryStockInfo);

        return getStockMinuteTradeReq.build();
    }

    /**
     * Wraps a single point in a list so it goes through the same merge as a batch.
     */
    public void handleStockTimes(StockTimes stockTimes){
        List<StockTimes> stockTimesArray = new ArrayList<>();
        stockTimesArray.add(stockTimes);

        handleStockTimes(stockTimesArray);
    }

    /**
     * Stores the points in the application's minute cache first, then reads that cache back
     * instead of using the argument. Whatever the application keeps for the newest day is what
     * goes into the map.
     */
    public void handleStockTimes(List<StockTimes> stockTimeses){
        IFiveDaysChartView fiveDaysChartView = (IFiveDaysChartView) mBaseView.get();
        if(fiveDaysChartView!=null) {
            fiveDaysChartView.getMyApplication().setStockMinutes(fiveDaysChartView.getStock(), stockTimeses);
            Map<String,List<StockTimes>> stocksFiveTimesMap = fiveDaysChartView.getMyApplication().getStockFiveMinutes(fiveDaysChartView.getStock());
            // With a null or empty five-day map, the points only reach the minute cache and
            // nothing is redrawn.
            if(stocksFiveTimesMap!=null && stocksFiveTimesMap.size()>0){

                List<String> keys = new ArrayList<>();
                keys.addAll(stocksFiveTimesMap.keySet());
                Collections.sort(keys);

                // Only the newest day's entry is overwritten and the older days stay as they were.
                // For example, with five sorted keys, the fifth key's list is replaced by the
                // minute cache's list.
                stocksFiveTimesMap.put(keys.get(keys.size()-1),fiveDaysChartView.getMyApplication().getStockMinutes(fiveDaysChartView.getStock()));

                fiveDaysChartView.getMyApplication().setStockFiveMinutes(fiveDaysChartView.getStock(),stocksFiveTimesMap);
                fiveDaysChartView.setStockTimes(fiveDaysChartView.getMyApplication().getStockFiveMinutes(fiveDaysChartView.getStock())); // 画五日 分时图
            }
        }
    }

    /**
     * Volley request for the incremental MINUTE query. Its listener decides whether the fetched
     * points extend the newest cached day or mean that the cache is behind.
     */
    final class GetStockMinuteTradeRequest extends StockProtoBufRequest<StockTradeProPuf.GetStockMinuteTradeReq, StockTradeProPuf.GetStockMinuteTradeResp>{

        GetStockMinuteTradeRequest(Stock stock) {
            super(getStockMinuteTradeReq(stock), new Response.Listener<StockTradeProPuf.GetStockMinuteTradeResp>() {
                @Override
                public void onResponse(StockTradeProPuf.GetStockMinuteTradeResp getStockMinuteTradeResp) {
                    XLog.d(TAG,"GetStockMinuteTradeRequest.onResponse.getStockMinuteTradeResp="+getStockMinuteTradeResp);
                    // A null response, a missing response header or any code other than OK is
                    // dropped here without action; request errors go to myErrorListener instead.
                    if(getStockMinuteTradeResp!=null && getStockMinuteTradeResp.hasResponse() && getStockMinuteTradeResp.getResponse().getRetCode()== BaseAgreementProPuf.ResultCode.OK){
                        List<StockTimes> stockTimeses = new ArrayList<>();
                        if(getStockMinuteTradeResp.getTradeListList()!=null && getStockMinuteTradeResp.getTradeListList().size()>0){
                            for (StockTradeProPuf.StockTradeInfo stockTradeInfo : getStockMinuteTradeResp.getTradeListList()) {
                                stockTimeses.add(BeanUtil.getStockTimes(stockTradeInfo));
                            }
                        }

                        IFiveDaysChartView fiveDaysChartView = (IFiveDaysChartView) mBaseView.get();
                        if(fiveDaysChartView != null ) {
                            fiveDaysChartView.registerTimesReceiver(); // 当获取分时图后，就注册接收器，为后续更新做准备
                            Map<String, List<StockTimes>> stocksFiveTimesMap = fiveDaysChartView.getMyApplication().getStockFiveMinutes(fiveDaysChartView.getStock());

                            // Unless exactly five days are cached, the fetched points are not
                            // used.
                            if(stocksFiveTimesMap !=null && stocksFiveTimesMap.size() == 5) {

                                List<String> keys = new ArrayList<>();
                                keys.addAll(stocksFiveTimesMap.keySet());
                                Collections.sort(keys);

                                // An empty result leaves the caches and the chart unchanged.
                                if (stockTimeses.size() > 0) {
                                    // If the first point's date differs from the newest cached
                                    // key, the whole five days are reloaded instead of merged.
                                    if(!stockTimeses.get(0).getDate().equals(keys.get(keys.size()-1))){
                                        execGetStockFiveMinuteTradeTask();
                                    } else { // 处理 分时图
                                        handleStockTimes(stockTimeses);
                                    }
                                }
                            }
                        }

                    }
                }
            }, myErrorListener);
            XLog.d(TAG,"GetStockMinuteTradeRequest.request="+request);
        }

        /**
         * Decodes the body as the protobuf response. On a parse failure it prints the trace and
         * returns null instead of a Response; on success it attaches the cache headers parsed from
         * the HTTP response.
         */
        @Override
        protected Response<StockTradeProPuf.GetStockMinuteTradeResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            StockTradeProPuf.GetStockMinuteTradeResp getStockMinuteTradeResp;
            try {
                getStockMinuteTradeResp = StockTradeProPuf.GetStockMinuteTradeResp.newBuilder().mergeFrom(response.data).build();
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }

            return Response.success(getStockMinuteTradeResp,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Volley request for the full FIVEDAY reload, which rebuilds both the day map and the newest
     * day's minute list.
     */
    final class GetStockFiveDayTradeRequest extends StockProtoBufRequest<StockTradeProPuf.GetStockFiveDayTradeReq, StockTradeProPuf.GetStockFiveDayTradeResp>{
        public GetStockFiveDayTradeRequest(StockTradeProPuf.GetStockFiveDayTradeReq data) {
            super( data, new Response.Listener<StockTradeProPuf.GetStockFiveDayTradeResp>() {
                @Override
                public void onResponse(StockTradeProPuf.GetStockFiveDayTradeResp getStockFiveDayTradeResp) {
                    XLog.d(TAG,"GetStockFiveDayTradeRequest.onResponse.getStockFiveDayTradeResp="+getStockFiveDayTradeResp);
                    if(getStockFiveDayTradeResp!=null && getStockFiveDayTradeResp.hasResponse() && getStockFiveDayTradeResp.getResponse().getRetCode()== BaseAgreementProPuf.ResultCode.OK){
                        // A new HashMap replaces the cached map, so days absent from the response
                        // are dropped. An OK response with no days stores an empty map and leaves
                        // the minute cache unchanged.
                        Map<String,List<StockTimes>> listStockTimesMap = new HashMap<>();
                        if(getStockFiveDayTradeResp.getFiveDayTradeListList()!=null && getStockFiveDayTradeResp.getFiveDayTradeListList().size()>0){
                            for (StockTradeProPuf.FiveDayTrade fiveDayTrade : getStockFiveDayTradeResp.getFiveDayTradeListList()) {
                                List<StockTimes> stockTimeses = new ArrayList<>();
                                for (StockTradeProPuf.StockTradeInfo stockTradeInfo : fiveDayTrade.getTradeListList()) {
                                    stockTimeses.add(BeanUtil.getStockTimes(stockTradeInfo));
                                }
                                // Entries are keyed by each day's date; if two entries share a
                                // date, only the later one is kept.
                                listStockTimesMap.put(fiveDayTrade.getDate(),stockTimeses);
                            }
                        }

                        IFiveDaysChartView fiveDaysChartView = (IFiveDaysChartView) mBaseView.get();
                        if(fiveDaysChartView!=null) {
                            fiveDaysChartView.registerTimesReceiver(); // 当获取五日周分时图， 注册接收器，为更新做准备

                            fiveDaysChartView.getMyApplication().setStockFiveMinutes(fiveDaysChartView.getStock(),listStockTimesMap);
                            // The newest day is today's minutes, which a pushed minute extends (handleStockTimes).
                            List<String> days = new ArrayList<>(listStockTimesMap.keySet());
                            Collections.sort(days);
                            if (days.size() > 0) {
                                // A copy is stored so the minute cache and the map's newest entry
                                // are separate lists; handleStockTimes later writes the minute
                                // cache back into the map.
                                fiveDaysChartView.getMyApplication().setStockMinutes(fiveDaysChartView.getStock(), new ArrayList<>(listStockTimesMap.get(days.get(days.size() - 1))));
                            }
                            // The redraw reads the map back from the application instead of using
                            // the local one.
                            fiveDaysChartView.setStockTimes(fiveDaysChartView.getMyApplication().getStockFiveMinutes(fiveDaysChartView.getStock()));
                        }

                    }
                }
            }, myErrorListener);
            XLog.d(TAG,"GetStockFiveDayTradeRequest.request="+request);
        }

        @Override
        protected Response<StockTradeProPuf.GetStockFiveDayTradeResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            StockTradeProPuf.GetStockFiveDayTradeResp getStockFiveDayTradeResp;
            try {
                getStockFiveDayTradeResp = StockTradeProPuf.GetStockFiveDayTradeResp.newBuilder().mergeFrom(response.data).build();
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }

            return Response.success(getStockFiveDayTradeResp,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}

/*
 * Drives a watchlist screen: it keeps three fixed market indexes and the user's saved stocks,
 * requests quote snapshots through protobuf Volley requests, then listens for pushed quote
 * broadcasts and merges both into the index grid and the stock list of an IMyStockView.
 * refreshStockList starts the flow: it adds any unsaved index to the request, and a usable
 * response goes to handleStockTimes and registers the broadcast receiver, which later feeds the
 * same handler. handleStockTimes updates the index entries and passes watchlist quotes to
 * refreshStockView, which rebuilds the rows in saved order, stores that order in initStockTimeses,
 * and reapplies any active price or range sort. priceOrder and rangeOrder each step through
 * "default", "asc" and "desc" on clicks, and each sort click resets the other to "default". Every
 * view access goes through mBaseView.get() and is skipped when that yields null. Logged-in users
 * also get new-message and discussion-count requests on a separate queue.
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
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.MainGridViewItemBean;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.beans.UserStock;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IMyStockView;
import com.evritec.sifa.volley.StockProtoBufRequest;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于mvp,该类是presenter部分
 * 自选股完整数据列表栏目下的加载数据类
 *
 */
public class MyStockPresenter extends BasePresenter {

    /**
     * 控制列表每次点击排序的顺序
     */
    private String priceOrder="default";
    /**
     * Same three states as priceOrder, for the change-percentage column; a sort click on either
     * column moves it one step and sets the other back to "default".
     */
    private String rangeOrder="default";

    /**
     * 价格比较器
     */
    private StockTimesPriceComparator mStockTimesPriceComparator = new StockTimesPriceComparator();
    /**
     * 涨跌幅比较器
     */
    private StockTimesRangeComparator mStockTimesRangeComparator = new StockTimesRangeComparator();

    /**
     * 默认的大盘数据
     */
    private List<StockTimes> defaultStockTimeses = new ArrayList<>();
    /**
     * Watchlist rows in saved order, held apart from the list on screen so a sort can be undone;
     * rewritten by loadUserStockList and refreshStockView and handed back to the view when a
     * column cycles to "default".
     */
    private List<StockTimes> initStockTimeses = new ArrayList<>();
    /**
     * Null while no push receiver is registered; the register and unregister methods test this
     * field so repeat calls do nothing.
     */
    private TcpDataBroadcastReceive tcpDataBroadcastReceive;
    /**
     * Shared by the message and discussion-count requests; each quote request builds its own
     * listener instead.
     */
    private StockTimesErrorListener stockTimesErrorListener;

    /**
     * The index entries are filled here so the grid can show names before any quote arrives.
     */
    public MyStockPresenter(IMyStockView mMyStockView) {
        super(mMyStockView);
        tcpDataBroadcastReceive = null;
        stockTimesErrorListener = new StockTimesErrorListener(TAG,mMyStockView);
        initDefaultStocks();
    }


    /**
     * Returns the live list, not a copy; handleStockTimes swaps its contents on every quote
     * update, so a caller holding it sees those changes.
     */
    public List<StockTimes> getDefaultStockTimeses() {
        return defaultStockTimeses;
    }

    /**
     * Each entry carries only a Stock, so the grid can list the indexes before quotes come in;
     * handleStockTimes replaces an entry with the received one while its open is not above zero.
     */
    private void initDefaultStocks(){
        Stock shStock = new Stock();
        shStock.setSource("SH");
        shStock.setStockName("上证指数");
        shStock.setStockCode("000001");
        shStock.setStatus(EnumUtil.StockStatus.normal.name());
        shStock.setStockType(EnumUtil.StockType.INDEX.name());
        Stock szzxbStock = new Stock();
        szzxbStock.setSource("SZ");
        szzxbStock.setStockName("创业板指");
        szzxbStock.setStockCode("399006");
        szzxbStock.setStatus(EnumUtil.StockStatus.normal.name());
        szzxbStock.setStockType(EnumUtil.StockType.INDEX.name());
        Stock szczStock = new Stock();
        szczStock.setSource("SZ");
        szczStock.setStockName("深证成指");
        szczStock.setStockCode("399001");
        szczStock.setStatus(EnumUtil.StockStatus.normal.name());
        szczStock.setStockType(EnumUtil.StockType.INDEX.name());
        StockTimes stockTimes1 = new StockTimes();
        stockTimes1.setStock(shStock);
        StockTimes stockTimes2 = new StockTimes();
        stockTimes2.setStock(szzxbStock);
        StockTimes stockTimes3 = new StockTimes();
        stockTimes3.setStock(szczStock);
        // Grid order is fixed here as 000001, 399006, 399001, because handleStockTimes walks this
        // list rather than the incoming data.
        defaultStockTimeses.add(stockTimes1);
        defaultStockTimeses.add(stockTimes2);
        defaultStockTimeses.add(stockTimes3);
    }

    /**
     * 获取本地自选股 列表数据
     */
    private List<UserStock> getUserStockList() {
        return getUserStockModel().getUserStockList();
    }

    /**
     * 加载本地自选股 数据，以初始化【自选股】列表
     */
    public void loadUserStockList() {
        // Shows saved stocks as rows without quotes, as on first load or after a failed quote
        // request; with no saved stocks the view is left unchanged.
        List<UserStock> userStockList = getUserStockList();
        if (userStockList != null && userStockList.size() > 0) {
            List<StockTimes> stockTimesList = new ArrayList<>();
            for (UserStock userStock : userStockList) {
                StockTimes stockTimes = new StockTimes();
                stockTimes.setStock(userStock.getStock());
                stockTimesList.add(stockTimes);
            }

            // Cleared before refill so rows of stocks removed since the last load do not linger in
            // the saved order.
            if(!initStockTimeses.isEmpty()){
                initStockTimeses.clear();
            }

            // When the view is gone, initStockTimeses stays empty and the sort states are not
            // reset.
            IMyStockView mIMyStockView = (IMyStockView)mBaseView.get();
            if (mIMyStockView!=null) {
                // initStockTimeses and the adapter get separate lists holding the same objects, so
                // sorting the adapter list in place leaves the saved order intact.
                initStockTimeses.addAll(stockTimesList);
                mIMyStockView.setListAdapter(stockTimesList);//自选股数据初始化
                // The new rows are in saved order, so both columns go back to their unsorted state
                // and icons.
                priceOrder = "default";//价格排序箭头恢复默认显示
                rangeOrder = "default";//涨跌幅排序箭头恢复默认显示
                mIMyStockView.setHeaderPriceDefaultIcon();
                mIMyStockView.setHeaderRangeDefaultIcon();
            }
        }
    }

    /**
     * 加载默认的大盘数据
     */
    public void loadGridViewData() {
        // Each index entry is wrapped with type "stock" and shown as it stands, quotes or not.
        List<MainGridViewItemBean> data = new ArrayList<>();
        for (StockTimes stockTimes : defaultStockTimeses) {
            MainGridViewItemBean mainGridViewItemBean = new MainGridViewItemBean();
            mainGridViewItemBean.setType("stock");
            mainGridViewItemBean.setStockTimes(stockTimes);
            data.add(mainGridViewItemBean);
        }
        IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
        if(mIMyStockView!=null){
            mIMyStockView.setGridView(data);
        }
    }

    public void refreshStockList() {

        // The three index Stocks are always part of the quote request, whether or not the user
        // saved them.
        List<Stock> defaultStocks = new ArrayList<>();
        for (StockTimes stockTimes : defaultStockTimeses) {
            defaultStocks.add(stockTimes.getStock());
        }
        List<UserStock> userStockList = getUserStockList();
        // Without saved stocks only the three indexes are requested, and no discussion counts are
        // asked for.
        if (userStockList == null || userStockList.size() == 0) {
            //本地无自选股时，只请求默认大盘数据
            execGetStockTradeInfoTask(defaultStocks);
        } else {
            //把自选股列表里缺少的默认大盘加入列表，再一起请求行情
            for (Stock defaultStock : defaultStocks) {
                // Membership is decided by Stock.equals, so an index the user already saved is not
                // requested twice; each index with no equal saved entry is appended.
                boolean containFlag=false;
                for (UserStock userStock : userStockList) {
                    if(userStock.getStock().equals(defaultStock)){
                        containFlag=true;
                        break;
                    }
                }
                if(!containFlag){
                    UserStock userStock = new UserStock();
                    userStock.setStock(defaultStock);
                    // The appended entries go into the list returned by the model; here they only
                    // widen the quote request.
                    userStockList.add(userStock);
                }
            }
            // Quotes and discussion counts are requested one after the other; both answer
            // asynchronously through their listeners.
            execTask(userStockList);
            loadStockDiscussCount();
        }
    }

    /**
     * 功能：删除一个自选股
     */
    public void deleteUserStock(String stockCode,String source){

        // Logged in, the row is only marked DELETE and a sync follows; logged out, it is removed
        // from local storage at once.
        if(isUserLogin()){
            getUserStockModel().updateUserStockStatus(stockCode, source, UserStock.Status.DELETE);
            syncUserStockDelete();
        }else {
            getUserStockModel().deleteUserStock(stockCode,source);
        }

        // Reads the model again after the change; when no saved stock remains the view's refresh
        // is stopped.
        List<UserStock> userStockList = getUserStockModel().getUserStockList();
        if (userStockList == null || userStockList.size() == 0) {
            IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
            if(mIMyStockView!=null){
                mIMyStockView.stopRefresh();
            }
        }
    }

    /**
     * Flattens the user stocks to their Stock values and requests quotes for all of them in one
     * request.
     */
    private void execTask(List<UserStock> userStockList) {
        List<Stock> stockList = new ArrayList<>();
        for (UserStock userStock : userStockList) {
            stockList.add(userStock.getStock());
        }
        execGetStockTradeInfoTask(stockList);
    }

    /**
     * 自选股分时数组排序 , 用于排序价格
     */
    public void sortByPrice(List<StockTimes> data) {
        // Sorts data in place by ascending price, then applies the click step: default→asc keeps
        // it, asc→desc reverses it, desc→default shows initStockTimeses instead. E.g. saved prices
        // 10, 5, 8: first click 5, 8, 10; second 10, 8, 5; third 10, 5, 8 again.
        if (data != null && data.size() > 0) {
            Collections.sort(data, mStockTimesPriceComparator);

            IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
            if (mIMyStockView!= null) {
                if ("asc".equals(priceOrder)) {
                    priceOrder="desc";
                    Collections.reverse(data);
                    mIMyStockView.setHeaderPriceDownIcon();

                }else if("default".equals(priceOrder)){
                    mIMyStockView.setHeaderPriceUpIcon();
                    priceOrder="asc";
                }else if ("desc".equals(priceOrder)){
                    mIMyStockView.setListAdapter(initStockTimeses);//恢复默认
                    mIMyStockView.setHeaderPriceDefaultIcon();
                    priceOrder="default";
                }
                // Any price click resets the range column so only one sort is active, which
                // refreshStockView relies on when it chooses which sort to reapply.
                mIMyStockView.setHeaderRangeDefaultIcon();
                rangeOrder="default";
                // The asc and desc steps reorder data in place without calling setListAdapter, so
                // the view is told to redraw here.
                mIMyStockView.notifyAdapterData();
            }
        }
    }

    /**
     * Reapplies the current price order to fresh rows without moving the click state: desc
     * reverses the ascending sort, asc keeps it, default shows initStockTimeses; unlike
     * sortByPrice it hands the list to setListAdapter and sets no icons.
     */
    public void updateByPrice(List<StockTimes> data){
        if(data!=null && data.size()>0){
            Collections.sort(data, mStockTimesPriceComparator);

            IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
            if (mIMyStockView!= null) {
                if ("desc".equals(priceOrder)) {
                    Collections.reverse(data);
                    mIMyStockView.setListAdapter(data);
                }else if("default".equals(priceOrder)){
                            mIMyStockView.setListAdapter(initStockTimeses);//恢复默认
                }else if ("asc".equals(priceOrder)){
                    mIMyStockView.setListAdapter(data);
                }
            }
        }

    }

    /**
     * 自选股分时数组排序 , 用于排序涨跌幅
     */
    public void sortByRange(List<StockTimes> data) {

        // Same three-step cycle as sortByPrice for change percentage; rows without a valid price
        // or previous close sort first in asc and last in desc.
        if (data != null && data.size() > 0) {
            Collections.sort(data, mStockTimesRangeComparator);

            IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
            if (mIMyStockView!= null) {
                if ("asc".equals(rangeOrder)) {
                    rangeOrder="desc";
                    Collections.reverse(data);
                    mIMyStockView.setHeaderRangeDownIcon();

                }else if("default".equals(rangeOrder)){
                    rangeOrder="asc";
                    mIMyStockView.setHeaderRangeUpIcon();
                }else if ("desc".equals(rangeOrder)) {
                    rangeOrder="default";
                    mIMyStockView.setListAdapter(initStockTimeses);//恢复默认
                    mIMyStockView.setHeaderRangeDefaultIcon();
                }
                // A range click resets the price column, keeping at most one column sorted.
                priceOrder="default";
                mIMyStockView.setHeaderPriceDefaultIcon();
                mIMyStockView.notifyAdapterData();
            }

        }
    }

    /**
     * Mirrors updateByPrice for the change-percentage order, leaving rangeOrder as it is.
     */
    public void updateByRange(List<StockTimes> data){
        if (data != null && data.size() > 0) {
            Collections.sort(data, mStockTimesRangeComparator);

            IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
            if (mIMyStockView!= null) {
                if ("desc".equals(rangeOrder)) {
                    Collections.reverse(data);
                    mIMyStockView.setListAdapter(data);
                }else if("default".equals(rangeOrder)){
                    mIMyStockView.setListAdapter(initStockTimeses);//恢复默认
                }else if ("asc".equals(rangeOrder)) {
                    mIMyStockView.setListAdapter(data);
                }
            }
        }
    }

    public void loadUserMessageList() {

        // Logged-out users get null messages and no request is sent.
        IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
        if (mIMyStockView!=null) {
            if (isUserLogin()) {
                QueryUserMessageListRequest userRequest = new QueryUserMessageListRequest(getQueryUserMessageListReq());
                userRequest.setTag(TAG);
                mIMyStockView.getMyApplication().getUserQueue().add(userRequest);
            } else {
                mIMyStockView.setMessageses(null);
            }
        }
    }

    /**
     * Asks only for new messages, as page 1 sized Integer.MAX_VALUE, so all of them come in one
     * response.
     */
    private MemberProPuf.QueryUserMessageListReq getQueryUserMessageListReq() {
        MemberProPuf.QueryUserMessageListReq.Builder builder = MemberProPuf.QueryUserMessageListReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_USER_MESSAGE_LIST));
        builder.setMessageStatus(MemberProPuf.MessageStatus.NEW_MSG);
        builder.setUserToken(getUserToken());
        BaseAgreementProPuf.PageInfo.Builder pageBuilder = BaseAgreementProPuf.PageInfo.newBuilder();
        pageBuilder.setPageNum(1);
        pageBuilder.setPageSize(Integer.MAX_VALUE);
        builder.setPageInfo(pageBuilder.build());
        return builder.build();
    }
    /**
     * Its listener turns an OK response into UserMessage beans; a null or non-OK response leaves
     * the view untouched and does not call onLoadFinish from here.
     */
    final class QueryUserMessageListRequest extends
            UserProtoBufRequest<MemberProPuf.QueryUserMessageListReq, MemberProPuf.QueryUserMessageListResp> {

        public QueryUserMessageListRequest(MemberProPuf.QueryUserMessageListReq data) {
            super(data, new Response.Listener<MemberProPuf.QueryUserMessageListResp>() {

                @Override
                public void onResponse(MemberProPuf.QueryUserMessageListResp response) {
                    XLog.d(TAG,"QueryUserMessageListRequest.onResponse.queryUserMessageListResp="+response);
                    // An OK result with no messages still delivers an empty list, which differs
                    // from the null sent to logged-out users.
                    if (response != null && response.hasResponse() && response.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        List<MemberProPuf.UserMessage> userMessageList = response.getMessageListList();
                        ArrayList<UserMessage> userMessageses = new ArrayList<UserMessage>();
                        if (userMessageList != null && userMessageList.size() > 0) {
                            for (MemberProPuf.UserMessage userMessage : userMessageList) {
                                userMessageses.add(BeanUtil.getUserMessage(userMessage));
                            }
                        }

                        IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
                        if (mIMyStockView!=null) {
                            mIMyStockView.setMessageses(userMessageses);
                            mIMyStockView.refreshUserMessageDelay();
                            mIMyStockView.onLoadFinish();
                        }
                    }

                }
            }, stockTimesErrorListener);
            //日志中不输出用户令牌
            XLog.d(TAG,"QueryUserMessageListRequest.request="+data.toBuilder().clearUserToken().build());
        }

        /**
         * Parses the body as the response message; on InvalidProtocolBufferException it prints the
         * trace and returns null instead of a Response.
         */
        @Override
        protected Response<MemberProPuf.QueryUserMessageListResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            MemberProPuf.QueryUserMessageListResp resp = null;
            try {
                resp = MemberProPuf.QueryUserMessageListResp.newBuilder().mergeFrom(
                        response.data).build();
                return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Logged-out users get an empty map, so no counts are shown and no request is sent.
     */
    public void loadStockDiscussCount() {

        IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
        if (mIMyStockView!=null) {
            if (isUserLogin()) {
                QureyStockDiscussCountRequest userRequest = new QureyStockDiscussCountRequest(getQureyStockDiscussCountReq());
                userRequest.setTag(TAG);
                mIMyStockView.getMyApplication().getUserQueue().add(userRequest);
            } else {
                Map<Stock, Integer> stockDiscussCountMap = new HashMap<Stock, Integer>();
                // 0，空状态
                mIMyStockView.setStockDiscussCount(stockDiscussCountMap);
            }
        }
    }

    /**
     * Same paging as the message query: page 1 with Integer.MAX_VALUE entries, so every count
     * comes at once.
     */
    private MemberProPuf.QureyStockDiscussCountReq getQureyStockDiscussCountReq() {
        MemberProPuf.QureyStockDiscussCountReq.Builder builder = MemberProPuf.QureyStockDiscussCountReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.QUERY_STOCK_DISCUSS_COUNT));
        builder.setUserToken(getUserToken());
        BaseAgreementProPuf.PageInfo.Builder pageBuilder = BaseAgreementProPuf.PageInfo.newBuilder();
        pageBuilder.setPageNum(1);
        pageBuilder.setPageSize(Integer.MAX_VALUE);
        builder.setPageInfo(pageBuilder.build());
        return builder.build();
    }

    /**
     * An OK response with an empty count list sends nothing to the view, so earlier counts stay
     * shown and onLoadFinish is not called.
     */
    final class QureyStockDiscussCountRequest extends
            UserProtoBufRequest<MemberProPuf.QureyStockDiscussCountReq, MemberProPuf.QureyStockDiscussCountResp> {

        public QureyStockDiscussCountRequest(MemberProPuf.QureyStockDiscussCountReq data) {
            super(data, new Response.Listener<MemberProPuf.QureyStockDiscussCountResp>() {

                @Override
                public void onResponse(MemberProPuf.QureyStockDiscussCountResp response) {
                    XLog.d(TAG,"QureyStockDiscussCountRequest.onResponse.qureyStockDiscussCountResp="+response);
                    if (response != null && response.hasResponse() && response.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                        List<MemberProPuf.StockDiscussCount> stockDiscussCountList = response.getStockDiscussCountList();
                        if (stockDiscussCountList != null && stockDiscussCountList.size() > 0) {
                            Map<Stock, Integer> stockDiscussCountMap = new HashMap<Stock, Integer>();
                            for (MemberProPuf.StockDiscussCount stockDiscussCount : stockDiscussCountList) {
                                // Keyed by the converted Stock; if two entries give equal keys,
                                // the later count replaces the earlier one.
                                stockDiscussCountMap.put(BeanUtil.getStock(stockDiscussCount.getStockBaseInfo()), stockDiscussCount.getNewDiscussCount());
                            }

                            IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
                            if (mIMyStockView!=null) {
                                mIMyStockView.setStockDiscussCount(stockDiscussCountMap);
                                mIMyStockView.onLoadFinish();
                            }
                        }
                    }
                }
            }, stockTimesErrorListener);
            //日志中不输出用户令牌
            XLog.d(TAG,"QureyStockDiscussCountRequest.request="+data.toBuilder().clearUserToken().build());
        }

        /**
         * Same parse-or-null handling as the message request's doParse.
         */
        @Override
        protected Response<MemberProPuf.QureyStockDiscussCountResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            MemberProPuf.QureyStockDiscussCountResp resp = null;
            try {
                resp = MemberProPuf.QureyStockDiscussCountResp.newBuilder().mergeFrom(
                        response.data).build();
                return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 发送股票行情查询请求
     */
    public void execGetStockTradeInfoTask(List<Stock> stockList) {
        // Quote requests go to the chart queue, not the user queue used for messages and counts;
        // nothing is sent while the view is gone.
        IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
        if (mIMyStockView!=null) {
            GetStockTradeInfoRequest mRequest = new GetStockTradeInfoRequest(stockList);
            mRequest.setTag(TAG);
            mIMyStockView.getMyApplication().getChartRequestQueue().add(mRequest);
        }
    }

    /**
     * Builds one request naming every stock, in the order of stockList.
     */
    private StockTradeProPuf.GetStockTradeInfoReq getStockTradeInfoReq(List<Stock> stockList){
        StockTradeProPuf.GetStockTradeInfoReq.Builder builder = StockTradeProPuf. GetStockTradeInfoReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.GET_STOCK_TRADE_API));
        List<StockCodeInfoProPuf.StockBaseInfo> stockBaseInfoList = new ArrayList<StockCodeInfoProPuf.StockBaseInfo>();
        for (Stock stock : stockList) {
            stockBaseInfoList.add(BeanUtil.getStockBaseInfo(stock));
        }
        builder.addAllStockInfo(stockBaseInfoList);
        return builder.build();
    }

    /**
     * Carries the quote snapshot for a stock list; success feeds handleStockTimes and failure
     * redraws the screen without quotes.
     */
    final class GetStockTradeInfoRequest extends StockProtoBufRequest<StockTradeProPuf.GetStockTradeInfoReq, StockTradeProPuf.GetStockTradeInfoResp> {

        GetStockTradeInfoRequest(List<Stock> stockList) {
            super(getStockTradeInfoReq(stockList), new Response.Listener<StockTradeProPuf.GetStockTradeInfoResp>() {

                @Override
                public void onResponse(StockTradeProPuf.GetStockTradeInfoResp getStockTradeInfoResp) {

                    XLog.d(TAG,"GetStockTradeInfoRequest.onResponse.getStockTradeInfoResp="+getStockTradeInfoResp);
                    // Only an OK response with at least one trade entry updates data; in every
                    // response case onLoadFinish is called afterwards to end loading.
                    if (getStockTradeInfoResp != null
                            && getStockTradeInfoResp.hasResponse()
                            && getStockTradeInfoResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK
                            && getStockTradeInfoResp.getTradeListList() != null
                            && getStockTradeInfoResp.getTradeListList().size() > 0) {

                        List<StockTimes> stockTimesList = new ArrayList<>();
                        for (StockTradeProPuf.StockTradeInfo stockTradeInfo : getStockTradeInfoResp.getTradeListList()) {
                            stockTimesList.add(BeanUtil.getStockTimes(stockTradeInfo));
                        }
                        handleStockTimes(stockTimesList);
                        // The push receiver is registered only after a usable snapshot; later
                        // calls are ignored by its null check.
                        registerTcpDataBroadcastReceive();
                    }

                    IMyStockView mIMyStockView = (IMyStockView)mBaseView.get();
                    if (null != mIMyStockView){
                        mIMyStockView.onLoadFinish();
                    }
                }
            }, new StockTimesErrorListener(TAG,(IMyStockView)mBaseView.get()) {
                // After the base handling ends loading, the saved stocks and index grid are
                // redrawn from local data, so the screen still lists them; this also resets both
                // sort columns. The view here is the one held when the request was built.
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    loadUserStockList();
                    loadGridViewData();
                }
            });
            XLog.d(TAG,"GetStockTradeInfoRequest.request="+request);
        }

        @Override
        protected Response<StockTradeProPuf.GetStockTradeInfoResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            StockTradeProPuf.GetStockTradeInfoResp resp = null;
            try {
                resp = StockTradeProPuf.GetStockTradeInfoResp.newBuilder().mergeFrom(
                        response.data).build();
                return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Only broadcasts with this action reach the receiver, and LocalBroadcastManager limits them
     * to this app's process.
     */
    public void registerTcpDataBroadcastReceive() {
        if (tcpDataBroadcastReceive == null) {
            tcpDataBroadcastReceive = new TcpDataBroadcastReceive();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evritec.sifa.stock_lastest_received");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(tcpDataBroadcastReceive, filter);//注册本地广播监听器
        }
    }

    /**
     * Clearing the field lets a later register call add a receiver again; a second unregister call
     * does nothing.
     */
    public void unRegisterTcpDataBroadcastReceive() {
        if (tcpDataBroadcastReceive != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(tcpDataBroadcastReceive);
            tcpDataBroadcastReceive = null;
        }
    }

    /**
     * Expects a parcelable ArrayList extra named "stockTimes"; a broadcast without it is ignored
     * and loading is not ended.
     */
    class TcpDataBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<StockTimes> stockTimes = intent.getParcelableArrayListExtra("stockTimes");
            if (stockTimes != null) {
                // Pushed entries go through the same merge as the snapshot response.
                handleStockTimes(stockTimes);
                IMyStockView mIMyStockView = (IMyStockView)mBaseView.get();
                if (null != mIMyStockView){
                    mIMyStockView.onLoadFinish();
                }

            }

        }
    }


    /**
     * 更新自选大盘和股票的分时数据
     */
    private void handleStockTimes(List<StockTimes> stockTimes) {

        // Merges incoming entries first into the three index entries and then into the watchlist;
        // nothing happens while the view is gone.
        IMyStockView  mIMyStockView = (IMyStockView)mBaseView.get();
        if (mIMyStockView!= null) {
            List<MainGridViewItemBean> data = new ArrayList<MainGridViewItemBean>();
            List<StockTimes> gridViewStockTimesList = new ArrayList<StockTimes>();
            // Walks the defaults, not the incoming list, so the grid keeps its fixed order and
            // incoming stocks that are not indexes are skipped here.
            for (StockTimes defaultStockTimes : defaultStockTimeses) {
                boolean isContains = false;
                for(StockTimes tcpResult : stockTimes){
                    if (defaultStockTimes.getStock().equals(tcpResult.getStock())) {
                        isContains = true;
                        // An index that already has open above zero keeps its object and other
                        // fields, taking only status (lowercased), price, zde and zdf; e.g. open
                        // 3000 with a pushed price 3010 keeps open 3000 and shows 3010. Otherwise
                        // the incoming object replaces it whole.
                        if (defaultStockTimes.getOpen() > 0) {//上次已经获取到了有效数据，本次只更新状态和报价
                            defaultStockTimes.getStock().setStatus(tcpResult.getStock().getStatus().toLowerCase());
                            defaultStockTimes.setPrice(tcpResult.getPrice());
                            defaultStockTimes.setZde(tcpResult.getZde());
                            defaultStockTimes.setZdf(tcpResult.getZdf());
                            gridViewStockTimesList.add(defaultStockTimes);
                        } else {//上次无数据，本次初始化
                            gridViewStockTimesList.add(tcpResult);
                        }
                        break;
                    }
                }

                // Indexes absent from this batch keep their previous entry.
                if(!isContains){
                    gridViewStockTimesList.add(defaultStockTimes);
                }
            }
            // Each default adds exactly one entry, so the swap keeps the count at three; the size
            // check only matters if the defaults list were empty.
            if (gridViewStockTimesList.size() > 0) {
                defaultStockTimeses.clear();
                defaultStockTimeses.addAll(gridViewStockTimesList);
            }

            if (defaultStockTimeses.size() > 0) {
                for (StockTimes d : defaultStockTimeses) {
                    MainGridViewItemBean mainGridViewItemBean = new MainGridViewItemBean();
                    mainGridViewItemBean.setType("stock");
                    mainGridViewItemBean.setStockTimes(d);
                    data.add(mainGridViewItemBean);
                }
            }

            //更新大盘报价栏目
            if (data.size() > 0) {
                mIMyStockView.setGridView(data);
            }

            //更新自选股列表报价栏目
            List<UserStock> userStockList = getUserStockList();
            // Collects incoming entries for saved stocks in saved order; entries for unsaved
            // stocks are dropped, and if none match the list is not touched.
            if (userStockList != null && userStockList.size() > 0) {
                List<StockTimes> resultList = new ArrayList<>();
                for (UserStock userStock : userStockList) {
                    for (StockTimes s : stockTimes) {
                        if (userStock.getStock().equals(s.getStock())) {
                            resultList.add(s);
                        }
                    }
                }

                if(resultList.size() > 0){
                    refreshStockView(resultList);
                }

            } else {
                //无自选股时，恢复默认
                mIMyStockView.setListAdapter(null);
            }
        }
    }

    /**
     * 功能:刷新列表
     * @param stockTimesList 当前要刷新给的数据
     */
    public void refreshStockView(List<StockTimes> stockTimesList){
        // Builds new watchlist rows from the incoming entries and the rows the view holds now,
        // then orders them by saved stock.
        IMyStockView mIMyStockView = (IMyStockView)mBaseView.get();
        if(mIMyStockView != null){
            List<UserStock> userStockList = getUserStockList();

            if(userStockList!=null && userStockList.size()>0){
                List<StockTimes> currentExitStockTimesList = mIMyStockView.getStockTimes();//当前列表已有的数据

                List<StockTimes> refurbishList = new ArrayList<>();//当前要刷新列表的数据
                if(stockTimesList != null && stockTimesList.size() > 0){
                    if(currentExitStockTimesList!=null && currentExitStockTimesList.size()>0){
                        // Here exitStockTimes walks the incoming entries and refurbishStockTimes
                        // the rows on screen; the inner loop does not stop at a match, so every
                        // equal row is handled.
                        for(StockTimes exitStockTimes : stockTimesList){
                            boolean matched = false;
                            for(StockTimes refurbishStockTimes : currentExitStockTimesList){
                                if(exitStockTimes.getStock().equals(refurbishStockTimes.getStock())){
                                    matched = true;
                                    // An incoming entry with open above zero replaces the row;
                                    // otherwise the on-screen row keeps its other fields and takes
                                    // status, price, zdf and zde, e.g. a row with open 12.0
                                    // receiving price 12.5 and open 0 stays that row showing 12.5.
                                    if(exitStockTimes.getOpen() > 0){
                                        //新数据有效时，直接使用新数据
                                        refurbishList.add(exitStockTimes);
                                    }else {
                                        //新数据无效时，只更新当前列表对应项的状态和报价
                                        refurbishStockTimes.getStock().setStatus(exitStockTimes.getStock().getStatus());//只更新状态
                                        refurbishStockTimes.setPrice(exitStockTimes.getPrice());//只更新价格
                                        refurbishStockTimes.setZdf(exitStockTimes.getZdf());//只更新涨跌幅
                                        refurbishStockTimes.setZde(exitStockTimes.getZde());//只更新涨跌额
                                        refurbishList.add(refurbishStockTimes);
                                    }
                                }
                            }
                            // An incoming entry with no equal row on screen is used as received.
                            if(!matched){
                                refurbishList.add(exitStockTimes);
                            }
                        }
                    }else{
                        //当前列表没有数据时，直接使用新数据
                        refurbishList.addAll(stockTimesList);
                    }
                }

                //在重新设置给新的集合前，应该判断StockTimes的stock是否包含于userStockList的stock集合里
                List<StockTimes> stockTimesList_new = new ArrayList<StockTimes>();
                // Rebuilds the list in saved order, taking the first matching refreshed entry;
                // entries for stocks no longer saved are dropped.
                for (UserStock userStock:userStockList) {
                    boolean flag=false;

                    if(refurbishList != null && refurbishList.size() > 0){
                        for(StockTimes stockTimeses: refurbishList){
                            if(userStock.getStock().equals(stockTimeses.getStock())){
                                stockTimesList_new.add(stockTimeses);
                                flag=true;
                                break;
                            }
                        }
                    }

                    //有自选股缺少行情数据时，沿用当前列表已有项，没有则使用空行情项
                    if (!flag) {
                        // A saved stock with no refreshed entry keeps its current row, or gets a
                        // row holding only the Stock, so the result has exactly one row per saved
                        // stock.
                        StockTimes keptStockTimes = null;
                        if(currentExitStockTimesList != null){
                            for(StockTimes current : currentExitStockTimesList){
                                if(userStock.getStock().equals(current.getStock())){
                                    keptStockTimes = current;
                                    break;
                                }
                            }
                        }
                        if(keptStockTimes == null){
                            keptStockTimes = new StockTimes();
                            keptStockTimes.setStock(userStock.getStock());
                        }
                        stockTimesList_new.add(keptStockTimes);
                    }
                }


                // initStockTimeses takes a copy of the saved-order list before any sort, so the
                // in-place sort below leaves it unchanged and a later click back to "default"
                // restores this order.
                if(initStockTimeses.size()>0){
                    initStockTimeses.clear();
                }
                initStockTimeses.addAll(stockTimesList_new);

                // A price-only or range-only sort is reapplied; when both are "default" the list
                // is shown as built. The sort methods never leave both non-default.
                if("default".equals(rangeOrder) && !"default".equals(priceOrder)){
                    //若当前为价格排序状态，则按价格排序更新现在刷新的列表
                    updateByPrice(stockTimesList_new);
                }else if(!"default".equals(rangeOrder) && "default".equals(priceOrder)){
                    //若当前为涨幅排序状态，则按涨幅排序更新刷新的列表
                    updateByRange(stockTimesList_new);
                }else{
                    //其他情况直接刷新列表
                    mIMyStockView.setListAdapter(stockTimesList_new);
                }

            }else{
                mIMyStockView.setListAdapter(null);
            }
        }
    }

    /**
     * 功能：价格比较器
     */
    private static class StockTimesPriceComparator implements Serializable,Comparator<StockTimes>{

        @Override
        public int compare(StockTimes obj1, StockTimes obj2) {
            // Ascending by price; Float.compare puts NaN after every other value and -0.0 before
            // 0.0.
            return Float.compare(obj1.getPrice(),obj2.getPrice());
        }
    }

    /**
     * 功能：涨跌幅比较器，无有效价格或昨收价的排在前面
     *
     */
    private static class StockTimesRangeComparator implements Serializable,Comparator<StockTimes> {

        @Override
        public int compare(StockTimes obj1, StockTimes obj2) {
            // A row whose price or previous close is not above zero counts as invalid; two invalid
            // rows compare equal and any invalid row comes before a valid one in ascending order.
            if(obj1.getPrice()<=0||obj1.getPrevClose() <=0){
                if(obj2.getPrice()<=0||obj2.getPrevClose() <=0){
                    return 0;
                }
                return -1;
            }else if(obj2.getPrice()<=0||obj2.getPrevClose() <=0){
                return 1;
            }
            // The change ratio is worked out from price and previous close, not read from zdf:
            // price 11 over 10 gives 0.1, price 9 over 10 gives -0.1, so the 9 row sorts first
            // ascending. The guard above keeps the divisor positive.
            float m = (obj1.getPrice() - obj1.getPrevClose()) / obj1.getPrevClose();
            float n = (obj2.getPrice() - obj2.getPrevClose()) / obj2.getPrevClose();
            return Float.compare(m, n);
        }
    }

    /**
     * Adds a stack trace and an onLoadFinish call to the base error handling, so a failed request
     * still ends the loading state.
     */
    private static class StockTimesErrorListener extends MyErrorListener {

        public StockTimesErrorListener(String tag, IMyStockView mIMyStockView) {
            super(tag, mIMyStockView);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            super.onErrorResponse(error);
            // mBaseView.get() can give null once the view is gone, in which case onLoadFinish is
            // skipped.
            IMyStockView mIMyStockView = (IMyStockView)mBaseView.get();
            if (null != mIMyStockView){
                mIMyStockView.onLoadFinish();
            }
        }
    }
}

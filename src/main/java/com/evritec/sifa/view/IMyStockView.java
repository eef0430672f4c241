/*
 * Home watchlist screen: shows intraday rows, per-stock discussion counts, user messages and a
 * grid below the list. The list header has a range column and a price column, each with setters
 * for a default, up and down icon. getStockTimes hands back the rows the screen holds.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.MainGridViewItemBean;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.beans.UserMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *主页之首页View接口
 */
public interface IMyStockView extends BaseView {

    public void setListAdapter(List<StockTimes> stockTimesList); //主页自选股listView中adapter类

    /**
     * Keys are Stock objects, so lookups in this map depend on how Stock implements equals and
     * hashCode.
     */
    public void setStockDiscussCount(Map<Stock,Integer> discussCounts);

    public void onLoadFinish();

    public void setMessageses(ArrayList<UserMessage> userMessages);

    public void refreshUserMessageDelay();
    public void notifyAdapterData();

    public void stopRefresh();

    public void setHeaderRangeDefaultIcon(); //设置头部涨幅默认标志显示

    public void setHeaderPriceDefaultIcon(); //设置头部价格默认标志显示

    public void setHeaderRangeUpIcon(); //设置头部涨幅向上标志显示

    public void setHeaderRangeDownIcon(); //设置头部涨幅向下标志显示

    public void setHeaderPriceUpIcon(); //设置头部价格向上标志显示

    public void setHeaderPriceDownIcon(); //设置头部价格向下标志显示

    public List<StockTimes> getStockTimes(); //获取自选股List数据

    public void setGridView(List<MainGridViewItemBean> itemBeans); //主页自选股底部gridview适配器
}

/*
 * Full-screen quote screen for the stock returned by getStock(), with a chart fragment found by id
 * and a presenter that fetches data. refreshStockView fills price, change and detail fields,
 * colouring them by the sign of price minus previous close, or shows a suspended or delisted label
 * and blanks some fields. Deferred work runs through the static MyHandler, which holds the
 * presenter weakly: regaining network posts an immediate refresh, and the chart fragment's
 * subscribe callbacks post a 500 ms delayed subscription that replaces any still pending. onPause
 * cancels every pending handler message and unregisters the presenter's TCP broadcast receiver.
 */
package com.evritec.sifa.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockFiveRangeInfoBean;
import com.evritec.sifa.beans.StockOrderInfo;
import com.evritec.sifa.beans.StockTradeInfoBean;
import com.evritec.sifa.components.StockDataView;
import com.evritec.sifa.fragments.ChartsHFragment;
import com.evritec.sifa.presenter.HChartDetailsPresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.StringUtil;
import com.evritec.sifa.view.IHChartDetailsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 全屏行情图表详情
 */

public class HChartDetailsActivity extends BaseActivity implements BaseFragment.IGetStockCallback, ChartsHFragment.IChartsHFragment,
        ChartsHFragment.SubscribeTcpServerCallBack, IHChartDetailsView {
    private TextView mStockName, mStockCode;
    private TextView stockPriceSuspended, stockPrice;
    private TextView stockRangenum, stockRange;
    private StockDataView stockHigh, stockLow, stockOpen, stockPrevClose, stockHsl, stockZf;
    private StockDataView stockVol, stockAmount;
    private HChartDetailsPresenter mHChartDetailsPresenter;
    private ChartsHFragment chartsHFragment;

    private BaseHandler mHandler;
    /**
     * Holds only this screen's stock, added once in onCreate, and is passed as the list to
     * startSubscribeTcpServer.
     */
    private ArrayList<Stock> stockList = new ArrayList<Stock>();

    @Override
    public int getIndex() {
        // Chart index from the launching Intent, 0 when the extra is absent.
        return getIntent().getIntExtra("index", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, so the window flags are set before
        // super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION exists from API level 14, hence the version check.
        if (Build.VERSION.SDK_INT >= 14) {
            //隐藏导航栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hchart_details);


        mStockName = (TextView) findViewById(R.id.stock_detail_name);
        mStockCode = (TextView) findViewById(R.id.stock_detail_code);
        stockPriceSuspended = (TextView) findViewById(R.id.stock_price_suspended);
        stockPrice = (TextView) findViewById(R.id.stock_price);
        stockRangenum = (TextView) findViewById(R.id.stock_range_num);
        stockRange = (TextView) findViewById(R.id.stock_range);
        stockHigh = (StockDataView) findViewById(R.id.stock_high);
        stockLow = (StockDataView) findViewById(R.id.stock_low);

        stockOpen = (StockDataView) findViewById(R.id.stock_open);
        stockPrevClose = (StockDataView) findViewById(R.id.stock_prev_close);
        stockHsl = (StockDataView) findViewById(R.id.stock_hsl);
        stockZf = (StockDataView) findViewById(R.id.stock_zf);
        stockVol = (StockDataView) findViewById(R.id.stock_vol);
        stockAmount = (StockDataView) findViewById(R.id.stock_amount);

        chartsHFragment = (ChartsHFragment) getSupportFragmentManager().findFragmentById(R.id.uni_chart_fragment);
        mHChartDetailsPresenter = new HChartDetailsPresenter(this);
        // The handler is built after the presenter because it captures the presenter reference at
        // construction.
        mHandler = new MyHandler(HChartDetailsActivity.this, mHChartDetailsPresenter);

        // For an INDEX stock the fifth detail field is labelled amount instead of hsl;
        // refreshStockView fills that slot to match.
        initBaseText(getStock());
        stockList.add(getStock());
    }

    private void initBaseText(Stock stock) {
        // equals is called on the type, so getStockType must be non-null here, unlike the reversed
        // comparison in refreshStockView.
        if (stock.getStockType().equals(EnumUtil.StockType.INDEX.name())) {
            stockHsl.setfText(getResources().getString(R.string.amount));
        } else {
            stockHsl.setfText(getResources().getString(R.string.hsl));
        }
        mStockName.setText(stock.getStockName());
        // Code and upper-cased source joined by a dot, e.g. code "123456" with source "sz" shows
        // "123456.SZ"; a fixed locale keeps the casing independent of the device language.
        mStockCode.setText(stock.getStockCode() + "." + stock.getSource().toUpperCase(Locale.CHINA));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing all pending messages stops queued refreshes and subscriptions from firing while
        // paused.
        stopRefresh();
        if (mHChartDetailsPresenter != null)
            mHChartDetailsPresenter.unRegisterTcpBroadcastReceive();
    }

    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return mHChartDetailsPresenter;
    }

    @Override
    public void refreshStockView(StockTradeInfoBean stockTrade) {
        // A null trade, or a trade without a stock, leaves every field untouched.
        if (stockTrade != null) {
            Stock stock = stockTrade.getStock();
            if (stock != null) {
                // A status matching none of the three names changes no price fields, but the hsl
                // section below still runs.
                if (stock.getStatus().equals(EnumUtil.StockStatus.normal.name())) {
                    // Colouring rule: price 10.5 with previous close 10.0 gives 0.5 > 0, so up
                    // styles and red; a negative difference gives down styles and green; exactly 0
                    // gives the default styles.
                    if ((stockTrade.getPrice() - stockTrade.getPrevClose()) > 0) {
                        stockPrice.setTextAppearance(this, R.style.font_stock_price_up);
                        stockRangenum.setTextAppearance(this, R.style.font_stock_range_up);
                        stockRange.setTextAppearance(this, R.style.font_stock_range_up);
                        stockHigh.setsValueColor(getResources().getColor(R.color.red1));
                        stockLow.setsValueColor(getResources().getColor(R.color.red1));
                        stockOpen.setsValueColor(getResources().getColor(R.color.red1));
                    } else if ((stockTrade.getPrice() - stockTrade.getPrevClose()) < 0) {
                        stockPrice.setTextAppearance(this, R.style.font_stock_price_down);
                        stockRangenum.setTextAppearance(this, R.style.font_stock_range_down);
                        stockRange.setTextAppearance(this, R.style.font_stock_range_down);
                        stockHigh.setsValueColor(getResources().getColor(R.color.green1));
                        stockLow.setsValueColor(getResources().getColor(R.color.green1));
                        stockOpen.setsValueColor(getResources().getColor(R.color.green1));
                    } else {
                        stockPrice.setTextAppearance(this, R.style.font_stock_price_default);
                        stockRangenum.setTextAppearance(this, R.style.font_stock_range_default);
                        stockRange.setTextAppearance(this, R.style.font_stock_range_default);
                        stockHigh.setsValueColor(getResources().getColor(R.color.font_c6));
                        stockLow.setsValueColor(getResources().getColor(R.color.font_c6));
                        stockOpen.setsValueColor(getResources().getColor(R.color.font_c6));
                    }

                    stockPrice.setText(StringUtil.numberFormat(stockTrade.getPrice()));
                    stockPrice.setVisibility(View.VISIBLE);

                    stockRangenum.setText(stockTrade.getZde());
                    stockRange.setText("(" + stockTrade.getZdf() + ")");

                    stockOpen.setsValue(StringUtil.numberFormat(stockTrade.getOpen()));
                    stockPrevClose.setsValue(StringUtil.numberFormat(stockTrade.getPrevClose()));

                    // Volume is short-formatted with the unit 手 appended; amount below gets no
                    // unit.
                    stockVol.setsValue(StringUtil.shortNumberFormat(stockTrade.getVol()) + "手");
                    stockHigh.setsValue(StringUtil.numberFormat(stockTrade.getHigh()));
                    stockLow.setsValue(StringUtil.numberFormat(stockTrade.getLow()));

                    stockAmount.setsValue(StringUtil.shortNumberFormat(stockTrade.getAmount()));
                    // In normal trading the suspended or delisted label is hidden and the price
                    // and change views are shown.
                    stockPriceSuspended.setVisibility(View.INVISIBLE);
                    stockPrice.setVisibility(View.VISIBLE);
                    stockRangenum.setVisibility(View.VISIBLE);
                    stockRange.setVisibility(View.VISIBLE);
                    stockZf.setsValue(stockTrade.getZf());
                } else if (stock.getStatus().equals(EnumUtil.StockStatus.suspended.name())) {
                    stockPrice.setTextAppearance(this, R.style.font_stock_price_default);
                    stockRangenum.setTextAppearance(this, R.style.font_stock_range_default);
                    stockRange.setTextAppearance(this, R.style.font_stock_range_default);
                    stockHigh.setsValueColor(getResources().getColor(R.color.font_c6));
                    stockLow.setsValueColor(getResources().getColor(R.color.font_c6));
                    stockOpen.setsValueColor(getResources().getColor(R.color.font_c6));
                    // Suspended and delisted differ only in this label text.
                    stockPriceSuspended.setText(R.string.suspend);
                    stockPriceSuspended.setVisibility(View.VISIBLE);
                    stockPrice.setVisibility(View.INVISIBLE);
                    stockRangenum.setVisibility(View.INVISIBLE);
                    stockRange.setVisibility(View.INVISIBLE);
                    // Only volume, amount and Zf are blanked; high, low, open and previous close
                    // keep whatever they last showed.
                    stockVol.setsValue(getResources().getString(R.string.blank_string));
                    stockAmount.setsValue(getResources().getString(R.string.blank_string));
                    stockZf.setsValue(getResources().getString(R.string.blank_string));
                } else if (stock.getStatus().equals(EnumUtil.StockStatus.delist.name())) {
                    stockPrice.setTextAppearance(this, R.style.font_stock_price_default);
                    stockRangenum.setTextAppearance(this, R.style.font_stock_range_default);
                    stockRange.setTextAppearance(this, R.style.font_stock_range_default);
                    stockHigh.setsValueColor(getResources().getColor(R.color.font_c6));
                    stockLow.setsValueColor(getResources().getColor(R.color.font_c6));
                    stockOpen.setsValueColor(getResources().getColor(R.color.font_c6));
                    stockPriceSuspended.setText(R.string.delisted);
                    stockPriceSuspended.setVisibility(View.VISIBLE);
                    stockPrice.setVisibility(View.INVISIBLE);
                    stockRangenum.setVisibility(View.INVISIBLE);
                    stockRange.setVisibility(View.INVISIBLE);
                    stockVol.setsValue(getResources().getString(R.string.blank_string));
                    stockAmount.setsValue(getResources().getString(R.string.blank_string));
                    stockZf.setsValue(getResources().getString(R.string.blank_string));
                }
                // For an INDEX stock this slot shows getAvgThirty parsed as a float and
                // short-formatted; otherwise it shows getHsl with "%" appended unless already
                // present, e.g. "1.25" becomes "1.25%" and "1.25%" stays. A null or empty value
                // keeps the previous text.
                if (EnumUtil.StockType.INDEX.name().equals(stock.getStockType())) {
                    if (stockTrade.getAvgThirty() != null && stockTrade.getAvgThirty().length() > 0) {
                        float avgThirty = Float.valueOf(stockTrade.getAvgThirty());

                        String avgThirty_s = StringUtil.shortNumberFormat(avgThirty);
                        stockHsl.setsValue(avgThirty_s);
                    }
                } else {
                    if (stockTrade.getHsl() != null && stockTrade.getHsl().length() > 0) {
                        if (stockTrade.getHsl().endsWith("%"))
                            stockHsl.setsValue("" + stockTrade.getHsl());
                        else
                            stockHsl.setsValue(stockTrade.getHsl() + "%");
                    }
                }
            }
        }
    }

    @Override
    public void refreshStockFiveRangeInfo(StockTradeInfoBean stockTrade, StockFiveRangeInfoBean fiveRangeInfo) {
        // Five-range data is not shown on this screen; only the trade fields are redrawn.
        refreshStockView(stockTrade);
    }

    @Override
    public void refreshStockOrderInfo(List<StockOrderInfo> stockOrderInfos) {
        //do nothing
    }

    @Override
    public void onLoadFinish() {


    }

    public void stopRefresh() {
        // A null token removes every pending callback and message, covering both refresh and
        // subscription requests.
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onNetworkChanged() {
        // On reconnect a refresh is posted at once; on disconnect all pending work is cancelled.
        if (NetUtil.isNetworkConnected(this))
            mHandler.sendEmptyMessage(MyHandler.Refresh_Stock);
        else
            stopRefresh();
    }


    @Override
    public void startSubscribeTcpServerFour() {
        // arg1 value 5 selects the first subscribe path in MyHandler.
        Message message = Message.obtain();
        message.what = MyHandler.SubscribeTCPServer;
        message.arg1 = 5;
        // Removing the pending request first means calls within 500 ms collapse to the last one,
        // e.g. this call followed by startSubscribeTcpServerFive runs only code 6.
        mHandler.removeMessages(MyHandler.SubscribeTCPServer);
        mHandler.sendMessageDelayed(message, 500);
    }

    @Override
    public void startSubscribeTcpServerFive(int kineType) {
        Message message = Message.obtain();
        message.what = MyHandler.SubscribeTCPServer;
        message.arg1 = 6;
        // arg2 carries the chart type through to the third argument of startSubscribeTcpServer.
        message.arg2 = kineType;
        mHandler.removeMessages(MyHandler.SubscribeTCPServer);
        mHandler.sendMessageDelayed(message, 500);
    }

    /**
     * Static nested handler with a WeakReference to the presenter; handleMessage drops refresh and
     * subscribe work when either the presenter or the activity reference is gone.
     */
    private static class MyHandler extends BaseHandler {
        private WeakReference<HChartDetailsPresenter> mHChartDetailsPresenter;
        private final static int Refresh_Stock = 0x001;
        private final static int SubscribeTCPServer = 0x002;

        MyHandler(HChartDetailsActivity activity, HChartDetailsPresenter hChartDetailsPresenter) {
            super(activity);
            mHChartDetailsPresenter = new WeakReference<>(hChartDetailsPresenter);
        }

        @Override
        public void handleMessage(Message message) {
            HChartDetailsActivity theActivity = (HChartDetailsActivity) mActivity.get();
            HChartDetailsPresenter hChartDetailsPresenter = mHChartDetailsPresenter.get();

            switch (message.what) {
                case Refresh_Stock:
                    // Drops any duplicate refresh still queued, so one burst of requests causes
                    // one refresh.
                    removeMessages(Refresh_Stock);

                    if (hChartDetailsPresenter != null && theActivity != null)
                        hChartDetailsPresenter.refreshStock(theActivity.getStock());
                    // Returns here, so refresh messages skip BaseHandler.handleMessage, while
                    // subscribe messages break and reach it.
                    return;
                case SubscribeTCPServer:
                    removeMessages(SubscribeTCPServer);
                    if (hChartDetailsPresenter != null && theActivity != null) {
                        int code = message.arg1;
                        // Codes other than 5 and 6 do nothing.
                        if (code == 5) {
                            theActivity.startSubscribeTcpServer(5, theActivity.stockList);
                        } else if (code == 6) {
                            int kineType = message.arg2;
                            theActivity.startSubscribeTcpServer(6, theActivity.stockList, kineType);
                        }
                    }
                    break;
            }
            // Message types not handled above, and subscribe messages, also go through
            // BaseHandler's handling.
            super.handleMessage(message);
        }
    }
}

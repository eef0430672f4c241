/*
 * Shows the detail screen for one stock: price, change and indicator fields plus a five-level
 * buy/sell panel, all in a header view, alongside a chart fragment and a review fragment.
 * StockPresenter loads the data and pushes it back through the IStockView callbacks
 * refreshStockView and refreshStockFiveRangeInfo. A Handler holding only a weak reference to the
 * activity runs refreshes, user-stock syncs, network-change handling and delayed TCP
 * subscriptions, chosen by message code. Pull-to-refresh posts message 4, which may start a
 * refresh through onNetworkChanged and also refreshes the chart. onPause cancels every pending
 * message and unregisters the presenter's TCP receiver, and onDestroy hands the stock to
 * HttpService with action code 17.
 */
package com.evritec.sifa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.blurbehind.BlurBehind;
import com.evritec.blurbehind.OnBlurCompleteListener;
import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockFiveRangeInfoBean;
import com.evritec.sifa.beans.StockOrderInfo;
import com.evritec.sifa.beans.StockTradeInfoBean;
import com.evritec.sifa.components.FiveSaleView;
import com.evritec.sifa.components.MyRevealLayout;
import com.evritec.sifa.components.RefreshableView;
import com.evritec.sifa.components.StockDataView;
import com.evritec.sifa.fragments.ChartsVFragment;
import com.evritec.sifa.fragments.ReviewAutoScrollFragment;
import com.evritec.sifa.fragments.ReviewFragment;
import com.evritec.sifa.model.imp.UserStockModel;
import com.evritec.sifa.presenter.StockPresenter;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.ScreenShotUtil;
import com.evritec.sifa.utils.StringUtil;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IStockView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 股票详情页面
 */
public class StockActivity extends BaseActivity implements View.OnClickListener, ChartsVFragment.SubscribeTcpServerCallBack,
        ReviewAutoScrollFragment.IReviewAutoScrollFragment, ReviewAutoScrollFragment.SubscribeTcpServerCallBack,
        ReviewFragment.IReviewFragment, ReviewFragment.SubscribeTcpServerCallBack, IStockView {

    /**
     * Never shows rows of its own, because its adapter reports zero items; it exists to scroll the
     * header view and to serve as the pull-to-refresh target.
     */
    private ListView stockList;
    private RefreshableView refreshableView;
    private RelativeLayout mOperationLayout;
    private ImageView mOperationUp;

    // ToolBar
    private TextView mToolbarTitle;
    private TextView mToolbarCode;
    private Toolbar toolbar;

    // stock view
    private View headerView;
    private MyRevealLayout stockRipplesEffectLayout;
    private TextView stockPrice;
    private TextView stockRangenum;
    private TextView stockRange;
    private TextView stockPriceSuspended;
    private StockDataView stockHigh;
    private StockDataView stockLow;
    private StockDataView stockOpen;
    private StockDataView stockPrevClose;
    private StockDataView stockSz;
    private StockDataView stockZf;
    private StockDataView stockSyl;
    private StockDataView stockVol;
    private StockDataView stockAmount;
    private StockDataView stockHsl;
    private StockPresenter stockPresenter;

    // fivesale tab
    private LinearLayout mfiveSaleContent;
    private TextView stockSaleFive;

    // five sale view
    private FiveSaleView sell1;
    private FiveSaleView sell2;
    private FiveSaleView sell3;
    private FiveSaleView sell4;
    private FiveSaleView sell5;
    private FiveSaleView buy1;
    private FiveSaleView buy2;
    private FiveSaleView buy3;
    private FiveSaleView buy4;
    private FiveSaleView buy5;

    // chartsFragment
    private ChartsVFragment mChartsVFragment;

    /**
     * Message codes: 1 refreshes the stock, 2 syncs an added user stock, 3 syncs a deleted one, 4
     * handles pull-to-refresh, and 5 starts a delayed TCP subscription whose mode is in arg1.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Holds the one stock added in onCreate and is passed to startSubscribeTcpServer when message
     * 5 runs.
     */
    private ArrayList<Stock> stocksList = new ArrayList<>();

    /**
     * Static, and reaches the activity only through a WeakReference, so delayed messages still
     * queued do not keep a finished activity alive; each case therefore checks for null before
     * use.
     */
    private static class MyHandler extends Handler {

        private WeakReference<StockActivity> mActivity;

        MyHandler(StockActivity activity) {
            mActivity = new WeakReference<StockActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final StockActivity activity = mActivity.get();
            switch (msg.what) {
                case 1: {
                    // Drops any further queued refresh requests, so a burst of code-1 messages
                    // results in a single refreshStock call.
                    removeMessages(1);
                    if (activity != null)
                        activity.stockPresenter.refreshStock(activity.getStock());
                    break;
                }
                case 2: {
                    if (activity != null)
                        activity.stockPresenter.syncUserStockAdd();
                    break;
                }
                case 3:
                    if (activity != null) {
                        activity.stockPresenter.syncUserStockDelete();
                    }
                    break;
                // When offline, the pull-to-refresh animation is stopped at once. onNetworkChanged
                // then either queues a refresh or clears all messages, and the chart is asked to
                // refresh in both cases.
                case 4: {
                    if (activity != null) {
                        if (!NetUtil.isNetworkConnected(activity))
                            activity.onLoadFinish();
                        activity.onNetworkChanged();
                        activity.mChartsVFragment.refreshNow();
                    }
                    break;
                }
                // arg1 picks the subscription mode: 3 comes from startSubscribeTcpServerTwo, and 4
                // from startSubscribeTcpServerThree with the period in arg2. Any other arg1 does
                // nothing.
                case 5: {
                    if (activity != null) {
                        int wipeScreen = msg.arg1;
                        if (wipeScreen == 3) {
                            activity.startSubscribeTcpServer(3, activity.stocksList);
                        } else if (wipeScreen == 4) {
                            int nTime = msg.arg2;
                            activity.startSubscribeTcpServer(4, activity.stocksList, nTime);
                        }
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * The toolbar set-up reads getStock() for its title. The presenter must exist before any
     * handler message runs, because every handler case dereferences it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);
        // Inflated with no parent, so the ListView supplies the layout params when it adds the
        // view as a header.
        headerView = LayoutInflater.from(this).inflate(R.layout.stock_header_view, null);
        stockList = (ListView) findViewById(R.id.stock_list);
        // Passing false makes the header unselectable, so taps on the price area do not act as
        // list item clicks.
        stockList.addHeaderView(headerView, null, false);
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        // An adapter with zero items is enough for ListView to draw its header and handle
        // scrolling.
        stockList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                return null;
            }
        });
        initToolBar();
        stockRipplesEffectLayout = (MyRevealLayout) headerView.findViewById(R.id.stock_price_layout);
        stockPriceSuspended = (TextView) headerView.findViewById(R.id.stock_price_suspended);
        stockPrice = (TextView) headerView.findViewById(R.id.stock_price);
        stockRangenum = (TextView) headerView.findViewById(R.id.stock_range_num);
        stockRange = (TextView) headerView.findViewById(R.id.stock_range);
        stockHigh = (StockDataView) headerView.findViewById(R.id.stock_high);
        stockLow = (StockDataView) headerView.findViewById(R.id.stock_low);
        stockOpen = (StockDataView) headerView.findViewById(R.id.stock_open);
        stockPrevClose = (StockDataView) headerView.findViewById(R.id.stock_prevclose);
        stockZf = (StockDataView) headerView.findViewById(R.id.stock_zf);
        stockSyl = (StockDataView) headerView.findViewById(R.id.stock_syl);
        stockSz = (StockDataView) headerView.findViewById(R.id.stock_sz);
        stockVol = (StockDataView) headerView.findViewById(R.id.stock_vol);
        stockAmount = (StockDataView) headerView.findViewById(R.id.stock_amount);
        stockHsl = (StockDataView) headerView.findViewById(R.id.sdv_stockHsl);

        stockPresenter = new StockPresenter(this);

        mfiveSaleContent = (LinearLayout) headerView.findViewById(R.id.fivesale_content);
        stockSaleFive = (TextView) headerView.findViewById(R.id.stock_sale_five);
        stockSaleFive.setOnClickListener(this);

        buy1 = (FiveSaleView) findViewById(R.id.fpv_buy1);
        buy2 = (FiveSaleView) findViewById(R.id.fpv_buy2);
        buy3 = (FiveSaleView) findViewById(R.id.fpv_buy3);
        buy4 = (FiveSaleView) findViewById(R.id.fpv_buy4);
        buy5 = (FiveSaleView) findViewById(R.id.fpv_buy5);
        sell1 = (FiveSaleView) findViewById(R.id.fpv_sell1);
        sell2 = (FiveSaleView) findViewById(R.id.fpv_sell2);
        sell3 = (FiveSaleView) findViewById(R.id.fpv_sell3);
        sell4 = (FiveSaleView) findViewById(R.id.fpv_sell4);
        sell5 = (FiveSaleView) findViewById(R.id.fpv_sell5);
        // Looked up from the layout. Message 4 calls refreshNow on it without a null check, so the
        // layout must contain this fragment.
        mChartsVFragment = (ChartsVFragment) getSupportFragmentManager().findFragmentById(R.id.stock_charts_v);
        // The id argument is not read; the five-level tab is always the one selected and shown.
        initStockTab(R.id.stock_sale_five);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Posts to the handler instead of refreshing directly, so the refresh runs on the
                // main thread through the same path as a network change.
                mHandler.sendEmptyMessage(4);
            }
        }, R.id.stock_list);
        // Filled once here; message 5 subscribes with this list.
        stocksList.add(getStock());

        mOperationLayout = (RelativeLayout) findViewById(R.id.operation_lay);
        mOperationUp = (ImageView) findViewById(R.id.iv_up);
        mOperationUp.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every onStart, so the review overlay is shown again each time the screen returns
        // to the foreground while the launching intent carries true.
        Boolean isShowReviewPop = getIntent().getBooleanExtra("isShowReviewPop", false);
        if (isShowReviewPop) {
            showReviewPop();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels every pending message, including delayed syncs and subscriptions, so nothing
        // fires while the screen is paused.
        stopRefresh();
        if (stockPresenter != null) {
            stockPresenter.unRegisterTcpBroadcastReceive();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stock is sent to HttpService with actionCode 17 after the activity is destroyed.
        Intent intent = new Intent();
        intent.setClass(this, HttpService.class);
        intent.putExtra("actionCode", 17);
        intent.putExtra("stock", getStock());
        startService(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stock, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only when the menu has exactly two items is the second item shown or hidden, and it is
        // shown only if the stock is not yet in the user's list. This runs each time the menu is
        // prepared, so visibility follows the stored state.
        if (menu.size() == 2) {
            if (!isStockAdded()) {
                menu.getItem(1).setVisible(true);
            } else {
                menu.getItem(1).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is blanked because the name and code appear in the custom TextViews below.
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarCode = (TextView) findViewById(R.id.toolbar_code);
        Stock stock = getStock();
        mToolbarTitle.setText(stock.getStockName());
        // Shown as source and code in parentheses; for example, source "SH" and code "600000" give
        // "(SH.600000)".
        mToolbarCode.setText("(" + stock.getSource() + "." + stock.getStockCode() + ")");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_share: {

                        // If the screenshot file is missing, a toast is shown and the share screen
                        // is not opened. Otherwise the image path is handed to ShareStockActivity.
                        String imagePath = ScreenShotUtil.takeScreenShot(StockActivity.this);
                        File file = new File(imagePath);
                        if (file == null || !file.exists()) {
                            ToastUtil.showShort(getMyApplication(), R.string.generate_share_image_fail);
                            break;
                        }
                        Intent intent = new Intent();
                        intent.setClass(StockActivity.this, ShareStockActivity.class);
                        intent.putExtra("path", imagePath);
                        startActivity(intent);

                        break;
                    }
                    case R.id.action_select: {
                        // The item is hidden at once so it cannot be tapped twice;
                        // onPrepareOptionsMenu later recomputes its visibility from
                        // UserStockModel.
                        stockPresenter.addUserStock(getStock());
                        menuItem.setVisible(false);
                        break;
                    }
                }
                // Returns false for both the share and the add item, even after handling them.
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return stockPresenter;
    }

    private boolean isStockAdded() {
        // A stock counts as added when a stored user stock matches both its code and its source.
        UserStockModel userStockModel = new UserStockModel(this);
        return userStockModel.getUserStock(getStock().getStockCode(), getStock().getSource()) != null;
    }

    @Override
    public void onLoadFinish() {
        // Ends the pull-to-refresh animation; message 4 calls it directly when there is no
        // network.
        refreshableView.finishRefreshing();
    }

    @Override
    public void sendSyncUserStockAddDelay() {
        // Debounces the sync: each call cancels the pending code-2 message and posts a new one a
        // second later. For example, calls at 0 ms and 600 ms lead to one sync at 1600 ms.
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessageDelayed(2, 1000);
    }

    @Override
    public void showAddStockSuccess() {
        ToastUtil.showShort(getMyApplication(), R.string.add_user_stock_success);
    }

    /**
     * -1 means no earlier price is known, so the first update after creation sets the baseline
     * without flashing.
     */
    private float preTimePrice = -1;

    /**
     * Selects and colors the five-level tab and makes its content visible.
     */
    private void initStockTab(int view_id) {
        stockSaleFive.setSelected(true);
        stockSaleFive.setTextColor(getResources().getColor(R.color.color_tab_selected));
        mfiveSaleContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_up: {
                doOperationUp();
                break;
            }
            case R.id.stock_sale_five: {
                initStockTab(v.getId());
                break;
            }
        }
    }

    @Override
    public void onNetworkChanged() {
        // Online, it replaces any queued refresh with one immediate code-1 message; offline, it
        // cancels all pending messages instead.
        if (NetUtil.isNetworkConnected(this)) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
        } else
            stopRefresh();
    }

    /**
     * The colors follow price against previous close, and the status string picks one of three
     * layouts: normal, suspended or delisted. The fields after the status branches are updated for
     * every status, and also when the bean has no stock.
     */
    @Override
    public void refreshStockView(StockTradeInfoBean stockTradeInfo) {
        if (stockTradeInfo != null) {
            Stock stock = stockTradeInfo.getStock();
            if (stock != null) {
                if (stock.getStatus().equals(EnumUtil.StockStatus.normal.name())) {
                    // For example, a price of 10.50 with a previous close of 10.00 gives a
                    // difference of 0.50, so the rise styles apply. A price equal to the previous
                    // close falls to the neutral styles.
                    if (stockTradeInfo.getPrice() - stockTradeInfo.getPrevClose() > 0) {
                        stockPrice.setTextAppearance(this, R.style.styleRiseNum);
                        stockRangenum.setTextAppearance(this, R.style.styleRiseNumSmall);
                        stockRange.setTextAppearance(this, R.style.styleRiseZf);
                        //设置高开低收的颜色
                        stockHigh.setsValueColor(getResources().getColor(R.color.color_stock_price_up));
                        stockLow.setsValueColor(getResources().getColor(R.color.color_stock_price_up));
                        stockOpen.setsValueColor(getResources().getColor(R.color.color_stock_price_up));
                    } else if (stockTradeInfo.getPrice() - stockTradeInfo.getPrevClose() < 0) {
                        stockPrice.setTextAppearance(this, R.style.styleFallNum);
                        stockRangenum.setTextAppearance(this, R.style.styleFallNumSmall);
                        stockRange.setTextAppearance(this, R.style.styleFallZf);
                        //设置高开低收的颜色
                        stockHigh.setsValueColor(getResources().getColor(R.color.color_stock_price_down));
                        stockLow.setsValueColor(getResources().getColor(R.color.color_stock_price_down));
                        stockOpen.setsValueColor(getResources().getColor(R.color.color_stock_price_down));
                    } else {
                        stockPrice.setTextAppearance(this, R.style.styleNormalNum);
                        stockRangenum.setTextAppearance(this, R.style.styleNormalNumSmall);
                        stockRange.setTextAppearance(this, R.style.styleNormalZf);
                        //设置高开低收的颜色
                        stockHigh.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                        stockLow.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                        stockOpen.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                    }

                    // flash the price area when it moved since the last update
                    if (preTimePrice != -1) {
                        if (stockTradeInfo.getPrice() > preTimePrice) {
                            stockRipplesEffectLayout.startRipplesEffect(R.color.ripple_price_up, 1);
                        } else if (stockTradeInfo.getPrice() < preTimePrice) {
                            stockRipplesEffectLayout.startRipplesEffect(R.color.ripple_price_down, 1);
                        }
                    }
                    preTimePrice = stockTradeInfo.getPrice();
                    stockPrice.setText(StringUtil.numberFormat(stockTradeInfo.getPrice()));
                    stockRangenum.setText(stockTradeInfo.getZde());
                    stockRange.setText("(" + stockTradeInfo.getZdf() + ")");
                    stockPrice.setVisibility(View.VISIBLE);
                    stockRange.setVisibility(View.VISIBLE);
                    stockRangenum.setVisibility(View.VISIBLE);
                    stockPriceSuspended.setVisibility(View.INVISIBLE);
                    // Volume and amount are shortened by StringUtil, and a unit suffix is added to
                    // the volume.
                    stockVol.setsValue(StringUtil.shortNumberFormat(stockTradeInfo.getVol()) + "手");
                    stockAmount.setsValue(StringUtil.shortNumberFormat(stockTradeInfo.getAmount()));
                    stockZf.setsValue(stockTradeInfo.getZf());
                } else if (stock.getStatus().equals(EnumUtil.StockStatus.suspended.name())) {
                    stockPrice.setTextAppearance(this, R.style.styleNormalNum);
                    stockRangenum.setTextAppearance(this, R.style.styleNormalNumSmall);
                    stockRange.setTextAppearance(this, R.style.styleNormalZf);
                    //设置高开低收的颜色
                    stockHigh.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                    stockLow.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                    stockOpen.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));

                    stockPrice.setVisibility(View.INVISIBLE);
                    stockRangenum.setVisibility(View.INVISIBLE);
                    stockRange.setVisibility(View.INVISIBLE);
                    stockPriceSuspended.setText(R.string.stock_suspended);
                    stockPriceSuspended.setVisibility(View.VISIBLE);
                    stockVol.setsValue(getResources().getString(R.string.stock_value_null));
                    stockAmount.setsValue(getResources().getString(R.string.stock_value_null));
                    stockZf.setsValue(getResources().getString(R.string.stock_value_null));
                } else if (stock.getStatus().equals(EnumUtil.StockStatus.delist.name())) {
                    stockPrice.setTextAppearance(this, R.style.styleNormalNum);
                    stockRangenum.setTextAppearance(this, R.style.styleNormalNumSmall);
                    stockRange.setTextAppearance(this, R.style.styleNormalZf);
                    //设置高开低收的颜色
                    stockHigh.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                    stockLow.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                    stockOpen.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));

                    stockPrice.setVisibility(View.INVISIBLE);
                    stockRangenum.setVisibility(View.INVISIBLE);
                    stockRange.setVisibility(View.INVISIBLE);
                    stockPriceSuspended.setText(R.string.stock_delist);
                    stockPriceSuspended.setVisibility(View.VISIBLE);
                    stockVol.setsValue(getResources().getString(R.string.stock_value_null));
                    stockAmount.setsValue(getResources().getString(R.string.stock_value_null));
                    stockZf.setsValue(getResources().getString(R.string.stock_value_null));
                }
            }
            // Open, previous close, high, low and the syl field are set whatever the status.
            stockOpen.setsValue(StringUtil.numberFormat(stockTradeInfo.getOpen()));
            stockPrevClose.setsValue(StringUtil.numberFormat(stockTradeInfo.getPrevClose()));
            // The percent sign is added only when missing; for example, "1.23" becomes "1.23%" and
            // "1.23%" stays as it is. A null or empty value leaves the last shown value.
            if (stockTradeInfo.getHsl() != null && stockTradeInfo.getHsl().length() > 0) {
                if (stockTradeInfo.getHsl().endsWith("%")) {
                    stockHsl.setsValue("" + stockTradeInfo.getHsl());
                } else {
                    stockHsl.setsValue(stockTradeInfo.getHsl() + "%");
                }
            }

            stockHigh.setsValue(StringUtil.numberFormat(stockTradeInfo.getHigh()));
            stockLow.setsValue(StringUtil.numberFormat(stockTradeInfo.getLow()));
            stockSyl.setsValue(stockTradeInfo.getSyl());
            // The unit suffix is appended only when missing, following the same rule as the
            // turnover field; null or empty leaves the previous value.
            if (stockTradeInfo.getLtzsz() != null && stockTradeInfo.getLtzsz().length() > 0) {
                if (!stockTradeInfo.getLtzsz().endsWith("亿")) {
                    stockSz.setsValue(stockTradeInfo.getLtzsz() + "亿");
                } else {
                    stockSz.setsValue(stockTradeInfo.getLtzsz());
                }
            }
        }
    }

    @Override
    public void refreshStockFiveRangeInfo(StockTradeInfoBean stockTradeInfo,
                                          StockFiveRangeInfoBean stockFiveRangeInfo) {
        // The quote fields are updated first, so the header refreshes even when the order-book
        // data is rejected below.
        refreshStockView(stockTradeInfo);
        if (stockFiveRangeInfo != null
                && !stockTradeInfo.getStock().getStatus().equals(EnumUtil.StockStatus.suspended.name())) {
            // The panel is written only when all four lists hold exactly five entries; otherwise
            // the views keep their earlier values. The suspended status skips it, but delisted
            // does not.
            if (stockFiveRangeInfo.getBuyPricesCount() == 5 && stockFiveRangeInfo.getBuyVolsCount() == 5
                    && stockFiveRangeInfo.getSellPricesCount() == 5 && stockFiveRangeInfo.getSellVolsCount() == 5) {
                FiveSaleView[] fiveSaleViewBuys = {buy1, buy2, buy3, buy4, buy5};
                FiveSaleView[] fiveSaleViewSells = {sell1, sell2, sell3, sell4, sell5};
                // Index i fills buy and sell level i + 1. Each price is colored against the
                // previous close: with a close of 10.00, 10.01 rises, 10.00 is neutral and 9.99
                // falls.
                for (int i = 0; i < 5; i++) {
                    float buyPrice = stockFiveRangeInfo.getBuyPrices().get(i);
                    float sellPrice = stockFiveRangeInfo.getSellPrices().get(i);
                    long buyVol = stockFiveRangeInfo.getBuyVols().get(i);
                    long sellVol = stockFiveRangeInfo.getSellVols().get(i);

                    // Prices are shown with two decimals (9.5 gives "9.50"), and volumes as plain
                    // integers.
                    fiveSaleViewBuys[i].setsText(new DecimalFormat("0.00").format(buyPrice));
                    if (buyPrice > stockTradeInfo.getPrevClose()) {
                        fiveSaleViewBuys[i].setsTextStyle(R.style.styleRiseBuyNum);
                    } else if (buyPrice == stockTradeInfo.getPrevClose()) {
                        fiveSaleViewBuys[i].setsTextStyle(R.style.styleNormalBuyNum);
                    } else {
                        fiveSaleViewBuys[i].setsTextStyle(R.style.styleFallBuyNum);
                    }
                    fiveSaleViewBuys[i].settText(String.valueOf(buyVol));

                    fiveSaleViewSells[i].setsText(new DecimalFormat("0.00").format(sellPrice));
                    if (sellPrice > stockTradeInfo.getPrevClose()) {
                        fiveSaleViewSells[i].setsTextStyle(R.style.styleRiseBuyNum);
                    } else if (sellPrice == stockTradeInfo.getPrevClose()) {
                        fiveSaleViewSells[i].setsTextStyle(R.style.styleNormalBuyNum);
                    } else {
                        fiveSaleViewSells[i].setsTextStyle(R.style.styleFallBuyNum);
                    }
                    fiveSaleViewSells[i].settText(String.valueOf(sellVol));

                }
            }
        }

    }

    @Override
    public void refreshStockOrderInfo(List<StockOrderInfo> stockOrderInfos) {
    }

    /**
     * Passing null removes every message and callback, so this cancels refreshes, syncs and
     * delayed subscriptions alike.
     */
    public void stopRefresh() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void startSubscribeTcpServerTwo() {
        // Subscription mode 3 is queued after 500 ms. Because pending code-5 messages are removed
        // first, only the latest request from this method or startSubscribeTcpServerThree runs;
        // for example, calling both within 500 ms runs only mode 4.
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = 3;
        mHandler.removeMessages(5);
        mHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void startSubscribeTcpServerThree(int nPeriod) {
        // Like startSubscribeTcpServerTwo, but queues mode 4 and carries nPeriod in arg2 to the
        // subscription call.
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = 4;
        msg.arg2 = nPeriod;
        mHandler.removeMessages(5);
        mHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Created on the first showReviewPop and then reused; hideReviewPop only hides it, so later
     * calls show the same instance.
     */
    private ReviewFragment mReviewFragment;

    @Override
    public void showReviewPop() {
        // The first call adds the fragment into stock_layout with replace; later calls only show
        // the existing one. In both cases this happens after the blur of the screen completes.
        if (mReviewFragment == null) {
            mReviewFragment = new ReviewFragment();
            BlurBehind.getInstance().execute(this, new OnBlurCompleteListener() {
                @Override
                public void onBlurComplete() {
                    getSupportFragmentManager().beginTransaction().replace(R.id.stock_layout, mReviewFragment)
                            .commitAllowingStateLoss();
                }
            });
        } else {
            BlurBehind.getInstance().execute(this, new OnBlurCompleteListener() {
                @Override
                public void onBlurComplete() {
                    getSupportFragmentManager().beginTransaction().show(mReviewFragment).commitAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void doOperationDown() {
        // Hides the bottom-bar fragment and shows the operation layout; tapping iv_up runs
        // doOperationUp, which undoes both steps.
        Fragment bottombarTabFragment = getSupportFragmentManager().findFragmentById(R.id.bottombar);
        getSupportFragmentManager().beginTransaction().hide(bottombarTabFragment).commitAllowingStateLoss();
        mOperationLayout.setVisibility(View.VISIBLE);
    }

    private void doOperationUp() {
        Fragment bottombarTabFragment = getSupportFragmentManager().findFragmentById(R.id.bottombar);
        getSupportFragmentManager().beginTransaction().show(bottombarTabFragment).commitAllowingStateLoss();
        mOperationLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideReviewPop() {
        // Does nothing if the review overlay was never created.
        if (mReviewFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(mReviewFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void startSubscribeTcpServerOne(ArrayList<Stock> stocks) {
        // Mode 2 and, below, mode 9 subscribe at once with the caller's list, unlike modes 3 and
        // 4, which go through the delayed handler message.
        startSubscribeTcpServer(2, stocks);
    }

    @Override
    public void startSubscribeTcpServerSeven(ArrayList<Stock> stocks) {
        startSubscribeTcpServer(9, stocks);
    }
}

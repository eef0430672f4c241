/*
 * Shows one market index: a header with price, range, volume, returns and rise/fall counts; a
 * ranking list below it with three tabs; a chart fragment; and a blurred review pop-up.
 * StockPresenter fetches the data and calls back into refreshStockView and refreshStockOrderInfo,
 * which fill the header and the list adapter. All refreshes, debounced subscriptions and
 * user-stock syncs go through mHandler, keyed by message codes 1 to 5. Because onPause clears that
 * queue and unregisters the presenter's TCP receiver, anything still queued is dropped when the
 * screen leaves the foreground. onDestroy then asks HttpService for action 17 with this screen's
 * stock.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.blurbehind.BlurBehind;
import com.evritec.blurbehind.OnBlurCompleteListener;
import com.evritec.sifa.R;
import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.adapter.CompositeIndexListAdapter;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockFiveRangeInfoBean;
import com.evritec.sifa.beans.StockOrderInfo;
import com.evritec.sifa.beans.StockOrderRowInfo;
import com.evritec.sifa.beans.StockTradeInfoBean;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the callback target for the chart and review fragments, and as the view that
 * StockPresenter reports to.
 */
public class CompositeIndexActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener, ChartsVFragment.SubscribeTcpServerCallBack, ReviewAutoScrollFragment.IReviewAutoScrollFragment, ReviewAutoScrollFragment.SubscribeTcpServerCallBack,ReviewFragment.IReviewFragment, ReviewFragment.SubscribeTcpServerCallBack,IStockView {
    private RefreshableView refreshableView;
    private ListView compositeIndexList;
    private TextView roseList,dropList,turnoverList;
    private CompositeIndexListAdapter adapter;
    private View headerView;
    private MyRevealLayout stockRipplesEffectLayout;
    private TextView stockPriceSuspended,stockRangenum,stockRange,stockPrice;
    private StockDataView stockHigh,stockZf,stockOpen,stockVol,stockThirtyAmount,stockPrevClose,stockLow,stockAmount,stockOneWeekReturn,stockFourWeekReturn;
    private StockDataView stockRoseNumber,stockDropNumber,stockDeuceNumber;
    private TextView upDownRate;
    /**
     * Ranking kind sent to the adapter. It starts as "RESE" to match the rise tab that onCreate
     * selects first, and initStockTab changes it to "DOWN" or "HSL".
     */
    private String type="RESE";
    private Toolbar toolbar;
    private TextView mToolbarTitle,mToolbarCode;
    /**
     * Every delayed or repeated job runs through this handler, so stopRefresh can cancel all of
     * them with one call.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Holds only this screen's stock, added in onCreate. Handler code 5 passes it when it
     * subscribes.
     */
    private ArrayList<Stock> stockList = new ArrayList<>();
    private StockPresenter stockPresenter;
    /**
     * Price from the previous refreshStockView call. The value -1 means no earlier price yet, so
     * the first update plays no ripple.
     */
    private float preTimePrice = -1;

    private ChartsVFragment mChartsVFragment;//分时成交详情
    private ReviewFragment mReviewFragment;//大盘复盘
    /**
     * Holds the up button that brings the chart back. It is visible only while the bottombar
     * fragment is hidden.
     */
    private RelativeLayout mOperationLayout;
    private ImageView mOperationUp;



    /**
     * Debounced: removing any pending what=5 message first means that, of several calls within 500
     * ms, only the last one subscribes. Handler code 5 with arg1 7 then subscribes with code 7.
     */
    @Override
    public void startSubscribeTcpServerTwo() {
        Message message = Message.obtain();
        message.what = 5;
        message.arg1 = 7;
        // Both subscribe requests share what=5, so this call also cancels a pending
        // startSubscribeTcpServerThree request, and the other way round.
        mHandler.removeMessages(5);
        mHandler.sendMessageDelayed(message,500);
    }

    /**
     * Same 500 ms debounce as startSubscribeTcpServerTwo. kineType travels in arg2 and is passed
     * on as the extra argument to subscription code 8.
     */
    @Override
    public void startSubscribeTcpServerThree(int kineType) {
        Message message = Message.obtain();
        message.what = 5;
        message.arg1 = 8;
        message.arg2 = kineType;
        mHandler.removeMessages(5);
        mHandler.sendMessageDelayed(message,500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_up :
                doOperationUp();
                break;
        }
    }

    /**
     * First call builds ReviewFragment and puts it into stock_layout with replace. Later calls
     * only show the instance already built. In both cases the transaction is committed only after
     * BlurBehind reports completion.
     */
    @Override
    public void showReviewPop(){

        // Commits its own transaction that holds only the rotate-up animations. The show or
        // replace is committed later, in a separate transaction inside the blur callback.
        transitionRotateUp();
        // mReviewFragment is only ever created here, so hideReviewPop, which checks it for null,
        // does nothing until the pop-up has been opened once.
        if (mReviewFragment == null){
            mReviewFragment = new ReviewFragment();
            BlurBehind.getInstance().execute(this,new OnBlurCompleteListener() {
                @Override
                public void onBlurComplete() {
                    getSupportFragmentManager().beginTransaction().replace(R.id.stock_layout,mReviewFragment).commitAllowingStateLoss();
                }
            });
        }else {
            BlurBehind.getInstance().execute(this,new OnBlurCompleteListener() {
                @Override
                public void onBlurComplete() {
                    getSupportFragmentManager().beginTransaction().show(mReviewFragment).commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Fragment callback that hides the bottombar fragment and shows the layout holding the up
     * button. doOperationUp, run by that button, reverses it.
     */
    @Override
    public void doOperationDown() {
        // This local shadows the field of the same name; it is the fragment in R.id.bottombar, not
        // the one found at R.id.stock_charts_v.
        Fragment mChartsVFragment = getSupportFragmentManager().findFragmentById(R.id.bottombar);
        getSupportFragmentManager().beginTransaction().hide(mChartsVFragment).commitAllowingStateLoss();
        mOperationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the pop-up but keeps the fragment, so the next showReviewPop takes the show branch
     * instead of building a new one.
     */
    @Override
    public void hideReviewPop(){
        if (mReviewFragment != null) {
            transitionRotateDown();
            getSupportFragmentManager().beginTransaction().hide(mReviewFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Builds and commits a transaction whose only content is the rotate-down animation set. The
     * hide runs in the next transaction of hideReviewPop.
     */
    private void transitionRotateDown(){
        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.rotate_down_enter,
                R.anim.rotate_down_exit,
                R.anim.rotate_down_pop_enter,
                R.anim.rotate_down_pop_exit).commitAllowingStateLoss();
    }

    private void transitionRotateUp(){
        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.rotate_up_enter,
                R.anim.rotate_up_exit,
                R.anim.rotate_up_pop_enter,
                R.anim.rotate_up_pop_exit).commitAllowingStateLoss();

    }

    /**
     * Runs when the up button is clicked. It shows the bottombar fragment again and removes the
     * up-button layout from the layout pass with GONE.
     */
    private void doOperationUp(){

        Fragment mChartsVFragment = getSupportFragmentManager().findFragmentById(R.id.bottombar);
        getSupportFragmentManager().beginTransaction().show(mChartsVFragment).commitAllowingStateLoss();
        mOperationLayout.setVisibility(View.GONE);
    }

    /**
     * Fragment requests are mapped to numeric subscription codes: this one to 2 and
     * startSubscribeTcpServerSeven to 9. Unlike codes 7 and 8, both are sent at once, not through
     * the handler.
     */
    @Override
    public void startSubscribeTcpServerOne(ArrayList<Stock> stockList) {
        startSubscribeTcpServer(2, stockList);
    }

    @Override
    public void startSubscribeTcpServerSeven(ArrayList<Stock> stockList) {
        startSubscribeTcpServer(9, stockList);
    }

    /**
     * Views are looked up in two places: the header widgets are found in headerView, which is
     * inflated separately, and the rest in the activity layout. The header must be attached to the
     * list before the adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composite_index);

        // Inflated with a null parent so it can be added to the ListView as a header below, not
        // into the activity layout.
        headerView=LayoutInflater.from(this).inflate(R.layout.composite_index_header_view, null, false);

        initToolBar();

        refreshableView = (RefreshableView)findViewById(R.id.refreshable_view);
        compositeIndexList = (ListView) findViewById(R.id.composite_index_list);
        stockRipplesEffectLayout = (MyRevealLayout) headerView.findViewById(R.id.stock_price_layout);
        stockPriceSuspended =(TextView)headerView.findViewById(R.id.stock_price_suspended);
        stockPrice =(TextView)headerView.findViewById(R.id.stock_price);
        stockRangenum =(TextView)headerView.findViewById(R.id.stock_range_num);
        stockRange =(TextView)headerView.findViewById(R.id.stock_range);
        stockHigh = (StockDataView)headerView.findViewById(R.id.stock_high);
        stockLow = (StockDataView)headerView.findViewById(R.id.stock_low);
        stockOpen = (StockDataView)headerView.findViewById(R.id.stock_open);
        stockPrevClose = (StockDataView)headerView.findViewById(R.id.stock_prevclose);
        stockZf=(StockDataView)headerView.findViewById(R.id.stock_zf);
        stockVol = (StockDataView)headerView.findViewById(R.id.stock_vol);
        stockAmount = (StockDataView)headerView.findViewById(R.id.stock_amount);
        stockThirtyAmount = (StockDataView)headerView.findViewById(R.id.stock_thirty_amount);
        stockOneWeekReturn =(StockDataView)headerView.findViewById(R.id.stock_one_week_return);
        stockFourWeekReturn =(StockDataView)headerView.findViewById(R.id.stock_four_week_return);
        stockRoseNumber =(StockDataView)headerView.findViewById(R.id.stock_rose_number);
        stockDropNumber =(StockDataView)headerView.findViewById(R.id.stock_drop_number);
        stockDeuceNumber =(StockDataView)headerView.findViewById(R.id.stock_deuce_number);
        roseList = (TextView)headerView.findViewById(R.id.tab_rose_list);
        dropList = (TextView)headerView.findViewById(R.id.tab_drop_list);
        turnoverList = (TextView)headerView.findViewById(R.id.tab_turnover_list);
        upDownRate = (TextView)headerView.findViewById(R.id.tv_up_down_rate);

        // Must come before any code 5 message runs, because the handler passes this list to the
        // subscription.
        stockList.add(getStock());
        stockPresenter = new StockPresenter(this);


        // Kept so handler code 4 can call refreshNow on it during pull-to-refresh.
        mChartsVFragment = (ChartsVFragment) getSupportFragmentManager().findFragmentById(R.id.stock_charts_v);



        // Pull-to-refresh does no work on the UI callback itself. It posts code 4, and the handler
        // refreshes the data and the chart.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener(){
            @Override
            public void onRefresh() {
                mHandler.sendEmptyMessage(4);
            }
        }, R.id.composite_index_list);

        adapter = new CompositeIndexListAdapter(this);
        // Selects the rise tab and sets type to "RESE" before any data arrives, so the first
        // refreshStockOrderInfo call uses that ranking.
        initStockTab(R.id.tab_rose_list);

        ListOnClickListener listOnClickListener=new ListOnClickListener(this);
        roseList.setOnClickListener(listOnClickListener);
        dropList.setOnClickListener(listOnClickListener);
        turnoverList.setOnClickListener(listOnClickListener);
        compositeIndexList.addHeaderView(headerView, null, false);//必须先加头才能setAdapter

        compositeIndexList.setAdapter(adapter);
        ListOnItemClickListener onItemClickListener=new ListOnItemClickListener(this);
        compositeIndexList.setOnItemClickListener(onItemClickListener);

        mOperationLayout = (RelativeLayout) findViewById(R.id.operation_lay);
        mOperationUp = (ImageView) findViewById(R.id.iv_up);

        // This activity's onClick only handles R.id.iv_up, so clicks from any other view that uses
        // this listener do nothing.
        mOperationUp.setOnClickListener(this);

    }

    /**
     * Runs on every start, not only the first. While the launching intent carries
     * isShowReviewPop=true, the review pop-up opens again each time the activity returns to the
     * foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Boolean isShowReviewPop = getIntent().getBooleanExtra("isShowReviewPop",false);
        if (isShowReviewPop){
            showReviewPop();
        }
    }


    /**
     * The title row shows the stock name and "(source.code)". For example, source "X" and code
     * "123" give "(X.123)".
     */
    private void initToolBar() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarCode = (TextView) findViewById(R.id.toolbar_code);


        Stock stock = getStock();
        mToolbarTitle.setText(stock.getStockName());
        mToolbarCode.setText("("+stock.getSource()+"."+stock.getStockCode()+")");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.mipmap.ic_nav_back);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.action_share:
                        // The screenshot is saved to a file, and only its path is handed to
                        // ShareStockActivity; the share screen is started only if that file
                        // exists.
                        final String sharePicPath = ScreenShotUtil.takeScreenShot(CompositeIndexActivity.this);
                        File sharePic = new File(sharePicPath);
                        if (sharePic != null && sharePic.exists()) {
                            Intent intentToShare = new Intent();
                            intentToShare.setClass(CompositeIndexActivity.this, ShareStockActivity.class);
                            intentToShare.putExtra("path",sharePicPath);
                            startActivity(intentToShare);
                            break;
                        } else {
                            ToastUtil.showShort(getMyApplication(), R.string.generate_share_image_fail);
                        }
                      break;

                    case R.id.action_select:
                        // Adds this stock to the user's list and hides the menu item right away.
                        // onPrepareOptionsMenu then keeps it hidden because isStockAdded turns
                        // true.
                        stockPresenter.addUserStock(getStock());
                        item.setVisible(false);
                        break;
                }
                // Returns false in every case, so the click is not marked as consumed.
                return false;
            }
        });
    }

    /**
     * Marks one of the three tabs as selected, gives the other two the normal colour, and sets
     * type and the column title. An id matching none of the tabs changes nothing.
     */
    private void initStockTab(int viewId){

        if(viewId==R.id.tab_rose_list){
            roseList.setSelected(true);
            roseList.setTextColor(getResources().getColor(R.color.color_tab_selected));
            dropList.setSelected(false);
            dropList.setTextColor(getResources().getColor(R.color.color_tab_normal));
            turnoverList.setSelected(false);
            turnoverList.setTextColor(getResources().getColor(R.color.color_tab_normal));
            type="RESE";
            upDownRate.setText("五分钟涨速");
        }else  if(viewId==R.id.tab_drop_list){
            dropList.setSelected(true);
            dropList.setTextColor(getResources().getColor(R.color.color_tab_selected));
            roseList.setSelected(false);
            roseList.setTextColor(getResources().getColor(R.color.color_tab_normal));
            turnoverList.setSelected(false);
            turnoverList.setTextColor(getResources().getColor(R.color.color_tab_normal));
            type="DOWN";
            upDownRate.setText("五分钟跌速");
        }else  if(viewId==R.id.tab_turnover_list){
            turnoverList.setSelected(true);
            turnoverList.setTextColor(getResources().getColor(R.color.color_tab_selected));
            dropList.setSelected(false);
            dropList.setTextColor(getResources().getColor(R.color.color_tab_normal));
            roseList.setSelected(false);
            roseList.setTextColor(getResources().getColor(R.color.color_tab_normal));
            type="HSL";
            upDownRate.setText("换手率");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears every pending handler job, including debounced subscriptions and user-stock syncs,
     * then stops TCP broadcasts. So nothing queued carries over while the activity is not in the
     * foreground.
     */
    @Override
    public void onPause(){
        super.onPause();
        stopRefresh();
        if( stockPresenter != null){
            stockPresenter.unRegisterTcpBroadcastReceive();
         }
    }
    /**
     * Starts HttpService with action code 17 and this screen's stock, then drops any handler
     * messages still queued so none run after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Intent intent1 = new Intent();
        intent1.setClass(this, HttpService.class);
        intent1.putExtra("actionCode", 17);
        intent1.putExtra("stock", getStock());
        this.startService(intent1);

        mHandler.removeCallbacksAndMessages(null);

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

    /**
     * Only acts when the menu has exactly two items. It then treats item 1 as the add-to-list
     * action and shows it only if the stock is not already in the user's list.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.size() == 2){
            if (!isStockAdded()){
                menu.getItem(1).setVisible(true);
            }else {
                menu.getItem(1).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * This BaseActivity hook returns false for this screen.
     */
    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    /**
     * Online: any queued code 1 is removed before a new one is posted, so several network changes
     * in a row cause only one refresh. Offline: all pending jobs are cancelled.
     */
    @Override
    public void onNetworkChanged() {
        if (NetUtil.isNetworkConnected(this)) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
        } else {
            stopRefresh();
        }
    }

    /**
     * Removes every callback and message, not just refreshes, so pending code 2, 3 and 5 work is
     * lost as well.
     */
    public void stopRefresh(){
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a new UserStockModel on each call and looks up this stock by code and source. A
     * non-null result means the stock is in the list.
     */
    private boolean isStockAdded(){
        UserStockModel userStockModel = new UserStockModel(this);
        return userStockModel.getUserStock(getStock().getStockCode(),getStock().getSource())!=null;
    }

    /**
     * Debounced by 1 s: each call replaces the pending code 2 message, so a burst of calls leads
     * to a single syncUserStockAdd.
     */
    @Override
    public void sendSyncUserStockAddDelay() {
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessageDelayed(2, 1*1000);
    }

    @Override
    public void showAddStockSuccess() {
        ToastUtil.showShort(this.getMyApplication(),R.string.add_user_stock_success);
    }

    /**
     * Fills the header from one trade snapshot and ignores a null snapshot. Price, change, volume,
     * amount, range, the returns and the ripple are updated only when the stock status is normal.
     * Open, previous close, high, low, the 30-day value and the rise/fall/flat counts are updated
     * for every status.
     */
    @Override
    public void refreshStockView(StockTradeInfoBean stockTrade) {
        if (stockTrade != null) {
            Stock stock = stockTrade.getStock();
            // Colours follow the sign of price minus previous close. For example, 10.5 against
            // 10.0 gives +0.5 and the rise styles; an equal price gives the normal styles.
            if(stock!=null && stock.getStatus().equals(EnumUtil.StockStatus.normal.name())){
                //价格方向
                if(stockTrade.getPrice()-stockTrade.getPrevClose() > 0){
                    stockPrice.setTextAppearance(this, R.style.styleRiseNum);
                    stockRangenum.setTextAppearance(this, R.style.styleRiseNumSmall);
                    stockRange.setTextAppearance(this, R.style.styleRiseZf);
                    stockHigh.setsValueColor(getResources().getColor(R.color.color_stock_price_up));
                    stockLow.setsValueColor(getResources().getColor(R.color.color_stock_price_up));
                    stockOpen.setsValueColor(getResources().getColor(R.color.color_stock_price_up));
                }else if(stockTrade.getPrice()-stockTrade.getPrevClose() < 0){
                    stockPrice.setTextAppearance(this, R.style.styleFallNum);
                    stockRangenum.setTextAppearance(this, R.style.styleFallNumSmall);
                    stockRange.setTextAppearance(this, R.style.styleFallZf);
                    stockHigh.setsValueColor(getResources().getColor(R.color.color_stock_price_down));
                    stockLow.setsValueColor(getResources().getColor(R.color.color_stock_price_down));
                    stockOpen.setsValueColor(getResources().getColor(R.color.color_stock_price_down));
                }else{
                    stockPrice.setTextAppearance(this, R.style.styleNormalNum);
                    stockRangenum.setTextAppearance(this, R.style.styleNormalNumSmall);
                    stockRange.setTextAppearance(this, R.style.styleNormalZf);
                    stockHigh.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                    stockLow.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                    stockOpen.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                }
                // The return string is cut at its first "%" before parsing. "3.5%" parses to 3.5f
                // and is shown as "3.5%"; "-2" has no "%" and is shown as "-2.0%" because the
                // float is converted back to text. A string that is not a number makes parseFloat
                // throw.
                if (stockTrade.getReturnOne() != null){
                    int indexOne = stockTrade.getReturnOne().indexOf("%");//默认情况下，过滤百分号。
                    float returnOne = Float.parseFloat(stockTrade.getReturnOne().substring(0, indexOne == -1 ? stockTrade.getReturnOne().length():indexOne));
                    if(returnOne > 0){
                        stockOneWeekReturn.setsValueColor(getResources().getColor(R.color.color_stock_price_up));
                    }else if(returnOne < 0){
                        stockOneWeekReturn.setsValueColor(getResources().getColor(R.color.color_stock_price_down));
                    }else{
                        stockOneWeekReturn.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                    }
                    stockOneWeekReturn.setsValue(returnOne+"%");//表示百分数的数字要再加个%
                }
                if (stockTrade.getReturnFour() != null){
                    int indexFour = stockTrade.getReturnFour().indexOf("%");
                    float returnFour = Float.parseFloat(stockTrade.getReturnFour().substring(0, indexFour == -1 ? stockTrade.getReturnFour().length():indexFour));
                    if(returnFour > 0){
                        stockFourWeekReturn.setsValueColor(getResources().getColor(R.color.color_stock_price_up));
                    }else if(returnFour < 0){
                        stockFourWeekReturn.setsValueColor(getResources().getColor(R.color.color_stock_price_down));
                    }else{
                        stockFourWeekReturn.setsValueColor(getResources().getColor(R.color.color_stock_price_normal));
                    }
                    stockFourWeekReturn.setsValue(returnFour+"%");
                }
                //更新股价的动画效果
                if(preTimePrice != -1){
                    // Ripple direction compares with the previous refresh, not with the previous
                    // close: 10.2 after 10.1 ripples up, and an unchanged price shows no ripple.
                    if(stockTrade.getPrice() >preTimePrice) {
                        stockRipplesEffectLayout.startRipplesEffect(R.color.ripple_price_up,1);
                    }else if(stockTrade.getPrice() <preTimePrice) {
                        stockRipplesEffectLayout.startRipplesEffect(R.color.ripple_price_down, 1);
                    }
                }
                // Saved only on the normal-status path, so suspended updates leave the last normal
                // price as the reference.
                preTimePrice = stockTrade.getPrice();
                //更新股票当前股价
                stockPrice.setText(StringUtil.numberFormat(stockTrade.getPrice()));
                stockRangenum.setText(stockTrade.getZde());
                stockRange.setText("("+stockTrade.getZdf()+")");
                // Shows the live price views and hides the suspended label, using INVISIBLE so the
                // label keeps its space in the layout.
                stockPrice.setVisibility(View.VISIBLE);
                stockRange.setVisibility(View.VISIBLE);
                stockRangenum.setVisibility(View.VISIBLE);
                stockPriceSuspended.setVisibility(View.INVISIBLE);
                //更新股票当前股票信息
                stockVol.setsValue(StringUtil.shortNumberFormat(stockTrade.getVol()) + "手");
                stockAmount.setsValue(StringUtil.shortNumberFormat(stockTrade.getAmount()));
                stockZf.setsValue(stockTrade.getZf());
            }
            // Outside the status check, so these four values update even when the price block is
            // not shown.
            stockOpen.setsValue(StringUtil.numberFormat(stockTrade.getOpen()));
            stockPrevClose.setsValue(StringUtil.numberFormat(stockTrade.getPrevClose()));
            stockHigh.setsValue(StringUtil.numberFormat(stockTrade.getHigh()));
            stockLow.setsValue(StringUtil.numberFormat(stockTrade.getLow()));

            // Parsed with Float.valueOf before short formatting. A null value leaves the last
            // shown figure as it is.
            if (stockTrade.getAvgThirty() != null) {
                float avgThirty = Float.valueOf(stockTrade.getAvgThirty());
                stockThirtyAmount.setsValue(StringUtil.shortNumberFormat(avgThirty));
            }
            // Rise, fall and flat counts are turned into text with string concatenation.
            stockRoseNumber.setsValue("" + stockTrade.getRese());
            stockDropNumber.setsValue("" + stockTrade.getDown());
            stockDeuceNumber.setsValue("" + stockTrade.getFlat());
        }
    }

    /**
     * Only the trade part is used; the five-range data is ignored on this screen.
     */
    @Override
    public void refreshStockFiveRangeInfo(StockTradeInfoBean stockTrade, StockFiveRangeInfoBean fiveRange) {
        refreshStockView(stockTrade);
    }


    /**
     * Passes the current tab type along with the new rows, so the adapter receives data together
     * with the ranking it belongs to.
     */
    @Override
    public void refreshStockOrderInfo(List<StockOrderInfo> stockOrderInfos) {
        adapter.setStockOrderInfos(stockOrderInfos, type);
        adapter.notifyDataSetChanged();
    }

    /**
     * Ends the pull-to-refresh animation. Handler code 4 also calls it directly when there is no
     * network.
     */
    @Override
    public void onLoadFinish() {
        refreshableView.finishRefreshing();
    }

    @Override
    public BasePresenter getBasePresenter(){
        return stockPresenter;
    }



    /**
     * 使用静态内部类
     * 外部类引用置为弱引用
     */
    private static class MyHandler extends Handler {
        /**
         * Weak reference, so queued messages do not keep a destroyed activity alive. Each case
         * checks the result of get for null before using it.
         */
        private WeakReference<CompositeIndexActivity> mActivity;
        MyHandler(CompositeIndexActivity activity){
            mActivity = new WeakReference<>(activity);
        }
        /**
         * Message codes: 1 refreshes the stock, 2 and 3 sync the user's list, 4 is
         * pull-to-refresh, and 5 is a debounced subscribe with the code in arg1.
         */
        @Override
        public void handleMessage(Message msg) {
            CompositeIndexActivity theActivity = mActivity.get();
            switch (msg.what) {
                case 1:
                    // Drops any duplicate refresh still queued, so one handled message refreshes
                    // once.
                    removeMessages(1);
                    if (theActivity != null){
                        theActivity.stockPresenter.refreshStock(theActivity.getStock());
                    }
                    break;

                case 2:
                    if (theActivity != null){
                        theActivity.stockPresenter.syncUserStockAdd();
                    }
                    break;
                case 3:
                    if (theActivity != null){
                        theActivity.stockPresenter.syncUserStockDelete();
                    }
                    break;

                case 4:
                    if (theActivity != null){
                        // Offline, the spinner is stopped here. Online, it stays until
                        // onLoadFinish is called from elsewhere.
                        if(!NetUtil.isNetworkConnected(theActivity)){
                            theActivity.onLoadFinish();
                        }

                        // Online, this posts code 1 to refresh the stock; offline, it clears the
                        // queue. The chart refresh on the next line runs in both cases.
                        theActivity.onNetworkChanged();

                        theActivity.mChartsVFragment.refreshNow();
                    }
                    break;

                // Only arg1 values 7 and 8 do anything. Any other value is dropped.
                case 5:
                    {
                        if (theActivity != null){
                            int code = msg.arg1;
                            if (code ==7) {
                                theActivity.startSubscribeTcpServer(7, theActivity.stockList);
                            }
                            else if (code ==8) {
                                int kineType =  msg.arg2;
                                theActivity.startSubscribeTcpServer(8, theActivity.stockList,kineType);
                            }
                        }
                    }
                    break;
                    default:
                        super.handleMessage(msg);
                        break;

            }
        }
    }

    /**
     * Returns false so touches are never consumed and the view's own handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /** 列表点击事件处理 */
    static class ListOnClickListener implements View.OnClickListener {
        /**
         * Weak reference for the same reason as MyHandler: the listener must not keep the activity
         * alive.
         */
        private WeakReference<CompositeIndexActivity> mActivity;

        ListOnClickListener(CompositeIndexActivity activity){
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void onClick(View v) {
            CompositeIndexActivity theActivity = mActivity.get();
            if (theActivity != null){
                // Updates type first, so the adapter on the next line receives the newly selected
                // ranking.
                theActivity.initStockTab(v.getId());
                theActivity.adapter.setStockOrderInfo(theActivity.type);
                theActivity.adapter.notifyDataSetChanged();
            }
        }
    }

    /** 指数列表的item点击事件 */
    static class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Skips the header row and maps the list position to an adapter index before opening the
         * stock.
         */
        private WeakReference<CompositeIndexActivity> mActivity;

        public ListOnItemClickListener(CompositeIndexActivity activity){
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CompositeIndexActivity theActivity = mActivity.get();

            if (theActivity != null){
                // The header sits at position 0, so positions below 1 are ignored. getAdapter here
                // returns the list's wrapped adapter, whose count includes the header, so
                // positions at or past that count are ignored too.
                if ((position < 1) || (position >= theActivity.compositeIndexList.getAdapter().getCount())) {
                    //由于自定义了头视图，所以要过滤点击头的时间事件。
                    return;
                }

                // With one header, list position 1 maps to adapter item 0. Reading the count
                // instead of assuming 1 keeps the index right if more headers are added.
                int headerCount = theActivity.compositeIndexList.getHeaderViewsCount();
                Stock stock = ((StockOrderRowInfo) theActivity.adapter.getItem(position - headerCount)).getStock();
                theActivity.toStockActivity(stock);
            }
        }
    }

}

/*
 * Shows the user's watchlist as a swipe-to-delete list, with a horizontal strip of index tiles
 * above it and a message banner as the list header. MyStockPresenter loads the data and calls back
 * through the IMyStockView methods, mainly setListAdapter, setGridView, setMessageses and
 * setStockDiscussCount. Taps go to the host activity through IMyStockFragment. A weak-referenced
 * handler runs the timed work: message 1 refreshes the list, 2 polls user messages every 10
 * seconds, 3 handles pull-to-refresh and 4 runs a debounced subscription. After the list changes
 * or scrolling stops, the visible stocks plus the presenter's default stocks go to the host's
 * SubscribeTcpServerCallBack, but only when that set differs from the last one sent. Static maps
 * remember each stock's last price, so a rise or fall starts a red or green ripple.
 */
package com.evritec.sifa.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;
import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.CompositeIndexActivity;
import com.evritec.sifa.activity.MyStockAddActivity;
import com.evritec.sifa.activity.MyStockEditActivity;
import com.evritec.sifa.activity.StockActivity;
import com.evritec.sifa.adapter.StockTimesAdapter;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.MainGridViewItemBean;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.components.MyRevealLayout;
import com.evritec.sifa.components.RefreshableView;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.presenter.MyStockPresenter;
import com.evritec.sifa.utils.DensityUtils;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.StringUtil;
import com.evritec.sifa.view.IMyStockView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStockFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IMyStockView {
    /**
     * Last price drawn for each list row, keyed by source followed by stock code (source A and
     * code 123 give "A123"). Being static, it outlives fragment instances. A missing key means the
     * row was never drawn, so no ripple is started for it.
     */
    private static HashMap<String, Float> preTimePriceOfStockList = new HashMap<String, Float>();
    /**
     * Same bookkeeping for the index tiles in the horizontal strip, kept apart from the list map
     * so a stock shown in both places is compared only against its own earlier value there.
     */
    private static HashMap<String, Float> preTimePriceOfHeadStockList = new HashMap<String, Float>();

    /**
     * Host activity used for navigation from list rows and the message banner; it is set in
     * onAttach.
     */
    private IMyStockFragment mCallback;
    /**
     * Host activity that receives each new set of stocks to subscribe, called from
     * subscribeStocks.
     */
    private SubscribeTcpServerCallBack subscribeTcpServerCallBack;
    /**
     * Built by the first setListAdapter call and null before it, which is why the sort clicks,
     * setStockDiscussCount and getStockTimes check it.
     */
    private MyStockTimesAdapter stockTimesAdapter;

    private View rootView;
    private HorizontalScrollView scrollView;
    private LinearLayout scrollContent;
    private View headerview;
    private View emptyView;
    private TextView mHeaderPrice;
    private TextView mHeaderRange;
    private SwipeMenuListView stockList;
    private RefreshableView refreshableView;
    private LinearLayout mMessageLayout;
    private RoundImageView mMessageIcon;
    private TextView mMessageCount;
    private TextView mListAddStock;
    private TextView toolbarTitle;
    private ImageButton toolBarEdit;
    private ImageButton toolBarSearch;

    private MyStockPresenter mMyStockPresenter;

    /**
     * Handler that serializes refresh, polling, pull-to-refresh and subscription work. Its what
     * codes are 1 to 4.
     */
    private MyStockHandler myStockHandler = new MyStockHandler(this);
    private StockListOnScrollListener scrollListener;
    /**
     * Scroll offsets saved when the list stops scrolling and restored after each setListAdapter
     * call, so that reloading data keeps the position.
     */
    private int scrolledX;
    private int scrolledY;
    /**
     * Latest messages from the presenter. They are kept even when the fragment is detached, so the
     * banner can be applied again when the header is first added.
     */
    private ArrayList<UserMessage> userMessages;
    private Map<Stock, Integer> stockDiscussCounts; // kept for an adapter made after they came
    /**
     * Stocks sent in the last subscription request. subscribeStocks compares against this set to
     * skip repeats. onPause clears it, so the first check after resuming always sends a request.
     */
    private List<Stock> subscribeStockList = new ArrayList<Stock>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts share one try block. If the first cast fails, the second never runs and both
        // fields stay null. If only the second fails, mCallback is set and the subscription
        // callback stays null.
        try {
            mCallback = (IMyStockFragment) getActivity();
            subscribeTcpServerCallBack = (SubscribeTcpServerCallBack) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before any view exists. getBasePresenter returns it.
        mMyStockPresenter = new MyStockPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The inflated tree is cached in rootView. When the fragment builds its view again, the
        // same views and listeners are reused instead of being inflated a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_my_stock, container, false);
            toolbarTitle = (TextView) rootView.findViewById(R.id.title);
            toolBarEdit = (ImageButton) rootView.findViewById(R.id.toolbar_edit);
            toolBarSearch = (ImageButton) rootView.findViewById(R.id.toolbar_search);
            scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroller);
            scrollContent = (LinearLayout) rootView.findViewById(R.id.scroller_layout);
            // Inflated without a parent. It is attached to the list only in the first
            // setListAdapter call, just before the adapter is set.
            headerview = inflater.inflate(R.layout.list_header_message, null);
            mMessageLayout = (LinearLayout) headerview.findViewById(R.id.layout_message);
            mMessageIcon = (RoundImageView) headerview.findViewById(R.id.ic_message_user);
            mMessageCount = (TextView) headerview.findViewById(R.id.tv_message_count);
            refreshableView = (RefreshableView) rootView.findViewById(R.id.refreshable_view);
            stockList = (SwipeMenuListView) rootView.findViewById(R.id.stockList);
            mHeaderPrice = (TextView) rootView.findViewById(R.id.tv_header_price);
            mHeaderRange = (TextView) rootView.findViewById(R.id.tv_header_range);
            emptyView = rootView.findViewById(R.id.include);
            mListAddStock = (TextView) rootView.findViewById(R.id.add_stock);
            mListAddStock.setOnClickListener(this);
            // Hidden until setListAdapter, on a later call, finds the list has no rows.
            emptyView.setVisibility(View.GONE);
            toolBarEdit.setOnClickListener(this);
            toolBarSearch.setOnClickListener(this);
            mHeaderPrice.setOnClickListener(this);
            mHeaderRange.setOnClickListener(this);
            mMessageLayout.setOnClickListener(this);
            scrollListener = new StockListOnScrollListener();
            stockList.setOnScrollListener(scrollListener);
            initActionBar();
            // Each row gets one swipe-menu item, so index 0 in the click listener below is always
            // the delete action.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {

                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                    deleteItem.setBackground(R.drawable.selector_list_item_menu_bg);
                    // 50 dp converted to pixels for the current screen density.
                    deleteItem.setWidth(DensityUtils.dp2px(getActivity(), 50.0f));
                    deleteItem.setIcon(R.drawable.ic_phonelink_erase_red);

                    menu.addMenuItem(deleteItem);
                }
            };

            stockList.setMenuCreator(creator);
            stockList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    switch (index) {
                        case 0:
                            // The stock is removed from storage through the presenter, then from
                            // the adapter's list, and the list is redrawn. A debounced
                            // subscription follows, so the deleted stock drops out of the
                            // subscribed set.
                            String stockCode = stockTimesAdapter.getStockTimeses().get(position).getStock().getStockCode();//数据库中删除
                            String source = stockTimesAdapter.getStockTimeses().get(position).getStock().getSource();
                            mMyStockPresenter.deleteUserStock(stockCode, source);
                            stockTimesAdapter.getStockTimeses().remove(position);
                            stockTimesAdapter.notifyDataSetChanged();//列表中删除
                            subscribeStocksDelay();
                            break;
                    }
                }
            });
            stockList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                @Override
                public void onSwipeLeftStart(int position) {

                }

                @Override
                public void onSwipeRightStart(int position) {

                }

                @Override
                public void onSwipeEnd(int position) {

                }
            });
            stockList.setCloseInterpolator(new BounceInterpolator());
            stockList.setOpenInterpolator(new BounceInterpolator());
         /*
         ListView的条目的长点击事件Item Long Click Event
		*/
            stockList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parrent, View view, int position, long id) {

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            stockList.setOnItemClickListener(this);

            refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh is handled on the handler as message 3, which checks
                    // connectivity before refreshing.
                    myStockHandler.sendEmptyMessage(3);
                }
            }, R.id.stockList);

        } else {
            // The cached view may still belong to the previous container. Android lets a view have
            // only one parent, so it is detached first or adding it again would throw.
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Offline, the watchlist and tile data are loaded from the local database. Online, this
        // method loads nothing itself.
        if (!NetUtil.isNetworkConnected(getMyApplication())) {
            //加载数据库中自选股列表
            mMyStockPresenter.loadUserStockList();
            mMyStockPresenter.loadGridViewData();
        }
        super.onResume();
        // Registered here and unregistered in onPause, so the broadcast triggers a refresh only
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(getMyApplication()).registerReceiver(userStocksLoaded,
                new IntentFilter("com.evritec.sifa.user_stocks_loaded"));
    }

    /** The user's list that HttpService brings from the member server after a login. */
    private final BroadcastReceiver userStocksLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any pending refresh is dropped first, so a burst of broadcasts leads to one
            // refreshStockList call.
            myStockHandler.removeMessages(1);
            myStockHandler.sendEmptyMessage(1);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getMyApplication()).unregisterReceiver(userStocksLoaded);
        // Pausing cancels every pending handler job, stops the presenter's TCP data receiver and
        // forgets the subscribed set. The next list update or scroll stop therefore subscribes
        // again from scratch.
        stopRefresh();
        mMyStockPresenter.unRegisterTcpDataBroadcastReceive();
        subscribeStockList.clear();
    }

    @Override
    public void stopRefresh() {
        // 刷新定时器
        myStockHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void refreshUserMessageDelay() {
        // Restarts the 10-second message poll. The pending poll is cancelled and scheduled again
        // only while the fragment is visible, so a hidden fragment does not poll.
        myStockHandler.removeMessages(2);
        if (isVisible()) {
            myStockHandler.sendEmptyMessageDelayed(2, 10000);
        }
    }

    @Override
    public BasePresenter getBasePresenter() {
        return mMyStockPresenter;
    }

    private void initActionBar() {
        toolbarTitle.setText(R.string.nav_item_my_stock);
    }

    @Override
    public void setGridView(List<MainGridViewItemBean> mainGridViewItemBeans) {
        // The whole rebuild is skipped when the fragment is not attached, because getActivity()
        // and getResources() need an attached fragment.
        if (isAdded()) {
            scrollContent.removeAllViews();
            WindowManager wm = getActivity().getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            int paddingLeft = getResources().getDimensionPixelSize(R.dimen.stock_content_padding_horizontal);
            // Three tiles fill the screen width minus padding on both sides. For example, width
            // 1080 px with 30 px padding gives (1080 - 60) / 3 = 340 px per tile. A non-positive
            // result falls back to 160 px.
            int columnWidth = (width - 2 * paddingLeft) / 3;
            if (columnWidth <= 0) {
                columnWidth = 160;
            }
            if (mainGridViewItemBeans != null && mainGridViewItemBeans.size() > 0) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < mainGridViewItemBeans.size(); i++) {
                    View view = vi.inflate(R.layout.list_item_main_stock, scrollContent, false);
                    final MyRevealLayout stockRipplesEffectLayout = (MyRevealLayout) view.findViewById(R.id.ripples_effect_layout);
                    LinearLayout stockBG = (LinearLayout) view.findViewById(R.id.ll_stock_bg);
                    TextView stockName = (TextView) view.findViewById(R.id.item_stock_name);
                    TextView stockPrice = (TextView) view.findViewById(R.id.item_stock_price);
                    TextView stockRangeNum = (TextView) view.findViewById(R.id.item_stock_range_num);
                    TextView stockRange = (TextView) view.findViewById(R.id.item_stock_range);
                    View divider = view.findViewById(R.id.divider_line);
                    // The last-tile case is tested before the first-tile case. A strip with a
                    // single tile therefore gets the right-bottom rounded shape and a hidden
                    // divider.
                    if (i == mainGridViewItemBeans.size() - 1) {
                        divider.setVisibility(View.INVISIBLE);
                        stockBG.setBackgroundResource(R.drawable.shape_rounded_rect_right_bottom);
                    } else if (i == 0) {
                        stockBG.setBackgroundResource(R.drawable.shape_rounded_rect_left_bottom);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                        stockBG.setBackgroundResource(R.drawable.shape_rectangle_not_conner);
                    }
                    MainGridViewItemBean mainGridViewItemBean = mainGridViewItemBeans.get(i);
                    final StockTimes stockTimes = mainGridViewItemBean.getStockTimes();
                    stockName.setText(stockTimes.getStock().getStockName());
                    // Colour follows the change against the previous close: above is red, below is
                    // green, equal is black.
                    if (stockTimes.getPrice() > stockTimes.getPrevClose()) {
                        stockPrice.setTextAppearance(getActivity(), R.style.stock_price_short_red);
                        stockRangeNum.setTextAppearance(getActivity(), R.style.stock_range_red);
                        stockRange.setTextAppearance(getActivity(), R.style.stock_range_red);
                    } else if (stockTimes.getPrice() < stockTimes.getPrevClose()) {
                        stockPrice.setTextAppearance(getActivity(), R.style.stock_price_short_green);
                        stockRangeNum.setTextAppearance(getActivity(), R.style.stock_range_green);
                        stockRange.setTextAppearance(getActivity(), R.style.stock_range_green);
                    } else {
                        stockPrice.setTextAppearance(getActivity(), R.style.stock_price_short_black);
                        stockRangeNum.setTextAppearance(getActivity(), R.style.stock_range_black);
                        stockRange.setTextAppearance(getActivity(), R.style.stock_range_black);
                    }

                    // The new price is compared with the one stored for this tile. -1 marks that
                    // nothing was stored. A higher price starts a red ripple, a lower one a green
                    // ripple, and an unchanged price starts none. The new price is then stored for
                    // the next rebuild.
                    String prePriceKey = stockTimes.getStock().getSource() + stockTimes.getStock().getStockCode();
                    float prePriceValue;
                    if (preTimePriceOfHeadStockList.get(prePriceKey) != null) {
                        prePriceValue = preTimePriceOfHeadStockList.get(prePriceKey);
                    } else {
                        prePriceValue = -1.0f;
                    }

                    if (prePriceValue != -1.0f) {
                        if (stockTimes.getPrice() > prePriceValue) {
                            stockRipplesEffectLayout.startRipplesEffect(R.drawable.shape_repeat_red_ovel_bg, 4);
                        } else if (stockTimes.getPrice() < prePriceValue) {
                            stockRipplesEffectLayout.startRipplesEffect(R.drawable.shape_repeat_green_ovel_bg, 4);
                        }
                    }
                    preTimePriceOfHeadStockList.put(prePriceKey, stockTimes.getPrice());
                    String textDefault = "- -";
                    // A price of zero or below is shown as "- -".
                    if (stockTimes.getPrice() > 0.0f) {
                        stockPrice.setText(String.format("%.2f ", stockTimes.getPrice()));
                    } else {
                        stockPrice.setText(textDefault);
                    }

                    // A null change amount leaves the text empty. A null change percentage is
                    // shown as "(- -)".
                    if (stockTimes.getZde() != null) {
                        stockRangeNum.setText(stockTimes.getZde());
                    } else {
                        stockRangeNum.setText("");
                    }
                    if (stockTimes.getZdf() != null) {
                        stockRange.setText("(" + stockTimes.getZdf() + ")");
                    } else {
                        stockRange.setText("(" + textDefault +")");
                    }

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(columnWidth, getResources()
                            .getDimensionPixelOffset(R.dimen.stock_item_conent_height));
                    view.setLayoutParams(params);
                    // Tiles always open the composite-index screen, without the stock-type check
                    // used for list rows.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CompositeIndexActivity.class);
                            intent.putExtra("stock", stockTimes.getStock());
                            startActivity(intent);
                        }
                    });
                    scrollContent.addView(view);
                }
            }
        }

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Edit opens the edit screen. Search and the empty view's add link both open the add
        // screen. The two column headers ask the presenter to sort the adapter's current list and
        // do nothing before the adapter exists. The banner hands the stored messages to the host.
        switch (v.getId()) {
            case R.id.toolbar_edit:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyStockEditActivity.class);
                startActivity(intent);
                break;
            case R.id.toolbar_search:
                intent = new Intent();
                intent.setClass(getActivity(), MyStockAddActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_header_price:
                if (stockTimesAdapter != null) {
                    mMyStockPresenter.sortByPrice(stockTimesAdapter.getStockTimeses());
                }
                break;
            case R.id.tv_header_range:
                if (stockTimesAdapter != null) {
                    mMyStockPresenter.sortByRange(stockTimesAdapter.getStockTimeses());
                }
                break;
            case R.id.layout_message:
                mCallback.toMessageActivity(userMessages);
                break;
            case R.id.add_stock:
                intent = new Intent();
                intent.setClass(getActivity(), MyStockAddActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header row as 0, so position > 0 skips the banner. With one
        // header and 3 stocks, positions 1 to 3 map to data indexes 0 to 2 after the header count
        // is subtracted.
        if (position > 0 && position <= stockTimesAdapter.getStockTimeses().size()) {
            int headerCount = stockList.getHeaderViewsCount();
            final StockTimes stockTimes = stockTimesAdapter.getStockTimeses().get(position - headerCount);
            Stock stock = stockTimes.getStock();
            if (stock != null) {
                // Index stocks open the composite-index screen and all other types open the stock
                // screen. A row whose stock is null is ignored.
                if (stock.getStockType().equals(EnumUtil.StockType.INDEX.name())) {
                    mCallback.toCompositeIndexActivity(stock);
                } else {
                    mCallback.toStockActivity(stock);
                }
            }
        }
    }

    @Override
    public void setHeaderPriceUpIcon() {
        // The sort indicator is drawn as the right-hand compound drawable of the column header.
        // The six icon setters below only swap that drawable.
        mHeaderPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_action_sort_selected_asc), null);
    }

    @Override
    public void setHeaderPriceDownIcon() {
        mHeaderPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_action_sort_selected_desc), null);
    }

    @Override
    public void setHeaderPriceDefaultIcon() {
        mHeaderPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_action_sort_normal), null);
    }

    @Override
    public void setHeaderRangeUpIcon() {
        mHeaderRange.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_action_sort_selected_asc), null);
    }

    @Override
    public void setHeaderRangeDownIcon() {
        mHeaderRange.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_action_sort_selected_desc), null);
    }

    @Override
    public void setHeaderRangeDefaultIcon() {
        mHeaderRange.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_action_sort_normal), null);
    }

    @Override
    public void notifyAdapterData() {
        // Requires the adapter to exist. onNetworkChanged checks for it before calling.
        stockTimesAdapter.notifyDataSetChanged();
    }

    @Override
    public void setMessageses(ArrayList<UserMessage> userMessages) {
        // Stored before the attach check, so setListAdapter can apply the same messages once the
        // header is in place.
        this.userMessages = userMessages;
        if (isAdded()) {
            // A null or empty list hides the banner and resets the count text to 0.
            if (userMessages == null || userMessages.size() == 0) {
                mMessageLayout.setVisibility(View.GONE);
                mMessageCount.setText(String.format(getString(R.string.message_count), "0"));
            } else {//显示未读消息的数量和用户头像
                mMessageLayout.setVisibility(View.VISIBLE);
                mMessageCount.setText(String.format(getString(R.string.message_count), userMessages.size() + ""));
                // The banner shows the number of messages and the avatar of the first message's
                // sender. The view is tagged with that sender's user id before the icon is loaded.
                mMessageIcon.setTag(userMessages.get(0).getFrom().getUserId());
                ((BaseActivity) getActivity()).initSingleUserIcon(mMessageIcon, userMessages.get(0).getFrom());
            }
        }
    }


    @Override
    public void setStockDiscussCount(Map<Stock, Integer> map) {
        // Always stored for an adapter built later. It is pushed now only when the adapter exists
        // and the map is non-null. The adapter then holds the same map object, not a copy.
        stockDiscussCounts = map;
        if (stockTimesAdapter != null && map != null) {
            stockTimesAdapter.setStockDiscussCountMap(map);
        }
    }

    @Override
    public void setListAdapter(List<StockTimes> stockTimeses) {
        // On the first call the header is added before setAdapter, as older ListView versions
        // require. The banner is reapplied and the adapter is built with any stored discussion
        // counts. The empty view is updated only on later calls.
        if (stockTimesAdapter == null) {
            stockList.addHeaderView(headerview);
            setMessageses(userMessages); // messages that came before the list keep their banner
            mListAddStock.setOnClickListener(this);
            stockTimesAdapter = new MyStockTimesAdapter(getActivity(), stockTimeses);
            stockTimesAdapter.setStockDiscussCountMap(stockDiscussCounts);
        } else {
            stockTimesAdapter.setStockTimeses(stockTimeses);
            if (stockTimesAdapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // The adapter is set only once. Later calls replace its data through setStockTimeses.
        if (stockList.getAdapter() == null) {
            stockList.setAdapter(stockTimesAdapter);
        }
        // Posted so the scroll runs after the list has laid out the new rows.
        stockList.post(new Runnable() {
            @Override
            public void run() {
                stockList.scrollTo(scrolledX, scrolledY);
            }
        });
        // Every list update schedules a debounced subscription for the rows now visible.
        subscribeStocksDelay();
    }

    @Override
    public void onLoadFinish() {
        // Ends the pull-to-refresh animation.
        refreshableView.finishRefreshing();
    }

    @Override
    public List<StockTimes> getStockTimes() {
        // Returns null until the first setListAdapter call has built the adapter.
        if (stockTimesAdapter != null) {
            return stockTimesAdapter.getStockTimeses();
        }
        return null;
    }

    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        // On reconnect, the list is refreshed now, and the message poll starts now and then
        // repeats every 10 seconds by itself. Offline, every pending handler job is cancelled.
        if (NetUtil.isNetworkConnected(getActivity())) {
            myStockHandler.removeMessages(1);
            myStockHandler.sendEmptyMessage(1);
            myStockHandler.removeMessages(2);
            myStockHandler.sendEmptyMessage(2);
            if (stockTimesAdapter != null) {
                notifyAdapterData();
            }
        } else {
            stopRefresh();
        }
    }

    /**
     * Static, holding the fragment only weakly, so delayed messages do not keep a destroyed
     * fragment alive. Each case first drops queued duplicates of its own code, then does nothing
     * if the fragment is gone or has no presenter.
     */
    private static class MyStockHandler extends Handler {
        private WeakReference<MyStockFragment> fragment;

        MyStockHandler(MyStockFragment fragment) {
            this.fragment = new WeakReference<MyStockFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final MyStockFragment theFragment = fragment.get();
            switch (msg.what) {
                case 1:
                    removeMessages(1);
                    if (theFragment != null && theFragment.mMyStockPresenter != null) {
                        theFragment.mMyStockPresenter.refreshStockList();
                    }
                    break;
                case 2:
                    removeMessages(2);
                    if (theFragment != null && theFragment.mMyStockPresenter != null) {
                        theFragment.mMyStockPresenter.loadUserMessageList();
                        // The poll reschedules itself, forming a loop every 10 seconds that ends
                        // only when stopRefresh or removeMessages(2) cancels it.
                        sendEmptyMessageDelayed(2, 10000);
                    }
                    break;
                case 3:
                    removeMessages(3);
                    if (theFragment != null && theFragment.mMyStockPresenter != null) {
                        // Offline, the pull-to-refresh animation is ended here. onNetworkChanged
                        // then either refreshes everything or cancels the timers.
                        if (!NetUtil.isNetworkConnected(theFragment.getActivity())) {
                            theFragment.onLoadFinish();
                        }
                        theFragment.onNetworkChanged();
                    }
                    break;
                case 4:
                    removeMessages(4);
                    if (theFragment != null && theFragment.mMyStockPresenter != null) {
                        theFragment.subscribeStocks();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * List adapter that adds a discussion-count bubble, price styling by trading status and a
     * ripple when the price changes since the last draw. stockTimeses and mContext come from
     * StockTimesAdapter.
     */
    static final class MyStockTimesAdapter extends StockTimesAdapter {

        private Map<Stock, Integer> stockDiscussCountMap;

        public MyStockTimesAdapter(Context context, List<StockTimes> stockTimeses) {
            super(context, stockTimeses);
        }

        /**
         * Replacing the map redraws every row so the bubbles show the new counts.
         */
        public void setStockDiscussCountMap(Map<Stock, Integer> map) {
            this.stockDiscussCountMap = map;
            this.notifyDataSetChanged();
        }

        static final class ViewHolder {
            TextView stockNameText;
            TextView stockCodeText;
            TextView stockPriceText;
            TextView stockRangeText;
            TextView stockSourceText;
            LinearLayout stockReviewContainer;
            TextView stockReview;
            MyRevealLayout stockRipplesEffectLayout;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder pattern: child lookups happen only when a row is first inflated, and
            // recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_my_stock, parent, false);
                viewHolder.stockRipplesEffectLayout = (MyRevealLayout) convertView.findViewById(R.id.ripples_effect_layout);
                viewHolder.stockNameText = (TextView) convertView.findViewById(R.id.item_stock_name);
                viewHolder.stockCodeText = (TextView) convertView.findViewById(R.id.item_stock_code);
                viewHolder.stockPriceText = (TextView) convertView.findViewById(R.id.item_stock_price);
                viewHolder.stockRangeText = (TextView) convertView.findViewById(R.id.item_stock_range);
                viewHolder.stockSourceText = (TextView) convertView.findViewById(R.id.item_stock_source);
                viewHolder.stockReview = (TextView) convertView.findViewById(R.id.stock_discuss_count);
                viewHolder.stockReviewContainer = (LinearLayout) convertView.findViewById(R.id.item_discuss_container);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            StockTimes stockTimes = stockTimeses.get(position);
            viewHolder.stockCodeText.setText(stockTimes.getStock().getStockCode());
            viewHolder.stockNameText.setText(stockTimes.getStock().getStockName());
            viewHolder.stockSourceText.setText(stockTimes.getStock().getSource());
            viewHolder.stockReview.setVisibility(View.VISIBLE);
            // A missing map, a missing key or a null count shows an empty bubble, and so does a
            // count of zero or below. Positive counts are shown as numbers capped at "99+": 42
            // shows "42" and 150 shows "99+".
            if (stockDiscussCountMap != null && stockDiscussCountMap.containsKey(stockTimes.getStock()) && stockDiscussCountMap.get(stockTimes.getStock()) != null) {
                if (stockDiscussCountMap.get(stockTimes.getStock()) > 0) {
                    Integer count = 0;
                    count = stockDiscussCountMap.get(stockTimes.getStock());
                    if (count > 99) {
                        viewHolder.stockReview.setText("99+");
                    } else {
                        viewHolder.stockReview.setText(String.valueOf(count));
                    }
                    viewHolder.stockReview.setBackgroundResource(R.drawable.ic_discuss_unread_count);
                } else {
                    viewHolder.stockReview.setBackgroundResource(R.drawable.ic_bubble_empty);
                    viewHolder.stockReview.setText("");
                }
            } else {
                viewHolder.stockReview.setBackgroundResource(R.drawable.ic_bubble_empty);
                viewHolder.stockReview.setText("");
            }
            // A new listener is bound on each draw, so a recycled row always acts on the position
            // it currently shows.
            viewHolder.stockReviewContainer.setOnClickListener(new SendUserDiscussListener(position));
            String stockStatus = stockTimes.getStock().getStatus();
            // Normal stocks with an opening price above 0 get coloured price and change text.
            // Without an opening price they show "--" for both. Suspended and delisted stocks show
            // the price with their status label in place of the change.
            if (stockStatus != null && !stockStatus.equals("")) {
                if (stockStatus.equals(EnumUtil.StockStatus.normal.name())) {
                    if (stockTimes.getOpen() > 0.0f) {
                        if (stockTimes.getPrice() > stockTimes.getPrevClose()) {
                            viewHolder.stockPriceText.setTextAppearance(mContext, R.style.stock_price_red);
                            viewHolder.stockRangeText.setTextAppearance(mContext, R.style.stock_price_red);
                        } else if (stockTimes.getPrice() == stockTimes.getPrevClose()) {
                            viewHolder.stockPriceText.setTextAppearance(mContext, R.style.stock_price_red);
                            viewHolder.stockRangeText.setTextAppearance(mContext, R.style.stock_price_red);
                        } else {
                            viewHolder.stockPriceText.setTextAppearance(mContext, R.style.stock_price_green);
                            viewHolder.stockRangeText.setTextAppearance(mContext, R.style.stock_price_green);
                        }
                        viewHolder.stockRangeText.setText(stockTimes.getZdf());
                        viewHolder.stockPriceText.setText(StringUtil.numberFormat(stockTimes.getPrice()));
                        // Same ripple rule as the tiles, but stored in the list's own map. Only
                        // normal stocks with an opening price update it.
                        String prePriceKey = stockTimes.getStock().getSource() + stockTimes.getStock().getStockCode();
                        float prePriceValue;
                        if (preTimePriceOfStockList.get(prePriceKey) != null) {
                            prePriceValue = preTimePriceOfStockList.get(prePriceKey);
                        } else {
                            prePriceValue = -1.0f;
                        }
                        if (prePriceValue != -1.0f) {
                            if (stockTimes.getPrice() > prePriceValue) {
                                viewHolder.stockRipplesEffectLayout.startRipplesEffect(R.drawable.shape_repeat_red_ovel_bg, 4);
                            } else if (stockTimes.getPrice() < prePriceValue) {
                                viewHolder.stockRipplesEffectLayout.startRipplesEffect(R.drawable.shape_repeat_green_ovel_bg, 4);
                            }
                        }
                        preTimePriceOfStockList.put(prePriceKey, stockTimes.getPrice());
                    } else {
                        viewHolder.stockPriceText.setTextAppearance(mContext, R.style.stock_price_red);
                        viewHolder.stockRangeText.setTextAppearance(mContext, R.style.stock_price_red);
                        viewHolder.stockPriceText.setText("--");
                        viewHolder.stockRangeText.setText("--");
                    }
                } else if (stockStatus.equals(EnumUtil.StockStatus.suspended.name())) {
                    viewHolder.stockPriceText.setTextAppearance(mContext, R.style.stock_xstatus);
                    viewHolder.stockRangeText.setTextAppearance(mContext, R.style.stock_xstatus);
                    viewHolder.stockPriceText.setText(StringUtil.numberFormat(stockTimes.getPrice()));
                    viewHolder.stockRangeText.setText(mContext.getResources().getString(R.string.stock_suspended));
                } else if (stockStatus.equals(EnumUtil.StockStatus.delist.name())) {
                    viewHolder.stockPriceText.setTextAppearance(mContext, R.style.stock_xstatus);
                    viewHolder.stockRangeText.setTextAppearance(mContext, R.style.stock_xstatus);
                    viewHolder.stockPriceText.setText(StringUtil.numberFormat(stockTimes.getPrice()));
                    viewHolder.stockRangeText.setText(mContext.getResources().getString(R.string.stock_delist));
                }
            }
            return convertView;
        }

        private class SendUserDiscussListener implements View.OnClickListener {

            private int position;

            SendUserDiscussListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The stock's count in the map is set to 0, if the stock has an entry, so the
                // bubble is empty on the next redraw. That map is the same object the fragment
                // stores. The detail screen then opens with isShowReviewPop set to true.
                Stock stock = getStockTimeses().get(position).getStock();
                if (stock != null) {
                    if (stockDiscussCountMap != null && stockDiscussCountMap.containsKey(stock)) {
                        stockDiscussCountMap.put(stock, 0);
                    }
                    if (stock.getStockType().equals(EnumUtil.StockType.INDEX.name())) {
                        toCompositeIndexActivity(stock, true);
                    } else {
                        toStockActivity(stock, true);
                    }
                }
            }

            public void toStockActivity(Stock stock, Boolean isShowReviewPop) {
                Intent intent = new Intent();
                intent.putExtra("stock", stock);
                intent.putExtra("isShowReviewPop", isShowReviewPop);
                intent.setClass(mContext, StockActivity.class);
                mContext.startActivity(intent);
            }

            public void toCompositeIndexActivity(Stock stock, Boolean isShowReviewPop) {
                Intent intent = new Intent();
                intent.putExtra("stock", stock);
                intent.putExtra("isShowReviewPop", isShowReviewPop);
                intent.setClass(mContext, CompositeIndexActivity.class);
                mContext.startActivity(intent);
            }

        }

    }

    /**
     * Inner, not static, because it writes the fragment's scroll fields and triggers its
     * subscription.
     */
    class StockListOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {// 当不滚动
                    // When scrolling stops, the subscription is rescheduled for the rows now
                    // visible, and the list view's own scroll offsets are saved for setListAdapter
                    // to restore.
                    subscribeStocksDelay();
                    scrolledX = stockList.getScrollX();
                    scrolledY = stockList.getScrollY();
                }
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * 把当前显示的股票提交给服务器，以便服务器通过TCP协议向客户端传输数据
     */
    private void subscribeStocks() {
        // Posted so the visible positions are read after any pending layout of new rows.
        stockList.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Stock> stocks = new ArrayList<Stock>();
                // 订阅自选股
                if (stockList.getFirstVisiblePosition() >= 0
                        && stockList.getLastVisiblePosition() >= 0) {
                    // The loop uses list positions, which count the header row, up to and including
                    // the last visible position. The header count is subtracted to get the data
                    // index, and the range check guards against indexing outside the data.
                    int headerCount = stockList.getHeaderViewsCount();
                    for (int i = stockList.getFirstVisiblePosition(); i <= stockList
                            .getLastVisiblePosition(); i++) {
                        int index = i - headerCount;
                        if (index >= 0 && index < stockTimesAdapter.getStockTimeses().size()) {
                            stocks.add(stockTimesAdapter.getStockTimeses().get(index).getStock());
                        }
                    }
                }
                // 订阅默认股票数据
                List<StockTimes> timesList = mMyStockPresenter.getDefaultStockTimeses();
                // Default stocks are appended unless an equal stock is already in the set. For
                // example, visible A and B with defaults B and C give A, B, C.
                if (timesList != null && timesList.size() > 0) {
                    for (StockTimes stockTimes : timesList) {
                        boolean flag = false;
                        for (Stock stock : stocks) {
                            if (stockTimes.getStock().equals(stock)) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            stocks.add(stockTimes.getStock());
                        }
                    }
                }
                /*
                *对比起回存订阅的股票列表和实时显示的股票列表
                 */
                boolean flag = true;
                // The set counts as unchanged only when both lists are non-empty, of equal size
                // and every new stock is in the last one. An empty new set therefore always sends
                // a request.
                if (stocks != null && stocks.size() > 0 && subscribeStockList != null && subscribeStockList.size() > 0 && stocks.size() == subscribeStockList.size()) {
                    for (Stock stock : stocks) {
                        if (!subscribeStockList.contains(stock)) {
                            flag = false;
                            break;
                        }
                    }
                } else {
                    flag = false;
                }
				/*
				  *  发起订阅请求
				  */
                if (!flag) {
                    // The stored set is replaced before the request, so the next comparison is
                    // against what was just sent.
                    subscribeStockList.clear();
                    subscribeStockList.addAll(stocks);
                    subscribeTcpServerCallBack.startSubscribeTcpServerOne(stocks);
                }
            }
        });


    }

    private void subscribeStocksDelay() {
        // Debounce: each call cancels the pending subscription and schedules it again 500 ms
        // later. Three calls within 200 ms lead to one subscription, 500 ms after the last call.
        myStockHandler.removeMessages(4);
        myStockHandler.sendEmptyMessageDelayed(4,
                500);
    }

    /**
     * Navigation the host activity provides. onAttach casts the activity to this interface.
     */
    public interface IMyStockFragment {
        void toStockActivity(Stock stock);

        void toCompositeIndexActivity(Stock stock);

        void toMessageActivity(ArrayList<UserMessage> userMessages);
    }

    /**
     * Receives the full stock set each time it changes. The host activity must implement this.
     */
    public interface SubscribeTcpServerCallBack {
        void startSubscribeTcpServerOne(ArrayList<Stock> stocks);
    }
}

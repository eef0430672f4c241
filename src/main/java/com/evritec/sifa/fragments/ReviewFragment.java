/*
 * Shows a stock's discussion panel: the current price line, a hot-comment list, a newest-comment
 * list and an input box for posting a comment that can mention friends with @ and stocks with #.
 * Data requests go through StockReviewPresenter, which answers through the IStockReviewView
 * methods here (setWonderMessage, setNewestMessage, setPageMessage, setStockData,
 * notifyAdapterAllData). Those methods merge results into the two list fields and push them to
 * MessageAdapter instances. Reloads are funnelled through MyHandler messages 1 and 2, so repeated
 * triggers collapse into one pending request. After every edit the typed text is re-split into
 * userBoxContents, an ordered list of text, friend and stock segments that is handed to the
 * presenter on send. The host activity is expected to implement IReviewFragment and
 * SubscribeTcpServerCallBack, and the login state decides in initListener whether taps on the
 * input post a comment or open login.
 */
package com.evritec.sifa.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evritec.blurbehind.BlurBehind;
import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.SelectFriendActivity;
import com.evritec.sifa.activity.SelectStockActivity;
import com.evritec.sifa.adapter.INotifyFriendListAdapterDataChange;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockTradeInfoBean;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.beans.UserDiscuss;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.components.TextViewFixTouchConsume;
import com.evritec.sifa.presenter.StockReviewPresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.RecordUpdateDateUtils;
import com.evritec.sifa.utils.StringUtil;
import com.evritec.sifa.view.IStockReviewView;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click listener, as the icon-download callback and as the presenter's view, so
 * onClick dispatches on view id and notifyDataChange refreshes both adapters.
 */
public class ReviewFragment extends BaseFragment implements View.OnClickListener, INotifyFriendListAdapterDataChange, IStockReviewView {
    /**
     * Tap target that sends logged-out users to login; initListener makes it unclickable once the
     * user is logged in.
     */
    private RelativeLayout sendContainer;

    private LinearLayout mWonderfulComments;

    private LinearLayout mNewsComments;

    private ImageView mClose;

    private TextView mSendDiscuss;

    private TextView mAt;

    private EditText mMessage;

    private ListView mWonderfulCommentsList;

    private ListView mNewestCommentsList;

    private MessageAdapter mWonderfulAdapter;

    private MessageAdapter mNewestAdapter;

    /**
     * Null until the first hot-list reply. setWonderMessage then adopts that list and later
     * refills it in place, so the adapter keeps the same instance.
     */
    private List<UserDiscuss> mWonderfulUserDiscusses;

    /**
     * Newest comments in display order. setNewestMessage replaces the instance, setPageMessage and
     * sendMessageSuccess change it in place, and setListData hands it to mNewestAdapter.
     */
    private List<UserDiscuss> mNewestUserDiscusses = new ArrayList<UserDiscuss>();

    /**
     * Footer text under the pull-up area: it shows the pull hint, stays blank while pulling, and
     * switches to the no-more-data text when a load returns nothing.
     */
    private TextView loadMore;

    private SubscribeTcpServerCallBack subscribeTcpServerCallBack;

    /**
     * Ordered segments of the text in the input box. afterTextChanged rebuilds them,
     * onActivityResult adds friend and stock entries, and the send click passes them to the
     * presenter.
     */
    private List<UserBoxContent> userBoxContents = new ArrayList<UserBoxContent>();

    private IReviewFragment mCallback;

    /**
     * Scroll offset of the newest list, saved when scrolling stops and restored after
     * setNewestMessage rebinds the list.
     */
    private int scrolledX;

    private int scrolledY;

    private MyOnItemClickListener myOnItemClickListener;

    private StockReviewPresenter stockReviewPresenter;

    private PullToRefreshScrollView mPullRefreshScrollView;

    private TextView mToolbarTitle;

    /**
     * Runs the two deferred reloads on the main thread. The WeakReference lets a queued message
     * outlive the fragment without keeping it in memory; such a message then finds no fragment and
     * does nothing.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ReviewFragment> fragment;

        MyHandler(ReviewFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            ReviewFragment theFragment = fragment.get();
            switch (message.what) {
                case 1: // load StockDiscussWonderfulList
                    // 处理还留在handler消息队列中的loadStockDiscussWonderfultList
                    removeMessages(1);
                    // Loads the hot list and the newest list. When comments are already shown, the
                    // id of the last one goes in the second argument slot; otherwise both id slots
                    // are null.
                    if (theFragment != null && theFragment.stockReviewPresenter != null) {
                        theFragment.stockReviewPresenter.loadStockDiscussWondertList(theFragment.getStock());
                        if (theFragment.mNewestAdapter != null && theFragment.mNewestAdapter.getUserDiscusses() != null && theFragment.mNewestAdapter.getUserDiscusses().size() > 0) {
                            theFragment.stockReviewPresenter.loadStockDiscussNewsestList(theFragment.getStock(), theFragment.mNewestAdapter.getUserDiscusses().get(theFragment.mNewestAdapter.getUserDiscusses().size() - 1).getDiscussId(), null);
                        } else {
                            theFragment.stockReviewPresenter.loadStockDiscussNewsestList(theFragment.getStock(), null, null);
                        }
                    }
                    break;
                case 2:// refresh stock data
                    // 处理还留在handler消息队列中的loadStockInfo
                    removeMessages(2);
                    // Refreshes the quote and subscribes this single stock through
                    // startSubscribeTcpServerOne; the subscription is skipped if the host callback
                    // is null.
                    if (theFragment != null && theFragment.stockReviewPresenter != null) {
                        Stock stock = theFragment.getStock();
                        theFragment.stockReviewPresenter.refreshStock(stock);
                        if (theFragment.subscribeTcpServerCallBack != null) {
                            ArrayList<Stock> stocks = new ArrayList<>();
                            stocks.add(stock);
                            theFragment.subscribeTcpServerCallBack.startSubscribeTcpServerOne(stocks);
                        }

                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    // 刷新较优评论和最新评论
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Author being replied to. replyUser sets it and clears atTo, while atUser and choosing an @
     * friend clear it.
     */
    private UserFriend sendTo;

    /**
     * Author being @-mentioned; set only by atUser and cleared by replyUser and resetReplyUser.
     */
    private UserFriend atTo;

    /**
     * Non-null exactly while registered with LocalBroadcastManager, which makes register and
     * unregister idempotent.
     */
    private MyUserDiscussReceiver myUserDiscussReceiver;

    // 用于判断是上拉刷新还是下拉刷新,因为上拉刷新和下拉刷新的逻辑不同，上拉刷新是来后面的分页数据，下拉刷新是来第一页数据
    private Boolean isPullUpToRefresh = false;

    // 是否通过tcp返回刷新第一页的评论
    private Boolean isComeFromTcp = false;

    private TextView stockPrice;

    private TextView stockRange;

    /**
     * Host-activity callbacks for closing the review panel and for opening login.
     */
    public interface IReviewFragment {
        public void hideReviewPop();

        void toLoginActivity();
    }

    /**
     * Host-activity callbacks for live quote subscription: MyHandler uses the One variant on
     * refresh, and startTcpServerSeven uses the Seven variant.
     */
    public interface SubscribeTcpServerCallBack {
        void startSubscribeTcpServerOne(ArrayList<Stock> stocks);

        void startSubscribeTcpServerSeven(ArrayList<Stock> stocks);
    }

    @Override
    public BasePresenter getBasePresenter() {
        return stockReviewPresenter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is expected to implement both interfaces; a failed cast is only printed and
        // leaves that field null.
        try {
            mCallback = (IReviewFragment) getActivity();
            subscribeTcpServerCallBack = (SubscribeTcpServerCallBack) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate, so getBasePresenter returns it from that
        // point on.
        stockReviewPresenter = new StockReviewPresenter(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Applies the blurred backdrop at alpha 90 with a fixed filter colour each time the
        // fragment starts.
        initBulr();
        super.onStart();
    }

    /**
     * It is replaced on each item click and cleared only by resetReplyUser, not by sending.
     */
    private UserDiscuss parentUserDiscuss = null; // 用于保存被@或回复的点评，在发送点评时，会带上此点评到服务器。

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the panel and wires the views, input listeners and pull-to-refresh; list data
        // arrives later through the presenter callbacks.
        View view = inflater.inflate(R.layout.fragment_stock_review, container, false);

        mWonderfulComments = (LinearLayout) view.findViewById(R.id.layout_stock_wonderful_comments);
        mNewsComments = (LinearLayout) view.findViewById(R.id.layout_stock_news_comments);
        mWonderfulCommentsList = (ListView) view.findViewById(R.id.layout_stock_wonderful_comments_list);
        mNewestCommentsList = (ListView) view.findViewById(R.id.layout_stock_news_comments_list);
        sendContainer = (RelativeLayout) view.findViewById(R.id.send_container);
        loadMore = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
        mClose = (ImageView) view.findViewById(R.id.toolbar_close);
        mAt = (TextView) view.findViewById(R.id.send_at);
        mMessage = (EditText) view.findViewById(R.id.send_msg);
        mSendDiscuss = (TextView) view.findViewById(R.id.send_discuss);

        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);

        // Login-dependent listeners are set here and again in onResume, so returning from login
        // switches the panel into posting mode.
        initListener();
        mClose.setOnClickListener(this);

        // Only the newest list tracks scroll state, for the offset restore in setNewestMessage.
        mNewestCommentsList.setOnScrollListener(new StockListOnScrollListener());

        mMessage.setHint(R.string.to_login_to_input);
        mMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus hides the keyboard. Gaining focus opens login for a logged-out user
                // and forces the keyboard open otherwise.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    if (!stockReviewPresenter.isUserLogin()) {
                        mCallback.toLoginActivity();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    }
                }
            }
        });

        // Keeps userBoxContents in step with the input: afterTextChanged rebuilds the segments
        // from the whole text on each edit, and onTextChanged opens the stock picker.
        mMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Updates the send button first; both it and the segments below depend only on the
                // current text.
                setSendDiscussStatus();
                // Empty text drops every segment, including friends and stocks chosen earlier.
                if (mMessage.getText().toString().length() == 0) {
                    userBoxContents.clear();
                } else if (userBoxContents.size() == 0) {
                    UserBoxContent userBoxContent = new UserBoxContent();
                    userBoxContent.setContentType(MemberProPuf.ContentType.TEXT.name());
                    userBoxContent.setContentText(mMessage.getText().toString());
                    userBoxContents.add(userBoxContent);
                } else {
                    // With no @ or # left in the text, earlier friend and stock segments are
                    // discarded and the text is again a single TEXT segment.
                    if (mMessage.getText().toString().indexOf("@") < 0 && mMessage.getText().toString().indexOf("#") < 0) {
                        userBoxContents.clear();
                        UserBoxContent userBoxContent = new UserBoxContent();
                        userBoxContent.setContentType(MemberProPuf.ContentType.TEXT.name());
                        userBoxContent.setContentText(mMessage.getText().toString());
                        userBoxContents.add(userBoxContent);
                    } else {
                        // "iamatesth@iamatestworld@using#是什么#sif"，在分段时注意跳过了@的昵称和#的股票名称
                        String text = mMessage.getText().toString();
                        // Chosen friend and stock segments are kept as match candidates. Earlier
                        // TEXT segments are discarded and rebuilt from the text.
                        List<UserBoxContent> userInfoBoxContents = new ArrayList<>();
                        List<UserBoxContent> stockBoxContents = new ArrayList<>();
                        for (UserBoxContent userBoxContent : userBoxContents) {
                            if (userBoxContent.getContentType().equals(MemberProPuf.ContentType.USERINFO.name())) {
                                userInfoBoxContents.add(userBoxContent);
                            } else if (userBoxContent.getContentType().equals(MemberProPuf.ContentType.STOCKINFO.name())) {
                                stockBoxContents.add(userBoxContent);
                            }
                        }
                        userBoxContents.clear();// 分段时会重新从text中取出最新的分段的内容来构建UserBoxContent
                        int start = 0;
                        // Without candidates the loop is skipped, and the tail step below emits
                        // the whole text as one TEXT segment.
                        if (userInfoBoxContents.size() > 0 || stockBoxContents.size() > 0) {
                            // index becomes the first @ or #, whichever comes earlier; this branch
                            // runs only when at least one is present.
                            int index1 = text.indexOf("@");
                            int index2 = text.indexOf("#");
                            int index = -1;
                            if (index1 >= 0 && index2 >= 0) {
                                index = Math.min(index1, index2);
                            } else if (index1 >= 0) {
                                index = index1;
                            } else if (index2 >= 0) {
                                index = index2;
                            }
                            // With a marker at position 0 there is no leading text, so start stays
                            // 0.
                            if (index == 0) {// 不需要处理普通字符，这里忽略
                            } else {
                                String str = text.substring(start, index);
                                UserBoxContent userBoxContent = new UserBoxContent();
                                userBoxContent.setContentType(MemberProPuf.ContentType.TEXT.name());
                                userBoxContent.setContentText(str);
                                userBoxContents.add(userBoxContent);
                                start = index;
                            }

                            // Worked example: text "hi @Ann and #ABC# ok" with candidates Ann and
                            // ABC. "hi " is emitted and start becomes 3. At index 3 "@Ann" matches
                            // and start becomes 7. The next marker is # at 12, where "#ABC#"
                            // matches, so " and " (7 to 12) is emitted first and start becomes 17.
                            // The # at 16 matches nothing, no marker follows, index becomes -1 and
                            // the tail " ok" is emitted.
                            while (index >= 0) {// 前面是普通字符，后面是@或#号，需要分别处理
                                // 如是@,需要找到@的BoxContent
                                Iterator<UserBoxContent> it = userInfoBoxContents.iterator();
                                // A candidate longer than the rest of the text is skipped; the
                                // first candidate whose "@" plus nickname appears exactly at index
                                // wins.
                                while (it.hasNext()) {
                                    UserBoxContent userBoxContent = it.next();
                                    String nickName = "@" + userBoxContent.getUserFriend().getUserNickName();
                                    if (text.length() < nickName.length() + index) {
                                        continue;
                                    }
                                    String textNickName = text.substring(index, nickName.length() + index);
                                    if (textNickName.equals(nickName)) {
                                        // The plain text that precedes the matched mention entry
                                        // is added first, so the list order is text, then mention.
                                        if (start != index) {
                                            String str = text.substring(start, index);
                                            UserBoxContent userBoxContentString = new UserBoxContent();
                                            userBoxContentString.setContentType(MemberProPuf.ContentType.TEXT.name());
                                            userBoxContentString.setContentText(str);
                                            userBoxContents.add(userBoxContentString);
                                            // The matched friend leaves the candidate pool only
                                            // here, when text lies between it and the previous
                                            // segment; a match directly after the previous segment
                                            // stays in the pool.
                                            it.remove();
                                        }
                                        userBoxContents.add(userBoxContent);
                                        // start jumps past the mention, so its characters never
                                        // reach a TEXT segment.
                                        start = index + nickName.length();
                                        break;
                                    }
                                }

                                // 如是#,需要找到#的BoxContent
                                it = stockBoxContents.iterator();
                                while (it.hasNext()) {
                                    UserBoxContent userBoxContent = it.next();
                                    // Stock mentions match as "#" plus name plus "#". That is the
                                    // form produced by typing # and then appending name plus # in
                                    // onActivityResult.
                                    String stockName = "#" + userBoxContent.getStock().getStockName() + "#";
                                    if (text.length() < stockName.length() + index) {
                                        continue;
                                    }
                                    String textStockName = text.substring(index, stockName.length() + index);
                                    if (textStockName.equals(stockName)) {
                                        if (start != index) {
                                            String str = text.substring(start, index);
                                            UserBoxContent userBoxContentString = new UserBoxContent();
                                            userBoxContentString.setContentType(MemberProPuf.ContentType.TEXT.name());
                                            userBoxContentString.setContentText(str);
                                            userBoxContents.add(userBoxContentString);
                                            it.remove();
                                        }
                                        userBoxContents.add(userBoxContent);
                                        start = index + stockName.length();
                                        break;
                                    }
                                }

                                // Moves to the next marker after index; when neither @ nor #
                                // follows, index4 is -1 and the loop ends. A marker inside a
                                // matched mention, such as the closing #, is also visited but
                                // matches only if a candidate fits there.
                                int index3 = text.indexOf("@", index + 1);
                                int index4 = text.indexOf("#", index + 1);

                                if (index3 >= 0 && index4 >= 0) {
                                    index = Math.min(index3, index4);
                                } else if (index3 >= 0) {
                                    index = index3;
                                } else {
                                    index = index4;
                                }
                            }
                        }
                        // Tail after the last matched mention, or the whole text when nothing
                        // matched.
                        if (start < text.length()) {
                            String str = text.substring(start, text.length());
                            UserBoxContent userBoxContentString = new UserBoxContent();
                            userBoxContentString.setContentType(MemberProPuf.ContentType.TEXT.name());
                            userBoxContentString.setContentText(str);
                            userBoxContents.add(userBoxContentString);
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a single inserted "#" opens the stock picker with request code 2. The
                // name-plus-# text appended on return is longer than one character when the name
                // is non-empty, so it does not reopen the picker.
                if (count == 1) {
                    CharSequence sub = s.subSequence(start, start + count);
                    if (sub.toString().equals("#")) {
                        Intent i = new Intent();
                        i.setClass(getActivity(), SelectStockActivity.class);
                        startActivityForResult(i, 2);
                    }
                }
            }
        });

        initPullRefreshScrollView(); // 初始化下拉刷新

        mToolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        stockPrice = (TextView) view.findViewById(R.id.stock_price);
        stockRange = (TextView) view.findViewById(R.id.stock_range);

        return view;
    }

    /**
     * Records the newest list's offset when scrolling stops, and makes the input non-focusable
     * when the user starts dragging the list.
     */
    class StockListOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    scrolledX = mNewestCommentsList.getScrollX();
                    scrolledY = mNewestCommentsList.getScrollY();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // initListener makes the input focusable again in onResume for logged-in
                    // users.
                    mMessage.setFocusable(false);
                    break;

            }
        }
    }

    /**
     * Switches between logged-in mode, where send and @ are active and list taps pick a reply
     * target, and logged-out mode, where taps on the container or the input go to onClick, which
     * opens login.
     */
    private void initListener() {
        if (stockReviewPresenter.isUserLogin()) {
            sendContainer.setClickable(false);
            sendContainer.setOnClickListener(null);

            mAt.setClickable(true);
            mSendDiscuss.setClickable(true);
            mMessage.setFocusable(true);
            // When logged in, the input takes focus but not clicks; typing starts through focus.
            mMessage.setClickable(false);

            mAt.setOnClickListener(this);
            mSendDiscuss.setOnClickListener(this);

            myOnItemClickListener = new MyOnItemClickListener();
            mWonderfulCommentsList.setOnItemClickListener(myOnItemClickListener);
            mNewestCommentsList.setOnItemClickListener(myOnItemClickListener);
        } else {
            sendContainer.setClickable(true);
            sendContainer.setOnClickListener(this);

            mAt.setClickable(false);
            mSendDiscuss.setClickable(false);
            // Not focusable, so the keyboard cannot open; the tap goes to the login case in
            // onClick.
            mMessage.setFocusable(false);
            mMessage.setClickable(true);


            mMessage.setOnClickListener(this);
            mWonderfulCommentsList.setOnItemClickListener(null);
            mNewestCommentsList.setOnItemClickListener(null);
        }

    }

    /*
     * 初始化下拉刷新
     */
    private void initPullRefreshScrollView() {
        // Labels are set per direction on every pull event. The refresh callbacks set
        // isPullUpToRefresh so setNewestMessage knows whether to prepend or append.
        mPullRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.loading));

        mPullRefreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

            @Override
            public void onPullEvent(final PullToRefreshBase<ScrollView> refreshView, final com.handmark.pulltorefresh.library.PullToRefreshBase.State state, final com.handmark.pulltorefresh.library.PullToRefreshBase.Mode direction) {
                if (PullToRefreshBase.Mode.PULL_FROM_START == direction) {
                    mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_to_refresh_from_start_pull_label));// 刚下拉时，显示的提示
                    mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pull_to_refresh_from_start_release_label));// 下楼到一定程度，提示信息变为释放刷新
                    mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_from_start_refreshing_label));// 刷新是显示的文字
                    // The last-updated label is read from a record keyed by this fragment's TAG.
                    mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(RecordUpdateDateUtils.getInstance(TAG).getUpdatedDate(getMyApplication())); // 最后更新时间
                } else if (PullToRefreshBase.Mode.PULL_FROM_END == direction) {
                    mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_pull_label));
                    mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
                    mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
                    mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                    // The footer hint shows only in the RESET state and is blank during any other
                    // pull state.
                    if (PullToRefreshBase.State.RESET == state) {
                        loadMore.setText(getResources().getText(R.string.pull_to_load_text));
                    } else {
                        loadMore.setText("");
                    }
                }
            }
        });

        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull down loads the hot list and the newer comments (message 1) and puts new
                // items in front, see setNewestMessage.
                isPullUpToRefresh = false;
                // Offline: the refresh indicator is closed at once instead of waiting for a
                // presenter callback.
                if (!NetUtil.isNetworkConnected(getMyApplication())) {
                    onLoadFinish();
                } else {
                    if (mWonderfulAdapter != null) {
                        loadStockDiscussWonderfultList();
                    } else {
                        // The adapter is created and set on the list here;
                        // setWonderfulCommentListData then only updates it.
                        mWonderfulAdapter = new MessageAdapter(((BaseActivity) getActivity()), mWonderfulUserDiscusses);
                        mWonderfulCommentsList.setAdapter(mWonderfulAdapter);
                        loadStockDiscussWonderfultList();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Marks the request so setNewestMessage appends the returned batch at the end.
                isPullUpToRefresh = true;
                if (!NetUtil.isNetworkConnected(getMyApplication())) {
                    onLoadFinish();
                } else {
                    // The id of the last shown comment goes in the third argument slot; with
                    // nothing shown, both id slots are null.
                    if (mNewestAdapter != null && mNewestAdapter.getUserDiscusses() != null && mNewestAdapter.getUserDiscusses().size() > 0) {
                        stockReviewPresenter.loadStockDiscussNewsestList(getStock(), null, mNewestAdapter.getUserDiscusses().get(mNewestAdapter.getUserDiscusses().size() - 1).getDiscussId());
                    } else {
                        stockReviewPresenter.loadStockDiscussNewsestList(getStock(), null, null);
                    }
                }
            }
        });
    }

    private void initBulr() {
        BlurBehind.getInstance().withAlpha(90).withFilterColor(Color.parseColor("#010101")).setBackground(this);
    }

    /*
     * 初始化listview的头部显示
     */
    private void initListViewTitle() {
        // Each section header is visible only while its list has at least one comment.
        if ((mWonderfulUserDiscusses != null) && (mWonderfulUserDiscusses.size() > 0)) {
            mWonderfulComments.setVisibility(View.VISIBLE);
        } else {
            mWonderfulComments.setVisibility(View.GONE);
        }

        if ((mNewestUserDiscusses != null) && (mNewestUserDiscusses.size() > 0)) {
            mNewsComments.setVisibility(View.VISIBLE);
        } else {
            mNewsComments.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hot header starts hidden until setWonderMessage brings data; getStock has to be
        // non-null here for the title.
        mWonderfulComments.setVisibility(View.GONE);
        mToolbarTitle.setText(getStock().getStockName());
    }

    @Override
    public void onResume() {
        super.onResume();
        initListener();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Both live-update receivers are dropped while paused. unregisterUserDiscussReceiver also
        // nulls its field, so a later register creates a fresh receiver.
        stockReviewPresenter.unRegisterTcpDataBroadcastReceive();
        unregisterUserDiscussReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stockReviewPresenter.returnMainView(getStock());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the friend picker. The USERINFO segment is added before "@nickname " is
        // appended, so the afterTextChanged fired by the append already finds it as a candidate.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            UserFriend userFriend = data.getParcelableExtra("userFriend");
            UserBoxContent userBoxContent = new UserBoxContent();
            userBoxContent.setContentType(MemberProPuf.ContentType.USERINFO.name());
            userBoxContent.setUserFriend(userFriend);
            userBoxContents.add(userBoxContent);
            mMessage.append("@" + userFriend.getUserNickName() + " ");
            sendTo = null; // 既然选中@某人,则不再发送给"某人"
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Stock stock = data.getParcelableExtra("stock");
            UserBoxContent userBoxContent = new UserBoxContent();
            userBoxContent.setContentType(MemberProPuf.ContentType.STOCKINFO.name());
            userBoxContent.setStock(stock);
            userBoxContents.add(userBoxContent);
            mMessage.append(userBoxContent.getStock().getStockName() + "#");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both logged-out tap targets lead to the same login callback.
            case R.id.send_container:
            case R.id.send_msg:
                mCallback.toLoginActivity();
                break;
            case R.id.send_at:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SelectFriendActivity.class);
                // The result of request code 1 is handled in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.toolbar_close:
                mCallback.hideReviewPop();
                break;
            case R.id.send_discuss:
                // The list object passed here is cleared right after the call returns.
                stockReviewPresenter.sendStockDiscuss(getStock(), userBoxContents, sendTo, atTo, parentUserDiscuss);
                // Clearing the text also fires afterTextChanged, which empties the segments and
                // disables the send button.
                mMessage.setText("");
                mMessage.clearFocus();
                userBoxContents.clear();

                break;
            default:
                break;
        }
    }

    /**
     * 在接收到点评后，会进行实时更新，所以此方法是接收点评后进行实时更新的逻辑
     */
    @Override
    public void registerUserDiscussReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (myUserDiscussReceiver == null) {
            myUserDiscussReceiver = new MyUserDiscussReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evritec.sifa.sotck_discuss_received");
            LocalBroadcastManager.getInstance(getMyApplication()).registerReceiver(myUserDiscussReceiver, filter);
        }
    }

    @Override
    public void startTcpServerSeven() {
        // Subscribes this stock through the host's Seven variant, using the callback set in
        // onAttach.
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        stocks.add(getStock());
        subscribeTcpServerCallBack.startSubscribeTcpServerSeven(stocks);
    }

    public void unregisterUserDiscussReceiver() {
        if (myUserDiscussReceiver != null) {
            LocalBroadcastManager.getInstance(getMyApplication()).unregisterReceiver(myUserDiscussReceiver);
            myUserDiscussReceiver = null;
        }
    }

    /**
     * Makes the tapped comment the reply context and sets the reply or @ target from its author.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() != null) {
                UserDiscuss userDiscuss = (UserDiscuss) parent.getAdapter().getItem(position);
                // This is set before the own-comment check; for your own comment resetReplyUser
                // clears it again.
                parentUserDiscuss = userDiscuss;
                if (userDiscuss != null) {
                    if (userDiscuss.getFrom().getUserId().equals(stockReviewPresenter.getUserId())) { // 如果评论内容是自己的
                        resetReplyUser(); // 那么点评就是回复自己了，所以需要重置回复对象
                    } else {
                        // Tapping an AT-type comment answers with an @ to its author; any other
                        // type becomes a reply.
                        if (userDiscuss.getMessageType().equals(MemberProPuf.MessageType.AT.name())) {
                            atUser(userDiscuss.getFrom());
                        } else {
                            replyUser(userDiscuss.getFrom());
                        }
                    }
                    showInputKeyboard();
                }
            }
        }
    }

    /**
     * Merges a comment pushed by local broadcast into the newest list, keeping at most eight.
     */
    private class MyUserDiscussReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserDiscuss userDiscuss = intent.getParcelableExtra("userDiscuss");
            if (userDiscuss != null) {
                List<UserDiscuss> userDiscusses;
                if (mNewestAdapter == null) {
                    userDiscusses = new ArrayList<UserDiscuss>();
                    userDiscusses.add(userDiscuss);
                } else {
                    // Edits the adapter's own list in place; after setListData this is the same
                    // object as mNewestUserDiscusses.
                    userDiscusses = mNewestAdapter.getUserDiscusses();
                    userDiscusses.add(userDiscuss);
                }
                if (userDiscusses != null) { // 只保留最新的8条数据
                    // Sorts by UserDiscuss natural order, reverses, then keeps the first eight;
                    // for example, twelve comments become the first eight after the reversal.
                    Collections.sort(userDiscusses);
                    Collections.reverse(userDiscusses);
                    if (userDiscusses.size() > 8) {
                        userDiscusses = userDiscusses.subList(0, 8);
                    }
                }
                // These flags make setNewestMessage prepend the batch without reversing it.
                isPullUpToRefresh = false;
                isComeFromTcp = true;
                setNewestMessage(userDiscusses);
            }
        }
    }

    @Override
    public void onLoadFinish() {
        // Skipped when the fragment is detached: the pull listener reads the resources.
        if (!isAdded()) return;
        mPullRefreshScrollView.onRefreshComplete();
    }

    /**
     * 如果从网络拉取数据,则需要反转列表;如果从tcp中获取数据,则不需要再反转了
     */
    @Override
    public synchronized void setNewestMessage(List<UserDiscuss> userDiscussList) {
        // Merges a batch into a new list: existing entries equal to an incoming one or sharing its
        // id are dropped, then the batch goes in front for pull-down and TCP updates, or at the
        // end for pull-up.
        if (null != userDiscussList && userDiscussList.size() != 0) {
            // Network batches are reversed into display order; a TCP batch is already ordered by
            // the receiver. The flag is reset so the next network batch is reversed again.
            if (!isComeFromTcp) {
                Collections.reverse(userDiscussList);
            }
            isComeFromTcp = false;
            List<UserDiscuss> temp = new ArrayList<UserDiscuss>();
            temp.addAll(mNewestUserDiscusses);
            temp.removeAll(userDiscussList);
            for (int i = 0; i < userDiscussList.size(); i++) {
                for (int j = 0; j < temp.size(); j++) {
                    if (temp.get(j).getDiscussId().equals(userDiscussList.get(i).getDiscussId())) {
                        temp.remove(j);
                    }
                }
            }
            // Example: shown [A,B,C] and network batch [E,D], reversed to [D,E]. Pull-down gives
            // [D,E,A,B,C], and pull-up gives [A,B,C,D,E].
            if (isPullUpToRefresh) {
                temp.addAll(userDiscussList);
            } else {
                temp.addAll(0, userDiscussList);
            }
            mNewestUserDiscusses = temp;
            initListViewTitle();
            setListData();
            if ((mNewestAdapter != null) && (mNewestAdapter.getCount() > 0)) {
                // Selects the last row; the posted runnable then restores the offset saved on idle
                // once the list has laid out.
                mNewestCommentsList.setSelection(mNewestAdapter.getCount() - 1);
            }
            notifyAdapterNewDiscussData();
            mNewestCommentsList.post(new Runnable() {
                @Override
                public void run() {
                    mNewestCommentsList.scrollTo(scrolledX, scrolledY);
                }
            });
        } else {
            // An empty batch is treated as the end of the data and shown in the footer.
            loadMore.setText(getResources().getText(R.string.pull_to_load_no_more_data));
        }
    }

    @Override
    public void setPageMessage(List<UserDiscuss> userDiscussList) {
        // Appends a page in place. It is reversed like network batches, and entries equal to
        // existing ones are moved to the end instead of duplicated.
        if (null != userDiscussList && userDiscussList.size() != 0) {
            Collections.reverse(userDiscussList);
            mNewestUserDiscusses.removeAll(userDiscussList);
            mNewestUserDiscusses.addAll(userDiscussList);
            setListData();
        } else {
            loadMore.setText(getResources().getText(R.string.pull_to_load_no_more_data));
        }
    }

    @Override
    public void setWonderMessage(List<UserDiscuss> userWonderfulDiscussList) {
        // An empty reply keeps the current hot list.
        if (null != userWonderfulDiscussList && userWonderfulDiscussList.size() != 0) {
            if ((mWonderfulUserDiscusses != null) && (mWonderfulUserDiscusses.size() > 0)) {
                // Clearing and refilling in place keeps the instance the adapter already holds.
                mWonderfulUserDiscusses.removeAll(mWonderfulUserDiscusses);
                mWonderfulUserDiscusses.addAll(userWonderfulDiscussList);
            } else {
                // First data: the incoming list itself becomes the field, and
                // setWonderfulCommentListData creates the adapter with it.
                mWonderfulUserDiscusses = userWonderfulDiscussList;
            }
            initListViewTitle();
            setWonderfulCommentListData();
            if ((mNewestAdapter != null) && (mNewestAdapter.getCount() > 0)) {
                mNewestCommentsList.setSelection(mNewestAdapter.getCount() - 1);
            }
        }
    }

    @Override
    public void sendMessageSuccess(UserDiscuss userDiscuss) {
        // Posting message 1 reloads both lists; the new comment is also appended locally so it
        // shows before the reload answers.
        loadStockDiscussWonderfultList();
        // 发送消息成功后就在本地添加数据
        mNewestUserDiscusses.add(userDiscuss);
        setListData();
        if ((mNewestAdapter != null) && (mNewestAdapter.getCount() > 0)) {
            mNewestCommentsList.setSelection(mNewestAdapter.getCount() - 1);
        }
    }

    private void setListData() {
        // Pushes mNewestUserDiscusses to the adapter and starts author icon downloads; it does
        // nothing while the fragment is detached, since getActivity is then null.
        if (isAdded()) {
            List<UserFriend> friendList = new ArrayList<UserFriend>();
            if (mNewestUserDiscusses != null && mNewestUserDiscusses.size() > 0) {
                Iterator<UserDiscuss> it = mNewestUserDiscusses.iterator();
                while (it.hasNext()) {
                    UserDiscuss userDiscuss = it.next();
                    friendList.add(userDiscuss.getFrom());
                    if (userDiscuss.getDiscussId() == null || userDiscuss.getDiscussId().trim().length() == 0) {
                        // Comments with a null or blank id are removed in place, but their author
                        // has already been added to friendList.
                        it.remove();
                    }
                }
            }
            ((BaseActivity) getActivity()).downloadUserIconWithCache(friendList, this);
            // The adapter is created on first data and afterwards only pointed at the current
            // list.
            if (mNewestAdapter == null) {
                mNewestAdapter = new MessageAdapter(((BaseActivity) getActivity()), mNewestUserDiscusses);
                mNewestCommentsList.setAdapter(mNewestAdapter);
            } else {
                mNewestAdapter.setUserDiscusses(mNewestUserDiscusses);
            }

            ((BaseActivity) getActivity()).downloadUserIconWithCache(friendList, new INotifyFriendListAdapterDataChange() {
                @Override
                public void notifyDataChange() {
                    mNewestAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void setWonderfulCommentListData() {
        // Same steps as setListData for the hot list, plus an explicit redraw after the adapter is
        // set.
        if (!isAdded()) return;
        List<UserFriend> friendList = new ArrayList<UserFriend>();
        if (mWonderfulUserDiscusses != null && mWonderfulUserDiscusses.size() > 0) {
            Iterator<UserDiscuss> it = mWonderfulUserDiscusses.iterator();
            while (it.hasNext()) {
                UserDiscuss userDiscuss = it.next();
                friendList.add(userDiscuss.getFrom());
                if (userDiscuss.getDiscussId() == null || userDiscuss.getDiscussId().trim().length() == 0) {
                    it.remove();
                }
            }
        }
        ((BaseActivity) getActivity()).downloadUserIconWithCache(friendList, this);
        if (mWonderfulAdapter == null) {
            mWonderfulAdapter = new MessageAdapter(((BaseActivity) getActivity()), mWonderfulUserDiscusses);
            mWonderfulCommentsList.setAdapter(mWonderfulAdapter);
        } else {
            mWonderfulAdapter.setUserDiscusses(mWonderfulUserDiscusses);
        }
        notifyAdapterWonderfulData();
        ((BaseActivity) getActivity()).downloadUserIconWithCache(friendList, new INotifyFriendListAdapterDataChange() {
            @Override
            public void notifyDataChange() {
                mWonderfulAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setSendDiscussStatus() {
        // The send button is live only while the input has text; this works by attaching or
        // removing its click listener.
        if (mMessage.getText().toString().length() == 0) {
            setSendDiscussDisEnable();
        } else {
            setSendDiscussEnable();
        }
    }

    private void setSendDiscussEnable() {
        mSendDiscuss.setOnClickListener(this);
        mSendDiscuss.setTextAppearance(getActivity(), R.style.review_button_enable_style);
    }

    private void setSendDiscussDisEnable() {
        mSendDiscuss.setOnClickListener(null);
        mSendDiscuss.setTextAppearance(getActivity(), R.style.review_button_disenable_style);
    }

    /*
     * 根据股票的状态来显示不同的数据
     */
    @Override
    public void setStockData(StockTradeInfoBean stockTrade) {
        // Colours price and change by the sign of price minus previous close: red style when up,
        // green when down, neutral when equal. Example: price 10.5 against previous close 10.0
        // gives +0.5, so red. A suspended stock shows the price with the suspended label; any
        // other status leaves both views untouched.
        if (isAdded()) {
            if (stockTrade.getStock().getStatus().equals(EnumUtil.StockStatus.normal.name())) {
                if (stockTrade.getPrice() - stockTrade.getPrevClose() > 0) {
                    stockPrice.setTextAppearance(getActivity(), R.style.item_red_style);
                    stockRange.setTextAppearance(getActivity(), R.style.item_red_style);
                } else if (stockTrade.getPrice() - stockTrade.getPrevClose() < 0) {
                    stockPrice.setTextAppearance(getActivity(), R.style.item_green_style);
                    stockRange.setTextAppearance(getActivity(), R.style.item_green_style);
                } else {
                    stockPrice.setTextAppearance(getActivity(), R.style.stock_lable_card_style);
                    stockRange.setTextAppearance(getActivity(), R.style.stock_lable_card_style);
                }
                stockPrice.setText(StringUtil.numberFormat(stockTrade.getPrice()));
                stockRange.setText("(" + stockTrade.getZdf() + ")");
            } else if (stockTrade.getStock().getStatus().equals(EnumUtil.StockStatus.suspended.name())) {
                stockPrice.setTextAppearance(getActivity(), R.style.stock_lable_card_style);
                stockRange.setTextAppearance(getActivity(), R.style.stock_lable_card_style);
                stockPrice.setText(StringUtil.numberFormat(stockTrade.getPrice()));
                stockRange.setText("(" + getString(R.string.suspended) + ")");
            }
        }
    }

    /*
     * 刷新discussId对应的评论的点赞状态和点赞数量
     */
    @Override
    public void notifyAdapterAllData(String discussId, int discussApproveCount, Boolean isApproved) {
        // Writes the approval flag and count into the first comment with this id in each list,
        // then redraws both adapters; a list without a match is only redrawn.
        if (mWonderfulAdapter != null) {
            if (mWonderfulUserDiscusses != null && mWonderfulUserDiscusses.size() > 0) {
                for (int i = 0; i < mWonderfulUserDiscusses.size(); i++) {
                    if (mWonderfulUserDiscusses.get(i).getDiscussId().equals(discussId)) {
                        mWonderfulUserDiscusses.get(i).setIsApproved(isApproved);
                        mWonderfulUserDiscusses.get(i).setDiscussApproveCount(discussApproveCount);
                        break;
                    }
                }
            }
            mWonderfulAdapter.setUserDiscusses(mWonderfulUserDiscusses);
            mWonderfulAdapter.notifyDataSetChanged();
        }
        if (mNewestAdapter != null) {
            if (mNewestUserDiscusses != null && mNewestUserDiscusses.size() > 0) {
                for (int i = 0; i < mNewestUserDiscusses.size(); i++) {
                    if (mNewestUserDiscusses.get(i).getDiscussId().equals(discussId)) {
                        mNewestUserDiscusses.get(i).setIsApproved(isApproved);
                        mNewestUserDiscusses.get(i).setDiscussApproveCount(discussApproveCount);
                        break;
                    }
                }
            }
            mNewestAdapter.setUserDiscusses(mNewestUserDiscusses);
            mNewestAdapter.notifyDataSetChanged();
        }
    }

    public void notifyAdapterWonderfulData() {
        // No-op until the hot adapter has been created.
        if (mWonderfulAdapter != null) {
            mWonderfulAdapter.notifyDataSetChanged();
        }
    }

    public void notifyAdapterNewDiscussData() {
        if (mNewestAdapter != null) {
            mNewestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新点评列表中的个人头像显示
     */
    @Override
    public void notifyDataChange() {
        // Icon-download callback: redraws both lists so downloaded author icons appear.
        if (mWonderfulAdapter != null) {
            mWonderfulAdapter.notifyDataSetChanged();
        }
        if (mNewestAdapter != null) {
            mNewestAdapter.notifyDataSetChanged();
        }
    }

    private void loadStockDiscussWonderfultList() {
        // 避免上次页面残留的没有执行完的消息让新的页面发生错乱，这里先去除消息队列中的消息
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
    }

    private void loadStockInfo() {
        // Same pattern for message 2, the quote refresh and subscription.
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessage(2);
    }

    /*
     * 网络状态发生变化时，如已连接则刷新数据
     */
    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        // On reconnect, both the quote and the comment lists are reloaded.
        if (NetUtil.isNetworkConnected(getMyApplication())) {
            loadStockInfo();
            loadStockDiscussWonderfultList();
        }
    }

    private void replyUser(UserFriend userFriend) {
        // Sets the reply target, clears any @ target, shows the nickname in the hint and disables
        // the @ button until resetReplyUser.
        sendTo = userFriend;
        atTo = null;
        mMessage.setHint(String.format(getString(R.string.reply_hint), userFriend.getUserNickName()));
        setAtDisEnable();
    }

    private void atUser(UserFriend userFriend) {
        // Sets the @ target and clears sendTo, so a tap selects at most one of the two targets.
        atTo = userFriend;
        sendTo = null;
        mMessage.setHint("@" + userFriend.getUserNickName());
        setAtDisEnable();
    }

    private void setAtDisEnable() {
        mAt.setOnClickListener(null);
        mAt.setTextAppearance(getActivity(), R.style.review_at_disenable_style);
    }

    private void resetReplyUser() {
        // Back to a plain post: the hint, both targets and the parent comment are cleared, and the
        // @ button works again.
        mMessage.setHint(R.string.to_login_to_input);
        sendTo = null;
        atTo = null;
        parentUserDiscuss = null;
        setAtEnable();
    }

    private void setAtEnable() {
        mAt.setOnClickListener(this);
        mAt.setTextAppearance(getActivity(), R.style.review_at_enable_style);
    }

    private void showInputKeyboard() {
        // Forces the keyboard open for the input after a list tap.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mMessage, InputMethodManager.SHOW_FORCED);
    }

    /*
     * 股票点评的列表的适配器
     */
    final class MessageAdapter extends BaseAdapter {
        private LayoutInflater vi;

        private List<UserDiscuss> userDiscusses;

        private BaseActivity activity;

        /**
         * Binds comments to rows. It keeps the list reference it is given, so in-place edits by
         * the fragment show after notifyDataSetChanged.
         */
        MessageAdapter(BaseActivity activity, List<UserDiscuss> userDiscusses) {
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.userDiscusses = userDiscusses;
            this.activity = activity;
        }

        public List<UserDiscuss> getUserDiscusses() {
            return userDiscusses;
        }

        public void setUserDiscusses(List<UserDiscuss> userDiscusses) {
            this.userDiscusses = userDiscusses;
            // Swapping the list also redraws the rows.
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return userDiscusses != null ? userDiscusses.size() : 0;
        }

        public Object getItem(int i) {
            // Returns the stored element; a position past the end throws as List.get does.
            return userDiscusses.get(i) != null ? userDiscusses.get(i) : null;
        }

        public long getItemId(int i) {
            // Row ids are positions, so a row's id changes when items are inserted before it.
            return i;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Child views are looked up once per inflated row and reused through the view tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = vi.inflate(R.layout.item_stock_interaction, parent, false);
                viewHolder.userIcon = (RoundImageView) convertView.findViewById(R.id.user_logo);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.msg = (TextViewFixTouchConsume) convertView.findViewById(R.id.message_content);
                viewHolder.date = (TextView) convertView.findViewById(R.id.message_time);
                viewHolder.approvedIcon = (ImageView) convertView.findViewById(R.id.approved_icon);
                viewHolder.approvedCount = (TextView) convertView.findViewById(R.id.approved_count);
                viewHolder.parentMsgLayout = (RelativeLayout) convertView.findViewById(R.id.parent_message_layout);
                viewHolder.parentUserName = (TextView) convertView.findViewById(R.id.parent_user_name);
                viewHolder.parentMsg = (TextViewFixTouchConsume) convertView.findViewById(R.id.parent_message_content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // The listener captures this bind's position and reads the list only when tapped.
            viewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.toFriendDetails(userDiscusses.get(position).getFrom());
                }
            });
            // The icon is tagged with the author id and starts from the default image before
            // initUserIcon runs, so a recycled row begins without the previous author's picture.
            viewHolder.userIcon.setTag(userDiscusses.get(position).getFrom().getUserId());
            viewHolder.userIcon.setImageResource(R.drawable.ic_user_logo);
            RoundImageView userLogo = viewHolder.userIcon;
            activity.initUserIcon(userLogo, userDiscusses.get(position).getFrom());
            // Your own comments show the my_name string instead of a nickname; the quoted parent
            // below follows the same rule.
            if (activity.getBasePresenter().getUserId().equals(userDiscusses.get(position).getFrom().getUserId())) {
                viewHolder.userName.setText(activity.getString(R.string.my_name));
            } else {
                viewHolder.userName.setText(userDiscusses.get(position).getFrom().getUserNickName());
            }
            // The quoted parent block is shown only when a parent comment is attached.
            if (userDiscusses.get(position).getParentUserDiscuss() != null) {
                viewHolder.parentMsgLayout.setVisibility(View.VISIBLE);

                if (activity.getBasePresenter().getUserId().equals(userDiscusses.get(position).getParentUserDiscuss().getFrom().getUserId())) {
                    viewHolder.parentUserName.setText(activity.getString(R.string.my_name));
                } else {
                    viewHolder.parentUserName.setText(userDiscusses.get(position).getParentUserDiscuss().getFrom().getUserNickName());
                }

                List<UserBoxContent> userBoxContents = userDiscusses.get(position).getParentUserDiscuss().getUserBoxContentList();
                // AT messages pass the stock text from getStockSpStr as an extra argument to
                // initMsg; other types use the shorter overload.
                if (userDiscusses.get(position).getParentUserDiscuss().getMessageType().equals(MemberProPuf.MessageType.AT.name())) {
                    activity.initMsg(userDiscusses.get(position).getParentUserDiscuss().getTo(), userBoxContents, viewHolder.parentMsg, activity.getStockSpStr(userDiscusses.get(position).getParentUserDiscuss().getStock()));
                } else {
                    activity.initMsg(userDiscusses.get(position).getParentUserDiscuss().getTo(), userBoxContents, viewHolder.parentMsg);
                }
            } else {
                viewHolder.parentMsgLayout.setVisibility(View.GONE);
            }

            List<UserBoxContent> userBoxContents = userDiscusses.get(position).getUserBoxContentList();
            if (userDiscusses.get(position).getMessageType().equals(MemberProPuf.MessageType.AT.name())) {
                activity.initMsg(userDiscusses.get(position).getTo(), userBoxContents, viewHolder.msg, activity.getStockSpStr(userDiscusses.get(position).getStock()));
            } else {
                activity.initMsg(userDiscusses.get(position).getTo(), userBoxContents, viewHolder.msg);
            }
            // The time is shown relative to the application's current time.
            viewHolder.date.setText(StringUtil.getTimeDelayText(activity.getMyApplication().getCurrentTime(), userDiscusses.get(position).getCreateTime()));
            // A missing approval flag counts as not approved.
            Boolean isApproved = userDiscusses.get(position).getIsApproved() == null ? false : userDiscusses.get(position).getIsApproved();
            if (isApproved) {
                viewHolder.approvedIcon.setImageResource(R.drawable.icon_approved_check);
            } else {
                viewHolder.approvedIcon.setImageResource(R.drawable.icon_approved_normal);
            }
            // A new listener per bind carries this row's current flag and data object.
            viewHolder.approvedIcon.setOnClickListener(new ApprovedListener(isApproved, viewHolder.approvedIcon, userDiscusses.get(position)));
            // Counts of zero or less show as 0.
            viewHolder.approvedCount.setText("0");
            if (userDiscusses.get(position).getDiscussApproveCount() > 0) {
                viewHolder.approvedCount.setText(""+userDiscusses.get(position).getDiscussApproveCount());
            }

            return convertView;
        }

        /**
         * Toggles the icon at once, sends the request with the state from before the tap, then
         * flips its own flag so the next tap reverses it. Example: flag false shows the checked
         * icon and sends false, and the flag becomes true. The UserDiscuss itself is not changed
         * here; notifyAdapterAllData writes the stored state and count.
         */
        class ApprovedListener implements View.OnClickListener {
            Boolean isApproved = false;

            ImageView approvedIcon;

            UserDiscuss userDiscuss;

            public ApprovedListener(Boolean isApproved, ImageView approvedIcon, UserDiscuss userDiscuss) {
                this.isApproved = isApproved;
                this.approvedIcon = approvedIcon;
                this.userDiscuss = userDiscuss;
            }

            public void setIsApproved(Boolean isApproved) {
                this.isApproved = isApproved;
            }

            @Override
            public void onClick(View v) {
                if (!isApproved) {
                    approvedIcon.setImageResource(R.drawable.icon_approved_check);
                } else {
                    approvedIcon.setImageResource(R.drawable.icon_approved_normal);
                }
                stockReviewPresenter.sendApprovedRequest(isApproved, userDiscuss);
                setIsApproved(!isApproved);
            }
        }

        /**
         * Cached child views of one row, stored as the row's tag.
         */
        final class ViewHolder {
            RoundImageView userIcon;

            TextView userName;

            TextView date;

            TextViewFixTouchConsume msg;

            ImageView approvedIcon;

            TextView approvedCount;

            RelativeLayout parentMsgLayout;

            TextView parentUserName;

            TextViewFixTouchConsume parentMsg;
        }
    }
}

/*
 * Shows the discussion thread for one stock and a compose box for posting to it. Launch data comes
 * from the intent: the stock, an optional notification message, an initial list and an optional
 * discussion id to jump to. StockMessagePresenter fetches pages, newest entries and stock data,
 * and calls back into the view methods here, which merge results into userDiscusses and hand that
 * list to MessageAdapter. While the user types, the draft is split into an ordered list of text,
 * user and stock segments in userBoxContents, which the send button passes to the presenter along
 * with the current reply or @ target. A handler re-polls discussions (what 1) and stock data (what
 * 2) every ten seconds while the network is up, and onPause drops every pending poll.
 */
package com.evritec.sifa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.adapter.INotifyFriendListAdapterDataChange;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockTradeInfoBean;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.beans.UserDiscuss;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.components.RefreshableView;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.components.TextViewFixTouchConsume;
import com.evritec.sifa.photoselector.R;
import com.evritec.sifa.presenter.StockMessagePresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.StringUtil;
import com.evritec.sifa.view.IStockMessageView;
import com.evritec.user.api.protobuf.member.MemberProPuf.ContentType;
import com.evritec.user.api.protobuf.member.MemberProPuf.MessageType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the view for StockMessagePresenter and as the click listener for the @ and send
 * buttons; those buttons are enabled or disabled by attaching or detaching this listener.
 */
public class StockMessageActivity extends BaseActivity implements OnClickListener, INotifyFriendListAdapterDataChange, IStockMessageView {
    private ListView messageList;
    private MessageAdapter messageAdapter;
    private RefreshableView refreshableView;
    private TextView mAt;
    private EditText mMessage;
    private TextView mSendDiscuss;
    /**
     * Message taken from the intent; when present, init replaces stock with the stock of this
     * message and may set a reply or @ target from its sender.
     */
    private UserMessage userMessage;
    private Stock stock;
    private List<UserDiscuss> userDiscusses;
    private StockMessagePresenter stockMessagePresenter;
    /**
     * Discussion to jump to; onNetworkChanged loads the list around it until setSpecialIdLoad sets
     * isSpecialIdLoad, after which only newest-list polling is used.
     */
    private String discussId;
    private boolean isSpecialIdLoad;
    /**
     * Reply target and @ target for the next send; atUser and replyUser each clear the other, and
     * resetReplyUser clears both.
     */
    private UserFriend sendTo;
    private UserFriend atTo;
    /**
     * Drives the two ten-second polling loops; it reaches the activity only through a weak
     * reference.
     */
    private MyHandler mHandler = new MyHandler(this);
    private TextView mToolbarTitle;
    private Toolbar toolbar;

    /**
     * Ordered segments of the current draft. afterTextChanged rebuilds it, onActivityResult
     * appends user or stock tokens to it, and it is cleared when the text becomes empty or a
     * message is sent.
     */
    private List<UserBoxContent> userBoxContents = new ArrayList<>();

    private LinearLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that getBasePresenter already returns it if
        // BaseActivity.onCreate asks for it.
        stockMessagePresenter = new StockMessagePresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_message);
        discussId = getIntent().getStringExtra("discussId");
        userMessage = getIntent().getParcelableExtra("userMessage");
        stock = getIntent().getParcelableExtra("stock");
        userDiscusses = getIntent().getParcelableArrayListExtra("userDiscusses");

        mContent = (LinearLayout) findViewById(R.id.content);
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A gap of more than 100 px between root and content height is taken as the soft
                // keyboard being open, so the list jumps to its last row. For example, root 1920
                // and content 1100 give 820, which triggers the jump; a gap of 0 does not.
                int heightDiff = mContent.getRootView().getHeight() - mContent.getHeight();
                if (heightDiff > 100 && messageAdapter != null && messageAdapter.getCount() > 0) {
                    messageList.setSelection(messageAdapter.getCount() - 1);
                }
            }
        });


        refreshableView = (RefreshableView) findViewById(R.id.refreshableView);
        messageList = (ListView) findViewById(R.id.messageList);

        mAt = (TextView) findViewById(R.id.at);
        mAt.setOnClickListener(this);

        mSendDiscuss = (TextView) findViewById(R.id.sendDiscuss);
        mSendDiscuss.setOnClickListener(this);

        mMessage = (EditText) findViewById(R.id.message);
        mMessage.setHint(R.string.discuss_input_hint);
        mMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Hides the keyboard whenever the input loses focus, for example after a fling
                    // or a send, both of which call clearFocus.
                    InputMethodManager imm = (InputMethodManager) StockMessageActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        mMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means a single character was inserted, so typing '#' opens the stock
                // picker (request 2). The onActivityResult append of a non-empty stock name plus
                // '#' inserts more than one character, so it does not reopen the picker.
                if (count == 1) {
                    CharSequence sub = s.subSequence(start, start + count);
                    if (sub.toString().equals("#")) {
                        Intent intent = new Intent();
                        intent.setClass(StockMessageActivity.this, SelectStockActivity.class);
                        startActivityForResult(intent, 2);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic ones from append and setText, so
                // the send button state and the segment list always follow the current text.
                setSendDiscussStatus();
                if (mMessage.getText().toString().length() == 0) {
                    userBoxContents.clear();
                } else {
                    // First non-empty text with no segments yet becomes a single TEXT segment.
                    if (userBoxContents.size() == 0) {
                        UserBoxContent userBoxContent = new UserBoxContent();
                        userBoxContent.setContentType(ContentType.TEXT.name());
                        userBoxContent.setContentText(mMessage.getText().toString());
                        userBoxContents.add(userBoxContent);
                    } else if (mMessage.getText().toString().indexOf("@") >= 0 || mMessage.getText().toString().indexOf("#") >= 0) {
                        // Rebuild the contents: plain text segments between the @user and #stock# tokens
                        String text = mMessage.getText().toString();
                        // Keeps only the pending user tokens (list 1) and stock tokens (list 2);
                        // old TEXT segments are dropped and recreated from the text below.
                        List<UserBoxContent> userBoxContents1 = new ArrayList<>();
                        List<UserBoxContent> userBoxContents2 = new ArrayList<>();
                        for (UserBoxContent userBoxContent : userBoxContents) {
                            if (userBoxContent.getContentType().equals(ContentType.USERINFO.name())) {
                                userBoxContents1.add(userBoxContent);
                            } else if (userBoxContent.getContentType().equals(ContentType.STOCKINFO.name())) {
                                userBoxContents2.add(userBoxContent);
                            }
                        }
                        userBoxContents.clear();
                        // start marks where the next not-yet-emitted plain text begins.
                        int start = 0;
                        // With no pending tokens, the scan is skipped and the whole text becomes
                        // one trailing TEXT segment further down.
                        if (userBoxContents1.size() > 0 || userBoxContents2.size() > 0) {
                            int atIndex = text.indexOf("@");
                            int hashIndex = text.indexOf("#");
                            int index = -1;
                            if (atIndex >= 0 && hashIndex >= 0) {
                                index = Math.min(atIndex, hashIndex);
                            } else if (atIndex >= 0) {
                                index = atIndex;
                            } else if (hashIndex >= 0) {
                                index = hashIndex;
                            }
                            // Text before the first '@' or '#' becomes a leading TEXT segment; for
                            // "hi @Ann x", atIndex is 3, so "hi " is emitted and start becomes 3.
                            if (index != 0) {
                                String str = text.substring(start, index);
                                UserBoxContent content = new UserBoxContent();
                                content.setContentType(ContentType.TEXT.name());
                                content.setContentText(str);
                                userBoxContents.add(content);
                                start = index;
                            }
                            // Visits each '@' or '#' position in turn, tries every pending "@nick"
                            // and then every pending "#name#" at that position, and stops when no
                            // further marker exists (index -1). Tracing "hi @Ann x" with Ann
                            // pending: at 3, "@Ann" matches, start equals index so no TEXT is
                            // added, Ann is added and start becomes 7; no marker follows, and " x"
                            // is added as trailing text.
                            while (index >= 0) {
                                Iterator<UserBoxContent> it = userBoxContents1.iterator();
                                while (it.hasNext()) {
                                    UserBoxContent userBoxContent = it.next();
                                    String s1 = "@" + userBoxContent.getUserFriend().getUserNickName();
                                    // This length check keeps substring within the text when a
                                    // token name would run past its end.
                                    if (text.length() >= s1.length() + index) {
                                        String textName = text.substring(index, s1.length() + index);
                                        if (textName.equals(s1)) {
                                            // The preceding plain text is emitted first, so the
                                            // token follows the text that precedes it in the
                                            // message; the matched token is only removed from its
                                            // pending list when there was text in between.
                                            if (start != index) {
                                                String str = text.substring(start, index);
                                                UserBoxContent content = new UserBoxContent();
                                                content.setContentType(ContentType.TEXT.name());
                                                content.setContentText(str);
                                                userBoxContents.add(content);
                                                it.remove();
                                            }
                                            userBoxContents.add(userBoxContent);
                                            start = index + s1.length();
                                            break;
                                        }
                                    }
                                }
                                it = userBoxContents2.iterator();
                                while (it.hasNext()) {
                                    UserBoxContent userBoxContent = it.next();
                                    // A stock token is written with '#' at both ends, matching
                                    // what typing '#' and then the onActivityResult append
                                    // produce.
                                    String s2 = "#" + userBoxContent.getStock().getStockName() + "#";
                                    if (text.length() >= s2.length() + index) {
                                        String textName = text.substring(index, s2.length() + index);
                                        if (textName.equals(s2)) {
                                            if (start != index) {
                                                String str = text.substring(start, index);
                                                UserBoxContent content = new UserBoxContent();
                                                content.setContentType(ContentType.TEXT.name());
                                                content.setContentText(str);
                                                userBoxContents.add(content);
                                                it.remove();
                                            }
                                            userBoxContents.add(userBoxContent);
                                            start = index + s2.length();
                                            break;
                                        }
                                    }
                                }
                                // The search resumes at index + 1 so the marker just handled is
                                // not found again; the closing '#' of a stock token is also
                                // visited, and normally nothing matches there.
                                int nextAtIndex = text.indexOf("@", index + 1);
                                int nextHashIndex = text.indexOf("#", index + 1);

                                if (nextAtIndex >= 0 && nextHashIndex >= 0) {
                                    index = Math.min(nextAtIndex, nextHashIndex);
                                } else if (nextAtIndex >= 0) {
                                    index = nextAtIndex;
                                } else {
                                    index = nextHashIndex;
                                }
                            }
                        }
                        // Whatever follows the last consumed token, or the whole text when no
                        // token matched, is emitted as a final TEXT segment.
                        if (start < text.length()) {
                            String str = text.substring(start, text.length());
                            UserBoxContent content = new UserBoxContent();
                            content.setContentType(ContentType.TEXT.name());
                            content.setContentText(str);
                            userBoxContents.add(content);
                        }
                    } else {
                        userBoxContents.clear();
                        UserBoxContent userBoxContent = new UserBoxContent();
                        userBoxContent.setContentType(ContentType.TEXT.name());
                        userBoxContent.setContentText(mMessage.getText().toString());
                        userBoxContents.add(userBoxContent);
                    }
                }

            }
        });

        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
                                                 @Override
                                                 public void onRefresh() {
                                                     // When offline, the pull-to-refresh spinner is
                                                     // closed at once. Otherwise it asks for the page
                                                     // older than the first loaded discussion, or for a
                                                     // first page when nothing is loaded.
                                                     if (!NetUtil.isNetworkConnected(StockMessageActivity.this)) {
                                                         onLoadFinish();
                                                     } else if (messageAdapter != null && messageAdapter.getUserDiscusses() != null && messageAdapter.getUserDiscusses().size() > 0) {
                                                         stockMessagePresenter.loadStockDiscussPageList(stock, messageAdapter.getUserDiscusses().get(0).getDiscussId());
                                                     } else {
                                                         stockMessagePresenter.loadStockDiscussPageList(stock, null);
                                                     }
                                                 }
                                             }, R.id.messageList
        );

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling hides the keyboard through clearFocus, and with an empty draft it also
                // drops any reply or @ target.
                if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
                    mMessage.clearFocus();

                    if (mMessage.getText().length() == 0) {
                        resetReplyUser();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping your own message clears the target; tapping an AT message targets its
                // author with @; any other message starts a reply to its author.
                UserDiscuss userDiscuss = userDiscusses.get(position);
                if (userDiscuss != null) {
                    if (userDiscuss.getFrom().getUserId().equals(stockMessagePresenter.getUserId())) {
                        resetReplyUser();
                    } else if (userDiscuss.getMessageType().equals(MessageType.AT.name())) {
                        atUser(userDiscuss.getFrom());
                    } else {
                        replyUser(userDiscuss.getFrom());
                    }
                }
            }
        });
        // init must run before initToolBar because init may set stock from userMessage, and the
        // toolbar title reads stock.
        init();
        initToolBar();
        if (userDiscusses != null && userDiscusses.size() > 0) {
            setAdapter(userDiscusses);
        }
    }

    private void init() {
        // Opening from a notification preselects the target: AT leads to @ the sender and REPLY
        // leads to a reply to the sender; COMMENT and FOLLOW change nothing.
        if (userMessage != null) {
            stock = userMessage.getStock();
            if (userMessage.getMessageType().equals(MessageType.AT.name())) {
                atUser(userMessage.getFrom());
            } else if (userMessage.getMessageType().equals(MessageType.REPLY.name())) {
                replyUser(userMessage.getFrom());
            } else if (userMessage.getMessageType().equals(MessageType.COMMENT.name())) {
            } else if (userMessage.getMessageType().equals(MessageType.FOLLOW.name())) {
            }
        }
        // With an empty input, this leaves the send button disabled.
        setSendDiscussStatus();
    }

    private void initToolBar() {
        TextView code = (TextView) findViewById(R.id.code);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        code.setVisibility(View.GONE);
        toolbar.setBackgroundResource(android.R.color.transparent);
        mToolbarTitle = (TextView) findViewById(R.id.title);
        // Requires stock to be set by now, either from the intent extra or from userMessage in
        // init.
        mToolbarTitle.setText(stock.getStockName());
        setSupportActionBar(toolbar);
        // 显示默认的UP模式
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 设置返回箭头的点击监听
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        // 设置返回箭头图标
        toolbar.setNavigationIcon(R.mipmap.ic_nav_back);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing every pending message stops both polling loops, because each loop only
        // continues by re-posting from handleMessage.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the current stock back to the presenter as the screen closes.
        stockMessagePresenter.returnMainView(stock);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from the @ button. The USERINFO segment is added before the text is
        // appended, because the append fires afterTextChanged, which can only match "@nick"
        // against tokens already in userBoxContents.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            UserFriend userFriend = data.getParcelableExtra("userFriend");
            UserBoxContent userBoxContent = new UserBoxContent();
            userBoxContent.setContentType(ContentType.USERINFO.name());
            userBoxContent.setUserFriend(userFriend);
            userBoxContents.add(userBoxContent);
            mMessage.append("@" + userFriend.getUserNickName() + " ");
            sendTo = null;
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Stock stock = data.getParcelableExtra("stock");
            UserBoxContent userBoxContent = new UserBoxContent();
            userBoxContent.setContentType(ContentType.STOCKINFO.name());
            userBoxContent.setStock(stock);
            userBoxContents.add(userBoxContent);
            // The '#' that opened the picker is already in the text, so appending the name and a
            // closing '#' yields "#name#", the form afterTextChanged matches.
            mMessage.append(userBoxContent.getStock().getStockName() + "#");
        }
    }

    private void atUser(UserFriend userFriend) {
        atTo = userFriend;
        sendTo = null;
        // The hint shows the @ target, and the @ button is disabled while a target is set.
        mMessage.setHint("@" + userFriend.getUserNickName());
        setAtDisEnable();
    }

    private void replyUser(UserFriend userFriend) {
        sendTo = userFriend;
        atTo = null;
        mMessage.setHint(String.format(getString(R.string.reply_hint), userFriend.getUserNickName()));
        setAtDisEnable();
    }

    private void resetReplyUser() {
        mMessage.setHint(R.string.discuss_input_hint);
        sendTo = null;
        atTo = null;
        setAtEnable();
    }

    /**
     * Enable and disable differ only in whether this activity is attached as click listener and
     * which text style is applied.
     */
    private void setAtEnable() {
        mAt.setOnClickListener(this);
        mAt.setTextAppearance(this, R.style.review_at_enable_style);
    }

    private void setAtDisEnable() {
        mAt.setOnClickListener(null);
        mAt.setTextAppearance(this, R.style.review_at_disenable_style);
    }

    /**
     * The send button is enabled exactly when the input holds at least one character.
     */
    private void setSendDiscussStatus() {
        if (mMessage.getText().toString().length() == 0) {
            setSendDiscussDisEnable();
        } else {
            setSendDiscussEnable();
        }
    }

    private void setSendDiscussEnable() {
        mSendDiscuss.setOnClickListener(this);
        mSendDiscuss.setTextAppearance(this, R.style.review_button_enable_style);
    }

    private void setSendDiscussDisEnable() {
        mSendDiscuss.setOnClickListener(null);
        mSendDiscuss.setTextAppearance(this, R.style.review_button_disenable_style);
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return stockMessagePresenter;
    }

    /**
     * For a notification about this stock, AT and REPLY vibrate, ADD_FRIEND gets the base
     * handling, and the newest list is fetched in every case. For another stock, only AT and
     * ADD_FRIEND get the base handling, and every other type is ignored.
     */
    @Override
    protected void onNotificationReceive(UserMessage userMessage, String discussId) {
        if (stock.equals(userMessage.getStock())) {
            if (userMessage.getMessageType().equals(MessageType.AT.name())) {
                sendVibrator();
            } else if (userMessage.getMessageType().equals(MessageType.ADD_FRIEND.name())) {
                super.onNotificationReceive(userMessage, discussId);
            } else if (userMessage.getMessageType().equals(MessageType.REPLY.name())) {
                sendVibrator();
            }
            loadStockDiscussNewsestList();
        } else {
            if (userMessage.getMessageType().equals(MessageType.AT.name())) {
                super.onNotificationReceive(userMessage, discussId);
            } else if (userMessage.getMessageType().equals(MessageType.ADD_FRIEND.name())) {
                super.onNotificationReceive(userMessage, discussId);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.at:
                Intent intent = new Intent();
                intent.setClass(this, SelectFriendActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.sendDiscuss:
                // The send path hands over the stock, segments and targets, then empties the
                // input; setText("") also runs afterTextChanged, which clears the segments and
                // disables the send button.
                stockMessagePresenter.sendStockDiscuss(stock, userBoxContents, sendTo, atTo);
                mMessage.setText("");
                mMessage.clearFocus();
                userBoxContents.clear();
                break;
        }
    }

    private void loadStockDiscussNewsestList() {
        // Removing any pending what-1 message before posting a new one keeps a single discussion
        // polling chain.
        mHandler.removeMessages(1);
        mHandler.sendMessage(getUserDiscussMessage());
    }

    /**
     * Holds the activity only weakly so that queued delayed messages do not keep a closed activity
     * alive. Each case removes its own pending messages before re-posting, so at most one loop per
     * what value runs.
     */
    private static class MyHandler extends BaseHandler {
        private WeakReference<StockMessageActivity> activity;

        MyHandler(StockMessageActivity activity) {
            super(activity);
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StockMessageActivity stockMessageActivity = activity.get();
            switch (msg.what) {
                case 1:
                    removeMessages(1);
                    if (stockMessageActivity != null && stockMessageActivity.stockMessagePresenter != null) {
                        if (stockMessageActivity.messageAdapter != null && stockMessageActivity.messageAdapter.getUserDiscusses() != null && stockMessageActivity.messageAdapter.getUserDiscusses().size() > 0) {
                            // Asks for discussions newer than the last entry in the adapter list,
                            // which setNewestMessage keeps as the most recent; with an empty list
                            // it passes null.
                            stockMessageActivity.stockMessagePresenter.loadStockDiscussNewsestList(stockMessageActivity.stock, stockMessageActivity.messageAdapter.getUserDiscusses().get(stockMessageActivity.messageAdapter.getUserDiscusses().size() - 1).getDiscussId());
                        } else {
                            stockMessageActivity.stockMessagePresenter.loadStockDiscussNewsestList(stockMessageActivity.stock, null);
                        }
                        // Re-posts itself after 10000 ms; if the activity has been collected or
                        // has no presenter, nothing is re-posted and the loop ends.
                        sendMessageDelayed(stockMessageActivity.getUserDiscussMessage(), 10000);
                    }
                    break;
                case 2:
                    removeMessages(2);
                    if (stockMessageActivity != null && stockMessageActivity.stockMessagePresenter != null) {
                        // what 2 refreshes the stock's own data and repeats every 10000 ms under
                        // the same rule.
                        stockMessageActivity.stockMessagePresenter.refreshStock(stockMessageActivity.stock);
                        sendEmptyMessageDelayed(2, 10000);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        // When connected, the stock loop starts at once. If a discussion id was given and not yet
        // located, the list around it is loaded and discussion polling waits 10 s; otherwise
        // polling starts immediately. On disconnect, both loops are cancelled.
        if (NetUtil.isNetworkConnected(this)) {
            mHandler.sendEmptyMessage(2);
            if (discussId != null && !isSpecialIdLoad) {
                stockMessagePresenter.loadStockDiscussList(stock, discussId);
                mHandler.removeMessages(1);
                mHandler.sendMessageDelayed(getUserDiscussMessage(), 10000);
            } else {
                loadStockDiscussNewsestList();
            }
        } else {
            mHandler.removeMessages(2);
            mHandler.removeMessages(1);
        }
    }

    @Override
    public void onLoadFinish() {
        refreshableView.finishRefreshing();
    }

    @Override
    public void setNewestMessage(List<UserDiscuss> userDiscussList) {
        // Empty or null results change nothing. Existing entries equal to incoming ones are
        // removed and the batch is appended at the end, so [a,b,c] plus [c,d] gives [a,b,c,d]; the
        // list then scrolls to the bottom.
        if (userDiscussList == null || userDiscussList.size() == 0) {
            return;
        }
        if (userDiscusses != null && userDiscusses.size() > 0) {
            userDiscusses.removeAll(userDiscussList);
            userDiscusses.addAll(userDiscussList);
        } else {
            userDiscusses = userDiscussList;
        }
        setListData();
        if (messageAdapter != null && messageAdapter.getCount() > 0) {
            messageList.setSelection(messageAdapter.getCount() - 1);
        }
    }

    @Override
    public void setPageMessage(List<UserDiscuss> userDiscussList) {
        if (userDiscussList == null || userDiscussList.size() == 0) {
            return;
        }
        if (userDiscusses != null && userDiscusses.size() > 0) {
            userDiscusses.removeAll(userDiscussList);
            userDiscusses.addAll(0, userDiscussList);
        } else {
            userDiscusses = userDiscussList;
        }
        setListData();
    }

    @Override
    public void setSpecialIdLoad() {
        isSpecialIdLoad = true;
        if (userDiscusses != null && userDiscusses.size() > 0) {
            int selection = -1;
            for (int i = 0; i < userDiscusses.size(); i++) {
                UserDiscuss userDiscuss = userDiscusses.get(i);
                if (userDiscuss.getDiscussId().equals(discussId)) {
                    selection = i;
                    break;
                }
            }
            if (selection >= 0) {
                messageList.setSelection(selection);
            }
        }
    }

    @Override
    public void sendMessageSuccess(UserDiscuss userDiscuss) {
        loadStockDiscussNewsestList();
        if (userDiscuss != null) {
            if (userDiscusses == null) {
                userDiscusses = new ArrayList<>();
            }
            userDiscusses.add(userDiscuss);
            setListData();
            if (messageAdapter != null && messageAdapter.getCount() > 0) {
                messageList.setSelection(messageAdapter.getCount() - 1);
            }
        }
    }

    @Override
    public void setStockData(StockTradeInfoBean stockTrade) {

    }

    @Override
    public void refreshUserDiscussDelay() {
        mHandler.removeMessages(1);
        mHandler.sendMessageDelayed(getUserDiscussMessage(), 10000);
    }

    @Override
    public void refreshStockDelay() {
        // Restarts the stock refresh timer in the same way for what 2.
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessageDelayed(2, 10000);
    }

    private void setListData() {
        // Collects the author of every entry, including entries about to be removed, for the icon
        // download at the end.
        List<UserFriend> friendList = new ArrayList<>();
        //去除临时评论
        if (userDiscusses != null && userDiscusses.size() > 0) {
            for (Iterator<UserDiscuss> it = userDiscusses.iterator(); it.hasNext(); ) {
                UserDiscuss userDiscuss = it.next();
                friendList.add(userDiscuss.getFrom());
                // An id that is null, empty or only spaces counts as missing, and such entries are
                // removed from userDiscusses itself.
                if (userDiscuss.getDiscussId() == null || userDiscuss.getDiscussId().trim().length() == 0) {
                    it.remove();
                }
            }
        }

        // The first call creates the adapter; later calls swap in the list and notify the adapter.
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(this, userDiscusses);
            messageList.setAdapter(messageAdapter);
        } else {
            messageAdapter.setUserDiscusses(userDiscusses);
        }
        downloadUserIconWithCache(friendList, this);
    }

    private Message getUserDiscussMessage() {
        // Takes a pooled Message tagged what 1, the discussion-poll code handled by MyHandler.
        Message message = Message.obtain();
        message.what = 1;
        return message;
    }


    /**
     * The first call creates the adapter on the given list and scrolls to its end. Later calls put
     * the given items in front of the field list when it has entries, and hand the given list to
     * the adapter.
     */
    public void setAdapter(List<UserDiscuss> userDiscusses) {
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(this, userDiscusses);
            messageList.setAdapter(messageAdapter);
            if (messageAdapter.getCount() > 0) {
                messageList.setSelection(messageAdapter.getCount() - 1);
            }
        } else {
            if (this.userDiscusses != null && this.userDiscusses.size() > 0) {
                this.userDiscusses.addAll(0, userDiscusses);
            } else {
                this.userDiscusses = userDiscusses;
            }
            messageAdapter.setUserDiscusses(userDiscusses);
        }
    }

    @Override
    public void notifyDataChange() {
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Rows are read straight from the list by position; getItem always returns null and getItemId
     * always returns 0.
     */
    static final class MessageAdapter extends BaseAdapter {

        private LayoutInflater vi;
        private List<UserDiscuss> userDiscusses;
        private StockMessageActivity activity;

        MessageAdapter(StockMessageActivity activity, List<UserDiscuss> userDiscusses) {
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.userDiscusses = userDiscusses;
            this.activity = activity;
        }

        public List<UserDiscuss> getUserDiscusses() {
            return userDiscusses;
        }

        public void setUserDiscusses(List<UserDiscuss> userDiscusses) {
            this.userDiscusses = userDiscusses;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows no rows.
            return userDiscusses != null ? userDiscusses.size() : 0;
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = vi.inflate(R.layout.item_stock_message, viewGroup, false);
                viewHolder.userIcon = (RoundImageView) view.findViewById(R.id.userIcon);
                viewHolder.userName = (TextView) view.findViewById(R.id.userName);
                viewHolder.msg = (TextViewFixTouchConsume) view.findViewById(R.id.msg);
                viewHolder.date = (TextView) view.findViewById(R.id.date);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The listener is set again on every bind and captures the current position, so a
            // recycled row opens the author of the entry it now shows.
            viewHolder.userIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.toFriendDetails(userDiscusses.get(position).getFrom());
                }
            });
            // The icon is tagged with the author's user id and reset to the default image before
            // initUserIcon, so a recycled row starts without the previous author's picture.
            viewHolder.userIcon.setTag(userDiscusses.get(position).getFrom().getUserId());
            viewHolder.userIcon.setImageResource(R.mipmap.ic_user_default);
            RoundImageView roundImageView = viewHolder.userIcon;
            activity.initUserIcon(roundImageView, userDiscusses.get(position).getFrom());
            // Messages from the signed-in user show the my_name string instead of the nickname.
            if (activity.getBasePresenter().getUserId().equals(userDiscusses.get(position).getFrom().getUserId())) {
                viewHolder.userName.setText(activity.getString(R.string.my_name));
            } else {
                viewHolder.userName.setText(userDiscusses.get(position).getFrom().getUserNickName());
            }
            List<UserBoxContent> userBoxContents = userDiscusses.get(position).getUserBoxContentList();
            // AT messages also pass the text from getStockSpStr for the discussion's stock to
            // initMsg.
            if (userDiscusses.get(position).getMessageType().equals(MessageType.AT.name())) {
                activity.initMsg(userDiscusses.get(position).getTo(), userBoxContents, viewHolder.msg, activity.getStockSpStr(userDiscusses.get(position).getStock()));
            } else {
                activity.initMsg(userDiscusses.get(position).getTo(), userBoxContents, viewHolder.msg);
            }
            // The date is shown relative to the application's current time, not the device clock
            // read here.
            viewHolder.date.setText(StringUtil.getTimeDelayText(activity.getMyApplication().getCurrentTime(), userDiscusses.get(position).getCreateTime()));
            return view;
        }

        /**
         * Caches the four child views of a row so getView looks them up only when a row is first
         * inflated.
         */
        static final class ViewHolder {
            RoundImageView userIcon;
            TextView userName;
            TextViewFixTouchConsume msg;
            TextView date;
        }
    }
}

/*
 * Shows the user's incoming messages, which arrive through the launching intent, and polls for new
 * ones every ten seconds while the screen is in the foreground. Friend requests can be accepted or
 * refused inline. The presenter is created before the base onCreate, and the adapter is built over
 * the intent's list. The handler repeatedly calls loadUserMessageList, and setMessageses merges
 * incoming messages at the front of userMessageList, which the adapter reads directly. On destroy,
 * when there is a network and the list is non-empty, the list is passed to the presenter's
 * returnMainView.
 */
package com.evritec.sifa.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.adapter.INotifyFriendListAdapterDataChange;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.components.TextViewFixTouchConsume;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.presenter.MessagePresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.StringUtil;
import com.evritec.sifa.view.IMessageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements INotifyFriendListAdapterDataChange,
        IMessageView {

    /**
     * Built before super.onCreate and returned by getBasePresenter, so the base class sees a
     * non-null presenter even during its own onCreate.
     */
    private MessagePresenter messagePresenter;
    private TextView mToolbarTitle;
    private Toolbar toolbar;
    private ListView mMessageList;
    private MessageAdapter messageAdapter;
    /**
     * When the intent supplied a list, the adapter holds this same instance, so the in-place edits
     * in setMessageses appear after notifyDataSetChanged.
     */
    private List<UserMessage> userMessageList;
    /**
     * Set only through setMessageOpen; once true, onNetworkChanged stops retrying
     * openUserMessageList.
     */
    private boolean isMessageOpen;
    /**
     * Drives the polling loop. Message what=1 means reload, and each reload reschedules the next
     * one.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        messagePresenter = new MessagePresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initToolBar();
        mMessageList = (ListView) findViewById(R.id.message_list);
        mMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The adapter's getItem returns null, so the clicked message is read from the
                // adapter's list by position instead.
                UserMessage userMessage = messageAdapter.getUserMessages().get(position);
                // Friend-request and friend-accepted messages open the friend list. Every other
                // type opens StockMessageActivity with the message as a parcelable extra.
                if (userMessage.getMessageType().equals(EnumUtil.MessageType.ADD_FRIEND_ACCEPT.name()) ||
                        userMessage.getMessageType().equals(EnumUtil.MessageType.ADD_FRIEND.name())) {

                    Intent intent = new Intent();
                    intent.setClass(MessageActivity.this,MyFriendActivity.class);
                    startActivity(intent);

                } else {

                    Intent intent = new Intent();
                    intent.putExtra("userMessage", userMessage);
                    intent.setClass(MessageActivity.this, StockMessageActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Null when the extra is absent; the adapter's getCount treats null as zero rows.
        userMessageList = getIntent().getParcelableArrayListExtra("userMessages");

        // Must run after the list is read, because it builds the adapter over userMessageList as
        // it stands now.
        notifyData();

    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.friend_message);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending poll so no reload runs while the screen is not visible; onResume
        // restarts the loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the list back only when connected and there is at least one message to return.
        if (NetUtil.isNetworkConnected(MessageActivity.this)) {
            if (userMessageList != null && userMessageList.size() > 0) {
                messagePresenter.returnMainView(userMessageList);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHandler != null) {
            // Starts polling immediately. Because handleMessage clears pending what=1 messages
            // first, a second start from onNetworkChanged still leaves a single pending poll.
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return messagePresenter;
    }


    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        // On reconnection, retries opening the messages if that has not yet been confirmed, then
        // restarts polling.
        if (NetUtil.isNetworkConnected(MessageActivity.this)) {
            if (!isMessageOpen) {
                if (userMessageList != null && userMessageList.size() > 0) {
                    messagePresenter.openUserMessageList(userMessageList);
                }
            }
            mHandler.sendEmptyMessage(1);
        }
    }

    private void toFriendDetailsActivity(UserFriend userFriend) {
        Intent intent = new Intent();
        intent.putExtra("userFriend", userFriend);
        intent.setClass(MessageActivity.this, FriendDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * Null or empty input is ignored. Otherwise, incoming messages replace any equal existing
     * entries and go to the front in their given order. Example: list [A,B,C] with incoming [C,D]
     * becomes [A,B] after removeAll, then [C,D,A,B].
     */
    @Override
    public void setMessageses(List<UserMessage> userMessages) {
        if(userMessages!=null && userMessages.size()>0) {
            if (userMessageList == null) {
                userMessageList = userMessages;
            } else {
                userMessageList.removeAll(userMessages);
                userMessageList.addAll(0, userMessages);
            }
            // Collects the sender of every message in the merged list (duplicates included) so
            // their icons can be fetched.
            List<UserFriend> friendList = new ArrayList<>();
            for (int i = 0; i < userMessageList.size(); i++) {

                friendList.add(userMessageList.get(i).getFrom());

            }
            downloadUserIconWithCache(friendList, this);

            // The adapter exists from onCreate onward, since notifyData runs there.
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMessageOpen() {
        isMessageOpen = true;
    }

    @Override
    public void notifyData() {
        // Replaces the adapter rather than refreshing it. The item click handler reads
        // messageAdapter at click time, so it follows the new instance.
        messageAdapter = new MessageAdapter(MessageActivity.this, userMessageList);
        mMessageList.setAdapter(messageAdapter);
    }

    @Override
    public void notifyDataChange() {
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the activity only weakly, so a delayed poll message does not keep a finished activity
     * alive.
     */
    private static class MyHandler extends BaseHandler {
        private WeakReference<MessageActivity> activity;

        MyHandler(MessageActivity activity) {
            super(activity);
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // Null once the activity is collected. The loop then ends because nothing is
            // rescheduled; it also ends if the presenter is null.
            MessageActivity theActivity = activity.get();
            switch (message.what) {
                case 1:
                    // reload the message list, then poll again in 10 seconds
                    removeMessages(1);
                    if(theActivity!=null) {
                        if (theActivity.messagePresenter != null) {
                            theActivity.messagePresenter.loadUserMessageList();
                            sendEmptyMessageDelayed(1, 10000);
                        }
                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;


            }

        }
    }

    /**
     * Binds rows straight from the list it was given. getItem and getItemId are placeholders, so
     * callers go through getUserMessages.
     */
    static final class MessageAdapter extends BaseAdapter {

        private List<UserMessage> userMessages;
        private LayoutInflater vi;
        private MessageActivity activity;

        public List<UserMessage> getUserMessages() {
            return userMessages;
        }

        MessageAdapter(MessageActivity activity, List<UserMessage> userMessages) {

            this.activity = activity;
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.userMessages = userMessages;
        }

        @Override
        public int getCount() {

            return userMessages != null ? userMessages.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        /**
         * Turns the accept button into a static "accepted" label. Refuse is hidden, both listeners
         * are cleared so no second request is sent, and the accept view's background and padding
         * are stripped. getView restores them for recycled rows.
         */
        private void setAccept(LinearLayout linearLayout ,TextView accept, TextView refuse) {
            linearLayout.setVisibility(View.VISIBLE);
            accept.setVisibility(View.VISIBLE);
            refuse.setVisibility(View.GONE);
            accept.setOnClickListener(null);
            refuse.setOnClickListener(null);
            accept.setText(R.string.has_accept);
            accept.setBackgroundResource(android.R.color.transparent);
            accept.setPadding(0,0,0,0);
        }

        /**
         * Same as setAccept, but the accept view shows the refused text while the refuse view is
         * hidden.
         */
        private void setRefuse(LinearLayout linearLayout ,TextView accept, TextView refuse) {
            linearLayout.setVisibility(View.VISIBLE);
            accept.setVisibility(View.VISIBLE);
            refuse.setVisibility(View.GONE);
            accept.setOnClickListener(null);
            refuse.setOnClickListener(null);
            accept.setText(R.string.has_refuse);
            accept.setBackgroundResource(android.R.color.transparent);
            accept.setPadding(0,0,0,0);
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // On first inflation, the accept button's original text, background and padding are
            // saved before setAccept or setRefuse can change them, so a recycled row can be
            // restored.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = vi.inflate(R.layout.message_item, viewGroup, false);
                viewHolder.userIcon = (RoundImageView) view.findViewById(R.id.message_item_user_icon);
                viewHolder.userName = (TextViewFixTouchConsume) view.findViewById(R.id.message_item_title);
                viewHolder.msg = (TextViewFixTouchConsume) view.findViewById(R.id.message_item_msg);
                viewHolder.date = (TextView) view.findViewById(R.id.message_item_date);
                viewHolder.validLinearLayout = (LinearLayout) view.findViewById(R.id.message_item_valid_info_layout);
                viewHolder.validRefuse = (TextView) view.findViewById(R.id.message_item_valid_refuse);
                viewHolder.validAccept = (TextView) view.findViewById(R.id.message_item_valid_accept);
                viewHolder.acceptText = viewHolder.validAccept.getText();
                viewHolder.acceptBackground = viewHolder.validAccept.getBackground();
                viewHolder.acceptPadding = new int[]{viewHolder.validAccept.getPaddingLeft(),
                        viewHolder.validAccept.getPaddingTop(), viewHolder.validAccept.getPaddingRight(),
                        viewHolder.validAccept.getPaddingBottom()};
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final LinearLayout linearLayout = viewHolder.validLinearLayout;
            final TextView accept = viewHolder.validAccept;
            final TextView refuse = viewHolder.validRefuse;

            // For friend requests, the sender's local friend record decides the row. F_ACCEPT
            // shows "accepted", F_REFUSE shows "refused", and a missing record or any other status
            // shows both buttons.
            if (EnumUtil.MessageType.ADD_FRIEND.name().equals(userMessages.get(position).getMessageType())) {

                UserFriend userFriend = new UserFriendModel(activity).getUserFriend(userMessages.get(position).getFrom().getUserId());
                if (userFriend != null && userFriend.getStatus().equals(EnumUtil.FriendStatus.F_ACCEPT.name())) {
                    setAccept(linearLayout, accept, refuse);
                } else if (userFriend != null && userFriend.getStatus().equals(EnumUtil.FriendStatus.F_REFUSE.name())) {
                    setRefuse(linearLayout, accept, refuse);
                } else {
                    // Restores the original accept look, since this row may have been recycled
                    // from one already labelled accepted or refused.
                    linearLayout.setVisibility(View.VISIBLE);
                    accept.setVisibility(View.VISIBLE);
                    refuse.setVisibility(View.VISIBLE);
                    accept.setText(viewHolder.acceptText);
                    accept.setBackgroundDrawable(viewHolder.acceptBackground);
                    accept.setPadding(viewHolder.acceptPadding[0], viewHolder.acceptPadding[1],
                            viewHolder.acceptPadding[2], viewHolder.acceptPadding[3]);

                    // The listener captures this row's position. It sends the refusal and switches
                    // to the label at once, without waiting for a result.
                    viewHolder.validRefuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.messagePresenter.refuseAddFriend(userMessages.get(position).getFrom());
                            setRefuse(linearLayout, accept, refuse);

                        }
                    });

                    // Like the refuse listener: sends the acceptance and shows the accepted label
                    // immediately.
                    viewHolder.validAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.messagePresenter.acceptAddFriend(userMessages.get(position).getFrom());
                            setAccept(linearLayout,accept,refuse);
                        }
                    });
                }
            } else {
                // Non-request rows hide the button area and clear listeners, so a recycled row
                // cannot fire a request for another message.
                viewHolder.validLinearLayout.setVisibility(View.GONE);
                viewHolder.validRefuse.setOnClickListener(null);
                viewHolder.validAccept.setOnClickListener(null);
            }

            // Tags the icon view with the id of the user now bound to it before the icon is
            // initialised.
            viewHolder.userIcon.setTag(userMessages.get(position).getFrom().getUserId());
            activity.initUserIcon(viewHolder.userIcon, userMessages.get(position).getFrom());
            viewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.toFriendDetailsActivity(userMessages.get(position).getFrom());
                }
            });


            viewHolder.userName.setText(userMessages.get(position).getFrom().getUserNickName());


            List<UserBoxContent> userBoxContents = userMessages.get(position).getUserBoxContentList();
            // Friend messages show only the first content item's text. Other types are formatted
            // by initMsg from the recipient, the contents and the stock string, with link clicks
            // enabled and a transparent highlight.
            if (userMessages.get(position).getMessageType().equals(EnumUtil.MessageType.ADD_FRIEND.name())
                    || userMessages.get(position).getMessageType().equals(EnumUtil.MessageType.ADD_FRIEND_ACCEPT.name())) {
                if (userBoxContents != null && userBoxContents.size() > 0) {
                    viewHolder.msg.setText(userBoxContents.get(0).getContentText());
                }
            } else {

                activity.initMsg(userMessages.get(position).getTo(), userBoxContents, viewHolder.msg,
                        activity.getStockSpStr(userMessages.get(position).getStock()));

                viewHolder.msg.setHighlightColor(Color.TRANSPARENT);
                viewHolder.msg.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            }

            // Shows the message age relative to the application's current time.
            viewHolder.date.setText(StringUtil.getTimeDelayText(activity.getMyApplication().getCurrentTime(), userMessages.get(position).getCreateTime()));

            return view;
        }

        /**
         * acceptText, acceptBackground and acceptPadding hold the accept view's original look;
         * padding is ordered left, top, right, bottom.
         */
        static final class ViewHolder {
            RoundImageView userIcon;
            TextViewFixTouchConsume userName;
            TextViewFixTouchConsume msg;
            TextView date;
            LinearLayout validLinearLayout;
            TextView validRefuse;
            TextView validAccept;
            CharSequence acceptText;
            Drawable acceptBackground;
            int[] acceptPadding;
        }
    }

}

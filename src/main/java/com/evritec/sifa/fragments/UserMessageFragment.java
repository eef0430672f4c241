/*
 * Lists the messages of one user, whom the host activity supplies, each shown with a clickable
 * "#stock#" tag, the message body and a relative time. Loading starts from onNetworkChanged, which
 * pull-to-refresh also calls; the presenter returns results through setListAdapter and ends the
 * refresh through onLoadFinish. Tapping a row opens StockMessageActivity for that row's stock,
 * while tapping the stock tag asks the host to open the stock screen.
 */
package com.evritec.sifa.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.StockMessageActivity;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.components.RefreshableView;
import com.evritec.sifa.components.TextViewFixTouchConsume;
import com.evritec.sifa.presenter.UserMessagePresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.StringUtil;
import com.evritec.sifa.view.IUserMessageView;

import java.util.List;

public class UserMessageFragment extends BaseFragment  implements IUserMessageView{

    private ListView messageList;
    private UserMessagePresenter userMessagePresenter;
    private UserMessageAdapter userMessageAdapter;

    /**
     * Stays null if the host activity does not implement IUserMessageFragment, because onAttach
     * only logs the cast failure.
     */
    private IUserMessageFragment mCallback;
    private RefreshableView refreshableView;

    public interface IUserMessageFragment{
        public UserFriend getUserFriend();
        public void toStockActivity(Stock stock);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (IUserMessageFragment) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public BasePresenter getBasePresenter() {
        return userMessagePresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userMessagePresenter = new UserMessagePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        messageList = (ListView) view.findViewById(R.id.my_message_list);

        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(UserMessageFragment.this.getActivity(), StockMessageActivity.class);
                // Reads the row's stock from the adapter's list directly, because the adapter's
                // getItem always returns null.
                intent.putExtra("stock", userMessageAdapter.getUserMessages().get(position).getStock());
                UserMessageFragment.this.getActivity().startActivity(intent);
            }
        });

        refreshableView = (RefreshableView)view.findViewById(R.id. refreshable_view_studio_live);

        refreshableView .setOnRefreshListener(
                new RefreshableView.PullToRefreshListener() {
                public void onRefresh () {

                    // With no network the refresh indicator is finished at once; onNetworkChanged
                    // then takes the offline branch as well.
                    if(!NetUtil.isNetworkConnected(getActivity()))
                    {
                        onLoadFinish();
                    }
                    onNetworkChanged();
                }
            },R.id.messageList);
        return view;
    }

    @Override
    public void setListAdapter(List<UserMessage> userMessages) {
        // The adapter is created on the first result only; later results swap its list and redraw,
        // so scroll position and recycled views are kept.
        if (userMessageAdapter == null){
            userMessageAdapter = new UserMessageAdapter(this,userMessages);
            messageList.setAdapter(userMessageAdapter);
        }else{
            userMessageAdapter.setUserMessages(userMessages);
            userMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinish() {

        refreshableView.finishRefreshing();
    }

    @Override
    public void onNetworkChanged() {
        if (NetUtil.isNetworkConnected(getActivity())) {
            // Loads messages for the user id of the friend supplied by the host, which needs a
            // host callback that returns a friend.
            userMessagePresenter.loadUserMessages(mCallback.getUserFriend().getUserId());
        }else{
           onLoadFinish();
        }
        }

    /**
     * Static, but it keeps the fragment so that it can reach the fragment's activity and host
     * callback when rows are bound.
     */
    static final class UserMessageAdapter extends BaseAdapter {

        private LayoutInflater vi;
        private UserMessageFragment mContext;
        private List<UserMessage> userMessages;

        public List<UserMessage> getUserMessages() {
            return userMessages;
        }

        public void setUserMessages(List<UserMessage> userMessages) {
            this.userMessages = userMessages;
        }

        public UserMessageAdapter(UserMessageFragment context, List<UserMessage> userMessages) {
            vi = (LayoutInflater) context.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.mContext = context;
            this.userMessages = userMessages;
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows rather than failing.
            return userMessages!=null ? userMessages.size():0;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = vi.inflate(R.layout.fragment_usermessage_custom,parent,false);
                viewHolder.name=(TextViewFixTouchConsume)convertView.findViewById(R.id.MyName);
                viewHolder.msg = (TextViewFixTouchConsume)convertView.findViewById(R.id.Msg);
                viewHolder.date=(TextView)convertView.findViewById(R.id.Date);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder=(ViewHolder)convertView.getTag();
            }

            final UserMessage userMessage = userMessages.get(position);
            // Wrapping the stock name in '#' marks makes the tag; the span below covers the whole
            // string, hash marks included.
            String stockName = "#" + userMessages.get(position).getStock().getStockName()+ "#";
            SpannableString spStr = new SpannableString(stockName);

            spStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Link colour and underline are applied each time the span is drawn, which
                    // overrides the TextView's default link style.
                    ds.setColor(Color.parseColor("#00548c"));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    // Captures this row's message, so a tap on a recycled view still opens the
                    // stock that was bound last.
                    mContext.mCallback.toStockActivity(userMessage.getStock());
                }
            }, 0, stockName.length(), 33);

            viewHolder.name.setHighlightColor(0);
            viewHolder.name.setText(spStr);
            // LinkMovementMethod is required for a ClickableSpan to receive taps in a TextView.
            viewHolder.name.setMovementMethod(LinkMovementMethod.getInstance());
            List<UserBoxContent> userBoxContents = userMessages.get(position).getUserBoxContentList();
            BaseActivity activity = (BaseActivity) mContext.getActivity();
            activity.initMsg(userMessages.get(position).getTo(),userBoxContents,viewHolder.msg);
            // Shows the time since creation relative to the application's current time, not the
            // device clock.
            viewHolder.date.setText(StringUtil.getTimeDelayText(activity.getMyApplication().getCurrentTime(), userMessages.get(position).getCreateTime()));
            return convertView;
        }

        static final class ViewHolder
        {
            TextViewFixTouchConsume name,msg;
            TextView date;
        }
    }

}

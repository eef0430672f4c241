/*
 * Shows the signed-in user's notification messages in a pull-to-refresh list, with a login prompt
 * or an empty-list hint in its place. Pulling down or up posts message 1 or 2 to a handler, which
 * asks the NotificationPresenter for records bounded by the newest create time (endId) or the
 * oldest one (beginId). The presenter replies through setMessageList, which merges, sorts, moves
 * both cursors and redraws the adapter, and through onLoadFinish, which closes the pull indicator.
 * The host context must be a MainActivity that also implements MyCallBack, because onAttach casts
 * it to both.
 */
package com.evritec.sifa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.components.TextViewFixTouchConsume;
import com.evritec.sifa.presenter.NotificationPresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.RecordUpdateDateUtils;
import com.evritec.sifa.utils.StringUtil;
import com.evritec.sifa.view.INotificationOrFriendView;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationFragment extends BaseFragment implements View.OnClickListener,INotificationOrFriendView
{
	/**
	 * Created in onCreateView, so it is null before then; setMessageList and onNetworkChanged
	 * check it before redrawing.
	 */
	CommentListAdapter listAdapter;
	/**
	 * Kept from onCreateView so the adapter can inflate rows later.
	 */
	LayoutInflater inflater;
	private NotificationPresenter notificationPresenter;
	private PullToRefreshListView commentList;
	
	/**
	 * Both cursors belong to this fragment instance. They stay null until the first non-empty list
	 * arrives, which makes the first loads go out with null bounds.
	 */
	private String beginId = null;
	private String endId = null;
	
	/**
	 * 无登录、未获取到内容情况下的视图
	 */
	private RelativeLayout noDataLayout, noLoginLayout;
	private TextView noDataRegister, noDataLogin;
	private TextView noDataGetContacts, tipsNoLoginTextOne, tipsNoLoginTextTwo;
	private ImageView tipsLogoShow, tipsNoLoginLogoShow;
	private TextView tispTextOne, tispTextTwo;
	
	private MyCallBack mCallBack;
	/**
	 * Backing list of the adapter; setMessageList keeps it sorted and free of duplicate entries.
	 */
	public ArrayList<UserMessage> mUserMessages = new ArrayList<UserMessage>();
	/**
	 * Implemented by the host activity; onClick routes the register and login prompts through it.
	 */
	public interface MyCallBack
	{
		public void toLoginActivity();
		public void toRegisterActivity();
	}
	
	public MainActivity mainActivity;
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Throws ClassCastException if the host is not a MainActivity or does not implement
		// MyCallBack.
		mainActivity = (MainActivity) context;
		mCallBack = (MyCallBack) context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Created before super.onCreate, so getBasePresenter already returns it while the base
		// class runs onCreate.
		notificationPresenter = new NotificationPresenter(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_contacts_or_comment, container, false);
		
		noLoginLayout = (RelativeLayout) view.findViewById(R.id.no_login_layout);
		tipsNoLoginLogoShow = (ImageView) view.findViewById(R.id.tips_no_login_logo_show);
		tipsNoLoginTextOne = (TextView) view.findViewById(R.id.tips_no_login_text_one);
		tipsNoLoginTextTwo = (TextView) view.findViewById(R.id.tips_no_login_text_two);
		noDataRegister = (TextView) view.findViewById(R.id.nolink_or_nodata_register);
		noDataLogin = (TextView) view.findViewById(R.id.nolink_or_nodata_login);
		
		noDataLayout = (RelativeLayout) view.findViewById(R.id.friends_no_data_layout);
		noDataGetContacts = (TextView) view.findViewById(R.id.no_login_get_contacts);
		tipsLogoShow = (ImageView) view.findViewById(R.id.tips_logo_show);
		tispTextOne = (TextView) view.findViewById(R.id.tips_text_one);
		tispTextTwo = (TextView) view.findViewById(R.id.tips_text_two);
		
		commentList = (PullToRefreshListView) view.findViewById(R.id.comment_list);
		
		//未登录时的注册、登录点击事件
		noDataRegister.setOnClickListener(this);
		noDataLogin.setOnClickListener(this);
		
		// Needs the layout fields found above, so it must come after the findViewById calls.
		initView();
		
		listAdapter = new CommentListAdapter();
		commentList.setAdapter(listAdapter);
		
		// The same loading-layout proxy serves both ends, so its labels are reset on each pull to
		// match the direction; the footer clears the last-updated text.
		commentList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>()
				{
					@Override
					public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction)
					{
						if(PullToRefreshBase.Mode.PULL_FROM_START == direction)
						{ // 头部
							commentList.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_lable));
							commentList.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.release_lable));
							commentList.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing_lable));
							commentList.getLoadingLayoutProxy().setLastUpdatedLabel(RecordUpdateDateUtils.getInstance(TAG).getUpdatedDate(getMyApplication()));
						}
						else if(PullToRefreshBase.Mode.PULL_FROM_END == direction)
						{ // 底部
							commentList.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_lable_footer));
							commentList.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.release_lable_footer));
							commentList.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.onloading_msg));
							commentList.getLoadingLayoutProxy().setLastUpdatedLabel("");
						}
					}
				});
		
		commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
				{

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
					{
						// Removing the pending message before sending keeps at most one refresh
						// queued, however often the user pulls.
						if(myHandler != null)
						{
							myHandler.removeMessages(1);
							myHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
					{
						if(myHandler != null)
						{
							myHandler.removeMessages(2);
							myHandler.sendEmptyMessage(2);
						}
					}
				});
		
		return view;
	}
	
	/**
	 * Handler() binds to the Looper of the thread that builds the fragment; the weak reference
	 * lets the fragment be collected while messages are pending.
	 */
	private MyHandler myHandler = new MyHandler(this);
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops every queued message, so no load starts after the views are gone.
		myHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Runs from onCreateView and again on every onResume, so a login or logout made elsewhere
	 * changes which layout shows.
	 */
	private void initView()
	{
		if(notificationPresenter.isUserLogin())
		{ // 用户已登录
			noLoginLayout.setVisibility(View.GONE);
			if(mUserMessages != null && mUserMessages.size() > 0)
			{ // 有数据
				initNoDataView(true);
			}
			else
			{ // 无数据
				initNoDataView(false);
			}
		}
		else
		{ // 用户未登录
			noLoginLayout.setVisibility(View.VISIBLE);
			tipsNoLoginLogoShow.setImageResource(R.mipmap.ic_tips_no_login_notification);
			tipsNoLoginTextOne.setText(getResources().getString(R.string.look_for_comment));
			tipsNoLoginTextTwo.setText(getResources().getString(R.string.look_for_to_login_comment));
		}
	}
	
	/**
	 * isShow true means the list has data, so the empty-list hint is hidden.
	 */
	private void initNoDataView(boolean isShow)
	{
		// 无评论列表
		if(isShow)
		{ // 列表显示
			// The check uses the layout's own visibility, so hidden ancestors don't matter.
			if(noDataLayout.getVisibility() != View.GONE)
			{
				noDataLayout.setVisibility(View.GONE);
			}
		}
		else
		{ // 列表不显示
			// isShown is also false when an ancestor is hidden, so the hint is set up again
			// whenever it is not actually on screen.
			if(!noDataLayout.isShown())
			{
				noDataLayout.setVisibility(View.VISIBLE);
				noDataGetContacts.setVisibility(View.GONE);
				tipsLogoShow.setImageResource(R.mipmap.ic_tips_no_comment);
				tispTextOne.setText(getResources().getText(R.string.go_panda));
				tispTextTwo.setText(getResources().getText(R.string.take_look_some_comment));
			}
		}
	}
	
	/**
	 * Static with a weak reference, so queued messages do not keep a destroyed fragment alive.
	 */
	private static class MyHandler extends Handler
	{
		private WeakReference<NotificationFragment> fragment;
		public MyHandler(NotificationFragment fragment)
		{
			this.fragment = new WeakReference<NotificationFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			NotificationFragment theFragment = fragment.get();
			switch(msg.what)
			{
			// Refresh: only the upper bound is sent. With create times 300, 200 and 100 in the
			// list, endId is "300" and the call is loadNotificationRecord(null, "300").
			case 1:
				// Also drops any duplicate refresh queued while this one waited.
				this.removeMessages(1);
				if(theFragment != null && theFragment.notificationPresenter != null)
				{
					theFragment.notificationPresenter.loadNotificationRecord(null, theFragment.endId);
				}
				break;
				
			// Load more: only the lower bound is sent; in the same example that is
			// loadNotificationRecord("100", null).
			case 2:
				this.removeMessages(2);
				if(theFragment != null && theFragment.notificationPresenter != null)
				{
					theFragment.notificationPresenter.loadNotificationRecord(theFragment.beginId, null);
				}
				break;
			}
		}
	}
	
	/**
	 * Builds a row's text in order: the optional stock span and two spaces, then a reply prefix
	 * with the target's nickname span and a colon, then each content piece by type. USERINFO adds
	 * an @ nickname span, STOCKINFO adds a stock span and TEXT adds plain text. Other types and
	 * pieces with empty names are skipped. Highlight colour 0 and the link movement method are set
	 * whenever a clickable span is added, so that span can take taps.
	 */
	public void initMsg(UserFriend to, List<UserBoxContent> userBoxContentList, TextViewFixTouchConsume msgTV, SpannableString stockSpStr)
	{
		// Rows are recycled and everything after this appends, so clearing first keeps a previous
		// row's text from carrying over.
		msgTV.setText("");
		if(stockSpStr != null)
		{
			msgTV.append(stockSpStr);
			msgTV.append("  ");
		}
		if(to != null && to.getUserNickName() != null && to.getUserNickName().length() > 0)
		{ // 含有被回复的用户
			msgTV.append(getString(R.string.reply_des) + " ");
			msgTV.append(mainActivity.getNickNameSpStrReply(to));
			msgTV.append(" : ");
			msgTV.setHighlightColor(0);
			msgTV.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		}
		if(userBoxContentList != null && userBoxContentList.size() > 0)
		{
			for(int i = 0; i < userBoxContentList.size(); i++)
			{
				UserBoxContent userBoxContent = userBoxContentList.get(i);
				// Compares the enum constant's name string with the stored content type.
				if(MemberProPuf.ContentType.USERINFO.name().equals(userBoxContent.getContentType()))
				{
					if(userBoxContent.getUserFriend() != null && userBoxContent.getUserFriend().getUserNickName() != null && userBoxContent.getUserFriend().getUserNickName().length() > 0)
					{ // 被@的用户
						SpannableString nnstr = mainActivity.getNickNameSpStrAt(userBoxContent.getUserFriend());
						msgTV.append(nnstr);
						msgTV.setHighlightColor(0);
						msgTV.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
					}
				}
				else if(MemberProPuf.ContentType.STOCKINFO.name().equals(userBoxContent.getContentType()))
				{
					if(userBoxContent.getStock() != null && userBoxContent.getStock().getStockName() != null && userBoxContent.getStock().getStockName().length() > 0)
					{ // 股票
						SpannableString stockSpStr2 = mainActivity.getStockSpStr(userBoxContent.getStock());
						msgTV.append(stockSpStr2);
						msgTV.setHighlightColor(0);
						msgTV.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
					}
				}
				else if(MemberProPuf.ContentType.TEXT.name().equals(userBoxContent.getContentType()))
				{
					msgTV.append(userBoxContent.getContentText());
				}
			}
		}
	}
	
	@Override
	public BasePresenter getBasePresenter()
	{
		return notificationPresenter;
	}

	@Override
	public void onNetworkChanged()
	{
		// Only a signed-in user triggers work: when online a refresh is queued and the list
		// redrawn, and when offline only the queued refresh is dropped.
		super.onNetworkChanged();
		if(notificationPresenter.isUserLogin())
		{ // 判断用户是否已登录
			if(NetUtil.isNetworkConnected(getActivity()))
			{
				myHandler.removeMessages(1);
				myHandler.sendEmptyMessage(1);
				if(listAdapter != null)
				{
					notifyAdapterData();
				}
			}
			else
			{
				stopRefresh();
			}
		}
	}
	
	class ViewHolder
	{
		RoundImageView userIcon;
		TextView userName;
		TextView commentTime;
		TextViewFixTouchConsume commmentContent;
	}
	
	class CommentListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mUserMessages != null ? mUserMessages.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null for a null entry; the position must still be in range for get.
			return mUserMessages != null && mUserMessages.get(position) != null ? mUserMessages.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder in its tag, so the findViewById
			// lookups run once per inflated row.
			if(convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_list_push_message, null);
				convertView.setTag(viewHolder);
				viewHolder.userIcon = (RoundImageView) convertView.findViewById(R.id.user_icon_image);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
				viewHolder.commmentContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.comment_content);
				viewHolder.commentTime = (TextView) convertView.findViewById(R.id.comment_date);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(mUserMessages.get(position) != null)
			{
				// Tags the icon with the sender's id before initUserIcon fills it.
				viewHolder.userIcon.setTag(mUserMessages.get(position).getFrom().getUserId());
				mainActivity.initUserIcon(viewHolder.userIcon, mUserMessages.get(position).getFrom());
				// The listener reads the list when clicked, so it opens whichever sender sits at
				// this index at that moment.
				final int index = position;
				viewHolder.userIcon.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mainActivity.toFriendDetailsActivity(mUserMessages.get(index).getFrom());
					}
				});
				List<UserBoxContent> userBoxContents = mUserMessages.get(position).getUserBoxContentList();
				// The message's own stock span goes in as the prefix of the text.
				initMsg(mUserMessages.get(position).getTo(), userBoxContents, viewHolder.commmentContent, mainActivity.getStockSpStr(mUserMessages.get(position).getStock()));
				viewHolder.commmentContent.setHighlightColor(0);
				viewHolder.commmentContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
				viewHolder.userName.setText(mUserMessages.get(position).getFrom().getUserNickName());
				// Shows the time since creation, measured against the application's current time.
				viewHolder.commentTime.setText(StringUtil.getTimeDelayText(mainActivity.getMyApplication().getCurrentTime(), mUserMessages.get(position).getCreateTime()));
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.nolink_or_nodata_register:
			if(mCallBack != null)
			{
				mCallBack.toRegisterActivity();
			}
			break;

		case R.id.nolink_or_nodata_login:
			if(mCallBack != null)
			{
				mCallBack.toLoginActivity();
			}
			break;
		}
	}
	
	@Override
	public void setMessageList(ArrayList<UserMessage> userMessages, Boolean isRefresh)
	{
		// Empty or null input returns early, leaving the list, both cursors and the empty-list
		// hint as they were.
		if(userMessages == null || userMessages.size() == 0)
		{
			return;
		}
		
		if(mUserMessages != null && mUserMessages.size() > 0)
		{
			// removeAll relies on UserMessage.equals, so a message that arrives again replaces its
			// old copy rather than appearing twice.
			mUserMessages.removeAll(userMessages);
		}
		
		// A null isRefresh throws NullPointerException when it is unboxed here. The insert
		// position only matters until the sort below.
		if(isRefresh)
		{ // 刷新
			mUserMessages.addAll(0, userMessages);
		}
		else
		{ // 加载更多
			mUserMessages.addAll(userMessages);
		}
		
		if(mUserMessages != null && mUserMessages.size() > 0)
		{
			// Uses UserMessage's natural ordering, so the order the code ends with depends on its
			// compareTo.
			Collections.sort(mUserMessages);
			Collections.reverse(mUserMessages); // 倒序 ,评论时间，最后评论的在前边
			
			initNoDataView(true);
			
			// After the reverse, the last entry is the oldest and the first is the newest, stored
			// as decimal strings. For create times 300, 200 and 100, beginId is "100" and endId is
			// "300".
			beginId = String.valueOf(mUserMessages.get(mUserMessages.size() - 1).getCreateTime());
			endId = String.valueOf(mUserMessages.get(0).getCreateTime());
		}
		else
		{ // 无数据
			initNoDataView(false);
		}
		
		if(listAdapter != null)
		{
			notifyAdapterData();
		}
	}
	
	@Override
	public void stopRefresh()
	{
		// Removes only a queued refresh (message 1); a queued load-more, a load already running
		// and the pull indicator are left alone.
		myHandler.removeMessages(1);
	}
	
	@Override
	public void onLoadFinish()
	{
		// Closes the pull indicator for either direction; the presenter must call it after each
		// load, or the spinner stays.
		commentList.onRefreshComplete();
	}

	@Override
	public void notifyAdapterData()
	{
		// Assumes the adapter exists, so it is only valid once onCreateView has run.
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// A refresh still queued when the fragment pauses is dropped, so it does not run in the
		// background.
		stopRefresh();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Checks the login state again in case it changed while the fragment was not visible.
		initView();
	}
}

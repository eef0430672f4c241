/*
 * Shows the newest discussion messages about a stock in a view pager that scrolls by itself and
 * loops without end, and keeps that pager up to date from two sources: the presenter, through
 * setNewestMessage, and a local broadcast that carries one new discussion at a time. The host
 * activity must implement both nested callback interfaces, because taps and the stock subscription
 * request are passed to it. onPause unregisters the broadcast receiver and detaches the adapter,
 * so the next list that arrives builds a fresh adapter. Sender icons are loaded through the
 * activity, and this fragment is the listener that refreshes the pager when they arrive.
 */
package com.evritec.sifa.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;
import cn.trinea.android.view.autoscrollviewpager.RecyclingPagerAdapter;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.adapter.INotifyFriendListAdapterDataChange;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.beans.UserDiscuss;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.components.TextViewFixTouchConsume;
import com.evritec.sifa.presenter.StockReviewAutoScrollPresenter;
import com.evritec.sifa.view.IStockReviewAutoScrollView;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReviewAutoScrollFragment extends BaseFragment implements
		View.OnClickListener,INotifyFriendListAdapterDataChange,IStockReviewAutoScrollView {

	/**
	 * Created in onCreate and returned by getBasePresenter; it fetches the newest discussions and
	 * reports them back through setNewestMessage.
	 */
	private StockReviewAutoScrollPresenter mStockReviewPresenter;

	private SubscribeTcpServerCallBack subscribeTcpServerCallBack;

	/**
	 * Both callbacks stay null if the host activity does not implement the interface, because
	 * onAttach only logs the ClassCastException.
	 */
	private IReviewAutoScrollFragment mCallback;

	private ImageView mOperationDown;
	private LinearLayout mViewPageLayout;
	private AutoScrollViewPager mViewPager;
	private ReviewPagerAdapter mReviewPagerAdapter;
	/**
	 * Non-null exactly while the receiver is registered, so registering twice or unregistering
	 * twice does nothing.
	 */
	private MyUserDiscussReceiver myUserDiscussReceiver;

	@Override
	public void notifyDataChange() {
		// Icons can finish downloading after onPause has dropped the adapter, so the null check is
		// needed.
		if(mReviewPagerAdapter!=null){
			mReviewPagerAdapter.notifyDataSetChanged();
		}
	}

	public interface IReviewAutoScrollFragment {
		public void showReviewPop();

		public void doOperationDown();
	}


	/**
	 * 更新股票信息
	 *
	 */
	public interface SubscribeTcpServerCallBack {
		public void startSubscribeTcpServerSeven(ArrayList<Stock> stockIds);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (IReviewAutoScrollFragment) getActivity();
			subscribeTcpServerCallBack = (SubscribeTcpServerCallBack) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStockReviewPresenter = new StockReviewAutoScrollPresenter(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_review_autoscroll, container, false);
		mViewPager = (AutoScrollViewPager)view.findViewById(R.id.viewpager);
		mViewPageLayout = (LinearLayout) view
				.findViewById(R.id.stock_detail_review_message_layout);
		mOperationDown = (ImageView) view.findViewById(R.id.stock_detail_review_message_open);

		mViewPageLayout.setOnClickListener(this);
		mOperationDown.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The auto-scroll interval is 5000 ms, so the pager moves to the next message every five
		// seconds.
		mViewPager.setInterval(5000);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterUserDiscussReceiver();
		// Stopping the scroll and detaching here means a paused fragment keeps no running pager;
		// setNewestMessage builds a new looping adapter later.
		resetViewPager();
	}

	private void resetViewPager(){
		mViewPager.stopAutoScroll();
		mViewPager.setAdapter(null);
		mReviewPagerAdapter = null;
	}

	@Override
	public BasePresenter getBasePresenter() {
		return mStockReviewPresenter;
	}

	@Override
	public void onNetworkChanged() {
		// Reloads the newest discussions for the fragment's stock and asks the host to subscribe
		// to that same stock again.
		mStockReviewPresenter.loadStockDiscussNewsestList(getStock(), null);
		startTcpServer(getStock());
	}

	private void startTcpServer(Stock mStock){
		// The host callback takes a list, so the single stock is wrapped in a one-element list.
		ArrayList<Stock> stockIds = new ArrayList<>();
		stockIds.add(mStock);
		subscribeTcpServerCallBack.startSubscribeTcpServerSeven(stockIds);
	}


	@Override
	public void setNewestMessage(List<UserDiscuss> userDiscusses) {
		// An empty or null result leaves the current pager as it is, so the adapter is never
		// created with zero items.
		if(userDiscusses==null || userDiscusses.size()==0){
			return;
		}
		if (mReviewPagerAdapter==null){
			mReviewPagerAdapter = new ReviewPagerAdapter((BaseActivity)getActivity(),mCallback,userDiscusses);
			mViewPager.setAdapter(mReviewPagerAdapter.setInfiniteLoop(true));
		}else{
			mReviewPagerAdapter.setUserDiscusses(userDiscusses);
		}
		// Senders whose discussion or sender is null are skipped, so the icon download only gets
		// real users; notifyDataChange redraws pages when icons arrive.
		List<UserFriend> userFriends = new ArrayList<>();
		for(int i =0;i<userDiscusses.size();i++){
			if (userDiscusses.get(i)!=null && userDiscusses.get(i).getFrom()!=null){
				userFriends.add(userDiscusses.get(i).getFrom());
			}
		}
		((BaseActivity)getActivity()).downloadUserIconWithCache(userFriends,this);
		mViewPager.setCurrentItem(Integer.MAX_VALUE/2-Integer.MAX_VALUE/2%mReviewPagerAdapter.getCount());
		mViewPager.startAutoScroll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.stock_detail_review_message_layout:
				mCallback.showReviewPop();
				break;
			case R.id.stock_detail_review_message_open:
				mCallback.doOperationDown();
				break;
			default:
				break;
		}
	}

	/**
	 * Static, so it does not hold the fragment; it reaches the activity through a weak reference
	 * and reports taps through the callback it is given.
	 */
	private static class ReviewPagerAdapter extends RecyclingPagerAdapter {

		/**
		 * The real number of discussions; getCount reports Integer.MAX_VALUE instead once infinite
		 * loop is on.
		 */
		private int size;
		private boolean isInfiniteLoop;
		private WeakReference<BaseActivity> mContext;
		private List<UserDiscuss> userDiscusses;
		private IReviewAutoScrollFragment mCallBack;
		private MyOnClickListener myOnClickListener = new MyOnClickListener();

		public ReviewPagerAdapter(BaseActivity context,IReviewAutoScrollFragment mCallBack,List<UserDiscuss> userDiscusses) {
			this.mContext = new WeakReference<>(context);
			this.size = userDiscusses == null ? 0 : userDiscusses.size();
			this.isInfiniteLoop = false;
			this.userDiscusses = userDiscusses;
			this.mCallBack = mCallBack;
		}

		public List<UserDiscuss> getUserDiscusses() {
			return userDiscusses;
		}

		public void setUserDiscusses(List<UserDiscuss> userDiscusses) {
			this.userDiscusses = userDiscusses;
			this.size = userDiscusses == null ? 0 : userDiscusses.size();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Infinite loop
			return isInfiniteLoop ? Integer.MAX_VALUE : size;
		}

		/**
		 * get really position
		 */
		public int getPosition(int position) {
			// Maps a virtual page to a list index: with 3 messages, page 7 gives 7 % 3 = 1. This
			// relies on size being non-zero, which setNewestMessage ensures.
			return isInfiniteLoop ? position % size : position;
		}

		private class MyOnClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				mCallBack.showReviewPop();
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			BaseActivity context = mContext.get();
			// Once the activity has been collected there is nothing to inflate or bind with, so
			// the recycled view, which may be null, is returned as it is.
			if (context == null) {
				return view;
			}
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.fragment_review_autoscroll_item, container, false);
				holder.userLogo = (RoundImageView) view.findViewById(R.id.user_icon);
				holder.msg = (TextViewFixTouchConsume) view.findViewById(R.id.message_msg);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// One shared listener is attached to every page, so tapping any message opens the
			// review popup.
			view.setOnClickListener(myOnClickListener);
			position = getPosition(position);
			// Tags the icon view with the sender's user id, which ties a later icon download to
			// the row that should show it.
			holder.userLogo.setTag(userDiscusses.get(position).getFrom().getUserId());
			RoundImageView userLogo = holder.userLogo;
			context.initUserIcon(userLogo, userDiscusses.get(position).getFrom());
			List<UserBoxContent> userBoxContents = userDiscusses.get(position).getUserBoxContentList();
			// AT-type messages also get the stock's span text, so the stock appears in the
			// rendered message.
			if (userDiscusses.get(position).getMessageType().equals(MemberProPuf.MessageType.AT.name())) {
				context.initMsg(userDiscusses.get(position).getTo(), userBoxContents, holder.msg,context.getStockSpStr(userDiscusses.get(position).getStock()));

			} else {
				context.initMsg(userDiscusses.get(position).getTo(), userBoxContents, holder.msg);
			}
			return view;
		}

		private static class ViewHolder {
			TextViewFixTouchConsume msg;
			RoundImageView userLogo;
		}

		/**
		 * @param isInfiniteLoop
		 *            the isInfiniteLoop to set
		 */
		public ReviewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
			this.isInfiniteLoop = isInfiniteLoop;
			return this;
		}
	}

	private class MyUserDiscussReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts that carry a non-null "userDiscuss" extra change the pager.
			UserDiscuss userDiscuss = intent.getParcelableExtra("userDiscuss");
			if (userDiscuss!=null){
				List<UserDiscuss> userDiscusses;
				if (mReviewPagerAdapter==null){
					userDiscusses = new ArrayList<>();
					userDiscusses.add(userDiscuss);
				}else{
					// Adds to the adapter's own list, so the new discussion joins the messages
					// already shown.
					userDiscusses = mReviewPagerAdapter.getUserDiscusses();
					userDiscusses.add(userDiscuss);
				}
				if (userDiscusses!=null){
					// Sorts by UserDiscuss's natural order, then reverses that order and keeps
					// only the first 8 messages.
					Collections.sort(userDiscusses);
					Collections.reverse(userDiscusses);
					if (userDiscusses.size()>8){
						userDiscusses = userDiscusses.subList(0,8);
					}
				}
				// Detaches the old adapter first so that setNewestMessage builds a new looping one
				// with the merged list.
				resetViewPager();
				setNewestMessage(userDiscusses);
			}
		}
	}


	@Override
	public void registerUserDiscussReceiver() {
		if (myUserDiscussReceiver==null) {
			myUserDiscussReceiver = new MyUserDiscussReceiver();
			IntentFilter intent = new IntentFilter();
			// Listens only for this action on the app-local broadcast manager, so only broadcasts
			// sent inside the app arrive.
			intent.addAction("com.evritec.sifa.sotck_discuss_received");
			LocalBroadcastManager.getInstance(getMyApplication()).registerReceiver(myUserDiscussReceiver,intent);
		}
	}

	public void unregisterUserDiscussReceiver() {
		if (myUserDiscussReceiver!=null){
			LocalBroadcastManager.getInstance(getMyApplication()).unregisterReceiver(myUserDiscussReceiver);
			myUserDiscussReceiver = null;
		}
	}
}

/*
 * Screen for finding users and adding them as friends. On open it loads recommended users, and
 * typing in the search fragment or pulling up at the end of the list posts a delayed message that
 * MyHandler turns into a paged loadUserList call on AddFriendPresenter. The presenter calls back
 * through IAddFriendView to fill or extend FriendAdapter, to record which page comes next and to
 * end the pull-to-refresh. pageNum is shared state: a new search resets it, setPageNum advances
 * it, and the handler reads it when the message is delivered.
 */
package com.evritec.sifa.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.adapter.INotifyFriendListAdapterDataChange;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.components.ListViewForScrollView;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.fragments.SearchFragment;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.presenter.AddFriendPresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.view.IAddFriendView;

import java.lang.ref.WeakReference;
import java.util.List;

public class AddFriendActivity extends BaseActivity implements INotifyFriendListAdapterDataChange,
		SearchFragment.OnSearchTextChangedListener, IAddFriendView {

	private AddFriendPresenter mAddFriendPresenter;
	private SearchFragment mSearchFragment;
	private ListViewForScrollView mFriendList;
	private FriendAdapter mFriendAdapter;
	private TextView mToolbarTitle;
	private Toolbar toolbar;
	private TextView loadMore;
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Next page to ask for, starting at 1; it changes only in onSearchTextChanged and setPageNum.
	 */
	public int pageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so that getBasePresenter returns a non-null presenter from
		// the moment the base class's onCreate runs.
		mAddFriendPresenter = new AddFriendPresenter(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initToolBar();
		mSearchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_search);
		loadMore = (TextView) findViewById(R.id.load_more);
		mFriendList = (ListViewForScrollView) findViewById(R.id.friends_list);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Starts with the "no more" text and, in the pull view's default state, no load-more;
		// setPageNum turns loading on once the server reports more rows.
		initLoadMoreText(false);
		initPullToRefreshListView();
		// The position indexes the adapter's current list, which after paging holds every page
		// loaded so far.
		mFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserFriend userFriend = mFriendAdapter.getUserFriends().get(position);
				toFriendDetails(userFriend);
			}
		});
		// Recommendations are asked for only when a network is connected; otherwise the list stays
		// empty until a search.
		if (NetUtil.isNetworkConnected(this)) {
			mAddFriendPresenter.queryUserRecommand();
		}
	}
	
	/**
	 * Although declared here, this field initialiser runs when the activity is constructed, so the
	 * handler exists before onCreate.
	 */
	private MyHandler mHandler = new MyHandler(this);

	private void initPullToRefreshListView() {
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.loading_anim));
		// Only pull-from-end gets its labels here; the hint under the list is cleared while the
		// user is pulling, so it does not repeat the loading layout's own labels.
		pullToRefreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				if (PullToRefreshBase.Mode.PULL_FROM_END == direction) {
					pullToRefreshScrollView.getLoadingLayoutProxy()
							.setPullLabel(getResources().getString(R.string.pull_to_load_more));
					pullToRefreshScrollView
							.getLoadingLayoutProxy()
							.setReleaseLabel(
									getResources().getString(R.string.pull_to_release_to_load_more));
					pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.pull_to_refresh_loading));
					pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
					if (PullToRefreshBase.State.RESET == state) {
						loadMore.setText(getResources().getText(R.string.pull_to_load_more));
					} else {
						loadMore.setText("");
					}
				}
			}
		});
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up reuses the search message with the current text; pageNum was already
				// moved to the next page by setPageNum.
				if (mHandler != null) {
					// 避免重复消息
					mHandler.removeMessages(1);
					Message message = Message.obtain();
					message.what = 1;
					message.obj = mSearchFragment.getText();
					mHandler.sendMessageDelayed(message, 500);
				}
			}
		});
	}

	/**
	 * true shows the pull-to-load hint, false shows the "no more" text.
	 */
	private void initLoadMoreText(boolean isCanLoad) {
		if (isCanLoad) {
			loadMore.setText(getResources().getText(R.string.pull_to_load_more));
		} else {
			loadMore.setText(getResources().getText(R.string.no_more));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops any pending search, so text typed just before the screen is paused is not queried
		// on return.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbarTitle.setText(R.string.add_friend);  
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
	}

	/**
	 * Returns true here, while AboutActivity returns false; BaseActivity decides what the flag
	 * does.
	 */
	@Override
	protected boolean checkUserLogin() {
		return true;
	}

	@Override
	public BasePresenter getBasePresenter() {
		return mAddFriendPresenter;
	}

	@Override
	public void onSearchTextChanged(String text) {
		// A new search text always starts again at page 1, so the results replace the list instead
		// of being appended to it.
		pageNum = 1;
		// Debounces typing: each change removes the pending message and posts a new one 500 ms
		// later, so typing "abc" quickly sends a single query for "abc".
		mHandler.removeMessages(1);
		Message message = Message.obtain();
		message.what = 1;
		message.obj = text;
		mHandler.sendMessageDelayed(message, 500);
	}

	@Override
	public String getSearchHint() {
		return getString(R.string.seach_name);
	}

	@Override
	public void setListAdapter(List<UserFriend> userFriends, int pageNumInt) {
		// The first result set creates the adapter and ignores its page number; later results go
		// through setUserInfos, which replaces or appends.
		if (mFriendAdapter == null) {
			mFriendAdapter = new FriendAdapter(this, userFriends, mAddFriendPresenter);
			mFriendList.setAdapter(mFriendAdapter);
		} else
			mFriendAdapter.setUserInfos(userFriends, pageNumInt);
		downloadUserIconWithCache(userFriends,this);
	}

	@Override
	public void setUserFriendRecommand(List<UserFriend> userFriends, int pageNumInt) {
		// Recommendations arriving after the user has typed a search text are dropped, so they
		// cannot overwrite search results.
		if (mSearchFragment.getText() == null || mSearchFragment.getText().length() == 0) {
			setListAdapter(userFriends, pageNumInt);
		}
	}

	@Override
	public void loadFinish() {
		pullToRefreshScrollView.onRefreshComplete();
	}

	@Override
	public void setPageNum(int loadPage, int totalNum) {
		// Pages hold 20 rows: with totalNum 45, loadPage 1 gives 45 > 20, so pageNum becomes 2 and
		// pull-up is enabled; loadPage 3 gives 45 > 60, which is false, so loading is disabled and
		// "no more" is shown.
		if (totalNum > loadPage * 20) {
			pageNum = loadPage + 1;
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			initLoadMoreText(true);
		} else {
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			initLoadMoreText(false);
		}
	}
	
	@Override
	public void notifyDataChange() {
		mFriendAdapter.notifyDataSetChanged();
	}

	/**
	 * Static so that it holds no implicit reference to the activity; it reaches the activity
	 * through a weak reference and reads friendship state from UserFriendModel.
	 */
	static final class FriendAdapter extends BaseAdapter {

		private WeakReference<AddFriendActivity> mActivity;
		private List<UserFriend> userFriends;
		private UserFriendModel userFriendModel;
		private AddFriendPresenter addFriendPresenter;

		FriendAdapter(AddFriendActivity activity, List<UserFriend> userFriends, AddFriendPresenter addFriendPresenter) {
			mActivity = new WeakReference<AddFriendActivity>(activity);
			this.userFriends = userFriends;
			userFriendModel = new UserFriendModel(activity);
			this.addFriendPresenter = addFriendPresenter;
		}

		public void setUserInfos(List<UserFriend> userFriends, int pageNum){
			// Page 1 replaces the list, a later page is appended to the list already held, and a
			// page of 0 or less changes nothing but still redraws.
			if(pageNum == 1){
				this.userFriends = userFriends;
			}else if(pageNum > 1){
				if (this.userFriends != null) {
					this.userFriends.addAll(userFriends);
				} else {
					this.userFriends = userFriends;
				}
			}
			notifyDataSetChanged();
		}

		public List<UserFriend> getUserFriends() {
			return userFriends;
		}

		@Override
		public int getCount() {
			return userFriends == null ? 0 : userFriends.size();
		}

		@Override
		public Object getItem(int i) {
			return userFriends == null ? null : userFriends.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AddFriendActivity addFriendActivity = mActivity.get();
			// If the activity has been collected, the row is returned without being filled, and
			// may still be null.
			if (addFriendActivity != null) {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = ((LayoutInflater) addFriendActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.item_future_friend_layout, parent, false);
					viewHolder.userIcon = (RoundImageView) convertView.findViewById(R.id.list_item_icon);
					viewHolder.userName = (TextView) convertView.findViewById(R.id.list_item_title);
					viewHolder.userPlus = (TextView) convertView.findViewById(R.id.plus);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				final UserFriend userFriend = userFriends.get(position);

				// The default image is set before initUserIcon is called, so a recycled row does
				// not keep showing the previous user's picture while the new one loads.
				viewHolder.userIcon.setTag(userFriend.getUserId());
				viewHolder.userIcon.setImageResource(R.drawable.icon_default_b);
				RoundImageView userLogo = viewHolder.userIcon;

				Boolean isFriend = userFriendModel.isFriend(userFriends.get(position).getUserId());
				viewHolder.userName.setText(userFriends.get(position).getUserNickName());
				final AddFriendActivity finalAddFriendActivity = addFriendActivity;
				addFriendActivity.initUserIcon(userLogo, userFriend);
				// The user's own entry hides the add button with INVISIBLE, which keeps the row
				// layout the same width.
				if (!userFriend.getUserId().equals(addFriendPresenter.getUserId())) {
					viewHolder.userPlus.setVisibility(View.VISIBLE);
					if (isFriend) {
						viewHolder.userPlus.setSelected(true);
						viewHolder.userPlus.setText(addFriendActivity.getResources().getString(R.string.added));
						viewHolder.userPlus.setTextAppearance(addFriendActivity, R.style.userWillAdd);
						viewHolder.userPlus.setBackgroundResource(android.R.color.transparent);
						// The empty listener replaces any add listener left over from a recycled
						// row, so tapping an existing friend does nothing.
						viewHolder.userPlus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					} else {
						viewHolder.userPlus.setSelected(false);
						viewHolder.userPlus.setText("");
						viewHolder.userPlus.setTextAppearance(addFriendActivity, R.style.userAdd);
						viewHolder.userPlus.setBackgroundResource(R.drawable.icon_add);
						viewHolder.userPlus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The button shows the "added" state at once, before the request
								// sent by the presenter has finished.
								v.setSelected(true);
								((TextView) v).setTextAppearance(finalAddFriendActivity.getApplicationContext(),
										R.style.userWillAdd);
								v.setBackgroundResource(android.R.color.transparent);
								((TextView) v).setText(finalAddFriendActivity.getResources().getString(
										R.string.added));
								addFriendPresenter.addFriend(userFriends.get(position));
							}
						});
					}
				} else {
					viewHolder.userPlus.setVisibility(View.INVISIBLE);
				}

			}
			return convertView;
		}

		static class ViewHolder {
			RoundImageView userIcon;
			TextView userName;
			TextView userPlus;
		}

	}
	
	/**
	 * Holds the activity only weakly through BaseHandler's mActivity, so a delayed message cannot
	 * keep a closed screen in memory.
	 */
	private static class MyHandler extends BaseHandler {
		
		public MyHandler(AddFriendActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddFriendActivity theActivity = (AddFriendActivity) mActivity.get();
			// Removes any other queued copies of the same message, so one delivery leads to at
			// most one load for that what.
			removeMessages(msg.what);
			switch (msg.what) {
			case 1:
				if(theActivity != null)
					theActivity.mAddFriendPresenter.loadUserList(msg.obj.toString(), theActivity.pageNum);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
		
	}
}

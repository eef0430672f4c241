/*
 * Shows a friend list in groups that can be expanded. The constructor fills an AssortPinyinList
 * with the friends once, sorts its group keys with one comparator, and sorts the friends inside
 * each group with another. Every group and child callback reads positions from that sorted hash
 * list. A child row whose friend has the pending status shows accept and refuse controls that pass
 * that friend to the presenter, and a group header is labelled by the status or the first
 * character of its first friend. Changes made to the friend list after construction are not
 * grouped again.
 */
package com.evritec.sifa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.utils.AssortPinyinList;
import com.evritec.sifa.utils.LanguageComparator_NickName_CN;
import com.evritec.sifa.utils.LanguageComparator_UserFriend_CN;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private BaseActivity context;
	/**
	 * Owns the grouped and sorted friends; every position callback indexes into its hash list.
	 */
	private AssortPinyinList assort = new AssortPinyinList();
	private LanguageComparator_NickName_CN cnSort = new LanguageComparator_NickName_CN();
	private LanguageComparator_UserFriend_CN userFriend_cn = new LanguageComparator_UserFriend_CN();
	private List<UserFriend> userFriends;
	private BasePresenter basePresenter;

	public FriendAdapter(BaseActivity context, List<UserFriend> userFriends, BasePresenter basePresenter) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.userFriends = userFriends;
		this.basePresenter = basePresenter;
		sort();
	}

	/**
	 * Runs only from the constructor. A null list becomes an empty one, which leaves zero groups.
	 */
	private void sort() {
		if (userFriends == null) {
			userFriends = new ArrayList<>();
		}
		for (UserFriend userFriend : userFriends) {
			// 将对象封装进HashList
			assort.getHashList().add(userFriend);
		}
		// 将hashList里面的内容进行排序
		assort.getHashList().sortKeyComparator(cnSort);
		// Friends are sorted only after all of them have been added, so each group is ordered
		// once, as a whole.
		int count = assort.getHashList().size();
		for (int i = 0; i < count; i++) {
			Collections.sort(assort.getHashList().getValueListIndex(i), userFriend_cn);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_listgroup_item, parent, false);
		}
		TextView liuyanchar = (TextView) convertView.findViewById(R.id.contacts_item_name);
		View line = convertView.findViewById(R.id.item_line_view);
		final UserFriend userFriend = assort.getHashList().getValueIndex(groupPosition, childPosition);
		LinearLayout validLayout = (LinearLayout) convertView.findViewById(R.id.ll_add_friend_valid);
		liuyanchar.setText(userFriend.getUserNickName());
		RoundImageView userIcon = (RoundImageView) convertView.findViewById(R.id.iv_user_icon);
		TextView validRefuse = (TextView) convertView.findViewById(R.id.tv_add_friend_valid_refuse);
		TextView validAccept = (TextView) convertView.findViewById(R.id.tv_add_friend_valid_accept);
		// Hides the divider under the last child of each group. In a group of three, child 2 gets
		// no line.
		if (childPosition == assort.getHashList().getValueListIndex(groupPosition).size() - 1) {
			line.setVisibility(View.INVISIBLE);
		} else {
			line.setVisibility(View.VISIBLE);
		}

		// The status is compared with the enum constant's name, so it must match that name
		// exactly.
		if(userFriend.getStatus().equals(MemberProPuf.FriendStatus.F_BE_HANDLE.name())){
			validLayout.setVisibility(View.VISIBLE);
			validRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					basePresenter.refuseAddFriend(userFriend);
				}
			});
			validAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					basePresenter.acceptAddFriend(userFriend);
				}
			});
		} else {
			// Recycled rows may carry listeners bound to an earlier friend, so they are cleared
			// along with hiding the controls.
			validLayout.setVisibility(View.GONE);
			validRefuse.setOnClickListener(null);
			validAccept.setOnClickListener(null);
		}

		// The activity loads this friend's icon into the recycled image view.
		context.initUserIcon(userIcon, userFriend);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count comes from the sorted group, not from the original friend list.
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_listraw_item, parent, false);
			// Set only on newly inflated headers. A clickable header takes the tap itself, so taps
			// on it do not reach the list's expand and collapse handling.
			convertView.setClickable(true);
		}

		TextView tagChar = (TextView) convertView.findViewById(R.id.contacts_first_char);
		// Assumes each group has at least one friend, because the header label comes from its
		// first child.
		UserFriend iFriend = assort.getHashList().getValueIndex(groupPosition, 0);
		// Pending and refused groups get a fixed label instead of the first character of the name.
		if(iFriend.getStatus().equals(EnumUtil.FriendStatus.F_BE_HANDLE.name())){
			tagChar.setText(R.string.add_friend_valid);
		} else if(iFriend.getStatus().equals(EnumUtil.FriendStatus.F_REFUSE.name())){
			tagChar.setText(R.string.add_friend_refuse);
		} else {
			tagChar.setText(assort.getFirstChar(iFriend));
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// The ids returned here are plain positions within the sorted groups.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Exposes the grouped data, so callers can see the same ordering the list shows.
	 */
	public AssortPinyinList getAssort() {
		return assort;
	}

}

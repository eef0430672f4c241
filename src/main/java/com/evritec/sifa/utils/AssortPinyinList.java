/*
 * Gives each friend a one-character index key for a sorted contact list. The constructor hands
 * getFirstChar to a HashList as its KeySort, so the HashList uses that method as its key function.
 */
package com.evritec.sifa.utils;

import com.evritec.sifa.beans.UserFriend;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AssortPinyinList {

	private HashList<String, UserFriend> hashList = null;	
	
	public AssortPinyinList() {
		hashList = new HashList<String, UserFriend>(new KeySort<String, UserFriend>() {

			@Override
			public String getKey(UserFriend value) {
				return getFirstChar(value);
			}
		});
	}
	
	
	public String getFirstChar(UserFriend value) {
		String firstChar = null;
		if(value == null) {
			return "#";
		}
		// Status is checked before the nickname, so a friend awaiting handling gets "!" and a
		// refused one gets "~", whatever the name.
		if (value.getStatus().equals(MemberProPuf.FriendStatus.F_BE_HANDLE.name())) {
			return "!";
		}
		if (value.getStatus().equals(MemberProPuf.FriendStatus.F_REFUSE.name())) {
			return "~";
		}
		if (value.getUserNickName() == null
				|| value.getUserNickName().trim().length() == 0) {
			return "#";
		}
		char c = value.getUserNickName().charAt(0);
		// For a non-Chinese character this returns null. For a Chinese one it returns its
		// readings, e.g. 张 gives "zhang1".
		String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyinArray == null) {
			// Subtracting 32 turns ASCII lowercase into uppercase, so 'b' becomes 'B'. Digits and
			// symbols fall to "#".
			if (c >= 'a' && c <= 'z')
				c = (char) (c - 32);
			if (c >= 'A' && c <= 'Z') {
				firstChar = String.valueOf(c);
			} else {
				firstChar = "#";
			}
		} else {
			// The pinyin's first letter is uppercased the same way, so "zhang1" gives 'Z'.
			firstChar = String.valueOf((char) (pinyinArray[0].charAt(0) - 32));
		}

		if (firstChar == null) {
			firstChar = "?";
		}
		return firstChar;
	}
	
	public HashList<String, UserFriend> getHashList() {
		return this.hashList;
	}
}

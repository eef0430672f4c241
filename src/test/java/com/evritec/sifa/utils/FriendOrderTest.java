package com.evritec.sifa.utils;

import com.evritec.sifa.beans.UserFriend;
import com.evritec.user.api.protobuf.member.MemberProPuf.FriendStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The friend list's groups and order, sorted the way FriendAdapter.sort() does it. */
@RunWith(RobolectricTestRunner.class)
public class FriendOrderTest {

    private static UserFriend friend(String nickName, FriendStatus status) {
        UserFriend f = new UserFriend();
        f.setUserNickName(nickName);
        f.setStatus(status.name());
        return f;
    }

    @Test
    public void groupsByPinyinInitialAndSortsByPinyin() {
        AssortPinyinList assort = new AssortPinyinList();
        String[] names = {"张三", "Lisa", "阿明", null, "李四", "zoe", "123", "Amy", "Li"};
        for (String name : names) {
            assort.getHashList().add(friend(name, FriendStatus.F_ACCEPT));
        }
        assort.getHashList().add(friend("Bob", FriendStatus.F_REFUSE));
        assort.getHashList().add(friend("王五", FriendStatus.F_BE_HANDLE));

        HashList<String, UserFriend> groups = assort.getHashList();
        groups.sortKeyComparator(new LanguageComparator_NickName_CN());
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            List<UserFriend> members = groups.getValueListIndex(i);
            Collections.sort(members, new LanguageComparator_UserFriend_CN());
            List<String> nickNames = new ArrayList<>();
            for (UserFriend f : members) {
                nickNames.add(f.getUserNickName());
            }
            seen.append(assort.getFirstChar(members.get(0))).append(nickNames).append(' ');
        }
        // pending first, "#" (digits, no nickname last), A-Z by toneless pinyin, refused last
        assertEquals("![王五] #[123, null] A[阿明, Amy] L[Li, Lisa, 李四] Z[张三, zoe] ~[Bob] ",
                seen.toString());
    }
}

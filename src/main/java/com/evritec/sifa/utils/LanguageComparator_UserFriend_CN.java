package com.evritec.sifa.utils;

import com.evritec.sifa.beans.UserFriend;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * Orders friends by nickname in pinyin order: each Chinese character is replaced by its first
 * Hanyu Pinyin reading, other characters are kept, and the results are compared without regard
 * to case, first without tone numbers (so "Lisa" comes before "李四", lisi), then with them.
 * Friends without a nickname sort last.
 */
public class LanguageComparator_UserFriend_CN implements Comparator<UserFriend> {

    @Override
    public int compare(UserFriend lhs, UserFriend rhs) {
        String n1 = lhs == null ? null : lhs.getUserNickName();
        String n2 = rhs == null ? null : rhs.getUserNickName();
        boolean empty1 = n1 == null || n1.trim().length() == 0;
        boolean empty2 = n2 == null || n2.trim().length() == 0;
        if (empty1 || empty2) {
            if (empty1 && empty2) {
                return 0;
            }
            return empty1 ? 1 : -1;
        }
        int result = toPinyin(n1.trim(), false).compareToIgnoreCase(toPinyin(n2.trim(), false));
        return result != 0 ? result : toPinyin(n1.trim(), true).compareToIgnoreCase(toPinyin(n2.trim(), true));
    }

    private static String toPinyin(String text, boolean withTone) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            if (readings != null && readings.length > 0) {
                sb.append(withTone ? readings[0] : readings[0].replaceAll("[0-9]", ""));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

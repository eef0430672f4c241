/*
 * Nested enums hold the app's fixed value sets (message kinds, friend states, stock status,
 * security kinds and forced-close flags), with no fields or logic.
 */
package com.evritec.sifa.beans;

public class EnumUtil {
    /**
     * 自定义消息类型枚举类
     */
    public enum MessageType {
        // 买入，卖出，关注+1，评论，回复，加为好友申请，加为好友通过,@消息
        BUY, SELL, FOLLOW, COMMENT, REPLY, ADD_FRIEND, ADD_FRIEND_ACCEPT,AT
    }

    /**
     * 好友关系
     */
    public enum FriendStatus {
        F_ACCEPT,F_REFUSE,F_BE_HANDLE,F_BE_RESPONSE,F_DELETE,F_ALL,F_STRANGE
    }

    /**
     * 股票状态：正常，停牌，退市
     */
    public enum StockStatus {
        /**
         * These constants are lowercase, so name() yields lowercase strings, unlike the sibling
         * enums.
         */
        normal, suspended, delist
    }

    /**
     * 股票种类：A股，B股，债券，基金，指数
     */
    public enum StockType {
        A, B, BOND, FUND, INDEX
    }

    /**
     * 强制平仓
     */
    public enum ForceType {
        FORCE, NONFORCE
    }

}

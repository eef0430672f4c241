package com.swipemenulistview;

/**
 * Stand-in for the swipe-menu list library's SwipeMenuCreator: not the real library. Builds the
 * menu of one row of a {@link SwipeMenuListView}.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

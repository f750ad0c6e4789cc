package com.velvinix.custom.swipemenulistview;

/**
 * Fills the swipe menu of one row. Called once for every row container the list builds.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

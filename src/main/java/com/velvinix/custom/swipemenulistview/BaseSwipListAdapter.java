package com.velvinix.custom.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * Adapter base that lets a {@link SwipeMenuListView} ask whether a row may be swiped open.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    /**
     * Whether the row at this list position may show its swipe menu. Every row may by default.
     */
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}

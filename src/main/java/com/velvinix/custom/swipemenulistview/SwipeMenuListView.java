package com.velvinix.custom.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu when swiped sideways. The menu of each row is made by the
 * {@link SwipeMenuCreator}; a tap on one of its items goes to the {@link OnMenuItemClickListener}.
 * A tap on the row itself still goes to the list's OnItemClickListener. At most one row is open.
 */
public class SwipeMenuListView extends ListView {
    /** Swiping left opens the menu at the row's end. */
    public static final int DIRECTION_LEFT = 1;
    /** Swiping right opens the menu at the row's start. */
    public static final int DIRECTION_RIGHT = -1;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;
    private int touchSlop;

    private float downX;
    private float downY;
    private int touchPosition = INVALID_POSITION;
    private boolean swiping;
    private SwipeMenuLayout openLayout;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shows the adapter's rows, each wrapped with its swipe menu.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new SwipeMenuAdapter(this, adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    /**
     * {@link #DIRECTION_LEFT} or {@link #DIRECTION_RIGHT}; set it before the rows are first drawn.
     */
    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
    }

    int getSwipeDirection() {
        return swipeDirection;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isSideways(ev)) {
                    startSwipe(ev);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isSideways(ev)) {
                    startSwipe(ev);
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    float dx = ev.getX() - downX;
                    if (dx * swipeDirection < 0) {
                        openMenu(touchPosition);
                    } else {
                        closeOpenMenu();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A touch on another row than the open one closes the open menu.
     */
    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        touchPosition = pointToPosition((int) downX, (int) downY);
        if (openLayout != null && openLayout.getPosition() != touchPosition) {
            closeOpenMenu();
        }
    }

    private boolean isSideways(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return touchPosition != INVALID_POSITION && dx > touchSlop && dx > dy;
    }

    /**
     * The row stops being pressed and the list does not scroll or click for the rest of the swipe.
     */
    private void startSwipe(MotionEvent ev) {
        swiping = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void openMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (!(child instanceof SwipeMenuLayout)) {
            return;
        }
        SwipeMenuLayout layout = (SwipeMenuLayout) child;
        if (!layout.hasMenu()) {
            return;
        }
        ListAdapter adapter = ((SwipeMenuAdapter) getAdapter()).getWrappedAdapter();
        if (adapter instanceof BaseSwipListAdapter
                && !((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position)) {
            return;
        }
        if (openLayout != null && openLayout != layout) {
            openLayout.close();
        }
        layout.open();
        openLayout = layout;
    }

    private void closeOpenMenu() {
        if (openLayout != null) {
            openLayout.close();
            openLayout = null;
        }
    }

    /**
     * Closes this row's menu; used when a row is bound again.
     */
    void closeMenu(SwipeMenuLayout layout) {
        layout.close();
        if (openLayout == layout) {
            openLayout = null;
        }
    }

    /**
     * A tap on a menu item; the menu closes unless the listener returns true.
     */
    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            keepOpen = onMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        }
        if (!keepOpen) {
            closeMenu(layout);
        }
    }

    /**
     * Told of taps on the items of an open row menu.
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position the row's list position
         * @param index the item's index in the order the items were added
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}

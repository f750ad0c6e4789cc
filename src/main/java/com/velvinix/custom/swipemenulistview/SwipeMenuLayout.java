package com.velvinix.custom.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of a {@link SwipeMenuListView}: the wrapped adapter's row view beside a menu strip that
 * stays hidden until the row is swiped open.
 */
class SwipeMenuLayout extends LinearLayout {
    private SwipeMenuListView listView;
    private boolean menuAtStart;
    private View contentView;
    private LinearLayout menuView;
    private SwipeMenu menu;
    private int position;

    /**
     * @param menuAtStart true puts the menu before the row (swiping right), false after it
     */
    SwipeMenuLayout(Context context, SwipeMenuListView listView, boolean menuAtStart) {
        super(context);
        this.listView = listView;
        this.menuAtStart = menuAtStart;
        setOrientation(HORIZONTAL);
        menuView = new LinearLayout(context);
        menuView.setOrientation(HORIZONTAL);
        menuView.setVisibility(GONE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    View getContentView() {
        return contentView;
    }

    /**
     * Puts the row view in place, replacing the previous one when the adapter returned a new view.
     */
    void setContentView(View view) {
        if (view == contentView) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = params != null ? params.height : LayoutParams.WRAP_CONTENT;
        addView(view, menuAtStart ? 1 : 0, new LayoutParams(0, height, 1f));
        contentView = view;
    }

    SwipeMenu getMenu() {
        return menu;
    }

    boolean hasMenu() {
        return menu != null;
    }

    /**
     * Builds one TextView per menu item, in the order the items were added.
     */
    void setMenu(SwipeMenu menu) {
        this.menu = menu;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            itemView.setText(item.getIconFont());
            if (item.getTypeface() != null) {
                itemView.setTypeface(item.getTypeface());
            }
            itemView.setTextColor(item.getIconFontColor());
            if (item.getIconFontSize() > 0) {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getIconFontSize());
            }
            itemView.setFocusable(false);
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(itemView, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void open() {
        menuView.setVisibility(VISIBLE);
    }

    void close() {
        menuView.setVisibility(GONE);
    }
}

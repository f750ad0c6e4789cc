/*
 * Stands between SwipeMenuListView and the adapter it was given. getView wraps each row view in a
 * SwipeMenuLayout, and every other call is passed to the wrapped adapter unchanged.
 */
package com.velvinix.custom.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the adapter given to {@link SwipeMenuListView#setAdapter}: each row view is put into a
 * {@link SwipeMenuLayout} with its own menu. Everything else, view types included, is the wrapped
 * adapter's.
 */
class SwipeMenuAdapter implements WrapperListAdapter {
    private SwipeMenuListView listView;
    private ListAdapter adapter;

    SwipeMenuAdapter(SwipeMenuListView listView, ListAdapter adapter) {
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    /**
     * A recycled container is bound again to the wrapped adapter's view for the new position, with
     * its menu closed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        View contentView;
        // A convertView that is not a container, including null, leads to a new container. In that
        // case the wrapped adapter also gets null to build its own view.
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            // The wrapped adapter gets back its own old row view to recycle, not the container.
            contentView = adapter.getView(position, layout.getContentView(), parent);
        } else {
            // The menu side is fixed when the container is made, so changing the swipe direction
            // later affects only new containers.
            layout = new SwipeMenuLayout(listView.getContext(), listView,
                    listView.getSwipeDirection() == SwipeMenuListView.DIRECTION_RIGHT);
            contentView = adapter.getView(position, null, parent);
        }
        layout.setContentView(contentView);
        // The menu is built once per container and kept when the container is reused for other
        // positions, so the creator runs once per container.
        if (!layout.hasMenu() && listView.getMenuCreator() != null) {
            SwipeMenu menu = new SwipeMenu(listView.getContext());
            listView.getMenuCreator().create(menu);
            layout.setMenu(menu);
        }
        // Closing on every bind keeps a menu that was opened on one row from showing on the row
        // the container now holds.
        listView.closeMenu(layout);
        // Menu clicks and touchDown read this position, so it must follow the current row.
        layout.setPosition(position);
        return layout;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    /**
     * View types pass through unchanged, so the list reuses a container only for a row of the same
     * type. The content view handed back then suits that row.
     */
    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    /**
     * Observers sit on the wrapped adapter, so its notifyDataSetChanged reaches the list directly.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}

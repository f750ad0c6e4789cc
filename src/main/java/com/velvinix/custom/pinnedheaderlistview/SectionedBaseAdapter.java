package com.velvinix.custom.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;

import com.velvinix.custom.swipemenulistview.BaseSwipListAdapter;

/**
 * A list made of sections, each one header row followed by the section's item rows. Subclasses
 * answer per section; this class maps list positions to sections. The mapping is cached until
 * {@link #notifyDataSetChanged()}.
 */
public abstract class SectionedBaseAdapter extends BaseSwipListAdapter {
    /** Section of each list position; null until first needed. */
    private int[] sectionOfPosition;
    /** Row within its section of each list position, -1 for a header. */
    private int[] positionInSection;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * View type of an item row, from 0 to {@link #getItemViewTypeCount()} - 1.
     */
    public int getItemViewType(int section, int position) {
        return 0;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    /**
     * View type of a header row, from 0 to {@link #getSectionHeaderViewTypeCount()} - 1.
     */
    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public void notifyDataSetChanged() {
        sectionOfPosition = null;
        positionInSection = null;
        super.notifyDataSetChanged();
    }

    private void mapPositions() {
        if (sectionOfPosition != null) {
            return;
        }
        int sectionCount = getSectionCount();
        int[] counts = new int[sectionCount];
        int total = 0;
        for (int section = 0; section < sectionCount; section++) {
            counts[section] = getCountForSection(section);
            total += counts[section] + 1;
        }
        int[] sections = new int[total];
        int[] positions = new int[total];
        int p = 0;
        for (int section = 0; section < sectionCount; section++) {
            sections[p] = section;
            positions[p] = -1;
            p++;
            for (int i = 0; i < counts[section]; i++) {
                sections[p] = section;
                positions[p] = i;
                p++;
            }
        }
        sectionOfPosition = sections;
        positionInSection = positions;
    }

    @Override
    public int getCount() {
        mapPositions();
        return sectionOfPosition.length;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    public int getSectionForPosition(int position) {
        mapPositions();
        return sectionOfPosition[position];
    }

    /**
     * The row's index within its section, or -1 for a section header.
     */
    public int getPositionInSectionForPosition(int position) {
        mapPositions();
        return positionInSection[position];
    }

    /**
     * The item at this position, or null for a header.
     */
    @Override
    public Object getItem(int position) {
        if (isSectionHeader(position)) {
            return null;
        }
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    /**
     * The item's id at this position, or 0 for a header.
     */
    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) {
            return 0;
        }
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    /**
     * Item rows use their own types; header types follow after the item types.
     */
    @Override
    public int getItemViewType(int position) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getItemViewTypeCount() + getSectionHeaderViewType(section);
        }
        return getItemViewType(section, getPositionInSectionForPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
    }
}

/*
 * Grid adapter showing one icon per scene type code in listData. The icon whose code equals
 * selectedType is tinted theme green, and all the others are white. selectedByPosition maps a grid
 * position to its code and stores that code as the selection; it does not notify the grid, so the
 * tint only changes on the next redraw.
 */
package com.velvinix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.net.model.RFSceneUtil;
import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.custom.FontTextView;

import java.util.List;

public class SceneGridViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Integer> listData;
    /**
     * Holds a type code, not a position; the default of 1 highlights whichever item has code 1, if
     * there is one.
     */
    private int selectedType = 1;

    public SceneGridViewAdapter(Activity activity) {
        layoutInflater = LayoutInflater.from(activity);
    }

    public void selectedByPosition(int position) {
        selectedType = listData.get(position);
    }

    public List<Integer> getListData() {
        return listData;
    }

    public void setListData(List<Integer> listData) {
        this.listData = listData;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    /**
     * Returns 0 while listData is unset, so getView is only called once a list has been supplied.
     */
    public int getCount() {
        if (listData != null) {
            return listData.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (listData != null && listData.size() > position) {
            return listData.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_scene, null);
            holder = new ViewHolder();

            holder.name_textView = (TextView) view
                    .findViewById(R.id.name_textView);
            holder.pic_iconFont = (FontTextView) view
                    .findViewById(R.id.pic_iconFont);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Integer data = listData.get(position);

        RFSceneUtil.getTypeName(data);

        // The name text is cleared on every bind, so cells show icons only and a recycled cell
        // keeps no old text.
        holder.name_textView.setText(null);
        holder.pic_iconFont.setText(RFSceneUtil.getTypeIconFont(data));

        // Compares the stored int with the unboxed Integer, so equal codes match by value.
        if (selectedType == data) {
            holder.pic_iconFont.setTextColor(MyApplication.context
                    .getResources().getColor(R.color.主题绿));
        } else {
            holder.pic_iconFont.setTextColor(MyApplication.context
                    .getResources().getColor(R.color.白色));
        }

        return view;
    }

    public final class ViewHolder {
        public TextView name_textView;
        public FontTextView pic_iconFont;
    }

}

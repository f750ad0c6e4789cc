/*
 * Feeds a pinned-header sectioned list in which each Scene is a section header and its SceneTasks
 * are rows, followed by one extra row for adding a device. Sections whose index is in closeSection
 * report no rows, and their header shows the plain arrow; open sections show the arrow rotated.
 * Each task row looks up its device through DefDataInitNew by the task's device id and shows that
 * device's icon, name and command text. getSwipEnableByPosition turns a flat list position back
 * into a section and row, so swiping is allowed on task rows but not on the add row.
 */
package com.velvinix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.core.net.model.RFSceneUtil;
import com.core.net.model.Scene;
import com.core.net.model.SceneTask;
import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.FontTextView;
import com.velvinix.custom.pinnedheaderlistview.SectionedBaseAdapter;
import com.velvinix.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneListSetAdapter extends SectionedBaseAdapter {
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * Must be set before the list asks for counts, because getSectionCount reads its size without
     * a null check.
     */
    private List<Scene> scenes;
    /**
     * Collapse state by section index. It is read on every count and every header bind, so changes
     * show once the list is refreshed.
     */
    private List<Integer> closeSection = new ArrayList<Integer>();

    public SceneListSetAdapter(Activity activity) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    public List<Integer> getCloseSection() {
        return closeSection;
    }

    public void setCloseSection(List<Integer> closeSection) {
        this.closeSection = closeSection;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }

    @Override
    public int getSectionCount() {
        return scenes.size();
    }

    @Override
    public int getCountForSection(int section) {
        // A collapsed section has no rows at all, not even the add row; a scene with 2 tasks gives
        // 3 rows when open and 0 when closed.
        if (closeSection.contains(section)) {
            return 0;
        } else {
            // tasks plus the trailing "add device" row
            return scenes.get(section).getSceneTasks().size() + 1;
        }
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public View getItemView(int section, int position, View view,
            ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.scene_list_set_dev_item,
                    null);
            holder = new ViewHolder();

            holder.pic_iconFont = (FontTextView) view
                    .findViewById(R.id.pic_iconFont);
            holder.dev_name = (TextView) view.findViewById(R.id.dev_name);
            holder.dev_cmd = (TextView) view.findViewById(R.id.dev_cmd);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Scene scene = scenes.get(section);

        // The position equal to the task count is the add row from getCountForSection: with 2
        // tasks, positions 0 and 1 are tasks and 2 is the add row. Its command text is cleared so
        // a recycled task row leaves nothing behind.
        if (position == scene.getSceneTasks().size()) {
            holder.pic_iconFont.setText(MyApplication.context
                    .getString(R.string.pluscircleicn));
            holder.dev_name.setText(MyApplication.context
                    .getString(R.string.QJSZ_新增设备));
            holder.dev_cmd.setText(null);
        } else {
            SceneTask sceneTask = scene.getSceneTasks().get(position);
            // If no device matches the id, the row's views are cleared, so a recycled row shows
            // nothing of the device it showed before.
            RFDev rfDev = DefDataInitNew.getInstance().getRFDevById(
                    DataUtil.toShort4(sceneTask.getDevId()));
            if (rfDev != null) {
                holder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(rfDev
                        .getTypeInt()));
                String name = rfDev.getName();
                holder.dev_name.setText(name);
                // The command text depends on the task's command, the first element of getOther()
                // and the device type, so getOther() must hold at least one element.
                holder.dev_cmd.setText(RFDevUtil.getCMDString(
                        sceneTask.getCmd(),
                        DataUtil.toShort1(sceneTask.getOther()[0]),
                        rfDev.getTypeInt()));
            } else {
                holder.pic_iconFont.setText(null);
                holder.dev_name.setText(null);
                holder.dev_cmd.setText(null);
            }
        }

        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        HeadViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.scene_list_set_head, null);
            holder = new HeadViewHolder();

            holder.pic_iconFont = (FontTextView) view
                    .findViewById(R.id.pic_iconFont);
            holder.scene_name = (TextView) view.findViewById(R.id.scene_name);
            holder.arrow_imageView = (ImageView) view
                    .findViewById(R.id.arrow_imageView);
            view.setTag(holder);
        } else {
            holder = (HeadViewHolder) view.getTag();
        }

        // Each branch clears what the other sets, the image in one and the background in the
        // other, so a recycled header never shows two arrows.
        if (closeSection.contains(section)) {
            holder.arrow_imageView.setImageBitmap(null);
            holder.arrow_imageView
                    .setBackgroundResource(R.drawable.xiaojiantou);
        } else {
            // expanded section: show the arrow rotated by 90 degrees
            holder.arrow_imageView.setBackgroundResource(0);
            // A new rotated bitmap is created every time an open header is bound.
            Bitmap bitmap = ((BitmapDrawable) activity.getResources()
                    .getDrawable(R.drawable.xiaojiantou)).getBitmap();
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            holder.arrow_imageView.setImageBitmap(bitmap);
        }

        final Scene scene = scenes.get(section);
        holder.pic_iconFont.setText(RFSceneUtil.getTypeIconFont(scene.getType()));
        holder.scene_name.setText(scene.getName());

        return view;
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        // Uses the base class to convert the flat position into a section and a row within it.
        // Only the add row returns false: with 2 tasks, rows 0 and 1 can swipe and row 2 cannot.
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        return positionInSection != scenes.get(section).getSceneTasks().size();
    }

    private class ViewHolder {
        FontTextView pic_iconFont;
        TextView dev_name, dev_cmd;
    }

    private class HeadViewHolder {
        ImageView arrow_imageView;
        FontTextView pic_iconFont;
        TextView scene_name;
    }

}

/*
 * Builds an AlertDialog where the user picks a timer's time type in one of two ways: choose a
 * preset type from a single-choice list, or tick days in a multi-choice weekday list. The result
 * is reported as a type code plus a week bit mask. Callers set timeType and weekValue and then
 * call showDialog. settingData turns those two fields into the starting row selections and wires
 * the lists so that picking on one side clears the other. On confirm, the positive button rebuilds
 * both fields from the adapters and passes them to the registered callback.
 */
package com.velvinix.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.core.net.model.RFTimerUtil;
import com.velvinix.R;
import com.velvinix.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeTypeDialog {
    private Activity activity;
    private ListView type;
    private ListView week;
    /**
     * Type codes in the same row order as the labels from RFTimerUtil.getTimetypeStrings1(); the
     * confirm handler indexes this array with the type list's selected row.
     */
    private int[] types = RFTimerUtil.getTimetypes1();
    /**
     * settingData reads this to preselect rows: 1 selects row 0, 3 selects row 1, any other
     * non-negative value means weekday mode, and a negative value falls back to row 0. The default
     * of 0 therefore opens the dialog in weekday mode.
     */
    private int timeType;
    /**
     * Bits 0 to 6 match the rows of the weekday list, and the confirm handler always sets bit 7 as
     * well.
     */
    private byte weekValue;
    private TimeTypeAdapter typeAdapter;
    private TimeTypeAdapter weekAdapter;

    /**
     * Must be set before the user confirms, because the positive button calls it without a null
     * check.
     */
    private TimeTypeDialogCallBack timeTypeDialogCallBack;

    public interface TimeTypeDialogCallBack {
        public void selected(int timeType, byte weekValue);
    }

    public TimeTypeDialogCallBack getTimeTypeDialogCallBack() {
        return timeTypeDialogCallBack;
    }

    public void setTimeTypeDialogCallBack(
            TimeTypeDialogCallBack timeTypeDialogCallBack) {
        this.timeTypeDialogCallBack = timeTypeDialogCallBack;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public byte getWeekValue() {
        return weekValue;
    }

    public void setWeekValue(byte weekValue) {
        this.weekValue = weekValue;
    }

    public TimeTypeDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set timeType and weekValue before calling this, since settingData reads them while building
     * the lists. Each call inflates a new layout and creates new adapters, so only the two fields
     * carry a choice from one dialog to the next.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View view = View.inflate(activity.getBaseContext(),
                R.layout.time_type_dialog, null);
        type = (ListView) view.findViewById(R.id.type);
        week = (ListView) view.findViewById(R.id.week);

        // Must run after both ListViews are found, because settingData attaches adapters and
        // listeners to them.
        settingData();
        builder.setView(view);

        builder.setPositiveButton(activity.getString(R.string.确定),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // A selected type row takes priority over any ticked days; the weekday
                        // rows are only read when the type row is -1.
                        if (typeAdapter.getCurrentRow() >= 0) {
                            TimeTypeDialog.this.timeType = types[typeAdapter.getCurrentRow()];
                            // In type mode only bit 7 is set, so no day bits are kept.
                            TimeTypeDialog.this.weekValue = DataUtil.setBit(
                                    (byte) 0, 7, true);
                        } else {
                            TimeTypeDialog.this.timeType = 2;// 星期循环
                            TimeTypeDialog.this.weekValue = DataUtil.setBit(
                                    (byte) 0, 7, true);
                            // Each ticked weekday row index becomes a bit index. For example, rows
                            // 0 and 2 give a mask with bits 0, 2 and 7 set; with no days ticked,
                            // the mask holds bit 7 alone.
                            for (int i2 = 0; i2 < weekAdapter.getSelectedRow()
                                    .size(); i2++) {
                                TimeTypeDialog.this.weekValue = DataUtil
                                        .setBit(TimeTypeDialog.this.weekValue,
                                                weekAdapter.getSelectedRow()
                                                        .get(i2), true);
                            }
                        }
                        // Passes the values just stored in the fields, so getTimeType and
                        // getWeekValue return the same values afterwards.
                        timeTypeDialogCallBack.selected(timeType, weekValue);
                    }
                });
        // A null listener means Cancel only closes the dialog and leaves both fields unchanged.
        builder.setNegativeButton(activity.getResources()
                .getString(R.string.取消), null);
        builder.create().show();
    }

    /**
     * Both lists use the same adapter class: the type list uses its default radio mode keyed by
     * currentRow, and the week list uses checkbox mode keyed by selectedRow.
     */
    private void settingData() {
        typeAdapter = new TimeTypeAdapter(activity);
        typeAdapter.setStrings(RFTimerUtil.getTimetypeStrings1());

        weekAdapter = new TimeTypeAdapter(activity);
        weekAdapter.setIsRadio(false);
        weekAdapter.setStrings(activity.getResources().getStringArray(
                R.array.day_of_week));

        if (timeType >= 0) {
            if (timeType == 1) {
                typeAdapter.setCurrentRow(0);
            } else if (timeType == 3) {
                typeAdapter.setCurrentRow(1);
            } else {// 星期循环
                // Setting -1 leaves no type row checked, so confirming goes down the weekday
                // branch; only bits 0 to 6 are restored as ticked days.
                typeAdapter.setCurrentRow(-1);
                for (int i = 0; i < 7; i++) {
                    if (DataUtil.getBit(weekValue, i)) {
                        weekAdapter.getSelectedRow().add(i);
                    }
                }
            }
        } else {
            typeAdapter.setCurrentRow(0);
        }

        type.setAdapter(typeAdapter);
        week.setAdapter(weekAdapter);

        type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                // Picking a type discards every ticked day, which keeps the two lists mutually
                // exclusive.
                weekAdapter.getSelectedRow().clear();
                weekAdapter.notifyDataSetChanged();
                typeAdapter.setCurrentRow(position);
                typeAdapter.notifyDataSetChanged();
            }
        });
        week.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                // Touching any weekday switches to weekday mode by clearing the type row.
                typeAdapter.setCurrentRow(-1);
                typeAdapter.notifyDataSetChanged();

                List<Integer> list = weekAdapter.getSelectedRow();
                if (list.contains(position)) {
                    // Finds the matching index and removes by index, because list.remove(position)
                    // with an int argument would remove by index rather than by value.
                    for (int i = 0; i < list.size(); i++) {
                        if (position == list.get(i)) {
                            list.remove(i);
                            break;
                        }
                    }
                } else {
                    list.add(position);
                }
                weekAdapter.notifyDataSetChanged();

                // every day of the week selected: switch back to the first type
                if (list.size() == weekAdapter.getStrings().length) {
                    // The ticked days stay in the list, but with currentRow now 0 the confirm
                    // handler ignores them and reports types[0].
                    typeAdapter.setCurrentRow(0);
                    typeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shared row adapter for both lists. isRadio decides whether each row shows a radio button
     * checked by currentRow or a checkbox checked by membership in selectedRow.
     */
    private class TimeTypeAdapter extends BaseAdapter {

        private boolean isRadio = true;
        private LayoutInflater layoutInflater;
        private String[] strings;
        private int currentRow;
        private List<Integer> selectedRow = new ArrayList<Integer>();

        public TimeTypeAdapter(Activity context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCurrentRow() {
            return currentRow;
        }

        public void setCurrentRow(int currentRow) {
            this.currentRow = currentRow;
        }

        public List<Integer> getSelectedRow() {
            return selectedRow;
        }

        public void setSelectedRow(List<Integer> selectedRow) {
            this.selectedRow = selectedRow;
        }

        public String[] getStrings() {
            return strings;
        }

        public void setStrings(String[] strings) {
            this.strings = strings;
        }

        public boolean isRadio() {
            return isRadio;
        }

        public void setIsRadio(boolean isRadio) {
            this.isRadio = isRadio;
        }

        public int getCount() {
            // Returns 0 until setStrings is called, so getView never indexes a null array.
            if (strings == null) {
                return 0;
            } else {
                return strings.length;
            }
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = layoutInflater.inflate(
                        R.layout.time_type_dialog_list_item, null);
                holder = new ViewHolder();
                holder.text = (TextView) view.findViewById(R.id.text);
                holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.radiobutton = (RadioButton) view
                        .findViewById(R.id.radiobutton);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The control for the other mode is hidden on every bind, and the visible control's
            // checked state is always set explicitly, so a recycled row keeps no stale state.
            if (isRadio) {
                holder.checkbox.setVisibility(View.GONE);
                if (position == currentRow) {
                    holder.radiobutton.setChecked(true);
                } else {
                    holder.radiobutton.setChecked(false);
                }
            } else {
                holder.radiobutton.setVisibility(View.GONE);
                if (selectedRow.contains(position)) {
                    holder.checkbox.setChecked(true);
                } else {
                    holder.checkbox.setChecked(false);
                }
            }
            holder.text.setText(strings[position]);
            return view;
        }

        private class ViewHolder {

            public TextView text;
            public CheckBox checkbox;
            public RadioButton radiobutton;

        }

    }

}

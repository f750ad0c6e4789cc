/*
 * Shows a single-choice dialog of the device types from RFDevUtil. Each row has an icon-font
 * glyph, a name and a check mark. showAlert stores the types and the starting selection in fields
 * that the adapter and the listeners read. Tapping a row changes currentType and redraws the list
 * so the check mark moves. OK sends currentType to the caller's listener, and Cancel sends
 * nothing.
 */
package com.velvinix.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.net.model.RFDevUtil;
import com.velvinix.R;
import com.velvinix.custom.FontTextView;

//选择设备类型弹框
public class SelectDevTypeAlert {
	
	private OnSelectedDevType onSelectedDevType;

	private MyAdapter myAdapter;
	private int[] types;
	/**
	 * Starts as the caller's value. If that value is not in types, no row is checked until the
	 * user taps one, and OK returns the starting value.
	 */
	private int currentType;
	
	public void  showAlert(Context context, int currentType, OnSelectedDevType onSelectedDevType){
		this.currentType = currentType;
		this.onSelectedDevType= onSelectedDevType;
		types = RFDevUtil.getDevTypes();
		
		// Inside the anonymous listeners, this refers to the listener, so the alert is captured
		// here.
		final SelectDevTypeAlert self = this;
		
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.select_dev_type_alert, null);
		ListView listView = (ListView) view.findViewById(R.id.list);
		
		myAdapter = new MyAdapter(context);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The position indexes into types in the same order the adapter draws its rows.
				self.currentType = types[position];
				// Redrawing reruns getView, which moves the check mark to the new row.
				myAdapter.notifyDataSetChanged();
				
			}
		});
		
		builder.setView(view);
		builder.setPositiveButton(context.getString(R.string.确定), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends currentType even if the user never tapped a row.
				self.onSelectedDevType.onSelected(self.currentType);
			}
		});
		builder.setNegativeButton(context.getString(R.string.取消), null);
		builder.create().show();
		
	}

	
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater; 
		
		public MyAdapter(Context context){
			layoutInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return types.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows are identified by their position in types. The click listener does not use
			// getItem or the id.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null; 
			// A recycled row already holds its ViewHolder in its tag, so the findViewById calls
			// run only for new rows.
			if(convertView==null){
				convertView = layoutInflater.inflate(R.layout.dev_add_868_list_item, null);
				viewHolder = new ViewHolder(); 
				viewHolder.pic_iconFont = (FontTextView) convertView.findViewById(R.id.pic_iconFont);
				viewHolder.device_name = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder.selected_img = (ImageView) convertView.findViewById(R.id.selected_img);
				convertView.setTag(viewHolder); 
			}else{
				viewHolder = (ViewHolder) convertView.getTag(); 
			}
			
			int type = types[position];
			// Only the row matching currentType shows the check. GONE also removes the image's
			// space.
			if (type==currentType) {
				viewHolder.selected_img.setVisibility(View.VISIBLE);
			}else{
				viewHolder.selected_img.setVisibility(View.GONE);
			}
			
			viewHolder.device_name.setText(RFDevUtil.devTypeToString(type));
			// The glyph shows as an icon because FontTextView draws with the icon font.
			viewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(type));
			
			
			return convertView;
		}
		private class ViewHolder{
			FontTextView pic_iconFont;
			TextView device_name;
			ImageView selected_img;
		}
	}
	
	public static interface OnSelectedDevType{
		void onSelected(int deviceType);
	}
}

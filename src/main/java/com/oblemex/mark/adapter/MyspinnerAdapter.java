/*
 * Shows a list of strings in a spinner. BaseAdapter's getDropDownView falls back to getView, so
 * one row layout serves both the closed spinner and its drop-down.
 */
package com.oblemex.mark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblemex.mark.R;

import java.util.List;

/** 单据类型下拉框的适配器 */
public class MyspinnerAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;

	public MyspinnerAdapter(Context context, List<String> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only their text is rewritten, which is enough because the
		// text is the only thing that differs between rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myspinner_dropdown_items, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.myspinner_dropdown_txt);
		text.setText(list.get(position));
		return convertView;
	}
}

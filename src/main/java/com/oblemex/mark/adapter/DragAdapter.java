/*
 * Backs a grid of BillTypeItem names with the caller's own list, which it changes in place. An
 * item being moved in is added and stays hidden while setVisible(false) is in force, and
 * setVisible(true) shows it once the animation ends. An item being moved out is marked by
 * setRemove, drawn invisible, and then dropped by remove. Every change calls notifyDataSetChanged,
 * and views are built fresh each time, so the grid redraws with the new state.
 */
package com.oblemex.mark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.bean.BillTypeItem;

import java.util.List;

/**
 * 用户栏目的适配器：显示给定的列表本身，新加的一项在动画结束前隐藏，要移走的一项标记后隐藏，
 * 动画结束时再移除。
 */
public class DragAdapter extends BaseAdapter {
	protected List<BillTypeItem> list;
	private LayoutInflater inflater;
	/** 是否显示新加的一项 */
	private boolean isVisible = true;
	/** 新加的一项的位置 */
	protected int hidePosition = -1;
	/** 要移除的一项的位置 */
	private int removePosition = -1;

	public DragAdapter(Context context, List<BillTypeItem> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BillTypeItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so a view hidden for one position is never handed to another
		// position.
		View view = inflater.inflate(R.layout.subscribe_category_item, null);
		TextView text = (TextView) view.findViewById(R.id.text_item);
		text.setText(list.get(position).name);
		// INVISIBLE rather than GONE keeps the cell's space, so the grid does not shift while the
		// animation runs.
		if ((!isVisible && position == hidePosition) || position == removePosition) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * This does not call notifyDataSetChanged, so the change shows only at the next redraw.
	 */
	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	/** 添加到最后一个 */
	public void addItem(BillTypeItem item) {
		list.add(item);
		hidePosition = list.size() - 1;
		notifyDataSetChanged();
	}

	/** 标记要移除的一项 */
	public void setRemove(int position) {
		removePosition = position;
		notifyDataSetChanged();
	}

	/** 移除标记的一项 */
	public void remove() {
		// setRemove must come first; while removePosition is still -1, list.remove(-1) throws.
		list.remove(removePosition);
		removePosition = -1;
		notifyDataSetChanged();
	}
}

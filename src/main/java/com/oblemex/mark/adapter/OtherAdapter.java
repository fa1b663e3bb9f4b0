/*
 * Adds the same way DragAdapter does, hiding the new item, but moved-back items go to the top, and
 * addLastItem places an item just before the list's last one.
 */
package com.oblemex.mark.adapter;

import android.content.Context;

import com.oblemex.mark.bean.BillTypeItem;

import java.util.List;

/**
 * 其它栏目的适配器：移回的一项放在最前；最后一项是自定义明细的开关，始终留在最后。
 */
public class OtherAdapter extends DragAdapter {

	public OtherAdapter(Context context, List<BillTypeItem> list) {
		super(context, list);
	}

	/** 添加到第一个 */
	@Override
	public void addItem(BillTypeItem item) {
		list.add(0, item);
		hidePosition = 0;
		notifyDataSetChanged();
	}

	/** 添加到自定义开关之前 */
	public void addLastItem(BillTypeItem item) {
		// With n items the new one takes index n-1: [A,B,switch] becomes [A,B,X,switch] with
		// hidePosition 2; an empty list gives index -1, and add throws.
		hidePosition = list.size() - 1;
		list.add(hidePosition, item);
		notifyDataSetChanged();
	}
}

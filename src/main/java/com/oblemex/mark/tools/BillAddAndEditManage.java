/*
 * Two shared static lists of bill type items, filled once by the static initializer when the class
 * first loads. The user list starts empty, and the other list gets nineteen predefined categories.
 * Callers read and change these lists directly.
 */
package com.oblemex.mark.tools;

import com.oblemex.mark.bean.BillTypeItem;

import java.util.ArrayList;

/**
 * 账单栏目管理类
 */
public class BillAddAndEditManage {

	/** 用户栏目列表 */
	public static ArrayList<BillTypeItem> defaultUserChannels;
	/** 其他栏目列表 */
	public static ArrayList<BillTypeItem> defaultOtherChannels;
	public static BillAddAndEditManage channelManage;
	
	static {
		// Both lists are public and mutable static state, so anything added to the user list here
		// is seen by every reader in the process.
		defaultUserChannels = new ArrayList<BillTypeItem>();
		defaultOtherChannels = new ArrayList<BillTypeItem>();
		// The first constructor argument runs from 1 to 19 without gaps. The third restarts at 1
		// from the eighth entry and is 11 for the last two, so only the first argument is unique
		// across the list.
		defaultOtherChannels.add(new BillTypeItem(1, "餐饮", 1, 0));
		defaultOtherChannels.add(new BillTypeItem(2, "住宿", 2, 0));
		defaultOtherChannels.add(new BillTypeItem(3, "交通", 3, 0));
		defaultOtherChannels.add(new BillTypeItem(4, "办公", 4, 0));
		defaultOtherChannels.add(new BillTypeItem(5, "加油", 5, 0));
		defaultOtherChannels.add(new BillTypeItem(6, "运输", 6, 0));
		defaultOtherChannels.add(new BillTypeItem(7, "通讯", 7, 0));
		defaultOtherChannels.add(new BillTypeItem(8, "礼品", 1, 0));
		defaultOtherChannels.add(new BillTypeItem(9, "食品", 2, 0));
		defaultOtherChannels.add(new BillTypeItem(10, "医药", 3, 0));
		defaultOtherChannels.add(new BillTypeItem(11, "培训", 4, 0));
		defaultOtherChannels.add(new BillTypeItem(12, "会议", 5, 0));
		defaultOtherChannels.add(new BillTypeItem(13, "服务", 6, 0));
		defaultOtherChannels.add(new BillTypeItem(14, "广告", 7, 0));
		defaultOtherChannels.add(new BillTypeItem(15, "咨询", 8, 0));
		defaultOtherChannels.add(new BillTypeItem(16, "租赁", 9, 0));
		defaultOtherChannels.add(new BillTypeItem(17, "维修", 10, 0));
		defaultOtherChannels.add(new BillTypeItem(18, "无", 11, 0));
		defaultOtherChannels.add(new BillTypeItem(19, "其他", 11, 0));

	}

}

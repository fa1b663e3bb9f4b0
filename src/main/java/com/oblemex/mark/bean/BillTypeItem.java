/*
 * Holds one bill detail type. Two items with the same name are equal whatever their id, order or
 * selection, and hashCode follows the name, so such items also match in hash sets.
 */
package com.oblemex.mark.bean;

/** 单据明细类型 */
public class BillTypeItem {
	private int id;
	public String name;
	private int orderId;
	private int selected;

	public BillTypeItem() {
	}

	public BillTypeItem(int id, String name, int orderId, int selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}

	/** 明细以名字区分：编辑页用只有名字的对象查找和移除 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BillTypeItem)) {
			return false;
		}
		String other = ((BillTypeItem) o).name;
		// Two null names count as equal.
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}

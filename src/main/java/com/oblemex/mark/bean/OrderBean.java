/*
 * Waybill record whose identity rests on orderId alone, so beans sharing an orderId but differing
 * in jinDuId are equal and hash alike.
 */
package com.oblemex.mark.bean;

/**运单实体,重写hashCode和equals方法，把去重的条件定义为orderId字段*/
public class OrderBean {
	public String orderId;

	public String jinDuId;

	@Override
	public String toString() {
		return orderId + "-" + jinDuId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((orderId == null) ? 0 : orderId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OrderBean other = (OrderBean) obj;
		// Two null orderIds count as equal, while a null and a non-null orderId do not.
		if (orderId == null) {
			if (other.orderId != null)
				return false;
		} else if (!orderId.equals(other.orderId))
			return false;
		return true;
	}
}

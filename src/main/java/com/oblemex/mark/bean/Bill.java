/*
 * Mutable bill record whose toString concatenates the fields into a JSON-style object string,
 * quoting every value, including the int and boolean.
 */
package com.oblemex.mark.bean;

/** 单据信息 */
public class Bill {
	public String billName;
	public String billType; // 单据类型
	public int typeSelect = 1;
	public boolean isFoldOpen = false;
	
	
	
	@Override
	public String toString() {
		return "{\"billName\":\"" + billName + "\", \"billType\":\"" + billType
				+ "\", \"typeSelect\":\"" + typeSelect + "\", \"isFoldOpen\":\"" + isFoldOpen + "\"}";
	}

}

/*
 * Plain data holder pairing a name string with an integer status code.
 */
package com.oblemex.mark.bean;

public class APKInfo {
	public String name;
	public int status;
}

/*
 * Callback contract for starting a download, turning scrolling on or off, and setting a title.
 */
package com.oblemex.mark.Listener;

public interface isScrollListener {

	public void startDownlaod();
	
	public void canScroll();
	
	public void noScroll();

	void setTitle(String title);
}

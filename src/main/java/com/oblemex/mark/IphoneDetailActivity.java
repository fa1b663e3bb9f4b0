/*
 * Picks the page from the device name, which is passed to Utils.getDrawableIdByType as both
 * arguments, instead of reading an extra.
 */
package com.oblemex.mark;

import com.oblemex.mark.tools.Utils;

/**
 * The repair diagram page of this phone, for the screens that open it without naming it.
 */
public class IphoneDetailActivity extends IphoneActivity {

	@Override
	protected String getUrl() {
		return Utils.getDrawableIdByType(Utils.getDeciveName(), Utils.getDeciveName());
	}
}

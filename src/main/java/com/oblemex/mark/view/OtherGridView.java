/*
 * Measures a GridView at the full height of all its rows, whatever height its parent offers.
 */
package com.oblemex.mark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 其它栏目的GRIDVIEW：放在ScrollView里，显示全部行而不自己滚动 */
public class OtherGridView extends GridView {

	public OtherGridView(Context context) {
		super(context);
	}

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// that fits, and AT_MOST with it lets every row be measured.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

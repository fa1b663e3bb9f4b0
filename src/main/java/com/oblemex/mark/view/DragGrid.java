/*
 * A GridView that adds nothing of its own; its three constructors pass their arguments straight to
 * GridView's matching constructors.
 */
package com.oblemex.mark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 用户栏目的GRIDVIEW（最多四项，一行） */
public class DragGrid extends GridView {

	public DragGrid(Context context) {
		super(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

/*
 * Bottom-anchored full-width popup that dims its Activity while open. showAtLocation sets the
 * window alpha to 0.5, and the dismiss listener restores it to 1, both through the same attributes
 * object taken in the constructor.
 */
package com.oblemex.mark.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.oblemex.mark.R;

public class MyPopupWindow extends PopupWindow{
	
	private View mMenuView;
	private Activity mContext;
	private LayoutParams lp;
	
	public MyPopupWindow(Activity context,View view) {
		super(context);
		this.mContext = context;
		// The Activity's own attributes object is kept, so the show and dismiss steps change and
		// reapply the same instance.
		lp = mContext.getWindow().getAttributes();
		// 设置弹出框的View
		this.setContentView(view);
		// 设置弹出框的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出框的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出框可获得焦点
		this.setFocusable(true);
		// 设置弹出框动画样式
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置弹出框的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				mContext.getWindow().setAttributes(lp);
			}
		});

	}
	
	/** 
     * 显示PopupWindow 
     *  
     * @param view 
     */  
	
    public void showAtLocation(View view) {  
    	// Dims the whole Activity window to half opacity until the dismiss listener restores it.
    	lp.alpha = 0.5f;
    	mContext.getWindow().setAttributes(lp);
        this.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);  
    } 

}

/*
 * Collects a company name and a bill type. The bill type is picked from a dropdown popup listing
 * the bill_type string array. Confirming with a non-empty name passes both values to
 * Custom3PositiveButtonListener.onConfirm. Every dismissal then reports onCancle, so a listener
 * must be set before the dialog is shown.
 */
package com.oblemex.mark.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.R;
import com.oblemex.mark.adapter.MyspinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomBillDialog extends BaseDialog {

	private Custom3PositiveButtonListener listener;
	private TextView mConfirm;
	private TextView mTitle_tv;
	private EditText mDialog_company_name;
	private LinearLayout spinnerlayout;
	private TextView mDialog_bill_type;
	private PopupWindow popupWindow;
	private LinearLayout popLayout;
	private ListView listView;
	private MyspinnerAdapter adapter;
	private ArrayList<String> list;
	private Context mContext;

	/**
	 * mContext must be set before init(), which reads resources and builds the adapter through it.
	 */
	public CustomBillDialog(Context context) {
		super(context);
		mContext = context;
		init();
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Overwrites the name and the default bill type, for example when editing an existing entry.
	 */
	public void setEditTextStr(String companyName,String billType){
		mDialog_company_name.setText(companyName);
		mDialog_bill_type.setText(billType);
	}

	private void init() {
		setContentView(R.layout.bill_dialog_layout);
		mDialog_company_name = (EditText) findViewById(R.id.company_name);
		mConfirm = (TextView) findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
		mTitle_tv = (TextView) findViewById(R.id.title_content);
		mDialog_bill_type = (TextView) findViewById(R.id.textView2);
		//设置值
		String[] billTypeArray = mContext.getResources().getStringArray(R.array.bill_type);
		// A mutable copy of the array, shared with the adapter, so a list position matches an
		// adapter row.
		list = new ArrayList<String>(Arrays.asList(billTypeArray));
		adapter = new MyspinnerAdapter(mContext, list);
		// Shows the first bill type as the default choice.
		mDialog_bill_type.setText((CharSequence) adapter.getItem(0));

		spinnerlayout = (LinearLayout) findViewById(R.id.spinnerid);
		spinnerlayout.setOnClickListener(this);
	}

	// 设置弹出框内容
	public void setText(String title) {
		mTitle_tv.setText(title);
	}

	public void setOnCustom3PositiveButtonListener(
			Custom3PositiveButtonListener listener) {
		this.listener = listener;
	}

	public interface Custom3PositiveButtonListener {

		public void onConfirm(String name,String bill_type);

		public void onCancle();
	}

	@Override
	public void dismiss() {
		// The isShowing guard makes onCancle fire once per showing; it also fires after a confirm,
		// so the listener gets onConfirm followed by onCancle.
		if (isShowing()) {
			super.dismiss();
			listener.onCancle();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.confirm) {
			String name = mDialog_company_name.getText().toString();
			// An empty name shows a toast and leaves the dialog open.
			if(name== null||"".equals(name)){
				Toast.makeText(mContext, "公司名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			listener.onConfirm(name,mDialog_bill_type.getText().toString());
			dismiss();
		}
		if (v.getId() == R.id.spinnerid) {
			showWindow(spinnerlayout, mDialog_bill_type);
		}

	}

	/**
	 * A new popup and inflated list are built on every call; the popup matches the spinner row's
	 * width and drops down directly beneath it.
	 */
	public void showWindow(View parent, final TextView txt) {
		popLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.mypinner_dropdown, null);
		listView = (ListView) popLayout.findViewById(R.id.listView);
		listView.setAdapter(adapter);

		popupWindow = new PopupWindow(parent);
		popupWindow.setWidth(spinnerlayout.getWidth());
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable and focusable lets a touch outside
		// or the back key close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(popLayout);

		popupWindow.showAsDropDown(parent, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list, the same list the adapter shows, so the chosen text is
				// written into the bill-type view.
				txt.setText(list.get(position));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

	}

}

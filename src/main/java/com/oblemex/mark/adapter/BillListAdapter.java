/*
 * Backs a list of bills in which each row shows a name, up to four type chips taken from a
 * "#"-separated type string, and a fold-out panel with edit and delete actions. getView binds a
 * recycled row through a ViewHolder and rewires every listener for the current position. It then
 * restores the chip highlight and fold state kept on the Bill object itself, so a row redrawn
 * after scrolling looks the way the user left it. Chip taps update typeSelect, which the name and
 * detail taps use to pick the type segment passed to BillDetailActivity. Edit taps go to an
 * onEditClick callback, and a delete removes the bill and refreshes the list only after a
 * confirmation dialog.
 */
package com.oblemex.mark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.mark.BillDetailActivity;
import com.oblemex.mark.R;
import com.oblemex.mark.bean.Bill;
import com.oblemex.mark.view.CustomExitDialog;

import java.util.ArrayList;
import java.util.List;

public class BillListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Bill> list = new ArrayList<Bill>();
	private LayoutInflater inflater;
	/**
	 * Optional callback; edit taps are ignored while it is null.
	 */
	private onEditClick listener;

	public BillListAdapter(Context c) {
		mContext = c;
		inflater = LayoutInflater.from(c);
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, so later changes to it show up
	 * once the adapter is refreshed; this method does not call notifyDataSetChanged.
	 */
	public void setList(List<Bill> list) {
		this.list = list;
	}

	// 编辑点击事件
	public void setOnEditClickListener(onEditClick editClickListener) {
		listener = editClickListener;
	}

	/**
	 * Appends a bill with the given name and "#"-separated type string; the caller must refresh
	 * the adapter before the new row shows.
	 */
	public void addList(String name, String type) {
		Bill b = new Bill();
		b.billName = name;
		b.billType = type;
		list.add(b);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder mHolder;
		// A null view means there is no row to recycle, so one is inflated and its child views are
		// cached in a holder kept as the view's tag; otherwise the cached holder is reused and no
		// lookups are repeated.
		if (view == null) {
			mHolder = new ViewHolder();
			view = inflater.inflate(R.layout.bill_list_item_layout3, null);
			mHolder.mTv_name = (TextView) view
					.findViewById(R.id.bill_item_text);
			mHolder.mTv_type1 = (TextView) view
					.findViewById(R.id.bill_item_type1);
			mHolder.mTv_type2 = (TextView) view
					.findViewById(R.id.bill_item_type2);
			mHolder.mTv_type3 = (TextView) view
					.findViewById(R.id.bill_item_type3);
			mHolder.mTv_type4 = (TextView) view
					.findViewById(R.id.bill_item_type4);
			mHolder.mTv_zhanshi = (TextView) view
					.findViewById(R.id.bill_zhanshi);
			mHolder.mRel_edit = (RelativeLayout) view
					.findViewById(R.id.bill_item_edit);
			mHolder.mTv_line = (TextView) view.findViewById(R.id.line);
			mHolder.mLin_caozuo_layout = (LinearLayout) view
					.findViewById(R.id.bill_item_caozuo_layout);
			mHolder.mLin_caozuoBtn = (LinearLayout) view
					.findViewById(R.id.bill_item_caozuo);
			mHolder.mRel_delete = (RelativeLayout) view
					.findViewById(R.id.bill_item_delete);
			mHolder.mIv_caozuo_icon = (ImageView) view
					.findViewById(R.id.bill_item_caozuo_icon);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		// A final copy of the holder lets the anonymous listeners below capture it.
		final ViewHolder holder = mHolder;
		// Listeners are reset on each bind because a recycled row may have shown another position
		// before; each chip both repaints the four chips and records its index in the bill, so the
		// choice survives recycling.
		mHolder.mTv_type1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTypeView(holder, 1);
				list.get(position).typeSelect = 1;
			}
		});
		mHolder.mTv_type2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTypeView(holder, 2);
				list.get(position).typeSelect = 2;
			}
		});
		mHolder.mTv_type3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTypeView(holder, 3);
				list.get(position).typeSelect = 3;
			}
		});
		mHolder.mTv_type4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTypeView(holder, 4);
				list.get(position).typeSelect = 4;
			}
		});

		// The position is stored as a tag and read back on click, so the handler always uses the
		// row's latest binding.
		mHolder.mTv_name.setTag(position);
		mHolder.mTv_name.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int p = (Integer) v.getTag();
						Intent intent = new Intent(mContext,
								BillDetailActivity.class);
						intent.putExtra("bill_name", list.get(p).billName);
						// Picks the selected segment of the type string: for "A#B#C" with
						// typeSelect 2, the split gives [A, B, C] and index 1 passes "B".
						intent.putExtra("bill_type", list.get(p).billType == null ? null
								: list.get(p).billType.split("#")[list.get(p).typeSelect - 1]);
						mContext.startActivity(intent);
					}
				});
		mHolder.mTv_zhanshi.setTag(position);
		// Like the name tap, this opens the detail screen for this row's bill and its selected
		// type segment.
		mHolder.mTv_zhanshi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int p = (Integer) v.getTag();
						Intent intent = new Intent(mContext,
								BillDetailActivity.class);
						intent.putExtra("bill_name", list.get(p).billName);
						// A null or empty type is passed through without splitting.
						if (list.get(p).billType == null || "".equals(list.get(p).billType)) {
							intent.putExtra("bill_type", list.get(p).billType);
						}else{
							intent.putExtra("bill_type",
									list.get(p).billType.split("#")[list.get(p).typeSelect - 1]);
						}
						mContext.startActivity(intent);
					}
				});

		// 折叠按钮是否展开
		mHolder.mLin_caozuoBtn.setTag(false);
		mHolder.mLin_caozuoBtn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips the fold state stored in the bill: if it was open, the panel and
						// divider are hidden and the down icon is shown, otherwise the reverse;
						// the new state is written back so getView can restore it.
						boolean isOpen = false;
						if(list.get(position).isFoldOpen){
							isOpen = false;
						}else{
							isOpen = true;
						}
						if (isOpen) {
							holder.mLin_caozuo_layout
									.setVisibility(View.VISIBLE);
							holder.mTv_line.setVisibility(View.VISIBLE);
							holder.mIv_caozuo_icon
									.setImageResource(R.drawable.bill_item_up_caozuo);
						} else {
							holder.mLin_caozuo_layout
									.setVisibility(View.GONE);
							holder.mTv_line.setVisibility(View.GONE);
							holder.mIv_caozuo_icon
							.setImageResource(R.drawable.bill_type_caozuo);
						}
						list.get(position).isFoldOpen = isOpen;
					}
				});

		// 编辑点击事件
		mHolder.mRel_edit.setTag(position);
		mHolder.mRel_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				// Passes the bill's full, unsplit type string together with its position.
				if (listener != null) {
					listener.ClickEditBtn(list.get(p).billName,
							list.get(p).billType, p);
				}
			}
		});
		mHolder.mRel_delete.setTag(position);
		mHolder.mRel_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Nothing is removed until the user confirms in the dialog.
				final CustomExitDialog dialog = new CustomExitDialog(mContext, "您确定要删除吗？");
				dialog.setOnCustomPositiveButtonListener(new CustomExitDialog.CustomPositiveButtonListener() {

					@Override
					public void onYesBtn() {
						dialog.dismiss();
						// The position is read from the tag at confirmation time, and
						// notifyDataSetChanged then rebinds the rows so later items move up and
						// their tags are refreshed.
						int p = (Integer) v.getTag();
						list.remove(p);
						notifyDataSetChanged();
					}
				});
				dialog.show();
			}
		});

		mHolder.mTv_name.setText(list.get(position).billName);

		// A null or empty type string shows a single placeholder chip with the other three hidden.
		if (list.get(position).billType == null
				|| "".equals(list.get(position).billType)) {
			mHolder.mTv_type1.setText("\ufffd\ufffd");
			mHolder.mTv_type2.setVisibility(View.INVISIBLE);
			mHolder.mTv_type3.setVisibility(View.INVISIBLE);
			mHolder.mTv_type4.setVisibility(View.INVISIBLE);
		} else {
			// The segment count decides how many chips show: "A#B" fills chips 1 and 2 and makes 3
			// and 4 invisible, which keeps their space in the layout.
			String[] types = list.get(position).billType.split("#");

			switch (types.length) {
			case 1:
				mHolder.mTv_type1.setText(types[0]);
				mHolder.mTv_type1.setVisibility(View.VISIBLE);
				mHolder.mTv_type2.setVisibility(View.INVISIBLE);
				mHolder.mTv_type3.setVisibility(View.INVISIBLE);
				mHolder.mTv_type4.setVisibility(View.INVISIBLE);
				break;
			case 2:
				mHolder.mTv_type1.setText(types[0]);
				mHolder.mTv_type2.setText(types[1]);
				mHolder.mTv_type1.setVisibility(View.VISIBLE);
				mHolder.mTv_type2.setVisibility(View.VISIBLE);
				mHolder.mTv_type3.setVisibility(View.INVISIBLE);
				mHolder.mTv_type4.setVisibility(View.INVISIBLE);
				break;
			case 3:
				mHolder.mTv_type1.setText(types[0]);
				mHolder.mTv_type2.setText(types[1]);
				mHolder.mTv_type3.setText(types[2]);
				mHolder.mTv_type1.setVisibility(View.VISIBLE);
				mHolder.mTv_type2.setVisibility(View.VISIBLE);
				mHolder.mTv_type3.setVisibility(View.VISIBLE);
				mHolder.mTv_type4.setVisibility(View.INVISIBLE);
				break;
			case 4:
				mHolder.mTv_type1.setText(types[0]);
				mHolder.mTv_type2.setText(types[1]);
				mHolder.mTv_type3.setText(types[2]);
				mHolder.mTv_type4.setText(types[3]);
				mHolder.mTv_type1.setVisibility(View.VISIBLE);
				mHolder.mTv_type2.setVisibility(View.VISIBLE);
				mHolder.mTv_type3.setVisibility(View.VISIBLE);
				mHolder.mTv_type4.setVisibility(View.VISIBLE);
				break;
			// With more than four segments, only the placeholder in the first chip shows.
			default:
				mHolder.mTv_type1.setText("\ufffd\ufffd");
				mHolder.mTv_type2.setVisibility(View.INVISIBLE);
				mHolder.mTv_type3.setVisibility(View.INVISIBLE);
				mHolder.mTv_type4.setVisibility(View.INVISIBLE);
				break;
			}
		}

		// Restores the highlight for the stored choice on every bind, since the recycled row may
		// still show the highlight of a row it displayed earlier.
		switch (list.get(position).typeSelect) {
		case 1:
			this.updateTypeView(mHolder, 1);
			break;
		case 2:
			this.updateTypeView(mHolder, 2);
			break;
		case 3:
			this.updateTypeView(mHolder, 3);
			break;
		case 4:
			this.updateTypeView(mHolder, 4);
			break;
		}
		// Fold state is restored from the bill as well, so a recycled row does not keep the open
		// panel of the row it showed before.
		if (list.get(position).isFoldOpen) {
			mHolder.mLin_caozuo_layout.setVisibility(View.VISIBLE);
			mHolder.mTv_line.setVisibility(View.VISIBLE);
			mHolder.mIv_caozuo_icon.setImageResource(R.drawable.bill_item_up_caozuo);
		} else {
			mHolder.mLin_caozuo_layout.setVisibility(View.GONE);
			mHolder.mTv_line.setVisibility(View.GONE);
			mHolder.mIv_caozuo_icon.setImageResource(R.drawable.bill_type_caozuo);
		}
		return view;
	}

	/**
	 * 更新选中分类
	 */
	public void updateTypeView(ViewHolder mHolder, int type) {
		// Only the chip matching type gets the selected background and white text, and the others
		// get the plain background and black text; a type of 0 or above 4 therefore clears every
		// highlight.
		mHolder.mTv_type1
				.setBackgroundResource(type == 1 ? R.drawable.bill_type_select_bg
						: R.drawable.bill_type_bg);
		mHolder.mTv_type2
				.setBackgroundResource(type == 2 ? R.drawable.bill_type_select_bg
						: R.drawable.bill_type_bg);
		mHolder.mTv_type3
				.setBackgroundResource(type == 3 ? R.drawable.bill_type_select_bg
						: R.drawable.bill_type_bg);
		mHolder.mTv_type4
				.setBackgroundResource(type == 4 ? R.drawable.bill_type_select_bg
						: R.drawable.bill_type_bg);
		mHolder.mTv_type1
				.setTextColor(type == 1 ? mContext.getResources().getColor(
						R.color.white) : mContext.getResources().getColor(
						R.color.black));
		mHolder.mTv_type2
				.setTextColor(type == 2 ? mContext.getResources().getColor(
						R.color.white) : mContext.getResources().getColor(
						R.color.black));
		mHolder.mTv_type3
				.setTextColor(type == 3 ? mContext.getResources().getColor(
						R.color.white) : mContext.getResources().getColor(
						R.color.black));
		mHolder.mTv_type4
				.setTextColor(type == 4 ? mContext.getResources().getColor(
						R.color.white) : mContext.getResources().getColor(
						R.color.black));
	}

	/**
	 * Caches a row's child views so a rebind can reuse them without calling findViewById again.
	 */
	static class ViewHolder {
		TextView mTv_name;
		TextView mTv_type;
		TextView mTv_Select_type;
		String mSelect_type;
		TextView mTv_edit;
		TextView mTv_delete;
		TextView mTv_type1, mTv_type2, mTv_type3, mTv_type4;
		TextView mTv_zhanshi;
		RelativeLayout mRel_edit;
		LinearLayout mLin_caozuoBtn;
		RelativeLayout mRel_delete;
		TextView mTv_line;
		LinearLayout mLin_caozuo_layout;
		ImageView mIv_caozuo_icon;
	}

	/**
	 * Callback for a row's edit action, receiving the bill name, its full type string and the row
	 * position.
	 */
	public interface onEditClick {
		/**
		 * 编辑点击事件
		 * @param name
		 * @param type
		 * @param position
		 */
		public void ClickEditBtn(String name, String type, int position);
	}
}

/*
 * Shows the results of a thirteen-item hardware check. Each item's pass or fail mark is read from
 * SharePrefUtil under the key CheckActivity.resultKey[i], and a missing key counts as a pass. When
 * the "anim" extra is false, every item is filled in at once. Otherwise the items are revealed one
 * at a time: startAnim shows one item and posts message 1, and the handler marks that item and
 * calls startAnim for the next one. Revealed views are recorded in items, so show() can close all
 * the others when one is opened.
 */
package com.oblemex.mark.hard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.hard.view.CheckItemView;
import com.oblemex.mark.tools.SharePrefUtil;

/*检测结果界面*/
public class CheckResultActivity extends Activity implements CheckItemView.ShowListener {
	/**
	 * mCheckItems, checkPartName, checkPartContent and checkIconIds are parallel arrays of 13
	 * entries each. Index i ties one layout view to its title, description and icon.
	 */
	private int[] mCheckItems = new int[] { R.id.checkitem1, R.id.checkitem2,
			R.id.checkitem3, R.id.checkitem4, R.id.checkitem5, R.id.checkitem6,
			R.id.checkitem7, R.id.checkitem8, R.id.checkitem9, R.id.checkitem10,
			R.id.checkitem11, R.id.checkitem12, R.id.checkitem13 };
	public String[] checkPartName = { "主摄像头", "听筒", "前置摄像头", "闪光灯", "陀螺仪",
			"加速度传感器", "蓝牙", "Wi-Fi", "数字指南针", "GPS传感器", "扬声器", "麦克风", "震动器" };
	public String[] checkPartContent = {
			"用于照片拍摄和视频录制，发展十分迅速，拍摄效果已经可以PK相机",
			"电的脉动或变化的电流使听筒的线圈产生的磁场发生变化，带动了薄膜振动，发出声音",
			"位于手机正面的摄像头，常用于视频通话和自拍，有逐步超越主摄像头的趋势",
			"常用于光线较暗场合的瞬间照明，自iPhone 5s开始推出由两个不同色温的LED灯组成的TrueTone闪光灯",
			"陀螺仪用于测量和维持方向，可以感知来自六个方向的运动，包括加速度，角度变化",
			"检测设备相对于水平面的倾斜角度，通过分析动态加速度，分析出设备移动的方式",
			"蓝牙短距离无线通讯技术，常用语语音和数据传输，需要和其他蓝牙设备配对后使用",
			"高速的短程无线传输技术，使用的是无需任何电信运营执照的免费频段，可在全球通用",
			"数字指南针的原理是测量地球磁场,广泛用于各类导航软件及地图，可能会受到外部磁场的干扰",
			"利用GPS定位卫星在全球范围内实时进行定位，通常需要配合地图用于定位和导航",
			"电能转换为声能的元件，手机扬声器超薄、重量轻、占用空间小",
			"薄膜振动将声音在空气中的振动转化为变化的电流，实现声音的录制",
			"利用偏心装置在旋转运动时产生震动的原理工作，常用于不希望发出声音的场合" };
	public int[] checkIconIds = { R.drawable.check_zhucamera_icon,
			R.drawable.check_tingtong_icon, R.drawable.check_qiancamera_icon,
			R.drawable.check_shangguang_icon, R.drawable.check_tuoluoyi_icon,
			R.drawable.check_jiasu_icon, R.drawable.check_lanya_icon,
			R.drawable.check_wifi_icon, R.drawable.check_zhinanzhen_icon,
			R.drawable.check_gps_icon, R.drawable.check_yangshengqi_icon,
			R.drawable.check_maike_icon, R.drawable.check_zhengdong_icon };
	private TextView mReCheckBtn;
	private TextView mCheckTime;
	private int count = 0;
	private boolean isAnim = true;
	/**
	 * Each slot stays null until its view is revealed, either by the loop in onCreate or by
	 * startAnim.
	 */
	private CheckItemView[] items = new CheckItemView[checkIconIds.length];
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// count is the index of the item that the last startAnim call revealed, so its
				// status mark appears 500 ms after the item itself. For example, startAnim(0)
				// posts a message, the handler marks item 0, count becomes 1, and startAnim(1)
				// runs.
				CheckItemView view = (CheckItemView) findViewById(mCheckItems[count]);
				boolean flag = SharePrefUtil.getBoolean(
						getApplicationContext(), CheckActivity.resultKey[count],
						true);
				if (flag) {
					view.setmStatusIv(R.drawable.check_duigou);
				} else {
					view.setmStatusIv(R.drawable.check_cha);
				}

				// With 13 names the chain stops once count reaches 12. No further message is
				// posted, and count stays at 12.
				if (count < checkPartName.length - 1) {
					count++;
					startAnim(count);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resutl_layout);
		// The default is true, so the staggered animation runs unless the caller passes false.
		isAnim = getIntent().getBooleanExtra("anim", true);
		if (!isAnim) {
			for (int i = 0; i < checkIconIds.length; i++) {
				CheckItemView view = (CheckItemView) findViewById(mCheckItems[i]);
				view.setShow(this);
				view.setmTitle(checkPartName[i]);
				view.setLeftIcon(checkIconIds[i]);
				view.setmContent(checkPartContent[i]);
				view.setVisibility(View.VISIBLE);
				items[i] = view;
				boolean flag = SharePrefUtil.getBoolean(
						getApplicationContext(), CheckActivity.resultKey[i],
						true);
				if (flag) {
					view.setmStatusIv(R.drawable.check_duigou);
				} else {
					view.setmStatusIv(R.drawable.check_cha);
				}
			}
		} else {
			startAnim(0);
		}
		findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
		((TextView) findViewById(R.id.actionbar_content)).setText("检测结果");
		RelativeLayout mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.translate_between_interface_left_in,
						R.anim.translate_between_interface_right_out);
			}
		});

		mReCheckBtn = (TextView) findViewById(R.id.check_btn);
		mCheckTime = (TextView) findViewById(R.id.check_main_time);
		// If no time is stored, the empty default leaves only the label text.
		String time = SharePrefUtil.getString(getApplicationContext(),
				"check_main_time", "");
		mCheckTime.setText("上次检测时间：" + time);
		mReCheckBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckResultActivity.this,
						CheckActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.translate_between_interface_right_in,
						R.anim.translate_between_interface_left_out);
				// Finishing after starting CheckActivity keeps this results screen out of the back
				// stack.
				finish();

			}
		});
	}

	/**
	 * Each call animates every revealed item from 0 to num, sliding each one up by check_item_size
	 * into place. setFillAfter keeps the final position. The 300 ms slide ends before the 500 ms
	 * message marks the item.
	 */
	public void startAnim(int num) {
		CheckItemView view = (CheckItemView) findViewById(mCheckItems[num]);
		view.setShow(this);
		view.setmTitle(checkPartName[num]);
		view.setLeftIcon(checkIconIds[num]);
		view.setmContent(checkPartContent[num]);
		view.setVisibility(View.VISIBLE);
		items[num] = view;
		for (int i = 0; i <= num; i++) {
			final CheckItemView animView = (CheckItemView) findViewById(mCheckItems[i]);
			TranslateAnimation trans = new TranslateAnimation(0, 0,
					getResources().getDimension(R.dimen.check_item_size), 0);
			trans.setFillAfter(true);
			trans.setDuration(300);
			animView.startAnimation(trans);
		}
		mHandler.sendEmptyMessageDelayed(1, 500);
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in,
				R.anim.translate_between_interface_right_out);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending reveal message so the handler does not look up views after the
		// activity is destroyed.
		mHandler.removeMessages(1);
	}

	@Override
	public void show(CheckItemView view) {
		for (int i = 0; i < items.length; i++) {
			// items not yet shown by the animation are still null
			if (items[i] != null && items[i] != view) {
				items[i].close();
			}
		}
	}

}

/*
 * Runs the app's main screen: a ViewPager of four fragments that can be driven by swipes or by a
 * row of tab buttons, under a title bar whose title, right icon and back button follow the current
 * page. PageListener slides an indicator bitmap and cross-fades each tab's unselected icon,
 * selected icon and label color while the pager moves. onPageSelected records mCurrentIndex, and
 * onClick, the back key, the title-bar buttons and the broadcast receiver all read that value to
 * decide what to do. A tab click picks a scroll duration from how many tabs the jump spans, using
 * a scroller swapped into the pager by reflection. onCreate also starts an update check, registers
 * a receiver for download, share, page and login broadcasts, which onDestroy unregisters, and may
 * start a floating-window service.
 */
package com.oblemex.mark;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.Listener.isScrollListener;
import com.oblemex.mark.adapter.FragmentTabAdapter;
import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.floatwindow.IdeaFloatingWindowService;
import com.oblemex.mark.fragment.MainFragment;
import com.oblemex.mark.fragment.MoreFragment;
import com.oblemex.mark.fragment.NewsFragment;
import com.oblemex.mark.hard.CheckMainFragment;
import com.oblemex.mark.providers.downloads.Helpers;
import com.oblemex.mark.tools.UpdateSoftwareManager;
import com.oblemex.mark.tools.Utils;
import com.oblemex.mark.tools.WXFriendsHelper;
import com.oblemex.mark.view.CustomViewPager;
import com.oblemex.mark.view.MyPopupWindow;
import com.oblemex.mark.view.ViewPagerScroller;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives update-check results through OnCheckTaskListener, scroll and title requests through
 * isScrollListener, and clicks from the tab buttons and the share popup through
 * View.OnClickListener.
 */
public class MainActivity extends FragmentActivity implements UpdateSoftwareManager.OnCheckTaskListener,
		isScrollListener, View.OnClickListener {
	private CustomViewPager pager;
	/**
	 * Filled in onCreate; only widthPixels is read, to size one tab.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	private MainFragment mMainFragment;
	private NewsFragment mNewsFragment;
	private MoreFragment mSettingFragment;
	private CheckMainFragment mCheckFragment;// 下载管理
	private FragmentTabAdapter mAdapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * One quarter of the screen width in pixels. It is both the indicator bitmap's width and its
	 * horizontal step per page; for example, a 1080 px wide screen gives 270.
	 */
	private static int tabWidth;
	private static int tabHeight;
	/**
	 * Number of tabs a click jumps across, which updateSpaceCount maps to a scroll duration.
	 */
	private int count = 0;
	/**
	 * Stays false until the first onPageScrolled call, so that very first callback does not set
	 * AppContext.isPageScrollering.
	 */
	private boolean isInit = false;
	private ViewPagerScroller scroller;
	/**
	 * Set by noScroll and canScroll; while it is false, selecting page 2 shows the back layout.
	 */
	private boolean index_0_page_canscroll = true;

	/**
	 * Scroll durations handed to the scroller: tab_space_1 for a jump of zero or one tab,
	 * tab_space_2 for two tabs, tab_space_3 for three.
	 */
	private int tab_space_1 = 250;
	private int tab_space_2 = 400;
	private int tab_space_3 = 500;

	// 标题栏
	private RelativeLayout mBack_layout, mRl_layout_set;
	private ImageView tabLine;
	private TextView mTv_title_content;
	// 标签页布局
	private LinearLayout mRb_home, mRb_check, mRb_news, mRb_more;
	
	//标签按键
	private LinearLayout mRb_home1, mRb_check1, mRb_news1, mRb_more1;
	private TextView mTv_jp, mTv_gl, mTv_sh, mTv_xz;
	private ImageView micon_tab1, micon_tab2, micon_tab3, micon_tab4;
	private ImageView micon_tab11, micon_tab21, micon_tab31, micon_tab41;
	private LinearLayout mRadioGroup;

	private final static int END_COLOR = Color.parseColor("#4e4a3f");// 最后的颜色
	private final static int TEXT_START_COLOR = Color.parseColor("#7c7c7c");

	/**
	 * These constants support per-channel linear blending from TEXT_START_COLOR to END_COLOR. The
	 * differences are negative here: red 78-124 = -46, green 74-124 = -50, blue 63-124 = -61.
	 */
	private final static int TEXT_START_R = Color.red(MainActivity.TEXT_START_COLOR);// 起始颜色对应的RGB
	private final static int TEXT_START_G = Color.green(MainActivity.TEXT_START_COLOR);
	private final static int TEXT_START_B = Color.blue(MainActivity.TEXT_START_COLOR);
	private final static int TEXT_DIF_R = Color.red(MainActivity.END_COLOR) - MainActivity.TEXT_START_R;// 对应的变色范围
	private final static int TEXT_DIF_G = Color.green(MainActivity.END_COLOR) - MainActivity.TEXT_START_G;
	private final static int TEXT_DIF_B = Color.blue(MainActivity.END_COLOR) - MainActivity.TEXT_START_B;
	/**
	 * Last page reported by onPageSelected; when the pager comes to rest, setTabStatus snaps every
	 * tab to it.
	 */
	private int mSelectTabIndex = 0;

	/**
	 * These three lists run in parallel and are indexed by tab position 0..3, in the same order as
	 * the pager's fragments; setTabStatus and onPageScrolled expect them to be the same size.
	 */
	private List<ImageView> unSelectListTabs = new ArrayList<ImageView>();
	private List<ImageView> selectListTabs = new ArrayList<ImageView>();
	private List<TextView> listTextTabs = new ArrayList<TextView>();
	private DecelerateInterpolator dInterpolator = new DecelerateInterpolator();

	// 分享功能
	private ImageView mIv_shezhi;
	private LayoutInflater mInflater;
	private TextView mShareTofriend, mShareTofriendQuan, mCancle, mCopyLink;
	/**
	 * Built lazily on the first OpenSharePopupWindow call and reused afterwards; it is null until
	 * then, which is why onClick checks it.
	 */
	private MyPopupWindow mPop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must be set before initView, because both the layout listener that scales the indicator
		// and onPageScrolled read tabWidth.
		tabWidth = dm.widthPixels / 4;
		initView();
		mIv_shezhi = (ImageView) findViewById(R.id.actionbar_img_btn_1);
		// 检查升级
		UpdateSoftwareManager.getInstance().checkUpdate(MainActivity.this,
				"http://203.0.113.10/android_appupdate/",
				Integer.parseInt(PsDeviceInfo.getVersionCode(MainActivity.this)),
				MainActivity.this);
		
		// The receiver handles download-finished, share result, page-select and login-change
		// actions; see mBroadcastReceiver below.
		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction("com.oblemex.downloadfinish");
		myIntentFilter.addAction("com.share.success");
		myIntentFilter.addAction("com.share.cancle");
		myIntentFilter.addAction("com.select.pager");
		myIntentFilter.addAction("com.login.status.change");

		// The flag overload exists from API 33; RECEIVER_NOT_EXPORTED means broadcasts sent by
		// other apps are not delivered to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mBroadcastReceiver, myIntentFilter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mBroadcastReceiver, myIntentFilter);

		// 启动悬浮窗
		mSpf = getSharedPreferences("float_set", Context.MODE_PRIVATE);
		// The default is false when nothing is stored, so the floating-window service starts only
		// after the flag has been saved as true.
		boolean isFloatOpen = mSpf.getBoolean("isFloatOpen", false);
		if (isFloatOpen)
			startService(new Intent(this, IdeaFloatingWindowService.class));

		// Sets the title for page 0 directly, because ViewPager does not call onPageSelected for
		// the page it starts on.
		mTv_title_content.setText(getResources().getString(R.string.tab_game));
	}

	// 颜色变换
	private static int getNewColor(float rat) {
		// rat 0 yields the start color and rat 1 yields END_COLOR. For example, rat 0.5 gives red
		// (int)(-46*0.5)+124 = 101, green 99 and blue (int)(-30.5)+124 = 94; the cast truncates
		// toward zero.
		int newR = (int) (TEXT_DIF_R * rat) + TEXT_START_R;
		int newG = (int) (TEXT_DIF_G * rat) + TEXT_START_G;
		int newB = (int) (TEXT_DIF_B * rat) + TEXT_START_B;
		return Color.rgb(newR, newG, newB);
	}

	/**
	 * Finds the views, fills the parallel tab lists, wires the title-bar buttons, sizes the
	 * indicator once layout is known, then builds the pager and its four fragments.
	 */
	@SuppressLint("NewApi") private void initView() {
		mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
		mBack_layout.setOnClickListener(this);

		mBack_iv = (ImageView) findViewById(R.id.actionbar_left_icon);
		mBack_iv.setVisibility(ImageView.VISIBLE);
		mRb_home = (LinearLayout) findViewById(R.id.main_tab_1);
		mRb_check = (LinearLayout) findViewById(R.id.main_tab_2);
		mRb_news = (LinearLayout) findViewById(R.id.main_tab_3);
		mRb_more = (LinearLayout) findViewById(R.id.main_tab_4);

		mRb_home1 = (LinearLayout) findViewById(R.id.main_tab_11);
		mRb_check1 = (LinearLayout) findViewById(R.id.main_tab_21);
		mRb_news1 = (LinearLayout) findViewById(R.id.main_tab_31);
		mRb_more1 = (LinearLayout) findViewById(R.id.main_tab_41);

		mRb_home.setOnClickListener(this);
		mRb_check.setOnClickListener(this);
		mRb_news.setOnClickListener(this);
		mRb_more.setOnClickListener(this);

		micon_tab1 = (ImageView) findViewById(R.id.icon01);
		micon_tab2 = (ImageView) findViewById(R.id.icon02);
		micon_tab3 = (ImageView) findViewById(R.id.icon03);
		micon_tab4 = (ImageView) findViewById(R.id.icon04);

		micon_tab11 = (ImageView) findViewById(R.id.icon011);
		micon_tab21 = (ImageView) findViewById(R.id.icon022);
		micon_tab31 = (ImageView) findViewById(R.id.icon033);
		micon_tab41 = (ImageView) findViewById(R.id.icon044);

		mTv_jp = (TextView) findViewById(R.id.text01);
		mTv_gl = (TextView) findViewById(R.id.text02);
		mTv_sh = (TextView) findViewById(R.id.text03);
		mTv_xz = (TextView) findViewById(R.id.text04);

		unSelectListTabs.add(micon_tab1);
		unSelectListTabs.add(micon_tab2);
		unSelectListTabs.add(micon_tab3);
		unSelectListTabs.add(micon_tab4);

		selectListTabs.add(micon_tab11);
		selectListTabs.add(micon_tab21);
		selectListTabs.add(micon_tab31);
		selectListTabs.add(micon_tab41);

		listTextTabs.add(mTv_jp);
		listTextTabs.add(mTv_gl);
		listTextTabs.add(mTv_sh);
		listTextTabs.add(mTv_xz);

		// Runs only after all three lists are filled; on empty lists the loop would do nothing and
		// no tab would be highlighted.
		setTabStatus(0);

		mRadioGroup = (LinearLayout) findViewById(R.id.main_tab_group);
		tabLine = (ImageView) findViewById(R.id.tabLine);
		// actionbar右侧设置和更新图标 跟随标签页面变化
		mRl_layout_set = (RelativeLayout) findViewById(R.id.setting_layout);
		mTv_title_content = (TextView) findViewById(R.id.actionbar_content);

		// 当游戏详情页面点击actionbar左侧返回图标时，返回到上一级列表页面
		mBack_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back layout acts only on the news page; the boolean returned by onBack is
				// ignored here.
				if (mCurrentIndex == 2) {
					mNewsFragment.onBack();
				}
			}
		});
		// 设置actionbar右侧图标监听
		mRl_layout_set.setVisibility(View.VISIBLE);
		mRl_layout_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On page 1 the right icon removes items in the check fragment. Pages 2 and 3 hide
				// this layout, so in practice the share popup opens only from page 0.
				if (mCurrentIndex == 1) {
					mCheckFragment.onRemoveItem();
				} else {
					// 打开分享弹窗
					OpenSharePopupWindow();
				}
			}
		});

		// The listener is never removed, so it runs on every layout pass and decodes and rescales
		// select_bg each time. It scales the image to exactly one tab wide and one tab bar high;
		// for example, tabWidth 270 with a 90 px bitmap gives x = 3.
		ViewTreeObserver vto2 = mRadioGroup.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 绑定图片高宽
				tabHeight = mRadioGroup.getHeight();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.select_bg);
				float x = (float) tabWidth / bitmap.getWidth();
				float y = (float) tabHeight / bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(x, y);
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				tabLine.setImageBitmap(resizeBmp);
			}
		});

		// initViewPagerScroll must come after this lookup, because it reads the pager's context
		// and writes into the pager's field.
		pager = (CustomViewPager) findViewById(R.id.pager);
		initViewPagerScroll(tab_space_1);
		// A limit of 3 with four pages keeps every fragment alive, so switching tabs never
		// recreates them.
		pager.setOffscreenPageLimit(3);
		pager.setEnabled(true);
		mAdapter = new FragmentTabAdapter(getSupportFragmentManager());
		mMainFragment = new MainFragment();
		mNewsFragment = new NewsFragment();
		mCheckFragment = new CheckMainFragment();
		mSettingFragment = new MoreFragment();
		// This order fixes the page indices used everywhere as mCurrentIndex: 0 main, 1 check, 2
		// news, 3 more.
		fragments.add(mMainFragment);
		fragments.add(mCheckFragment);
		fragments.add(mNewsFragment);
		fragments.add(mSettingFragment);
		mAdapter.setFragments(fragments);
		pager.setAdapter(mAdapter);
		pager.setOnPageChangeListener(new PageListener());
		// The tab for the current page is made unclickable so tapping it does nothing, and the
		// others are made clickable; onPageSelected repeats this pattern for each page.
		mRb_home.setClickable(false);
		mRb_home.setFocusable(false);
		mRb_check.setClickable(true);
		mRb_check.setFocusable(true);
		mRb_news.setClickable(true);
		mRb_news.setFocusable(true);
		mRb_more.setClickable(true);
		mRb_more.setFocusable(true);
	}

	// 通过反射替换ViewPager的滚动器以控制切换时长
	private void initViewPagerScroll(int duration) {
		// Replaces ViewPager's private mScroller field with a ViewPagerScroller, so scroll
		// duration can be set per jump. Any reflection exception is swallowed, and the pager then
		// keeps its own scroller.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			scroller = new ViewPagerScroller(pager.getContext(), dInterpolator);
			scroller.setmDuration(duration);

			mScroller.set(pager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Drives the tab bar from the pager: the indicator and cross-fades follow the scroll, the
	 * title bar follows the selected page, and highlights are cleared at rest.
	 */
	public class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// At rest, resets the duration to the short value so the next swipe is not slowed by a
			// previous long jump, clears the scrolling flag, and removes the press highlight that
			// updateTopBackground set.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scroller.setmDuration(tab_space_1);
				AppContext.isPageScrollering = false;
				mRb_home1.setBackgroundResource(R.color.transparent01);
				mRb_check1.setBackgroundResource(R.color.transparent01);
				mRb_news1.setBackgroundResource(R.color.transparent01);
				mRb_more1.setBackgroundResource(R.color.transparent01);
			}
		}

		// 左右滑动时的动画效果调用函数
		@SuppressLint("NewApi") @Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Every callback after the first marks the pager as scrolling; the flag is cleared
			// only on SCROLL_STATE_IDLE.
			if(isInit) AppContext.isPageScrollering = true;
			isInit = true;
			Matrix matrix = new Matrix();
			// The indicator offset is the whole pages plus the fraction. For example, position 1
			// at offset 0.5 with tabWidth 270 gives 270 + 135 = 405 px.
			matrix.setTranslate(tabWidth * position, 0);
			float t = tabWidth * positionOffset;
			matrix.postTranslate(t, 0);
			tabLine.setImageMatrix(matrix);

			// (N[i] - N[i+1]) * positionOffset + N[i+1]; 只在这两个过程中变化
			if (positionOffset > 0.0f) {
				ImageView left_b = unSelectListTabs.get(position);
				ImageView right_b = unSelectListTabs.get(position + 1);

				ImageView left_t = selectListTabs.get(position);
				ImageView right_t = selectListTabs.get(position + 1);

				TextView left_text = listTextTabs.get(position);
				TextView right_text = listTextTabs.get(position + 1);

				// Cross-fade: with offset 0.25, the left selected icon has alpha 0.75 and the
				// right selected icon 0.25, and the unselected icons take the complements.
				ViewHelper.setAlpha(left_b, positionOffset);
				ViewHelper.setAlpha(left_t, 1 - positionOffset);

				ViewHelper.setAlpha(right_b, 1 - positionOffset);
				ViewHelper.setAlpha(right_t, positionOffset);

				// The left label moves from END_COLOR toward the start gray as offset grows, and
				// the right label does the reverse.
				int new_color1 = getNewColor(1 - positionOffset);
				int new_color2 = getNewColor(positionOffset);

				left_text.setTextColor(new_color1);
				right_text.setTextColor(new_color2);
			}
			// When the pager is exactly on a page, every tab is snapped to mSelectTabIndex, so no
			// in-between alpha or color is left over.
			if (positionOffset == 0.0f) {
				setTabStatus(mSelectTabIndex);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// mCurrentIndex is written only here, so page-dependent behavior elsewhere changes
			// once the page is selected, not when a click happens.
			mSelectTabIndex = position;
			switch (position) {
			case 0:
				 //跳转到列表tab
				 mCurrentIndex = 0;
				 mTv_title_content.setText(getResources().getString(R.string.tab_game));
				 pager.setEnabled(true);
				 mBack_layout.setVisibility(View.GONE);
				 mRb_home.setClickable(false);
				 mRb_home.setFocusable(false);
				 mRb_check.setClickable(true);
				 mRb_check.setFocusable(true);
				 mRb_news.setClickable(true);
				 mRb_news.setFocusable(true);
				 mRb_more.setClickable(true);
				 mRb_more.setFocusable(true);
				// 分享图标一致亮着
				mIv_shezhi.setImageResource(R.drawable.mainshare);
				mRl_layout_set.setVisibility(View.VISIBLE);
				mIv_shezhi.setVisibility(View.VISIBLE);
				break;
			case 1:
				// 跳转到安装tab
				mRl_layout_set.setVisibility(View.VISIBLE);
				mIv_shezhi.setVisibility(View.VISIBLE);
				mIv_shezhi.setImageResource(R.drawable.main_check_refresh);

				mCurrentIndex = 1;
				mTv_title_content.setText(getResources().getString(R.string.tab_download));
				pager.setEnabled(true);
				mBack_layout.setVisibility(View.GONE);

				mRb_home.setClickable(true);
				mRb_home.setFocusable(true);
				mRb_check.setClickable(false);
				mRb_check.setFocusable(false);
				mRb_news.setClickable(true);
				mRb_news.setFocusable(true);
				mRb_more.setClickable(true);
				mRb_more.setFocusable(true);
				break;
			case 2:
				// 跳转到资讯tab
				mRl_layout_set.setVisibility(View.GONE);
				mIv_shezhi.setVisibility(View.GONE);
				mIv_shezhi.setImageResource(R.drawable.shezhi);

				mCurrentIndex = 2;
				mTv_title_content.setText(getResources().getString(R.string.tab_soft));

				// The back layout appears on the news page only if that fragment last reported
				// noScroll.
				if (!index_0_page_canscroll)
					mBack_layout.setVisibility(View.VISIBLE);

				mRb_home.setClickable(true);
				mRb_home.setFocusable(true);
				mRb_check.setClickable(true);
				mRb_check.setFocusable(true);
				// The news tab stays clickable even while selected, so tapping it again reaches
				// onClick, which reloads the news page.
				mRb_news.setClickable(true);
				mRb_news.setFocusable(true);
				mRb_more.setClickable(true);
				mRb_more.setFocusable(true);
				break;
			case 3:
				// 跳转到设置tab
				mRl_layout_set.setVisibility(View.GONE);
				mIv_shezhi.setVisibility(View.GONE);
				mIv_shezhi.setImageResource(R.drawable.shezhi);

				mCurrentIndex = 3;
				mTv_title_content.setText(getResources().getString(R.string.tab_manager));
				pager.setEnabled(true);
				mBack_layout.setVisibility(View.GONE);

				mRb_home.setClickable(true);
				mRb_home.setFocusable(true);
				mRb_check.setClickable(true);
				mRb_check.setFocusable(true);
				mRb_news.setClickable(true);
				mRb_news.setFocusable(true);
				mRb_more.setClickable(false);
				mRb_more.setFocusable(false);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sets the tab at position fully selected (selected icon opaque, END_COLOR label) and every
	 * other tab fully unselected; a position outside 0..3 leaves all tabs unselected.
	 */
	private void setTabStatus(int position) {
		for (int i = 0; i < unSelectListTabs.size(); i++) {
			ImageView b_view = unSelectListTabs.get(i);
			ImageView t_view = selectListTabs.get(i);
			TextView text = listTextTabs.get(i);
			if (i == position) {
				ViewHelper.setAlpha(b_view, 0.f);
				ViewHelper.setAlpha(t_view, 1.f);
				text.setTextColor(END_COLOR);
			} else {
				ViewHelper.setAlpha(b_view, 1.f);
				ViewHelper.setAlpha(t_view, 0.f);
				text.setTextColor(TEXT_START_COLOR);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Share popup buttons are handled first and return early, since their ids are not tab ids;
		// each one dismisses the popup if it is showing.
		if (v.getId() == R.id.wx_friend) {
			share("1");
			if (mPop != null && mPop.isShowing())
				mPop.dismiss();
			return;
		} else if (v.getId() == R.id.wx_friend_quan) {
			share("2");
			if (mPop != null && mPop.isShowing())
				mPop.dismiss();
			return;
		} else if (v.getId() == R.id.cancle) {
			if (mPop != null && mPop.isShowing())
				mPop.dismiss();
			return;
		}else if (v.getId() == R.id.copy_lianjie) {
			Utils.copy("http://wx.appshare.example/wapapp/downApp.php", getApplicationContext());
			if (mPop != null && mPop.isShowing())
				mPop.dismiss();
			Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			return;
		}
		// Tab clicks set count to the distance from the current page, which picks the scroll
		// duration. The target tab is highlighted until the pager goes idle, and then the page is
		// switched.
		switch (v.getId()) {
		case R.id.main_tab_1:
			// This equals |mCurrentIndex - 0|; for example, going from page 3 to page 0 spans 3
			// tabs and uses tab_space_3.
			count = mCurrentIndex;
			updateSpaceCount(count);
			updateTopBackground(0);
			pager.setCurrentItem(0);
			break;
		case R.id.main_tab_2:
			count = Math.abs(mCurrentIndex - 1);
			updateSpaceCount(count);
			if (mCurrentIndex != 1)
				updateTopBackground(1);
			pager.setCurrentItem(1);
			// Called on every tap of this tab, whether or not the page changes.
			mCheckFragment.setPogress();
			break;
		case R.id.main_tab_3:
			if (mCurrentIndex == 2)
				mNewsFragment.reload();// 重新加载资讯web
			count = Math.abs(mCurrentIndex - 2);
			updateSpaceCount(count);
			if (mCurrentIndex != 2)
				updateTopBackground(2);
			pager.setCurrentItem(2);
			break;
		case R.id.main_tab_4:
			count = Math.abs(mCurrentIndex - 3);
			updateSpaceCount(count);
			if (mCurrentIndex != 3)
				updateTopBackground(3);
			pager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Current page index, starting at 0 to match the pager's initial page; set only in
	 * onPageSelected.
	 */
	private int mCurrentIndex;

	// 根据跨越的标签数设置切换时长
	private void updateSpaceCount(int count) {
		// Counts 0 and 1 share the short duration; any count outside 0..3 leaves the current
		// duration unchanged.
		switch (count) {
		case 0:
			scroller.setmDuration(tab_space_1);
			break;
		case 1:
			scroller.setmDuration(tab_space_1);
			break;
		case 2:
			scroller.setmDuration(tab_space_2);
			break;
		case 3:
			scroller.setmDuration(tab_space_3);
			break;
		default:
			break;
		}
	}

	// 更新按钮背景颜色
	private void updateTopBackground(int index) {
		// Exactly one of the four button backgrounds gets the pressed color, and PageListener
		// clears it once the scroll goes idle.
		mRb_home1.setBackgroundResource(index == 0 ? R.color.select_bg_press
				: R.color.transparent01);
		mRb_check1.setBackgroundResource(index == 1 ? R.color.select_bg_press
				: R.color.transparent01);
		mRb_news1.setBackgroundResource(index == 2 ? R.color.select_bg_press
				: R.color.transparent01);
		mRb_more1.setBackgroundResource(index == 3 ? R.color.select_bg_press
				: R.color.transparent01);
	}

	// 分享
	public void share(String type) {
		// type "1" passes true and any other number passes false. A non-numeric type makes
		// Integer.parseInt throw. Failures come back through mHanlder as message codes.
		WXFriendsHelper.shareToWXFriends(this, "快修宝手机维修重磅来袭！", "http://wx.appshare.example/wapapp/downApp.php",
				"最值得信赖的手机维修，安装使用快修宝APP即可体验！", null, Integer.parseInt(type) == 1, mHanlder);
	}

	// 根据广播返回
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions registered in onCreate are routed here.
			String action = intent.getAction();
			if ("com.select.pager".equals(action)) {
				// Reuses the check tab's click path, so the duration, highlight and setPogress all
				// happen as if the user had tapped it.
				mRb_check.performClick();
			}else if ("com.share.success".equals(intent.getAction())) {
				// Share results are forwarded to the news fragment only while it is the current
				// page; otherwise they are dropped.
				if (mCurrentIndex == 2)
					mNewsFragment.shareSuccess();
			} else if ("com.share.cancle".equals(intent.getAction())) {
				if (mCurrentIndex == 2)
					mNewsFragment.shareFail();
			} else if ("com.oblemex.downloadfinish".equals(action)) {// 下载完成后安装
				// Only the name taken from the extra is checked for an .apk or .APK suffix; the
				// install intent opens the full path from the same extra as a file Uri.
				String url = Utils.getNameFromUrl(intent.getStringExtra("url"));
				Log.e("mark", "url = " + url);
				if (url != null && (url.endsWith(".apk") || url.endsWith(".APK"))) {
					Intent install = new Intent();
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setAction(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(new File(intent.getStringExtra("url"))),
							"application/vnd.android.package-archive");
					startActivity(install);
				}
			} else if ("com.login.status.change".endsWith(intent.getAction())) {
				// When the extra is missing it defaults to false, which runs exitLogin.
				boolean isLogin = intent.getBooleanExtra("isLogin", false);
				Log.e("mark", "isLogin = " + isLogin);
				if (isLogin) {
					mSettingFragment.Login();
				} else {
					mSettingFragment.exitLogin();
				}
			}

		}
	};
	private SharedPreferences mSpf;
	private ImageView mBack_iv;
	
	/**
	 * Shows a toast for message codes 30 and 40 sent by the share helper; all other codes are
	 * ignored.
	 */
	Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 30) {
				Toast.makeText(MainActivity.this, "抱歉，您尚未安装微信客户端，无法进行微信分享！", Toast.LENGTH_SHORT).show();
			}	
			else if (msg.what == 40) {
				Toast.makeText(MainActivity.this, "抱歉，您的微信版本不支持分享到朋友圈！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The popup and its four buttons are built only once, and their clicks go to this activity's
	 * onClick; later calls just show the same popup again.
	 */
	public void OpenSharePopupWindow() {
		if (mPop == null) {
			// 提示框
			mInflater = (LayoutInflater) MainActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View mMenuView = mInflater.inflate(R.layout.pop_layout, null);
			mShareTofriend = (TextView) mMenuView.findViewById(R.id.wx_friend);
			mShareTofriendQuan = (TextView) mMenuView
					.findViewById(R.id.wx_friend_quan);
			mCopyLink = (TextView) mMenuView.findViewById(R.id.copy_lianjie);
			mCancle = (TextView) mMenuView.findViewById(R.id.cancle);
			mShareTofriend.setOnClickListener(this);
			mShareTofriendQuan.setOnClickListener(this);
			mCopyLink.setOnClickListener(this);
			mCancle.setOnClickListener(this);

			mPop = new MyPopupWindow(MainActivity.this, mMenuView);
		}
		mPop.showAtLocation(findViewById(R.id.main));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the news page, the back key is first offered to the fragment: if onBack returns true,
		// the key is consumed; otherwise the exit dialog is shown. On other pages, back always
		// shows the exit dialog. Other keys return false.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mCurrentIndex == 2) {
				if (!mNewsFragment.onBack()) {
					Helpers.ExitDialog( this, "您确定要退出吗？");
					result = false;
				} else {
					result = true;
				}
			} else {
				Helpers.ExitDialog(this, "您确定要退出吗？");
			}
		}
		return result;
	}


	@Override
	public void onHaveNewVersion(UpdateSoftwareManager.VersionEntry versionInfo) {
		// Called by UpdateSoftwareManager after the check started in onCreate; the no-update and
		// error callbacks below do nothing.
		UpdateSoftwareManager.getInstance().showUpdateDialog(
				MainActivity.this, versionInfo, null);
	}

	@Override
	public void onNotHaveNewVersion() {
	}

	@Override
	public void onCheckError() {
	}

	@Override
	public void noScroll() {
		// Shows the back layout and hides the left icon, and records the state that onPageSelected
		// checks for page 2.
		index_0_page_canscroll = false;
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_iv.setVisibility(View.GONE);
	}

	@Override
	public void canScroll() {
		// Reverses noScroll: hides the back layout and shows the left icon again.
		index_0_page_canscroll = true;
		mBack_layout.setVisibility(View.GONE);
		mBack_iv.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(String name) {
		// The given title stays until the next onPageSelected writes its own title.
		mTv_title_content.setText(name);
	}

	@Override
	public void startDownlaod() {
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	// 切换到安装标签页
	public void setCheck() {
		// Same path as tapping the check tab, except that setPogress is not called.
		count = Math.abs(mCurrentIndex - 1);
		updateSpaceCount(count);
		if (mCurrentIndex != 1) {
			updateTopBackground(1);
		}
		pager.setCurrentItem(1);
	}
}

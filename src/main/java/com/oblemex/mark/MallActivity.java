/*
 * Shows a shop web page in a WebView under an action bar with a title and a back button. It starts
 * at the shop index with the stored phone number appended. A WebViewClient rewrites the
 * pay-success and break URLs, and three flags make it clear the back history once the page after a
 * payment has loaded, so Back cannot step into the payment flow again. Page script reaches the
 * activity through the object exposed as "AndroidWebview", whose methods only post messages to
 * mHandler, so the work runs on the main thread. The flag field ties back navigation to the
 * progress overlay: it is set before each goBack, keeps the overlay hidden in onPageStarted, and
 * is cleared by message 3 after a page finishes.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.tools.NetworkUtils;
import com.oblemex.mark.tools.SharePrefUtil;
import com.umeng.analytics.MobclickAgent;

public class MallActivity extends Activity {

	protected WebView mWebview;
	private WebSettings setting;
	private RelativeLayout mPb_layout;
	private RelativeLayout mBack_layout;
	private TextView mTv_title;
	/**
	 * True while a back navigation started by the back button or back key is loading; it keeps the
	 * overlay hidden and is reset by message 3, posted 100 ms after onPageFinished.
	 */
	private boolean flag;
	/**
	 * Public, so it can be set from outside; when true, the next onPageFinished clears the history
	 * and resets it.
	 */
	public boolean isDelete;
	/**
	 * Set when an index or detail link is opened from the pay-success page; onPageFinished then
	 * clears the history and resets this flag and isZaiPaySuccessPage.
	 */
	public boolean isReLoad = false;
	/**
	 * Set when the pay-success URL is intercepted, so the pay-success page ends up with no back
	 * history.
	 */
	public boolean isPaySuccess = false;
	/**
	 * True while the pay-success page is showing; only then are index and detail links reloaded
	 * with their history cleared.
	 */
	public boolean isZaiPaySuccessPage = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden at start and resizes the layout when it opens, so web form
		// fields stay visible above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.myrepair_layout);
		initView();
	}

	/**
	 * Writes into the action-bar text view, not the window title; onPageFinished calls it with
	 * each page's title.
	 */
	public void setTitle(String str) {
		mTv_title.setText(str);
	}

	public void setLoadUrl(String url) {
		mWebview.loadUrl(url);
	}

	private void initView() {
		findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
		mTv_title = (TextView) findViewById(R.id.actionbar_content);
		mTv_title.setText("小乐商城");
		mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		// Same behaviour as the back key: step back in web history if possible, with flag set so
		// no overlay appears, otherwise finish with a slide-out animation.
		mBack_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebview.canGoBack()) {
					flag = true;
					mWebview.goBack();
				} else {
					finish();
					overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
				}
			}
		});

		mWebview = (WebView) findViewById(R.id.webvieww);
		mPb_layout = (RelativeLayout) findViewById(R.id.myprogressbar_layout);
		setting = mWebview.getSettings();
		setting.setJavaScriptEnabled(true);
		// Page script calls window.AndroidWebview.NewLogin(phone) and
		// window.AndroidWebview.goBack(); JavaScript must be enabled first for these calls to run.
		mWebview.addJavascriptInterface(new DownloadHelper(),
				"AndroidWebview");
		CookieManager.getInstance().setAcceptCookie(true);

		// Images stay blocked until the first page finishes, so text renders first; onPageFinished
		// unblocks them and nothing blocks them again.
		setting.setBlockNetworkImage(true);

		// Chosen once, at creation: offline, cached pages are used when present, otherwise the
		// network; later connectivity changes do not update this.
		if (NetworkUtils.getNetworkState(this) == NetworkUtils.NONE) {
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		mWebview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("MallLog", "url11 = " + url);
				if (url.startsWith("http://wap.shop.example/paySuc.php")) {
					isPaySuccess = true;
					isZaiPaySuccessPage = true;
					view.loadUrl("http://wx.shop.example/wapapp/paySuc.php?" + url.substring(url.indexOf("oid=")));
				} else if (url.startsWith("http://wx.shop.example/wapapp/shop_index.php") && isZaiPaySuccessPage) {
					isReLoad = true;
					view.loadUrl(url);
				} else if (url.startsWith("http://wx.shop.example/wapapp/shopDetail.php") && isZaiPaySuccessPage) {
					isReLoad = true;
					view.loadUrl(url);
				} else if (url.startsWith("http://wap.shop.example/aliwap/opbreak.php")) {
					mWebview.goBack();
				} else {
					return false;
				}
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl("javascript:document.body.innerHTML=\"<table width='100%' height='100%'><tr><td align='center'><div style='background:url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAWIAAAE4CAYAAABhSfnrAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAADxqSURBVHja7L17dFvlnff7keSbfJUdJ3HuDiRcEkLNpTBw2oVhXnjLogPZU/rSQw+nyWKGlvd0StLLHHqDMG/v0zbQdtoZZjiEcqYzvEO6KaecdpUFOIseOtAChtShgYQ4JjfHji1fJVmWdP7Yz7YeKZK1JUuyZP8+a2l5e2trX579PN/9e3779/whl8vlchEEQRAEQahoPB6PUChmirq6uoJIYUtLSzF1qFy/fv0F0pJEiIUC8Q/AHSM3Kb6/r8JP9GO3vkbuXOEZ0pabpThEiIXCUQVwtx4Sx/E1uuULaZ9rgR8BjwB/kNolQixUAD6AO4GPAqlEOC0XAZ/XBbqbOGK+BHgI+D7wTam5IsRCPjkPuEkJcCYOAYEU3y0AWoEzgK1qG5cBB4A/S60WIRZmwTnAfUqAM3EACCS4PP4n8LUS39fPABuwDKAFzdYTIRYKTg1ARdrhuj3dkpuSuyVC/umooNtQjXU/Og18sEDHuQK4Q7mKgNOkVosQC4XiDDAV+Oe4BpmmJ7aq8A4rRnmy3HXBYB2OkmywARgAeoG9ySvLowjzmcC5QBPgldosQizkg1eAx4iPqXShObBTg3eIMco/m8BTjrBGdMwhUC6Jo1jiezrwfrUNfYSLCK0QRIiFIojx71OJMMQHaBwmvYGWi6ChwSB6POByuSrXrl17xZpVq1a5XC6Xy+Vy1dTUlNUgCFO5IapFhI8DBiDAGAPA/wOsBr4OPAeMuFyuYIoeSN75BfAtdW0vk66YJqsNQgFYBuySJiFCLJQmfwr8HDhhJpYQv3zpJUtN0/R4PB68Xi9erxev10tTUxN1dXUkcpDTTl1v5Fe/+pVjyZIl/n379jlSuQUMwzCVstWgLXIkwVUhj7yC4O5Mez2KsF8B7FSf64DfAW8Au4ETwEBgtu2BjzUL9p5U90itWsaBxdLkRIiF4mEl8GCmlaamprFgKORJXhEJh822VfHTc0IZsCrJQj6hPg0kuC8OAb1pLhyPsqqvUpZaDElA1g8pGwPxf0etXyk8hcWshhBjQQuV2cb8SQZurFE8ZlmhLxAwLc6YOH7nRsTSDqnE8XXaz+ARZFGET4pFLAhCMfAw8BmgldgofQz4JfB3wO+JWYw/Bj4JXKaWN2ijcNPZ0RaCIEIslC07gL/XLK1rgBfV/68DPw+8BTSo77+KdAoRYmGBcrMSA3fY6N8G/BPwCeAXababAH4EPEk8dK0eq4dRDYQQBBFioeQ5k/hw3EAK6/VQFtvcBnwGuCTluzDwLpYv2E4nUMHUiJ/fIaMAp0AjkqFNEESIF45rIRvRNQE1wH9PYo3R8zFwIIf9zUvgqo5TwMs20Tu/BNqJZ/pblMJ1+ZHCEkGEWCgMZRENa06RuaIa+B7wIdu61cAzTL9/cQ4wB8uVUUtsFNwQk9fePI8lgn8EzAeWEM/e5gF2KjdFS5ZnMJ/YufoJ4K0C9BeXEs83sksuTVmSrp0Li4MvAl8mMffBj4AHgZ9O52Bb0KVgMk0IQoKIOuzryBQAnIEziKc5qAHGgTcpbiS28avXqft/OC3AKLCA2Ei9zbCM/cBNRR6G/g8qLlqvY6Iyek9g+ZQvB36P5eP+Ui4/qOSaEAqNprMkE+GvEku81qi+EMwlPsThDWJxwnrkwx2qfN8A/Db9EIICiPDjyi1/l/q/Rn3uV//3Z7HNiHLnVBPLVfw6xT0Be0ESa9kBfAf4GLBTrRsE7gH+Ll2u5SyOT1wTgpBViFpmOGvU1XZVsXdqluiJLF2bPcQTBc0jWfRG1DauIjZacqd2uc9S6ww9UssGLLcvbedwHEJ/Ar7N1BBukXxLtmUkQiwIM4UzYdBNopk+nsX6UeAEV6zV6Udw4n7Y9WrdHcR9tBeoMur7T01AzTaoPabFMc4Brk6zf33MZ79wNFRzqZmGu7q6jlvl5PF4TiYtC3s8nkiOQrdQnU+1/J7T7XG/VsWHQESIBREMCxOaEZfZTLcpX2L3Q9OF21uJ51hYQbwjxoiGqC2GzunS0AVmK4lD3p9VbaKTeN6JpUje26sF/nNSXqNDWG7BXALlVzzvvSVXlrGJlrAru7LnsrtsyXVQF1x0o0kheAnRLQl/dNj6SuLv1u8nbvbHlTa9SzP3acCHSE85Ulot2inep5l5B4k/AL5K4ksbH3A/8M8p9vWXWFE1vyKegrJdc2CH8v6AHvhsJ7sXyCxniSSJGUxAGYkBNC8DboPeTgCe9sLTfvjaDQRHb4CABwIeCHgg6IGgBwIetXyLgYPTFI7tsuuVMk704P8iHl+s2Uo8vPCFlAaeb1jKdUqJDbwMMaF9WekJo6TRNM1G4Hssv70bgI9xOjuS8lWsxLJ0A0BUuTlARVpoyJCmUZrsva4+bwBP0768Fbir4QLAzLuCXzHKVwP/mvTVmcB9wDnInG0i1C8ivIDyemBYxu8tAR5gumwPGgedbVofewCAvwWO25GIamBN0ntfnc+vGXO/DBiVEWGxiAXxAW8uIon+mZ0mfIvTpzLzMR01kK7Yt6l2+AvgBwn938ZicfBM8DuSDQ4PsGyoN+mrtoryYaFIqQc+TWLWsj+r5Y5iFWyBgNwQYTEhOIZNH+FiJYwnc7iN91WnG1VtdwGfIz6Nv1/VDc8E1aB2MPdfIycCR9BmsOWTwKNYswlbpEoKRYf5BIjQcWARHc3n0dFSz2irjzGth4keQ9bDIPKfjOpzwICPY0VJvKT6ZAhrQtKkeBLUnqXLlV1lBm1KK96eWdxSvcTh77owXmza1nELMwUXSlYLyAoHFUIXqPUp7s7WJJfCAzk0/t2zuCR6tfPownmeVdv8bx97zX/8t28e0x5YGw/+18UnDj93Qxj5aS7D/XtSvIELtCOxgDclvYrbEz3K7C9/tpLo290j7qPmUtnHuxnxDo37GJTsece7NO5jUDLnHe/SuI9BybbXvWwj3kclM17HoaRbp/tQUq3TvSiptqnecJHEezaqzrQSK0V5Jucu6bKmZbvWG3shSYydisM2zZiY7R5cm8Ig2KE+dfoY5BH04Gy3nBqqL8LUpLCOftk224UGlTL7DtUpZiHcmdXF3F8B6zbbetSM4KXvbit2Zoe05cftdm/SwK1oPwp2hcuq+l+TG1kvcuW5q1nCuQuTTnvTbMzzdtqqCtR8SfuLxx+3qfF5XD4lcn4KdmsD6Se9v9mlW0AvE/dlC+dCt1d3uEjifTyTVrw65RSXB/aonmumzI+mhmrNFbHcJbNeBn9Qvpx5IEru5+FJsAXtKfVJZCZ9Q59OuuQIeJP4W+AFVWDuI+3V3q/3ZLyh6HZzLNhJjhWcLEerFih6xj7uNWcaUC2VNti9Tnbgg0hkaei9xG2fnvrDraecCL/NYFvemlHhDe5DOSYh1NfeROqOTX4ncNrWcqzW8QxP87Sm+uyepq5YswMkPh4fU/uycFNuIjzTLFBdoR2KguSP8GX7jV8L7C+IJWR5VD47tlE+KTrG8nNGbwz11KpjbtF6eT/v7Qgoxbi+iCyNflnlXnrfvoHg+4uRRuHavuSuFCyWrB2SFgwqhC9T6FDdna5Jr4YEcGv/uWVwSvdp5dOEsz6ptwe9RBWJb0plyWJhaZesi+/C3LqyXm7Z13KlcJA+QW4xksRGXijP25FDPnVp2tnvONnAeJP4u5IWkBr+H2WOWc7Uar0nTTvNhdbqy3L6YPuJ5a1MVs/xYH+1mW5Y7kgRld9JTewfZBYt3Eo9A6FUV4J6k768l/hKsEytMLdvUkfuY/eXfVhJ9u3vIfdRcKut4t2Ydd5dRN5wMDy6n3eN2FhbtBWrUtvHzVJLFbZCYiOhBrc10FfA6/WnW5VKHF7oLJVWvyXEvs2KWp7Jt7j+INexwl1q/R92MTq0Lb4/L71DbOM3t4CMx7+qOWaxblJjlckO70ljRPuK5QnUR3ZOHG5FsHXco69hVJhXJaTkXs3tcKmwjt9wGmdqCbWA8lGSV+knMfXFLkay4VILbTW5RJLmGW5arj7g3qTz92QpxhyaIOzXfiP20vkdVFD2XQzeJgzwewpkP7SniISL7snji7nG4//YMDaZTE+HuAlisunVsZtGdna9KdY1WFpkepk6H9OrbLhS6crBEdzlwSbRr+74mRV2ywz0LLcS2FTeyAB+i/jmWSzb60Es8D3FXtkKs53TQf2wPNd5GPGTLr4lLF2cP8nBCLpEWTseVd2YQgKe0bt7OAjfc5jKopLollKl8sxnSe00O57KNeBhXd4HvTy73M9t6O5sQbyW3OPxdFCbWtWMWi7hYOO052r5fp7MAzaUXtDvLdjybELczSz7i+4nnadiZwgpdhxWWYWripT9hdhKP332M8mBnCZ5ToStVJndEbwmUwTpK16/YXqBze4r5HxDUkcE1sRjZphmonVncI9swTTUVm6m1dX9FmoaYbkCFnfXMPsiepO+7iUcqCOWFT7OE9klxJJTLbhLzp2wjv66Wp1S7ydYo2JWlBe3E39qptWX/PJV5LhEO2bjzsjF0tmrtYk+WD8o3kso0Va/Dn8oivtaBH8RQFXPnLBamX7Ows7XI2jVryH46uxZJo7eH2s6HJbJVqxhdJVAWR9V5dMzjOWwlHk3zWJKlk20ZZXIhlEpuaztqaT57tNnU/w6cxRHrONmuPUkw92S4R7Z2vU/95jHiA9Pak3S1I/k8KnIohF7OzhGR7UXaPKqdpG8W836xkC8B9uXwGz1+tRTYoz7D89hFN7U66E+qk/n0EZcKWzUB2jNL3Sp0jzebnoHTOOJs209n0kNyj6ZTtrG4VRPh5DKxw3ifUtvdowl5R3J7L+ScdT6cpQ7Uu0K96q89IaH9SWa3Q8H3sfhoz6Ensk1rgA8V4Jw65/C7YvcQbtHqTi/5SeTkK5F6oRtTpGlXtgj7Z3lAFSqq5/45XFc+56zTH0jbtYfSo2k0rUvTqqOajoEVMbWV+ISh3dp5duVbiO9P0djsp8dsXd3tOTa0DoROBw3iMYcisVurGHMRPfvJrz9At5K77/n+eegm2+f6oLJ6s+nh+ZQV3ZXiQZfPHo+TB+snkkS3U/s/lRDv0MTngQw94j05nNOuPG0z2zXnck5daXpjtxCfcEK3cq9RZbAPZ0Pd96g2YT/AurV78YtCWMSdadwURoabmgtOne1OxGohujF6VWPa47AC+3LoEpLmfqezfh/MwrK0Hw6dxOPUi4WhjvtUjtffnkZQ/BTPD5zuPvTO0h6bNOHodVC3Sk2Ic2FfhnqQSlRzeQjps4J3au0hwTWxTxXAXN6Up5vPqyvPBdetVTSnFbKL/A/S6GL+Q3v8JI5wyrWsH9QaYneWlTi53nSlaExOLYdkId5KbpEE+SjXdCJsl/Ebs/z+gTS9vK4cRCJdu7RfZB6d5TyvTXFd3RnO+41ZzrNXnc/RORhPmVioM6L7sUbZdqa7F///ANythmrRD02kAAAAAElFTkSuQmCC) no-repeat;background-size:100% 100%;height:160px;width:170px;'></div></td></tr></table>\"");
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setting.setBlockNetworkImage(false);
				String title = mWebview.getTitle();
				setTitle(title);
				// Each clearing branch runs after the new page has loaded, so that page becomes
				// the only history entry and Back then finishes the activity.
				if (isDelete) {
					mWebview.clearHistory();
					isDelete = false;
				}
				if (isReLoad) {
					mWebview.clearHistory();
					isReLoad = false;
					isZaiPaySuccessPage = false;
				}

				if (isPaySuccess) {
					mWebview.clearHistory();
					isPaySuccess = false;
				}
				// Message 3 hides the overlay and resets flag once this page is done.
				mHandler.sendEmptyMessageDelayed(3, 100);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Back navigations skip the overlay; every other load shows it until message 3.
				if (!flag) {
					mPb_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Alerts appear as a toast and are confirmed at once, so the page script goes on
				// without a dialog.
				Toast.makeText(MallActivity.this, message, Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Returning true consumes console messages, so they are not passed to the default
				// logging.
				return true;
			}
		});

		// Filled in by message 1; before any login the default "" gives "phone=" with no value.
		// The number is appended without URL encoding.
		String phone = SharePrefUtil.getString(MallActivity.this,"phone", "");
		mWebview.loadUrl("http://wx.shop.example/wapapp/shop_index.php?phone="+phone);
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here, and the method returns false for every key; the else
        // belongs to the inner canGoBack test.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            if (mWebview.canGoBack()) {
				flag = true;
                mWebview.goBack(); 
            } else {
            	finish();
				overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
            }
        return false;
    }
    
	// 1: store the logged-in phone and broadcast the login, 2: go back in the web view, 3: hide the progress bar
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// msg.obj must be a String; it is saved as "phone" for the next index load, and
				// the login broadcast carries isLogin=true.
				SharePrefUtil.saveString(MallActivity.this, "phone",(String) msg.obj);
				Intent intent = new Intent("com.login.status.change");
				intent.putExtra("isLogin", true);
				MallActivity.this.sendBroadcast(intent);
			} else if (msg.what == 2) {
				// Unlike the back button, a goBack from script does not set flag, so the overlay
				// shows during that load.
				mWebview.goBack();
			}else if(msg.what == 3){
					// During a back navigation the overlay was never shown, so only forward loads
					// hide it; flag is reset afterwards so the next forward load shows it again.
					if (!flag) {
						mPb_layout.setVisibility(View.GONE);
					}
				flag = false;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can time each visible session; onPause
		// reports before super.onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

    
    /**
     * Methods called by page script; each only builds a message for mHandler and returns.
     */
    class DownloadHelper {

        public void NewLogin(String phone) {
        	// For example, NewLogin("123") sends what=1 with obj "123", which message 1 saves and
        	// broadcasts.
        	Message msg = new Message();
        	msg.what = 1;
        	msg.obj = phone;
        	mHandler.sendMessage(msg);
        }
        
        public void goBack() {
			mHandler.sendEmptyMessage(2);
        }
    }
}

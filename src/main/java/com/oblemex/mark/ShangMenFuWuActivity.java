/*
 * Hosts a WebView that shows the service pages and drives the activity from them. Page scripts
 * call the DownloadHelper bridge, which turns each request into a Message for mHandler so that
 * loads, closing and the jump to IphoneDetailActivity run on the UI thread. The WebViewClient
 * keeps the allowed host and local file pages inside the view and hands all other links to outside
 * apps. It also shows a progress layout while a page loads and calls page script functions when
 * loading ends. The flag, t and is* fields are shared between the bridge, the client callbacks and
 * the handler, so the order in which they are set matters.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.tools.ApiUtil;
import com.oblemex.mark.tools.NetworkUtils;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShangMenFuWuActivity extends Activity {

	protected WebView mWebview;
	private RelativeLayout mPb_layout;
	private TextView mTv_title;
	private WebSettings setting;
	/**
	 * Value passed as the third argument to offlineXKT; after an offline page loads,
	 * onPageFinished hands it to the page's Get_T function.
	 */
	private String t;
	/**
	 * True while a back navigation is running, so that onPageStarted leaves the progress layout
	 * hidden; message 110 puts it back to false after the page finishes.
	 */
	private boolean flag;
	
	private RelativeLayout mBack_layout;

	/**
	 * While true, every finished page clears the WebView history.
	 */
	public boolean isReLoad = false;
	public boolean isSetWebPageTitle = true;
	
	/**
	 * When true, the next finished page clears the history and then resets this, so back cannot
	 * return to pages loaded before it.
	 */
	public boolean isDelete;
	/**
	 * Set once an offline page has been loaded through message 4; from then on every finished page
	 * calls Get_T.
	 */
	public boolean isStartOffLine = false;
	
	/**
	 * Endpoint that getPartPrice queries, sending the requested key as the "key" parameter.
	 */
	private String getPartPriceUrl = "http://ui.repairshop.example/part_android/price.php";
	/**
	 * Runs each request from the JavaScript bridge on the UI thread. Codes 1 and 3 close the
	 * activity with the back animation, 2 opens IphoneDetailActivity, 4 loads a local page, 5
	 * loads msg.obj as a URL, and 110 ends the loading indicator.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				finish();
				overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
			}else if(msg.what==2){
				Intent intent = new Intent(ShangMenFuWuActivity.this,IphoneDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
			}else if(msg.what == 3){
				finish();
				overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
			}else if(msg.what == 110){
				// Example for a back navigation: flag is true, so onPageStarted never showed the
				// layout and it is not hidden here; flag is then cleared so the next normal load
				// shows and hides the indicator again.
				if (!flag ) {
					mPb_layout.setVisibility(View.GONE);
				}
				flag = false;
			}else if(msg.what == 4){
				String url;
				// Local pages come from the saved-files directory when the "isCopy" preference is
				// true, and from the bundled assets otherwise; msg.obj holds the page name
				// followed by its data.
				if(SharePrefUtil.getBoolean(OblemexApplication.getInstance(), "isCopy",
						false)){
					url = Utils.getSaveFilePath();
				}else{
					url = "file:///android_asset/html/";
				}
				isStartOffLine = true;
				mWebview.loadUrl(url + (String)msg.obj);
			}else if(msg.what == 5){
				mWebview.loadUrl(((String)msg.obj));
			}
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the layout when the keyboard opens and keeps the keyboard hidden on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.myrepair_layout);
		initView();
	}

	private void initView() {
		findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
		mTv_title = (TextView) findViewById(R.id.actionbar_content);
		mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back moves through the WebView history first and only closes the screen when
				// there is no earlier page.
				if(mWebview.canGoBack()){
					flag = true;
					mWebview.goBack();
				}else{
					onClickBack();
				}
			}
		});
		mWebview = (WebView) findViewById(R.id.webvieww);
		mPb_layout = (RelativeLayout) findViewById(R.id.myprogressbar_layout);
		setting = mWebview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDatabaseEnabled(true);
		// Geolocation permission data is stored in the app's private "database" directory.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		setting.setGeolocationDatabasePath(dir);
		setting.setGeolocationEnabled(true);
		setting.setDomStorageEnabled(true);
		// Page scripts reach the DownloadHelper methods through the object named "AndroidWebview".
		mWebview.addJavascriptInterface(new DownloadHelper(), "AndroidWebview");
		setting.setUserAgentString(OblemexApplication.USER_AGENT);
		// Network images stay blocked until onPageFinished, so the page text appears before the
		// images load.
		setting.setBlockNetworkImage(true);
		// 0 means no network connection
		if(NetworkUtils.getNetworkState(this) == NetworkUtils.NONE){
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}else{
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel") || !url.startsWith("file:") && !"wx.repairshop.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Always returns true, because every URL is either loaded here or handed to
				// another app.
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e("webpage", "onReceivedError");
				// Replaces the failed page's body with a table that centres a single embedded
				// image, 170 by 160 pixels.
				String error = "javascript:document.body.innerHTML=\"<table width='100%' height='100%'>" +
						"<tr><td align='center'>" +
						"<div style='background:url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAWIAAAE4CAYAAABhSfnrAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAADxqSURBVHja7L17dFvlnff7keSbfJUdJ3HuDiRcEkLNpTBw2oVhXnjLogPZU/rSQw+nyWKGlvd0StLLHHqDMG/v0zbQdtoZZjiEcqYzvEO6KaecdpUFOIseOtAChtShgYQ4JjfH848s21a0/pEd2ZGfP+Z0fgN+M+iIuNx8lnb+gSQ+6Y2Oe0XXdH0Ml3Cq1g9pFy/j4ehWFPrYEWEodjbgzSl0z8RWqQfdGfZC2F5hg3bNhvc3l1fw/FeTcAFmBsWsDzuSLRjB0nHWqVj2kl6Ff8WsE4tW8zTHE2CzC0jvYqXhvoj2zJGzU7Q3oJ0J1stoqnJX1Trk9/EWd2RfXvxhZL6HcFUqdFHYq/X7DkfCfU7nlpx59BRaPKDHfvH/aCwq4HefO5Ssb/bdWuKxG/NN/XS9fW9qZ1ZmtrmsTo4wO8B2oH74kn/qb3G4kMXsZeMrfKsbxI1L2eMbg3ZiH2wxM3xhlRhBKEJTfonWP7bkb5nfs3pB0D6YW3ZrmR5uT2b+oF4hZx7G5Fv74G0Nnz+Zi9xdfXLc17U2qO7Si0wHPOamEzS+jD3lYnodg4ZKe9IJnMKQIDOqAAApK4Ei8sDsb3xaevPN8ZObyxgBRVYBiHpO0bG+I4+MXlCOoHWE4xaHBMYBmNPa2W6Aw4CZxOcqP2zvYZ5TnKbi5UmcZ4qzOpD4gr3zMXr1LVvCMaJSuVn0eSezvMH+4XyhZ7XSWeOakYDJ1uAdLMJ0D0T0HPXs6I3yh6P7sVkI7KLsYAxHoxRjGvlTh/7yLqTHJ6TBr9MfZDrVW5bjV8Wrt0yRiyxv4zdYh+wbXU2TbXBtX0Ja8+lXbxnWGP3YDXLX5ae2oKsRxfp8acgA+n9c7A3hCUr1m5d6xq3ZtTjlNNT/M3xS2+xlIv9xkpr5pq1S2X43WxmT0fKIAZ9jvMNeiihNVJ0tV/y/vTXAtBn2RN2n36BXw43xXjRDtH2mC+Xgsy8r+AY3aLUv/zv4CBPyqgSbV6QjF8v9EP4dHUfXQyLqh3brU6sP0Zd7vTG5rYfJqLl/pHWjl/05EP7WQ0wCCk3FJ+zZwsKQgGhxiL4C5ydaaHU6WgbmLEqYsXCBnPftXLXnZN+ur4HEaTpOUWwuvVyhcZqFbrwmiYfNzf70t7c3Wg/r9NDGCfY/NWjDrVY34kQl6VPgmO6OFqM2BVZkl/xtRnD6SNDfdJ0ktL2pX9RyxXbS5qlcfXuP+sdNR4sbUvc9p1Cu/jmzztw2e7ZnYPv+jaVzAUzQ0POZtOZwEQ5tWv/4ClKOV2Mzg50KaF3bI9fwDDc/aYdX3PHoP9NKN7Dx3QlSTg9sflwH3fbEpWgyWkyW93kufMbF9xDHtJJVSTr3fJK0aGx6PKFJD1yR85lRPYMYKfFkm8jMq+lMsNsAyuPbKKYMNoo5KgGgj8BCHT3Zh1Q13wX6a2zWMOqnzS8aqzMT1vSdbYuH9iarWkQ4B/AaoXTX90ucw9AmhlEkbT0y2GfpHA3r6XsyXB3yUOsc1BQ0eRvmKC3Ol1jbwYB5plH3WcIpeuw/7hQ6b0y7KlA/P0rX9q+Dfv0VrKtuk4IMsn2hvxWVmWqS7JUzJcifVtMu+3W9BS9f3S7nAZLJsSPmlXSirpt9eRBcYzOfIG3XcZOJ8XcdcfBIHdupbKt3F0QutY9jSHq7nJ6sVYnCIyCjvr+O5EFHlYXanV2/k65erb4eY7Dcp/XtzM1QdvQdtuzXMbT5ElnJpz/VUbxvptbC3exCVfnWqnpqWmp5WJZhzS02cnaUeXkXBrG5JpTTstp1ZjN0HaUbjpOhm0P0K2Nfo++ezd6UW/C3kyzmZK7L+Bg6Kbqv5E6MLNz7GfKnJPXSMUrhuHl4CEuNmssMnYvpgsUxxPHzKm0SsFnrH9JRjqS2oTOjfNw1Dx51TYZelntcwRvd8GlZdr69jH/Jzz73Q0nPqN+MHMHGXNKPqzHB7n0clmjPfDCj8Ryl2DvXbxJTHFtTCzbsJT0LwvTf1pVt0F1uRxWdyD1WWnR/vS2vYP1XRbi9A7bDD85nHRHcs8KK3kRG+6q7f97gnB+e/vJAY4c8/5z80eL4FSz8lXq8J7k1lXDjvlfurtUk8TPGAtchM9UHV9qyhtXhmLaO+9fQ2b7Mk4D9zNBZtczaEd6TVpXNDfNjWIs6qU1ZVv/RpKL8jKvMv81H9NbvS3m1cZDrcYwNTnvROuEbiN8vyeWLMFc9+P4KgfFRoAsx0jqeuqbE/i34vpJ7vb/f74F/OpZe+KnF90kp+QcV1UrNLCC3VX7VwdFbl1AgPE3dWsfydeDdWNHqtcKzFnXQm4G4nZZ6AuzNq/xvvr/oZ+nrSFHQrWT/FfkXo4Ds9k/pRhvFKHbDXsoiyL9PyHd+zvM25tprbHGpzgxeMo/3EGvrF+t9xv/9rRX+XJUC4sK6kGYmF8ANfgVzlZbL8ZXhRPOXrrBm+BHe6XNNoW5wsq53dfn9fZfI6/vQ2fB63nmXdkNU3rT0ph0t/99BHlTGvU2YlyA4R2kEdx6yy2fqanJAjz1wSS/zfc5Hf+0OzpVrfnNCw1sy8c4d2zwK5MukFtTr9QknR2YujuO7w5XQxwt9X/Kr1K+Pp62J3bP+X3dGxX+vPOtdhIDhHEx6zdLS+Pe4dD/m2cAbVIY3nv1rLmbQqeF/aA/aOjvrsg28jN5fu63PhLFRfFl9g5YG9d1YxiI/n3LA0++HknTubuMvu/43dy7oqT/KoePu5lzs3ZNTsX/JnyX/2DXfZ3/bXj6Y/1s+Jn/y1a2/cD/nt9f36xaZ3YxrCqW+6+8rXNT/jNdz/IT5fHXnHHjLXG7XS8PEmvsYvRaqMdbHVDeSe2d3dvQdfnPZyZnJJvhyhz2Ixh4v1CqG3vFsKYS8J7T/Frk33/UT+1FIdBt5kF3RDR/PzU1ZVeoXm+ZyZ+zLYHzhaLm8bhrTn5ZJznvl9Wd5JVPtxtKjPBZ9L+XxzHYkesBRd5eH/5b+mRHIbl4tzXS6ymxCQiDZ3NO4VBuaIa6evlC7KLsZwefHP5jvCzWBdD9SHt2JarxL1l2+OLLW99q8PtPMuNu4LQX9UAmLnjZHpw66A09OcPx4E3Fvrzo2Ppzc9R1lzJ9/5kqsjRLYUg0QAnYyxCGyM3vMlxrdqyEB8ufJ+w2mSnWQN3XRs5b3Zoc3Z8jfsDcFAvSn4dY7RdgPoxDQrv4IE2t/Z1e/O9VhhuOK+Z3+UUzPv/JI/Y4Zi8X1EDt7S9gW0vm4b0iWgq+72+F5SRKFi57/vKprm3IrX1XHsJjEyCM8Blxxs3N4o7MAq1l8pWWV/IAJ5d+jXdRDFtqdNNdSZ7kXBy+vWOhS/gGWu3i2o7iZ0tUNVXCmVD1Bv8W6jTfRS/Ghnz5dpt6rU+pFZM+KsP3U2yZBqkkjt4xFYd1xyXKH0a0JOYhWxQ+m1yrJMgRlEH39XPQ8adSaf/f1w1Tow1uCrKsyLXTu1VfJJd4mCxzs7vr35yo6hqlMHoWkX/D+eRnqMptxM9HMkzXatVH/0/ZbnjNtUyq/DN+/55Rv7ybqtSbYmDYbpYo1t3C6d59aRGE+Ch+DwR1X9KHOmzg3+lMgqS6oC2sPb9pesXYS/X7dVxxTW63+3Su9aBD9Wqrk4wv3/QXQUOg2QSPPGDT0Y5XAf0wZe3lKzr3y4bgBUafctbIJgxwA9Y4sR3zf9tfFWQH4+Ky4XCK7TpwI6cYp7+6+k4r09Cv9uGBMW+fvXtlvRy1WA1qXwxx+aB6HHp0Th1I1Ov2ht6y/2mt9p/ZbnZ3/Wuu9t2pR+ALBuYLmP0t8J3Y76g1Xb7QxaGN/P61w0vJTdGxxdNW+f47Ok0f/i0qdT0qG6G1iSSZoWrKhzbtQ+s5cbe0W7OW7vzp2ff1qa0HMtu8lbnq4y9cG6vU6O7xd62YWtfqMZp7azrlAEx7JepNOkhxtrl7nXO3e5+jU1TvNtQz1V7G8+ttAvOZ2fiVm4LUQEnw8Sh/zvy1/tz/BaOWmj09tXzFs7uiFq8+Nc5ZkwMzLT7aKbWKVtqSS8QCOdl2CNKwuqpZe5Rz7tkesNLWQ7nxsnlvCY3tMZeHcQdaoIdkhZvzyt8PDG6Kte2hB7Qz8W6oF0wxUuVPjCUdo8rIo5tdq6lpaXgzxz4kWeKsaK5dbo/VbQzbUYy7isRA1pIY++ua+G1rUkrJoPm3rUQ96VjJVmw7Hu0NTNPzsjeSGnq3+qbPNXK4/6xV7YiYdbS3wKpRaamhR+/z2Zhf74aHZXdyo5JPrgTQ8sRUbuEzenhyPNdgtXDrmg34tnNv9DRXC9I4JAwh9d3v/8hh7k9kHqemYtyYlfvqNn/fMnsG+yWTwNF4GY2Slr/lh+KjNzcDXZ/ppeG54PcKGPeq8sTmmqMtFmHQGCqDlaV5ZZyVUvV56EUj+J1+YZ5RftF69vFDRvNVuH/WcuC5W6gX+GShg+pK8JZWYRYhFiEON6sVAH0/kk5+DuUjo+dRxtLAfuVRDTgRm2Xzq0rdf47hXk3+f6kpyB3HKHs/UZRV8WfZaFNavcxnrQrjtHfIp5lbK+3+7VhnFMm+NZ8tnT/lwdw5bK3EyeCmYbbrEx9tlLBZhp7pHG9QzB/h5fvoMqdDgx4PFW5m4J2zmfttSGfm1r4t8NyCdc+z7ehOfNNOTdTVm4i1rH5ylOu1hPdNcbkpyGnxZyF5Q1k9r7m1nE61WhNuc2HR3Jw9YPXz+UntPHzJx5JhKvfPrq03P7qlA3eBaIo7O+BKJWXVbfUzl+VQM9RNnH0PKt7e3mVqR9rHm0w9L2PJkTdeO9dJrVt4vdEMYlIy6/UP9mLLdp1GlCWKrPEjnQx8WYa0O8Lu3nXR8xDeyh8V1j9/y8/dxBe7XuCh9RY90uIDZwFUrG7YSRsWJNsHYYmrrDyeLh/WzQNHZaTeG/8XKfM5p2N1lNi9vb21aPz5zNNwRkvZBi10s9gOaGcz8JB1jMVIT/bhPpyyXl7AQGZ2XnX5aYyoqt8unYOn0vT1IdyZb3J7qfdG/NdPFLtzdj/tjEt0BF9QzBQUaQT6mSSrlb0lw4i2Mi3B6q/IRCtU6ev7Z64ERCIhLa7tGb0g0a+1SpW07Mp0TvpcLYyO4ZotLtk6WTvvVhxRaQvc4LXX7Ej0mpbZ3erTCtLF5X7bkd62Dr1tM9RRS6NF0KGfI6Y/nHlFlP7+YZMz9BfSCsjrA6OYkRyoeEKU6cyN8XvlK9qqNQ/5UEBJDYeKpE+qb9mk2DT0lv2rLvwtsMyJiqc60ZHXP0H5C5yjpVMbhQyIuuvkzc2lsf+zXbaJ9QZHLq2vVXiIvZaS1LU+8qnTB4TjlmoKQCydSM2wRmaqB5quqMVFdIUpF7X2JZq4PoavCS5j6L5Y0ZSdxXSlOE0Wb+CF9pgl9Z1PQNTo90ltsfv/+5xvPgtE3qfJFWq/tmbjfnvfo9iKv/Pw+gnfbTCFpRlDo4UMqKN6R+Z1Q2rKTFujnlqqtbJ3/ohj9mu/7mPxKx3SxvSTk3R4Az5zrYcXPK3xS1F+VnKejY8j/ysq6KN7c1D03NgJzFH0yGyTbq4LiHQr+cdlG3/PO3xgfeSs9VJlB+rE1FtQjUbXMWYb8yLOpVbk7WG7ly40s10Y7sv15/w+Hz/JVf6z1HWjcAAAAAElFTkSuQmCC) no-repeat;" +
						"background-size:100% 100%;height:160px;width:170px;'></div>" +
						"</td></tr></table>\""; 
		        //错误页面; 
				view.loadUrl(error);
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Lets the images blocked during loading download now that the page is finished.
				setting.setBlockNetworkImage(false);
				if (isSetWebPageTitle) {
					String title = mWebview.getTitle();
					setTitle(title);
					mTv_title.setText(title);
				}
				if(isDelete){
					mWebview.clearHistory();
					isDelete = false;
				}
				
				if(isReLoad){
					mWebview.clearHistory();
					isDelete = false;
				}
				if(isStartOffLine){
					// Passes the value saved by offlineXKT into the page's Get_T function.
					mWebview.loadUrl("javascript:Get_T('"+ t +"')");
				}
				if(url.startsWith("file:")){
					// Every local file page gets its Attrclickphone function called after it
					// loads.
					mWebview.loadUrl("javascript:Attrclickphone()");
				}
				// The 150 ms delay keeps the progress layout visible briefly after loading ends,
				// and message 110 then resets flag.
				mHandler.sendEmptyMessageDelayed(110, 150);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!flag) {
					mPb_layout.setVisibility(View.VISIBLE);
				}
				
			}

		});
		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true consumes console messages, so page logs are not passed on to the
				// default handling.
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Page alerts become short toasts. confirm() lets the page's alert call return,
				// since no dialog will be shown.
				Toast.makeText(ShangMenFuWuActivity.this, message, Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants location access to every origin that asks, without remembering the
				// choice, so each new request is granted again.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		// With no "url" extra the default service page opens under one title; otherwise the given
		// URL opens under the other.
		String url = getIntent().getStringExtra("url");
		if(TextUtils.isEmpty(url)){
			mTv_title.setText("上门服务");
			mWebview.loadUrl("http://wx.repairshop.example/wapapp/newrepair/iphoneModel.php");
		}else{
			mTv_title.setText("支持机型");
			mWebview.loadUrl(url);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same history-first back handling as the on-screen back button, except that here the
			// screen closes directly instead of going through onClickBack.
			if(mWebview.canGoBack()){
				flag = true;
				mWebview.goBack();
			}else{
				finish();
				overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
			}
		}
		return false;
	}
	
	/**
	 * Methods exposed to page scripts. WebView calls them on a thread other than the UI thread, so
	 * each one posts its work to mHandler or runOnUiThread instead of touching views directly.
	 */
	class DownloadHelper{
		public void tiaoZhuan(String url) {
			Log.e("webpage", "url = " + url);
			Message msg = new Message();
			msg.what = 5;
			// Appends the current network state as netType, using "&" when a query already exists.
			// For example, "a.php" becomes "a.php?netType=N" and "a.php?x=1" becomes
			// "a.php?x=1&netType=N".
			msg.obj = url.indexOf("?") >= 0?url + "&netType=" + NetworkUtils.getNetworkState(ShangMenFuWuActivity.this):url + "?netType=" + NetworkUtils.getNetworkState(ShangMenFuWuActivity.this);
			mHandler.sendMessage(msg);
		}
		public void openXianKuangTu(){
			mHandler.sendEmptyMessage(2);
		}
		public void goBackHomePage(){
			mHandler.sendEmptyMessage(3);
		}
		/**
		 * Loads the local page named by pageName followed by data, and saves tt so onPageFinished
		 * can pass it to Get_T.
		 */
		public void offlineXKT(String pageName,String data,String tt){
			Log.e("webpage", "name = " + pageName);
			Message msg = new Message();
			msg.what = 4;
			msg.obj = pageName + data;
			mHandler.sendMessage(msg);
			t = tt;
		}
		public void switchXKT(String name,String phoneId){
			String url;
			if(SharePrefUtil.getBoolean(OblemexApplication.getInstance(), "isCopy",
					false)){
				url = Utils.getSaveFilePath();
			}else{
				url = "file:///android_asset/html/";
			}
			// Builds the same local base path as message 4 and loads the page with the phone id as
			// its only query parameter.
			mHandler.sendMessage(mHandler.obtainMessage(5, url + name + "?phoneid=" + phoneId));
		}
		
		public void getPartPrice(final String key){
			// With no network this only sends message 1, which closes the screen; no request is
			// made.
			if(NetworkUtils.getNetworkState(getApplicationContext()) == NetworkUtils.NONE){
				mHandler.sendEmptyMessage(1);
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RequestParams params = new RequestParams();
						params.add("key", key);
						ApiUtil.get(getPartPriceUrl, params, new JsonHttpResponseHandler(){

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								Toast.makeText(ShangMenFuWuActivity.this, "请检查您的网络链接", Toast.LENGTH_SHORT).show();
							}

							// a failure with no body or a JSON one (the server can't be reached) comes here
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								// Sends failures that carry a JSON body, or none, to the string
								// overload, so every failure shows the same toast.
								onFailure(statusCode, headers, (String) null, throwable);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// The JSON reply is sent back to the page by calling its partInfo
								// function.
								Log.e("webpage", "response = " + response.toString());
								// pass the JSON text as a properly escaped JavaScript string literal
								mWebview.loadUrl("javascript:partInfo(" + JSONObject.quote(response.toString()) + ")");
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								// A reply that is not JSON arrives here and reaches no page
								// script.
								super.onSuccess(statusCode, headers, responseString);
							}
					
						});
					}
				});
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Each onResume is paired with the onPause below, so MobclickAgent gets both ends of every
		// visible period.
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	public void onClickBack(){
		Utils.closeSoftInput(this);
		// Hides the keyboard first, then closes the screen through message 1 after 100 ms.
		mHandler.sendEmptyMessageDelayed(1, 100);
	}

}

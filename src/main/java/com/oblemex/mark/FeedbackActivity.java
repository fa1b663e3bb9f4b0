/*
 * Collects a feedback message and a contact (email or mobile number) and posts them as a UTF-8
 * form to a feedback server on a background thread. onClick validates the input, shows the
 * progress bar and calls SendPost. The worker thread reports back only through myHandler, using
 * what codes 0 (success), 1 (failure) and 2 (close after the back tap). myHandler runs on the main
 * thread, shows the result, closes the screen where needed and always hides the progress bar.
 * close() finishes the activity with a slide-out animation.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.tools.NetworkUtils;
import com.oblemex.mark.tools.StringUtils;
import com.oblemex.mark.tools.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private EditText mEt_content, mEt_contact;
	private TextView mTv_send, mTv_action_title;
	private RelativeLayout mBack_layout;
	/**
	 * Set by the worker thread when the request starts and read there to work out the minimum
	 * progress display time.
	 */
	private long start_time;
	private ImageView mBack_iv;
	private ProgressBar mPgb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		initView();
	}

	/**
	 * Hides the first action-bar image button, shows the back area and wires both the send button
	 * and the back area to this activity's onClick.
	 */
	private void initView() {
	 
		findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
		mTv_action_title = (TextView) findViewById(R.id.actionbar_content);
		mTv_action_title.setText(getResources().getString(R.string.feedback));
		mEt_content = (EditText) findViewById(R.id.new_feedback_content);
		mEt_contact = (EditText) findViewById(R.id.new_feedback_contact);
		mTv_send = (TextView) findViewById(R.id.new_feedback_btn);
		mTv_send.setOnClickListener(this);
		mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_layout.setOnClickListener(this);
		mPgb = (ProgressBar) findViewById(R.id.checkupdateBar);
 
	}

	@Override
	public void onClick(View v) {
		// The checks run in order: network first, then empty content, then contact format, so only
		// the first failing rule shows a toast.
		int id = v.getId();
		if (id == mTv_send.getId()) {
			if (NetworkUtils.getNetworkState(this) == NetworkUtils.NONE) {
				Toast.makeText(this, getResources().getString(R.string.feedback_no_net), Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(mEt_content.getText().toString())) {
				Toast.makeText(this, getResources().getString(R.string.feedback_no_empty), Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmail(mEt_contact.getText().toString().trim())
					|| Utils.isMobileNO(mEt_contact.getText().toString().trim())) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// The message is sent as typed, while the contact is trimmed so that surrounding
				// spaces do not fail the email or mobile check.
				params.add(new BasicNameValuePair("msg", mEt_content.getText().toString()));
				params.add(new BasicNameValuePair("contact", mEt_contact.getText().toString().trim()));
				// The progress bar stays visible until myHandler receives the worker's result
				// message.
				mPgb.setVisibility(View.VISIBLE);
				SendPost(params);
			} else {
				Toast.makeText(this, "您输入的电话或邮箱格式不正确", Toast.LENGTH_SHORT).show();
			}

		} else if (id == mBack_layout.getId()) {
			Utils.closeSoftInput(this);
			// The 100 ms delay lets the soft keyboard start closing before message 2 finishes the
			// activity.
			myHandler.sendEmptyMessageDelayed(2, 100);
			 
		}
	}

	 
	@Override
	public void onBackPressed() {
		Utils.closeSoftInput(this);
		close();
		super.onBackPressed();
	}



	
	
	/**
	 * Returns true at once; the real outcome arrives later as message 0 or 1 on myHandler.
	 */
	public boolean SendPost(final List<BasicNameValuePair> params) {
		 
		Thread sendthread = new Thread() {
			public void run() {
				super.run();
				start_time = System.currentTimeMillis();
				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				HttpConnectionParamBean paramBean = new HttpConnectionParamBean(httpParams);
				// Both timeouts are 10 seconds, so a stalled server ends in an IOException and
				// message 1.
				paramBean.setConnectionTimeout(10 * 1000);//设置连接的超时
				paramBean.setSoTimeout(10 * 1000);       //设置socket超时
				try {
					HttpPost httpPost = new HttpPost("http://feedback.example/wapapp/recv/CreateFeedbook.php");
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = client.execute(httpPost);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
 
						long end_time = System.currentTimeMillis();
						long cha_time = end_time - start_time;
						// Keeps the progress bar up for at least 2 seconds: a reply after 500 ms
						// sleeps 1500 ms more, while one after 2500 ms is reported at once.
						if (cha_time > 2000) {
							myHandler.sendEmptyMessage(0);
						} else {
							sleep(2000 - cha_time);
							myHandler.sendEmptyMessage(0);
 
						}
					} else {
						myHandler.sendEmptyMessage(1);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(1);
				} catch (ClientProtocolException e) {
					myHandler.sendEmptyMessage(1);
					e.printStackTrace();
				} catch (IOException e) {
					myHandler.sendEmptyMessage(1);
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(1);
				} finally {
					// Runs on success and on every failure, releasing the client's connections
					// after each send.
					client.getConnectionManager().shutdown();
				}
			}
		};
		sendthread.start();
		return true;
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage can touch views
	 * that the worker thread must not.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Toast.makeText(FeedbackActivity.this,
							FeedbackActivity.this.getResources().getString(R.string.feedback_success), Toast.LENGTH_SHORT)
							.show();
					Utils.closeSoftInput(FeedbackActivity.this);
					close();
					break;
				case 1:
					Toast.makeText(FeedbackActivity.this,
							FeedbackActivity.this.getResources().getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					close();
					break; 
				default:
					break;
			}
			// Runs for every message code, including 2 and unknown codes.
			mPgb.setVisibility(View.GONE);
		};
	};
	
	  private void close() {
		  this.finish();
		  overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
	  }
}

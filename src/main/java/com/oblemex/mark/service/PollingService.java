/*
 * Each start runs one polling pass on a worker thread. Entries of the form "orderId-progress" are
 * read from preferences under "orderId", their ids are posted to CHECK_ORDER, and the reply is
 * turned back into the same form. When the reply differs from the stored set, the handler shows a
 * notification and stops the service, and orders whose progress reached 40 are dropped before the
 * set is saved for the next pass. When nothing is stored, the pass cancels the polling schedule
 * through PollingUtils instead of making a request.
 */
package com.oblemex.mark.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.oblemex.mark.MainActivity;
import com.oblemex.mark.R;
import com.oblemex.mark.bean.OrderBean;
import com.oblemex.mark.tools.OblemexConstants;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.StringUtils;
import com.oblemex.mark.tools.VolleyLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingService extends Service {
	/**
	 * Passed with this class to PollingUtils.stopPollingService when no orders remain.
	 */
	public static final String ACTION = "com.ylc.service.PollingService";
	private NotificationManager mManager;
	private Notification mNotification;
	private SharedPreferences mSpf;
	private String time, newTime;
	private String url = "http://203.0.113.10/notice/?lasttime=";
	/**
	 * Stored order entries read by threadRun; the response callback compares its new set against
	 * them.
	 */
	HashSet<String> set;
	private String msg = "";
	/**
	 * Comma-separated order ids, built in threadRun and read by getParams when Volley builds the
	 * request body.
	 */
	String ids = "";
	/**
	 * Created while the service is constructed on the main thread, so handleMessage runs there;
	 * the response callback uses it to post the notification.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					showNotification();
					break;

				default:
					break;
				}
				// Every message, whatever its what, ends the service once it has been handled.
				PollingService.this.stopSelf();
		};
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		initNotifiManager();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (mSpf == null) {
			mSpf = getSharedPreferences("messageTime", MODE_PRIVATE);
		}
		time = mSpf.getString("time", "0");
		url += time;
		// The network work starts on its own thread, and onStart returns at once.
		new PollingThread().start();
	}

	private void initNotifiManager() {
		mManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.app_icon;
		// Template carrying icon, ticker text, sound and auto-cancel; showNotification copies
		// these into the builder.
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "乐乐达";
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	}

	private void showNotification() {
		mNotification.when = System.currentTimeMillis();
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent that each
		// notification updates rather than adding a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.defaults = Notification.DEFAULT_SOUND;

		// The built notification replaces the template, so later calls read the icon, ticker and
		// defaults back from it.
		mNotification = new Notification.Builder(this).setSmallIcon(mNotification.icon)
				.setTicker(mNotification.tickerText).setWhen(mNotification.when).setDefaults(mNotification.defaults)
				.setAutoCancel(true).setContentTitle(getResources().getString(R.string.app_name))
				.setContentText("您的乐乐达手机维修有新进展了，马上查看").setContentIntent(pendingIntent).build();
		// Id 0 is reused, so a newer notice replaces an older one instead of stacking.
		mManager.notify(0, mNotification);
	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			threadRun();
		}
	}

	private void threadRun() {
		set = null;
		set = SharePrefUtil.getStringSet(PollingService.this, "orderId", null);
		// A null or empty set means there are no orders to follow, which leads to the else branch
		// below.
		if(set != null && set.size() > 0){
			Log.e("mark", "set = "+set.toString());
			ids = "";
			for (String temp : set) {
				OrderBean bean = new OrderBean();
				// Each entry is split on "-": "12-20" gives order 12 at progress 20.
				String[] str = temp.split("-");
				bean.orderId = str[0];
				bean.jinDuId = str[1];
				// Builds the id list: {"12-20", "15-30"} becomes "12,15", in the set's iteration
				// order.
				if(StringUtils.isEmpty(ids)){
					ids = bean.orderId;
				}else{
					ids += "," + bean.orderId;
				}
			}
			StringRequest getOrderRequest = new StringRequest(Request.Method.POST, OblemexConstants.CHECK_ORDER,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.e("mark", "ds "+response);
							try {
								// Volley delivers this callback on the main thread; the reply is
								// read as a JSON array of objects with order_id and progress.
								JSONArray ja = new JSONArray(response);
								// An empty array saves nothing, so the stored set stays as it was.
								if(ja.length()>0){
									HashSet<String> tempSet = new HashSet<String>();
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = (JSONObject) ja.get(i);
										OrderBean bean = new OrderBean();
										bean.orderId = jo.getString("order_id");
										bean.jinDuId = jo.getString("progress");
										// The split on "-" below and the comparison with the
										// stored set rely on toString giving the same
										// "orderId-progress" form as the stored entries.
										tempSet.add(bean.toString());
									}
									Log.e("mark", "tempSet = "+tempSet.toString());

									List<String> list = new ArrayList<String>();
									// Set equality ignores order, so any changed progress, or any
									// order added or missing, counts as news. Example: stored
									// {"12-20"} and a reply of order 12 at progress 40 give
									// {"12-40"}, so a notification is sent. 40 meets the limit, so
									// the entry is removed, and the empty set saved makes the next
									// pass stop polling.
									if(!set.equals(tempSet)){
										mHandler.sendEmptyMessage(0);
										// 进度达到40及以上的订单不再轮询
										for (String temp : tempSet) {
											String[] str = temp.split("-");
											if(Integer.parseInt(str[1]) >= 40){
												list.add(temp);
											}
										}
										
										// Removal runs after the loop over tempSet, since removing
										// inside that for-each would throw
										// ConcurrentModificationException.
										for (int j = 0; j < list.size(); j++) {

											Log.e("mark", "list.get(j)");
											tempSet.remove(list.get(j));
										}
									}
									Log.e("mark", "tempSet count = "+tempSet.size());
									// Saved whether or not anything changed, so the next pass
									// compares against this reply.
									SharePrefUtil.saveStringSet(PollingService.this, "orderId", tempSet);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						// A failed request saves nothing and sends no message.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
		            }){
						@Override
						protected Map<String, String> getParams()
						    {
						        // Volley calls this when it builds the POST body, so it reads ids
						        // as they stand at that moment.
						        Map<String, String> map = new HashMap<String, String>();
						        map.put("orderid", ids);
						        return map;
						    }
					};

					VolleyLoader.getInstance().getRequestQueue().add(getOrderRequest);
		}else{
			Log.e("mark", "stopPollingService");
			// With no stored orders, the polling schedule is cancelled.
			PollingUtils.stopPollingService(getApplicationContext(),
					PollingService.class, PollingService.ACTION);
		}
		
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Service:onDestroy");
	}
}

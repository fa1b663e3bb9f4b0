/*
 * Sends every asynchronous GET through one shared AsyncHttpClient, so all calls share its
 * settings. The params are sent as the url's query string.
 */
package com.oblemex.mark.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The app's asynchronous http calls: the handler's callbacks come back on the looper of the thread
 * that made the handler.
 */
public class ApiUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, JsonHttpResponseHandler handler) {
		client.get(url, params, handler);
	}
}

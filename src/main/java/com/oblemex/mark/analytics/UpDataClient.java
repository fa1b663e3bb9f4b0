/*
 * Posts a JSON body to the analytics server and reports whether the upload counts as delivered.
 * The URL first goes through OblemexConstants.serverUrl. The body is then sent as UTF-8 with a
 * Content-Type header and an x-upload-time header in whole seconds. HttpURLConnection carries it
 * on API level 9 and above, and Apache DefaultHttpClient below that. Any exception or a 5xx status
 * returns false, and every other status, including 4xx, returns true; callers use that result to
 * decide whether queued data is kept or dropped.
 */
package com.oblemex.mark.analytics;

import android.content.Context;

import com.oblemex.mark.tools.OblemexConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpDataClient {

    public static boolean upData(Context context,String urlStr, String body) {
        urlStr = OblemexConstants.serverUrl(urlStr);
        // if the SDK version is below 9, fall back to HttpClient
        if (Integer.parseInt(PsDeviceInfo.getSDKVersion()) >= android.os.Build.VERSION_CODES.GINGERBREAD) {

            // Java guarantees the UTF-8 charset, so data is set in practice; the null check
            // returns false if encoding ever failed.
            byte[] data = null;
            try {
                data = body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (data == null) {
                return false;
            }

            HttpURLConnection connection = null;
            int responseCode;
            URL url;

            try {
                url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Epoch seconds rounded to the nearest whole second; for example 1700000000600 ms
                // gives 1700000001.
                connection.setRequestProperty("x-upload-time",
                        Long.toString(Math.round(System.currentTimeMillis() / 1000.0)));
                // 明确指定上传数据体的大小
                connection.setFixedLengthStreamingMode(data.length);

                OutputStream out = null;

                try {
                    // Fixed-length streaming requires exactly data.length bytes, which the single
                    // write of the whole array supplies.
                    out = connection.getOutputStream();
                    out.write(data);
                } finally {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                }

                // Reading the status completes the exchange; connection failures surface here as
                // IOException and return false below.
                responseCode = connection.getResponseCode();
            } catch (MalformedURLException e) {
                if (connection != null)
                    connection.disconnect();
                return false;
            } catch (IOException e) {
                if (connection != null)
                    connection.disconnect();
                return false;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            // Only server errors count as failure, so a 404 or a redirect status still returns
            // true.
            if (responseCode >= 500 && responseCode <= 599)
                return false;
        } else {
            // Same request through Apache HttpClient for older devices; the response body is never
            // read.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(urlStr);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("x-upload-time",
                    Long.toString(Math.round(System.currentTimeMillis() / 1000.0)));
            try {
                ByteArrayEntity postBody = new ByteArrayEntity(body.getBytes("UTF-8"));
                httpPost.setEntity(postBody);
                HttpResponse response = httpClient.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                int code = statusLine.getStatusCode();
                // Same rule as above: only a 5xx status is a failure, and encoding or transport
                // exceptions also return false.
                if (code >= 500 && code <= 599)
                    return false;
            } catch(UnsupportedEncodingException e) {
                return false;
            } catch (ClientProtocolException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }
    

}

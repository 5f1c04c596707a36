package com.ixvatra.xiaoyouauthpaysdk.utils;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one JSON body to the SDK server in the background. The listener hears onResponse(body)
 * on the main thread, or onCancelled() when the task was cancelled or the request failed.
 */
public class SdkHttpTask extends AsyncTask<String, Void, String> {

	private static final int TIMEOUT = 15000;
	private SdkHttpListener m_Listener;

	public SdkHttpTask(Context context) {
	}

	public void doPost(SdkHttpListener listener, JSONObject jsonPostData, String sUrl) {
		m_Listener = listener;
		Debug.Log("SdkHttpTask.doPost: url = " + sUrl);
		execute(sUrl, jsonPostData.toString());
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(params[1].getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Debug.Log("SdkHttpTask: status = " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Debug.Log("SdkHttpTask: request failed = " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String response) {
		if (m_Listener == null) {
			return;
		}
		if (response == null) {
			m_Listener.onCancelled();
		} else {
			m_Listener.onResponse(response);
		}
	}

	@Override
	protected void onCancelled() {
		if (m_Listener != null) {
			m_Listener.onCancelled();
		}
	}
}

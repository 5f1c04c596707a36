package com.galnenia.chinasdk.utils;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Posts a form in the background. The listener hears onResponse(body) on the main thread (null
 * when the request failed), or onCancelled() after cancel.
 */
public class SdkHttpTask {
	private PostTask m_Task;

	public SdkHttpTask(Context context) {
	}

	public void doPost(SdkHttpListener listener, List<NameValuePair> params, String url) {
		m_Task = new PostTask(listener, params, url);
		m_Task.execute();
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		if (m_Task == null) {
			return false;
		}
		return m_Task.cancel(mayInterruptIfRunning);
	}

	private static class PostTask extends AsyncTask<Void, Void, String> {
		private final SdkHttpListener m_Listener;
		private final List<NameValuePair> m_Params;
		private final String m_Url;

		PostTask(SdkHttpListener listener, List<NameValuePair> params, String url) {
			m_Listener = listener;
			m_Params = params;
			m_Url = url;
		}

		@Override
		protected String doInBackground(Void... unused) {
			HttpPost post = new HttpPost(m_Url);
			try {
				post.setEntity(new UrlEncodedFormEntity(m_Params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Debug.LogWarn("SdkHttpTask failed: " + e);
				return null;
			}
			return SdkUtil.execute(post);
		}

		@Override
		protected void onPostExecute(String result) {
			if (m_Listener != null) {
				m_Listener.onResponse(result);
			}
		}

		@Override
		protected void onCancelled() {
			if (m_Listener != null) {
				m_Listener.onCancelled();
			}
		}
	}
}

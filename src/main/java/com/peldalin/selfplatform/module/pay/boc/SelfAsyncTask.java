/*
 * Fetches a page with an HTTP GET on a background thread and shows the returned HTML in a WebView.
 * execute takes the base URL and a list of name-value pairs. doGet builds the query and returns
 * the body or an error message, and onPostExecute passes any non-null result to mHandler. The
 * WebView and the last base URL are static, so all instances share them.
 */
package com.peldalin.selfplatform.module.pay.boc;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SelfAsyncTask extends AsyncTask<Object, Integer, String> {

	private Context mContext;
	private static int BUFFSIZE = 8 * 1024;
	private static WebView webView;
	private static boolean flag_sign = true;
	public static String JSESSIONID = null;
	public static String url=null;

	// Shows the fetched HTML in the web view
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8",
					"http://www.baidu.com/");
		}
	};

	/**
	 * The Handler field is created during construction, so construct the task on a Looper thread,
	 * normally the UI thread, for the page to load there.
	 */
	public SelfAsyncTask(WebView webView, Context context) {
		SelfAsyncTask.webView = webView;
		this.mContext = context;
	}

	public static String doGet(String reqStr, List<NameValuePair> params,
			Context context, Handler handler) {
		HttpClient httpClient = null;
		HttpResponse response;
		StringBuilder addData = new StringBuilder();

		// Each pair is trimmed and appended as key=value, with & only between pairs. For example,
		// [(a,1),(b,2)] gives ?a=1&b=2, and an empty list leaves only ?.
		addData.append("?");
		int k = 0;
		int j = params.size();
		for (NameValuePair nameValuePair : params) {
			String key = nameValuePair.getName().trim();
			addData.append(key);
			addData.append("=");
			String value = nameValuePair.getValue().trim();
			addData.append(value);
			k = k + 1;
			if (k < j) {
				addData.append("&");
			}

		}

		String url = reqStr + addData.toString();
		Log.i("url", url);
		String resultStr = null;
		try {
			HttpGet httpGet = new HttpGet(url);

			httpClient = DemoHttp.getCustomClient(context);

			// http 响应信息
			response = httpClient.execute(httpGet);
			// http 返回的状态值
			int code = response.getStatusLine().getStatusCode();
			response.getStatusLine().getReasonPhrase();

			HttpEntity entity = response.getEntity();
			// Any status other than 200 leaves resultStr null, so onPostExecute loads nothing.
			if (code == 200) {
				resultStr = EntityUtils.toString(entity, "UTF-8");

				Log.i("HttpGet", "HttpGet方式请求成功，返回数据如下：" + resultStr);

				resultStr = new String(resultStr.getBytes(), "UTF-8");

			} else {
				Log.i("HttpPost", "HttpPost方式请求失败");
			}
		} catch (ClientProtocolException e) {
			resultStr = e.getMessage();
			return resultStr;
		} catch (Throwable e) {
			e.printStackTrace();
			resultStr = e.getMessage();
			return resultStr;
		} finally {
			// The connection manager is shut down after every call, so no client outlives one
			// request.
			if (null != httpClient) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return resultStr;

	}

	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(Object... args) {
		String reqStr = (String) args[0];
		url=reqStr;
		List<NameValuePair> params = (List<NameValuePair>) args[1];

		return doGet(reqStr, params, mContext, mHandler);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(String result) {
		if (null != result) {
			Message msg = new Message();
			msg.obj = result;

			mHandler.sendMessage(msg);
		}
	}

}

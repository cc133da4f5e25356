/*
 * AsyncTask that sends the user name and password as a JSON body through HttpHelper.requestPost,
 * then passes the outcome to the subclass's accomplish on the UI thread. execute must be given the
 * user name, the password and a Context, in that order. The result is the user name when the
 * response body is longer than ten characters. It is null when the response is short or null, or
 * when any exception is caught.
 */
package cn.com.valtedor.util;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.valtedor.util.net.HttpHelper;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;

public abstract class Login extends AsyncTask<Object, Void, String> {
	private static final String TAG = "Login";

	@Override
	protected String doInBackground(Object... params) {
		// Parameters are cast by position before the try block, so a missing or wrongly typed
		// argument throws an exception that is not caught here.
		String userName = (String) params[0];
		String passWord = (String) params[1];
		Context context = (Context) params[2];
		// Escaping keeps a quote or backslash in the credentials from breaking the JSON string;
		// e.g. a"b is sent as a\"b.
		String js = "{\"userName\":\"" + escapeJson(userName) + "\", \"userPass\" :\""
				+ escapeJson(passWord) + "\"}";
		try {
			StringEntity reqEntity = new StringEntity(js, "UTF-8");
			String ssid = HttpHelper.requestPost(
					"http://api.market.example/json/login.php", reqEntity,
					context);
			Log.i(TAG, "response length: " + (ssid == null ? 0 : ssid.length()));
			// e.g. an 11-character body returns userName, while a 10-character body returns null.
			if (ssid!=null&&ssid.length() > 10)
				return userName;
			else
				return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 转义JSON字符串中的反斜杠和引号
	private static String escapeJson(String s) {
		if (s == null)
			return null;
		// Backslashes are doubled first so the backslashes added before quotes aren't doubled
		// again.
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread; a null result means the login did not succeed.
		accomplish(result);
		super.onPostExecute(result);
	}

	public abstract void accomplish(String result);
}

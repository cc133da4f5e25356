/*
 * Sends GET and POST requests through one shared, lazily built Apache HttpClient and returns the
 * response body as a string. A request flows through httpRequest: createURI adds the device imei
 * from the application object when a Context is given, createMethod builds the GET or POST,
 * SetupHTTPConnectionParams applies 20-second timeouts and installs the retry handler, and the
 * shared client executes it. Transport errors and non-200 statuses reach callers as HttpException.
 * Image loading gets a separate client from httpClientForImage.
 */
package cn.com.valtedor.util.net;

import android.content.Context;

import cn.com.valtedor.MApplication;
import cn.com.valtedor.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	private static final String TAG = "NetFiles";

	/**
	 * Created on the first HttpClientInit call and reused by every later request, so its pool and
	 * retry handler are shared.
	 */
	private static DefaultHttpClient mClient;
	/**
	 * Used when the URL already has a query, so the imei becomes one more parameter; UVTAG2 starts
	 * a query instead.
	 */
	private static String UVTAG1 = "&imei=%s";
	private static String UVTAG2 = "?imei=%s";

	// 访问超时
	private static final int CONNECTION_TIMEOUT_MS = 20 * 1000;
	// 重试次数
	private static final int RETRIED_TIME = 3;

	/**
	 * Builds the client once with a thread-safe manager capped at 10 connections in total; later
	 * calls return the same instance.
	 */
	public static DefaultHttpClient HttpClientInit() {
		if (null == mClient) {
			final HttpParams params = new BasicHttpParams();
			ConnManagerParams.setMaxTotalConnections(params, 10);
			HttpConnectionParams.setSocketBufferSize(params, 8192);

			// Register the plain http scheme.
			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);

			mClient = new DefaultHttpClient(manager, params);
		}
		return mClient;
	}

	public static String doRequest(String url, Context c)
			throws HttpException, Exception {
		return httpRequest(url, null, "GET", c);
	}

	public static String requestPost(String url, HttpEntity entity, Context c)
			throws HttpException, Exception {
		return httpRequest(url, entity, "POST", c);
	}

	public static String httpRequest(String url, HttpEntity entity,
			String httpMethod, Context c) throws HttpException, Exception {
		URI uri = createURI(url, c);
		// entity is declared HttpEntity, so this picks the HttpEntity overload even when it is
		// null; a GET never uses it.
		HttpUriRequest method = createMethod(httpMethod, uri, entity);
		// Sets timeouts on this request and reinstalls the retry handler on the shared client,
		// which this call also creates if it does not exist yet.
		SetupHTTPConnectionParams(method);
		HttpResponse response = null;
		HttpEntity he = null;
		String str = null;
		try {
			response = HttpClientInit().execute(method);
		} catch (ClientProtocolException e) {
			throw new HttpException(e.getMessage(), e);
		} catch (IOException ioe) {
			throw new HttpException(ioe.getMessage(), ioe);
		}
		// Only status 200 returns a body; every other status throws an HttpException with no
		// message, so callers cannot see the code. Its body is read away, which frees the
		// connection.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			he = response.getEntity();
			str = EntityUtils.toString(he);
		} else {
			EntityUtils.consume(response.getEntity());
			throw new HttpException();
		}
		return str;
	}

	private static URI createURI(String url, Context c) throws HttpException {
		URI uri;
		try {

			if (c != null) {
				MApplication app = (MApplication) c.getApplicationContext();
				String imei = app.imei;
				String tUrl;
				if (url.contains("?")) {
					tUrl = url + String.format(UVTAG1, imei);
				} else {
					tUrl = url + String.format(UVTAG2, imei);
				}
				Log.v("url--", tUrl);
				uri = new URI(tUrl);
			} else {
				Log.v("url--", url);
				uri = new URI(url);
			}
		} catch (URISyntaxException e) {
			// The syntax error's detail is not passed on; callers only see this message.
			throw new HttpException("Invalid URL.");
		}

		return uri;
	}

	/**
	 * Form variant: a POST gets the pairs as a UTF-8 url-encoded body, and any other method string
	 * yields a GET that ignores them.
	 */
	private static HttpUriRequest createMethod(String httpMethod, URI uri,
			List<NameValuePair> nameValuePairs) throws HttpException {
		HttpUriRequest method;

		if (httpMethod.equalsIgnoreCase("POST")) {
			HttpPost post = new HttpPost(uri);

			// Turns off Expect: 100-continue, so the body is sent at once instead of waiting for
			// an interim reply from the server.
			post.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);
			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new HttpException(e.getMessage(), e);
			}

			method = post;

		} else {
			method = new HttpGet(uri);
		}
		return method;
	}

	private static HttpUriRequest createMethod(String httpMethod, URI uri,
			HttpEntity entity) throws HttpException {
		HttpUriRequest method;

		if (httpMethod.equalsIgnoreCase("POST")) {
			HttpPost post = new HttpPost(uri);
			post.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);

			post.setEntity(entity);

			method = post;

		} else {
			method = new HttpGet(uri);
		}

		return method;
	}

	/**
	 * Both the connect and the read timeout are 20000 ms, set per request rather than on the
	 * shared client.
	 */
	private static void SetupHTTPConnectionParams(HttpUriRequest method) {
		final HttpParams httpParams = method.getParams();

		// conn timeout
		HttpConnectionParams.setConnectionTimeout(httpParams,
				CONNECTION_TIMEOUT_MS);

		// data timeout
		HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT_MS);
		HttpClientInit().setHttpRequestRetryHandler(requestRetryHandler);
	}

	private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {

		@Override
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			// executionCount counts attempts already made, so retries happen only after attempt 1
			// or 2, giving at most 3 attempts in total.
			if (executionCount < RETRIED_TIME) {
				// Within that limit a missing response is retried for any request, POST included.
				if (exception instanceof NoHttpResponseException) {
					return true;
				} else if (exception instanceof SSLHandshakeException) {
					// Don't retry on SSL handshake failure.
					return false;
				} else if (!(exception instanceof SSLHandshakeException)) {
					// Only retry requests without an entity.
					final HttpRequest request = (HttpRequest) context
							.getAttribute(ExecutionContext.HTTP_REQUEST);
					// Other I/O errors are retried only for requests without a body, such as GETs;
					// a POST with an entity fails at once.
					if (!(request instanceof HttpEntityEnclosingRequest)) {
						return true;
					}
				}
			}

			return false;
		}

	};

	/**
	 * Returns a new client on each call, outside the shared pool and without its retry handler;
	 * only the read timeout and buffer size are set.
	 */
	public static DefaultHttpClient httpClientForImage() {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

		return new DefaultHttpClient(httpParameters);
	}
}

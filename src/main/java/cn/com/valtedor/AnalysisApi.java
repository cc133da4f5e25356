/*
 * Builds statistics URLs from device and app values held by MApplication and sends each one with a
 * single HttpHelper.doRequest call. Both methods cast the application context to MApplication, so
 * its onCreate must already have filled vs, imei, sys and osname.
 */
package cn.com.valtedor;

import android.content.Context;

import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.net.HttpHelper;

import org.apache.http.HttpException;

public class AnalysisApi {
	
	private static final String INSTALL_URL = "http://lib.wap.stats.example/install_stat.php?UserIMEI=%s&id=%s&type=18&sys=android&vs=%s";
	private static final String STATE_URL  = "http://lib2.wap.stats.example/app_stat.gif?sys=android%s&vs=%s&UserIMEI=%s&osname=%s&type=18";
	private static final int id = 1;
	
	public static void sendInstallState(Context c) throws HttpException, Exception{
		MApplication application = ((MApplication)c.getApplicationContext());
		String vs = application.vs;
		String imei = application.imei;
		// Arguments fill UserIMEI, id and vs in that order, and id is the constant 1.
		String url = String.format(INSTALL_URL,imei,id,vs);
		HttpHelper.doRequest(url, c);
	}
	
	public static void sendStatistics(Context c) throws HttpException, Exception{
		MApplication application = ((MApplication)c.getApplicationContext());
		String sys = application.sys;
		String vs = application.vs;
		String imei = application.imei;		
		String osname = application.osname;
		// Argument order must match STATE_URL's placeholders; sys lands right after "android", so
		// release 4.4 gives sys=android4.4.
		String url = String.format(STATE_URL,sys,vs,imei,osname);
		Log.v("标识111", url);
		HttpHelper.doRequest(url, c);
	}

}

/*
 * Application subclass that, in onCreate, collects the OS release, a space-free model name, the
 * package version name and the device id into fields that AnalysisApi reads through the
 * application context. It also keeps app-wide maps of Class lists, Bundle lists and cached
 * Contexts keyed by strings, plus one tab Context, all reached through getters and setters. There
 * is one Application object per process, so this state is shared by every component that casts
 * getApplicationContext to this class.
 */
package cn.com.valtedor;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MApplication extends Application{
	/**
	 * Nine icon ids in a fixed order, so valid indexes run from 0 to 8 and any code that picks an
	 * icon by position depends on this order.
	 */
	public static int[]	issueDrawbleArr = {R.drawable.icon_laptop,R.drawable.icon_phone,
			R.drawable.icon_diy,R.drawable.icon_peripheral,R.drawable.icon_camera,
			R.drawable.icon_work,R.drawable.icon_server,
			R.drawable.icon_home_appliances,R.drawable.icon_others};
	/**
	 * Getters return these live maps, so callers that modify them change shared state, while
	 * setters replace a whole map at once.
	 */
	private Map<String,ArrayList<Class> > onchangeMap_clazz = new HashMap<String,ArrayList<Class>>();
	private Map<String,ArrayList<Bundle> > onchangeMap_bundle = new HashMap<String,ArrayList<Bundle>>();
	private Map<String,android.content.Context> Cache_Context = new HashMap<String,android.content.Context>();

	public Map<String, ArrayList<Class>> getOnchangeMap_clazz() {
		return onchangeMap_clazz;
	}

	public Map<String, ArrayList<Bundle>> getOnchangeMap_bundle() {
		return onchangeMap_bundle;
	}

	public void setOnchangeMap_clazz(Map<String, ArrayList<Class>> onchangeMap_clazz) {
		this.onchangeMap_clazz = onchangeMap_clazz;
	}

	public void setOnchangeMap_bundle(Map<String, ArrayList<Bundle>> onchangeMap_bundle) {
		this.onchangeMap_bundle = onchangeMap_bundle;
	}

	public Map<String,android.content.Context> getCache_Context() {
		return Cache_Context;
	}

	public void setCache_Context(Map<String,android.content.Context> cache_Context) {
		Cache_Context = cache_Context;
	}

	private Context tabContext;
	
	public Context getTabContext() {
		return tabContext;
	}

	public void setTabContext(Context tabContext) {
		this.tabContext = tabContext;
	}

	/**
	 * These stay null until onCreate runs; AnalysisApi reads them directly.
	 */
	String sys;
	String vs;
	public String imei;
	String osname;
	@Override
	public void onCreate() {
		super.onCreate();
		sys = android.os.Build.VERSION.RELEASE;
		osname = Build.MODEL;
		// Spaces are stripped so the model fits in a URL query: model "Nexus 5" becomes
		// "androidNexus5".
		osname =  osname.replaceAll(" ", "");
		osname = "android" + osname;
		PackageManager pm = this.getPackageManager();  
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(),0);
			vs = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Fallback for when the app's own package cannot be found, so vs still gets a value.
			vs = "1.5.1";
			e.printStackTrace();
		}
		TelephonyManager telephonyManager = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission and may return null; a null imei is then
		// formatted into the statistics URLs as "null".
		imei = telephonyManager.getDeviceId();
	}

}

/*
 * Base ActivityGroup that shows screens inside a shared parent group, its "father", looked up for
 * the subclass in customactivity_config.xml. replaceContentView records the current screen's class
 * and the new screen's bundle in per-father history lists and shows the new screen in the father's
 * cached host group. back pops that history to reshow the previous screen, or asks whether to quit
 * when nothing is left. The host context and both history maps are kept in MApplication, so every
 * subclass with the same father shares them.
 */
package cn.com.valtedor.util;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.com.valtedor.AnalysisApi;
import cn.com.valtedor.MApplication;
import cn.com.valtedor.R;
import cn.com.valtedor.entity.ActivityXmlEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 封装ActivityGroup 
 */

public class CustomActivityGroup extends ActivityGroup {

	/**
	 * The group whose window actually hosts the screens: the first group to navigate for a given
	 * father, reused by the rest afterwards.
	 */
	private Context myContext;// 自己的Context----成员变量
	protected MApplication mAppliction;
	// 全局的Map和Bundle
	protected Map<String, ArrayList<Class>> onchangeMap_clazz;
	protected Map<String, ArrayList<Bundle>> onchangeMap_bundle;
	protected ArrayList<Class> classHistoryList;
	protected ArrayList<Bundle> BundleHistoryList;
	protected Intent newIntent;
	private String XML_FILE_NAME = "customactivity_config.xml";
	private String fatherName;
	private ArrayList<ActivityXmlEntity> list;
	/**
	 * The config list is read once per instance from the class path root, so
	 * customactivity_config.xml must be packaged there for fatherName to find any entry.
	 */
	public CustomActivityGroup(){
		InputStream in = getClass().getClassLoader().getResourceAsStream(XML_FILE_NAME);
		list = XmlPress.readXML(in);
	}
	/*
	 * 启动activity前确保mAppliction已初始化
	 */
	@Override
	public void startActivity(Intent intent){
		if(mAppliction == null){
			mAppliction = (MApplication)getApplication();
		}
		super.startActivity(intent);
	}
	
	/*
	 * 重写后退键，让其按照自己的逻辑来进行后退操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the system never finishes the group on its own;
		// back decides between reshowing a screen and the quit dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*
	 *  方法 ：替换当前屏幕, 相当于启动activity
	 */
	public void replaceContentView(Class clazz, Bundle bundle){
		if(mAppliction == null){
			mAppliction = (MApplication)getApplication();
		}
		fatherName = fatherName();
		// The first call for a father stores this group as that father's host; later calls reuse
		// the stored group, so screens from any subclass appear in the same window.
		if(mAppliction.getCache_Context().get(fatherName)== null){
			myContext = this;
			// 缓存myContext
			HashMap<String,Context> m = new HashMap<String, Context>();
			m.put(fatherName, myContext);
			mAppliction.setCache_Context(m);
		}else{
			myContext = mAppliction.getCache_Context().get(
					fatherName);
		}
		newIntent = new Intent(myContext, clazz);
		// An empty bundle replaces null so that both the intent extras and the bundle history hold
		// a real object.
		if (bundle == null) {
			bundle = new Bundle();
		}
		newIntent.putExtras(bundle);

		onchangeMap_clazz = mAppliction.getOnchangeMap_clazz();
		onchangeMap_bundle = mAppliction.getOnchangeMap_bundle();
		classHistoryList = onchangeMap_clazz.get(fatherName);
		BundleHistoryList = onchangeMap_bundle.get(fatherName);
		// Missing history lists are created and registered in the application maps at once, so
		// later lookups for this father find them.
		if(classHistoryList == null){
			classHistoryList = new ArrayList<Class>();
			onchangeMap_clazz.put(fatherName, classHistoryList);
		}
		if(BundleHistoryList == null){
			BundleHistoryList = new ArrayList<Bundle>();
			onchangeMap_bundle.put(fatherName, BundleHistoryList);
		}
		// 此判断可实现过滤掉重复的class加入到历史列表中
		if (!classHistoryList.contains(this.getClass())) {
			classHistoryList.add(this.getClass());
			BundleHistoryList.add(bundle);
			onchangeMap_clazz.put(fatherName, classHistoryList);
			onchangeMap_bundle.put(fatherName, BundleHistoryList);
			
		}
		// The new screen is started through the host group's LocalActivityManager with
		// FLAG_ACTIVITY_CLEAR_TOP, and its decor view becomes the host's whole content.
		try {
			getLocalActivityManager();
			
			// 通过缓存的ActivityGroup的LocalActivityManager启动并显示新界面
			View view = ((ActivityGroup) myContext).getLocalActivityManager()
					.startActivity(null,
							newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			((Activity) myContext).setContentView(view);
		} catch (Exception e) {
			// A failure prints an extra hint that the class must be declared in both
			// customactivity_config.xml and AndroidManifest.xml, followed by the original
			// exception.
			try {
				throw new Exception(
						"Whether the class was defined in the customactivity_config.xml and AndroidManifest.xml");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public void back() {
		if(mAppliction == null){
			mAppliction = (MApplication)getApplication();
		}
		fatherName = fatherName();
		if(mAppliction.getCache_Context().get(fatherName)== null){
			myContext = this;
			// 缓存myContext
			HashMap<String,Context> m = new HashMap<String, Context>();
			m.put(fatherName, myContext);
			mAppliction.setCache_Context(m);
		}else{
			myContext = mAppliction.getCache_Context().get(
					fatherName);
		}
		onchangeMap_clazz = mAppliction.getOnchangeMap_clazz();
		onchangeMap_bundle = mAppliction.getOnchangeMap_bundle();
		classHistoryList = onchangeMap_clazz.get(fatherName);
		BundleHistoryList = onchangeMap_bundle.get(fatherName);
		// 当前历史列表non-null，进行删除并返回上一级操作；
		if (classHistoryList != null) {
			// Trace: A opens B with bB, giving classes [A] and bundles [bB]; B opens C with bC,
			// giving [A, B] and [bB, bC]. The first back pops B, picks bB and drops bC, so B
			// reappears with its bundle. The second back pops A; with one bundle left it uses an
			// empty one and clears the list.
			if(classHistoryList.size() > 0){
				// 取list中最后一个class
				Class classListTop = classHistoryList.get(classHistoryList.size() - 1);
				// 删除最后一次class
				classHistoryList.remove(classHistoryList.size() - 1);
				Bundle bundle = null;
				// With one bundle or fewer the first screen is shown again with an empty bundle and
				// the list is emptied, so it stays as long as the class list.
				if(BundleHistoryList.size() > 1){
					// 上一次历史bundle里的值
					bundle = BundleHistoryList.get(BundleHistoryList.size() - 2);
					BundleHistoryList.remove(BundleHistoryList.size() - 1);
				}else{
					bundle = new Bundle();
					BundleHistoryList.clear();
				}
				newIntent = new Intent(myContext, classListTop);
				newIntent.putExtras(bundle);
				// The embedded activity id passed to LocalActivityManager is a random number from
				// 0 to 9 written as a string.
				View view = ((ActivityGroup) myContext).getLocalActivityManager()
						.startActivity(String.valueOf(new Random().nextInt(10)),newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				((Activity) myContext).setContentView(view);
			}else{
				// 历史列表为空，询问是否退出
				Dialog dlg = new AlertDialog.Builder(mAppliction.getTabContext())
						.setTitle("退出中关村二手?")
						.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendMobileInfo();
								startService(new Intent(CustomActivityGroup.this,DelCacheFile.class));
								Intent i = new Intent(Intent.ACTION_MAIN);
				                i.addCategory(Intent.CATEGORY_HOME);
				                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                startActivity(i);
								System.exit(0);
							}
						})
						.setNegativeButton(getString(R.string.cancel) ,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {	
							}})
						.create();
				dlg.show();
			}
		} else {
			// Same quit dialog, shown when no history list exists for this father at all.
			Dialog dlg = new AlertDialog.Builder(mAppliction.getTabContext())
			.setTitle("退出中关村二手?")
			.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendMobileInfo();
					startService(new Intent(CustomActivityGroup.this,DelCacheFile.class));
					Intent i = new Intent(Intent.ACTION_MAIN);
    	            i.addCategory(Intent.CATEGORY_HOME);
    	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	            startActivity(i);
					System.exit(0);
				}
			})
			.setNegativeButton(getString(R.string.cancel) ,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {	
				}})
			.create();
			dlg.show();
		}
	}
	/**
	 * Sends the device's statistics before the app leaves; the network is used off the main
	 * thread, and a failure is only logged.
	 */
	private void sendMobileInfo(){
		Thread send = new Thread() {
			@Override
			public void run() {
				try {
					AnalysisApi.sendStatistics(CustomActivityGroup.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		send.start();
		try {
			// join makes the caller wait until the statistics thread ends, so the dialog's process
			// exit that follows never cuts the send short.
			send.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/*
	 *	list记录了子类对应的父类
	 */
	public String  fatherName(){
		String fatherName = null;
		String className = this.getClass().getName();
		int i = className.lastIndexOf(".");
		int j = className.length();
		for(ActivityXmlEntity entity : list){
			/*
			 * substring(i+1,j)只取简单类名,例:cn.com.valtedor.FootprintGroup,只取FootprintGroup
			 */
			if(className.substring(i+1,j).equals(entity.getSelfName())){
				fatherName=entity.getFatherName();
				break;//由于是要找到才可中断,找不到，就是null了
			}
		}
		return fatherName;
	}

	
}

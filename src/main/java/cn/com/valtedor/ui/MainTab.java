/*
 * Hosts four tabs (categories, issue, personal and more) and switches between them by where the
 * bottom bar is touched; the tab indicators are given empty text. onCreate registers this activity
 * with the application as the tab context and adds the tabs tagged tab0 to tab3. A touch on the
 * bar is mapped to a slot by dividing the screen width into equal parts. That slot's background is
 * set on the bar and the matching tab is shown.
 */
package cn.com.valtedor.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import cn.com.valtedor.MApplication;
import cn.com.valtedor.R;
import cn.com.valtedor.util.Log;

public class MainTab extends TabActivity {

	private MApplication application;

	private static final String TAG = "MainTab";

	private TabHost tabHost;

	/**
	 * 底部的按钮资源 分类 发布 个人 更多 （默认资源）
	 */
	private static final int[] drawable = {

	R.drawable.button_menu_classify, R.drawable.button_menu_issue,
			R.drawable.button_menu_personal_down,
			R.drawable.button_menu_more_down

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maintab);

		LinearLayout lin = (LinearLayout) findViewById(R.id.bottom);
		lin.setOnTouchListener(onTouch);
		application = (MApplication) this.getApplication();
		application.setTabContext(this);
		tabHost = getTabHost();

		TabHost.TabSpec tabspec1 = tabHost.newTabSpec("tab0");
		tabspec1.setContent(new Intent(this, Classify.class));
		tabspec1.setIndicator("", null);
		tabHost.addTab(tabspec1);

		TabHost.TabSpec tabspec2 = tabHost.newTabSpec("tab1");
		tabspec2.setContent(new Intent(this, Issue.class));

		tabspec2.setIndicator("", null);
		tabHost.addTab(tabspec2);

		TabHost.TabSpec tabspec3 = tabHost.newTabSpec("tab2");
		tabspec3.setContent(new Intent(this, Personal.class));
		tabspec3.setIndicator("", null);
		tabHost.addTab(tabspec3);

		TabHost.TabSpec tabspec4 = tabHost.newTabSpec("tab3");
		tabspec4.setContent(new Intent(this, More.class));
		tabspec4.setIndicator("", null);
		tabHost.addTab(tabspec4);

	}

	/**
	 * 底部按钮touch监听
	 */
	protected View.OnTouchListener onTouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {

			case R.id.bottom:
				changBottombg(v, event.getX(), drawable);
				break;
			default:
				break;
			}
			// Returns false, so the touch event is not marked as consumed by this listener.
			return false;
		}

	};

	/**
	 * 用屏幕宽度除以按钮个数算出被点击的位置，切换底部背景和对应的标签页
	 */
	private void changBottombg(View view, float x, int[] drawable) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// x is measured from the bar's left edge, so this assumes the bar spans the full screen
		// width. With a width of 480 and four slots, each slot is 120 px, and x = 250 gives 250 /
		// 120 = 2, the personal tab; the integer division floors.
		int pressLocation = (int) x / (width / drawable.length);
		Log.i(TAG, pressLocation + "--" + x);

		// 触点在按钮区域之外时忽略
		if (pressLocation < 0 || pressLocation >= drawable.length) {
			return;
		}
		view.setBackgroundResource(drawable[pressLocation]);
		// Tag "tabN" is the Nth tab added in onCreate, so slot index and tab order must stay
		// aligned with the drawable array.
		switch (pressLocation) {

		case 0:
			tabHost.setCurrentTabByTag("tab0");
			break;
		case 1:
			tabHost.setCurrentTabByTag("tab1");
			break;
		case 2:
			tabHost.setCurrentTabByTag("tab2");
			break;
		case 3:
			tabHost.setCurrentTabByTag("tab3");
			break;
		default:
			break;
		}
	}

}

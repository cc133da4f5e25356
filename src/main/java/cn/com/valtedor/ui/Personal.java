/*
 * Shows the personal center: a header with a login button, the user's name and avatar, and a list
 * of record screens from personal_list_text. On each resume, init checks the saved username. When
 * a name is found, it shows the name, hides the shelter panel and the login button, and loads the
 * avatar through AsyncImageLoader. When none is found, it shows the logged-out text, the default
 * image and the login button. List rows 0 to 4 open the browsed, collected, issued, unissued and
 * deleted records.
 */
package cn.com.valtedor.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.valtedor.R;
import cn.com.valtedor.ui.personal.AlreadyCcollected;
import cn.com.valtedor.ui.personal.Browsed;
import cn.com.valtedor.ui.personal.Deleted;
import cn.com.valtedor.ui.personal.Issued;
import cn.com.valtedor.ui.personal.LoginUI;
import cn.com.valtedor.ui.personal.NotIssue;
import cn.com.valtedor.util.AsyncImageLoader;
import cn.com.valtedor.util.CustomActivityGroup;
import cn.com.valtedor.util.StaticMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心
 */
public class Personal extends CustomActivityGroup implements AdapterView.OnItemClickListener{

	AsyncImageLoader asyncImageLoader;
	private Button login;
	private ImageView userImage;
	/** 登入面板和用户Imag的互斥 */
	private LinearLayout shelter;
	private TextView userNameText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal);
		
		// initHead returns the header buttons; index 1 is the button given the login label.
		login = StaticMethod.initHead(this,false, false, "个人中心",
				null, getString(R.string.login))[1];
		userImage =(ImageView)findViewById(R.id.userimage);
		shelter = (LinearLayout)findViewById(R.id.shelter);
		
		login.setOnClickListener(onClickListener);
		userNameText =(TextView)findViewById(R.id.username);
		userNameText.setOnClickListener(onClickListener);
		
		String[] strArr = getResources().getStringArray(R.array.personal_list_text);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (String str : strArr) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title",str);
			data.add(map);
		}
		// 下载器
		asyncImageLoader = new AsyncImageLoader(this, "big");
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.personal_item,new String[] { "title" }, new int[] {  R.id.item_text });
		ListView list = (ListView) findViewById(R.id.user_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
	/**
	 * init runs on every resume rather than only in onCreate, so coming back from the login screen
	 * refreshes the header.
	 */
	protected void onResume() {
		super.onResume();
		init();
	};
	
	private void init() {
		String username = StaticMethod.getUsername(this);
		/**已经登入*/
		if (username != null) {
			userNameText.setText(username);
			shelter.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the button's space in the header layout.
			login.setVisibility(View.INVISIBLE);
			
			// The URL comes from the useravatar entry of the settings preferences. A non-null
			// return is applied at once below, and the callback sets whatever image it is handed.
			Drawable cachedImage = asyncImageLoader.loadDrawable(StaticMethod.getspfInfo(this, "settings","useravatar"),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							userImage.setBackgroundDrawable(imageDrawable);
						}
					});
			if (cachedImage != null) {
				userImage.setBackgroundDrawable(cachedImage);
			} 

		} /**没登入*/
		else {
			userNameText.setText(getString(R.string.logged_out));
			userImage.setBackgroundResource(R.drawable.image_user);
			shelter.setVisibility(View.VISIBLE);
			login.setText(getString(R.string.login));
			login.setVisibility(View.VISIBLE);
			userImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.image_user));
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.function:
				startActivity(new Intent(Personal.this, LoginUI.class));
				break;
			case R.id.username:
				// Tapping the name opens the login screen only when no user is saved; when logged
				// in, it does nothing.
				if(StaticMethod.getUsername(Personal.this)==null){
				startActivity(new Intent(Personal.this, LoginUI.class));
				}
				break;
			}
		}

	};
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only user_list is handled; positions must follow the personal_list_text order, and
		// positions past 4 do nothing.
		switch (parent.getId()) {
		case R.id.user_list:
			switch (position) {
			case 0:// 浏览记录
				startActivity(new Intent(Personal.this, Browsed.class));
				break;
			case 1:// 我的收藏
				startActivity(new Intent(Personal.this, AlreadyCcollected.class));
				break;
			case 2:// 已发布
				startActivity(new Intent(Personal.this, Issued.class));
				break;
				
			case 3:// 未发布
				startActivity(new Intent(Personal.this, NotIssue.class));
			break;
			case 4:// 已删除
				startActivity(new Intent(Personal.this, Deleted.class));
			break;
			}
		
			break;
		}

	}
}

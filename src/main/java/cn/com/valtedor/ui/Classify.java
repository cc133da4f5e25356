/*
 * Shows the category list inside an activity group. Each entry of the issue_text_list string array
 * is paired by index with an icon from MApplication.issueDrawbleArr and an id from issue_id.
 * Tapping a row swaps the group's content to the subcategory screen for that id and title.
 * Confirming text in the search box opens the search results with the cleaned keyword. The second
 * header button opens city selection, and onResume rereads the saved city so the header shows the
 * latest choice.
 */
package cn.com.valtedor.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.valtedor.MApplication;
import cn.com.valtedor.R;
import cn.com.valtedor.entity.CityEntity;
import cn.com.valtedor.ui.more.CitySet;
import cn.com.valtedor.ui.prod.SearchListActi;
import cn.com.valtedor.ui.prod.SubcateActi;
import cn.com.valtedor.util.CustomActivityGroup;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 分类主页面 */
public class Classify extends CustomActivityGroup implements View.OnClickListener   {

	private static final String TAG = "Classify";
	
	Button[] buttons;
	private int city1Id;
	private String cityName;
	EditText ed;
	String[] classifyArr;
	int[] listId = null; 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.classify_layout);
		CityEntity ce = StaticMethod.getCityEntity(this);
		city1Id = ce.getCityId();
		cityName = ce.getCityName();
		buttons = StaticMethod.initHead(this,false,true,"中关村二手",null,cityName);
		buttons[1].setOnClickListener(this);
		Resources rs = this.getResources();
		classifyArr = rs.getStringArray(R.array.issue_text_list);
		listId = rs.getIntArray(R.array.issue_id);
		int[] issueDrawbleArr = MApplication.issueDrawbleArr;
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		
		// The three arrays are read by the same index, so issueDrawbleArr and issue_id need at
		// least as many entries as issue_text_list; a shorter one throws
		// ArrayIndexOutOfBoundsException here or when a row is tapped.
		for (int i = 0; i < classifyArr.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", classifyArr[i]);
			map.put("image", issueDrawbleArr[i]);
			data.add(map);
		}
		// Keys map in order to views: "image" fills item_image and "title" fills item_text.
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.issuelist_item, new String[] { "image", "title" },
				new int[] { R.id.item_image, R.id.item_text });
		ListView list = (ListView) findViewById(R.id.cla_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemCliLis);
		/**搜索*/
		ed = (EditText)findViewById(R.id.searchedit);
		ed.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		ed.setOnEditorActionListener(editListener);
		
		
	}

	TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {

		// With a hardware key the event is non-null, and only ACTION_DOWN searches, so the key's
		// up event does not open a second screen; when the event is null, as for a soft-keyboard
		// action, it searches at once. Returning true consumes every action.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.v(TAG, actionId + "");
			if (event != null) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Removes every space and percent sign, so " 50% off" becomes "50off"; if
					// nothing is left, no search starts.
					String text = v.getText().toString().replaceAll(" ", "")
							.replaceAll("%", "");
					if (text != null && !text.equals("")) {
						Intent i = new Intent(Classify.this,
								SearchListActi.class);
						i.putExtra("keyword", text);
						startActivity(i);
					}

				}
			} else {
				String text = v.getText().toString().replaceAll(" ", "")
						.replaceAll("%", "");
				if (text != null && !text.equals("")) {
					Intent i = new Intent(Classify.this, SearchListActi.class);
					i.putExtra("keyword", text);
					startActivity(i);
				}
			}

			return true;
		}

	};
	
	
	AdapterView.OnItemClickListener itemCliLis = new  AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes issue_id and issue_text_list directly, so the row order must
			// match the order of both arrays.
			int subcateId = listId[position];
			Log.v(TAG, "item"+subcateId+parent.getItemAtPosition(position));
			Bundle b = new Bundle();
			b.putInt("id", subcateId);
			b.putString("title", classifyArr[position]);
			replaceContentView(SubcateActi.class, b);
		}
	
	};

	/**
	 * Rereads the city on each resume, so a city chosen in CitySet shows on the header button when
	 * the user returns.
	 */
	protected void onResume() {
		super.onResume();
		CityEntity ce = StaticMethod.getCityEntity(this);
		city1Id = ce.getCityId();
		cityName = ce.getCityName();
		buttons[1].setText(cityName);
	}

	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);

	};
	public void onClick(View v) {
		startActivity(new Intent(this, CitySet.class));
	}
}

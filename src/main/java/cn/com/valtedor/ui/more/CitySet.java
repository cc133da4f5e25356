/*
 * Lets the user pick a current city, stores it as cityname and cityid in the settings preferences,
 * and then closes. Init fills an expandable province/city list off the UI thread, under fixed
 * header rows for a GPS result and four municipalities. Typing in the search box swaps that list
 * for a cursor-backed search list. Init fills group and childrens, which onChildClick indexes;
 * searchCity replaces searchCursor, which onItemClick reads; the location callback sets gpsName,
 * which gpsOnClick looks up once the GPS row becomes clickable.
 */
package cn.com.valtedor.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valtedor.NewApi;
import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.entity.CityidNameEntity;
import cn.com.valtedor.util.DensityUtil;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.location.DoLocation;
import cn.com.valtedor.util.location.IAddressTask;
import cn.com.valtedor.util.location.LocationInterface;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.HttpException;

public class CitySet extends Activity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "CitySet2";
	private ExpandableListView city_list;
	private String[] group;
	private CityidNameEntity[][] childrens;
	private LayoutInflater inflater;
	private Context context;
	private ListView search_list;
	private EditText serach_city;
	private Cursor searchCursor;
	private TextView gpsText;
	DensityUtil densityUtil;
	String gpsName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cityset2);
		context = this;
		inflater = LayoutInflater.from(this);
		search_list = (ListView) findViewById(R.id.search_list);
		search_list.setOnItemClickListener(this);
		city_list = (ExpandableListView) findViewById(R.id.city_list);
		city_list.setOnChildClickListener(this);
		densityUtil = new DensityUtil(context);
		StaticMethod.initHead(this, true, false, "切换城市", "返回",
				null)[0].setOnClickListener(this);
		serach_city = (EditText) findViewById(R.id.serach_city);
		serach_city.addTextChangedListener(textChange);
		TextView tv = new TextView(this);

		setTextAttribute2(tv, 22, "GPS定位", true);
		// Header rows are added here, before Init sets the adapter in onPostExecute, as ListView
		// requires on older platforms; they display in the order they are added.
		city_list.addHeaderView(tv);
		gpsText = new TextView(this);
		setTextAttribute2(gpsText, 18, "正在定位...", false);
		gpsText.setOnClickListener(gpsOnClick);
		// The row stays unclickable until okLocation receives a city name, so a tap before any
		// location result does nothing.
		gpsText.setClickable(false);
		city_list.addHeaderView(gpsText);

		TextView tv1 = new TextView(this);
		setTextAttribute2(tv1, 22, "直辖市", true);
		city_list.addHeaderView(tv1);
		// Each municipality row uses its INT_ constant as its view id; onclick switches on that id
		// and also stores it as the cityid.
		city_list.addHeaderView(setTextAttribute(18, "北京", INT_BJ));
		city_list.addHeaderView(setTextAttribute(18, "天津", INT_TJ));
		city_list.addHeaderView(setTextAttribute(18, "上海", INT_SH));
		city_list.addHeaderView(setTextAttribute(18, "重庆", INT_CQ));
		// 去掉小箭头
		city_list.setGroupIndicator(null);

		new DoLocation(this, new LocationListener()).do_loc();
		new Init().execute();
	}

	/**
	 * 改变显示列表
	 * 
	 * @param id
	 */
	private void changeDisplay(final int id) {
		// Posting through runOnUiThread lets callers on any thread use this method; when called
		// from the UI thread, as onTextChanged does, the runnable runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (id) {
				case R.id.city_list:
					search_list.setVisibility(View.GONE);
					city_list.setVisibility(View.VISIBLE);
					break;
				case R.id.search_list:
					search_list.setVisibility(View.VISIBLE);
					city_list.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
	}

	private void searchCity(String name) {
		if (name != null) {
			// Only the first character decides the kind of lookup; onTextChanged calls this only
			// when the text length is above zero.
			String firstStr = name.substring(0, 1);
			// The last search's cursor is closed before the next one replaces it.
			if (searchCursor != null)
				searchCursor.close();
			// A first character that encodes to one byte in the default charset is treated as a
			// pinyin letter. Typing "b" gives 1 char and 1 byte, so the query goes by pinyin with
			// just "b". "北京" starts with a multi-byte character, so the query goes by hanzi with
			// the whole text.
			if (firstStr.length() == firstStr.getBytes().length) {
				searchCursor = NewApi.getCity_pinyin(context, firstStr);
			} else {
				searchCursor = NewApi.getCity_hanzi(context, name);
			}
			// The name_hanzi column maps onto the item row's text one row per cursor row, so a
			// list position is also a cursor position for onItemClick.
			SimpleCursorAdapter adapteCursorAdapter = new SimpleCursorAdapter(
					context, R.layout.item, searchCursor,
					new String[] { "name_hanzi" },
					new int[] { R.id.bbs_item_name });
			search_list.setAdapter(adapteCursorAdapter);
			Log.i(TAG, "更新數據列表");
		}

	}

	TextWatcher textChange = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				changeDisplay(R.id.search_list);
				searchCity(s.toString());
			} else {
				changeDisplay(R.id.city_list);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	View.OnClickListener gpsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i(TAG, "gps ");
			// gpsName has already lost its last character in okLocation; an empty cursor means no
			// matching row, which shows the not-yet-available toast.
			Cursor cs = NewApi.getCity_name(context, gpsName);
			if (cs.moveToFirst()) {
				// putCityForCursor closes the cursor itself, so only the miss branch closes it
				// here.
				putCityForCursor(cs);
				CitySet.this.finish();
			} else {
				cs.close();
				Toast.makeText(context, "本城市尚未开通", Toast.LENGTH_SHORT).show();
			}
		}
	};

	final private static int INT_BJ = 0x156;
	final private static int INT_SH = 0x157;
	final private static int INT_CQ = 0x158;
	final private static int INT_TJ = 0x159;

	View.OnClickListener onclick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case INT_BJ:
				putCtity("北京", v.getId());
				break;
			case INT_SH:
				putCtity("上海", v.getId());
				break;
			case INT_CQ:
				putCtity("重庆", v.getId());
				break;
			case INT_TJ:
				putCtity("天津", v.getId());
				break;

			default:
				break;
			}
			// finish runs for every id, so the screen also closes when the id matches none of the
			// four cases.
			finish();
		}
	};

	private View setTextAttribute(float size, String text, int id) {
		View convertView = inflater.inflate(R.layout.item, null);
		TextView v = (TextView) convertView.findViewById(R.id.bbs_item_name);
		v.setTextColor(0xff777777);
		v.setText(text);
		ImageView itemImage = (ImageView) convertView
				.findViewById(R.id.item_image);
		// The check mark is visible only on the row whose text equals the stored city name.
		if (StaticMethod.getCityEntity(context).getCityName().equals(text)) {
			itemImage.setVisibility(View.VISIBLE);
		} else {
			itemImage.setVisibility(View.INVISIBLE);
		}
		// onclick switches on the id set here.
		convertView.setId(id);
		convertView.setOnClickListener(onclick);
		return convertView;
	}

	private void setTextAttribute2(TextView t, float size, String text,
			boolean isTitle) {
		if (isTitle) {
			t.setTextColor(0xFF333333);
			t.setBackgroundColor(0xfff4f4f4);
		} else {
			t.setTextColor(0xff777777);
			t.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.list_item_onclick));
		}
		t.setPadding(DensityUtil.dip2px(20), DensityUtil.dip2px(5), DensityUtil
				.dip2px(20), DensityUtil.dip2px(5));
		t.setTextSize(size);
		t.setText(text);
	}

	// 城市子项点击
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// groupPosition and childPosition index straight into the arrays that Init built in the
		// same order it passed them to ExAdapter.
		CityidNameEntity ce = childrens[groupPosition][childPosition];
		putCtity(ce.getName(), Integer.valueOf(ce.getId()));
		finish();
		// Returning false leaves the click unconsumed; the activity is already finishing.
		return false;
	}

	private void putCtity(String name, int id) {
		SharedPreferences spf = this.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("cityname", name);
		editor.putInt("cityid", id);
		// commit blocks until the preferences are written, so both values are stored before the
		// activity finishes.
		editor.commit();
	}
	
	/**
	 *将城市信息放入SP 
	 * @param c
	 */
	private void putCityForCursor(Cursor c){
		String name = c.getString(c.getColumnIndex("name_hanzi"));
		// city_id is read as text and parsed; a non-numeric value is logged and nothing is
		// written, but the cursor is still closed and the screen still finishes.
		String c_id = c.getString(c.getColumnIndex("city_id"));
		try {
			putCtity(name, Integer.valueOf(c_id));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		c.close();
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions in the search list map one-to-one onto searchCursor's rows, so this selects
		// the tapped city's row.
		if(searchCursor.moveToPosition(position)){
			putCityForCursor(searchCursor);
			finish();
		}
	}

	class Init extends AsyncTask<Void, Void, ExAdapter> {

		@Override
		protected ExAdapter doInBackground(Void... params) {
			ExAdapter exAdapter = null;
			try {
				// 取值
				LinkedHashMap<String, LinkedHashMap<String, String>> cityMap = ZolApi
						.getCity(context);
				Set<String> keyset = cityMap.keySet();
				Iterator<String> itf = keyset.iterator();
				// group and childrens are sized from the map and filled in its insertion order,
				// which LinkedHashMap keeps, so group[i] pairs with childrens[i].
				group = new String[keyset.size()];
				Log.i("TT", group.length);
				childrens = new CityidNameEntity[keyset.size()][];
				int i = 0;
				while (itf.hasNext()) {
					String province = itf.next();
					LinkedHashMap<String, String> map = cityMap.get(province);
					Log.i(TAG, province + ":");
					group[i] = province;
					Set<String> keysetc = map.keySet();
					Iterator<String> itc = keysetc.iterator();
					childrens[i] = new CityidNameEntity[keysetc.size()];
					Log.i("TT", childrens[i].length);
					int j = 0;
					while (itc.hasNext()) {
						// Inner map keys are city ids and values are names: an inner map
						// {"1":"A","2":"B"} yields two entities in childrens[i], (1,A) then (2,B).
						String cityId = itc.next();
						childrens[i][j] = new CityidNameEntity();
						childrens[i][j].setId(cityId);
						childrens[i][j].setName(map.get(cityId));
						j++;
					}
					i++;
				}
				exAdapter = new ExAdapter(group, childrens, context);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On any exception the adapter stays null, and onPostExecute then leaves only the
			// header rows on screen.
			return exAdapter;
		}

		@Override
		protected void onPostExecute(ExAdapter result) {
			super.onPostExecute(result);
			if (result != null) {
				city_list.setAdapter(result);
			}
		}
	}

	class LocationListener implements LocationInterface {
		@Override
		public void startLocation() {

		}

		@Override
		public void failLocation() {
			gpsText.setText("获取位置失败");
		}

		@Override
		public void okLocation(final IAddressTask.MLocation m) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gpsName = m.City;
					if (gpsName != null) {
						// The last character of the located city name is dropped before it is
						// shown and used for lookup: "杭州市" becomes "杭州".
						gpsName = gpsName.substring(0, gpsName.length() - 1);
						gpsText.setText(gpsName);
						gpsText.setClickable(true);
					}
				}
			});

		}
	}

}

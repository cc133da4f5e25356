/*
 * Builds an advanced-filter screen in which each row opens a picker activity and turns the picked
 * result into a query-string fragment. On creation the current city decides whether a region row
 * exists. City id 0 swaps in the six-row arrays and the map without the region picker, so a list
 * position, its request code, its index into the title and format arrays, and its slot in
 * paramValues stay the same number. A row click starts a picker with the position as request code,
 * and onActivityResult writes the picked name into that row and a formatted parameter into
 * paramValues. Submit joins the non-null parameters in row order and opens the product list, but
 * only after a category has been picked.
 */
package cn.com.valtedor.ui.prod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.entity.CityEntity;
import cn.com.valtedor.util.GeneralAdapter;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.Value;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterSearchActi extends Activity implements View.OnClickListener {
	ListView listView;
	View allView;

	private static final String TITLE = "高级筛选";
	/**
	 * Row titles in display order; each index lines up with the format string at the same index in
	 * paramDatas.
	 */
	private String[] datas = { "类别", "品牌", "价格", "地区", "新旧", "来源", "供应" };
	/**
	 * Each format takes the picked id, or min and max for price, so a picked id 12 on row 0 gives
	 * "&z_subcate=12".
	 */
	private String[] paramDatas = { "&z_subcate=%d", "&z_brand=%d",
			"&min_price=%d&max_price=%d", "&z_region=%d", "&z_xinjiu=%d",
			"&z_user_type=%d", "&z_type=%d" };

	private String[] datasnoRegion = { "类别", "品牌", "价格", "新旧", "来源", "供应" };
	private String[] paramDatasnoRegion = { "&z_subcate=%d", "&z_brand=%d",
			"&min_price=%d&max_price=%d", "&z_xinjiu=%d", "&z_user_type=%d",
			"&z_type=%d" };
	/**
	 * Picker for each list position from 1 to 5 when there is no region row; position 0 is handled
	 * by the click listener itself and is never looked up.
	 */
	private static HashMap<Integer, Class<? extends Activity>> xMapnoRegion = new HashMap<Integer, Class<? extends Activity>>();
	static {
		xMapnoRegion.put(1, FilterBrandListActi.class);
		xMapnoRegion.put(2, FilterPriceListActi.class);
		xMapnoRegion.put(3, FilterXjListActi.class);
		xMapnoRegion.put(4, FilterLyListActi.class);
		xMapnoRegion.put(5, FilterGqListActi.class);
	}

	private static HashMap<Integer, Class<? extends Activity>> xMapRegion = new HashMap<Integer, Class<? extends Activity>>();
	static {
		xMapRegion.put(1, FilterBrandListActi.class);
		xMapRegion.put(2, FilterPriceListActi.class);
		xMapRegion.put(3, FilterRegionListActi.class);
		xMapRegion.put(4, FilterXjListActi.class);
		xMapRegion.put(5, FilterLyListActi.class);
		xMapRegion.put(6, FilterGqListActi.class);
	}
	private Button[] titleButtons;

	private HashMap<Integer, Class<? extends Activity>> xMap;

	/**
	 * Returns null for a position with no entry, such as 0.
	 */
	public Class getPickerActivity(int index) {
		return xMap.get(index);
	};

	private ArrayList<ItemValue> listDatas;
	private Button clearBut;
	int id;
	ArrayList<Value> listValue;
	/**
	 * Seven slots fit the larger layout; in the six-row layout the last slot is never written,
	 * stays null and is skipped on submit.
	 */
	private String[] paramValues = new String[7];// 保存变化的参数。
	private boolean isGetSubcateValue = false;// 用于判断是否完成了类别值的获取
	/**
	 * Category id passed as "id" to every non-category picker; -1 while no category is set.
	 */
	private int subcateId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		id = b.getInt("id");
		// 根据当前的城市确定所要使用的数据
		CityEntity ce = StaticMethod.getCityEntity(this);
		// 城市id为0时不使用地区数据
		int cityId = ce.getCityId();
		Log.v("cityid", cityId + "");
		// Region mode is the default, and the branch below replaces all three tables together so
		// rows, formats and pickers keep matching indexes.
		xMap = xMapRegion;
		if (cityId == 0) {
			datas = datasnoRegion;
			paramDatas = paramDatasnoRegion;
			xMap = xMapnoRegion;
		}
		// Category list from the caller, forwarded unchanged to the category picker.
		listValue = (ArrayList<Value>) b.getSerializable("list");
		setContentView(R.layout.filtersearch_layout);
		titleButtons = StaticMethod.initHead(this, true, true, TITLE, "返回",
				"提交");
		titleButtons[0].setOnClickListener(this);
		titleButtons[1].setOnClickListener(this);

		allView = findViewById(R.id.filtersearch_view);
		listView = (ListView) findViewById(R.id.filtersearch_list);
		clearBut = (Button) findViewById(R.id.filtersearch_clearbutton);
		listView.setOnItemClickListener(itemLis);
		clearBut.setOnClickListener(this);

		// Each row starts with a null value, which the view binder shows as the grey placeholder.
		listDatas = new ArrayList<ItemValue>();
		for (int i = 0; i < datas.length; i++) {
			listDatas.add(new ItemValue(datas[i]));
		}
		updateContent();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	AdapterView.OnItemClickListener itemLis = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ItemValue itemV = (ItemValue) parent.getItemAtPosition(position);
			// Row 0 gets the caller's category list instead of a lookup in xMap, plus the current
			// text so the picker can mark it.
			if (position == 0) {
				Intent i = new Intent(FilterSearchActi.this,
						FilterSubcateListActi.class);
				i.putExtra("list", listValue);
				i.putExtra("selecttext", itemV.getValue());
				startActivityForResult(i, position);
			} else if (position == 1 && !isGetSubcateValue) {// 品牌需先选择类别
				Toast.makeText(FilterSearchActi.this, "请先选择类别",
						Toast.LENGTH_LONG).show();
			} else {
				// The position doubles as request code, so onActivityResult can find both the row
				// and the parameter slot.
				Intent i = new Intent(FilterSearchActi.this,
						getPickerActivity(position));
				i.putExtra("id", subcateId);
				i.putExtra("selecttext", itemV.getValue());
				startActivityForResult(i, position);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the row and its parameter as they were.
		if (resultCode == RESULT_OK) {
			ItemValue itemValue = listDatas.get(requestCode);
			Value value;
			switch (requestCode) {
			case 0:// 类别
				value = (Value) data.getSerializableExtra("value");
				itemValue.setValue(value.getName());
				int pId = value.getId();
				// A negative id (such as -1 for "全部") unsets the category and drops its filter, so
				// the brand row and submit are locked again.
				if (pId >= 0) {
					isGetSubcateValue = true;// 获取了
					subcateId = pId;// 获取到类别id
				} else {
					isGetSubcateValue = false;
					subcateId = -1;
				}
				saveParam(requestCode, pId);
				break;
			case 1:// 品牌
				value = (Value) data.getSerializableExtra("value");
				itemValue.setValue(value.getName());
				pId = value.getId();
				saveParam(requestCode, pId);
				break;
			case 2:// 价格
				String name = data.getStringExtra("name");
				int min = data.getIntExtra("minprice", -1);
				int max = data.getIntExtra("maxprice", -1);
				itemValue.setValue(name);
				saveParam(requestCode, min, max);
				break;
			// These rows all return a single Value. Each code means a different row in the two
			// layouts, but titles, formats and slots shift with it, so one saveParam call fits
			// both.
			case 3:// 地区/新旧
			case 4:// 新旧/来源
			case 5:// 来源/供应
			case 6:// 供应
				value = (Value) data.getSerializableExtra("value");
				itemValue.setValue(value.getName());
				pId = value.getId();
				saveParam(requestCode, pId);
				break;
			}
			// ItemValue objects are changed in place, so notifying the existing adapter is enough
			// to redraw the text.
			GeneralAdapter adapter = (GeneralAdapter) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A negative id clears the slot so submit leaves the parameter out; id 0 is still kept as a
	 * filter.
	 */
	private void saveParam(int index, int pId) {
		if (pId >= 0) {
			paramValues[index] = String.format(paramDatas[index], pId);
		} else {
			paramValues[index] = null;// 后台将不会执行该筛选参数。
		}
	}

	/**
	 * Only min decides. Min 100 and max 500 give "&min_price=100&max_price=500", while min -1
	 * (also the default when the extra is absent) clears the slot whatever max is.
	 */
	private void saveParam(int index, int min, int max) {
		if (min >= 0) {
			paramValues[index] = String.format(paramDatas[index], min, max);
		} else {
			paramValues[index] = null;// 后台将不会执行该筛选参数。
		}
	}

	/**
	 * A new adapter is built each time because it is bound to the listDatas instance, which the
	 * clear button replaces.
	 */
	private void updateContent() {
		GeneralAdapter adapter = new GeneralAdapter(this, listDatas,
				R.layout.filetersearch_1item, new int[] {
						R.id.filter1item_name, R.id.filter1item_value });
		adapter.setViewBinder(new FilterSearchViewBinder());
		listView.setAdapter(adapter);
	}

	class FilterSearchViewBinder implements GeneralAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			int type = view.getId();
			ItemValue item = (ItemValue) data;

			switch (type) {
			case R.id.filter1item_name:// 名称
				((TextView) view).setText(item.getTitle());
				break;
			case R.id.filter1item_value:
				// Null means nothing has been picked for this row yet.
				if (item.getValue() != null) {
					((TextView) view).setText(item.getValue());
					((TextView) view).setTextColor(Color.BLACK);
				} else {
					((TextView) view).setText("请选择");
					((TextView) view).setTextColor(Color.GRAY);
				}
				break;
			}
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.function:
			if (isGetSubcateValue) {
				StringBuilder sb = new StringBuilder();
				// Slots are appended in order, so category 12 with a price of 100 to 500 gives
				// "&z_subcate=12&min_price=100&max_price=500".
				for (int i = 0; i < 7; i++) {
					if (paramValues[i] != null)
						sb.append(paramValues[i]);
				}
				String paramInfo = sb.toString();
				Log.v(TITLE, paramInfo);
				Intent i = new Intent(this, ProductListActi.class);
				i.putExtra("paraminfo", paramInfo);
				startActivity(i);
			} else
				Toast.makeText(this, "提交前请先选择类别", Toast.LENGTH_SHORT).show();
			break;
		case R.id.filtersearch_clearbutton:
			// Fresh parameter slots and rows drop every pick and lock the brand row and submit
			// again.
			paramValues = new String[7];
			isGetSubcateValue = false;
			listDatas = new ArrayList<ItemValue>();
			for (int i = 0; i < datas.length; i++) {
				listDatas.add(new ItemValue(datas[i]));
			}
			updateContent();
			break;
		default:
			break;
		}
	}

	/**
	 * One list row, holding a fixed title and the name last picked for it.
	 */
	static class ItemValue {
		String title;
		String value;

		public String getTitle() {
			return title;
		}

		public ItemValue(String title) {
			this.title = title;
		}

		public String getValue() {
			return value;
		}

		/**
		 * An empty name is ignored, so the row keeps its old text while its parameter slot may
		 * still be updated or cleared.
		 */
		public void setValue(String value) {
			if (!value.equals(""))
				this.value = value;
		}
	}
}

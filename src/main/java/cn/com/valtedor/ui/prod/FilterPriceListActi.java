/*
 * Shows six fixed price bands and returns the one the user taps. The tapped row's position is used
 * both as the index into priceListValue for the label and as the key into priceMap for the numeric
 * bounds, so the two static tables must stay in the same order and size. A tap puts the band's
 * name and its bounds in the result as "name", "minprice" and "maxprice" with RESULT_OK, then
 * finishes. The base class supplies the header, the initial selecttext and the hidden labels.
 */
package cn.com.valtedor.ui.prod;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valtedor.R;
import cn.com.valtedor.util.GeneralAdapter;
import cn.com.valtedor.util.TaskManager;
import cn.com.valtedor.util.model.Value;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 筛选价格列表 
 */
public class FilterPriceListActi extends FilterListActi implements View.OnClickListener{

	private static final String TAG = "FilterListActi";
	private static final String TITLE = "筛选价格" ;
	private int id; 
	// 选中价格范围
    private int min ;
    private int max ;
    ArrayList<ZProductItem> list ;
	ArrayList<Value> listValue;
	ListView listView;
	TaskManager taskManager = new TaskManager();
	
	// 价格范围控制
	private static HashMap<Integer, Integer[]> priceMap = new HashMap<Integer, Integer[]>() ;
	static {
		priceMap.put(0, new Integer[]{0, 500}) ;
		priceMap.put(1, new Integer[]{500, 800}) ;
		priceMap.put(2, new Integer[]{800, 1200}) ;
		priceMap.put(3, new Integer[]{1200, 1500}) ;
		priceMap.put(4, new Integer[]{1500, 2000}) ;
		priceMap.put(5, new Integer[]{2000, 5000}) ;
	}
	
	/**
	 * Every entry uses -1 as its number, so only the name tells the bands apart. The list order
	 * must follow the priceMap keys 0 to 5.
	 */
	private static ArrayList<Value> priceListValue = new ArrayList<Value>() ;
	
	static {
		priceListValue.add(new Value(-1, "500元以下")) ;
		priceListValue.add(new Value(-1, "500元-800元")) ;
		priceListValue.add(new Value(-1, "800-1200元")) ;
		priceListValue.add(new Value(-1, "1200-1500元")) ;
		priceListValue.add(new Value(-1, "1500元-2000元")) ;
		priceListValue.add(new Value(-1, "2000元-5000元")) ;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		id = getIntent().getExtras().getInt("id");
		
		listView = (ListView) findViewById(R.id.cla_list);
		listView.setOnItemClickListener(listListener);
		updateData();
    }
	
	/**
	 * Same behaviour as the base class: Back finishes the screen, and every key is reported as
	 * handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	
	public void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
		
	}
	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?>  parent, View v, int position, long id) {
			Value value = (Value)parent.getItemAtPosition(position);
			selecttext = value.getName() ;
			// Positions 0 to 5 each have a key. For example, tapping "1500元-2000元" at position 4
			// gives min 1500 and max 2000. A position without a key would give null, and the
			// unboxing below would throw.
			Integer[] r = priceMap.get(position) ;
			min = r[0] ;
			max = r[1] ;
			GeneralAdapter ga = (GeneralAdapter)parent.getAdapter();
			ga.notifyDataSetChanged();
			// 供筛选结果返回使用
			Intent result = new Intent() ;
			result.putExtra("name", selecttext) ;
			result.putExtra("minprice", min) ;
			result.putExtra("maxprice", max) ;
			setResult(RESULT_OK, result) ;
			finish() ;
		}
	};
	
	private void updateData() {
		loadData(priceListValue);
	}
	private void loadData(ArrayList<Value> listValu) {
		if (listValu != null) {
			GeneralAdapter ga = new GeneralAdapter(this, listValu,
					R.layout.filterlist_item, new int[] {
							 R.id.filterlist_item_name,
							 R.id.filterlist_item_img});
			ga.setViewBinder(new FilterListItemViewBinder());
			listView.setAdapter(ga);
		}
	}
	/**
	 * 绑定视图
	 */
	class FilterListItemViewBinder implements GeneralAdapter.ViewBinder {
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			int id = view.getId();
			Value item = (Value) data;
			switch (id) {
			case R.id.filterlist_item_name:
				((TextView) view).setText(item.getName());
				break;
			case R.id.filterlist_item_img:
				// Matched by name against selecttext. Because the label names are unique, at most
				// one band is marked, and none when selecttext is null.
				if(item.getName().equals(selecttext))
					((ImageView) view).setImageResource(R.drawable.icon_mark);
				else
					((ImageView) view).setImageDrawable(null);
				break;
			}
			return true;
		}
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public String getFilterTitle() {
		return TITLE ;
	}
}

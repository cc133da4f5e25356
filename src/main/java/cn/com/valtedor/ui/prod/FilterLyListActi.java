/*
 * Lets the user pick a listing source from a fixed list of three entries (all, individual,
 * merchant) and hands the chosen Value back to the caller. The base onCreate runs first, so
 * selecttext is already set when updateData binds lyListValue to the list through a
 * GeneralAdapter. The row binder marks the entry whose name equals selecttext. Tapping a row
 * updates selecttext, refreshes the list, returns the Value as the "value" extra with RESULT_OK
 * and finishes.
 */
package cn.com.valtedor.ui.prod;

import android.content.Intent;
import android.os.Bundle;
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

public class FilterLyListActi extends FilterListActi implements View.OnClickListener{

	private static final String TAG = "FilterListActi";
	private static final String TITLE = "筛选来源" ;
	private int id; 
    ArrayList<ZProductItem> list ;
	ArrayList<Value> listValue;
	ListView listView;
	// 默认箭头状态为朝下
	boolean[] isDown = {true,true,true} ;
	boolean[] isLight = {false,true,true} ;
	
	ImageView[] labelImgs = new ImageView[3] ;
	TaskManager taskManager = new TaskManager();

	/**
	 * Static and shared by every instance. The whole Value, number included, is what goes back to
	 * the caller; only the name is shown and compared with selecttext.
	 */
	private static ArrayList<Value> lyListValue = new ArrayList<Value>() ;
	
	static {
		lyListValue.add(new Value(-1, "所有")) ;
		lyListValue.add(new Value(0, "个人")) ;
		lyListValue.add(new Value(1, "商家")) ;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		id = getIntent().getExtras().getInt("id");
		
		listView = (ListView) findViewById(R.id.cla_list);
		listView.setOnItemClickListener(listListener);
		updateData();
    }
	public void onDestroy() {
		super.onDestroy();
		// Cancels any tasks registered with taskManager when the screen is destroyed.
		taskManager.cancelAll();
		
	}
	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?>  parent, View v, int position, long id) {
			Value value = (Value)parent.getItemAtPosition(position);
			selecttext = value.getName();
			GeneralAdapter ga = (GeneralAdapter)parent.getAdapter();
			ga.notifyDataSetChanged();
			// 供筛选结果返回使用
			Intent result = new Intent() ;
			// putExtra with a Value compiles only because Value is Serializable or Parcelable, so
			// the caller receives a copy of it.
			result.putExtra("value", value) ;
			setResult(RESULT_OK, result) ;
			finish() ;
		}
	};
	private void updateData() {
		loadData(lyListValue);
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
				// Rows are matched by name, so rows with equal names would all be marked. If
				// selecttext is null, equals is false and no row is marked.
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
		return TITLE;
	}
}

/*
 * Lists the locally stored browsing history and lets the user pick entries to delete. load() runs
 * Init, which reads the rows of the cursor from StaticMethod.getBrowserHistory into ZProductItem
 * objects and turns each one into a map with display fields plus the "vcheck" and "check" flags.
 * Init then binds those maps through EditAdapter. The header function button toggles edit mode on
 * every row. In edit mode a tap flips a row's check flag and records the row's list position in
 * del_map; otherwise the tap opens ProductInfoActi for the row's id. The delete button calls
 * delBrowserHistory on the UI thread with those positions, then replaces the list, reloads it and
 * empties the selection.
 */
package cn.com.valtedor.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.ui.prod.ProductInfoActi;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *浏览类
 */

public class Browsed extends Activity implements  View.OnClickListener,
		AdapterView.OnItemClickListener {
	protected ListView listView;

	protected int status=1;
	private Button del;
	private Context context;
	private EditAdapter adapter;
	private Handler handler;
	private boolean vcheck=false;  
	private List<Map<String, Object>> list;
	private static final String  TAG="Deleted";
	/**
	 * Keys are the list positions of the checked rows, not item ids; the values are always null.
	 */
	private Map<Integer,Object> del_map=new HashMap<Integer, Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deleted);
		context=this;
		list = new ArrayList<Map<String, Object>>();
		Button[] buttons=StaticMethod.initHead(this, true, true, "已浏览", getString(R.string.back), "编辑");
		buttons[0].setOnClickListener(this);
		buttons[1].setOnClickListener(this);
		listView = (ListView) findViewById(R.id.delete_list);
		del=(Button) findViewById(R.id.del_btn);
		del.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setFastScrollEnabled(true);
		handler=new Handler();
		load();
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.function:
			if(vcheck){
				vcheck=false;
				((TextView)view).setText("编辑");
				del.setVisibility(View.GONE);
			}else{
				((TextView)view).setText("完成");
				del.setVisibility(View.VISIBLE);
				vcheck=true;
			}
			// Each row map holds its own copy of vcheck for the adapter, so every map must be
			// updated before the refresh.
			for(Map<String, Object> map:list){
				map.put("vcheck", vcheck);
			}
			if(adapter!=null)
			adapter.notifyDataSetChanged();
			break;	
		case R.id.del_btn:
			// This is the live key set of del_map, so the positions passed on are exactly the ones
			// checked at this moment.
			Set<Integer> set=del_map.keySet();
			Log.i(TAG,"set的长度"+set.size());
			if(set.size()>0){
					// showWait and closeWait wrap a synchronous call here, and Init's
					// onPostExecute calls closeWait once more after the reload.
					StaticMethod.showWait(this, handler);
					try {
						// The delete runs on the UI thread and receives the selected positions as
						// they stand.
						long re=StaticMethod.delBrowserHistory(context, set);
						Log.i(TAG,re+"");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}  catch (Exception e) {
						e.printStackTrace();
					}
					// list is replaced before load(), so Init appends into an empty list and binds
					// a new adapter; until then the old adapter still holds the previous list.
					list=new ArrayList<Map<String, Object>>();
					if(adapter!=null){
					adapter.notifyDataSetChanged();
					}
					StaticMethod.closeWait(this, handler);
					load();
					
				
			}else{
				Toast.makeText(context, "没有选中任何项", Toast.LENGTH_SHORT).show();
			}
			
			// The selection is dropped after either branch. Because the keys are positions, any
			// stale keys would point at different rows once the list is reloaded.
			del_map.clear();
			break;
		}
		
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> map=(Map<String, Object>) parent.getAdapter().getItem(position);
		if(vcheck){//编辑状态
			Log.i(TAG,map.get("id").toString()+map.get("title").toString());
			if((Boolean) map.get("check")){//选中则不选中
				map.put("check", false);
				// Positions are boxed to Integer so that put and remove hit the same key; for
				// example, tapping row 3 twice adds key 3 and then removes it.
				del_map.remove(Integer.valueOf(position));
			}else { //没选中则选中
				map.put("check", true);
				del_map.put(Integer.valueOf(position),null);
				
			}
			if(adapter!=null)
			adapter.notifyDataSetChanged();
		}else{//点击进入
			Intent intent=new Intent(this, ProductInfoActi.class);
			int[] ids={Integer.valueOf(map.get("id").toString())};
			intent.putExtra("ids", ids);
			intent.putExtra("index ", 0);
			startActivity(intent);
			
		}
		
	}
	
	private void load(){
		new Init().execute(listView);		
	}
	/**
	 * Returns 1 when the whole read succeeds and 0 when any exception is caught, in which case no
	 * new adapter is bound.
	 */
	class Init extends AsyncTask<Object, Void, Integer>{
		ListView listView;
		// Filled on the worker thread, joined to the shown list on the UI thread.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		@Override
		protected Integer doInBackground(Object... params) {
			listView = (ListView) params[0];
			try {
				ArrayList<ZProductItem> zProductlist=new ArrayList<ZProductItem>();
				Cursor cursor=StaticMethod.getBrowserHistory(Browsed.this);
				while(cursor.moveToNext()){
					// Columns are read by index: an int in column 0, then five strings in columns
					// 1 to 5, in the order the ZProductItem constructor takes them.
					ZProductItem item=new ZProductItem(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5));
					zProductlist.add(item);
				}
				// The cursor is closed before the maps are built, since every row has already been
				// copied into zProductlist.
				cursor.close();
				for(ZProductItem zf:zProductlist){
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("title", zf.getTitle());
					map.put("id", zf.getId());
					map.put("location", zf.getLocation());
					map.put("pubdate", zf.getPubdate());
					map.put("price", zf.getPrice());
					map.put("xinjiu", zf.getXinjiu());
					map.put("vcheck", vcheck);
					map.put("check", false);
					rows.add(map);
				}
				return 1;
			} catch (Exception e) {
				 e.printStackTrace();
			}
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) {
			StaticMethod.closeWait(Browsed.this, handler);
			list.addAll(rows);
			if(result>0){	
				adapter = new EditAdapter(context,list,R.layout.productlist_item_edit);
				listView.setAdapter(adapter);	
			}
			super.onPostExecute(result);
		}
	}
	class EditAdapter extends BaseAdapter {
		private List<? extends Map<String, ?>> mData;


		private LayoutInflater mInflater;

		private int mResource;


		public EditAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource) {
			mData = data;
			mInflater = LayoutInflater.from(context);
			mResource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			// convertView is reused. The views are looked up once per inflated row and cached in a
			// Tag holder, so later calls only set the texts and the checkbox state.
			Tag tag=null;
			Map<String, ?> map = mData.get(position);
			if(convertView==null){
				tag=new Tag();
			convertView = mInflater.inflate(mResource, null);
			tag.name = (TextView) convertView.findViewById(R.id.productlist_item_name);
			tag.addresslabel = (TextView) convertView.findViewById(R.id.productlist_item_addresslabel);
			tag.xjlabel = (TextView) convertView.findViewById(R.id.productlist_item_xjlabel);
			tag.pubdatelabel = (TextView) convertView.findViewById(R.id.productlist_item_pubdatelabel);
			tag.pricelabel = (TextView) convertView.findViewById(R.id.productlist_item_pricelabel);		
			tag.imageView=(ImageView) convertView.findViewById(R.id.item_checkbox);
			convertView.setTag(tag);
			}else{
				tag=(Tag) convertView.getTag();
			}
			tag.name.setText(map.get("title").toString());			
			tag.addresslabel.setText(map.get("location").toString());
			tag.xjlabel.setText(map.get("xinjiu").toString());
			tag.pubdatelabel.setText(map.get("pubdate").toString());
			tag.pricelabel.setText(map.get("price").toString());
			// Outside edit mode the checkbox is hidden; inside it, the check flag picks the on or
			// off drawable.
			if((Boolean)map.get("vcheck")){//编辑状态
				tag.imageView.setVisibility(View.VISIBLE);
				if((Boolean) map.get("check")){//选中
					tag.imageView.setBackgroundResource(R.drawable.btn_check_on_holo_light);
				}else { //未选中
					tag.imageView.setBackgroundResource(R.drawable.btn_check_off_disabled_holo_light);
				}
			}else{
				//非编辑状态
				tag.imageView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Holds the child views of one row so that getView skips findViewById on recycled rows.
		 */
		class Tag{
			 TextView name;
			 TextView addresslabel;
			 TextView xjlabel;
			 TextView pubdatelabel;
			 TextView pricelabel;		
			 ImageView imageView;
		}
		
	}
	
	/**
	 * Does the same delete as the delete button, but off the UI thread, and then replaces the list
	 * and reloads; it leaves del_map as it is.
	 */
	class DelTask extends AsyncTask<Object, Void, Void>{

		@Override
		protected Void doInBackground(Object... params) {
				Set<Integer> set=(Set<Integer>) params[0];	
				try {
					long re=StaticMethod.delBrowserHistory(context, set);
					Log.i(TAG,re+"");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}  catch (Exception e) {
					e.printStackTrace();
				}
				
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The new empty list is what Init fills, so the reload shows only the rows that remain
			// after the delete.
			list=new ArrayList<Map<String, Object>>();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			load();
			super.onPostExecute(result);
		}
		
		
	}
	

}

/*
 * Lists the favourited items of one sub-category, named by the "subcate" intent extra, and lets
 * the user pick items to remove from favourites. onCreate calls load(), whose Init task fetches
 * the items off the UI thread and builds one map per item with its display fields plus the
 * "vcheck" and "check" flags. Init then binds those maps through EditAdapter. The header function
 * button toggles edit mode on every row. In edit mode a tap flips a row's check flag and adds or
 * drops its id in del_map; otherwise the tap opens ProductInfoActi. The delete button hands the
 * ids in del_map to DelTask, which removes each one remotely and locally, then clears the
 * selection and reloads.
 */
package cn.com.valtedor.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.ui.prod.ProductInfoActi;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;

/**
 *收藏二级分类
 *
 */
public class AlreadyCcollectedReclassify extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	protected ListView listView;
	protected int status=1;
	private Button del;
	private Context context;
	private EditAdapter adapter;
	private Handler handler;
	/**
	 * True while in edit mode. It is copied into each row map so that EditAdapter, which only sees
	 * the maps, can show or hide the checkbox.
	 */
	private boolean vcheck=false;  
	private String subcate;//收藏一级分类
	private List<Map<String, Object>> list;
	private static final String  TAG="Deleted";
	/**
	 * Keys are the ids of the checked rows; the values are always null, so the map serves as a
	 * set.
	 */
	private Map<Integer,Object> del_map=new HashMap<Integer, Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deleted);
		context=this;
		subcate=getIntent().getStringExtra("subcate");  
		list = new ArrayList<Map<String, Object>>();
		// Two header buttons come back: index 0 closes the screen, and index 1 is the function
		// button whose label onClick toggles.
		Button[] buttons=StaticMethod.initHead(this, true, true, "已收藏", getString(R.string.back), "编辑");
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
			// Every row keeps its own copy of vcheck, so each map must be updated before the
			// refresh, or rows would keep showing the old mode.
			for(Map<String, Object> map:list){
				map.put("vcheck", vcheck);
			}
			// adapter stays null until Init's onPostExecute has run, so a toggle before the first
			// load only changes the flags.
			if(adapter!=null)
			adapter.notifyDataSetChanged();
			break;	
		case R.id.del_btn:
			// The key set is a live view of del_map and is passed to DelTask as it is, so del_map
			// must not change until the task's onPostExecute clears it.
			Set<Integer> set=del_map.keySet();
			if(set.size()>0){
				// This wait dialog is closed by Init's onPostExecute once DelTask has reloaded the
				// list.
				StaticMethod.showWait(this, handler);
					new DelTask().execute(set); 
			}else{
				Toast.makeText(context, "没有选中任何项", Toast.LENGTH_SHORT).show();
			}			
			break;
		}
		
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> map=(Map<String, Object>) parent.getAdapter().getItem(position);
		if(vcheck){//编辑状态
			Log.i(TAG,map.get("id").toString()+map.get("title").toString());
			// Init sets check to false on every row it builds, so this Boolean cast always finds a
			// value for those rows.
			if((Boolean) map.get("check")){//选中则不选中
				map.put("check", false);
				del_map.remove(map.get("id"));
			}else { //没选中则选中
				map.put("check", true);
				// The id is converted to Integer through its string form, so an id of 42 becomes
				// key 42, matching the Set<Integer> that DelTask iterates.
				del_map.put(Integer.valueOf(map.get("id").toString()),null);
				
			}
			if(adapter!=null)
			adapter.notifyDataSetChanged();
		}else{
			Intent intent=new Intent(this, ProductInfoActi.class);
			// ProductInfoActi receives a one-element id array with index 0, so it opens on this
			// single item.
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
	 * Always returns 1, so the adapter is rebound even when the fetch throws; in that case rows
	 * stays empty and the list shows only what list already held.
	 */
	class Init extends AsyncTask<Object, Void, Integer>{
		ListView listView;
		// Filled on the worker thread, joined to the shown list on the UI thread.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		@Override
		protected Integer doInBackground(Object... params) {
			listView = (ListView) params[0];
			try {
				ArrayList<ZProductItem> zProductlist=ZolApi.getFavList(StaticMethod.getUsername(AlreadyCcollectedReclassify.this),subcate,AlreadyCcollectedReclassify.this);
				for(ZProductItem zf:zProductlist){
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("title", zf.getTitle());
					map.put("id", zf.getId());
					map.put("location", zf.getLocation());
					map.put("pubdate", zf.getPubdate());
					map.put("price", zf.getPrice());
					map.put("xinjiu", zf.getXinjiu());
					// New rows take the current edit mode, so a reload during edit mode keeps the
					// checkboxes visible.
					map.put("vcheck", vcheck);
					map.put("check", false);
					rows.add(map);
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}
		@Override
		protected void onPostExecute(Integer result) {
			StaticMethod.closeWait(AlreadyCcollectedReclassify.this, handler);
			// Adding the rows here, on the UI thread, keeps list from being changed off the main
			// thread while the adapter and click handlers read it.
			list.addAll(rows);
			if(result>0){	
				adapter = new EditAdapter(context,list,R.layout.productlist_item_edit);
				listView.setAdapter(adapter);	
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Keeps a reference to the list it was given, so changes made to that same list appear after
	 * notifyDataSetChanged. If the list field is given a new list, a new adapter is needed to show
	 * it.
	 */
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
			// A new row is inflated on every call and convertView is ignored, so each call pays
			// for a full inflate and all the view lookups.
			View view = mInflater.inflate(mResource, null);
			Map<String, ?> map = mData.get(position);
			TextView name = (TextView) view.findViewById(R.id.productlist_item_name);
			TextView addresslabel = (TextView) view.findViewById(R.id.productlist_item_addresslabel);
			TextView xjlabel = (TextView) view.findViewById(R.id.productlist_item_xjlabel);
			TextView pubdatelabel = (TextView) view.findViewById(R.id.productlist_item_pubdatelabel);
			TextView pricelabel = (TextView) view.findViewById(R.id.productlist_item_pricelabel);		
			ImageView imageView=(ImageView) view.findViewById(R.id.item_checkbox);
			name.setText(map.get("title").toString());			
			addresslabel.setText(map.get("location").toString());
			xjlabel.setText(map.get("xinjiu").toString());
			pubdatelabel.setText(map.get("pubdate").toString());
			pricelabel.setText(map.get("price").toString());
			// Outside edit mode the checkbox is hidden; inside it, the check flag picks the on or
			// off drawable.
			if((Boolean)map.get("vcheck")){//编辑状态
				imageView.setVisibility(View.VISIBLE);
				if((Boolean) map.get("check")){//选中
					imageView.setBackgroundResource(R.drawable.btn_check_on_holo_light);
				}else { //未选中
					imageView.setBackgroundResource(R.drawable.btn_check_off_disabled_holo_light);
				}
			}else{
				//非编辑状态
				imageView.setVisibility(View.GONE);
			}
			
			return view;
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
			// Row ids are just positions; item ids are read from the row maps instead.
			return position;
		}
		
	}
	
	/**
	 * Handles the ids one at a time. A failure on one id is logged and the loop moves on, so a
	 * partial delete still reaches onPostExecute and the reload.
	 */
	class DelTask extends AsyncTask<Object, Void, Void>{

		@Override
		protected Void doInBackground(Object... params) {
			Set<Integer> set=(Set<Integer>) params[0];			
			for(Integer id:set){
				Log.i(TAG,id);
				String re;				
				try {
					// The local record is deleted only after syncFav returns without throwing, so
					// an id whose remote call fails keeps its local record.
					re=ZolApi.syncFav(StaticMethod.getUsername(context), id, true, context);
					StaticMethod.deleteCollectId(AlreadyCcollectedReclassify.this, String.valueOf(id));//删除本地收藏表中对应数据
					Log.i(TAG,re);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// A fresh list replaces the old one before reload, so Init fills the new list and
			// onPostExecute binds a new adapter to it; the sent ids are no longer selected.
			del_map.clear();
			list=new ArrayList<Map<String, Object>>();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			load();
			super.onPostExecute(result);
		}
		
		
	}
	

}

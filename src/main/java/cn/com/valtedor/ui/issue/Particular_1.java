/*
 * Lets the user pick a brand within the subcategory given by the "z_subcate" extra, then a series
 * on a follow-up screen, and passes both back to its caller. onCreate shows the wait indicator and
 * starts GetBrand, which fetches brands through ZolApi.getBrand and builds one map per brand (id,
 * name, tick flag) for ParticularAdapter. Tapping a brand ticks it, records its name and id, and
 * after 500 ms opens Particular_2 for a result. onActivityResult stores the series that screen
 * returns. back(), reached from the header button or the Back key, puts brand, series and product
 * series into the result with code 1003 and finishes.
 */
package cn.com.valtedor.ui.issue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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

import cn.com.valtedor.Constants;
import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

public class Particular_1 extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private static final String TAG = "Particular_1";
	ListView brandListView; 
	//存放listview显示数据
	List<Map<String,Object>> list;

    Handler handler = new Handler();
    
    int z_subcate_id;//索引的id

    String z_brand_name;//品牌
    /**
     * Ids start at 0 and names at null; back() returns these values if no brand or series was
     * chosen.
     */
    int z_brand_id = 0;
    
    String z_series_name;//系列
    int z_series_id=0;
    
    /**
     * Set only from Particular_2's result; otherwise back() sends 0.
     */
    private int product_serie_id;//产品系列id
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.particular);
    	z_subcate_id = getIntent().getIntExtra("z_subcate", 0);
        Button[] btn = StaticMethod.initHead(this, true, false,"分类详细", "返回", null);
        btn[0].setOnClickListener(this);
        
    	brandListView = (ListView) findViewById(R.id.particularlist);
        brandListView.setOnItemClickListener(this);
        // The wait opened here is closed in GetBrand.onPostExecute whether the fetch succeeded or
        // not.
        StaticMethod.showWait(this, handler);
    	new GetBrand().execute(z_subcate_id);
    }
    

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.particularlist:
			ParticularAdapter adapter = (ParticularAdapter)parent.getAdapter();
			
			// Clearing every flag before setting the tapped one leaves at most one tick: tapping
			// row 2 after row 0 clears row 0, then marks row 2.
			for(Map<String, Object> map : list) {
				map.put("flag_visible", false);
			}
			
			// getItem returns a map from the same list cleared above, so the flag set here is the
			// one getView reads.
			Map<String, Object> brand = (Map<String, Object>)adapter.getItem(position);
			brand.put("flag_visible", true);
			z_brand_name = (String) brand.get("name");
			z_brand_id = (Integer) brand.get("id");
			
			adapter.notifyDataSetChanged();
			// The 500 ms delay lets the tick show before the series screen opens; a later tap
			// replaces the queued launch, and none opens once this screen is finishing.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (isFinishing())
						return;
					Intent intent = new Intent(Particular_1.this,Particular_2.class);
					intent.putExtra("z_subcate", z_subcate_id);
					intent.putExtra("z_brand", z_brand_id);
					startActivityForResult(intent, Constants.PARTICULAR_2_REQUEST_CODE);
				}
			},500);
			break;
			
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, requestCode);
		// The switch is on resultCode, not requestCode; only ISSUE_PARTICULAR_2_RESULT updates the
		// series fields, and in that case data must be non-null.
		switch(resultCode) {
		case Constants.ISSUE_PARTICULAR_2_RESULT:
			z_series_id = data.getIntExtra("z_series_id", 0);
			z_series_name = data.getStringExtra("z_series_name");
			product_serie_id = data.getIntExtra("product_serie_id", 0);
			break;
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			back();
			break;
		}
		
	}
	
    //按下返回键时返回数据
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	// The Back key is consumed and sent through back(), so the caller gets the result even
    	// when the hardware key is used.
    	boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	back();
        	handled = true;
        } else {
        	handled = super.onKeyDown(keyCode, event);  
        }  
        
        return handled;
    }      
    
    //返回数据
    void back(){
    	// Sends whatever is held at this moment; the caller must compare resultCode with 1003 to
    	// read these extras.
    	Intent data = new Intent();
        data.putExtra("z_series_id",z_series_id);//系列
    	data.putExtra("z_series_name",z_series_name);
    	data.putExtra("z_brand_id",z_brand_id);
    	data.putExtra("z_brand_name",z_brand_name);
    	data.putExtra("product_serie_id",product_serie_id);
        setResult(1003,data);
        Log.i(TAG, "z_series_id" + z_series_id + " z_series_name" + z_series_name + 
        		" z_brand_id" + z_brand_id + " z_brand_name" + z_brand_name);
        finish();
    }
    
    
    /**
     * 获取品牌
     *
     */
    class GetBrand extends AsyncTask<Integer, Void, ArrayList<Value>>{
    	
		@Override
		protected ArrayList<Value> doInBackground(Integer... params) {
			// The single parameter is the subcategory id passed to execute in onCreate.
			int id = params[0];

			ArrayList<Value> values = null;
			try {
				values = ZolApi.getBrand(id, Particular_1.this);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null after any exception, which onPostExecute handles by hiding the list and showing
			// a toast.
			return values;
		}

		@Override
		protected void onPostExecute(ArrayList<Value> result) {
			super.onPostExecute(result);
			StaticMethod.closeWait(Particular_1.this, handler);
	    	if(result != null) {
	    		list = new ArrayList<Map<String, Object>>();
	    		for(Value value : result) {
	    			Map<String, Object> map = new HashMap<String, Object>();
	    			map.put("id", value.getId());
	    			map.put("name", value.getName());
	    			// Every map must hold a Boolean under "flag_visible", because getView casts
	    			// and unboxes it without a null check.
	    			map.put("flag_visible", false);
    				list.add(map);
	    		}
	    		brandListView.setVisibility(View.VISIBLE);
	            brandListView.setAdapter(new ParticularAdapter(Particular_1.this,list));
	    	} else {
	    		brandListView.setVisibility(View.INVISIBLE);
	    		Toast.makeText(Particular_1.this,"暂无数据",Toast.LENGTH_SHORT).show();
	    	}
		}
    }
	
	/**
	 * 类说明		：adapter
	 */
    class ParticularAdapter extends BaseAdapter {
    	
        private LayoutInflater inflater;
        List<Map<String,Object>> mlist;

        ParticularAdapter(Context context, List<Map<String,Object>> tlist) {
            inflater = LayoutInflater.from(context);
            mlist = tlist;
        }
        

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    		// The Tag holder keeps the row's views, so a recycled row skips the findViewById
    		// lookups.
    		Tag tag = null;
            if(convertView == null){
            	convertView = inflater.inflate(R.layout.city_set_item, null);
            	tag = new Tag();
            	tag.itemText = (TextView)convertView.findViewById(R.id.item_text);
            	tag.itemImage = (ImageView)convertView.findViewById(R.id.item_image);
    			convertView.setTag(tag);
            } else {
            	tag = (Tag) convertView.getTag();
            }
            
            Map<String, Object> map = (Map<String, Object>) getItem(position);
            tag.itemText.setText(String.valueOf(map.get("name")));
			
			if((Boolean) map.get("flag_visible")) {
				tag.itemImage.setVisibility(View.VISIBLE);
			} else {
				tag.itemImage.setVisibility(View.GONE);
			}
            
            return convertView;
        }


		@Override
		public int getCount() {
			
			return mlist.size();
		}


		@Override
		public Object getItem(int position) {
			
			return mlist.get(position);
		}


		@Override
		public long getItemId(int position) {
			
			// The row position doubles as its id.
			return  position;
		}
		
		class Tag {
			TextView itemText;
			ImageView itemImage;
		}
	}
}

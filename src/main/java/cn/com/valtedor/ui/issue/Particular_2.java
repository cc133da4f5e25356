/*
 * Shows the series fetched for the subcategory and brand passed in the launching intent as a
 * single-choice list, and reports the choice back to its caller. onCreate starts GetSeries, whose
 * onPostExecute builds the shared list of row maps and installs the adapter. onItemClick marks one
 * row, records its id and name, and after a short delay opens Particular_3 for that id. The value
 * Particular_3 returns arrives in onActivityResult, and back() hands the series id, name and that
 * value to the caller under ISSUE_PARTICULAR_2_RESULT.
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

public class Particular_2 extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private static final String TAG = "Particular_2";
	ListView seriesListView;
	/**
	 * Row models built in GetSeries.onPostExecute, each holding "id", "name" and a Boolean
	 * "flag_visible". The adapter is given this same list, so edits to its maps show after
	 * notifyDataSetChanged.
	 */
	List<Map<String, Object>> list;
	/**
	 * z_subcate and z_brand come from the intent; product_serie_id is set only from Particular_3's
	 * result and stays 0 until then.
	 */
	int z_brand, z_subcate, product_serie_id;
	String z_series_name;
	Handler handler = new Handler();
	/**
	 * 0 means no row has been tapped yet, and z_series_name is then null; back() returns both as
	 * they are.
	 */
	int z_series_id = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.particular);
		
		Intent intent = this.getIntent();
		// Missing extras fall back to 0, which is passed unchanged to ZolApi.getSeries.
		z_subcate = intent.getIntExtra("z_subcate", 0);
		z_brand = intent.getIntExtra("z_brand", 0);
		
		Button[] buttons = StaticMethod.initHead(this, true, false, "分类详细", "返回", null);
		buttons[0].setOnClickListener(this);

		seriesListView = (ListView) findViewById(R.id.particularlist);
		seriesListView.setOnItemClickListener(this);

		// The wait indicator is closed in GetSeries.onPostExecute, on both the success and the
		// failure path.
		StaticMethod.showWait(this, handler);
		// doInBackground reads these by position: subcategory as params[0], brand as params[1].
		new GetSeries().execute(z_subcate, z_brand);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, requestCode);
        // Only a reply carrying ISSUE_PARTICULAR_3_RESULT updates product_serie_id; any other
        // result code leaves the earlier value in place.
        if(resultCode == Constants.ISSUE_PARTICULAR_3_RESULT) {
        	product_serie_id = data.getIntExtra("product_serie_id", 0);
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.particularlist:
			ParticularAdapter adapter = (ParticularAdapter) parent.getAdapter();
			Map<String, Object> map;
			// Clearing every row before marking the tapped one keeps at most one check mark; e.g.
			// tapping row 2 after row 0 turns row 0's mark off and row 2's on.
			for (int i = 0; i < list.size(); i++) {
				map = list.get(i);
				map.put("flag_visible", false);
			}
			map = (Map<String, Object>) adapter.getItem(position);
			map.put("flag_visible", true);
			// Each tap replaces the stored id and name, so back() reports the last row tapped.
			z_series_id = (Integer) map.get("id");
			z_series_name = (String) map.get("name");
			adapter.notifyDataSetChanged();

			// The 500 ms delay lets the redrawn check mark show before the next screen opens; a
			// later tap within that window replaces the queued launch, and none opens once this
			// screen is finishing.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFinishing())
						return;
					Intent intent = new Intent(Particular_2.this,
							Particular_3.class);
					intent.putExtra("z_series_id", z_series_id);
					// The reply is handled in onActivityResult.
					startActivityForResult(intent, Constants.PARTICULAR_3_REQUEST_CODE);
				}
			}, 500);

			break;
		}

	}

	class ParticularAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		List<Map<String, Object>> mlist;

		ParticularAdapter(Context context, List<Map<String, Object>> tlist) {
			inflater = LayoutInflater.from(context);
			mlist = tlist;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Tag tag;

			// A view is inflated and its children cached in a Tag only when no recycled
			// convertView is offered; otherwise the cached Tag is reused, so findViewById is not
			// repeated on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_set_item, null);
				tag = new Tag();

				tag.itemText = (TextView) convertView
						.findViewById(R.id.item_text);

				tag.itemImage = (ImageView) convertView
						.findViewById(R.id.item_image);

				convertView.setTag(tag);
			} else {
				tag = (Tag) convertView.getTag();
			}

			Map<String, Object> map = (Map<String, Object>) getItem(position);
			tag.itemText.setText(String.valueOf(map.get("name")));
			// Visibility is set in both branches because a recycled view keeps the previous row's
			// state. The cast needs a Boolean under "flag_visible", which onPostExecute puts in
			// each map.
			if ((Boolean) map.get("flag_visible")) {
				tag.itemImage.setVisibility(View.VISIBLE);
			} else {
				tag.itemImage.setVisibility(View.GONE);
			}

			return convertView;
		}

		class Tag {
			ImageView itemImage;
			TextView itemText;
		}

	}

	class GetSeries extends
			AsyncTask<Integer, Void, ArrayList<Value>> {
		@Override
		protected void onPostExecute(ArrayList<Value> result) {
			super.onPostExecute(result);
			StaticMethod.closeWait(Particular_2.this, handler);
			// A null result shows the toast and hides the list, while an empty non-null result
			// gives a visible empty list with no toast.
			if (result != null) {
				list = new ArrayList<Map<String, Object>>();
				for (Value series : result) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", series.getId());
					map.put("name", series.getName());
					map.put("flag_visible", false);
					list.add(map);
				}
				seriesListView.setVisibility(View.VISIBLE);
				// A fresh adapter bound to the new list replaces any earlier one.
				seriesListView.setAdapter(new ParticularAdapter(
						Particular_2.this, list));
			} else {
				seriesListView.setVisibility(View.INVISIBLE);
				Toast.makeText(Particular_2.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected ArrayList<Value> doInBackground(
				Integer... params) {
			int product_cate_id = params[0];
			int z_brand = params[1];
			ArrayList<Value> data = null;
			// Any exception, HTTP or otherwise, is printed and leaves data null, which
			// onPostExecute reports as no data.
			try {
				data = ZolApi.getSeries(product_cate_id, z_brand,
						Particular_2.this);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			back();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Returning true keeps the default back handling from also running; back() has already set
		// the result and finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	void back() {
		// Fields never set go out as their defaults: series id 0, name null, product_serie_id 0.
		Intent data = new Intent();
		data.putExtra("z_series_id", z_series_id);
		data.putExtra("z_series_name", z_series_name);
		data.putExtra("product_serie_id", product_serie_id);
		setResult(Constants.ISSUE_PARTICULAR_2_RESULT, data);
		Log.i(TAG, "z_series_id" + z_series_id + " z_series_name"
				+ z_series_name);
		finish();
	}

}

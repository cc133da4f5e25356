/*
 * Shows the product series fetched for the series id passed in the launching intent as a
 * single-choice list, and returns the chosen id to its caller. onCreate starts GetProductSeries,
 * whose onPostExecute builds the shared list of row maps and installs the adapter. onItemClick
 * marks one row and records its id without leaving the screen. back(), reached from the head's
 * back button or the back key, returns product_serie_id under ISSUE_PARTICULAR_3_RESULT, the code
 * Particular_2 checks in onActivityResult.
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
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

public class Particular_3 extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private static final String TAG = "Particular_2";
	ListView productSeriesListView;
	/**
	 * Row models built in GetProductSeries.onPostExecute with "id", "name" and a Boolean
	 * "flag_visible"; the adapter shares this list, so map edits show after notifyDataSetChanged.
	 */
	List<Map<String, Object>> list;
	Handler handler = new Handler();
	/**
	 * z_series_id comes from the intent, 0 if absent, and is the only request parameter;
	 * product_serie_id stays 0 until a row is tapped.
	 */
	int z_series_id = 0, product_serie_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.particular);
		
		Intent intent = this.getIntent();
		z_series_id = intent.getIntExtra("z_series_id", 0);
		
		Button[] buttons = StaticMethod.initHead(this, true, false, "分类详细", "返回", null);
		buttons[0].setOnClickListener(this);

		productSeriesListView = (ListView) findViewById(R.id.particularlist);
		productSeriesListView.setOnItemClickListener(this);

		// Closed again in GetProductSeries.onPostExecute whatever the request result is.
		StaticMethod.showWait(this, handler);
		// doInBackground reads this value as params[0].
		new GetProductSeries().execute(z_series_id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.particularlist:
			ParticularAdapter adapter = (ParticularAdapter) parent.getAdapter();
			Map<String, Object> map;
			// Clearing every flag before setting the tapped one keeps at most one check mark;
			// tapping row 3 after row 1 moves the mark from row 1 to row 3.
			for (int i = 0; i < list.size(); i++) {
				map = list.get(i);
				map.put("flag_visible", false);
			}
			map = (Map<String, Object>) adapter.getItem(position);
			map.put("flag_visible", true);
			// A tap only records the choice; it leaves this screen only through back().
			product_serie_id = (Integer) map.get("id");
			adapter.notifyDataSetChanged();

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

			// New rows are inflated and their children cached in a Tag only when no recycled
			// convertView is offered; recycled views reuse that Tag.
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
			// Both branches set visibility because a recycled view keeps the previous row's state;
			// the cast relies on the Boolean that onPostExecute stores for each row.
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

	class GetProductSeries extends
			AsyncTask<Integer, Void, ArrayList<Value>> {
		@Override
		protected void onPostExecute(ArrayList<Value> result) {
			super.onPostExecute(result);
			StaticMethod.closeWait(Particular_3.this, handler);
			// null means the request failed; an empty non-null result gives a visible empty list
			// without the toast.
			if (result != null) {
				list = new ArrayList<Map<String, Object>>();
				for (Value productSeries : result) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", productSeries.getId());
					map.put("name", productSeries.getName());
					map.put("flag_visible", false);
					list.add(map);
				}
				productSeriesListView.setVisibility(View.VISIBLE);
				productSeriesListView.setAdapter(new ParticularAdapter(
						Particular_3.this, list));
			} else {
				productSeriesListView.setVisibility(View.INVISIBLE);
				Toast.makeText(Particular_3.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected ArrayList<Value> doInBackground(
				Integer... params) {
			// Holds the z_series_id passed to execute in onCreate.
			int product_cate_id = params[0];
			ArrayList<Value> data = null;
			// Any exception is printed and leaves data null, which onPostExecute treats as no
			// data.
			try {
				data = ZolApi.getProduct_Series(product_cate_id, Particular_3.this);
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
		// Returning true keeps the default back handling from also running after back() has set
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
		Intent data = new Intent();
		// Sent even when nothing was picked, then as 0, and always under
		// ISSUE_PARTICULAR_3_RESULT, so Particular_2 replaces its stored value with it.
		data.putExtra("product_serie_id", product_serie_id);
		setResult(Constants.ISSUE_PARTICULAR_3_RESULT, data);
		finish();
	}

}

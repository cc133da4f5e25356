/*
 * Static helpers shared by screens. They set up the header bar, show or hide the wait view through
 * a Handler, and read and write SharedPreferences. They also run SQLite operations on the
 * product_history, not_released and collect_id tables through the DataBaseHelp singleton. User
 * name, city and email are read from the "settings" preferences file. The two delete helpers take
 * list positions rather than ids and map each position to the _id in the first column of a
 * full-table query before deleting. Methods that return a Cursor leave closing it to the caller.
 */
package cn.com.valtedor.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.valtedor.R;
import cn.com.valtedor.db.DataBaseHelp;
import cn.com.valtedor.entity.CityEntity;
import cn.com.valtedor.util.model.ProductEntityForPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class StaticMethod {
	private static final String TAG = "StaticMethod";

	public static Button[] initHead(final Activity activity, boolean left,
			boolean right, String title, String leftStr, String rightStr) {
		// Index 0 is the back button and index 1 is the function button. Visibility is only ever
		// set to VISIBLE here, so a button hidden in the layout stays hidden when its flag is
		// false.
		Button[] buttons = new Button[2];
		Button back = (Button) activity.findViewById(R.id.back);
		buttons[0] = back;
		Button funcation = (Button) activity.findViewById(R.id.function);
		buttons[1] = funcation;
		TextView titleView = (TextView) activity.findViewById(R.id.title);
		if (title != null) {
			titleView.setText(title);
		}
		if (left) {
			back.setVisibility(View.VISIBLE);
		}
		if (right) {
			funcation.setVisibility(View.VISIBLE);
			funcation.setText(rightStr);
		}
		return buttons;
	}

	/**
	 * 验证字符串非空且不含空格
	 * 
	 * @param str
	 * @return
	 */
	public static boolean verify(String str) {
		boolean flag = false;
		// null, empty and whitespace-only strings fail.
		if (str == null || str.trim().equals("")) {
			flag = false;
		} else {
			String withoutSpaces = str.replace(" ", "");
			// 不含空格
			if (str.length() == withoutSpaces.length()) {
				flag = true;
			}

		}

		return flag;

	}

	public static void showWait(final Activity a, Handler handler) {
		// The view change runs on the handler's thread, so callers on other threads can show or
		// hide the wait view.
		handler.post(new Runnable() {

			@Override
			public void run() {
				a.findViewById(R.id.wait).setVisibility(View.VISIBLE);
			}
		});
	}

	public static void closeWait(final Activity a, Handler handler) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				a.findViewById(R.id.wait).setVisibility(View.GONE);
			}
		});
	}

	public static void insertSharedPreferences(Context ctx, String name,
			String key, String value) {
		SharedPreferences spf = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(key, value);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}

	public static String getUsername(Context ctx) {
		SharedPreferences spf = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Returns null when no user name is saved.
		return spf.getString("username", null);
	}

	public static CityEntity getCityEntity(Context ctx) {
		SharedPreferences spf = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// With nothing saved, the result is "全国" with city id 0.
		String cityName = spf.getString("cityname", "全国");
		int cityId = spf.getInt("cityid", 0);
		return new CityEntity(cityName, cityId);
	}

	public static long insertBrowserHistory(Context ctx, int _id, String title,
			String location, String xinjiu, String pubdate, String price) {
		DataBaseHelp dbHelp = DataBaseHelp.getInstance(ctx);
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", _id);
		cv.put("title", title);
		cv.put("location", location);
		cv.put("xinjiu", xinjiu);
		cv.put("pubdate", pubdate);
		cv.put("price", price);
		long i = -1;
		try {
			// A constraint failure throws SQLException, which is swallowed, so the method returns
			// -1 instead of a row id.
			i = db.insertOrThrow("product_history", null, cv);
		} catch (SQLException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}

		return i;
	}

	public static long delBrowserHistory(Context ctx, Set<Integer> set) {
		DataBaseHelp boh = DataBaseHelp.getInstance(ctx);
		SQLiteDatabase db = boh.getWritableDatabase();
		String sql = "select * from product_history";
		// Each value in set is used as a row offset into this query, and the first column of that
		// row is taken as the _id; e.g. position 2 reads the third row.
		Cursor cursor = db.rawQuery(sql, null);
		int[] rowidarr = new int[set.size()];
		List<Integer> rowidArr = new ArrayList<Integer>();
		Log.i(TAG, "set的长度" + set.size());
		for (int i : set) {
			Log.i(TAG, "wo ri:" + i);
			cursor.moveToPosition(i);
			rowidArr.add(cursor.getInt(0));
		}
		// The ids are collected and the cursor closed before any delete, so deleting rows can't
		// shift the positions still being read.
		cursor.close();

		for (int i = 0; i < rowidarr.length; i++) {
			Log.i(TAG, "MB数组指针：" + i);
			Log.i(TAG, "wo ri2:" + rowidArr.get(i));
			db.execSQL("delete from product_history where _id =" + rowidArr.get(i));
		}

		// Returns 0 whatever the number of deleted rows.
		return 0;
	}

	public static Cursor getBrowserHistory(Context ctx) {
		String sql = "select * from product_history";
		DataBaseHelp dbo = DataBaseHelp.getInstance(ctx);
		// The caller must close the returned cursor.
		return dbo.getWritableDatabase().rawQuery(sql, null);
	}

	/**
	 * 查询未发布的全部信息
	 * 
	 * @param ctx
	 * @return
	 */
	public static Cursor getNotReleased(Context ctx) {
		String sql = "select * from not_released";

		DataBaseHelp dbo = DataBaseHelp.getInstance(ctx);

		return dbo.getWritableDatabase().rawQuery(sql, null);
	}

	/**
	 * 传入数据库id，查询1行
	 * 
	 * @param ctx
	 * @param id
	 * @return
	 */
	public static Cursor getNotReleased_row(Context ctx, int id) {
		String sql = "select * from not_released where _id = " + id;

		DataBaseHelp dbo = DataBaseHelp.getInstance(ctx);

		return dbo.getWritableDatabase().rawQuery(sql, null);
	}

	/**
	 * 传入条目指针位置，删除该行
	 * 
	 * @param ctx
	 * @param set
	 * @return
	 */
	public synchronized static long delNotReleased_row(Context ctx,
			Set<Integer> set) {
		// Being static synchronized, calls to this method lock on the class and don't interleave
		// their reads and deletes; the other helpers take no lock.
		DataBaseHelp boh = DataBaseHelp.getInstance(ctx);
		SQLiteDatabase db = boh.getWritableDatabase();
		String sql = "select * from not_released";
		Cursor cursor = db.rawQuery(sql, null);
		int[] rowidarr = new int[set.size()];
		List<Integer> rowidArr = new ArrayList<Integer>();
		Log.i(TAG, "set的长度" + set.size());
		for (int i : set) {
			Log.i(TAG, "wo ri:" + i);
			cursor.moveToPosition(i);
			rowidArr.add(cursor.getInt(0));
		}
		cursor.close();

		for (int i = 0; i < rowidarr.length; i++) {
			Log.i(TAG, "MB数组指针：" + i);
			Log.i(TAG, "wo ri2:" + rowidArr.get(i));
			db.execSQL("delete from not_released where _id =" + rowidArr.get(i));
		}

		return 0;
	}

	public static long insertCollectId(Context ctx, int _id) {
		DataBaseHelp dbHelp = DataBaseHelp.getInstance(ctx);
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", _id);
		long i = -1;
		try {
			// As with history inserts, a constraint failure is swallowed and the method returns
			// -1.
			i = db.insertOrThrow("collect_id", null, cv);
		} catch (SQLException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}

		return i;
	}

	public static boolean isCollected(Context ctx, int _id) {
		boolean f = false;

		String sql = "select * from collect_id WHERE _id=" + _id;

		DataBaseHelp dbo = DataBaseHelp.getInstance(ctx);
		Cursor cursor = dbo.getWritableDatabase().rawQuery(sql, null);
		// Any matching row counts as collected.
		if (cursor.getCount() > 0)
			f = true;
		cursor.close();
		return f;
	}

	public static int deleteCollectId(Context ctx, String _id) {
		DataBaseHelp boh = DataBaseHelp.getInstance(ctx);
		SQLiteDatabase db = boh.getWritableDatabase();
		// Returns the number of rows deleted, which is 0 when the id was not collected.
		return db.delete("collect_id", "_id=?", new String[] { _id });
	}

	public static void initCollectTable(Context ctx) {
	}

	public static void insertNotReleased(Context ctx, ProductEntityForPost p) {
		String _id = null;
		DataBaseHelp dbo = DataBaseHelp.getInstance(ctx);
		SQLiteDatabase db = dbo.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", _id);
		// Several column names differ from their map keys; e.g. issue_title comes from z_title and
		// price from z_price. A key absent from the map stores null.
		cv.put("issue_title", p.getInfoMap().get("z_title"));
		cv.put("issue_o_n", p.getInfoMap().get("issue_o_n"));
		cv.put("issue_seat", p.getInfoMap().get("issue_seat"));
		cv.put("z_cate", p.getInfoMap().get("z_cate"));
		cv.put("z_subcate", p.getInfoMap().get("z_subcate"));
		cv.put("z_region", p.getInfoMap().get("z_region"));
		cv.put("z_area", p.getInfoMap().get("z_area"));
		cv.put("xinjiu", p.getInfoMap().get("z_xinjiu"));
		cv.put("z_invoice", p.getInfoMap().get("z_invoice"));
		cv.put("z_repair", p.getInfoMap().get("z_repair"));
		cv.put("z_pay_method", p.getInfoMap().get("z_pay_method"));
		cv.put("price", p.getInfoMap().get("z_price"));
		cv.put("amount", p.getInfoMap().get("z_number"));
		cv.put("description", p.getInfoMap().get("z_desc"));
		cv.put("contact", p.getInfoMap().get("contact"));
		cv.put("instant_messaging", p.getInfoMap().get("z_im"));
		cv.put("z_city", p.getInfoMap().get("z_city"));
		cv.put("z_cityname", p.getInfoMap().get("z_cityname"));
		cv.put("z_name", p.getInfoMap().get("z_name"));
		cv.put("z_mobile", p.getInfoMap().get("z_mobile"));
		cv.put("xiujiu_text", p.getInfoMap().get("xiujiu_text"));
		cv.put("z_series_id", p.getInfoMap().get("z_series_id"));
		cv.put("z_series_name", p.getInfoMap().get("z_series_name"));
		cv.put("z_brand_id", p.getInfoMap().get("z_brand_id"));
		cv.put("z_brand_name", p.getInfoMap().get("Z_brand_name"));

		db.insert("not_released", null, cv);
	}

	public static String getEmailInfo(Context ctx) {
		SharedPreferences spf = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no email is saved, unlike getUsername.
		return spf.getString("email", "");
	}
	/**
	 * 通用方法，获取sharedpreferences存储
	 * @param ctx
	 * @param name  sharedpreferences名称
	 * @param st      存储关键字
	 * @return
	 */
	public static String getspfInfo(Context ctx, String name,String st) {
		SharedPreferences spf = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Returns an empty string when the key is absent.
		return spf.getString(st, "");
	}
	
}

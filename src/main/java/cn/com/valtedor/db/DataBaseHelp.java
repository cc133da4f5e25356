/*
 * Keeps one shared SQLite helper for the "History.db" file, which holds three tables: product
 * history, collected ids and unreleased listings. After the first call, getInstance returns the
 * same helper. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored
 * version is older than DB_VERSION. onUpgrade drops all three tables and rebuilds them empty, so
 * stored rows do not survive a version bump.
 */
package cn.com.valtedor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelp extends SQLiteOpenHelper {

	private static DataBaseHelp dbh;
	private static final String DB_NAME = "History.db";
	private static final String CREATE_PRODUCT_HISTORY_TABLE = "CREATE TABLE product_history"
			+ "(_id INTEGER  PRIMARY KEY,"
			+ "title TEXT,"
			+ "location TEXT,"
			+ "xinjiu TEXT,"
			+ "pubdate TEXT,"
			+ "price TEXT" + ");";
	private static final String CREATE_COLLECT_ID_TABLE = "CREATE TABLE collect_id"
			+ "(_id INTEGER  PRIMARY KEY);";
	private static final String CREATE_NOT_RELEASED_TABLE = "CREATE TABLE not_released"
			+ "(_id INTEGER  PRIMARY KEY,"
			+ "issue_title text,issue_o_n text,issue_seat text,"
			+ "z_cate text,z_subcate text,z_region text,z_area text,"
			+ "xinjiu int,z_invoice int,z_repair int,z_pay_method int,"
			+ "price text,amount text,description text,contact text,"
			+ "instant_messaging text,z_city text,"
			+ "z_mobile text,z_name text,z_cityname text,"
			+ "xiujiu_text text,z_series_id int,"
			+ "z_series_name text,z_brand_id int,"
			+ "z_brand_name text);";
	/**
	 * Raising this number makes the next open run onUpgrade, which wipes every table in this file.
	 */
	private static final int DB_VERSION = 14;
	private static final String DELETE = "DROP TABLE IF EXISTS ";

	/* table name */
	public static final String TABLE_PRODUCT_HISTORY = "product_history";
	public static final String TABLE_COLLECT_ID = "collect_id";
	public static final String TABLE_NOT_RELEASED = "not_released";

	private DataBaseHelp(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two helpers;
	 * the Context passed on the first call is the one the helper keeps.
	 */
	public static synchronized DataBaseHelp getInstance(Context context) {
		if (dbh == null) {
			dbh = new DataBaseHelp(context);
		}
		return dbh;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_PRODUCT_HISTORY_TABLE);
		db.execSQL(CREATE_COLLECT_ID_TABLE);
		db.execSQL(CREATE_NOT_RELEASED_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL(DELETE + TABLE_PRODUCT_HISTORY);
		db.execSQL(DELETE + TABLE_COLLECT_ID);
		db.execSQL(DELETE + TABLE_NOT_RELEASED);
		
		// Runs after the drops so the tables are recreated with the current schema; without it the
		// database would be left with no tables.
		onCreate(db);

	}

}

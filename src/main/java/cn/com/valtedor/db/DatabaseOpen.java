/*
 * Opens the "zolsecond.db" file through one shared helper whose single table maps a Chinese city
 * name and its pinyin to a city id. onCreate builds the table only when the file is new. onUpgrade
 * does nothing, so raising DB_VERSION leaves the existing table and its rows unchanged.
 */
package cn.com.valtedor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpen extends SQLiteOpenHelper {

	private static DatabaseOpen dbo;
	public static final String TAB_NAME = "city_name_pinyin";
	private static final String CREATE_TABLE = "CREATE TABLE "+TAB_NAME+
	" (_id  INTEGER PRIMARY KEY ,name_hanzi TEXT,name_pinyin TEXT,city_id TEXT);";
	private static final String DB_NAME="zolsecond.db";
	private static final int DB_VERSION=2;
	
	

	public static synchronized DatabaseOpen getInstance(Context context) {
		if (dbo == null) {
			dbo = new DatabaseOpen(context);
		}
		return dbo;
	}

	private DatabaseOpen(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}

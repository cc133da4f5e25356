package cn.com.valtedor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.valtedor.db.DatabaseOpen;

import java.util.List;

public class NewApi {
	
    public static final int WIFI = 1;
    public static final int CMWAP = 2;
    public static final int CMNET = 3;
      
      /**
       * Returns -1 when there is no active network or its type is neither mobile nor Wi-Fi.
       */
      public static int getAPNType(Context context){
          int netType = -1;
          ConnectivityManager connMgr = (ConnectivityManager)context .getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
          if(networkInfo==null){
              return netType;
          }
          int nType = networkInfo.getType();
          System.out.println("networkInfo.getExtraInfo() is "+networkInfo.getExtraInfo()); //in China , "cmnet" means "china mobile net", while "cmwap" means "china mobile wap(wap->wireless access protocol)"
          if(nType==ConnectivityManager.TYPE_MOBILE){
              // The APN name decides the mobile type: any name containing "net", such as "cmnet",
              // gives CMNET; every other name, or none, gives CMWAP.
              String apn = networkInfo.getExtraInfo();
              if(apn != null && apn.toLowerCase().contains("net")){
                  netType = CMNET;  
              }else{
                  netType = CMWAP;
              }
          }else if(nType==ConnectivityManager.TYPE_WIFI){
              netType = WIFI;
          }
          return netType;
      }
	
	/**
	 * All rows are inserted in one transaction, so they are committed together, which is also
	 * faster than one commit per row. insertOrThrow throws on the first row SQLite rejects, and
	 * the transaction then ends with nothing inserted.
	 */
	public static void insertCity(Context context,List<ContentValues> list){
		DatabaseOpen dbo = DatabaseOpen.getInstance(context);
		SQLiteDatabase sdb = dbo.getWritableDatabase();
		sdb.beginTransaction();
		try {
			for (ContentValues contentValues : list) {
				sdb.insertOrThrow("city_name_pinyin", null, contentValues);
			}
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();
		}
	}

	/**
	 * The caller owns each returned Cursor and must close it.
	 */
	public static Cursor getCity(Context context){
		String sql = "select * from city_name_pinyin";
		DatabaseOpen dbo = DatabaseOpen.getInstance(context);
		SQLiteDatabase sdb = dbo.getReadableDatabase();
		return sdb.rawQuery(sql, null);
	}
	
	public static Cursor getCity_pinyin(Context context,String city){
		String sql = "select * from city_name_pinyin where name_pinyin like ?";
		DatabaseOpen dbo = DatabaseOpen.getInstance(context);
		SQLiteDatabase sdb = dbo.getReadableDatabase();
		// Prefix match: "bei" becomes the pattern "bei%". Any % or _ in city also acts as a
		// wildcard.
		return sdb.rawQuery(sql, new String[]{city + "%"});
	}
	
	public static Cursor getCity_hanzi(Context context,String city){
		String sql = "select * from city_name_pinyin where name_hanzi like ?";
		DatabaseOpen dbo = DatabaseOpen.getInstance(context);
		SQLiteDatabase sdb = dbo.getReadableDatabase();
		// Same prefix rule as getCity_pinyin, applied to the Chinese name column.
		return sdb.rawQuery(sql, new String[]{city + "%"});
	}
	
	public static Cursor getCity_name(Context context,String city){
		String sql = "select * from city_name_pinyin where name_hanzi = ?";
		DatabaseOpen dbo = DatabaseOpen.getInstance(context);
		SQLiteDatabase sdb = dbo.getReadableDatabase();
		// Exact match. A null city is passed as the text "null", which matches only a row with
		// that literal name.
		return sdb.rawQuery(sql, new String[]{String.valueOf(city)});
	}
	
	/**
	 * Removes every city row but keeps the table, so insertCity can refill it afterwards.
	 */
	public static void cleanTable(Context context){
		String sql = "delete  from city_name_pinyin";
		DatabaseOpen dbo = DatabaseOpen.getInstance(context);
		SQLiteDatabase sdb = dbo.getWritableDatabase();
		sdb.execSQL(sql);
	}
}

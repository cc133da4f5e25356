/*
 * Turns JSON text from the server into the app's model objects, one static method for each
 * response shape, with no state kept between calls. Most methods walk a top-level array and map
 * two fields of each object to a Value(id, name); parseItemList and parseFavList build
 * ZProductItem rows, while parseProduct and parseUser read a single object. A missing key or wrong
 * type comes back to the caller as JSONException, except the areas array in parseZcity, which may
 * be absent. parseCity also rewrites the city table through NewApi.
 */
package cn.com.valtedor.util;

import android.content.ContentValues;
import android.content.Context;

import cn.com.valtedor.NewApi;
import cn.com.valtedor.util.model.CityRigion;
import cn.com.valtedor.util.model.Value;
import cn.com.valtedor.util.model.ZFavClass;
import cn.com.valtedor.util.model.ZProduct;
import cn.com.valtedor.util.model.ZProductItem;
import cn.com.valtedor.util.model.ZUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {
	/**
	 * Trace: [{"z_subcate":5,"z_subc_name":"x"}] gives [Value(5, "x")]; an empty array gives an
	 * empty list. getInt accepts a JSON number or a numeric string.
	 */
	public static ArrayList<Value> parseZcate(String src) throws JSONException {
		JSONArray array = new JSONArray(src);
		int length = array.length();
		ArrayList<Value> list = new ArrayList<Value>();
		for (int i = 0; i < length; i++) {
			JSONObject j = array.getJSONObject(i);
			int id = j.getInt("z_subcate");
			String name = j.getString("z_subc_name");
			list.add(new Value(id, name));
		}
		return list;
	}

	/**
	 * Regions become the group list in server order, and childMap keys each region id to its
	 * areas; a region without areas is listed as a group but gets no key, and a repeated region id
	 * replaces the earlier areas.
	 */
	public static CityRigion parseZcity(String src) throws JSONException {
		JSONArray jArray1 = new JSONArray(src);
		int len1 = jArray1.length();
		ArrayList<Value> groupList = new ArrayList<Value>();
		LinkedHashMap<Integer, ArrayList<Value>> childMap = new LinkedHashMap<Integer, ArrayList<Value>>();

		for (int i = 0; i < len1; i++) {
			JSONObject json = jArray1.getJSONObject(i);

			int z_region = json.getInt("z_region");

			String z_region_name = json.getString("z_region_name");

			ArrayList<Value> childList = null;
			groupList.add(new Value(z_region, z_region_name));

			Log.i("TAG", "id:" + i);
			JSONArray jArray2 = null;
			// Only a missing or non-array areas is tolerated; a bad entry inside areas still
			// throws JSONException out of the method.
			try {
				jArray2 = json.getJSONArray("areas");
			} catch (Exception e) {

			}
			if (jArray2 != null) {
				int len2 = jArray2.length();
				childList = new ArrayList<Value>();
				for (int j = 0; j < len2; j++) {

					JSONObject json2 = jArray2.getJSONObject(j);
					int z_area = json2.getInt("z_area");
					String z_area_name = json2.getString("z_area_name");
					childList.add(new Value(z_area, z_area_name));

				}
				childMap.put(z_region, childList);
			}
		}
		return new CityRigion(groupList, childMap);

	}

	/**
	 * Expects {"msg":"success","data":[{"z_province_name":...,
	 * "z_city_info":[{"z_city","z_city_name","z_city_head"}]}]}; msg is compared ignoring case,
	 * and any other msg returns null without touching the table.
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, String>> parseCity(
			String src, Context c) throws JSONException {
		JSONObject json = new JSONObject(src);
		String msg = json.getString("msg");
		if (msg.equalsIgnoreCase("success")) {
			// The city table is emptied before any data is read and refilled only at the end by
			// insertCity with every collected row.
			NewApi.cleanTable(c);
			LinkedHashMap<String, LinkedHashMap<String, String>> provinceMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();

			JSONArray jarry1 = json.getJSONArray("data");
			int len1 = jarry1.length();
			ArrayList<ContentValues> listCV = new ArrayList<ContentValues>();
			for (int i = 0; i < len1; i++) {
				JSONObject json2 = jarry1.getJSONObject(i);
				String provinceName = json2.getString("z_province_name");

				JSONArray jarry2 = json2.getJSONArray("z_city_info");
				LinkedHashMap<String, String> cityMap = new LinkedHashMap<String, String>();
				int len2 = jarry2.length();

				for (int j = 0; j < len2; j++) {
					JSONObject json3 = jarry2.getJSONObject(j);
					String id = json3.getString("z_city");
					String name = json3.getString("z_city_name");
					String pinying = json3.getString("z_city_head");
					
					
					// Every city is queued for the table, including those under the "直辖市"
					// province, before the filter below is applied.
					ContentValues value = new ContentValues(4);
					value.putNull("_id");
					value.put("name_hanzi", name);
					value.put("name_pinyin", pinying);
					value.put("city_id", id);
					listCV.add(value);
					
					if(provinceName.equals("直辖市")){
						continue;//过滤掉直辖市部分的数据
					}else {
						
						cityMap.put(id, name);
					}
				}
				
				// The "直辖市" province is left out of the returned map only, so its cities are in
				// the table but not in the province list; a repeated province name replaces the
				// earlier map.
				if(provinceName.equals("直辖市")){
					continue;//过滤掉直辖市部分的数据
				}else{
					provinceMap.put(provinceName, cityMap);
				}
				
			}
			
			NewApi.insertCity(c, listCV);
			return provinceMap;
		} else {
			return null;
		}

	}

	/**
	 * Reads name and id from each object; parseSeries differs only by the sid key.
	 */
	public static ArrayList<Value> parseBrand(String src) throws JSONException {
		JSONArray array = new JSONArray(src);
		int length = array.length();
		ArrayList<Value> list = new ArrayList<Value>();
		for (int i = 0; i < length; i++) {
			JSONObject j = array.getJSONObject(i);
			String name = j.getString("name");
			int id = j.getInt("id");
			list.add(new Value(id, name));
		}
		return list;
	}

	public static ArrayList<Value> parseSeries(String src) throws JSONException {
		JSONArray array = new JSONArray(src);
		int length = array.length();
		ArrayList<Value> list = new ArrayList<Value>();
		for (int i = 0; i < length; i++) {
			JSONObject j = array.getJSONObject(i);
			int id = j.getInt("sid");
			String name = j.getString("name");
			list.add(new Value(id, name));
		}
		return list;
	}

	/**
	 * Same shape as parseProduct_zsubcatez_brand below: productid becomes the id, name the label.
	 */
	public static ArrayList<Value> parseProduct_Series(String src)
			throws JSONException {
		JSONArray array = new JSONArray(src);
		int length = array.length();
		ArrayList<Value> list = new ArrayList<Value>();
		for (int i = 0; i < length; i++) {
			JSONObject j = array.getJSONObject(i);
			String name = j.getString("name");
			int id = j.getInt("productid");
			list.add(new Value(id, name));
		}
		return list;
	}

	public static ArrayList<Value> parseProduct_zsubcatez_brand(String src)
			throws JSONException {
		JSONArray array = new JSONArray(src);
		int length = array.length();
		ArrayList<Value> list = new ArrayList<Value>();
		for (int i = 0; i < length; i++) {
			JSONObject j = array.getJSONObject(i);
			int id = j.getInt("productid");
			String name = j.getString("name");
			list.add(new Value(id, name));
		}
		return list;
	}

	/**
	 * Appends to the caller's list instead of returning one, so successive pages accumulate, and
	 * returns page_count for paging. page_count is read first, so its absence throws before any
	 * row is added, while a bad row throws after earlier rows were appended.
	 */
	public static int parseItemList(ArrayList<ZProductItem> list, String src)
			throws JSONException {
		JSONObject json = new JSONObject(src);
		int pageCount = json.getInt("page_count");
		JSONArray array = json.getJSONArray("data");
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject j = array.getJSONObject(i);
			int id = j.getInt("id");
			String title = j.getString("title");
			String location = j.getString("location");
			String xinjiu = j.getString("xinjiu");
			String pubdate = j.getString("pubdate");
			String price = j.getString("price");
			list.add(new ZProductItem(id, title, location, xinjiu, pubdate,
					price));

		}
		return pageCount;
	}

	/**
	 * Every key is required. z_price, z_hits, z_number and z_pic_number go through getInt, which
	 * truncates a fractional value, so a price of 99.9 becomes 99.
	 */
	public static ZProduct parseProduct(String src) throws JSONException {
		JSONObject j = new JSONObject(src);
		String z_title = j.getString("z_title");
		String pic = j.getString("pic");
		int z_pic_number = j.getInt("z_pic_number");
		int z_price = j.getInt("z_price");
		String xinjiu = j.getString("xinjiu");
		int z_hits = j.getInt("z_hits");
		String z_pub_date = j.getString("z_pub_date");
		int z_number = j.getInt("z_number");
		String invoice = j.getString("invoice");
		String repair = j.getString("repair");
		String pay_method = j.getString("pay_method");
		String brand = j.getString("brand");
		String product = j.getString("product");
		String z_name = j.getString("z_name");
		String z_mobile = j.getString("z_mobile");
		String z_im = j.getString("z_im");
		String z_address = j.getString("z_address");
		String z_desc = j.getString("z_desc");
		return new ZProduct(z_title, pic, z_pic_number, z_price, xinjiu,
				z_hits, z_pub_date, z_number, invoice, repair, pay_method,
				brand, product, z_name, z_mobile, z_im, z_address, z_desc);
	}

	/**
	 * Each element is read as text; an empty array gives a zero-length array.
	 */
	public static String[] parsePic(String src) throws JSONException {
		JSONArray array = new JSONArray(src);
		int length = array.length();
		String[] urls = new String[length];
		for (int i = 0; i < length; i++) {
			urls[i] = array.getString(i);
		}
		return urls;
	}

	public static ZUser parseUser(String src) throws JSONException {
		JSONObject j = new JSONObject(src);
		String avatar = j.getString("avatar");
		String z_score = j.getString("z_score");
		return new ZUser(avatar, z_score);
	}

	/**
	 * z_subcate is kept as text here, while parseZcate reads the same key as an int.
	 */
	public static ArrayList<ZFavClass> parseFavclass(String src)
			throws JSONException {
		JSONArray array = new JSONArray(src);
		int length = array.length();
		ArrayList<ZFavClass> list = new ArrayList<ZFavClass>();
		for (int i = 0; i < length; i++) {
			JSONObject j = array.getJSONObject(i);
			String z_subcate = j.getString("z_subcate");
			String name = j.getString("name");
			int count = j.getInt("count");
			list.add(new ZFavClass(z_subcate, name, count));
		}
		return list;
	}

	/**
	 * Same row fields as parseItemList, but the input is a bare array with no page count, and a
	 * new list is returned.
	 */
	public static ArrayList<ZProductItem> parseFavList(String src)
			throws JSONException {
		JSONArray array = new JSONArray(src);
		int length = array.length();
		ArrayList<ZProductItem> list = new ArrayList<ZProductItem>();
		for (int i = 0; i < length; i++) {
			JSONObject j = array.getJSONObject(i);
			int id = j.getInt("id");
			String title = j.getString("title");
			String location = j.getString("location");
			String xinjiu = j.getString("xinjiu");
			String pubdate = j.getString("pubdate");
			String price = j.getString("price");
			list.add(new ZProductItem(id, title, location, xinjiu, pubdate,
					price));
		}
		return list;
	}
}

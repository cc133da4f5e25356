/*
 * Collects the fields of a listing to be published as string pairs in one map; each setter stores
 * its value under a fixed key, and getInfoMap hands the filled map to whatever sends the post.
 */
package cn.com.valtedor.util.model;

import java.util.HashMap;

/**
 * 
 * 发布依赖的model
 * 
 */
public class ProductEntityForPost {

	/**
	 * Only fields whose setter was called appear as keys; calling a setter again replaces the
	 * earlier value, and a null argument is stored as a null value.
	 */
	private HashMap<String, String> infoMap = new HashMap<String, String>(20);

	/**
	 * Returns the internal map itself, so changes made through it affect this object.
	 */
	public HashMap<String, String> getInfoMap() {
		return infoMap;
	}
	
	public void setZ_title(String z_title) {
		infoMap.put("z_title", z_title);
	}

	public void setZ_cate(String z_cate) {
		infoMap.put("z_cate", z_cate);
	}

	public void setZ_subcate(String z_subcate) {
		infoMap.put("z_subcate", z_subcate);
	}

	public void setZ_brand_id(String z_brand_id) {
		infoMap.put("z_brand_id", z_brand_id);
	}

	public void setZ_product_id(String z_product_id) {
		infoMap.put("z_product_id", z_product_id);
	}

	public void setZ_xinjiu(String z_xinjiu) {
		infoMap.put("z_xinjiu", z_xinjiu);

	}

	public void setXiujiu_text(String xiujiu_text) {
		infoMap.put("xiujiu_text", xiujiu_text);

	}

	public void setZ_city(String z_city) {
		infoMap.put("z_city", z_city);

	}
	
	/**
	 * The key is the lowercase z_cityname, not the method's spelling.
	 */
	public void setZ_cityName(String cityName) {
		infoMap.put("z_cityname", cityName);
	}

	public void setZ_region(String z_region) {
		infoMap.put("z_region", z_region);

	}

	public void setZ_area(String z_area) {
		infoMap.put("z_area", z_area);

	}

	public void setZ_invoice(String z_invoice) {
		infoMap.put("z_invoice", z_invoice);

	}

	public void setZ_repair(String z_repair) {
		infoMap.put("z_repair", z_repair);

	}

	public void setZ_pay_method(String z_pay_method) {
		infoMap.put("z_pay_method", z_pay_method);

	}

	public void setZ_account(String z_account) {
		infoMap.put("z_account", z_account);

	}

	public void setZ_price(String z_price) {
		infoMap.put("z_price", z_price);

	}

	public void setZ_number(String z_number) {
		infoMap.put("z_number", z_number);

	}

	public void setZ_desc(String z_desc) {
		infoMap.put("z_desc", z_desc);

	}

	public void setZ_name(String z_name) {
		infoMap.put("z_name", z_name);

	}

	public void setZ_mobile(String z_mobile) {
		infoMap.put("z_mobile", z_mobile);

	}

	public void setZ_im(String z_im) {
		infoMap.put("z_im", z_im);
	}

	public void setZ_userid(String z_userid) {
		infoMap.put("z_userid", z_userid);
	}
	
	/**
	 * Stored under z_series_id, with an underscore the method name lacks.
	 */
	public void setZ_seriesid(String z_seriesid){
		infoMap.put("z_series_id", z_seriesid);
	}
	
	public void setZ_seriesName(String z_series_name) {
		infoMap.put("z_series_name", z_series_name);
	}
	
	/**
	 * Unlike every other key here, this one starts with an uppercase Z.
	 */
	public void setZ_brandName(String Z_brand_name) {
		infoMap.put("Z_brand_name", Z_brand_name);

	}

}

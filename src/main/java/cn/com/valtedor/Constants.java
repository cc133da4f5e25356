/*
 * Holds shared-preference names and keys, Activity request and result codes, and key strings for
 * data passed between screens. Preference keys are stored on the device, so renaming one leaves
 * values saved under the old key unread.
 */
package cn.com.valtedor;

public class Constants {
	
	/**
	 * 偏好设置名称
	 */
	public static final String SETTINGS_SHARED_NAME = "settings";
	/**
	 * 偏好设置中城市名称key
	 */
	public static final String CITY_NAME_SHARED_KEY = "cityname";
	/**
	 * 偏好设置中城市ID的key
	 */
	public static final String CITY_ID_SHARED_KEY = "cityid";
	/**
	 * 用户名
	 */
	public static final String USER_NAME_SHARED_KEY = "username";
	/**
	 * 邮箱
	 */
	public static final String EAMIL_ID_SHARED_KEY = "email";
	/**
	 * 用户头像
	 */
	public static final String USER_AVATAR_SHARED_KEY = "useravatar";
	/**
	 * Request codes use 1001 to 1005 and result codes use 1 to 5, so onActivityResult can tell
	 * each case apart only while every value stays unique within its group; a new code needs an
	 * unused number.
	 */
	public static final int DEGREE_REQUEST_CODE = 1001;
	public static final int DEGREE_RESULT_CODE = 1;
	public static final int ISSUE_SEAT_REQUEST_CODE = 1002;
	public static final int ISSUE_SEAT_RESULT_CODE = 2;
	public static final int PARTICULAR_1_REQUEST_CODE = 1003;
	public static final int PARTICULAR_2_REQUEST_CODE = 1004;
	public static final int PARTICULAR_3_REQUEST_CODE= 1005;
	/**
	 * The three particular result codes 3, 4 and 5 follow the same numbering as request codes
	 * 1003, 1004 and 1005, one step apart.
	 */
	public static final int ISSUE_PARTICULAR_1_RESULT = 3;
	public static final int ISSUE_PARTICULAR_2_RESULT = 4;
	public static final int ISSUE_PARTICULAR_3_RESULT = 5;
	/**
	 * The strings from here on are key names, so writer and reader must use the same constant;
	 * changing a value breaks any data still stored or passed under the old name.
	 */
	public static final String ISSUE_RECLASSIFICATION_NAME = "name";
	public static final String ISSUE_RECLASSIFICATION_ID = "IssueReclassification_id";
	public static final String ISSUE_NOT_RELEASED_FLAG = "not_falg";
	public static final String DEGREE_RESULT_DEGREE__NAME_KEY = "degree_name";
	public static final String DEGREE_RESULT_DEGREE_ID_KEY = "degree_id";
	public static final String TABLE_ROW_ID = "row_id";
	public static final String Z_SUBCATE_ID_NAME = "z_subcate";
	public static final String Z_BRAND_ID_NAME = "z_brand";
	public static final String Z_PRODUCT_SERIE_ID_NAME = "product_serie_id";
	public static final String Z_BRAND_ID = "z_brand_id";
	public static final String Z_BRAND_NAME = "z_brand_name";
	public static final String Z_SERIES_ID = "z_series_id";
	public static final String Z_SERIES_NAME = "z_series_name";
}

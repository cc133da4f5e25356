/*
 * Static client for a second-hand goods web service: each method builds a URL or request body from
 * its arguments, sends it through HttpHelper, and turns the reply into model objects with
 * DataParser. Most read methods share one cache pattern through ProductSave. They derive a file
 * name from the arguments and read the stored raw response if that file exists, otherwise they
 * fetch it over the network, parse it, and only then save the raw text. User lists, favourites,
 * deletes, registration, posts and feedback skip the cache and always go to the network.
 * Registration, posting and deleting carry an MD5 token built by md5 from the user id and a fixed
 * string, and delAllCache removes the stored files so later reads fetch fresh data.
 */
package cn.com.valtedor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;

import cn.com.valtedor.util.DataParser;
import cn.com.valtedor.util.model.CityRigion;
import cn.com.valtedor.util.model.ProductEntityForPost;
import cn.com.valtedor.util.model.Value;
import cn.com.valtedor.util.model.ZFavClass;
import cn.com.valtedor.util.model.ZProduct;
import cn.com.valtedor.util.model.ZProductItem;
import cn.com.valtedor.util.model.ZUser;
import cn.com.valtedor.util.net.HttpHelper;
import cn.com.valtedor.util.save.ProductSave;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Holds no instance state; every member is static, so callers use it without creating an object
 * and each call opens its own ProductSave.
 */
public class ZolApi {
	/* 通用操作类 */

	// 反馈
	private static final String SUGGEST_URL = "http://api.shop.example/json/feedback_log.php";
	// 投诉
	private static final String COMPLAIN_URL = "http://api2.shop.example/used/api/complain.php";
	// 品牌
	private static final String BRAND_URL = "http://api2.shop.example/used/api/brand.php?z_subcate=%d";
	// 系列
	private static final String SERIES_URL = "http://api2.shop.example/used/api/series.php?z_subcate=%d&z_brand=%d";
	// 型号
	private static final String PRODUCT_SERIES_URL = "http://api2.shop.example/used/api/product.php?z_series=%d";
	/**
	 * Same product endpoint as the series query, but filtered by subcategory and brand instead of
	 * series; used by getProduct_Subcate.
	 */
	private static final String PRODUCT_SUBCATE_URL = "http://api2.shop.example/used/api/product.php?z_subcate=%d&z_brand=%d";
	// 二手产品列表（分类、城市）
	private static final String PRODUCT_LIST_URL = "http://api2.shop.example/used/api/item_list.php?z_subcate=%d&order=%s&z_city=%d&page=%d";
	// 二手产品列表（自定义参数）
	private static final String PRODUCT_LIST_URL2 = "http://api2.shop.example/used/api/item_list.php?order=%s%s&page=%d";
	// 搜索
	private static final String SEARCH_URL = "http://api2.shop.example/used/api/search.php?keyword=%s&page=%d";
	// 二级分类
	private static final String SUBCATE_URL = "http://api2.shop.example/used/api/subcate.php?z_cate=%d";

	// 城市
	private static final String CITY_URL = "http://api2.shop.example/used/api/demandCityInfoAndroid.php";

	// 二级地区
	private static final String REGION_URL = "http://api2.shop.example/used/api/region.php?z_city=%d&get_sub=1";

	/* 用户操作类 */
	// 用户内容
	private final static String USER_URL = "http://api2.shop.example/used/api/user.php?z_userid=%s";
	// 收藏分类
	private final static String FAV_SUBCATE_URL = "http://api2.shop.example/used/api/favorite.php?z_userid=%s";
	// 收藏列表
	private final static String FAV_URL = "http://api2.shop.example/used/api/favorite.php?z_userid=%s&z_subcate=%s";
	// 注册
	private final static String REGISTERURL = "http://service.shop.example/user/register_api.php?agent=android&act=register&userid=%s&key=%s&pwd=%s&pwd2=%s";

	// 用户产品列表
	private final static String LIST_USER_URL = "http://api2.shop.example/used/api/list.php?z_userid=%s&z_status=%d&page=%d";
	// 获取产品内容
	private final static String ITEM_URL = "http://api2.shop.example/used/api/item.php?z_id=%d";
	// 获取产品图片
	private final static String PIC_URL = "http://api2.shop.example/used/api/pic.php?z_id=%d";
	// 发布产品
	private final static String POST_PRODUCT_URL = "http://api2.shop.example/used/api/post.php?cid=%s";

	// 删除产品
	private final static String DEL1_URL = "http://api2.shop.example/used/api/del.php?z_userid=%s&z_id=%d&cid=%s";
	// 删除产品
	private final static String DEL2_URL = "http://api2.shop.example/used/api/del_item.php?z_userid=%s&z_id=%d&cid=%s";
	// 同步收藏
	private final static String ADD_FAV_URL = "http://api2.shop.example/used/api/add_favor.php?z_userid=%s&z_id=%d";

	/**
	 * Fixed string appended after the user id before hashing, giving the cid value for a product
	 * post.
	 */
	private final static String FBSTRING = "POST_SALT_PLACEHOLDER";
	/**
	 * Fixed string placed between the user id and the item id before hashing, giving the cid value
	 * for both delete endpoints.
	 */
	private final static String DELSTRING = "DELETE_SALT_PLACEHOLDER";

	// 通用操作类
	// 投诉
	public static String sendComplain(String content, String email, Context c)
			throws HttpException, Exception {

		// The app version and OS string come from fields on the application object, so the context
		// must belong to an MApplication or the cast throws ClassCastException.
		MApplication app = (MApplication) c.getApplicationContext();
		String vs = app.vs;
		String sys = app.sys;
		ArrayList<NameValuePair> lparams = new ArrayList<NameValuePair>();
		lparams.add(new BasicNameValuePair("content", content));
		lparams.add(new BasicNameValuePair("emaile", email));
		lparams.add(new BasicNameValuePair("app_version", vs));
		// os_platform is the literal android followed directly by the sys value, with no
		// separator.
		lparams.add(new BasicNameValuePair("os_platform", "android" + sys));
		// Parameters are form-encoded as UTF-8 so non-ASCII complaint text is sent intact.
		HttpEntity entity = new UrlEncodedFormEntity(lparams, HTTP.UTF_8);
		return HttpHelper.requestPost(COMPLAIN_URL, entity, c);

	}

	// 2级分类

	public static ArrayList<Value> getSubcate(int id, Context c)
			throws HttpException, Exception {
		String src;

		// The response cache is keyed by a name built from the subcategory id; when that file
		// exists, the stored text is used and the network is not touched.
		ProductSave sp = new ProductSave(c, false);
		String pFileName = sp.constructSubcate(id);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String.format(SUBCATE_URL, id);
			src = HttpHelper.doRequest(url, c);
		}
		// Parsing happens before saving, so if the parser throws, the raw response is never
		// written and the next call fetches again.
		ArrayList<Value> list = DataParser.parseZcate(src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return list;

	}

	// 2级地区
	public static CityRigion get2City(int id, Context c) throws HttpException,
			Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		String pFileName = sp.constructRegion(id);
		// Logs the id on every call, even when the cached copy ends up being used.
		Log.v("log", "请求网络" + id);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String.format(REGION_URL, id);
			src = HttpHelper.doRequest(url, c);
			Log.v("log", "请求网络" + url);
		}
		CityRigion cr = DataParser.parseZcity(src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return cr;

	}

	public static String register(String userid, String pwd, String pwd2,
			Context c) throws HttpException, Exception {
		// The key is a double MD5: first over a fixed prefix plus the user id, then over a second
		// fixed string plus that 32-character hex digest.
		String md5One = ZolApi.md5("REGISTER_PREFIX_PLACEHOLDER" + userid);
		String key = ZolApi.md5("REGISTER_SALT_PLACEHOLDER" + md5One);
		// All four values are placed into the query string by String.format as given, without URL
		// encoding.
		String registerUrl = String.format(REGISTERURL, userid, key, pwd, pwd2);
		return HttpHelper.doRequest(registerUrl, c);

	}

	public static LinkedHashMap<String, LinkedHashMap<String, String>> getCity(
			Context c) throws HttpException, Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		// The whole city list uses one cache name built with no arguments, and parseCity also
		// receives the context.
		String pFileName = sp.constructCity();
		Log.v("log", "请求网络");
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = CITY_URL;
			src = HttpHelper.doRequest(url, c);
			Log.v("log", "请求网络" + url);
		}
		LinkedHashMap<String, LinkedHashMap<String, String>> cr = DataParser
				.parseCity(src, c);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return cr;

	}

	// 品牌
	public static ArrayList<Value> getBrand(int id, Context c)
			throws HttpException, Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		String pFileName = sp.constructBrand(id);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String.format(BRAND_URL, id);
			src = HttpHelper.doRequest(url, c);
		}
		ArrayList<Value> list = DataParser.parseBrand(src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return list;

	}

	// 系列
	public static ArrayList<Value> getSeries(int z_subcate, int z_brand,
			Context c) throws HttpException, Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		String pFileName = sp.constructSeries(z_subcate, z_brand);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String.format(SERIES_URL, z_subcate, z_brand);
			src = HttpHelper.doRequest(url, c);
		}
		ArrayList<Value> list = DataParser.parseSeries(src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return list;

	}

	// 品牌系列下面的型号
	public static ArrayList<Value> getProduct_Series(int z_series, Context c)
			throws HttpException, Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		String pFileName = sp.constStuctProduct_Series(z_series);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String.format(PRODUCT_SERIES_URL, z_series);
			src = HttpHelper.doRequest(url, c);
		}
		ArrayList<Value> list = DataParser.parseProduct_Series(src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return list;

	}

	// 分类品牌下的型号
	public static ArrayList<Value> getProduct_Subcate(int z_subcate,
			int z_brand, Context c) throws HttpException, Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		String pFileName = sp.constStuctProduct_Subcate(z_subcate, z_brand);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String
					.format(PRODUCT_SUBCATE_URL, z_subcate, z_brand);
			src = HttpHelper.doRequest(url, c);
		}
		ArrayList<Value> list = DataParser
				.parseProduct_zsubcatez_brand(src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return list;

	}

	// 获取二手产品列表
	public static int getProductList(String order, int page, int subcate,
			int z_city, ArrayList<ZProductItem> list, Context c)
			throws HttpException, Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		// All four query inputs are passed in to build the cache name for this page of results.
		String pFileName = sp.constStuctProductInfo(order, page, subcate, z_city);
		boolean isHaveFile = sp.isExists(pFileName);

		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String.format(PRODUCT_LIST_URL, subcate, order, z_city,
					page);
			src = HttpHelper.doRequest(url, c);
		}
		// parseItemList fills the caller's list and returns an int that is passed back as the page
		// count for paging.
		int pageCount = DataParser.parseItemList(list, src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return pageCount;
	}

	// 获取二手产品列表
	public static int getProductList(String order, String paramInfo, int page,
			ArrayList<ZProductItem> list, Context c) throws HttpException,
			Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		
		// paramInfo is merged into the order argument and -1 is passed for subcategory and city,
		// because the extra filters live only in the combined string.
		String pFileName = sp.constStuctProductInfo(order + paramInfo, page, -1, -1);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			// paramInfo is inserted right after the order value, so it should start with an
			// ampersand: order new, paramInfo &z_brand=5 and page 2 give
			// item_list.php?order=new&z_brand=5&page=2.
			String url = String.format(PRODUCT_LIST_URL2, order, paramInfo, page);
			src = HttpHelper.doRequest(url, c);
		}
		int pageCount = DataParser.parseItemList(list, src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return pageCount;

	}

	// 获取用户产品列表
	public static int getUserlist(String z_userid, int z_status, int page, ArrayList<ZProductItem> list, Context c) throws HttpException, Exception{
		// Not cached: a user's own listings for a given status are always fetched live.
		String url = String.format(LIST_USER_URL, z_userid,z_status,page);
		String src = HttpHelper.doRequest(url, c);
		return DataParser.parseItemList(list, src);
	}
	
	// 获取搜索列表
	public static int getSearchProductList(String keyWord, int page,
			ArrayList<ZProductItem> list, Context c) throws HttpException,
			Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		// Search results are cached per keyword and page, so repeating a search reads the stored
		// response.
		String pFileName = sp.constStuctSearchProductList(keyWord, page);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String.format(SEARCH_URL, keyWord, page);
			src = HttpHelper.doRequest(url, c);
		}
		int pageCount = DataParser.parseItemList(list, src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return pageCount;

	}

	// 获取产品内容
	public static ZProduct getProductInfo(int z_id, Context c)
			throws HttpException, Exception {

		String src;

		ProductSave sp = new ProductSave(c, false);
		// Detail responses are cached per item id, so a repeated view of the same item reads from
		// storage.
		String pFileName = sp.constStuctProductInfo(z_id);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String.format(ITEM_URL, z_id);
			src = HttpHelper.doRequest(url, c);
		}
		ZProduct zProduct = DataParser.parseProduct(src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return zProduct;

	}

	// 获取产品图片
	public static String[] getProductPic(int z_id, Context c)
			throws HttpException, Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		String pFileName = sp.constStuctPic(z_id);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String.format(PIC_URL, z_id);
			src = HttpHelper.doRequest(url, c);
		}
		// parsePic turns the response into an array of picture strings for the item.
		String[] list = DataParser.parsePic(src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return list;

	}

	// 发布产品
	public static String sendProudct(ProductEntityForPost product,
			File[] picFile, Context c) throws HttpException, Exception {

		HashMap<String, String> map = product.getInfoMap();
		String z_userid = map.get("z_userid");
		// The cid query value is md5 of the user id followed by FBSTRING; the user id is read from
		// the same map that is sent as form fields.
		String mdz_userid = md5(z_userid + FBSTRING);
		Set<String> keys = map.keySet();
		MultipartEntity reqEntity = new MultipartEntity();
		for (String key : keys) {
			String s = map.get(key);
			// Null values are skipped, so only keys with a value reach the server; every other
			// entry becomes a UTF-8 text part.
			if (s != null) {
				reqEntity.addPart(key, new StringBody(s, Charset
						.forName("UTF-8")));
			}
		}
		if (picFile != null) {
			// index counts only non-null files so the part names stay contiguous: files [a, null,
			// b] are sent as pics[0]=a and pics[1]=b.
			int index = 0;
			for (int i = 0; i < picFile.length; i++) {
				if (picFile[i] != null) {
					FileBody fileb = new FileBody(picFile[i]);
					reqEntity.addPart("pics[" + index + "]", fileb);
					index++;
				}
			}
		}
		String url = String.format(POST_PRODUCT_URL, mdz_userid);

		return HttpHelper.requestPost(url, reqEntity, c);

	}

	// 得到用户信息
	public static ZUser getUserInfo(String z_userid, Context c)
			throws HttpException, Exception {
		String src;

		ProductSave sp = new ProductSave(c, false);
		// User profiles are cached per user id in the same way as product data.
		String pFileName = sp.constStuctUser(z_userid);
		boolean isHaveFile = sp.isExists(pFileName);
		if (isHaveFile)
			src = sp.getFile(pFileName);
		else {
			String url = String.format(USER_URL, z_userid);
			src = HttpHelper.doRequest(url, c);
		}
		ZUser user = DataParser.parseUser(src);
		if (!isHaveFile)
			sp.saveFile(pFileName, src);
		return user;

	}

	// 删除产品
	public static String delProductItem(String z_userid, int z_id, Context c)
			throws HttpException, Exception {

		// Token example: user u1 deleting item 42 sends cid = md5 of "u1" + DELSTRING + "42"; the
		// int becomes its decimal text through string concatenation.
		String mdString = md5(z_userid + DELSTRING + z_id);
		String url = String.format(DEL1_URL, z_userid, z_id, mdString);
		return HttpHelper.doRequest(url, c);
	}

	// 删除历史产品
	public static String delHistoryProductItem(String z_userid, int z_id,
			Context c) throws HttpException, Exception {

		String mdString = md5(z_userid + DELSTRING + z_id);
		// Same token as delProductItem, sent to the endpoint for history items.
		String url = String.format(DEL2_URL, z_userid, z_id, mdString);
		return HttpHelper.doRequest(url, c);
	}

	// 同步收藏
	public static String syncFav(String z_userid, int z_id, boolean isDelete,
			Context c) throws HttpException, Exception {
		String url = String.format(ADD_FAV_URL, z_userid, z_id);
		// Adding and removing share one endpoint; the op=del flag alone selects removal.
		if (isDelete)
			url += "&op=del";
		return HttpHelper.doRequest(url, c);
	}

	// 获得用户收藏分类
	public static ArrayList<ZFavClass> getFavSubcate(String z_userid, Context c)
			throws HttpException, Exception {
		// Favourite data is read live rather than through the file cache.
		String url = String.format(FAV_SUBCATE_URL, z_userid);
		return DataParser.parseFavclass(HttpHelper
				.doRequest(url, c));

	}

	// 获取某一分类下的收藏列表
	public static ArrayList<ZProductItem> getFavList(String z_userid,
			String z_subcate, Context c) throws HttpException, Exception {
		String url = String.format(FAV_URL, z_userid, z_subcate);
		return DataParser.parseFavList(HttpHelper
				.doRequest(url, c));

	}

	// 下载图片
	public static BitmapDrawable getBitmapImage(String url) throws Exception {

		HttpGet httpRequest = new HttpGet(url);
		// Images go through a separate client obtained from HttpHelper rather than through
		// doRequest.
		HttpClient httpclient = HttpHelper.httpClientForImage();
		HttpResponse response = httpclient.execute(httpRequest);
		HttpEntity entity = response.getEntity();
		// BufferedHttpEntity reads the whole body into memory, giving a repeatable stream that
		// BitmapDrawable can decode after the response has been consumed.
		BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
		InputStream is = bufferedHttpEntity.getContent();

		return new BitmapDrawable(is);

	}

	/**
	 * 删除缓存的文件
	 * */
	public static void delAllCache(Context c) {
		// Clears the two cache folders under the app's internal files directory first, then the
		// image folder.
		String path = c.getFilesDir() + "/" + "savj";
		deleteFile(new File(path));

		path = c.getFilesDir() + "/" + "unsavj";
		deleteFile(new File(path));

		String HOTIMAGE = null;
		// The image folder is looked up on external storage when it is mounted and under the
		// internal files directory otherwise.
		boolean isHaveSD = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isHaveSD) {
			String s1 = Environment.getExternalStorageDirectory().toString();
			HOTIMAGE = s1 + "/" + "zolsecond";
		} else {
			String s1 = c.getFilesDir().toString();
			HOTIMAGE = s1 + "/" + "zolsecond";
		}
		deleteFile(new File(HOTIMAGE));
	}

	/**
	 * Recurses depth-first: plain files are deleted and directories are walked child by child; a
	 * path that does not exist is neither, so nothing happens.
	 */
	private static void deleteFile(File file) {
		if (file.isFile())
			file.delete();
		else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
		}
	}

	// 意见反馈建议类数据请求
	public static String doSuggest(String imei, String mail, String version,
			String content, Context c) throws HttpException, Exception {
		// The feedback is sent as a raw XML body, not as form fields.
		String src = ZolApi.writeXml2(imei, mail, version, content);

		StringEntity se = new StringEntity(src, HTTP.UTF_8);
		return HttpHelper.requestPost(SUGGEST_URL, se, c);
	}

	/**
	 * Builds the feedback XML with a fixed phone_num of 0 and a type of 14; each caller value is
	 * escaped before it is appended.
	 */
	public static String writeXml2(String imei, String mail, String version,
			String content) {
		StringBuilder src = new StringBuilder();
		src.append("<feedback><phone_num>0</phone_num><imei>");
		// escapeXml passes null through, and StringBuilder then appends the text null.
		src.append(escapeXml(imei));
		src.append("</imei><mail>");
		src.append(escapeXml(mail));
		src.append("</mail><type>");
		src.append(14);
		src.append("</type>");
		src.append("<versions>");
		src.append(escapeXml(version));
		src.append("</versions>");
		src.append("<content>");
		src.append(escapeXml(content));
		src.append("</content>");
		src.append("</feedback>");
		// Logs the full XML, including the email and the content.
		Log.v("vis", src.toString());
		return src.toString();
	}

	// 转义 XML 特殊字符，null 原样返回
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		// Ampersands are replaced first so the entities produced by the later replacements are not
		// escaped again: a<b&c becomes a&lt;b&amp;c. Quotes are left unchanged.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String md5(String s) {
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			// getBytes uses the platform default charset, so the hash of non-ASCII input depends
			// on that setting.
			digest.update(s.getBytes());
			// BigInteger with signum 1 reads the 16 bytes as a positive number and drops leading
			// zero bytes, so a digest starting 0x00 0x3f would print as only 30 hex digits without
			// the %032x padding.
			byte messageDigest[] = digest.digest();
			// signum 取值 -1 ，0 或 1 ，表示此 BigInteger 值的正负值。
			BigInteger bi = new BigInteger(1, messageDigest);
			// 补足前导零，固定为32位
			return String.format("%032x", bi);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable: the stack trace has been printed and an empty
		// string is returned instead of a digest.
		return "";
	}
}

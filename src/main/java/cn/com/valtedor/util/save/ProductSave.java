package cn.com.valtedor.util.save;

import android.content.Context;

/**
 * 二手产品列表文件名缓存
 * 
 * 
 */
public class ProductSave extends SaveHelper {

    /**
     * Every pattern below becomes a file name under the shared cache directory, so two patterns
     * must never format to the same text, or one cache would overwrite the other.
     */
    private static String SUBCATE = "subcate%d";
    private static String CITY = "regioncty";
    private static String REGION = "regionc%d";
    private static String BRAND = "brandl%d";
    private static String SERIES = "series%dnd%d";
    private static String PRODUCT_SERIES = "prod_ser%d";
    private static String PRODUCT_SUBCATE = "prod_subcat%de%d";
    /**
     * The String argument is put in unescaped. A value holding a slash would name a path below the
     * cache directory instead of a plain file.
     */
    private static String PRODUCT_LIST = "proli%sp%dsucat%dci%d";
    /**
     * With a String first and then two numbers, a user name ending in digits can run into the
     * numbers, so different arguments may give the same name.
     */
    private static String LIST_USER = "lius%ssta%dp%d";
    private static String SEARCH_LIST = "searchl%sp%d";
    private static String PRODUCTINFO = "product%d";
    private static String PICS = "pics%d";
    private static String USER = "us%s";
    private static String FAVSUBCATE = "favsub%s";
    /**
     * Two strings with only the letter s between them are ambiguous. For example, "a" and "sb"
     * give the same name as "as" and "b".
     */
    private static String FAVLIST = "favLlis%ss%s";

    public ProductSave(Context c, boolean isInstance) {
        super(c, isInstance);

    }

    /**
     * 缓存一级目录名称
     * 
     * @param cate_id
     * @return
     */
    public String constructSubcate(int cate_id) {
        // With no Locale given, String.format uses the default locale, so the digits written for
        // %d may change with the device's locale setting.
        return String.format(SUBCATE, cate_id);
    }

    /**
     * 缓存城市列表db文件名称
     * 
     * @return
     */
    public String constructCity() {
        return CITY;
    }

    /**
     * 缓存区域列表db文件名称
     * 
     * @param city_id
     * @return
     */
    public String constructRegion(int city_id) {
        return String.format(REGION, city_id);
    }

    /**
     * 缓存品牌列表db文件名称
     * 
     * @param cate_id
     * @return
     */
    public String constructBrand(int cate_id) {
        return String.format(BRAND, cate_id);
    }

    /**
     * 缓存系列
     * 
     * @param cate_id
     * @param brand
     * @return
     */
    public String constructSeries(int cate_id, int brand) {
        return String.format(SERIES, cate_id, brand);
    }

    /**
     * 缓存产品的系列
     * 
     * @param series_id
     */
    public String constStuctProduct_Series(int series_id) {
        return String.format(PRODUCT_SERIES, series_id);
    }

    /**
     * 缓存产品的子品牌
     * 
     * @return
     */
    public String constStuctProduct_Subcate(int cate_id, int brand) {
        return String.format(PRODUCT_SUBCATE, cate_id, brand);
    }

    /**
     * 缓存产品列表
     * 
     * @param selected
     * @param page
     * @param subcate_id
     * @param z_city
     * @return
     */
    public String constStuctProductInfo(String selected, int page,
            int subcate_id, int z_city) {
        // Formatting does not go through the cache directory, so this helper's path decides where
        // this name is stored.
        return String.format(PRODUCT_LIST, selected, page, subcate_id,
                z_city);
    }

    /***
     * 缓存产品信息
     * 
     * @param product_id
     * @return
     */
    public String constStuctProductInfo(int product_id) {
        return String.format(PRODUCTINFO, product_id);
    }

    /**
     * 缓存产品图片
     * 
     * @param product_id
     * @return
     */
    public String constStuctPic(int product_id) {
        return String.format(PICS, product_id);
    }

    /**
     * 缓存用户名
     * 
     * @param username
     * @return
     */
    public String constStuctUser(String username) {
        return String.format(USER, username);
    }

    /**
     * 用户的收藏类别
     * 
     * @param username
     * @return
     */
    public String constStuctFavSubcate(String username) {
        return String.format(FAVSUBCATE, username);
    }

    /**
     * 用户的收藏类别下的列表
     * 
     * @param cateId
     * @param fav_id
     * @return
     */
    public String constStuctFavList(String cateId, String fav_id) {

        return String.format(FAVLIST, cateId, fav_id);
    }

    /**
     * 用户的列表
     * 
     * @param username
     * @param status
     * @param page
     * @return
     */
    public String constStuctList_User(String username, int status, int page) {
        return String.format(LIST_USER, username, status, page);
    }

    /**
     * 缓存用户搜索列表
     * 
     * @param key
     * @param page
     * @return
     */
    public String constStuctSearchProductList(String key, int page) {
        return String.format(SEARCH_LIST, key, page);
    }
}

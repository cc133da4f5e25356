/*
 * Immutable summary of one product for list rows, with fewer fields than ZProduct plus an int id.
 */
package cn.com.valtedor.util.model;

/**
 * 
 * 产品列表的model。列表的字段比详情页字段少
 * 
 */
public class ZProductItem {

	/**
	 * The default 0 is always replaced by the constructor's argument.
	 */
	private int id=0;
	private String title;
	private String location;
	private String xinjiu;
	private String pubdate;
	/**
	 * Kept as a String, unlike the int price in ZProduct.
	 */
	private String price;
	
	public ZProductItem(int id, String title, String location, String xinjiu,
			String pubdate, String price) {
		super();
		this.id = id;
		this.title = title;
		this.location = location;
		this.xinjiu = xinjiu;
		this.pubdate = pubdate;
		this.price = price;
	}
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getLocation() {
		return location;
	}
	public String getXinjiu() {
		return xinjiu;
	}
	public String getPubdate() {
		return pubdate;
	}
	public String getPrice() {
		return price;
	}
	
	
}

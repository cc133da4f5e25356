/*
 * Immutable holder for one product's detail data: the constructor sets all eighteen fields and the
 * class offers only getters, so a changed value means building a new object.
 */
package cn.com.valtedor.util.model;

/**
 * 
 * 产品详情的model
 * 
 */
public class ZProduct {
	private String z_title;//(string) : 标题
	private String pic;//(string) : 商品大图
	/**
	 * The picture count is kept apart from pic, which holds a single string.
	 */
	private int z_pic_number;//(int) : 商品图片的数量
		
	/**
	 * Price is an int here, while ZProductItem keeps its price as a String, so moving a value
	 * between them needs a conversion.
	 */
	private int z_price;//(int) : 期望价格
	private String xinjiu;//(string) : 新旧程度
	private int z_hits;//(int) : 共被访问了多少次
	/**
	 * The publish date is kept as the raw string given, not parsed into a date.
	 */
	private String z_pub_date;//(string) : 发布时间
	private int z_number;//(int) : 数量
	private String invoice;//(string) : 是否随机附票据
	private String repair;//(string) : 保修信息
	private String pay_method;//(string) : 支持的支付方式
	private String brand;//(string) : 品牌
	private String product;//(string) : 商品
	private String z_name;//(string) : 联系人姓名
	private String z_mobile;//(string) : 联系人手机号
	private String z_im;//(string) : 联系人IM
	private String z_address;//(string) : 地址
	private String z_desc;//(string) : 商品描述 文字介绍
	
	/**
	 * Arguments are positional and most share the type String or int, so swapping two of them, for
	 * example z_name and z_mobile, still compiles and puts values in the wrong fields; keep call
	 * sites in this exact order.
	 */
	public ZProduct(String z_title, String pic, int z_pic_number, int z_price,
			String xinjiu, int z_hits, String z_pub_date, int z_number,
			String invoice, String repair, String pay_method, String brand,
			String product, String z_name, String z_mobile, String z_im,
			String z_address, String z_desc) {
		super();
		this.z_title = z_title;
		this.pic = pic;
		this.z_pic_number = z_pic_number;
		this.z_price = z_price;
		this.xinjiu = xinjiu;
		this.z_hits = z_hits;
		this.z_pub_date = z_pub_date;
		this.z_number = z_number;
		this.invoice = invoice;
		this.repair = repair;
		this.pay_method = pay_method;
		this.brand = brand;
		this.product = product;
		this.z_name = z_name;
		this.z_mobile = z_mobile;
		this.z_im = z_im;
		this.z_address = z_address;
		this.z_desc = z_desc;
	}
	public String getZ_title() {
		return z_title;
	}
	public String getPic() {
		return pic;
	}
	public int getZ_pic_number() {
		return z_pic_number;
	}
	public int getZ_price() {
		return z_price;
	}
	public String getXinjiu() {
		return xinjiu;
	}
	public int getZ_hits() {
		return z_hits;
	}
	public String getZ_pub_date() {
		return z_pub_date;
	}
	public int getZ_number() {
		return z_number;
	}
	public String getInvoice() {
		return invoice;
	}
	public String getRepair() {
		return repair;
	}
	public String getPay_method() {
		return pay_method;
	}
	public String getBrand() {
		return brand;
	}
	public String getProduct() {
		return product;
	}
	public String getZ_name() {
		return z_name;
	}
	public String getZ_mobile() {
		return z_mobile;
	}
	public String getZ_im() {
		return z_im;
	}
	public String getZ_address() {
		return z_address;
	}
	public String getZ_desc() {
		return z_desc;
	}
}

/*
 * Immutable value with a subcategory code, a name and a count, all set once in the constructor and
 * only read afterwards.
 */
package cn.com.valtedor.util.model;

/**
 * 
 * 我喜欢的分类页面用户依赖的model
 * 
 */
public class ZFavClass {
	private String z_subcate;
	private String name;
	private int count;
	public ZFavClass(String z_subcate, String name, int count) {
		super();
		this.z_subcate = z_subcate;
		this.name = name;
		this.count = count;
	}
	public String getZ_subcate() {
		return z_subcate;
	}
	public String getName() {
		return name;
	}
	public int getCount() {
		return count;
	}
}

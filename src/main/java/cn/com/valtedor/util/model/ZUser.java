/*
 * Immutable pair of an avatar string and a score string, set once in the constructor.
 */
package cn.com.valtedor.util.model;

/**
 * 
 * 登录model
 * 
 */
public class ZUser {
	private String avatar;
	private String z_score;
	
	public ZUser(String avatar, String z_score) {
		super();
		this.avatar = avatar;
		this.z_score = z_score;
	}

	public String getAvatar() {
		return avatar;
	}
	public String getZ_score() {
		return z_score;
	}
}

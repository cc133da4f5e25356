/*
 * Holds a pair of names, a parent name and the item's own name, with plain getters and setters.
 */
package cn.com.valtedor.entity;

public class ActivityXmlEntity {

	private String fatherName;
	private String selfName;

	public String getFatherName() {
		return fatherName;
	}

	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}

	public String getSelfName() {
		return selfName;
	}

	public void setSelfName(String selfName) {
		this.selfName = selfName;
	}
	
}

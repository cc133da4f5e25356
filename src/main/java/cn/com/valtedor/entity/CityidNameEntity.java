package cn.com.valtedor.entity;

/**
 * A city of the city list: its id and name as the backend gives them.
 */
public class CityidNameEntity {
	/**
	 * Kept as text; ExAdapter matches it against the chosen city's int id turned into a string.
	 */
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

package cn.com.valtedor.entity;

/**
 * A city's name and id, as stored in the settings preferences.
 */
public class CityEntity {
	/**
	 * Both values are set once, here; the class has no setters.
	 */
	private String cityName;
	private int cityId;

	public CityEntity(String cityName, int cityId) {
		this.cityName = cityName;
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public int getCityId() {
		return cityId;
	}
}

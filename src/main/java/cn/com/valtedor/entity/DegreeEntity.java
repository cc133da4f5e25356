package cn.com.valtedor.entity;

/**
 * City entity with an added integer, the position of the row that shows the check mark.
 */
public class DegreeEntity extends CityEntity {
	/** 网状的层次 为number */
	public int checkedPosition;

	public DegreeEntity(String cityName, int cityId) {
		super(cityName, cityId);

	}

	/**
	 * The two-argument constructor leaves checkedPosition at 0.
	 */
	public DegreeEntity(String cityName, int cityId, int checkedPosition) {

		super(cityName, cityId);
		this.checkedPosition = checkedPosition;

	}
}

package cn.com.valtedor.entity;

/**
 * City entity with an added integer level in field i.
 */
public class DegreeEntity extends CityEntity {
	/** 网状的层次 为number */
	public int i;

	public DegreeEntity(String cityName, int cityId) {
		super(cityName, cityId);

	}

	/**
	 * degree is stored in i; the two-argument constructor leaves it at 0.
	 */
	public DegreeEntity(String cityName, int cityId, int degree) {

		super(cityName, cityId);
		this.i = degree;

	}
}

package cn.com.valtedor.util.location;

/**
 * 定位状态回调，通知界面更新
 *
 */
public interface LocationInterface {
	/**
	 * 定位开始
	 */
	public void startLocation();
	/**
	 * 定位成功
	 * @param mLocation 定位结果
	 */
	public void okLocation(IAddressTask.MLocation mLocation);
	/**
	 * 定位失败
	 */
	public void failLocation();
}

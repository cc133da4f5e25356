/*
 * startLocation is reported first. The enabled providers are then tried in getProviders order
 * until one has a last known fix. With no fix anywhere, failLocation is called at once on the
 * caller's thread. Otherwise the lookup's city decides between okLocation and failLocation.
 */
package cn.com.valtedor.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

/**
 * Finds the city of the device's last known location and reports it through LocationInterface;
 * the address lookup runs off the main thread, failLocation is called on it.
 */
public class DoLocation {
	private Context context;
	private LocationInterface locationInterface;
	/**
	 * Created with the object, so it posts to the looper of the thread that constructs DoLocation.
	 */
	private Handler handler = new Handler();

	public DoLocation(Context context, LocationInterface locationInterface) {
		this.context = context;
		this.locationInterface = locationInterface;
	}

	public void do_loc() {
		locationInterface.startLocation();
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : lm.getProviders(true)) {
			location = lm.getLastKnownLocation(provider);
			if (location != null) {
				break;
			}
		}
		if (location == null) {
			locationInterface.failLocation();
			return;
		}
		// A final copy is needed so the anonymous thread can read it.
		final Location found = location;
		new Thread() {
			@Override
			public void run() {
				IAddressTask.MLocation mLocation = null;
				try {
					mLocation = new IAddressTask(context).getAddress(found);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mLocation != null && mLocation.City != null) {
					locationInterface.okLocation(mLocation);
				} else {
					handler.post(new Runnable() {
						public void run() {
							locationInterface.failLocation();
						}
					});
				}
			}
		}.start();
	}
}

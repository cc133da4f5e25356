/*
 * Asks Geocoder for at most one address near the location, with results localised for China.
 * Returns an MLocation holding that address's locality, or one with a null City when no address
 * comes back.
 */
package cn.com.valtedor.util.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns a location into its address with the platform's Geocoder.
 */
public class IAddressTask {
	private Context context;

	public IAddressTask(Context context) {
		this.context = context;
	}

	public MLocation getAddress(Location location) throws IOException {
		Geocoder geocoder = new Geocoder(context, Locale.CHINA);
		List<Address> list = geocoder.getFromLocation(location.getLatitude(),
				location.getLongitude(), 1);
		MLocation mLocation = new MLocation();
		if (list != null && !list.isEmpty()) {
			// getLocality may itself be null, which callers treat as no city.
			mLocation.City = list.get(0).getLocality();
		}
		return mLocation;
	}

	public static class MLocation {
		public String City;
	}
}

/*
 * onCreate publishes the instance, makes the Geocoder, gives the context to ActivityManager and
 * starts JPush; getInstance returns null until then. getAreaInfo takes the newest last-known fix
 * from the enabled providers and looks up one address for it.
 */
package com.obvilix.ctmy;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.calbedor.commonframework.util.ActivityManager;
import com.obvilix.ctmy.dao.AreaInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's process-wide state: the instance every screen reaches through getInstance(), and the
 * device's location.
 */
public class Application extends android.app.Application {
	private static Application instance;
	/** One address lookup for the process. */
	private Geocoder geocoder;

	public static Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Locale.CHINA asks the Geocoder for place names in Chinese.
		geocoder = new Geocoder(this, Locale.CHINA);
		ActivityManager.getInstance().setApplicationContext(this);
		JPushInterface.init(this);
	}

	/**
	 * The device's last known location with its address, or null when no provider has one.
	 */
	public AreaInfo getAreaInfo() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				// Keeps the newest fix: a network fix at time 2000 beats a GPS fix at time 1000.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// Without location permission, no location is returned.
			return null;
		}
		if (best == null) {
			return null;
		}
		String province = "", city = "", district = "", address = "";
		try {
			List<Address> found = geocoder.getFromLocation(best.getLatitude(),
					best.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address place = found.get(0);
				province = place.getAdminArea() == null ? "" : place.getAdminArea();
				city = place.getLocality() == null ? "" : place.getLocality();
				district = place.getSubLocality() == null ? "" : place.getSubLocality();
				address = place.getAddressLine(0) == null ? "" : place.getAddressLine(0);
			}
		} catch (IOException e) {
			// A failed lookup still returns the coordinates, with the place fields left empty.
			e.printStackTrace();
		}
		return new AreaInfo(address, province, city, district, best.getLatitude(), best.getLongitude());
	}
}

/*
 * Sets up under Robolectric what a host app and the device give HttpActivity: granted permissions,
 * a network state, a GPS position, the street app's preferences and the setup bundle. Tests make
 * one Host per task and call network, gps and streetApp before setup4test, passing bundle to it.
 * While the task runs they poll newLines and waitFinish. The shown counter ties newLines to
 * checkStatus2, so each log line is handed out only once per Host.
 */
package com.evrerel.http;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.File;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The part of the host test app and of the device around HttpActivity, under Robolectric.
 */
public class Host {

	/**
	 * Package the street app is installed under; streetApp writes its StreetInfo preferences into
	 * that package's context.
	 */
	public static final String STREET_PACKAGE = "com.evrerel.autotest.speedtest";

	/**
	 * The test's Robolectric application, so every Host in one test sees the same system services.
	 */
	public final Application context = RuntimeEnvironment.getApplication();
	/**
	 * One HttpActivity per Host, so making a new Host starts from a new task object.
	 */
	public final HttpActivity http = new HttpActivity();
	/**
	 * Count of checkStatus2 entries that newLines has already returned.
	 */
	private int shown;

	/**
	 * Grants these permissions up front, so the permission checks the task makes under Robolectric
	 * pass.
	 */
	public Host() {
		shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** A connected Wi-Fi network, or none. */
	public void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi get an entry, so a lookup by either type finds a state; only Wi-Fi
		// is ever up.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			boolean up = connected && type == ConnectivityManager.TYPE_WIFI;
			NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			shadowOf(cm).setNetworkInfo(type, info);
			if (type == ConnectivityManager.TYPE_WIFI) {
				// Wi-Fi is made the active network whether or not it is connected, so
				// network(false) leaves an active network that reports itself disconnected.
				shadowOf(cm).setActiveNetworkInfo(info);
			}
		}
	}

	/** A GPS fix, as the device's receiver gives it. */
	public void gps(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Stamped with the current time, so the location is not dated zero.
		fix.setTime(System.currentTimeMillis());
		// simulateLocation makes this the last known GPS location and hands it to registered
		// listeners.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The street app installed, with its "StreetInfo" preferences. */
	public void streetApp(String city, String street) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = STREET_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = STREET_PACKAGE;
		// The data directory sits beside the test app's own, which gives createPackageContext
		// somewhere to keep the street app's preferences.
		info.applicationInfo.dataDir = new File(context.getDataDir().getParentFile(), STREET_PACKAGE).getPath();
		shadowOf(context.getPackageManager()).installPackage(info);
		// commit writes synchronously, so city and street are stored before the task reads them.
		context.createPackageContext(STREET_PACKAGE, 0).getSharedPreferences("StreetInfo", Context.MODE_PRIVATE)
				.edit().putString("city", city).putString("street", street).commit();
	}

	/** The bundle a host hands to setup4test, with every output under out. */
	public Bundle bundle(File task, File out, String cloudServer, String language) {
		// temp must exist before the task starts, because the task saves and makes its files
		// there.
		new File(out, "temp").mkdirs();
		Bundle bundle = new Bundle();
		bundle.putString("taskItemParamPath", task.getAbsolutePath());
		bundle.putString("taskItemOutputPath", new File(out, "summary.csv").getAbsolutePath());
		bundle.putString("taskItemOutputDetailReportPath", new File(out, "detail.csv").getAbsolutePath());
		bundle.putString("taskItemTempPath", new File(out, "temp").getAbsolutePath());
		bundle.putString("DetailReportPath", new File(out, "map").getAbsolutePath());
		bundle.putString("OTSCloudServerIP", cloudServer);
		bundle.putString("OTSLanguageCode", language);
		// Only the task file's name, alongside its full path given above.
		bundle.putString("taskItemChildFileName", task.getName());
		bundle.putString("OTSVersionName", "1.0");
		return bundle;
	}

	/** The log lines that came since the last call, one a line. */
	public String newLines() {
		List<String> events = http.checkStatus2();
		StringBuilder lines = new StringBuilder();
		// Entries below shown went out in an earlier call. If the list is cleared, its size drops
		// below shown and nothing more is returned until it grows past shown again.
		while (shown < events.size()) {
			lines.append(events.get(shown++)).append('\n');
		}
		return lines.toString();
	}

	/** Waits, a second at a time, until the task is over or seconds have passed. */
	public boolean waitFinish(int seconds) throws InterruptedException {
		// Checks before each sleep, so a finished task returns at once. A timeout returns false
		// rather than throwing; for example, waitFinish(120) waits about 120 s at most.
		for (int i = 0; i < seconds && !http.isTestFinish(); i++) {
			Thread.sleep(1000);
		}
		return http.isTestFinish();
	}
}

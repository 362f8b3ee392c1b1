/* Stand-in for the Baidu location SDK's client. The position is the device's: start() reads the last
 * known location from Android's LocationManager (GPS, then network, then passive) and hands it to the
 * registered listeners on the main thread. No known location: no fix is handed out. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		// Android's last known fix is in WGS84 and is handed on unconverted, whatever coordinate
		// type the option names, whereas the SDK converts to that type.
		final BDLocation fix = lastKnown();
		if (fix == null) return;
		main.post(new Runnable() {
			public void run() {
				if (!started) return;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(fix);
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) return null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };
		for (String provider : providers) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null)
					return new BDLocation(location.getLatitude(), location.getLongitude());
			} catch (RuntimeException e) {
				// provider missing or permission refused: try the next one
			}
		}
		return null;
	}
}

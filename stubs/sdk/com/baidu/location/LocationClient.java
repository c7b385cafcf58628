/*
 * Stand-in for the Baidu location SDK's client (the SDK reads a device). There is no device
 * here: the fix comes from the setting "baidu.location", a system property of the form
 * "latitude,longitude,address"; without it a fixed default fix is used. A started client hands
 * the fix to its registered listeners on start() and on requestLocation().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String SETTING = "baidu.location";
	public static final String DEFAULT_FIX = "39.9087,116.3975,北京市东城区东长安街";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this(context, new LocationClientOption());
	}

	public LocationClient(Context context, LocationClientOption option) {
		this.option = option;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		deliver();
	}

	/**
	 * Unlike the SDK, which also turns a request down when no listener is registered or when
	 * requests come too often, this stub turns it down only when the client is not started.
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliver();
		return 0;
	}

	public void stop() {
		started = false;
	}

	/** Reads the fix from the setting. */
	static BDLocation currentFix() {
		String[] parts = System.getProperty(SETTING, DEFAULT_FIX).split(",", 3);
		return new BDLocation(Double.parseDouble(parts[0].trim()),
				Double.parseDouble(parts[1].trim()), parts.length > 2 ? parts[2] : null);
	}

	private void deliver() {
		final BDLocation fix = currentFix();
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}
}

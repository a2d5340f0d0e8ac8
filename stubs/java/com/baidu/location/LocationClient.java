/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.h.b;
import com.baidu.location.h.l;
import com.baidu.mapapi.model.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes fixes of the position configured in system properties (see Places) and hands them to its
 * listeners on the main thread, since they update views. start() gives a fix at once and then one
 * every scan span until stop(); requestLocation() gives one more fix while started, none before start().
 */
public class LocationClient {

	/** A network fix. */
	static final int TYPE_NETWORK = 161;
	/** No fix could be taken. */
	static final int TYPE_NONE = 62;
	/** Accuracy given to a network fix, in metres. */
	static final float NETWORK_RADIUS = 40f;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			deliver(fix());
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		l.a().a(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
		b.a(option);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	/** Stops the fixes, those already on their way included. */
	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** One fix, taken now and handed on by the main thread; nothing while not started. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation location = fix();
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private BDLocation fix() {
		if (Places.failing()) {
			return new BDLocation(TYPE_NONE, Double.MIN_VALUE, Double.MIN_VALUE, 0f, null, null);
		}
		String address = option.needAddress ? Places.configuredAddress() : null;
		return new BDLocation(TYPE_NETWORK, Places.configuredLatitude(), Places.configuredLongitude(),
				NETWORK_RADIUS, address, Places.cityOf(address));
	}

	private void deliver(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}

/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView, kept in memory: its overlays, the info window (shown as a child of the
 * view), the status (centre and zoom, projected Web-Mercator style) and the device position layer.
 * A tap on the view goes to the nearest marker, else to the map click listener.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	/** Width of the whole world in pixels at zoom 0. */
	private static final double WORLD = 256;
	/** Size assumed while the view has not been laid out. */
	private static final int UNLAID_SIZE = 512;

	private final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	LatLng target;
	float zoom;
	private float minZoom = 3;
	private float maxZoom = 21;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	private OnMarkerClickListener markerListener;
	private OnMapClickListener mapListener;

	BaiduMap(MapView view, MapStatus status) {
		this.view = view;
		target = status.target != null ? status.target : Places.configuredPoint();
		zoom = Float.isNaN(status.zoom) ? 12 : clamp(status.zoom);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	/** The zoom stays between the two levels, whichever order they come in. */
	public void setMaxAndMinZoomLevel(float max, float min) {
		minZoom = Math.min(max, min);
		maxZoom = Math.max(max, min);
		zoom = clamp(zoom);
		view.statusChanged();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create(this);
		overlays.add(overlay);
		return overlay;
	}

	void remove(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** Takes off every overlay and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		if (window.view.getParent() != null) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		infoWindow = window;
		view.addView(window.view, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.fit != null) {
			fit(update.fit);
		} else {
			if (update.status.target != null) {
				target = update.status.target;
			}
			if (!Float.isNaN(update.status.zoom)) {
				zoom = clamp(update.status.zoom);
			}
		}
		view.statusChanged();
	}

	/** Nothing is animated here: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	private float clamp(float level) {
		return Math.max(minZoom, Math.min(maxZoom, level));
	}

	private void fit(List<LatLng> points) {
		if (points.isEmpty()) {
			return;
		}
		double minX = 1, minY = 1, maxX = 0, maxY = 0;
		for (LatLng point : points) {
			double[] p = world(point);
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]);
			maxY = Math.max(maxY, p[1]);
		}
		target = unworld((minX + maxX) / 2, (minY + maxY) / 2);
		// A tenth of the view is left free on each side.
		double zx = Math.log(width() * 0.8 / (WORLD * (maxX - minX))) / Math.log(2);
		double zy = Math.log(height() * 0.8 / (WORLD * (maxY - minY))) / Math.log(2);
		zoom = clamp((float) Math.min(zx, zy));
	}

	/** A point as a fraction of the world, x east and y south. */
	private static double[] world(LatLng point) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.latitude))));
		return new double[] { (point.longitude + 180) / 360,
				0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI) };
	}

	private static LatLng unworld(double x, double y) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	private double scale() {
		return WORLD * Math.pow(2, zoom);
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : UNLAID_SIZE;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : UNLAID_SIZE;
	}

	/** Where point shows in the view, in pixels. */
	float[] toScreen(LatLng point) {
		double[] c = world(target);
		double[] p = world(point);
		return new float[] { (float) ((p[0] - c[0]) * scale() + width() / 2d),
				(float) ((p[1] - c[1]) * scale() + height() / 2d) };
	}

	/** Metres that one pixel covers at the centre. */
	double metresPerPixel() {
		return Math.cos(Math.toRadians(target.latitude)) * 2 * Math.PI * 6371000d / scale();
	}

	/** A tap at x, y: the topmost marker within radius pixels is clicked, else the map. */
	void tap(float x, float y, float radius) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof Marker) {
				float[] p = toScreen(((Marker) overlays.get(i)).getPosition());
				if (Math.hypot(p[0] - x, p[1] - y) <= radius) {
					if (markerListener != null) {
						markerListener.onMarkerClick((Marker) overlays.get(i));
					}
					return;
				}
			}
		}
		if (mapListener != null) {
			double[] c = world(target);
			mapListener.onMapClick(unworld(c[0] + (x - width() / 2d) / scale(), c[1] + (y - height() / 2d) / scale()));
		}
	}
}

/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A plain view group holding a BaiduMap. Children: 0 the map surface, 1 the logo, then the zoom
 * buttons and the scale when the options ask for them, then the info window when one shows.
 * Nothing of the map itself is drawn; a tap goes to the map (BaiduMap.tap).
 */
public class MapView extends FrameLayout {

	private final BaiduMapOptions options;
	private final BaiduMap map;
	private TextView scale;
	private boolean paused;
	private float downX;
	private float downY;

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		this.options = options;
		map = new BaiduMap(this, options.status);
		addParts();
	}

	/** From a layout, with the default options. */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		options = new BaiduMapOptions();
		map = new BaiduMap(this, options.status);
		addParts();
	}

	public BaiduMap getMap() {
		return map;
	}

	private void addParts() {
		View surface = new View(getContext());
		surface.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView logo = new TextView(getContext());
		logo.setText("地图");
		logo.setTextColor(Color.DKGRAY);
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
		if (options.zoomControls) {
			LinearLayout zoom = new LinearLayout(getContext());
			zoom.setOrientation(LinearLayout.VERTICAL);
			zoom.addView(zoomButton("+", 1));
			zoom.addView(zoomButton("-", -1));
			addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
		}
		if (options.scaleControl) {
			scale = new TextView(getContext());
			scale.setTextColor(Color.BLACK);
			addView(scale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
			statusChanged();
		}
	}

	private Button zoomButton(String text, final int step) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(map.zoom + step).build()));
			}
		});
		return button;
	}

	/** The map status changed: the scale and the info window follow. */
	void statusChanged() {
		if (scale != null) {
			double metres = map.metresPerPixel() * 100;
			scale.setText(metres < 1000 ? String.format(Locale.ROOT, "%d米", Math.round(metres))
					: String.format(Locale.ROOT, "%.1f公里", metres / 1000));
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.infoWindow;
		if (window != null && window.view.getParent() == this) {
			float[] p = map.toScreen(window.position);
			int w = window.view.getMeasuredWidth();
			int h = window.view.getMeasuredHeight();
			int x = Math.round(p[0]) - w / 2;
			int y = Math.round(p[1]) - h - window.yOffset;
			window.view.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (paused) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - downX, event.getY() - downY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			map.tap(event.getX(), event.getY(), 24 * getResources().getDisplayMetrics().density);
		}
		return true;
	}

	/** While paused the map takes no taps. */
	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public void onDestroy() {
		map.clear();
		paused = true;
	}
}

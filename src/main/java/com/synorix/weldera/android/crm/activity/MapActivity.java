/*
 * Shows one point on a Baidu map, taken from the "signXpoint" (longitude) and "signYpoint"
 * (latitude) extras. It looks up the point's address and marks the point with a pin and an address
 * pop-up. The order in onCreate matters: the SDK is initialised before any MapView exists, the
 * layout container is found before the map is added to it, and listeners are set only once
 * mBaiduMap exists. When the reverse-geocode result arrives, mark adds the marker and shows the
 * info window. After that locationType records whether the window is showing, and taps on the
 * marker or the window toggle it.
 */
package com.synorix.weldera.android.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.synorix.weldera.R;

public class MapActivity extends Activity implements View.OnClickListener {
	private LinearLayout back; //返回
	private LinearLayout mainBady;
	private Intent intent; // 上个页面传递过来的intent
	// 百度地图对象
	private BaiduMap mBaiduMap;
	//定位点的坐标
	private LatLng point;
	private InfoWindow mInfoWindow;
	//定位标题
	private String title;
	//判定是否是点击定位点
	private boolean locationType = false;
	//创建Marker
	private BitmapDescriptor bitmap;
	private MapView mMapView = null;
	private GeoCoder geoCoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMapInfo();
		findViewById();
		initMap();
		setListener();
	}


	private void initMapInfo() {
		intent = getIntent();
		 // Must run before a MapView is constructed in initMap.
		 SDKInitializer.initialize(getApplicationContext());
	}

	private void initMap() {
		BaiduMapOptions mbo=new BaiduMapOptions();
		mbo.compassEnabled(false);
		mbo.zoomControlsEnabled(false);
		mbo.scaleControlEnabled(true);
		if (intent.hasExtra("signXpoint")&&intent.hasExtra("signYpoint")) {
			Bundle b=intent.getExtras();
			// LatLng takes latitude first, so the Y extra comes first. Without both extras point
			// stays null, the map keeps its default centre, and no lookup or marker happens.
			point =new LatLng(b.getDouble("signYpoint"), b.getDouble("signXpoint"));
			mbo.mapStatus(new MapStatus.Builder().target(point).build());
		}
		mMapView = new MapView(this,mbo);
		// 定位
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(false);
		// Limits zoom to levels 3 to 18; the marker later zooms to 17, inside this range.
		mBaiduMap.setMaxAndMinZoomLevel(3, 18);
		//去掉百度地图的logo
		mMapView.removeViewAt(1);
		mainBady.addView(mMapView);
		
		
		if (point != null) {
		   // The lookup starts only when a point was given; geoCoder is released in onDestroy.
		   geoCoder = GeoCoder.newInstance();
		   ReverseGeoCodeOption reCodeOption = new ReverseGeoCodeOption();
		   reCodeOption.location(point);
		   geoCoder.reverseGeoCode(reCodeOption);
		   geoCoder.setOnGetGeoCodeResultListener(new GetAddress());
		}
		 
	}
	
	private void findViewById() {
		setContentView(R.layout.activity_map_layout);
		// 头部
		back = (LinearLayout) findViewById(R.id.back);
		// 地图主体部分
		mainBady = (LinearLayout) findViewById(R.id.mainBady);
	}
	
	private void setListener() {
		back.setOnClickListener(this);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (locationType) {
					mBaiduMap.hideInfoWindow();
					locationType = false;
				} else {
					showLocation();
					locationType = true;
				}
				return false;
			}
		});
	}
	
	/**
	 * 弹出地址自定义窗口
	 */
	public void showLocation() {
		// 生成一个TextView用户在地图中显示InfoWindow
		View view = LayoutInflater.from(this).inflate(R.layout.map_item, null);
		// Tapping the window itself uses the same toggle as tapping the marker, so a showing
		// window is hidden.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (locationType) {
					mBaiduMap.hideInfoWindow();
					locationType = false;
				} else {
					showLocation();
					locationType = true;
				}
			}
		});
		TextView textView = (TextView) view.findViewById(R.id.my_postion);
		textView.setText(title);
		// 在定位点显示信息窗口
		mInfoWindow = new InfoWindow(view, point, 0);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	// 标注点
	@SuppressWarnings("unused")
	private void mark(double latitude, double longitude, String address) {
		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		Marker marker = null;
		try {
			// If the overlay cannot be added, the method returns before any title is stored or
			// window shown.
			marker = (Marker) (mBaiduMap.addOverlay(option));
		} catch (Exception e) {
			return;
		}
		marker.setTitle(address);
		// Kept so that later calls of showLocation show this address.
		this.title = address;
		// 将信息传递给 marker
		Bundle bundle = new Bundle();
		bundle.putSerializable("recore", "ddd");
		marker.setExtraInfo(bundle);
		// 设置地图缩放级别
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17.0f).build()));
		// 自定义弹出窗口显示地址名称信息
		showLocation();
		locationType = true;
	}
	
	/**
	 * 地图地址搜索反馈接口实现
	 */
		class GetAddress implements OnGetGeoCoderResultListener{
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
				  // 解析到位置时标注地址
				  if (res.getLocation()!=null) {
					  mBaiduMap.hideInfoWindow();
					  mark(res.getLocation().latitude, res.getLocation().longitude, res.getAddress());
				  }				
			}
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}

		}

		@Override
		protected void onDestroy() {
			// Releases the map view and the geocoder and drops references to the views.
			super.onDestroy();
			// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
			mMapView.onDestroy();
			if (geoCoder != null) {
				geoCoder.destroy();
				geoCoder = null;
			}
			back = null;
			intent = null;
			mMapView=null;
			setContentView(R.layout.view_null);
			System.gc();
		}
		@Override
		protected void onResume() {
			super.onResume();
			// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
			mMapView.onResume();
		}
		@Override
		protected void onPause() {
			super.onPause();
			// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
			mMapView.onPause();
		}
}

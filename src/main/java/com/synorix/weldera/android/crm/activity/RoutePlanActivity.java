/*
 * Shows a Baidu map, finds the user's position and plans a driving, transit or walking route from
 * there to a destination passed as JSON in the "info" intent extra. onCreate parses the address
 * and coordinates and starts location updates. The location listener sets the start node and city,
 * then stops location and calls Search. Search builds the end node from the coordinates, or else
 * runs a suggestion search whose chosen result comes back through onActivityResult.
 * SearchButtonProcess sends the search for the checked mode, and each route callback draws one
 * route line and installs a marker listener that opens popups through showLocation.
 */
package com.synorix.weldera.android.crm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.utils.MapUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutePlanActivity extends Activity implements BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener {
	// 浏览路线节点相关
	int nodeIndex = -1; // 节点索引
	/**
	 * Request code for the suggestion picker; onActivityResult only acts on results that carry it.
	 */
	private final int SEARCH_CODE = 100;
	/**
	 * Route line drawn last; marker listeners cast it to the type of the mode that drew it, so it
	 * is set again in each route callback.
	 */
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	private TextView popupText = null; //泡泡view

	// 地图相关
	MapView mMapView = null;    // 地图View
	BaiduMap mBaidumap = null;
	// 搜索相关
	private RoutePlanSearch mSearch = null;    // 路线搜索模块
	/**
	 * Start of every search; set once, from the first location fix.
	 */
	private PlanNode stNode;
	/**
	 * Destination; stays null until Search or onActivityResult sets it, and SearchButtonProcess
	 * does nothing while it is null.
	 */
	private PlanNode enNode;
	private DrivingRouteResult DrivingData;    //驾车
	private TransitRouteResult TransitData;    //公交
	private WalkingRouteResult WalkingData;    //步行
	// 对话框
	private ProgressDialog pd;
	// 地图定位
	LocationClient mylocation;
	boolean isFirstLoc = true;    // 是否首次定位

	private RadioButton radio_drive;
	private RadioButton radio_transit;
	private RadioButton radio_walk;
	public RadioGroup radio;

	private Intent intent;
	private String Address = "";
	/**
	 * Destination coordinates from the intent, null when missing or blank; both must be non-null
	 * for Search to skip the suggestion lookup.
	 */
	private Double Ypoint, Xpoint;
	/**
	 * City from the latest location fix that had one; used for the suggestion search, transit
	 * searches and as a fallback city for picked suggestions.
	 */
	private String city;
	/**
	 * Suggestions in the same order as the list sent to SearchListActivity, so the returned
	 * position indexes into it.
	 */
	private List<SuggestionResult.SuggestionInfo> searchList;
	/**
	 * Terminal of the drawn route; a marker at exactly this point shows Address instead of a step
	 * instruction.
	 */
	private LatLng enLatLng;
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// A null result shows the toast and returns; any other error shows the toast but falls
		// through to the checks below.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			if (result == null)
				return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			try {
				nodeIndex = -1;
				// An empty route list throws here and lands in the outer catch, which shows the
				// out-of-range toast.
				route = result.getRouteLines().get(0);
				WalkingData = result;

				WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaidumap);

				// Replaces the marker listener left by an earlier search so only the current
				// route's steps answer clicks.
				mBaidumap.setOnMarkerClickListener(null);
				mBaidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						try {
							// Exact double comparison works because markers are placed at the
							// route's own coordinates; before any route is drawn enLatLng is null
							// and the exception is caught below.
							if (marker.getPosition().latitude == enLatLng.latitude && marker.getPosition().longitude == enLatLng.longitude) {
								showLocation(enLatLng,Address,true);
							}else{
								// Step markers sit at each step's entrance, so the step whose
								// entrance equals the marker supplies the popup text.
								List<WalkingRouteLine.WalkingStep> steps = ((WalkingRouteLine) route).getAllStep();
								for (WalkingRouteLine.WalkingStep drivingStep : steps) {
									if (drivingStep.getEntrance().getLocation().latitude == marker.getPosition().latitude && drivingStep.getEntrance().getLocation().longitude == marker.getPosition().longitude) {
										showLocation(marker.getPosition(), drivingStep.getInstructions(),false);
										break;
									}
								}
							}
						}catch (Exception e){}
						// Returning false leaves the click unconsumed by this listener.
						return false;
					}
				});

				routeOverlay = overlay;
				// Tries route lines in order until one draws without throwing; the first success
				// fixes route and enLatLng and ends the loop, and the toast appears only if the
				// last line also fails.
				for (int i = 0; i<result.getRouteLines().size(); i++) {
					try {
						route = result.getRouteLines().get(i);
						overlay.setData((WalkingRouteLine)route);
						overlay.addToMap();
						enLatLng = result.getRouteLines().get(i).getTerminal().getLocation();
						break;
					}catch (Exception e){
						e.printStackTrace();
						if(i == result.getRouteLines().size() - 1)
							Toast.makeText(this, "路线超出范围，无法规划", Toast.LENGTH_LONG).show();
					}

				}
				// Fits the camera to the overlay's points.
				overlay.zoomToSpan();
			}catch (Exception e){
				Toast.makeText(this, "路线超出范围，无法规划", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Receives suggestions for Address when the intent had no usable coordinates and opens a
	 * picker listing them.
	 */
	OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
		@Override
		public void onGetSuggestionResult(SuggestionResult res) {
			if (res == null || res.getAllSuggestions() == null) {
				Toast.makeText(RoutePlanActivity.this,"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(RoutePlanActivity.this,SearchListActivity.class);
			searchList = res.getAllSuggestions();
			JSONArray ja = new JSONArray();
			for (int i =0;i<searchList.size();i++){
				// Each entry joins city, district and key with no separator, for example a city
				// "A", district "B" and key "C" give "ABC".
				ja.put(searchList.get(i).city + searchList.get(i).district + searchList.get(i).key);
			}
			intent.putExtra("list", ja.toString());

			// The picked index returns through onActivityResult with SEARCH_CODE.
			startActivityForResult(intent,SEARCH_CODE);
		}
	};
	SuggestionSearch suggestionSearch;
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			if (result == null)
				return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Same flow as the walking callback, but without an outer try around the first route
			// lookup.
			nodeIndex = -1;
			route = result.getRouteLines().get(0);
			TransitData = result;

			TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaidumap);

			mBaidumap.setOnMarkerClickListener(null);
			mBaidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					try {
						if (marker.getPosition().latitude == enLatLng.latitude && marker.getPosition().longitude == enLatLng.longitude) {
							// The terminal popup for transit passes false, so it has no navigation
							// button.
							showLocation(enLatLng, Address, false);
						} else {
							List<TransitRouteLine.TransitStep> steps = ((TransitRouteLine) route).getAllStep();
							for (TransitRouteLine.TransitStep transitStep : steps) {
								if (transitStep.getEntrance().getLocation().latitude == marker.getPosition().latitude && transitStep.getEntrance().getLocation().longitude == marker.getPosition().longitude) {
									showLocation(marker.getPosition(), transitStep.getInstructions(), false);
									break;
								}
							}
						}
					}catch (Exception e){}
					return false;
				}
			});

			routeOverlay = overlay;
			for (int i = 0; i<result.getRouteLines().size(); i++) {
				try {
					route = result.getRouteLines().get(i);
					overlay.setData((TransitRouteLine)route);
					overlay.addToMap();
					enLatLng = result.getRouteLines().get(i).getTerminal().getLocation();
					break;
				}catch (Exception e){
					e.printStackTrace();
					if(i == result.getRouteLines().size() - 1)
						Toast.makeText(this, "路线超出范围，无法规划", Toast.LENGTH_LONG).show();
				}

			}
			overlay.zoomToSpan();
		}
	}
	/**
	 * Same flow as the walking callback, with driving steps and an outer try that turns any
	 * failure into the out-of-range toast.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			if (result == null)
				return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

			result.getSuggestAddrInfo();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			try {
				nodeIndex = -1;
				DrivingData = result;
				route = result.getRouteLines().get(0);
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);

				mBaidumap.setOnMarkerClickListener(null);
				mBaidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						try {
							if (marker.getPosition().latitude == enLatLng.latitude && marker.getPosition().longitude == enLatLng.longitude) {
								showLocation(enLatLng, Address, true);
							} else {
								List<DrivingRouteLine.DrivingStep> steps = ((DrivingRouteLine) route).getAllStep();
								for (DrivingRouteLine.DrivingStep drivingStep : steps) {
									// Driving steps are matched by their last waypoint rather than
									// by an entrance location.
									if (drivingStep.getWayPoints().get(drivingStep.getWayPoints().size() - 1).latitude == marker.getPosition().latitude && drivingStep.getWayPoints().get(drivingStep.getWayPoints().size() - 1).longitude == marker.getPosition().longitude) {
										showLocation(marker.getPosition(), drivingStep.getInstructions(), false);
										break;
									}
								}
							}
						}catch (Exception e){}
						return false;
					}
				});

				routeOverlay = overlay;
				for (int i = 0; i<result.getRouteLines().size(); i++) {
					try {
						route = result.getRouteLines().get(i);
						overlay.setData((DrivingRouteLine)route);
						overlay.addToMap();
						enLatLng = result.getRouteLines().get(i).getTerminal().getLocation();
						break;
					}catch (Exception e){
						e.printStackTrace();
						if(i == result.getRouteLines().size() - 1)
						Toast.makeText(this, "路线超出范围，无法规划", Toast.LENGTH_LONG).show();
					}

				}
				overlay.zoomToSpan();
			}catch (Exception e){
				Toast.makeText(this, "路线超出范围，无法规划", Toast.LENGTH_LONG).show();
			}


		}
	}
	/**
	 * Number of location fixes received; limits how long the listener waits for a city.
	 */
	int locationIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化地图
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_routeplan);

		pd = new ProgressDialog(this);  // 对话框
		pd.setCanceledOnTouchOutside(false);
		pd.setTitle("提示");
		pd.setMessage(getString(R.string.dialog_text));
		// The dialog stays up until the location listener or SearchButtonProcess dismisses it.
		pd.show();
		radio = (RadioGroup) findViewById(R.id.radio);

		LinearLayout back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		LinearLayout function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		TextView title_name = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		title_name.setText("路线规划");
		function_button.removeAllViews();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Checked before the listener is attached, so this initial choice does not start a search.
		radio.check(R.id.radio_drive);
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,
			                             int checkedId) {
				// Changing the mode reruns the search with the current start and end nodes.
				SearchButtonProcess(checkedId);
			}
		});

		// 初始化地图
		mMapView = (MapView) findViewById(R.id.map);
		mBaidumap = mMapView.getMap();
		mMapView.removeViewAt(1); // 移除地图的第二个子视图
		mBaidumap.setOnMapClickListener(this);

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		suggestionSearch = SuggestionSearch.newInstance();
		// This activity receives all three route result callbacks.
		mSearch.setOnGetRoutePlanResultListener(this);
		// 百度地图定位
		mylocation = new LocationClient(this);    //声明LocationClient类
		// Location updates go to MyLocationListenner, which drives the rest of the flow.
		MapUtils.toLocation(mBaidumap, mylocation, new MyLocationListenner());

		// Without the extra, Address stays empty and both coordinates stay null.
		if (getIntent().getStringExtra("info") != null) {
			try {
				JSONObject json = new JSONObject(getIntent().getStringExtra("info"));
				Address = json.getString("address");
				// An empty string, "0.0" or null counts as no coordinate, and the field stays null.
				// ypoint is later used as latitude and xpoint as longitude.
				Ypoint = json.getString("ypoint").equals("") || json.getString("ypoint").equals("0.0") || json.getString("ypoint").equals("null") ? null : Double.parseDouble(json.getString("ypoint"));
				Xpoint = json.getString("xpoint").equals("") || json.getString("xpoint").equals("0.0") || json.getString("xpoint").equals("null") ? null : Double.parseDouble(json.getString("xpoint"));
			} catch (JSONException e) {
				// A missing key stops parsing here, leaving the fields read so far and null for
				// the rest.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Called from the location listener once a non-empty city is known.
	 */
	private void Search() {
		// Either coordinate missing means the address text is resolved by suggestion search in the
		// located city; the dialog is closed first because the picker screen follows.
		if(Xpoint == null || Ypoint == null){
			pd.dismiss();
			suggestionSearch.setOnGetSuggestionResultListener(listener);
			suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(Address).city(city));
		}else {
			LatLng ll = new LatLng(Ypoint, Xpoint);
			enNode = PlanNode.withLocation(ll);
			// Searches with whichever mode is checked, driving on first entry.
			SearchButtonProcess(radio.getCheckedRadioButtonId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == SEARCH_CODE){
			// -1 is the default when the picker returns no position, and then nothing happens.
			int position = data.getIntExtra("position", -1);
			if(position != -1){
				// A suggestion with a point gives an exact location; otherwise the node is built
				// from city and place name, using the located city when the suggestion's city is
				// empty.
				if(searchList.get(position).pt != null){
				enNode =  PlanNode.withLocation(searchList.get(position).pt);
				}else{
					enNode = PlanNode.withCityNameAndPlaceName(searchList.get(position).city.equals("") ? city : searchList.get(position).city,searchList.get(position).key);
				}
				// Address becomes the chosen key so the terminal popup shows it.
				Address = searchList.get(position).key;
				SearchButtonProcess(radio.getCheckedRadioButtonId());
			}
		}

	}

	/**
	 * @param id 选中的出行方式按钮 id（radio_drive、radio_transit、radio_walk）
	 */
	public void SearchButtonProcess(int id) {
		// Clearing the map removes the old overlay and popup before the new result draws; transit
		// is the only mode that also needs the city.
		if (enNode != null) {
			route = null;
			mBaidumap.clear();
			pd.dismiss();
			if (id == R.id.radio_drive) {
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
			} else if (id == R.id.radio_transit) {
				mSearch.transitSearch((new TransitRoutePlanOption()).from(
						stNode).city(city).to(enNode));
			} else if (id == R.id.radio_walk) {
				mSearch.walkingSearch((new WalkingRoutePlanOption())
						.from(stNode).to(enNode));
			}
		}
	}

	/**
	 * Centers the map on latLng and shows one info window there with title; a new call replaces
	 * the previous window.
	 */
	public void showLocation(final LatLng latLng, final String title, boolean showButton){
		MapStatusUpdate u5 = MapStatusUpdateFactory.newLatLng(latLng);
		mBaidumap.setMapStatus(u5);
		View view = LayoutInflater.from(RoutePlanActivity.this).inflate(R.layout.routeplan_item, null);
		// true adds a navigation button that asks MapUtils.showMap for an intent and shows a toast
		// when it returns null; false hides the button and uses less bottom padding.
		if(showButton) {
			view.findViewById(R.id.marker).setPadding(0, 0, 0, AboutPhone.dip2px(RoutePlanActivity.this, 25));
			view.findViewById(R.id.dh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = MapUtils.showMap(latLng,title,RoutePlanActivity.this);
					if(intent != null){
						startActivity(intent);
					}else{
						Toast.makeText(RoutePlanActivity.this,"您的设备没有安装主流地图软件，请安装后重试。",Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			view.findViewById(R.id.marker).setPadding(0, 0, 0, AboutPhone.dip2px(RoutePlanActivity.this, 5));
			view.findViewById(R.id.dh).setVisibility(View.INVISIBLE);
		}
		popupText = (TextView) view.findViewById(R.id.my_postion);
		popupText.setTextColor(Color.BLACK);
		popupText.setText(title);
		InfoWindow infoWindow = new InfoWindow(view,latLng,0);
		mBaidumap.showInfoWindow(infoWindow);
	}

	// 定制RouteOverlay，不显示起终点图标
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
	}

	/**
	 * Same null start and terminal markers as the driving overlay, for walking routes.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}

	}

	/**
	 * Same null start and terminal markers, for transit routes.
	 */
	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		mBaidumap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// POI taps are not handled here.
		return false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// The map view follows the activity lifecycle through these forwarding calls.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops location, the location layer and both search modules before the map view is
		// destroyed.
		if (mylocation != null) // 关闭定位
			mylocation.stop();
		// 关闭定位图层
		mBaidumap.setMyLocationEnabled(false);
		mSearch.destroy();
		suggestionSearch.destroy();
		mMapView.onDestroy();
		// Clearing the field makes the location listener ignore fixes that arrive after
		// destruction.
		mMapView = null;
		super.onDestroy();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// For example, with no city in any fix, fixes one to five keep waiting and the sixth
			// stops location and shows the toast.
			locationIndex++;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向固定为100
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaidumap.setMyLocationData(locData);
			// A fix without a city keeps the earlier value.
			city = location.getCity() != null ? location.getCity() : city;
			// Only the first fix sets the start node and moves the camera; later fixes only update
			// the location layer.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				stNode = PlanNode.withLocation(ll);

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaidumap.animateMapStatus(u);
			}
			// Stops as soon as any city value is known or after the sixth fix; an empty city still
			// stops location but shows the toast instead of searching.
			if(locationIndex > 5 || city != null){
				if(mylocation != null) {
					mylocation.stop();
					pd.dismiss();
				}
				if(city != null && !city.equals("")) {
					Search();
				}
				else
					Toast.makeText(RoutePlanActivity.this,"获取不到定位信息,请检查 网络或GPS",Toast.LENGTH_LONG).show();
			}
		}
		/**
		 * Left empty, so POI locations are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}

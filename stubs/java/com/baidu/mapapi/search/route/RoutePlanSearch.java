/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.Places;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Plans a route as the straight line from the start to the end, in two steps of half the way each
 * (the second step's end is the terminal). Length by the haversine formula, time at a plain speed
 * per mode. A node named by text is looked up among the known places (Places.find): no match gives
 * RESULT_NOT_FOUND, several give AMBIGUOUS_ROURE_ADDR. A transit search without a city gives
 * RESULT_NOT_FOUND. The answer comes later on the main thread.
 */
public class RoutePlanSearch {

	/**
	 * This stub's durations come from these fixed speeds over the straight-line length; for
	 * example, 4000 metres at 40 km/h gives round(4000 / 11.11) = 360 seconds. The real service
	 * reports the time of the route it actually finds.
	 */
	private static final double CAR_KMH = 40;
	private static final double BUS_KMH = 20;
	private static final double WALK_KMH = 5;
	private static final String[] COMPASS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The real SDK sends the request to the map service and answers with roads actually found.
	 * This stub instead builds the whole answer at once from the straight line between the two
	 * ends, and only the delivery is posted for later.
	 */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		Plan plan = new Plan(option.from, option.to, CAR_KMH, "行驶");
		List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
		for (int i = 0; plan.error == ERRORNO.NO_ERROR && i < plan.points.length - 1; i++) {
			steps.add(new DrivingRouteLine.DrivingStep(new RouteNode(plan.points[i]), plan.instructions[i], plan.wayPoints(i)));
		}
		final DrivingRouteResult result = plan.error != ERRORNO.NO_ERROR
				? new DrivingRouteResult(plan.error, null, plan.error == ERRORNO.AMBIGUOUS_ROURE_ADDR ? plan.suggestions() : null)
				: new DrivingRouteResult(plan.error, Collections.singletonList(new DrivingRouteLine(plan.start(), plan.terminal(),
						steps, plan.distance(), plan.duration())), null);
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result);
			}
		});
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		Plan plan = new Plan(option.from, option.to, BUS_KMH, "乘公交");
		if (option.city == null || option.city.length() == 0) {
			plan.error = ERRORNO.RESULT_NOT_FOUND;
		}
		List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
		for (int i = 0; plan.error == ERRORNO.NO_ERROR && i < plan.points.length - 1; i++) {
			steps.add(new TransitRouteLine.TransitStep(new RouteNode(plan.points[i]), plan.instructions[i], plan.wayPoints(i)));
		}
		final TransitRouteResult result = plan.error != ERRORNO.NO_ERROR ? new TransitRouteResult(plan.error, null)
				: new TransitRouteResult(plan.error, Collections.singletonList(new TransitRouteLine(plan.start(), plan.terminal(),
						steps, plan.distance(), plan.duration())));
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(result);
			}
		});
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		Plan plan = new Plan(option.from, option.to, WALK_KMH, "步行");
		List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
		for (int i = 0; plan.error == ERRORNO.NO_ERROR && i < plan.points.length - 1; i++) {
			steps.add(new WalkingRouteLine.WalkingStep(new RouteNode(plan.points[i]), plan.instructions[i], plan.wayPoints(i)));
		}
		final WalkingRouteResult result = plan.error != ERRORNO.NO_ERROR ? new WalkingRouteResult(plan.error, null)
				: new WalkingRouteResult(plan.error, Collections.singletonList(new WalkingRouteLine(plan.start(), plan.terminal(),
						steps, plan.distance(), plan.duration())));
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(result);
			}
		});
	}

	/** No answer comes after this, nor for a later search. */
	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}

	private boolean answer(final Runnable call) {
		if (destroyed) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					call.run();
				}
			}
		});
		return true;
	}

	/** The two ends resolved, and the straight line between them cut in two legs. */
	private static final class Plan {

		ERRORNO error = ERRORNO.NO_ERROR;
		final double kmh;
		private final List<Places.Place> startMatches = new ArrayList<Places.Place>();
		private final List<Places.Place> endMatches = new ArrayList<Places.Place>();
		/** Start, middle and end. */
		LatLng[] points;
		String[] instructions;

		Plan(PlanNode from, PlanNode to, double kmh, String verb) {
			this.kmh = kmh;
			String fromName = resolve(from, startMatches);
			String toName = resolve(to, endMatches);
			if (error != ERRORNO.NO_ERROR) {
				return;
			}
			LatLng a = from.location != null ? from.location : startMatches.get(0).pt;
			LatLng b = to.location != null ? to.location : endMatches.get(0).pt;
			LatLng middle = new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
			points = new LatLng[] { a, middle, b };
			// The step instructions here are composed from a compass point and the leg length, not
			// from the turn-by-turn guidance the real service returns.
			String direction = COMPASS[(int) Math.round(Places.bearing(a, b) / 45) % 8];
			instructions = new String[] {
					"从" + fromName + "出发，向" + direction + verb + length(Places.distance(a, middle)),
					"继续向" + direction + verb + length(Places.distance(middle, b)) + "，到达" + toName };
		}

		/** The node's name; a named node's matches go to matches, and error is set when not one. */
		private String resolve(PlanNode node, List<Places.Place> matches) {
			if (node == null || (node.location == null && node.name == null)) {
				error = ERRORNO.RESULT_NOT_FOUND;
				return null;
			}
			if (node.location != null) {
				return Places.describe(node.location);
			}
			matches.addAll(Places.find(node.city, node.name));
			if (matches.isEmpty()) {
				error = ERRORNO.RESULT_NOT_FOUND;
				return null;
			}
			if (matches.size() > 1 && error == ERRORNO.NO_ERROR) {
				error = ERRORNO.AMBIGUOUS_ROURE_ADDR;
			}
			return matches.get(0).key;
		}

		SuggestAddrInfo suggestions() {
			return new SuggestAddrInfo(nodes(startMatches), nodes(endMatches));
		}

		private static List<PlanNode> nodes(List<Places.Place> places) {
			List<PlanNode> nodes = new ArrayList<PlanNode>();
			for (int i = 0; places.size() > 1 && i < places.size(); i++) {
				nodes.add(PlanNode.withCityNameAndPlaceName(places.get(i).city, places.get(i).key));
			}
			return nodes;
		}

		List<LatLng> wayPoints(int leg) {
			List<LatLng> list = new ArrayList<LatLng>();
			list.add(points[leg]);
			list.add(points[leg + 1]);
			return list;
		}

		RouteNode start() {
			return new RouteNode(points[0]);
		}

		RouteNode terminal() {
			return new RouteNode(points[points.length - 1]);
		}

		int distance() {
			return (int) Math.round(Places.distance(points[0], points[points.length - 1]));
		}

		int duration() {
			return (int) Math.round(distance() / (kmh / 3.6));
		}

		private static String length(double metres) {
			return metres < 1000 ? Math.round(metres) + "米" : String.format(Locale.ROOT, "%.1f公里", metres / 1000);
		}
	}
}

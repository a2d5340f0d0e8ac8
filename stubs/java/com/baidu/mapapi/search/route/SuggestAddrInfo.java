/* Plain stand-in of the map/location SDK, which can't be had here. */
package com.baidu.mapapi.search.route;

import java.util.List;

/** The known places an ambiguous start or end name could mean; empty for an end that was clear. */
public class SuggestAddrInfo {

	public final List<PlanNode> startCandidates;
	public final List<PlanNode> endCandidates;

	SuggestAddrInfo(List<PlanNode> startCandidates, List<PlanNode> endCandidates) {
		this.startCandidates = startCandidates;
		this.endCandidates = endCandidates;
	}
}

/*
 * Event candidate that pairs a requested ref with a candidate type and the indicator data fetched
 * for it. All three are set once in the constructor and have no setters.
 */
package com.ralnoro.bi.dashboard.egfhandlers;

import com.ralnoro.bi.dashboard.alert.IndicatorDTOAlerts;
import com.ralnoro.bi.eventgen.EventCandidate;
import com.ralnoro.bi.eventgen.EventCandidateRef;

public class IndicatorEventCandidate implements EventCandidate
{
    private EventCandidateRef ref = null;
    private String            type = null;
	/**
	 * IndicatorRequestHandler only builds this candidate when the DTO is non-null and not flagged
	 * null.
	 */
	private IndicatorDTOAlerts indicatorDTO = null;

    public IndicatorEventCandidate(EventCandidateRef ref, String type, IndicatorDTOAlerts indicatorDTO)
    {
        this.ref = ref;
        this.type = type;
        this.indicatorDTO = indicatorDTO;
    }

    public EventCandidateRef getEventCandidateRef() {
        return this.ref;
    }

    public String getType() {
        return this.type;
    }

	public IndicatorDTOAlerts getIndicatorDTO() {
		return this.indicatorDTO;
	}

}

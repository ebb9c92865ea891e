package com.ralnoro.bid.oldsolutions.spm.webservices.axis.client;

/**
 * Fault of the scorecard web service: the scorecard web service found no data for the request.
 */
public class ScorecardDataNotFoundException extends org.apache.axis.AxisFault
{
    private static final long serialVersionUID = 1L;

    /**
     * Leaves the fault message unset.
     */
    public ScorecardDataNotFoundException()
    {
    }

    /**
     * The message is the fault string carried by AxisFault.
     */
    public ScorecardDataNotFoundException(java.lang.String message)
    {
        super(message);
    }
}

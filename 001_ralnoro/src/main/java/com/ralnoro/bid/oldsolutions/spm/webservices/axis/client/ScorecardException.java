package com.ralnoro.bid.oldsolutions.spm.webservices.axis.client;

/**
 * Fault of the scorecard web service: a request of the scorecard web service failed.
 */
public class ScorecardException extends org.apache.axis.AxisFault
{
    private static final long serialVersionUID = 1L;

    /**
     * Leaves the fault message unset.
     */
    public ScorecardException()
    {
    }

    public ScorecardException(java.lang.String message)
    {
        super(message);
    }
}

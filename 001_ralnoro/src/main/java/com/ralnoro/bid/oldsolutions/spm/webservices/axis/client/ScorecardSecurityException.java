package com.ralnoro.bid.oldsolutions.spm.webservices.axis.client;

/**
 * Fault of the scorecard web service: the user may not read the data the scorecard web service was asked for.
 */
public class ScorecardSecurityException extends org.apache.axis.AxisFault
{
    private static final long serialVersionUID = 1L;

    /**
     * Leaves the fault message unset.
     */
    public ScorecardSecurityException()
    {
    }

    /**
     * The message is the fault string carried by AxisFault.
     */
    public ScorecardSecurityException(java.lang.String message)
    {
        super(message);
    }
}

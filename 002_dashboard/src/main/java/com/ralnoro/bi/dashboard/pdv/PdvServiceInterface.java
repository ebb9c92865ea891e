package com.ralnoro.bi.dashboard.pdv;

import java.io.IOException;

/**
 * Contract for sending a PdvCall off for asynchronous servicing, returning its status.
 */
public interface PdvServiceInterface {
    /**
     * 
     * @param call PdvCall from runtime services layer
     * @return request status
     * @throws IOException
     */
    public PdvRequestStatus issueAsynchPdvRequest(PdvCall call) throws IOException;
}

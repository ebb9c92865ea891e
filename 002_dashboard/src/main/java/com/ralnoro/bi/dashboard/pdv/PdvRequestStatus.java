package com.ralnoro.bi.dashboard.pdv;

/**
 * This object is used to define the current state of a pdv request
 * It defines a link for getting the result that is available as a pdv response.
 */
public class PdvRequestStatus {
	public static final int REQUEST_WORKING = 0;
	public static final int REQUEST_COMPLETE = 1;
	public static final int REQUEST_FAILED = -1;

	private String callKey = null;
	private PdvResponse pdvResponse = null;
	private String id = null;
	private String pdvUrlRoot = "";
	private int status = REQUEST_WORKING;

	protected void setCallKey(String callKey) {
		this.callKey = callKey;
	}

	/**
	 * The response and the COMPLETE status are set together under the lock. setFailedStatus must
	 * be called after this, or FAILED would be overwritten.
	 */
	protected synchronized void setPdvResponse(PdvResponse response) {
		this.pdvResponse = response;
		this.status = REQUEST_COMPLETE;
	}

	protected synchronized void setFailedStatus() {
		this.status = REQUEST_FAILED;
	}

	/**
	 * Gets a callKey
	 * @return the unique callKey for a pdv response. 
	 */
	public String getCallKey() {
		return callKey;
	}

	protected void setPdvUrlRoot(String url) {
		if (url == null) {
			url = "";
		}
		// Ensures a query separator. For example, "/x/pdv?" stays as it is and "/x/pdv" becomes
		// "/x/pdv?".
		if (url.indexOf("?") == -1) {
			url += "?";
		}
		pdvUrlRoot = url;
	}

	/**
	 * Gets a callUrl
	 * @return the unique callUrl for a pdv response. 
	 */
	public String getCallUrl() {
		// Before setCallKey is called, this gives "pdvCallKey=null".
		return pdvUrlRoot + "pdvCallKey=" + callKey;
	}

	/**
	 * Gets a pdvResponse
	 * @return the pdvResponse of this request. 
	 */
	public PdvResponse getPdvResponse() {
		return pdvResponse;
	}

	/**
	 * Gets a status
	 * @return a status that is one of REQUEST_WORKING, REQUEST_COMPLETE, REQUEST_FAILED
	 */
	public int getStatus() {
		return status;
	}

}

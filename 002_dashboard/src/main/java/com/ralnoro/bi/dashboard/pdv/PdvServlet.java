/*
 * Receives every GET or POST request, numbers it with a per-instance counter, and hands the
 * request and response to the PdvManager singleton. Any Throwable from that work is printed, and a
 * 500 error is sent if the response has not yet been committed.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Servlet implementation class pdv
 */
public class PdvServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	private static Logger logger = Logger.getLogger(PdvServlet.class);
	/**
	 * Incremented once per request; the value tags the debug log line and is passed to doPdv.
	 */
	int threadNum = 0;
	
    /** 
     *
     * @see HttpServlet#HttpServlet()
     */
    public PdvServlet() {
        super();
    }

	/** 
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {

		threadNum++;
		
		logger.debug("#" + threadNum + ": A. request received: " + System.currentTimeMillis());
		
		// send the request to the PdvManager for servicing. 
		try {
			PdvManager pdvMgr = PdvManager.getInstance(); 
			pdvMgr.doPdv(threadNum,req, resp);
		} catch (Throwable t) {
			t.printStackTrace();
			// sendError can only change a response whose output has not been committed; otherwise
			// the failure is only printed.
			if (!resp.isCommitted()) {
				try {
					resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	/** 
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		// POST requests take exactly the same path as GET.
		doGet(req,resp);
	}

}

/*
 * Servlet entry point for PDV requests. GET and POST both pass the request to the shared
 * PdvManager, and any throwable that escapes becomes an HTTP 500 if the response is not yet
 * committed.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdvServlet extends HttpServlet {
    /**
     * Request counter used in the debug log and passed on to handlers as the thread number.
     */
    int threadNum = 0;
    
    public void doGet(HttpServletRequest req, HttpServletResponse resp) {
        threadNum++;
        
        Logger.log(this, Logger.LOG_LEVEL_DEBUG, "#" + threadNum + ": A. request received: " + System.currentTimeMillis());
        try {
            PdvManager pdvMgr = PdvManager.getInstance();

            pdvMgr.doPdv(threadNum,
                         req,
                         resp);
        } catch (Throwable t) {
            t.printStackTrace();
            // sendError is only allowed before the response is committed, so output already partly
            // written is left as it is.
            if (!resp.isCommitted()) {
                try {
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse resp) {
        this.doGet(req, resp);
    }    
}

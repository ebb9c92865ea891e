/*
 * Pulls queued event candidate refs from the request manager, batches them under one requesting
 * context, runs the subclass's candidate request on the batch and hands the response back to the
 * manager. The first ref is fetched with a null context, and its context then selects the rest of
 * the batch. When a step fails, the work the subclass reports as current is put back in the queue.
 * The request manager must be set before doWork is called.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.Logger;

import java.util.ArrayList;
import java.util.List;

abstract public class AbstractEventCandidateRequestHandler implements
		EventCandidateRequestHandler {
	private static Logger logger = Logger
			.getLogger(AbstractEventCandidateRequestHandler.class);

	private String requestorType = null;
	private int maxNumRequestsToBatch = 10;
	private EventCandidateRequestManager requestMgr = null;

	public AbstractEventCandidateRequestHandler() {
		super();
	}

	public void setEventCandidateRequestManager(
			EventCandidateRequestManager mgr) {
		this.requestMgr = mgr;
	}
	
	public EventCandidateRequestManager getEventCandidateRequestManager() {
		return requestMgr;
	}

	public String getRequestorType() {
		return requestorType;
	}

	public void setRequestorType(String type) {
		this.requestorType = type;
	}

	public int getMaxNumRequestsToBatch() {
		return maxNumRequestsToBatch;
	}

	public void setMaxNumRequestsToBatch(int maxNum) {
		this.maxNumRequestsToBatch = maxNum;
	}

	/**
	 * Returns false only when no ref is waiting. Every other path returns true, including failure,
	 * so a caller's loop keeps going while the queue has work.
	 */
	public boolean doWork() {
		EventCandidateRef ref = null;
		CandidateRequestResponse reqResp = null;

		try {
			ref = requestMgr.getNextEventCandidateRef(getRequestorType(), null);
			if (ref == null) {
				return false;
			}
			ArrayList workList = new ArrayList();
			workList.add(ref);

			RequestingContext reqCtx = ref.getRequestingContext();

			// The first ref plus up to maxNumRequestsToBatch more gives a batch of at most max + 1
			// refs; with the default 10, that is up to 11.
			for (int i = 0; i < getMaxNumRequestsToBatch(); i++) {
				ref = requestMgr.getNextEventCandidateRef(requestorType, reqCtx);
				if (ref == null) {
					break;
				}
				workList.add(ref);
			}

			CandidateRequest req = new CandidateRequest(reqCtx, workList);
			
			reqResp = doCandidateRequest(req);
			if (reqResp != null) {
				requestMgr.processEventCandidates(reqResp);
			}

			return true;
		} catch (Throwable t) {
			logger.debug("Problem processing event candidates: ", t);
			// Requeues what getCurrentCandidateRequest reports, not the local batch, so the
			// subclass must keep track of the request it is working on.
			requeueCurrentWork();
			return true;
		} finally {			
			// Runs only when doCandidateRequest returned a response, including when
			// processEventCandidates threw after the requeue.
			if (reqResp != null) {
				reqResp.markProcessingComplete();
			}
		}
	}

	abstract public CandidateRequestResponse doCandidateRequest(
			CandidateRequest req);

	abstract protected CandidateRequest getCurrentCandidateRequest();
	
	public void requeueCurrentWork() {
		CandidateRequest req = getCurrentCandidateRequest();
		
		if (req != null) {
			// Each ref is reset to WAITING_FOR_REQUESTOR before the whole list goes back to the
			// manager.
			List refs = req.getEventCandidateRefs();
			if (refs != null) {
				for (int i = 0; i < refs.size(); i++) {
					EventCandidateRef ref = (EventCandidateRef) refs.get(i);
					ref.setStatus(EventCandidateRef.WAITING_FOR_REQUESTOR);
				}
			}
			requestMgr.enqueueEventCandidateRefList(req.getEventCandidateRefs());
		}
	}
}

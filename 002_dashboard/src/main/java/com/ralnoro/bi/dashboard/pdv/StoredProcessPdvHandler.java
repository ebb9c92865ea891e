/*
 * Serves images produced by stored processes: getPdvResponse loads the program named by the call
 * from the repository, copies every call parameter onto it and runs it. It then returns the
 * execution log as an error, replays the output at once, or answers with a redirect whose
 * _sessionid is a random key into spExecMap. A later REPLAY call hands that key to doReplay, which
 * waits on the saved execution, builds a catalog entry from its _TMPCAT output and the _image
 * parameter, and runs a replay program that returns the bytes as a GIF. Session ids from
 * successful replays are queued for reuse, and all executions share the admin session context
 * opened in init.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.storedprocess.ExecutionInterface;
import com.ralnoro.services.storedprocess.SessionNotFoundException;
import com.ralnoro.services.storedprocess.StoredProcessServiceInterface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.webapp.ServicesFacade;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An implementation of a PdvHandler that is used to retrieve/render PDVs that
 * come from a Stored Process. The stored process is executed and, if it
 * completes within a short wait, its output is replayed immediately;
 * otherwise a redirect to a replay request is returned. Replay executes a
 * replay program that writes the image entry from the temporary catalog of
 * the finished stored process back to the client.
 */
public class StoredProcessPdvHandler implements PdvHandler {
	private static Logger logger = Logger
			.getLogger(StoredProcessPdvHandler.class);

	/**
	 * Admin user context set in init; each request uses it to reach the Foundation repository.
	 */
	UserContextInterface uc = null;

	/**
	 * Created once in init for the admin user and shared by every stored process and replay
	 * execution; it also holds the lock released in finalize.
	 */
	SessionContextInterface sessionContext = null;

	/**
	 * FIFO queue of server session ids left by successful replays; getSessionId takes from the
	 * front and saveSessionId appends, both under this object's monitor.
	 */
	ArrayList sessionIdList = new ArrayList();

	/**
	 * Maps keys from saveSpExecution to executions awaiting replay; every access is synchronized
	 * on this, and an entry is removed on the error path or once replay sees a status other than
	 * 1.
	 */
	HashMap spExecMap = new HashMap();

	int threadNum = 0;

	Object lock;

	public void init(PdvHandlerConfig config, PdvManager mgr)
			throws PdvHandlerInitException {

		// Looked up outside the try, so an error here is not wrapped in PdvHandlerInitException.
		DashboardServices dbsvcs = (DashboardServices) SpringApplicationContext
				.getBean("dashboardServices");

		try {
			uc = dbsvcs.getAdminUC();
			sessionContext = dbsvcs.getRemoteSessionService()
					.newSessionContext(uc);
			// Taken once per handler instance and given back only in finalize.
			lock = sessionContext
					.lock("com.ralnoro.bi.dashboard.pdv.StoredProcessPdvHandler");

		} catch (Exception e) {
			throw new PdvHandlerInitException(
					"Error initializing StoredProcessPdvHandler: "
							+ e.getMessage(), e);
		}

	}

	public String getId() {
		return "StoredProcessPdvHandler";
	}

	public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {

		try {

			final long startTime = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig + ": B. Start time: " + startTime);
			}

			DashboardServices.getInstance();

			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig + ": C. Got Session Context: "
						+ (System.currentTimeMillis() - startTime));
			}
			// Without the Foundation repository the call yields null rather than an error.
			RepositoryInterface rep = uc.getRepository("Foundation");
			if (rep == null) {
				return null;
			}

			String program = pdvCall.getProgram();

			if (program == null) {
				return null;
			}

			String imageName = pdvCall.getParameter("_image");
			// REPLAY calls come from the redirect URL built below; their _sessionid is a spExecMap
			// key, and the null entry makes doReplay look up the saved execution.
			if (program.equals("REPLAY")) {
				String sessionId = pdvCall.getParameter("_sessionid");
				String entryStr = pdvCall.getParameter("_entry");
				return doReplay(pdvCall, threadSig, startTime, sessionId,
						null, imageName);
			}

			// Any other program value is treated as a repository path to stored process metadata.
			PathUrl path = new PathUrl(program);
			MetadataInterface metadataObject = rep.getObjectByPath(path);

			if (metadataObject == null) {
				return null;
			}

			StoredProcessServiceInterface spService = ServicesFacade.getStoredProcessService();

			if ((sessionContext == null) || (spService == null)) {
				return null;
			}

			// Retrieve stored process metadata and invoke the new service.
			StoredProcessInterface storedProcessMetadata = (StoredProcessInterface) metadataObject;
			com.ralnoro.services.storedprocess.StoredProcessInterface storedProcess = storedProcessMetadata
					.newServiceObject(sessionContext);
			if (storedProcess == null) {
				return null;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig + ": D. Got Stored Process: "
						+ (System.currentTimeMillis() - startTime));
			}
			// Reuses the oldest queued session id, or null when the queue is empty.
			String sessionId = getSessionId();
			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig + ": E. Session id: " + sessionId);
			}

			// Set input parameters for the SP.
			HashMap paramMap = new HashMap();
			// Every call parameter is forwarded as a name to String[] entry, so multiple values
			// are kept.
			Iterator params = pdvCall.getParameterNames();

			while (params.hasNext()) {
				String key = (String) params.next();
				String[] values = pdvCall.getParameterValues(key);
				paramMap.put(key, values);
			}
			storedProcess.setParameterValues(paramMap);
			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig + ": F. Ready to execute: "
						+ (System.currentTimeMillis() - startTime));
			}

			// Execute the SP. If the saved session is no longer found, retry
			// once without a session.
			ExecutionInterface spExecution = null;
			try {
				spExecution = storedProcess.execute(false, null, false,
						sessionId);
			} catch (SessionNotFoundException sessionEx) {
				spExecution = storedProcess.execute(false, null, false, null);
			}
			int status = spExecution.getStatus();
			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig
						+ ": G. STP executed: "
						+ (System.currentTimeMillis() - startTime));
				logger.debug("#" + threadSig + ": H. status: " + status);
			}
			// Stored before the status check so the key exists for the redirect URL; the error
			// branch removes it again.
			String execKey = saveSpExecution(spExecution);
			String url = "pdv?_pdv_handler=stored_process_handler&_pdv_program=REPLAY&_sessionid="
					+ execKey;
			// On these statuses the SAS log is returned as the error message.
			if (status == 4 || status == 2) {
				String log = spExecution.readSASLog(2, -1);
				synchronized (this) {
					spExecMap.remove(execKey);
				}
				spExecution.destroy();
				ErrorResponseImpl errorResp = new ErrorResponseImpl();
				errorResp.setErrorMessage(log);
				return errorResp;
			} else if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig
						+ ": H.A after wait for completion: "
						+ (System.currentTimeMillis() - startTime)
						+ ": status: " + status);
			}
			// Waits up to 3000 ms; the status returned here only feeds the debug log.
			status = spExecution.waitForCompletion(3000);
			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig
						+ ": H.B after wait for completion: "
						+ (System.currentTimeMillis() - startTime)
						+ ": status: " + status);
			}
			// A further wait of up to 1000 ms; only a result of 3 replays within this same
			// request, otherwise the client is redirected to REPLAY with the key.
			if (spExecution.waitForCompletion(1000) == 3) {
				if (logger.isDebugEnabled()) {
					logger.debug("#" + threadSig
							+ ": H.C STP completed, goin going immediately to replay: "
							+ (System.currentTimeMillis() - startTime));
				}
				return doReplay(pdvCall, threadSig, startTime, execKey, null,
						imageName);
			}
			RedirectResponseImpl redirect = new RedirectResponseImpl();
			redirect.setRedirect(url);
			return redirect;
		} catch (Exception e) {
			logger.error(e);
		}
		return null;
	}

	private PdvResponse doReplay(PdvCall pdvCall, int threadSig,
			long startTime, String sessionId, String entryStr, String imageName) {

		try {

			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig + ": I. Starting replay at: "
						+ System.currentTimeMillis());
				logger.debug("#" + threadSig + ": J. session lookup: "
						+ sessionId);
			}

			StoredProcessServiceInterface spService = ServicesFacade
					.getStoredProcessService();
			com.ralnoro.services.storedprocess.StoredProcessInterface replaySP = spService
					.newStoredProcess(sessionContext, 1, 16);

			// With a null entry, sessionId is a spExecMap key. After a wait, status 1 sends the
			// same redirect again, any status other than 3 destroys the execution and returns
			// null, and 3 builds the entry from the outputs.
			if (entryStr == null) {
				ExecutionInterface spExec;
				synchronized (this) {
					spExec = (ExecutionInterface) spExecMap.get(sessionId);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("#" + threadSig
							+ ": K. Waiting for SP completion: "
							+ (System.currentTimeMillis() - startTime));
				}
				// Bounds how long each REPLAY request blocks, at most 2000 ms, before the client
				// is sent back again.
				spExec.waitForCompletion(2000);
				int status = spExec.getStatus();
				if (status == 1) {
					if (logger.isDebugEnabled()) {
						logger.debug("#" + threadSig
								+ ": K.1 SP not finished, sending redirect again: "
								+ (System.currentTimeMillis() - startTime));
					}
					String url = "pdv?_pdv_handler=stored_process_handler&_pdv_program=REPLAY&_sessionid="
							+ sessionId;
					RedirectResponseImpl redirect = new RedirectResponseImpl();
					redirect.setRedirect(url);
					return redirect;
				}
				// From here the key is consumed, whether or not the run succeeded.
				synchronized (this) {
					spExecMap.remove(sessionId);
				}
				if (status != 3) {
					spExec.destroy();
					return null;
				}
				// The key is swapped for the execution's own session id, which the replay runs in
				// so it can see that run's temporary output.
				sessionId = spExec.getSessionID();
				if (logger.isDebugEnabled()) {
					logger.debug("#" + threadSig
							+ ": L. SP completed: "
							+ (System.currentTimeMillis() - startTime));
				}
				String tmpcat = spExec.getOutputParameter("_TMPCAT");
				spExec.destroy();
				// For example, a _TMPCAT of T1 and an _image of pie give the entry T1.pie.
				entryStr = tmpcat + "." + imageName;
			}
			replaySP.setSourceFromFile("", "replay");
			replaySP.setName("Replay");
			replaySP.setParameterValue("_entry", entryStr);
			replaySP.setParameterValue("_sessionid", sessionId);
			// Registers _WEBOUT so the replay's output can be read back as a stream after execute.
			replaySP.addInputStream("_WEBOUT");
			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig + ": M. Ready to execute replay: "
						+ (System.currentTimeMillis() - startTime));
			}
			ExecutionInterface replayExec = replaySP.execute(true, null, false,
					sessionId);
			InputStream inStream = replayExec.getInputStream("_WEBOUT");

			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig
						+ ": N. Replay executed: "
						+ (System.currentTimeMillis() - startTime));
			}
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns 0 or -1.
			while ((n = inStream.read(buffer, 0, buffer.length)) > 0) {
				byteStream.write(buffer, 0, n);
			}
			byteStream.flush();
			replaySP.destroy();
			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig
						+ ": O. bytes written: "
						+ (System.currentTimeMillis() - startTime));
			}
			BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
			// The content type is GIF whatever entry was replayed.
			pdvResponse.setContentType("image/gif");
			pdvResponse.setBytes(byteStream.toByteArray());
			pdvResponse.setPdvResponseKey(pdvCall);
			// Only a successful replay queues its session id, so the next stored process call can
			// reuse it.
			saveSessionId(sessionId);
			if (logger.isDebugEnabled()) {
				logger.debug("#" + threadSig + ": P. replay complete at: "
						+ System.currentTimeMillis());
			}
			return pdvResponse;
		} catch (Exception e) {
			logger.error(e);
		}
		return null;
	}

	/**
	 * @see PdvHandler#isCachedPdvResponseValid
	 */
	public boolean isCachedPdvResponseValid(PdvResponse resp) {
		// Cached responses are never invalidated from this handler's side.
		return true;
	}

	/**
	 * @see PdvHandler#makeCacheKeyForRequest
	 */
	public Object makeCacheKeyForRequest(PdvCall call) {
		return call;
	}

	/**
	 * Retrieve a session from a previously saved one.
	 */
	private synchronized String getSessionId() {
		if (sessionIdList.size() > 0) {
			return (String) sessionIdList.remove(0);
		}
		return null;
	}

	/**
	 * Save a session so that future STPs can potentially use it.
	 */
	private synchronized void saveSessionId(String sessionId) {
		sessionIdList.add(sessionId);
	}

	/**
	 * Draws keys as Math.random() times 100000, rounded; the double is stringified, so 0.123456
	 * gives 12345.6, rounds to 12346.0 and becomes the key "12346.0". Values in 0 to 100000 allow
	 * at most 100001 distinct keys, and the loop redraws until the key is not already in the map.
	 */
	private synchronized String saveSpExecution(ExecutionInterface exec) {
		if (exec == null) {
			return null;
		}
		String key = null;
		do {
			double keyDbl = Math.random();
			keyDbl = keyDbl * 100000;
			keyDbl = Math.round(keyDbl);
			key = "" + keyDbl;
		} while (spExecMap.containsKey(key));
		spExecMap.put(key, exec);
		return key;
	}

	@Override
	protected void finalize() {
		try {
			// Releases the lock taken in init; a RemoteException is swallowed.
			sessionContext.unlock(lock);
		} catch (RemoteException e) {
		}
	}

	/** Translate color from string in the form "#RRGGBB" to color object */
	final static Color hexToColor(String value) {
		// Takes up to six characters after the '#': "#FF8800" becomes "0xFF8800" for Color.decode,
		// "#FF880012" is cut to "0xFF8800", and a value without '#' returns null.
		if (value.startsWith("#")) {
			String digits = value.substring(1,
					java.lang.Math.min(value.length(), 7));
			String hstr = "0x" + digits;
			return Color.decode(hstr);
		}
		return null;
	}

	public boolean isCachingAllowed() {
		return true;
	}

}

/*
 * Keeps one lazily created session context per local user, built through the facade's session
 * service and locked under "eventgen". getSessionContextForClient drops a cached context that
 * fails a getEntityKey probe or has a destroy pending, then creates a new one.
 * needsToAuthenticateNow probes the same way and reports whether no context is held. A session
 * state change of 2 clears the context, and any cache binding event destroys it. destroySession
 * lets the subclass tear down its client session first, then unlocks and destroys the context.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.cache.CacheBindingEvent;
import com.ralnoro.bi.dashboard.cache.CacheBindingListener;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionContextStateChangedEvent;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

abstract public class AuthenticatedUserServiceClientWrapper extends
		AuthenticatedServiceClientWrapper implements CacheBindingListener {
	private static Logger logger = Logger
			.getLogger(AuthenticatedUserServiceClientWrapper.class);

	private String username = null;
	private SessionContextInterface sesCtx = null;
	private UserContextInterface localUserCtx = null;
	private ServicesFacadeInterface _services;
	private Object sessCtxSyncLock = null;
	private boolean isStateless = false;

	public AuthenticatedUserServiceClientWrapper(
			UserContextInterface localUserCtx, ServicesFacadeInterface _services)
			throws Exception {
		this.localUserCtx = localUserCtx;
		if (localUserCtx != null) {
			this.username = localUserCtx.getName();
		}

		this._services = _services;
	}

	public SessionContextInterface getSessionContextForClient()
			throws SessionContextCreationException {
		// With no services facade, this returns null and neither checks nor creates a context.
		if (_services == null) {
			return null;
		}
		synchronized (this) {
			// getEntityKey serves only as a liveness probe. Any Throwable means the cached context
			// can't be used, so it is dropped without being destroyed.
			if (sesCtx != null) {
				try {
					sesCtx.getEntityKey();
				} catch (Throwable t) {
					logger
							.debug("found invalid Session Context for: "
									+ username + ", attempting to reset: "
									+ t.getMessage());
					sesCtx = null;
				}
			}
		}
		try {
			// This check runs outside the lock. An exception from isDestroyPending is only logged
			// and leaves the context in place.
			if (sesCtx != null && sesCtx.isDestroyPending()) {
				logger.debug("Destroy pending for Session Context for: "
						+ username + ", attempting to reset");
				sesCtx = null;
			}
		} catch (Throwable t) {
			logger.debug("Destroy pending for Session Context for: "
					+ username + ", attempting to reset, exception: "
					+ t.getMessage());
		}
		try {
			synchronized (this) {
				if (sesCtx == null) {
					// localUserCtx must be non-null at this point. The exception thrown for a
					// destroyed user is caught below and wrapped again with the same message
					// pattern.
					if (localUserCtx.isDestroyed()) {
						logger.debug(this.username
								+ " - localUserCtx is destroyed");
						throw new SessionContextCreationException(
								"Couldn't make Session Context for "
										+ username
										+ " - localUserCtx is destroyed");
					}
					SessionServiceInterface sessionService = _services
							.getSessionService();
					sesCtx = sessionService.newSessionContext(localUserCtx);
					// The lock token is kept so destroySessionContext can unlock the context
					// before destroying it.
					sessCtxSyncLock = sesCtx.lock("eventgen");
				}
			}
		} catch (Exception e) {
			logger.debug("Exception making Session Context: " + e.getMessage(),
					e);
			throw new SessionContextCreationException(
					"Couldn't make Session Context for: " + username, e);
		}
		return sesCtx;
	}

	public void contextStateChanged(SessionContextStateChangedEvent event)
			throws RemoteException {
		// Only state change 2 clears the reference. Nothing is unlocked or destroyed here.
		if (event != null
				&& event.getStateChange() == 2) {
			sesCtx = null;
		}
	}

	public void cachedObjectStateChanged(CacheBindingEvent evt) {
		// Any non-null event tears down both sessions, whatever it holds.
		if (evt != null) {
			destroySession();
		}
	}

	public void destroySession() {
		destroyServiceClientSession();
		destroySessionContext();
	}

	abstract public void destroyServiceClientSession();

	public boolean needsToAuthenticateNow() {
		if (sesCtx != null) {
			try {
				sesCtx.getEntityKey();

				// When this attribute is set, the context is destroyed, so the next
				// getSessionContextForClient builds a fresh one.
				if (sesCtx.getAttribute("eventgen_destroy_this_session") != null) {
					destroySessionContext();
				}
			} catch (Exception e) {
				logger.debug("Session invalid, attempting to destroy: "
						+ e.getMessage());
				destroySessionContext();
			}
		}

		return sesCtx == null;
	}

	public boolean isStateless() {
		return isStateless;
	}

	public void setIsStateless(boolean b) {
		isStateless = b;
	}

	public void destroySessionContext() {
		if (sesCtx == null) {
			return;
		}
		synchronized (this) {
			try {
				sesCtx.unlock(sessCtxSyncLock);
				sesCtx.destroy();
			} catch (Exception e) {
				logger.debug("Exception reseting session: " + e.getMessage());
			}
			// The field is cleared even when unlock or destroy threw, so a failed teardown still
			// forces a new context on the next request.
			sesCtx = null;
		}
	}
}

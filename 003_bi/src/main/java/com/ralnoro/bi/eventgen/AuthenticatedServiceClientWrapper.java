/*
 * Contract for a client wrapper that hands out a session context, says when it must authenticate,
 * keeps a stateless flag and destroys its session.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.services.session.SessionContextInterface;

abstract public class AuthenticatedServiceClientWrapper {

	abstract public SessionContextInterface getSessionContextForClient()
			throws Exception;

	abstract public boolean needsToAuthenticateNow();

	abstract public boolean isStateless();

	abstract public void setIsStateless(boolean b);

	abstract public void destroySession();
}

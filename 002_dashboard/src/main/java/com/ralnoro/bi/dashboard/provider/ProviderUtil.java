/*
 * Static cleanup helpers for providers: each releases its resource only when the arguments are
 * non-null, and logs any exception as a warning instead of throwing, so a failed close or unlock
 * never propagates to the caller.
 */
package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.services.session.SessionContextInterface;

import java.sql.ResultSet;

/**
 * Utilities related to data providers.
 */
class ProviderUtil
{
	private static Logger logger = Logger.getLogger(ProviderUtil.class);

	/**
	 * Closes a result set.
	 */
	static void closeResultSet(ResultSet result)
	{
		try
		{
			if (result != null)
			{
				result.close();
			}
		}
		catch (Exception e)
		{
			logger.warn("Result Set close failed", e);
		}
	}

	/**
	 * Unlocks a session context.
	 */
	static void unlockSessionContext(
			SessionContextInterface sessionContext,
			Object lock)
	{
		try
		{
			if (sessionContext != null && lock != null)
			{
				sessionContext.unlock(lock);
			}
		}
		catch (Exception e)
		{
			logger.warn("Session context unlock failed", e);
		}
	}
}

package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.config.AppIdentifiers;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.audit.client.AuditReporterInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class contains operations on blacklist of mobile devices.
 */
public class BlacklistHelper {
	@SuppressWarnings("deprecation")
	private static Logger logger = Logger.getLogger(BlacklistHelper.class);
	
	// blacklist is a hashmap with the device id being the key, for fast lookup
	// of whether a device is blacklisted or not. It is loaded once and kept in memory.
	private static HashMap blacklist = null;
	private static String synchronizeHelper = "Rommel";
	
	private static AuditRecorderInterface auditRecorder;
	@SuppressWarnings({ "rawtypes", "unused" })
	private static AuditReporterInterface auditReporter;
	
	public static void setAuditRecorder(AuditRecorderInterface ar){
		auditRecorder = ar;
	}
	
	public static AuditReporterInterface getAuditReporter() {
		return auditReporter;
	}

	public static void setAuditReporter(AuditReporterInterface ar) {
		BlacklistHelper.auditReporter = ar;
	}

	/**
	 * Returns true if device is in blacklist else false. A null or blank
	 * device id is treated as blacklisted.
	 * 
	 * @param deviceId Device identifier of device to check.
	 * @return True if device is blacklisted else false.
	 */
	public static boolean isDeviceBlacklisted(String deviceId)
	{
		// Null or blank ids count as blacklisted, so add treats them as already present and remove
		// acts on them.
		if ( null == deviceId || deviceId.trim().equals("")) 
			return true;	
		if (getBlacklist().isEmpty())
			return false;

		// Keys are stored trimmed, so lookups trim too.
		return getBlacklist().containsKey(deviceId.trim());
	}
	
	
	/**
	 * Add a deviceId to Blacklist.  deviceId is trimmed, any leading
	 * and trailing spaces/blanks are removed.
	 * 
	 * @param deviceId - associated to the device.
	 * @throws Exception - A (possible) User message (i18n) is passed along via the Exception built-in message.
	 */
	public static void blacklistDevice(String deviceId, DashboardContext ctx) throws Exception{
		// All mutations lock the same string object shared with lazy loading.
		synchronized(synchronizeHelper){
			// if already contained then do nothing
			if (!isDeviceBlacklisted(deviceId)) {
				// before saving, need to check if this user can save to blacklist
				if (!ctx.isBIDMobileAdmin()) {
					// A refused add is audited as failed before the exception reaches the caller.
					Audit blacklistAudit = getAuditRecord(ctx, "Create", deviceId.trim(), false);
					auditRecorder.log(blacklistAudit);
					throw new Exception(RB.get("InsufficientBlacklistAuthority.txt",ctx.getLocale()));
				} else {
					// The in-memory map changes before persisting; a persist failure is only
					// logged and the change stays in memory.
					getBlacklist().put(deviceId.trim(), "1");
					persist();
					
					// audit
					Audit blacklistAudit = getAuditRecord(ctx, "Create", deviceId.trim(), true);
					auditRecorder.log(blacklistAudit);
				}
			}
		}
	}
	

	/**
	 * Remove deviceId from blacklist.
	 * 
	 * @param deviceId - Device identifier of device to remove.
	 */
	public static void unBlacklistDevice(String deviceId, DashboardContext ctx) throws Exception{
		synchronized (synchronizeHelper) {
			// before removing, need to check if this user can remove blacklisted item
			if (!ctx.isBIDMobileAdmin()) {

				// audit 
				Audit blacklistAudit = getAuditRecord(ctx, "Delete", deviceId, false);
				auditRecorder.log(blacklistAudit);

				throw new Exception(RB.get(
						"InsufficientBlacklistAuthority.txt", ctx.getLocale()));
			} else {
				// A missing id is still audited, as a failed delete.
				if (isDeviceBlacklisted(deviceId)) {
					getBlacklist().remove(deviceId.trim());
					persist();

					// audit
					Audit blacklistAudit = getAuditRecord(ctx, "Delete",
							deviceId, true);
					auditRecorder.log(blacklistAudit);
				} else { // else do nothing
					
					// audit blacklist deviceId not found
					Audit blacklistAudit = getAuditRecord(ctx, "Delete",
							deviceId, false);
					auditRecorder.log(blacklistAudit);
				}
			}
		}
	}

    /**
     * Removes multiple deviceIds from the Blacklist.
     *  
     * @param ctx - (DashboardContext) Used for the audit.
	 * @param deviceIds - Array of deviceIds to remove from the
	 * Blacklist.
	 */
	public static void unBlacklistDevices(String[] deviceIds, DashboardContext ctx) throws Exception{
		synchronized (synchronizeHelper) {
			// A null or empty array does nothing and writes no audit.
			if (null != deviceIds && deviceIds.length > 0) {
				List blacklistSucceedAuditList = new ArrayList();
				List blacklistFailedAuditList = new ArrayList();
				// Be sure that we have authority to delete.
				if (!ctx.isBIDMobileAdmin()) {
					for (int i=0; i<deviceIds.length; ++i )
					{
				      // A null element throws here, before any audit is logged.
				      String tmpDeviceId = deviceIds[i].trim();

				      // Add an 'Audit'; delete failed now.
				      blacklistFailedAuditList.add( getAuditRecord (
				    		  ctx, "Delete", tmpDeviceId, false ) );
					};

					auditRecorder.log(blacklistFailedAuditList);

					throw new Exception(RB.get(
							"InsufficientBlacklistAuthority.txt", ctx.getLocale()));

				} else {
					// Process all deviceIds
					for (int i=0; i<deviceIds.length; ++i )
					{
				      String tmpDeviceId = deviceIds[i].trim();
					  if (isDeviceBlacklisted(tmpDeviceId))
					  {
					      getBlacklist().remove(tmpDeviceId);

					      // Add an 'Audit'; delete success.
					      blacklistSucceedAuditList.add( getAuditRecord (
					    		  ctx, "Delete", tmpDeviceId, true ) );

					  } else {  // else do nothing

					      // Add an 'Audit'; delete failed.
					      blacklistFailedAuditList.add( getAuditRecord (
					    		  ctx, "Delete", tmpDeviceId, false ) );
					    }
					};

					// persist the Blacklist after processing all the
					// deviceIds. This is the case regardless of any
					// delete errors.
					persist();

					// Log information about what succeeded and/or failed.
					if ( false == blacklistSucceedAuditList.isEmpty() )
					{
					  auditRecorder.log(blacklistSucceedAuditList);
					};
					if ( false == blacklistFailedAuditList.isEmpty() )
					{
					  auditRecorder.log(blacklistFailedAuditList);
					};
				}
			}
		}
	}

	/**
	 * Return Blacklist contents in a sorted set for display.
	 * 
	 * @throws Exception - A (possible) User message (i18n) is passed along via the Exception built-in message.
	 */
	public static Set getSortedBlackList(DashboardContext ctx) throws Exception{
		if (ctx.isBIDMobileAdmin())
		{
			// TreeMap orders ids by natural string order; the returned set is a view of a fresh
			// copy.
			Map sortedMap = new TreeMap(getBlacklist());
			return sortedMap.keySet();
		} else {
			throw new Exception(RB.get("InsufficientBlacklistAuthority.txt",ctx.getLocale()));			
		}
	}

	/**
	 * Return actual Blacklist object. 
	 * Avoid locking frequently by guarding this using synchronization.
	 */
	private static HashMap getBlacklist()
	{
		// Double-checked lazy load; the field is not volatile, so another thread can see the map
		// before it is filled.
		if (blacklist == null) {
			synchronized (synchronizeHelper) {
				if (blacklist == null) {
					// The map is assigned before parsing; a parse failure discards it, so the
					// next call loads the stored list again.
					blacklist = new HashMap();
					try {
						// List is expected to be a bracketed, comma separated list.
						String listString = AppIdentifiers.getBlackList();

						if (listString == null
								|| "".equals(listString)) {
							return blacklist;
						}
						if (listString.equals("[]")) {
							return blacklist;
						}
						// Strip square braces that delimit the list.
						if (listString.startsWith("[")) {
							listString = listString.substring(1);
						}
						if (listString.endsWith("]")) {
							listString = listString.substring(0,
									listString.length() - 1);
						}
						// Strip extra commas caused by trailing comma.
						if (listString.endsWith(",")) {
							listString = listString.substring(0,
									listString.length() - 1);
						}
						String[] devices = listString.trim().split(",");
						for (int i=0; i<devices.length; i++){
							blacklist.put(devices[i].trim(), "1");
						}
						
					} catch (Exception e) {
						logger.error("fetching blacklist failed, could not fetch list.");
						logger.error("blacklist: " + blacklist);
						blacklist = null;
						throw new IllegalStateException("fetching blacklist failed", e);
					}
				}
			}
		}
		return blacklist;		
	}
	
	/**
	 * Persists the blacklist. Method called With synchronized object.
	 */
	private static void persist()
	{
		try {
			// Saves in the bracketed comma form produced by the key set's toString, which the
			// loader parses back.
			AppIdentifiers.saveBlackList(getBlacklist().keySet().toString());
		} catch (Exception e) {
			logger.error("persisting blacklist failed, could not persist list.");
			logger.error("blacklist: " + blacklist);
		}
	}
	
	/**
	 * @param ctx - context of the current request
	 * @param action - Create, Delete
	 * @param deviceId - Device Id
	 * @param success - True if operation was successful else false
	 * @return New instance of Audit based on input
	 */
	private static Audit getAuditRecord(DashboardContext ctx, String action, String deviceId, boolean success)
	{
		Audit blacklistAudit = new Audit();
		// Audit records capture session, user, time and outcome for every attempt, successful or
		// not.
		blacklistAudit.setSessionId(ctx.getSessionContextKey());
		blacklistAudit.setTimestamp(new Date());
		blacklistAudit.setActionType(action);
		blacklistAudit.setObjectType("MobileDeviceBlackList");
		blacklistAudit.setObjectId(deviceId);
		blacklistAudit.setUserId(ctx.getUserId());
		blacklistAudit.setActionSucceeded(success);
		return blacklistAudit;
	}
}

/*
 * Keeps mobile logon records in memory as rows keyed by sequence number, plus six value-to-keys
 * indexes, and turns that table into line-per-row text and back. add() and putStringAsRecords()
 * queue records and call the queue processor's run() directly under this object's lock. execute()
 * answers queries from the indexes, sorted by user and device id. The dirty flag tells the update
 * thread when the text must be rewritten.
 */
package com.ralnoro.bi.dashboard.audit;

import com.ralnoro.bi.dashboard.common.Logger;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RecordManager {

	protected static Logger logger = Logger.getLogger(RecordManager.class);
	
	protected int seq = 1;
	
	/**
	 * Maps each row key to its stored row; every index set holds keys of this map.
	 */
	protected Map<String, LogonRecordRow> _masterDb = new HashMap<String, LogonRecordRow>(); /// <Seq,LogonRecordRow>
	protected	Map<String, Set<String>> _indexUserId = new HashMap<String, Set<String>>(); /// <UserId,{Seq,}>
	protected	Map<String, Set<String>> _indexDevType = new HashMap<String, Set<String>>(); /// <DevType,{Seq,}>
	protected	Map<String, Set<String>> _indexDevModel = new HashMap<String, Set<String>>(); /// <DevModel,{Seq,}>
	protected	Map<String, Set<String>> _indexDevId = new HashMap<String, Set<String>>(); /// <DevId,{Seq,}>
	protected	Map<String, Set<String>> _indexOsVer = new HashMap<String, Set<String>>(); /// <OsVer,{Seq,}>
	protected	Map<String, Set<String>> _indexAppVer = new HashMap<String, Set<String>>(); /// <AppVer,{Seq,}>
	
	/**
	 * The platform line separator joins rows on save; BufferedReader.readLine splits on \n, \r\n
	 * or \r, so text saved on another platform still loads.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");	
	private static final String FIELD_SEPARATOR = "#@#";
	/**
	 * Maximum lengths applied by add(); a longer value is cut, so a 75-character user id keeps its
	 * first 60 characters.
	 */
	private static final int FIELDLEN_USERID = 60;
	private static final int FIELDLEN_LOGTYPE = 6;
	private static final int FIELDLEN_DEVTYPE = 20;
	private static final int FIELDLEN_DEVMODEL = 20;
	private static final int FIELDLEN_DEVID = 40;
	private static final int FIELDLEN_OSVER = 10;
	private static final int FIELDLEN_APPVER = 10;
	private static final int FIELDNO_USERID = 1;
	private static final int FIELDNO_LOGTYPE = 2;
	private static final int FIELDNO_TIMESTAMP = 3;
	private static final int FIELDNO_DEVTYPE = 4;
	private static final int FIELDNO_DEVMODEL = 5;
	private static final int FIELDNO_DEVID = 6;
	private static final int FIELDNO_APPVER = 7;
	private static final int FIELDNO_OSVER = 8;
	
	/**
	 * Zero-based positions in a split saved line; the write order is userId, logType, timestamp,
	 * devType, devModel, devId, osVer, appVer.
	 */
	private static final int XFIELDNO_USERID = 0;
	private static final int XFIELDNO_LOGTYPE = 1;
	private static final int XFIELDNO_TIMESTAMP = 2;
	private static final int XFIELDNO_DEVTYPE = 3;
	private static final int XFIELDNO_DEVMODEL = 4;
	private static final int XFIELDNO_DEVID = 5;
	private static final int XFIELDNO_OSVER = 7;
	private static final int XFIELDNO_APPVER = 6;
	
	protected Properties connProperties = null;
	
	private boolean isInitSuccess = false;
	
	protected Queue<LogonRecord> addQueue;
	
	private ProcessQueueThread processQueueThread = null;
	
	/**
	 * Set by ProcessQueueThread for each drained record and cleared by the update thread once the
	 * text is saved.
	 */
	protected boolean dirty = false;
	
	
	public RecordManager() {
		this.addQueue = new ConcurrentLinkedQueue<LogonRecord>();
	}
	
	public void init() {
		this.processQueueThread = new ProcessQueueThread(this);
		this.isInitSuccess = true;
	}
		
	/**
	 * Drops the record before init() or when it is null; otherwise normalizes its fields in place,
	 * so the caller's object is changed.
	 */
	public void add(LogonRecord record) {
		if(!this.isInitSuccess || record == null) return;
		
		if(record.userId == null) record.userId = "";
		if(record.userId.length() > FIELDLEN_USERID) record.userId = record.userId.substring(0, FIELDLEN_USERID);
		// User ids are stored lowercased, so a PER_USER query must pass a lowercased id: "Alice"
		// is stored, and found, as "alice".
		record.userId = record.userId.toLowerCase();
		
		if(record.devType == null) record.devType = "";
		if(record.devType.length() > FIELDLEN_DEVTYPE) record.devType = record.devType.substring(0, FIELDLEN_DEVTYPE);
		
		if(record.devModel == null) record.devModel = "";
		if(record.devModel.length() > FIELDLEN_DEVMODEL) record.devModel = record.devModel.substring(0, FIELDLEN_DEVMODEL);
		
		if(record.devId == null) record.devId = "";
		if(record.devId.length() > FIELDLEN_DEVID) record.devId = record.devId.substring(0, FIELDLEN_DEVID);
		
		if(record.osVer == null) record.osVer = "";
		if(record.osVer.length() > FIELDLEN_OSVER) record.osVer = record.osVer.substring(0, FIELDLEN_OSVER);
		
		if(record.appVer == null) record.appVer = "";
		if(record.appVer.length() > FIELDLEN_APPVER) record.appVer = record.appVer.substring(0, FIELDLEN_APPVER);
		
		this.addQueue.add(record);
		// Calls run() directly on this thread while holding the same lock that
		// getRecordsAsString() takes.
		synchronized(this) { this.processQueueThread.run(); }
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	/**
	 * Returns null when there are no rows. Each row becomes one line, e.g.
	 * "alice#@#logon#@#12345#@#phone#@#m1#@#d1#@#10#@#3", in HashMap iteration order, not key
	 * order.
	 */
	public synchronized String getRecordsAsString() {		
		String records = null;
		
		if(this._masterDb.isEmpty()) return null;
		
		try {
			Iterator<LogonRecordRow> LRs = this._masterDb.values().iterator();
			while(LRs.hasNext()) {
				LogonRecordRow LR = LRs.next();
				if(records == null)
					records = "";
				else
					records += NEWLINE;
				records += LR.getUserId() + FIELD_SEPARATOR + LR.getLogType() + FIELD_SEPARATOR + LR.getTimestamp() + FIELD_SEPARATOR + LR.getDevType() + FIELD_SEPARATOR + LR.getDevModel() + FIELD_SEPARATOR + LR.getDevId() + FIELD_SEPARATOR + LR.getOsVer() + FIELD_SEPARATOR + LR.getAppVer();
			}
			
		} catch(Exception e) { }
				
		return records;
	}
	
	public void putStringAsRecords(String text) {
		
		if(text == null || text.length() == 0) return;
				
		BufferedReader reader = new BufferedReader(new StringReader(text));
		try {
			for(String line; (line=reader.readLine()) != null; ) {
				// A limit of -1 keeps trailing empty fields, so a row with an empty appVer still
				// splits into 8 parts; lines with any other count are skipped.
				String[] parts = line.split(RecordManager.FIELD_SEPARATOR, -1);
				if(parts.length != 8) {
					continue;
				}
				try {
					// Lines whose timestamp is not a long are dropped silently. XFIELDNO_OSVER (7)
					// fills the constructor's appVer slot and XFIELDNO_APPVER (6) fills its osVer
					// slot, so the osVer saved at position 6 loads back as osVer.
					this.addQueue.add(new LogonRecord(Long.parseLong(parts[RecordManager.XFIELDNO_TIMESTAMP]), parts[RecordManager.XFIELDNO_USERID], parts[RecordManager.XFIELDNO_DEVTYPE], parts[RecordManager.XFIELDNO_DEVMODEL], parts[RecordManager.XFIELDNO_DEVID], parts[RecordManager.XFIELDNO_OSVER], parts[RecordManager.XFIELDNO_APPVER]));
					synchronized(this) { this.processQueueThread.run(); }
				} catch(Exception skip) {	}
			}
		} catch(Exception e) {
			logger.warn("Error adding mobile logon audit records to DB", e);
		}
	}
	
	protected void clearDirty() {
		this.dirty = false; 
	}

	public void shutdown() {
		
	}
	
	/**
	 * Returns null for ALL when there are no rows, for a missing key parameter and for an index
	 * query on an empty table. An index query for an unknown key returns an empty list. Lookups
	 * are exact, so keys must already be in stored form.
	 */
	public List<LogonRecord> execute(LogonRecord.QUERY queryType, Object[] params) {
		
		if(queryType == LogonRecord.QUERY.ALL) {
			if(!this._masterDb.isEmpty()) {
				return sort(new ArrayList<LogonRecord>(this._masterDb.values()));
			}
		} else if(queryType == LogonRecord.QUERY.PER_USER) {
			return (params == null || params.length < 1) ? null : this.execute(this._indexUserId, (String)params[0]);
			
		} else if(queryType == LogonRecord.QUERY.PER_DEVTYPE) {			
			return (params == null || params.length < 1) ? null : this.execute(this._indexDevType, (String)params[0]);
			
		}  else if(queryType == LogonRecord.QUERY.PER_DEVMOD) {			
			return (params == null || params.length < 1) ? null : this.execute(this._indexDevModel, (String)params[0]);
		
		}  else if(queryType == LogonRecord.QUERY.PER_DEVID) {			
			return (params == null || params.length < 1) ? null : this.execute(this._indexDevId, (String)params[0]);
			
		}  else if(queryType == LogonRecord.QUERY.PER_APPVER) {			
			return (params == null || params.length < 1) ? null : this.execute(this._indexAppVer, (String)params[0]);
		
		}  else if(queryType == LogonRecord.QUERY.PER_OSVER) {			
			return (params == null || params.length < 1) ? null : this.execute(this._indexOsVer, (String)params[0]);
		
		}
		
		return null;
	}

	/**
	 * Sorts in place: null user ids first, then by user id, then by device id with nulls first.
	 * Collections.sort is stable, so rows that tie on both keep their input order.
	 */
	private List<LogonRecord> sort(List<LogonRecord> list) {
		//sort
		Collections.sort(list, new Comparator<LogonRecord>() {
		    public int compare(LogonRecord a, LogonRecord b) {
		    	if(a.getUserId() == null) return -1;
		    	if(b.getUserId() == null) return 1;
		    	if(a.getUserId().equals(b.getUserId())) {
			    	if(a.getDevId() == null) return -1;
			    	if(b.getDevId() == null) return 1;
			    	if(a.getDevId().equals(b.getDevId())) {
				    	return 0;
			    	}
			    	return a.getDevId().compareTo(b.getDevId());			    	
			    }		    	
		    	return a.getUserId().compareTo(b.getUserId());		    	
		    }
		});
		return list;
	}
	
	private List<LogonRecord> execute(Map<String,Set<String>> indexMap, String key) {
		List<LogonRecord> result = null;
		if(!this._masterDb.isEmpty()) {
			if(!indexMap.containsKey(key)) return new ArrayList<LogonRecord>();
			result = new ArrayList<LogonRecord>();
			Iterator<String> seq = indexMap.get(key).iterator();
			while(seq.hasNext()) {
				result.add(this._masterDb.get(seq.next()));
			}
		}
		return (result == null) ? null : sort(result);		
	}
}

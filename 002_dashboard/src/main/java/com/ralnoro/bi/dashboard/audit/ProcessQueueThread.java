/*
 * Drains RecordManager's add queue into its master table and indexes while holding the table's
 * lock. A record whose six fields all match existing rows refreshes those rows' timestamps. Any
 * other record becomes a new row under the manager's next sequence number and is added to all six
 * indexes.
 */
package com.ralnoro.bi.dashboard.audit;

import com.ralnoro.bi.dashboard.common.SafeThread;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ProcessQueueThread extends SafeThread implements Runnable {

	private RecordManager manager;
	
	public ProcessQueueThread(RecordManager manager) {
		super("LogonAuditProcessQueueThread");
		this.manager = manager;
	}
		
	@Override
	protected void doRun() {
		// Holds the key last assigned or visited, so the per-record warning can name it.
		String seq = "";
		try {
			synchronized (manager._masterDb) {
			while(!manager.addQueue.isEmpty()){
				LogonRecord record = manager.addQueue.remove();
				try {
					// find rows matching the record on all indexed fields
					Set<String> seqs = manager._indexUserId.get(record.getUserId());
					Set<String> found = null;
					// Intersects the index sets field by field, and a value absent from its index
					// sets found to null. Example: the user gives {1,4} and the devType gives
					// {4,7}, so found is {4}, which the other four fields then narrow further. If
					// the user id is not indexed, found stays null.
					if(seqs != null && !seqs.isEmpty()) {
						found = new HashSet<String>(seqs);
						seqs = manager._indexDevType.get(record.getDevType());
						if(seqs != null && !seqs.isEmpty()) {
							found.retainAll(seqs);
							seqs = manager._indexDevModel.get(record.getDevModel());
							if(seqs != null && !seqs.isEmpty()) {
								found.retainAll(seqs);
								seqs = manager._indexDevId.get(record.getDevId());
								if(seqs != null && !seqs.isEmpty()) {
									found.retainAll(seqs);
									seqs = manager._indexOsVer.get(record.getOsVer());
									if(seqs != null && !seqs.isEmpty()) {
										found.retainAll(seqs);
										seqs = manager._indexAppVer.get(record.getAppVer());
										if(seqs != null && !seqs.isEmpty()) {
											found.retainAll(seqs);
										} else {
											found = null;
										}						
									} else {
										found = null;
									}						
								} else {
									found = null;
								}						
							} else {
								found = null;
							}						
						} else {
							found = null;
						}						
					}
					
					// Post-increment: with seq at 5 the row is keyed "5" and the counter moves to
					// 6, so keys are never reused.
					if(found == null || found.isEmpty()) {
						seq = String.valueOf(manager.seq++);
						LogonRecordRow LRR = new LogonRecordRow("logon", record);
						
						synchronized (manager._masterDb) {
							manager._masterDb.put(seq, LRR);
							// Each index maps a field value to the set of row keys that carry it;
							// the first row for a value creates the set.
							if(!manager._indexUserId.containsKey(record.getUserId())) {
								seqs = new HashSet<String>();
								seqs.add(seq);
								manager._indexUserId.put(record.getUserId(), seqs);
							} else
								manager._indexUserId.get(record.getUserId()).add(seq);
							
							if(!manager._indexDevType.containsKey(record.getDevType())) {
								seqs = new HashSet<String>();
								seqs.add(seq);
								manager._indexDevType.put(record.getDevType(), seqs);
							} else
								manager._indexDevType.get(record.getDevType()).add(seq);
							
							if(!manager._indexDevModel.containsKey(record.getDevModel())) {
								seqs = new HashSet<String>();
								seqs.add(seq);
								manager._indexDevModel.put(record.getDevModel(), seqs);
							} else
								manager._indexDevModel.get(record.getDevModel()).add(seq);
								
							if(!manager._indexDevId.containsKey(record.getDevId())) {
								seqs = new HashSet<String>();
								seqs.add(seq);
								manager._indexDevId.put(record.getDevId(), seqs);
							} else
								manager._indexDevId.get(record.getDevId()).add(seq);
							
							if(!manager._indexOsVer.containsKey(record.getOsVer())) {
								seqs = new HashSet<String>();
								seqs.add(seq);
								manager._indexOsVer.put(record.getOsVer(), seqs);
							} else
								manager._indexOsVer.get(record.getOsVer()).add(seq);
							
							if(!manager._indexAppVer.containsKey(record.getAppVer())) {
								seqs = new HashSet<String>();
								seqs.add(seq);
								manager._indexAppVer.put(record.getAppVer(), seqs);
							} else
								manager._indexAppVer.get(record.getAppVer()).add(seq);
							
						}
					} else {
						// An intersection that ends up empty is handled above as a new identity,
						// so a row is added for it.
						synchronized (manager._masterDb) {
							Iterator<String> f = found.iterator();
							while(f.hasNext()) {
								seq = f.next();
								if(manager._masterDb.containsKey(seq)) {
									LogonRecordRow LRR = manager._masterDb.get(seq);
									// Each matching row takes the incoming record's timestamp, so
									// repeated logons from one identity keep a single row.
									LRR.setTimestamp(record.getTimestamp());
									manager._masterDb.put(seq, LRR);
								}
							}
						}
					}
				} catch(Exception e) {
					// Caught per record, so one bad entry does not stop the rest of the queue.
					RecordManager.logger.warn("Error in adding the mobile logon audit record from queue to the database - " + seq, e);
				}
				
				// Set for every dequeued record, whether it added a row, refreshed one or failed.
				manager.dirty = true;
			}
			}
		} catch(Exception e) {
			RecordManager.logger.warn("Error processing mobile logon audit record queue", e);
		}
	}		
}

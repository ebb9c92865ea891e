/*
 * Stand-in for the outside platform: the audit service, in memory (one record list for the process); it records
 * and reports, in the order the records were logged.
 */
package com.ralnoro.svcs.audit.client;

import java.util.ArrayList;
import java.util.List;

public class AuditService implements AuditRecorderInterface, AuditReporterInterface
{
    private static final List<Audit> RECORDS = new ArrayList<Audit>();

    public void log(Audit record)
    {
        synchronized (RECORDS) {
            RECORDS.add(record);
        }
    }

    public void log(List<Audit> records)
    {
        synchronized (RECORDS) {
            RECORDS.addAll(records);
        }
    }

    public List<Audit> getUserHistory(String userId)
    {
        List<Audit> found = new ArrayList<Audit>();
        synchronized (RECORDS) {
            for (Audit a : RECORDS) {
                if (userId != null && userId.equals(a.getUserId())) {
                    found.add(a);
                }
            }
        }
        return found;
    }

    public List<Audit> getObjectHistory(String objectId, String objectType)
    {
        List<Audit> found = new ArrayList<Audit>();
        synchronized (RECORDS) {
            for (Audit a : RECORDS) {
                if (objectId != null && objectId.equals(a.getObjectId())
                    && (objectType == null || objectType.equals(a.getObjectType()))) {
                    found.add(a);
                }
            }
        }
        return found;
    }
}

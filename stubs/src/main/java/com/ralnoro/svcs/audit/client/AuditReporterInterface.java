/*
 * Stand-in for the outside platform: reads the audit records back.
 */
package com.ralnoro.svcs.audit.client;

import java.util.List;

public interface AuditReporterInterface
{
    List<Audit> getUserHistory(String userId);

    List<Audit> getObjectHistory(String objectId, String objectType);
}

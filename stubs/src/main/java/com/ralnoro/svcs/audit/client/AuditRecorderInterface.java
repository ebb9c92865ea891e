/*
 * Stand-in for the outside platform: records audit records.
 */
package com.ralnoro.svcs.audit.client;

import java.util.List;

public interface AuditRecorderInterface
{
    void log(Audit record);

    void log(List<Audit> records);
}

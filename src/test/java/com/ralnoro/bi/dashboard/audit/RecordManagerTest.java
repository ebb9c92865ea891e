package com.ralnoro.bi.dashboard.audit;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class RecordManagerTest
{
    private static RecordManager manager()
    {
        RecordManager manager = new RecordManager();
        // init runs before any add, and each test gets a fresh manager.
        manager.init();
        return manager;
    }

    /** The mobile logon audit (setInitMobileParams): a known user's logon from a device he has not used (another user has) gets its own row. */
    @Test
    public void aKnownUsersLogonFromAnotherDeviceIsRecorded()
    {
        RecordManager manager = manager();
        manager.add(new LogonRecord(1000L, "dashboarduser", "iPhone", "6", "A1", "4.3.1", "8.1"));
        manager.add(new LogonRecord(1500L, "dashboardadmin", "iPhone", "6", "B2", "4.3.1", "8.1"));
        // Device B2 was first used by dashboardadmin. It must still count as a new device for
        // dashboarduser.
        manager.add(new LogonRecord(2000L, "dashboarduser", "iPhone", "6", "B2", "4.3.1", "8.1"));
        List<LogonRecord> recs = manager.execute(LogonRecord.QUERY.PER_USER, new Object[] { "dashboarduser" });
        assertEquals(2, recs.size());
        // The later logon is the second of this user's two records.
        assertEquals("B2", recs.get(1).getDevId());
    }

    /** The stored audit (LogonAuditStoreUpdateThread saves, LogonAuditManager loads): a logon without an app version, its last field, comes back. */
    @Test
    public void aLogonWithoutAnAppVersionSurvivesASaveAndALoad()
    {
        RecordManager saved = manager();
        saved.add(new LogonRecord(1000L, "dashboarduser", "iPhone", "6", "A1", null, "8.1"));
        RecordManager loaded = manager();
        // The text is read into a second manager, so only what the string carries can come back.
        loaded.putStringAsRecords(saved.getRecordsAsString());
        List<LogonRecord> recs = loaded.execute(LogonRecord.QUERY.ALL, null);
        // A null result counts as empty, so a lost record fails on the count and not with a
        // NullPointerException.
        assertEquals(1, recs == null ? 0 : recs.size());
        assertEquals("A1", recs.get(0).getDevId());
    }
}

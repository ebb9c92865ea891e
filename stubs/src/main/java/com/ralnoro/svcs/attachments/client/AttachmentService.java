/*
 * Stand-in for the outside platform: the attachment service, in memory; the comment service stores the
 * attachments of the comments it keeps here.
 */
package com.ralnoro.svcs.attachments.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AttachmentService implements AttachmentServiceInterface
{
    private static final Map<Long, Attachment> ATTACHMENTS = new ConcurrentHashMap<Long, Attachment>();
    private static final AtomicLong NEXT_ID = new AtomicLong();

    public Attachment getById(long id)
    {
        Attachment a = ATTACHMENTS.get(id);
        if (a == null) {
            throw new IllegalArgumentException("no attachment " + id);
        }
        return a;
    }

    /** Stores the attachment under a new id, which it returns. */
    public static long store(Attachment attachment)
    {
        long id = NEXT_ID.incrementAndGet();
        attachment.setId(id);
        ATTACHMENTS.put(id, attachment);
        return id;
    }

    public static void delete(long id)
    {
        ATTACHMENTS.remove(id);
    }
}

/*
 * Stand-in for the outside platform: the comment service, in memory (one store for the process). A stored
 * comment gets an id and a creation time; its attachments go to the attachment service.
 */
package com.ralnoro.svcs.comments.client;

import com.ralnoro.svcs.attachments.client.Attachment;
import com.ralnoro.svcs.attachments.client.AttachmentService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommentService implements CommentServiceInterface
{
    private static final Map<Long, Comment> COMMENTS = new TreeMap<Long, Comment>();
    private static long lastId;

    public long create(Comment comment)
    {
        comment.setParentId(0);
        return store(comment);
    }

    public long addReply(long parentId, Comment reply)
    {
        Comment parent = getById(parentId);
        if (parent == null) {
            throw new IllegalArgumentException("no comment " + parentId);
        }
        reply.setParentId(parentId);
        if (reply.getObjectId() == null) {
            reply.setObjectId(parent.getObjectId());
            reply.setObjectType(parent.getObjectType());
        }
        return store(reply);
    }

    public Comment getById(long id)
    {
        synchronized (COMMENTS) {
            return COMMENTS.get(id);
        }
    }

    /** Every stored comment in the order they were made. */
    public static List<Comment> all()
    {
        synchronized (COMMENTS) {
            return new ArrayList<Comment>(COMMENTS.values());
        }
    }

    /** Removes the comment with its replies and their attachments. */
    public static void delete(long id)
    {
        synchronized (COMMENTS) {
            Comment comment = COMMENTS.remove(id);
            if (comment == null) {
                return;
            }
            for (Attachment a : comment.getAttachments()) {
                AttachmentService.delete(a.getId());
            }
            for (Comment c : new ArrayList<Comment>(COMMENTS.values())) {
                if (c.getParentId() == id) {
                    delete(c.getId());
                }
            }
        }
    }

    private static long store(Comment comment)
    {
        synchronized (COMMENTS) {
            long id = ++lastId;
            comment.setId(id);
            comment.setCreatedOn(new Date());
            ArrayList<Attachment> stored = new ArrayList<Attachment>();
            for (Attachment a : comment.getAttachments()) {
                a.setObjectId(comment.getObjectId());
                a.setObjectType(comment.getObjectType());
                AttachmentService.store(a);
                stored.add(a);
            }
            comment.setAttachments(stored);
            COMMENTS.put(id, comment);
            return id;
        }
    }
}

/*
 * Stand-in for the outside platform: a comment on an object (a top-level comment, or a reply to its parent),
 * with its attachments.
 */
package com.ralnoro.svcs.comments.client;

import com.ralnoro.svcs.attachments.client.Attachment;
import com.ralnoro.svcs.comments.manager.model.AttachmentHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Comment
{
    private long id;
    private long parentId;
    private String objectId;
    private long objectType;
    private String author;
    private String subject;
    private String text;
    private Date createdOn;
    private short priority;
    private List<Attachment> attachments = new ArrayList<Attachment>();

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getParentId()
    {
        return parentId;
    }

    public void setParentId(long parentId)
    {
        this.parentId = parentId;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public long getObjectType()
    {
        return objectType;
    }

    public void setObjectType(long objectType)
    {
        this.objectType = objectType;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Date getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn)
    {
        this.createdOn = createdOn;
    }

    public short getPriority()
    {
        return priority;
    }

    public void setPriority(short priority)
    {
        this.priority = priority;
    }

    public boolean hasAttachments()
    {
        return !attachments.isEmpty();
    }

    public List<Attachment> getAttachments()
    {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments)
    {
        this.attachments = attachments == null ? new ArrayList<Attachment>() : attachments;
    }

    /** Holders not stored yet are turned into attachments. */
    public void setAttachments(List<AttachmentHolder> holders)
    {
        ArrayList<Attachment> list = new ArrayList<Attachment>();
        if (holders != null) {
            for (AttachmentHolder holder : holders) {
                list.add(holder.toAttachment());
            }
        }
        this.attachments = list;
    }

    public String toString()
    {
        return "Comment " + id + " on " + objectId + " by " + author + ": " + subject;
    }
}

/*
 * Stand-in for the outside platform: an attachment as the comment manager's callers fill it in (name, file type,
 * document type, bytes, the object it belongs to) before it is stored.
 */
package com.ralnoro.svcs.comments.manager.model;

import com.ralnoro.svcs.attachments.client.Attachment;

public class AttachmentHolder
{
    private long id;
    private String name;
    private String type;
    private String docType;
    private String objectId;
    private long objectType;
    private byte[] data;

    public long getId()
    {
        return id;
    }

    protected void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getDocType()
    {
        return docType;
    }

    public void setDocType(String docType)
    {
        this.docType = docType;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public void setObjectType(long objectType)
    {
        this.objectType = objectType;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public int getSize()
    {
        return data == null ? 0 : data.length;
    }

    public Attachment toAttachment()
    {
        Attachment a = new Attachment();
        a.setName(name);
        a.setType(type);
        a.setDocType(docType);
        a.setObjectId(objectId);
        a.setObjectType(objectType);
        a.setData(data);
        return a;
    }
}

/*
 * Stand-in for the outside platform: a stored attachment of a comment (its id is given when it is stored).
 */
package com.ralnoro.svcs.attachments.client;

import com.ralnoro.svcs.comments.manager.model.AttachmentHolder;
import com.ralnoro.svcs.dav.client.ContentDTO;

public class Attachment extends AttachmentHolder
{
    public void setId(long id)
    {
        super.setId(id);
    }

    public ContentDTO getContentItem()
    {
        return new ContentDTO(getData());
    }

    public Attachment toAttachment()
    {
        return this;
    }
}

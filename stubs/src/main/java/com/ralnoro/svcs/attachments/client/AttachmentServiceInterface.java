/*
 * Stand-in for the outside platform: the attachment service (stored attachments by id).
 */
package com.ralnoro.svcs.attachments.client;

public interface AttachmentServiceInterface
{
    Attachment getById(long id);
}

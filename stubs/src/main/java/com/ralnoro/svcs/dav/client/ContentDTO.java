/*
 * Stand-in for the outside platform: the content of a stored document (its bytes, in memory).
 */
package com.ralnoro.svcs.dav.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ContentDTO
{
    private final byte[] data;

    public ContentDTO(byte[] data)
    {
        this.data = data == null ? new byte[0] : data;
    }

    public InputStream getInputStream()
    {
        return new ByteArrayInputStream(data);
    }
}

/*
 * Stand-in for the outside platform: a named value sent with an event for its notifications (text, or bytes of a
 * given type such as an image).
 */
package com.ralnoro.svcs.events.client.messages;

public class NotificationVariable
{
    private final String name;
    private final String value;
    private final byte[] data;
    private final int type;
    private String mimeType;
    private boolean httpParam = true;

    public NotificationVariable(String name, String value)
    {
        this.name = name;
        this.value = value;
        this.data = null;
        this.type = 0;
    }

    public NotificationVariable(String name, byte[] data, int type)
    {
        this.name = name;
        this.value = null;
        this.data = data;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public void setHttpParam(boolean httpParam)
    {
        this.httpParam = httpParam;
    }

    /** The name and the size of the value (characters of a text, or bytes). */
    public String toString()
    {
        return name + "(" + (value != null ? value.length() : data == null ? 0 : data.length) + ")";
    }
}

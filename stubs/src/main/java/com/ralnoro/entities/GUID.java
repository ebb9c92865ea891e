/*
 * Stand-in for the outside platform: globally unique ids for new objects (random UUIDs).
 */
package com.ralnoro.entities;

import java.util.UUID;

public final class GUID
{
    private GUID()
    {
    }

    public static String newGUID()
    {
        return UUID.randomUUID().toString().toUpperCase();
    }
}

/*
 * Stand-in for the outside platform: a usage version (major.minor) of a stored object type.
 */
package com.ralnoro.util;

import java.io.Serializable;

public class UsageVersion implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int major;
    private final int minor;

    public UsageVersion(int major, int minor)
    {
        this.major = major;
        this.minor = minor;
    }

    public String toString()
    {
        return major + "." + minor;
    }
}

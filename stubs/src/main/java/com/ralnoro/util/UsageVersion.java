/*
 * Stand-in for the outside platform: a usage version (major.minor) of a stored object type; encode gives it
 * as the repository stores it, the number major.minor in text.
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

    public String encode()
    {
        return major + "." + minor;
    }

    public String toString()
    {
        return encode();
    }
}

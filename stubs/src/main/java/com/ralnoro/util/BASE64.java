/*
 * Stand-in for the outside platform: Base64 text for bytes the program stores as text and reads back (its
 * own serialized state), with java.util.Base64.
 */
package com.ralnoro.util;

import java.util.Base64;

public final class BASE64
{
    private BASE64()
    {
    }

    public static String encode(byte[] bytes)
    {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text)
    {
        return Base64.getDecoder().decode(text);
    }
}

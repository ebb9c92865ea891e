/*
 * Stand-in for the outside platform: encodes an outbound credential under a named scheme, as
 * "{scheme}" followed by the Base64 of its UTF-8 bytes. The same input always gives the same text, so a
 * receiver can check it by encoding the password it holds; there is no decoding.
 */
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class SasPasswordString
{
    private SasPasswordString()
    {
    }

    public static String encode(String scheme, String password)
    {
        return "{" + scheme + "}" + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Stand-in for the outside platform: a user context could not be made by trust.
 */
package com.ralnoro.svcs.authentication.helper;

public class TrustedAuthenticationException extends Exception
{
    public TrustedAuthenticationException(String message)
    {
        super(message);
    }
}

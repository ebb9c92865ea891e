/*
 * Stand-in for the outside platform: holds the security context of the current thread.
 */
package com.ralnoro.svcs.authentication.client;

public final class SecurityContextHolder
{
    private static final ThreadLocal<SecurityContext> CONTEXT = new ThreadLocal<SecurityContext>();

    private SecurityContextHolder()
    {
    }

    public static SecurityContext getSecurityContext()
    {
        return CONTEXT.get();
    }

    public static void setSecurityContext(SecurityContext context)
    {
        CONTEXT.set(context);
    }
}

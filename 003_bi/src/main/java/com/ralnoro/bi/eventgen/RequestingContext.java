/*
 * Tags a request as generic, or as made for a user or group principal, and compares two tags by
 * kind and, outside the generic kind, by principal.
 */
package com.ralnoro.bi.eventgen;

public class RequestingContext
{
    private int requestType = GENERIC_TYPE;

    private static final int GENERIC_TYPE = 0;
    private static final int USER_TYPE = 1;
    private static final int GROUP_TYPE = 2;
    private String principal = null;

    public RequestingContext(String principal, boolean group)
    {
        // A false flag gives a user context; true gives a group context.
        if(!group)
        {
            this.requestType= USER_TYPE;
        }
        else
        {
            this.requestType = GROUP_TYPE;
        }
        this.principal = principal;
    }

    public RequestingContext()
    {
        this.requestType = GENERIC_TYPE;
    }

    public String getPrincipal()
    {
        return principal;
    }

    public boolean isGeneric()
    {
        return (requestType == GENERIC_TYPE);
    }

    public boolean isUser()
    {
        return (requestType == USER_TYPE);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null) return false;
        if (!(o instanceof RequestingContext)) return false;
        RequestingContext other = (RequestingContext) o;

        if (this.requestType != other.requestType) return false;
        // Generic contexts match whatever their principals, since the no-argument constructor
        // leaves the principal null.
        if (this.requestType != GENERIC_TYPE)  // user or group context
        {
            // Two null principals match; e.g. user contexts with null and "a" differ, and so do
            // "a" and "b".
            if (this.principal != null || other.principal != null)   // at least one principal is set
            {
                if (this.principal == null) return false;
                if (!this.principal.equals(other.principal)) return false;
            }
        }
        return true;
    }
}

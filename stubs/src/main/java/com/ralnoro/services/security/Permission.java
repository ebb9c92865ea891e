/*
 * Stand-in for the outside platform: one access-control permission (GRANT or DENY of a named right, with an
 * optional condition) handed to the metadata stand-in.
 */
package com.ralnoro.services.security;

public class Permission
{
    private final String type;
    private final String name;
    private final String condition;

    public Permission(String type, String name, String condition)
    {
        this.type = type;
        this.name = name;
        this.condition = condition;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getCondition()
    {
        return condition;
    }
}

/*
 * Stand-in for the outside platform: a logical object of the promotion framework: name, id and type of a metadata
 * object.
 */
package com.ralnoro.metadata.logical;

public class SimpleLogicalObject implements SimpleLogicalObjectInterface
{
    private final String name;
    private final String id;
    private final TypeInterface type;

    public SimpleLogicalObject(String name, String id, TypeInterface type)
    {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public String toString()
    {
        return type + ":" + name + "[" + id + "]";
    }
}

/*
 * Stand-in for the outside platform: a logical object of the promotion framework (name, id, type).
 */
package com.ralnoro.metadata.logical;

public interface SimpleLogicalObjectInterface
{
}

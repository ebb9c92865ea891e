/*
 * Stand-in for the outside platform: the type of a logical (promotable) object; Factory hands out one per type
 * name.
 */
package com.ralnoro.metadata.logical;

public interface TypeInterface
{
}

/*
 * Stand-in for the outside platform: an attribute passed with discovery service calls.
 */
package com.ralnoro.services;

public interface ServiceAttributeInterface
{
}

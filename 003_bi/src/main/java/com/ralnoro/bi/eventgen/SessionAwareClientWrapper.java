/*
 * Declares an empty wrapper class with no fields or methods.
 */
package com.ralnoro.bi.eventgen;

public class SessionAwareClientWrapper
{
}

/*
 * Stand-in for the outside platform: the template an entry of a content type is made from (OMRGeneralEntry and its
 * subclasses).
 */
package com.ralnoro.report.repository;

public interface EntryInstantiatorInterface
{
}

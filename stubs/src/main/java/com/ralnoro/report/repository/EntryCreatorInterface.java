/*
 * Stand-in for the outside platform: a plug-in that creates entries of its own types (marker: the stand-in calls
 * none of its methods).
 */
package com.ralnoro.report.repository;

public interface EntryCreatorInterface
{
}

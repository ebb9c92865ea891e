/*
 * Stand-in for the outside platform: a general content entry type of the report repository (marker).
 */
package com.ralnoro.report.repository;

public interface GeneralEntryInterface
{
}

/*
 * Stand-in for the outside platform: an entry made from a service object of another kind. The stand-in's service
 * objects are entries already, so none is ever made.
 */
package com.ralnoro.report.repository.adapter;

import com.ralnoro.report.repository.EntryInterface;

public abstract class EntryInterfaceServiceAdapter implements EntryInterface
{
}

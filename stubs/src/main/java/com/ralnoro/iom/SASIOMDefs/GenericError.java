/*
 * Stand-in for the outside platform: the error a workspace server call reports.
 */
package com.ralnoro.iom.SASIOMDefs;

public class GenericError extends Exception
{
}

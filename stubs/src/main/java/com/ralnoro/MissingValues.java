/*
 * Stand-in for the outside platform: a missing value in query results (a cell that holds no value).
 */
package com.ralnoro;

public class MissingValues
{
}

/*
 * Stand-in for the outside platform: an error running or closing a query.
 */
package com.ralnoro.iquery.execution2;

public class ExecutionException extends Exception
{
    public ExecutionException(String message)
    {
        super(message);
    }
}

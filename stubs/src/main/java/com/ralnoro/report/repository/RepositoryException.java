/*
 * Stand-in for the outside platform: a failure of the report repository.
 */
package com.ralnoro.report.repository;

public class RepositoryException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RepositoryException(String message)
    {
        super(message);
    }
}

/*
 * Stand-in for the outside platform: a failure of the comment manager.
 */
package com.ralnoro.svcs.comments.manager;

public class CommentManagerException extends Exception
{
    public CommentManagerException(String message)
    {
        super(message);
    }

    public CommentManagerException(Throwable cause)
    {
        super(cause);
    }
}

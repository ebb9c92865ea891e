/*
 * Stand-in for the outside platform: the comments of one object as a tree, for the user who asked (or the error
 * that kept it from being made).
 */
package com.ralnoro.svcs.comments.manager.model;

import com.ralnoro.svcs.comments.manager.CommentManagerException;

public class CommentTree
{
    private final CommentNode root;
    private final String author;
    private final boolean userAdmin;
    private final CommentManagerException error;

    public CommentTree(CommentNode root, String author, boolean userAdmin, CommentManagerException error)
    {
        this.root = root;
        this.author = author;
        this.userAdmin = userAdmin;
        this.error = error;
    }

    public CommentNode getRoot()
    {
        return root;
    }

    public String getAuthor()
    {
        return author;
    }

    public boolean isUserAdmin()
    {
        return userAdmin;
    }

    public CommentManagerException getError()
    {
        return error;
    }
}

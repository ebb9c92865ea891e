/*
 * Stand-in for the outside platform: the comments of one object as a tree, for the user who asked (or the error
 * that kept it from being made). A bean with setters, as the Flex client reads it (BlazeDS sends only
 * properties that can be set).
 */
package com.ralnoro.svcs.comments.manager.model;

import com.ralnoro.svcs.comments.manager.CommentManagerException;

public class CommentTree
{
    private CommentNode root;
    private String author;
    private boolean userAdmin;
    private CommentManagerException error;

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

    public void setRoot(CommentNode root)
    {
        this.root = root;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public boolean isUserAdmin()
    {
        return userAdmin;
    }

    public void setUserAdmin(boolean userAdmin)
    {
        this.userAdmin = userAdmin;
    }

    public CommentManagerException getError()
    {
        return error;
    }

    public void setError(CommentManagerException error)
    {
        this.error = error;
    }
}

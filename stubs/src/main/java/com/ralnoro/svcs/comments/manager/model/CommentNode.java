/*
 * Stand-in for the outside platform: a node of a comment tree: the root (ROOT), a thread (TOPIC, whose children
 * are the thread's comments) or one comment (COMMENT). A bean with setters, as the Flex client reads it (BlazeDS
 * sends only properties that can be set).
 */
package com.ralnoro.svcs.comments.manager.model;

import com.ralnoro.svcs.comments.client.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentNode
{
    public static final int ROOT = 0;
    public static final int TOPIC = 1;
    public static final int COMMENT = 2;

    private int type;
    private Comment data;
    private boolean deletable;
    private List<CommentNode> children = new ArrayList<CommentNode>();

    public CommentNode(int type, Comment data, boolean deletable)
    {
        this.type = type;
        this.data = data;
        this.deletable = deletable;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public Comment getData()
    {
        return data;
    }

    public void setData(Comment data)
    {
        this.data = data;
    }

    public boolean isDeletable()
    {
        return deletable;
    }

    public void setDeletable(boolean deletable)
    {
        this.deletable = deletable;
    }

    public List<CommentNode> getChildren()
    {
        return children;
    }

    public void setChildren(List<CommentNode> children)
    {
        this.children = children;
    }
}

/*
 * Stand-in for the outside platform: a node of a tree view model. Its user object is the node's value; it
 * holds the shown text (its name and label), a description, a tooltip title and an image name, and shows as its text.
 */
package com.ralnoro.servlet.tbeans.models;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class TreeNode extends DefaultMutableTreeNode
{
    private static final long serialVersionUID = 1L;

    private final String text;
    private String description;
    private String title;
    private String defaultImage;

    public TreeNode(String value, String text)
    {
        super(value);
        this.text = text;
    }

    public String getValue()
    {
        return (String) getUserObject();
    }

    public String getName()
    {
        return text;
    }

    public String getLabel()
    {
        return text;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDefaultImage()
    {
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage)
    {
        this.defaultImage = defaultImage;
    }

    /** Adds each node of items as a child, in order. */
    public void addItems(Enumeration items)
    {
        while (items.hasMoreElements()) {
            add((MutableTreeNode) items.nextElement());
        }
    }

    public String toString()
    {
        return text;
    }
}

/*
 * Stand-in for the outside platform: an entry of a list or combo box model, a shown text and its value;
 * it shows as its text.
 */
package com.ralnoro.servlet.tbeans.models;

public class Item
{
    private String text;
    private String value;

    public Item()
    {
    }

    public Item(String text, String value)
    {
        this.text = text;
        this.value = value;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String toString()
    {
        return text;
    }
}

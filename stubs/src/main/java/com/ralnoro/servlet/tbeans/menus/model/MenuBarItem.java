/*
 * Stand-in for the outside platform: one entry of a menu bar model (text, link, image and its alternate
 * text), or a separator; it holds what the caller sets.
 */
package com.ralnoro.servlet.tbeans.menus.model;

public class MenuBarItem
{
    private String text;
    private String url;
    private String image;
    private String alternateText;
    private boolean separator;

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getAlternateText()
    {
        return alternateText;
    }

    public void setAlternateText(String alternateText)
    {
        this.alternateText = alternateText;
    }

    public boolean isSeparator()
    {
        return separator;
    }

    public void setSeparator(boolean separator)
    {
        this.separator = separator;
    }
}

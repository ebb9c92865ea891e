/*
 * Stand-in for the outside platform: a button view bean. It holds its label, click script, state and
 * images, and writes itself as a plain HTML button.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;

import java.io.IOException;
import java.io.PrintWriter;

public class Button extends BaseTransformation
{
    private String label;
    private String onClick;
    private boolean active;
    private boolean verifyEnabled;
    private String imageLocation;
    private String dynamicRootName;
    private String topLeftImage;
    private String topImage;
    private String topRightImage;

    public Button()
    {
    }

    public Button(String id)
    {
        setId(id);
    }

    public void write(PrintWriter out) throws IOException
    {
        out.print("<button type=\"button\" id=\"" + escape(getId()) + "\"");
        if (onClick != null) {
            out.print(" onclick=\"" + escape(onClick) + "\"");
        }
        out.print(">" + escape(label) + "</button>");
        out.flush();
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getOnClick()
    {
        return onClick;
    }

    public void setOnClick(String onClick)
    {
        this.onClick = onClick;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /** Whether the button's page script checks the enabled state before a click runs. */
    public void setVerifyEnabled(boolean verifyEnabled)
    {
        this.verifyEnabled = verifyEnabled;
    }

    public String getImageLocation()
    {
        return imageLocation;
    }

    public void setImageLocation(String imageLocation)
    {
        this.imageLocation = imageLocation;
    }

    public String getDynamicRootName()
    {
        return dynamicRootName;
    }

    public void setDynamicRootName(String dynamicRootName)
    {
        this.dynamicRootName = dynamicRootName;
    }

    public String getTopLeftImage()
    {
        return topLeftImage;
    }

    public void setTopLeftImage(String topLeftImage)
    {
        this.topLeftImage = topLeftImage;
    }

    public String getTopImage()
    {
        return topImage;
    }

    public void setTopImage(String topImage)
    {
        this.topImage = topImage;
    }

    public String getTopRightImage()
    {
        return topRightImage;
    }

    public void setTopRightImage(String topRightImage)
    {
        this.topRightImage = topRightImage;
    }
}

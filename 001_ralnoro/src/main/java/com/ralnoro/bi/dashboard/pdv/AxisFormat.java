package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

/**
 * Makes the assumption that the id given to this thing is the same as the
 * name of a given target column. We also assume that the format given to this
 * thing is the SAS format (typically three uppercase letters or three uppercase
 * letters followed by a decimal point followed by a number.
 * 
 */
public class AxisFormat extends DashboardFrameworkEntity
{
    /**
     * Defaults to NUMBER, which the two-argument constructor replaces with whatever is passed,
     * null included.
     */
    private String format = "NUMBER";

    public AxisFormat()
    {
    }

    public AxisFormat(String id, String format)
    {
        // The id is expected to equal the target column name.
        setId(id);
        setFormat(format);
    }

    public void setFormat(String formatStr)
    {
        this.format = formatStr;
    }

    public String getFormat()
    {
        return this.format;
    }
}

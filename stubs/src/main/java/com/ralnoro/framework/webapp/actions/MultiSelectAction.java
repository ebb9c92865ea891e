/*
 * Stand-in for the outside platform: a Struts action base for pages with a multi-select list; the checked
 * items are the values of the request parameter CHECKED_ITEMS, one per checked row.
 */
package com.ralnoro.framework.webapp.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;

public abstract class MultiSelectAction extends Action
{
    public static final String CHECKED_ITEMS = "multiSelectChecked";

    protected List getCheckedItems(HttpServletRequest request)
    {
        String[] values = request.getParameterValues(CHECKED_ITEMS);
        return (values == null) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(values));
    }
}

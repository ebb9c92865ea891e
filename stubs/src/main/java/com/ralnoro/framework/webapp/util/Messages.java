/*
 * Stand-in for the outside platform: the info and error messages an action hands to its page. It holds
 * what the callers add, in order, for the page to show.
 */
package com.ralnoro.framework.webapp.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Messages implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final List<String> errors = new ArrayList<String>();
    private final List<String> infos = new ArrayList<String>();

    public void addError(String message)
    {
        errors.add(message);
    }

    public void addError(int index, String message)
    {
        errors.add(Math.min(Math.max(index, 0), errors.size()), message);
    }

    public void addInfo(String message)
    {
        infos.add(message);
    }

    public List<String> getErrors()
    {
        return errors;
    }

    public List<String> getInfos()
    {
        return infos;
    }
}

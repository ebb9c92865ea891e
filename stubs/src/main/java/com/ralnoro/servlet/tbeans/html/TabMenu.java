/*
 * Stand-in for the outside platform: a row of tabs. It holds the tabs the caller adds, in order, and which
 * one is active, and writes them as a plain HTML table row, one cell per tab; the active tab's cell has
 * the class "active".
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TabMenu extends BaseTransformation
{
    private final List<TabButton> tabs = new ArrayList<TabButton>();
    private String look;

    public void add(TabButton tab)
    {
        tabs.add(tab);
    }

    public List<TabButton> getTabs()
    {
        return tabs;
    }

    /** Makes tab the one active tab; a tab not added is ignored. */
    public void setActiveTab(TabButton tab)
    {
        if (tabs.contains(tab)) {
            for (TabButton t : tabs) {
                t.setActive(t == tab);
            }
        }
    }

    public String getLook()
    {
        return look;
    }

    public void setLook(String look)
    {
        this.look = look;
    }

    public void write(PrintWriter out) throws IOException
    {
        out.print("<table id=\"" + escape(getId()) + "\" class=\"tabMenu" + escape(look) + "\"><tr>");
        for (TabButton tab : tabs) {
            out.print("<td" + (tab.isActive() ? " class=\"active\"" : "") + ">");
            tab.write(out);
            out.print("</td>");
        }
        out.print("</tr></table>");
        out.flush();
    }
}

/*
 * Stand-in for the outside platform: reads a saved prompt group (XML) into the group object the clients get.
 * The root element is the group: its id (or internalId) attribute becomes the group's.
 */
package com.ralnoro.svcs.form;

import com.ralnoro.svcs.form.dto.GroupDTO;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class PromptLoader
{
    private PromptLoader()
    {
    }

    /** The group read from xml, or null when xml is no XML document. */
    public static Object loadObjectFromXML(String xml, Object context, String locale)
    {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            GroupDTO group = new GroupDTO();
            group.internalId = root.hasAttribute("id") ? root.getAttribute("id") : root.getAttribute("internalId");
            return group;
        } catch (Exception e) {
            return null;
        }
    }
}

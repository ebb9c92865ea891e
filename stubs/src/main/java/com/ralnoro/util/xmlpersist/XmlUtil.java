/*
 * Stand-in for the outside platform: writes a prompt model as indented XML (java.beans.XMLEncoder of the model's
 * bean properties).
 */
package com.ralnoro.util.xmlpersist;

import com.ralnoro.prompts.groups.PromptGroupInterface;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class XmlUtil
{
    private XmlUtil()
    {
    }

    public static String promptModelToPrettyString(PromptGroupInterface promptGroup) throws UnsupportedEncodingException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.writeObject(promptGroup);
        encoder.close();
        return out.toString("UTF-8");
    }
}

/*
 * Stand-in for the outside platform: the metadata API utility over a connection. Lists the repositories and adds an
 * object written as an XML element (tag = metadata type, attributes Name and Desc) to the in-memory metadata store,
 * returning its id.
 */
package com.ralnoro.metadata.remote;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.metadata.remote.impl.MdStore;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class MdOMIUtil
{
    private final MdOMRConnection connection;

    MdOMIUtil(MdOMRConnection connection)
    {
        this.connection = connection;
    }

    public List<Root> getRepositories()
    {
        checkConnected();
        List<Root> repositories = new ArrayList<Root>();
        repositories.add(MdStore.repositoryObject());
        return repositories;
    }

    public int addMetadata(String xml, String reposId, StringHolder newId, int flags) throws Exception
    {
        checkConnected();
        if (!MdStore.repositoryObject().getId().equals(reposId)) {
            throw new IllegalArgumentException("no repository " + reposId);
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element element = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        MdObject object = MdStore.create(element.getTagName(), element.getAttribute("Name"), null);
        object.setDescription(element.getAttribute("Desc"));
        newId.value = object.getId();
        return 0;
    }

    private void checkConnected()
    {
        if (connection.getUser() == null) {
            throw new IllegalStateException("not connected to the metadata server");
        }
    }
}

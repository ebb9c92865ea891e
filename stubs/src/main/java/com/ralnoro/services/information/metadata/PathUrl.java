/*
 * Stand-in for the outside platform: a path URL of the metadata server, "SBIP://<server>/<folders>/<name>(<Type>)".
 * It parses the text into the server, the folder path and the type.
 */
package com.ralnoro.services.information.metadata;

public class PathUrl
{
    private static final String SCHEME = "SBIP://";

    private final String url;
    private final String server;
    private final String path;
    private final String type;

    public PathUrl(String url)
    {
        this.url = url;
        String rest = url.startsWith(SCHEME) ? url.substring(SCHEME.length()) : url;
        int slash = rest.indexOf('/');
        server = slash < 0 ? rest : rest.substring(0, slash);
        rest = slash < 0 ? "/" : rest.substring(slash);
        if (rest.endsWith(")") && rest.lastIndexOf('(') > rest.lastIndexOf('/')) {
            type = rest.substring(rest.lastIndexOf('(') + 1, rest.length() - 1);
            rest = rest.substring(0, rest.lastIndexOf('('));
        }
        else {
            type = null;
        }
        path = rest;
    }

    /** The folder path with the object's name, without server and type: "/a/b/name". */
    public String getAbsolutePath()
    {
        return path;
    }

    public String getPath()
    {
        return path;
    }

    public String getDisplayPath()
    {
        return path;
    }

    /** The type in the parentheses at the end, or null. */
    public String getType()
    {
        return type;
    }

    /** The URL up to the first folder: "SBIP://<server>/<first folder>". */
    public String getRootTree()
    {
        int next = path.indexOf('/', 1);
        return SCHEME + server + (next < 0 ? path : path.substring(0, next));
    }

    public boolean equals(Object other)
    {
        return other instanceof PathUrl && url.equals(other.toString());
    }

    public int hashCode()
    {
        return url.hashCode();
    }

    public String toString()
    {
        return url;
    }
}

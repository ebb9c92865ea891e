/*
 * Holds the text fields and uploaded file items of a multipart request in two separate name-keyed
 * maps, filled through addQuery and addUpload. Parameter resolution reads only the text fields, so
 * uploads never resolve as values, and every name counts as single-valued with no ALL marker.
 * toString renders both maps as one string.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.fileupload.FileItem;

/**
 * Container class for query/uploads.
 * <p>
 * This is included to provide an internal structure through which multi-part
 * request elements can be sent/retrieved.  This implementation allows for mixed
 * mode queries/uploads.
 * </p>
 */
public class RequestParams implements ParamResolver {
    
    private static final String COMMA = ","; //$NON-NLS-1$
    /**
     * Printed in place of a null key or value by toString.
     */
    private static final String NULL = "<null>"; //$NON-NLS-1$
    /**
     * One value per name, so a repeated name keeps only the last value added.
     */
    private HashMap<String,String> queries = new HashMap<String,String>();
    /**
     * Kept apart from queries, so a text field and an upload may share a name.
     */
    private HashMap<String,FileItem> uploads = new HashMap<String,FileItem>();

    public RequestParams() {
        super();
    }
    
    public boolean hasParam(String name) {
        return queries.containsKey(name);
    }
    
    /**
     * Returns null both for an absent name and for a name stored with a null value; hasParam tells
     * these apart.
     */
    public String getParam(String name) {
        return queries.get(name);
    }

    public boolean hasUpload(String name) {
        return uploads.containsKey(name);
    }
    
    public FileItem getUpload(String name) {
        return uploads.get(name);
    }

    public void addQuery(String name, String value) {
        queries.put(name, value);
    }

    public void addUpload(String name, FileItem value) {
        uploads.put(name, value);
    }

	public String resolveParameter(DashboardParam param) {
		if (param == null)
			return null;
		return resolveParameter(param.getSourceLookup());
	}
	
	/**
	 * Reads text fields only; a name present only among uploads yields null.
	 */
	public String resolveParameter(String param) {
		return queries.get(param);
	}

    /**
     * Returns the live key view of queries, so later addQuery calls show up in it.
     */
    public Set getParameterNames() {
        return queries.keySet();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("RequestParams queries="); //$NON-NLS-1$
        if (queries != null) {
            sb.append("hashmap begin("); //$NON-NLS-1$
            Set keyset = queries.keySet();
            Iterator iter = keyset.iterator();
            int i = 0;
            // Each entry is written as key=K,value=V- in HashMap order, which is unspecified; with
            // queries {a=1} and no uploads the result is RequestParams queries=hashmap
            // begin(key=a,value=1-)hashmap end,RequestParams uploads=hashmap begin(,)hashmap end.
            for (; iter.hasNext();) {
                Object key = iter.next();
                sb.append("key="); //$NON-NLS-1$
                if (key != null) {
                    sb.append(key);
                } else {
                    sb.append(NULL);
                }
                Object value = queries.get(key);
                sb.append(COMMA).append("value="); //$NON-NLS-1$
                if (value != null) {
                    sb.append(value);
                } else {
                    sb.append(NULL);
                }
                sb.append("-"); //$NON-NLS-1$
            }
            sb.append(")hashmap end"); //$NON-NLS-1$
        } else {
            sb.append(NULL);
        }
        sb.append(COMMA);
        sb.append("RequestParams uploads="); //$NON-NLS-1$
        if (uploads != null) {
            sb.append("hashmap begin("); //$NON-NLS-1$
            Set keyset = uploads.keySet();
            Iterator iter = keyset.iterator();
            int i = 0;
            for (; iter.hasNext();) {
                Object key = iter.next();
                sb.append("key="); //$NON-NLS-1$
                if (key != null) {
                    sb.append(key);
                } else {
                    sb.append(NULL);
                }
                Object value = uploads.get(key);
                sb.append(COMMA).append("value="); //$NON-NLS-1$
                if (value != null) {
                    // Writes the FileItem's own toString text, not its content.
                    sb.append(value);
                } else {
                    sb.append(NULL);
                }
                sb.append("-"); //$NON-NLS-1$
            }
            sb.append(COMMA).append(")hashmap end"); //$NON-NLS-1$
        } else {
            sb.append(NULL);
        }

        return sb.toString();
    }

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#hasMultipleValues(java.lang.String)
	 */
	public boolean hasMultipleValues(String param) {
		// Always false, since each name maps to a single string.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#resolveParameters(java.lang.String)
	 */
	public List<String> resolveParameters(String param) {
		// Always null, matching hasMultipleValues being false.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.param.ParamResolver#isAllValue(java.lang.String)
	 */
	public boolean isAllValue(String param) {
		// No ALL marker is kept here, so this is always false.
		return false;
	}
       
}

/*
 * Holds the query values and uploaded files of one request in two separate name-keyed maps, filled
 * through addQuery and addUpload. Lookups through the ParamResolver methods read only the query
 * map, so an upload is reachable only through hasUpload and getUpload. Each name carries a single
 * value: hasMultipleValues and isAllValue answer false and resolveParameters returns null.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.fileupload.FileItem;

public class RequestParams implements ParamResolver {
  /**
   * Adding a name that is already present replaces its value, so the last addQuery call wins.
   */
  private HashMap<String,String> queries = new HashMap<String,String>();
  /**
   * Uploads are kept apart from queries, so hasParam is false for a name that was only uploaded.
   */
  private HashMap<String,FileItem> uploads = new HashMap<String,FileItem>();
  private static final String COMMA = ",";
  private static final String NULL = "<null>";
  
  public boolean hasParam(String name) {
    return queries.containsKey(name);
  }

  public String getParam(String name) {
    return queries.get(name);
  }
  
  public boolean hasUpload(String name) {
    return uploads.containsKey(name);
  }
  
  public FileItem getUpload(String name) {
    return uploads.get(name);
  }
  
  public void addQuery(String name , String value) {
    
    this.queries.put(name, value);
  }
  
  public void addUpload(String name , FileItem value) {
    this.uploads.put(name, value);
  }
  
  /**
   * Looks up the parameter's source lookup name rather than its own name; a null parameter yields
   * null.
   */
  public String resolveParameter(DashboardParam param) {
    if(param == null) {
      return null;
    }
    return resolveParameter(param.getSourceLookup());
  }

  /**
   * Returns null both for an absent name and for a name added with a null value; hasParam tells
   * the two apart.
   */
  public String resolveParameter(String param)
  {
    return queries.get(param);
  }

  public boolean hasMultipleValues(String param)
  {
   return false;
  }

  public List<String> resolveParameters(String param)
  {
    
    return null;
  }

  public boolean isAllValue(String param)
  {
    return false;
  }

  /**
   * HashMap.keySet is a view backed by the map, so removing a name through the returned set also
   * removes that query.
   */
  public java.util.Set getParameterNames() {
    return queries.keySet();
  }
  
  /**
   * Entries appear in HashMap iteration order, not insertion order. For one query a=1 and no
   * uploads the result is "RequestParams queries=hashmap begin(key=a,value=1-)hashmap
   * end,RequestParams uploads=hashmap begin(,)hashmap end".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(100);
    sb.append("RequestParams queries=");
    
    if(queries != null) {
      sb.append("hashmap begin(");
      Object key;
      Set keyset = queries.keySet();
      Iterator iter = keyset.iterator();
      
      int i = 0;
      while(iter.hasNext()) {
        key = iter.next();
        sb.append("key=");
        if(key != null) {
          sb.append(key);
        } else {
          sb.append(NULL);
        }
        sb.append(COMMA).append("value=");
        Object value = queries.get(key);
        if(value != null) {
          sb.append(value);
        } else {
          sb.append(NULL);
        }
        sb.append("-");
      }
      
      sb.append(")hashmap end");
    } else {
      sb.append(NULL);
    }
    
    sb.append(COMMA);
    
    sb.append("RequestParams uploads=");
    
    if(uploads != null) {
      sb.append("hashmap begin(");
      Object key;
      Set keyset = uploads.keySet();
      Iterator iter = keyset.iterator();
      
      int i = 0;
      while(iter.hasNext()) {
        key = iter.next();
        sb.append("key=");
        if(key != null) {
          sb.append(key);
        } else {
          sb.append(NULL);
        }
        sb.append(COMMA).append("value=");
        Object value = uploads.get(key);
        if(value != null) {
          sb.append(value);
        } else {
          sb.append(NULL);
        }
        sb.append("-");
      }
      
      sb.append(COMMA).append(")hashmap end");
    } else {
      sb.append(NULL);
    }
    
    return sb.toString();
  }
  
  
}

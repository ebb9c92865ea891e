/*
 * Static helpers shared across the dashboard, in several groups. File-store helpers list folders,
 * turn file names into ids, rename files aside and invent unused file names. Other helpers build
 * portlet action URLs and their session query parameters and resolve the semicolon-separated
 * DashboardConfig search path, with ${name} system-property substitution. The rest cover
 * localisation, sorting, URL encoding, HTML escaping and folder-safe names. The URL builders read
 * the DashboardContext and its servlet request; for iframe links they also register an empty map
 * in the shared session context under a key that is sent as saspfs_sessionrequest.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.framework.webapp.helpers.ThemeHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;

public class DashboardUtil {
    public DashboardUtil() {
    }

    /**
     * Renames path to path.inactive, first deleting an older .inactive copy so the rename can
     * succeed. A missing source does nothing, and a failed rename is only logged at debug level.
     */
    public static void deactivateFile(String path) {
        File oldFile = new File(path);
        File newFile = new File(path + ".inactive");
        if (oldFile.exists()) {
            if (newFile.exists()) //if already inactive file exists, delete it
                newFile.delete();
            if (!oldFile.renameTo(newFile)) {
                Logger.debug(DashboardUtil.class, "dactivating file: " + path +
                             " failed");
            }
        }
    }

    /**
     * Meaningful only on a thread serving an Axis2 web service call, because the servlet request
     * comes from the current message context. Any failure along the way is logged and gives null,
     * so callers must check for null.
     */
    public static DashboardContext getUserDashboardContextForService() {
        try {
            DashboardServices svcs = DashboardServices.getInstance();
            MessageContext context = MessageContext.getCurrentMessageContext();
            HttpServletRequest req =
                (HttpServletRequest)context.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
            DashboardContext ctx = svcs.getDashboardContext(req);
            
            return ctx;
        } catch (Exception e) {
            Logger.debug(DashboardUtil.class, "Exception getUserDashboardContextForService: " +
                         e.getMessage());
            Logger.log(DashboardUtil.class.getName(), e);
        }
        
        return null;
        
    }

    /**
     * Returns the names of the immediate subfolders only, skipping plain files. Gives null when
     * storePath is missing or not a folder, and an empty list when it has no subfolders.
     */
    public static List getStoreDirNames(String storePath) {
        File f = new File(storePath);
        if (!f.exists() || !f.isDirectory()) {
            return null;
        } else {
            ArrayList names = new ArrayList();
            String[] childDirs = f.list();
            for (int i = 0; childDirs != null && i < childDirs.length; i++) {
                String childDirName = childDirs[i];
                File childF = new File(f, childDirName);
                if (childF.exists() && childF.isDirectory()) {
                    names.add(childDirName);
                }
            }
            return names;
        }
    }

    /**
     * Draws names from mangleStringToFileName until one does not exist in the folder. For a given
     * srcName each try differs only by its random suffix, so the loop relies on that suffix to
     * move on. A null or non-folder base is rejected with UniqueFileNameException.
     */
    public static String makeUniqueFileName(String baseDirStr, String fileExt,
                                            String srcName) throws UniqueFileNameException {
        boolean foundExistingFile;
        if (baseDirStr == null) {
            throw new UniqueFileNameException("baseDirStr is null");
        }

        File dir = new File(baseDirStr);
        if (!dir.isDirectory()) {
            throw new UniqueFileNameException("baseDirStr: " + baseDirStr +
                                              " isn't a directory");
        }

        String newFileName = null;
        do {
            newFileName = mangleStringToFileName(srcName, fileExt);
            File newFile = new File(dir, newFileName);
            Logger.debug(DashboardUtil.class,
                         "Looking for file name for " + srcName);
            foundExistingFile = newFile.exists();
        } while (foundExistingFile);
        return newFileName;
    }


    /**
     * Builds a name from at most the first 15 characters of src plus a random hex suffix. Letters
     * and digits are kept in lower case; space, hyphen and underscore become their hex codes and
     * count twice against the limit. Any other character discards the prefix and uses the hex of
     * src.hashCode() instead. Example: "My Chart" gives "my20chart" plus a suffix such as "3fa",
     * while "a.b" gives the hash hex plus a suffix. A null src yields only the suffix.
     */
    public static String mangleStringToFileName(String src, String fileExt) {
        Logger.debug(DashboardUtil.class, "mangling: " + src);
        StringBuffer newStr = new StringBuffer();
        boolean bUseHash = false;

        if (src != null) {
            for (int i = 0, j = 0;
                 i < src.length() && i < 15 && j < 15; ++j, ++i) {
                char ch = src.charAt(i);
                if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') ||
                    (ch >= '0' && ch <= '9')) {
                    newStr.append(Character.toLowerCase(ch));
                } else if (ch == ' ' || ch == '-' || ch == '_') {
                    newStr.append(Integer.toHexString(ch));
                    ++j;
                } else {
                    bUseHash = true;
                    break;
                }
            }
            if (bUseHash) {
                newStr = new StringBuffer();
                newStr.append(Integer.toHexString(src.hashCode()));
            }
        }
        double randomNum = Math.random();
        // Scales the random double to a whole number from 0 to 65535, so the suffix is one to four
        // hex digits.
        randomNum = Math.round(randomNum * 65535.0);
        newStr.append(Integer.toHexString((int)randomNum).toLowerCase());
        Logger.debug(DashboardUtil.class,
                     "after mangling: " + newStr.toString());
        return newStr.toString();
    }

    /**
     * True when no listed folder contains a file ending in .ext. Missing folders count as empty,
     * and an empty list gives true.
     */
    public static boolean isEmpty(List dirStrs, final String ext) {

        for (int i = 0; i < dirStrs.size(); i++) {
            List ids = getIdList((String)dirStrs.get(i), ext);
            if (ids != null && ids.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Concatenates the ids from each folder in list order, skipping folders that do not exist;
     * duplicates across folders are kept.
     */
    public static List getIdList(List dirStrs, final String ext) {
        ArrayList idList = new ArrayList();
        for (int i = 0; i < dirStrs.size(); i++) {
            List ids = getIdList((String)dirStrs.get(i), ext);
            if (ids != null) {
                idList.addAll(ids);
            }
        }
        return idList;
    }

    /**
     * Returns null for a missing folder but an empty list for a folder without matches, which
     * callers must tell apart. An id is the file name up to the first ".ext": with ext "xml",
     * sales.xml gives sales.
     */
    public static List getIdList(String dirStr, final String ext) {
        ArrayList idList = new ArrayList();
        File dir = new File(dirStr);
        if (dir == null || !dir.isDirectory()) {
            Logger.debug(DashboardUtil.class, "No directory: " + dirStr);
            return null;
        }
        String[] fileNames = dir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return (name != null && name.endsWith("." + ext));
                }
            });

        for (int i = 0; fileNames != null && i < fileNames.length; i++) {
            String id =
                fileNames[i].substring(0, fileNames[i].indexOf("." + ext));
            idList.add(id);
        }

        return idList;
    }

    /**
     * Iframe variant: copies the request parameters and adds the session ids together with a
     * freshly registered saspfs_sessionrequest key.
     */
    public static String makeIFramePortletActionUrl(DashboardContext ctx, String action) {
        return makePortletActionUrl(ctx,action,true,true,true);
    }
    
    public static String makePortletActionUrl(DashboardContext ctx, String action) {
        return makePortletActionUrl(ctx,action,false);
    }

    /**
     * Passes noSesParams true with forIframe false, which leaves the session parameters out
     * entirely.
     */
    public static String makePortletActionUrl(DashboardContext ctx,
                                              String action,
                                              boolean includeAllRequestParams) {
        return makePortletActionUrl(ctx,action,includeAllRequestParams,false,true);
    }
    /**
     * Builds portletRoot + action + ".do?", then the session parameters and, if asked, the
     * request's parameters, each pair ending in &, so the result ends with ? or &. Returns null
     * for a null context.
     */
    public static String makePortletActionUrl(DashboardContext ctx,
                                              String action,
                                              boolean includeAllRequestParams, 
                                              boolean forIframe, 
                                              boolean noSesParams) {

        if (ctx == null) {
            return null;
        }
        String portletRoot = ctx.getPortletRoot();
        String actionCall = portletRoot + action + ".do?";
        actionCall += DashboardUtil.makeSessionParamString(ctx, noSesParams, forIframe);

        HttpServletRequest request = ctx.getHttpServletRequest();
        Enumeration enumer = request.getParameterNames();
        
        // Copies each request parameter's first value, URL-encoded, except the session id names
        // and, for iframes, saspfs_sessionrequest, so no name is repeated next to those
        // makeSessionParamString may have added.
        if (includeAllRequestParams) {
            while (enumer.hasMoreElements()) {
                String paramName = (String)enumer.nextElement();
                String paramVal = request.getParameter(paramName);
                if (!(paramName.equals("saspfs_http_root") ||
                        paramName.equals("saspfs_sessionid"))) {
                    if (!(paramName.equals("com.ralnoro.bip.sessionid") || // no dupe SSO params
                          (forIframe && paramName.equals("saspfs_sessionrequest")))) { // no dupe request Params
                        actionCall += urlEncodeUtf8(paramName) + "=" + urlEncodeUtf8(paramVal) + "&";
                    }
                }
            }
        }

        String jsr168 = request.getParameter("jsr168");
        if (jsr168 != null) {
            String scheme = request.getScheme();
            if (!actionCall.startsWith(scheme)) {
                int i = request.getServerPort();
                String port =
                    (i == -1 || i == 80 ? "" : ":" + String.valueOf(i));
                actionCall =
                        scheme + "://" + request.getServerName() + port + actionCall;
            }
            // The jsr168 pair and a jsr168request session request are added only if the text
            // jsr168 appears nowhere yet, for example after it was copied from the request.
            if (actionCall.indexOf("jsr168") < 0) {
                actionCall +=
                        "jsr168=" + urlEncodeUtf8(jsr168) + "&" + "saspfs_sessionrequest" +
                        "=jsr168request&";
            }
        }
        
        return actionCall;
    }

    /**
     * Passing noop true without an iframe makes this overload always return an empty string.
     */
    public static String makeSessionParamString(DashboardContext ctx){
        return makeSessionParamString(ctx, true, false);
    }
    
    public static String makeSessionParamString(DashboardContext ctx, boolean forIframe){
        return makeSessionParamString(ctx, false, forIframe);
    }
    /**
     * Appends each session id that is present as name=value&, without encoding; when noop is true
     * and forIframe false, nothing is built. For iframes an empty map is stored in the shared
     * session context under the portlet id, or under a fixed key when there is none, replacing any
     * earlier map under that key. That key is then sent as saspfs_sessionrequest. If the store
     * fails the pair is left out, but the ids are still returned.
     */
    public static String makeSessionParamString(DashboardContext ctx, boolean noop, boolean forIframe){
        StringBuffer actionCall = new StringBuffer();
        if (noop && ! forIframe){
            return "";
        }
        String rootSessionId = ctx.getSaspfsRootSessionId();
        if (rootSessionId != null) {
            actionCall.append("saspfs_http_root=");
            actionCall.append(rootSessionId);
            actionCall.append("&");
        }
        
        String saspfsSessionId = ctx.getSaspfsSessionId();
        if (saspfsSessionId != null) {
            actionCall.append("saspfs_sessionid=");
            actionCall.append(saspfsSessionId);
            actionCall.append("&");
        }
        
        String bipSessionId = ctx.getBipSessionId();
        if (bipSessionId != null) {
            actionCall.append("com.ralnoro.bip.sessionid=");
            actionCall.append(bipSessionId);
            actionCall.append("&");
        }
        
        if (forIframe){
            
            try {
                // Put an empty map on the shared session context under the portlet id
                // and pass that key along as the session request parameter.
                String portletId =  ctx.getPortletId();
                String mapkey = "";
                if (portletId != null && !"".equals(portletId)){
                    mapkey = portletId;
                } else {
                    mapkey = "Rommel";
                }
                Map m = new HashMap();
                ctx.getSharedSessionContext().setAttribute(mapkey, m);
                actionCall.append("saspfs_sessionrequest=");
                actionCall.append(mapkey);
                actionCall.append("&");
            } catch (RemoteException e){
                Logger.error(DashboardUtil.class, "Problem trying to put map on SessionContext while generating portlet url.", e);
            }
        }
        
        return actionCall.toString();
    }

    /**
     * Looks the key up in the application resource bundle for the locale. The key itself comes
     * back when the bundle or the entry is missing, so callers always get some text.
     */
    public static String getLocalizedString(String key, Locale locale) {
        try {
            ResourceBundle dboardBundle =
                ResourceBundle.getBundle("com/sas/bi/dashboard/i18n/AppResources",
                                         locale);
            if (dboardBundle == null) {
                return key;
            }

            return dboardBundle.getString(key);
        } catch (MissingResourceException e) {
            Logger.error(DashboardUtil.class,
                         "Couldn't get localized string for: " + key +
                         ", locale: " + locale);
            return key;
        }
    }

    /**
     * Sorts a copy with the locale-aware entity comparator and leaves the input untouched. The
     * returned list is fixed-size and backed by the sorted array, so add and remove are not
     * supported.
     */
    public static List sortByLocalizedName(List unsortedList, Locale locale) {
        Object[] array = unsortedList.toArray();
        Arrays.sort(array, new DashboardFrameworkEntityComparator(locale));
        return Arrays.asList(array);
    }

    /**
     * Splits DashboardConfig on semicolons into search folders, keeps their order, and resolves
     * ${name} parts in each. A missing property gives an empty list, and any exception ends the
     * scan, returning the folders collected so far.
     */
    public static List getSearchOrder(Properties props) {
        ArrayList retDirs = new ArrayList();
        try {
            String configRoot = props.getProperty("DashboardConfig");
            if (configRoot != null) {
                String[] extDirs = configRoot.split(";");
                for (int i = 0; i < extDirs.length; i++) {
                    String extDir = extDirs[i];
                    int j = extDir.indexOf("${");
                    // Repeats while ${ remains, which after one pass can only come from a
                    // substituted property value.
                    while (j > -1) {
                        extDir = resolveSystemProperties(extDir);
                        j = extDir.indexOf("${");
                    }
                    
                    retDirs.add(extDir);
                }
            }
        } catch (Exception e) {
        }
        return retDirs;
    }

    /**
     * Keeps, in search order, each folder whose store child exists, as that child's canonical path
     * with a trailing separator. An I/O failure stops the scan and returns what was found.
     */
    public static List getDirStrs(String store, List dirs) {
        ArrayList retDirs = new ArrayList();
        try {
            for (int i = 0; i < dirs.size(); i++) {
                String dir = (String)dirs.get(i);
                File f = new File(dir, store);
                if (f.exists()) {
                    retDirs.add(f.getCanonicalPath() + File.separator);
                }
            }
        } catch (Exception e) {
        }
        return retDirs;
    }


    /**
     * Remembers the sort per guid in the session. With no sort parameter the stored mode is
     * returned, and reset clears it. Asking for the mode already stored flips it to descending,
     * and asking again returns to plain. Example: stored name with request name gives
     * namedescending, and stored namedescending with request name gives name.
     */
    public static String getSortMode(HttpServletRequest request, String guid) {
        HttpSession session = request.getSession();
        String sort = request.getParameter("sort");

        if (sort != null && sort.equals("reset")) {
            session.setAttribute(guid + "_sort", "");
            return "";
        }
        String oldSort = (String)session.getAttribute(guid + "_sort");
        if (sort == null && oldSort != null)  {
            return oldSort;
        } else if (sort == null) {
            sort = "";
        }

        if (oldSort!= null && oldSort.startsWith(sort) && !oldSort.endsWith("descending")) {
            sort += "descending";
        }
        session.setAttribute(guid + "_sort", sort);
        return sort;
    }

    /**
     * Splits on runs of $, braces and parentheses, drops empty pieces, and replaces each remaining
     * piece that names a system property with its value. Example: ${user.home}/cfg gives the
     * user.home value followed by /cfg. Any such characters are dropped from the result, and a
     * plain piece that matches a property name is replaced too.
     */
    private static String resolveSystemProperties(String dir) {
        int i = dir.indexOf("${");
        if (i == -1) {
            return dir;
        }

        StringBuffer sb = new StringBuffer();
        String[] parts = dir.split("[($\\{)\\}]+");
        for (int j = 0; j < parts.length; j++) {
            if (parts[j].length() == 0) {
                continue;
            }
            String thisProp = System.getProperty(parts[j]);
            if (thisProp != null) {
                sb.append(thisProp);
            } else {
                sb.append(parts[j]);
            }
        }

        return sb.toString();
    }

    /**
     * Prefixes the theme's image folder to the image name. If the theme path cannot be found, the
     * bare name is returned; a null image gives only the folder.
     */
    public static String getImagePath(HttpServletRequest request,
                                      String image, boolean doFullPath) {
        StringBuffer result = new StringBuffer();
        try {
            result.append(ThemeHelper.getThemePath("IMAGE",
                                                   true,
                                                   request));
        } catch (Exception te) {
            
        }
        if (image != null) {
            result.append(image);
        }
        return result.toString();

    }

    public static String getImagePath(HttpServletRequest request, String image) {
        return getImagePath(request, image, true);
    }
    
    /**
     * URL ENcodes the word
     * @param str
     * @return utf-8 encoded string
     */
    public static String urlEncodeUtf8(String str){
    	if(str==null){
    		return null;
    	}
    	
    	try{
    		// Uses form encoding, so spaces become +. If encoding throws, the input is returned
    		// unencoded.
    		str = URLEncoder.encode(str,"UTF-8");
    	}
    	catch(Exception e){
    		Logger.log(null, e); // should never occur realistically
    	}
    	
    	return str;
    }

    /**
     * For a non-null context both pairs are always written, with values unencoded; a null context
     * gives an empty string.
     */
    public static String getSsoParamString(DashboardContext ctx) {
        String str = "";
        if (ctx != null){
            str = "com.ralnoro.bip.sessionid=" + ctx.getBipSessionId() + "&";
            str += "saspfs_sessionid=" + ctx.getSaspfsSessionId() + "&";
        }
        return str;
    }
    /**
     * Registers a new empty map in the shared session context under the portlet id, or under a
     * fixed key when the id is empty, and returns only the saspfs_sessionrequest pair naming that
     * key. A null context or a failed store gives an empty string.
     */
    public static String getLoginCredentials(DashboardContext ctx){
        String str = "";
        if (ctx != null){
             try {
                 String mapkey = ctx.getPortletId();
                 if ("".equals(mapkey) || null == mapkey){
                     mapkey = "Rommel";
                 } 
                 Map m = new HashMap(); // an empty map is registered under the key
                 ctx.getSharedSessionContext().setAttribute(mapkey, m);
                 str += "saspfs_sessionrequest=" + mapkey +"&";
             } catch (RemoteException re){
                 Logger.error(DashboardUtil.class, "Problem trying to put map on SessionContext while linking to a stored process.", re);
             }
        }
        return str;
    }

    // Creating directory names that do not have invalid chars
    private static String _invalidDirChars = "[\\\\/:*?\"<>|.;\\s]";
    private static String _invalidCharReplace = "_";
    /**
     * Matches backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
     * pipe, dot, semicolon and any whitespace.
     */
    private static Pattern _invalidDirPattern = Pattern.compile(_invalidDirChars);
    
    /**
     * Replaces each such character with one underscore, so the length is kept: "Q1 Sales/East.v2"
     * becomes "Q1_Sales_East_v2". The input must not be null.
     */
    public static String makeValidDirNameString(String inStr){
        String outStr = DashboardUtil._invalidDirPattern.matcher(inStr).replaceAll(_invalidCharReplace);  
        return outStr;
        
    }
    /**
     * Null-safe equality: two nulls are equal, a single null is not, and otherwise equals decides.
     */
    public static boolean isEqual(Object a, Object b) {
        if (a == null)
            return (b == null);
        else if (b == null)
            return false;
        else
            return a.equals(b);
    }
    
    /**
     * Escapes input; <code>"</code> (quotation mark), <code>'</code> (apostrophe),
     * <code><</code> (less-than sign), and <code>></code> (greater-than sign). 
     * @param string
     * @return String - escaped input
     */
    public static String getSimpleHTMLEscape(String string){
    	// Null comes back as null. Example: a<"b' becomes a&lt;&quot;b&#39;.
    	if(string==null) return null;
    	
    	StringBuffer sb = new StringBuffer();
    	
        int n = string.length();
        for (int i = 0; i < n; i++) {
            char c = string.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;  
                case '"':
                    sb.append("&quot;");
                    break;    
                case '\'':
                    sb.append("&#39;"); 
                    break;                    
                default:
                    sb.append(c);
            }
        }

    	return sb.toString();
    }
}

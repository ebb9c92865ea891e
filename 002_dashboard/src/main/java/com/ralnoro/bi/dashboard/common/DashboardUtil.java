/*
 * Static helpers for a dashboard web application. They turn delimited configuration strings into
 * directory lists and expand ${...} system properties along the way. They also list and search
 * files on disk, pick collision-free file names, assemble portlet action URLs with session query
 * parameters, resolve locales and localized strings, escape text, and read, write and parse simple
 * values. Shared static state is the logger, the replaceable DEFAULT_LOCALE and a synchronized
 * counter that keys session maps for makeSessionParamString and getLoginCredentials. Public
 * methods delegate inward: getSearchOrder to resolveSystemProperties, makeUniqueFileName to
 * generateMangledName, isEmpty and the list getIdList to the single-directory getIdList, and every
 * makePortletActionUrl overload to the five-argument form, which calls makeSessionParamString and
 * urlEncodeUtf8.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import flex.messaging.FlexContext;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;

/**
 * DashboardUtil.java contains a variety of supporting methods commonly used
 * by the dashboard.
 *
 */
public class DashboardUtil {

    /**
     * Captured once from the JVM default when the class loads and used by getLocale as its
     * fallback; it is public and not final, so any caller can replace it for all later fallbacks.
     */
    public static Locale DEFAULT_LOCALE = Locale.getDefault();
    
    private static Logger logger = Logger.getLogger(DashboardUtil.class);
    
    /**
     * Caps how many characters generateMangledName counts for the readable prefix; a space, hyphen
     * or underscore counts as two because it is written as two hex digits.
     */
    private static final int UTIL_MAX_FILENAME_LENGTH = 15;
    /**
     * Upper bound of the random suffix in generateMangledName: Math.round(Math.random() * 65535)
     * gives 0 to 65535, written as one to four lowercase hex digits.
     */
    private static final double UTIL_FILENAME_RAND_SPACE = 65535;

    /**
     * getRootFolders method will return the root portal folder for a folderType it is passed. 
     * 
     * @param folders the folder string from config.xml
     * @param folderType the folder type ceck when retrieving the portal root folder
     * @return the root folder for the -folderType- parameter or an empty string
     */
    public static String getRootFolders(String folders, String folderType)
    {
        // Example: with folders "portal=/p,report=/r" and folderType "REPORT", the first entry is
        // skipped and "/r" is returned because the type match ignores case. An entry without "="
        // is a catch-all that is returned at once whatever the type, so its position decides which
        // later entries are ever consulted. Entries that split into more than two parts are
        // skipped.
        String[] foldersByYypes = folders.split(",");

        for (String foldersByYype : foldersByYypes)
        {
            if (foldersByYype != null && foldersByYype.length() != 0)
            {
                String[] parts = foldersByYype.split("=");
                if (parts.length == 1)
                {
                    return parts[0];
                }
                else if (parts.length == 2)
                {
                    if (folderType.equalsIgnoreCase(parts[0]))
                    {
                        return parts[1];
                    }
                }
            }
        }

        // Empty string when no entry matches, including when folders is empty; a null folders
        // throws.
        return "";
    }
    
  
    /**
     * Splits configRoots on ";" and expands each entry until no "${" remains. Example: with system
     * property app.home set to /opt/app, "${app.home}/conf;/etc/dash" yields ["/opt/app/conf",
     * "/etc/dash"]. A null argument gives an empty list; any exception ends the loop and returns
     * the entries gathered so far.
     */
    public static List<String> getSearchOrder(String configRoots) {
        List<String> retDirs = new ArrayList<String>();
        try {
            if (configRoots != null) {
                String[] extDirs = configRoots.split(";");
                for (String extDir : extDirs) {
                    int j = extDir.indexOf("${");
                    while (j > -1) {
                        extDir = resolveSystemProperties(extDir);
                        j = extDir.indexOf("${");
                    }
                    retDirs.add(extDir);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return retDirs;
    }
    
    /**
     * Splits on every run of the characters (, ), $, { and } and drops them. Each remaining piece
     * is looked up as a system property, and the piece itself is kept when no such property
     * exists. Every piece is looked up, not only the bracketed one, and the separator characters
     * vanish even outside a ${...} group. A string without "${" is returned untouched.
     */
    private static String resolveSystemProperties(String dir) {
        int i = dir.indexOf("${");
        if (i == -1) {
            return dir;
        }

        StringBuffer sb = new StringBuffer();
        String[] parts = dir.split("[($\\{)\\}]+");
        for (String part : parts) {
            if (part.length() == 0) {
                continue;
            }
            String thisProp = System.getProperty(part);
            sb.append(thisProp != null ? thisProp : part);
        }
        return sb.toString();
    }
    
    /**
     * fixUserIdForGeneratedPasswordDomain method strips userIds which are flagged
     * as originating in the "generated password domain".  
     * 
     * @param userId the userId to check
     * @return the userId without the generated password domain suffix
     */
    public static String fixUserIdForGeneratedPasswordDomain(String userId) {
        // Only a suffix match triggers the strip; substring cuts at the first occurrence of the
        // marker, so "user1@!*(generatedpassworddomain)*!" becomes "user1". Null is returned as
        // null.
        if (userId != null && 
            userId.endsWith("@!*(generatedpassworddomain)*!")) {
            return userId.substring(
                           0,
                           userId.indexOf("@!*(generatedpassworddomain)*!") );
        }
        return userId;
    }
    
    /**
     * For each base directory, checks dir/store, or dir alone when store is null, and keeps the
     * canonical path with a trailing separator only if it exists, so callers can append file names
     * directly. Output order follows dirs; an exception such as a failing canonical path ends the
     * scan and returns what was collected.
     */
    public static List<String> getDirStrs(String store, List<String> dirs) {
        List<String> retDirs = new ArrayList<String>();
        try {
            for (String dir : dirs) {
                File f;
                if (store == null) {
                  f = new File(dir);
                } else {
                  f = new File(dir, store);
                }
                if (f.exists()) {
                    retDirs.add(f.getCanonicalPath() + File.separator);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return retDirs;
    }

    /**
     * Non-recursive listing of canonical paths for entries in dir whose names end with ext; a null
     * ext matches every entry, subdirectories included. Returns null for a null or non-directory
     * dir but an empty list when nothing matches. Entries whose canonical path fails are logged
     * and skipped.
     */
    public static List<String> getObjectPaths(String dir, final String ext) {
         if (dir == null){
         	return null;
         }
    	
    	 List<String> objectPaths = new ArrayList<String>();
         
         File fdir = new File(dir);
         if (fdir == null || !fdir.isDirectory()){ 
        	 if (logger.isWarnEnabled()) {
        		 logger.warn("No directory: " + dir);
        	 }
        	 return null;
         }
         
         String[] fileNames = fdir.list(new FilenameFilter() {
              public boolean accept(File dir , String name) {
              	return ( ext == null || (name!=null && name.endsWith(ext)));
              }
         });
         if (fileNames == null) {
             fileNames = new String[0];
         }

         for (String fileName : fileNames) {
        	try{
                String path = new File(dir , fileName).getCanonicalPath();
                objectPaths.add(path);
        	}catch(IOException e){
        		if (logger.isWarnEnabled()) {
        			logger.warn("Failed getting path for: " + fileName, e);
        		}
        	}
         }
         
         return objectPaths;   
    }
    
    /**
     * This getObjectPaths variant searches a root directory and all subdirectories
     * for a matching file by filename.  When found, paths for all matching files 
     * are collected and returned.
     * 
     * @param rootDir the top-level directory to search
     * @param matchedName the filename to match (without extension)
     * @param ext the file type (i.e. extension)
     * @return List of paths found for each matching file
     */
    public static List<String> getObjectPaths(String rootDir, final String matchedName, final String ext) {
        if (rootDir == null){
            return null;
        }
       
       List<String> objectPaths = new ArrayList<String>();
       
       File fdir = new File(rootDir);
       
       if (fdir == null || !fdir.isDirectory()) { 
           if (logger.isWarnEnabled()) {
               logger.warn("No directory: " + rootDir);
           }
           return null;
       }
       
       // ext is appended directly, so it must carry its own dot: matchedName "sales" with ext
       // ".xml" matches exactly "sales.xml", case-sensitively.
       final String fname = matchedName + ext;
       
       FilenameFilter matchedFileFilter = new FilenameFilter() {
            public boolean accept(File dir , String name) {
                return (name!=null && name.equals(fname));
            }
       };
 
       FileFilter subDirFilter = new FileFilter() {
           public boolean accept(File dir) {
               return dir.isDirectory();
           }
       };
       
       // Breadth-first walk with subDirs as a FIFO queue. Each pass lists matches in fdir,
       // enqueues its subdirectories, then takes the oldest queued directory. The loop ends when
       // the queue is empty, so matches in shallower directories come first.
       List<File> subDirs = new ArrayList<File>();
       // Get a list of files that match specified filename in this dir.
       // Get subdirs for the current dir.  For each subdir, repeat search.  
       while(true) {
            String[] fileNames = fdir.list(matchedFileFilter);
            if (fileNames == null) {
                fileNames = new String[0];
            }
      
            for (String fileName : fileNames) {
               try{
                   String path = new File(fdir , fileName).getCanonicalPath();
                   objectPaths.add(path);
               }catch(IOException e){
                   if (logger.isWarnEnabled()) {
                       logger.warn("Failed getting path for: " + fileName, e);
                   }
               }
            }

            File[] dirs = fdir.listFiles(subDirFilter);
            if (dirs != null && dirs.length > 0) {
                // add to list of dirs to check 
                for (File _dir : dirs) {
                    subDirs.add(_dir);
                }
            }
            if (subDirs.size() == 0) {
                break;
            }
            fdir = subDirs.remove(0);
       }
       return objectPaths;   
    }
    
    /**
     * Returns the absolute path of path if it is a directory, else that of the part before its
     * last separator if that is a directory, else null. Example: "/data/store/report.xml" with
     * /data/store present returns "/data/store". pos must exceed 0, so "/report.xml", whose only
     * separator leads, returns null.
     */
    public static String verifyFolder(String path) {
        if (path == null) return null;
        File dir = new File(path);
        if (dir.isDirectory()) {
            return dir.getAbsolutePath();
        } else {
            int pos = path.lastIndexOf(File.separator);
            if (pos > 0) {
                String folder = path.substring(0, pos);
                dir = new File(folder);
                if (dir.isDirectory()) {
                    return dir.getAbsolutePath();
                }
            }
        }
        return null;
    }
    
    /**
     * Compares paths ignoring case and tolerating one trailing separator on either side. Example
     * with "/": "/A/b" and "/a/B/" differ in length by one, so "/A/b/" is compared and matches.
     * Lengths differing by two or more never match, and a one-character difference that is not the
     * separator gives false.
     */
    public static boolean isEqualPath(String path1, String path2, String pathSeparator) {
        
        if (path1 == null || path2 == null) return false;
        
        int l1 = path1.length();
        int l2 = path2.length();
        
        if (l1 == l2) {
           return path1.equalsIgnoreCase(path2);
        } else {
            if (l1 > l2) {
                if ( (l1 - l2) > 1) {
                    return false;
                } else {
                    return path1.equalsIgnoreCase(path2 + pathSeparator);
                }
            } else {
                if ( (l2 - l1) > 1) {
                    return false;
                } else {
                    return path2.equalsIgnoreCase(path1 + pathSeparator);
                }
            }
        }
    }
    
    /**
     * Appends extension unless path already ends with it, ignoring case: "Report.XML" with ".xml"
     * is kept, "Report" becomes "Report.xml". A null argument throws.
     */
    public static String createProperFileWithExtension(String path, String extension) {
        return path.toLowerCase().endsWith(extension.toLowerCase()) 
                ? path 
                : path + extension;
    }  
    
    /**
     * Builds a short lowercase token followed by random hex digits. Letters and digits are copied
     * lowercased, and a space, hyphen or underscore is written as its two-digit hex code:
     * "My-Report" gives "my2dreport" plus up to four random hex digits. Any other character,
     * non-ASCII letters included, discards the prefix and uses the hex of objectName.hashCode()
     * instead. A null name yields only the random suffix.
     */
    public static String generateMangledName(String objectName) {
         
        logger.debug("Mangling: " + objectName);
        
        StringBuffer newStr = new StringBuffer();
        boolean bUseHash = false;
          
        if(objectName != null){
            int j = 0;
            // i walks the input and j the output budget; the loop stops once either reaches 15.
            // The prefix can therefore reach 16 characters when a separator is copied last, and a
            // disallowed character after the fifteenth input position is never seen, so it does
            // not trigger the hash.
            for( int i = 0; i<objectName.length() && i<UTIL_MAX_FILENAME_LENGTH && j<UTIL_MAX_FILENAME_LENGTH;i++,j++){
               char ch = objectName.charAt(i);
               if ( ((ch >= 'A') && (ch <= 'Z')) ||((ch >= 'a') && (ch <= 'z')) || ((ch >= '0') && (ch <= '9'))){
                    newStr.append(Character.toLowerCase(ch));
               }else if ((ch == ' ') || (ch == '-') || (ch == '_')){
                    newStr.append(Integer.toHexString(ch));
                    j++;
               }else{
                    bUseHash = true;
                    break;
               }
            }
            if(bUseHash) {
                newStr = new StringBuffer();
                newStr.append(Integer.toHexString(objectName.hashCode()));
            }
         }
         

         // The random suffix makes repeated calls for the same name differ, which
         // makeUniqueFileName relies on when a candidate already exists.
         double randomNum = Math.random();
         randomNum = Math.round(randomNum*UTIL_FILENAME_RAND_SPACE);
         newStr.append(Integer.toHexString((int)randomNum).toLowerCase());
         
         logger.debug("after mangling: " + newStr.toString());
         
         return newStr.toString();
    }
    
    /**
     * Returns the request parameter form-encoded as UTF-8, so spaces become "+"; an absent
     * parameter gives "" rather than null.
     */
    public static String getFlashvar(HttpServletRequest request, String name) {
        try {            
            String value = request.getParameter(name);
            if (value == null) {
                value = "";
            } else {
                value = URLEncoder.encode(value, "UTF-8");
            }            
            return value;
            
        } catch (UnsupportedEncodingException e) {
            // we cannot recover from this
            logger.error(e);            
            return "";
        }
    }
    
    public static void setPersistedName(DashboardFrameworkEntity object, String name) {
        object.setPersistedName(name);
    }
    
    public static String getPersistedName(DashboardFrameworkEntity object) {
        return object.getPersistedName();
    }
    
    /**
     * Renames path to path + ".inactive", first deleting any earlier .inactive copy so the rename
     * has a free target. Does nothing if path does not exist; a failed rename is only logged at
     * debug level.
     */
    public static void deactivateFile(String path) {
        File oldFile = new File(path);
        File newFile = new File(path + ".inactive");
        
        if (oldFile.exists()) {
            if (newFile.exists()) {
                newFile.delete();
            }
            
            if (!oldFile.renameTo(newFile)) {
                logger.debug("dactivating file: " + path + " failed");
            }
        }
    }
    
    /**
     * getUserDashboardContextForService builds a DashboardContext object from the
     *   HttpServletRequest of the current web service MessageContext.
     * @return the user's DashboardContext, or null on failure
     */
    public static DashboardContext getUserDashboardContextForService(){
        // Takes the servlet request that Axis2 stored in the current MessageContext and asks
        // DashboardServices for its context. Any exception, including when no Axis2 call is active
        // on this thread, is logged at debug level and turns into null.
        try {
            DashboardServices svcs = DashboardServices.getInstance();
            MessageContext context = MessageContext.getCurrentMessageContext();
            HttpServletRequest req = (HttpServletRequest)context.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
            DashboardContext ctx = svcs.getDashboardContext(req);
            
        	// Rebinds Flex's thread-local request to the Axis2 request when they differ. Later
        	// FlexContext.getHttpRequest() calls on this thread, such as getLocale, then see the
        	// request that produced the context.
        	HttpServletRequest request = FlexContext.getHttpRequest();

        	if (request != req){
        		// make sure FlexContext.getHttpRequest() returns the correct HttpServletRequest in Flex service calls
        		FlexContext.setThreadLocalHttpRequest(req);
        	}
            return ctx;
        } catch ( Exception e ) {
            logger.debug("Exception getUserDashboardContextForService: " + e.getMessage(), e );
            return null;
        }
    }
    
    /**
     * getUserDashboardContextForFlexService builds a DashboardContext object from the
     *   HttpServletRequest of the current Flex call.
     * @return the user's DashboardContext, or null on failure
     */
    public static DashboardContext getUserDashboardContextForFlexService(){
        // Same lookup as getUserDashboardContextForService, but the request comes directly from
        // FlexContext and nothing is rebound; failures return null.
        try {
            DashboardServices svcs = DashboardServices.getInstance();
        	HttpServletRequest request = FlexContext.getHttpRequest();
    		return svcs.getDashboardContext(request);
        } catch ( Exception e ) {
            logger.debug("Exception getUserDashboardContextForService: " + e.getMessage(), e );
            return null;
        }
    }
    
    /**
     * Names, not paths, of the immediate subdirectories of storePath in the order File.list
     * returns them. Returns null when storePath is not an existing directory and an empty list
     * when it has none; a null storePath throws.
     */
    public static List getStoreDirNames(String storePath){
    	
    	File f = new File(storePath);
    	
    	if (f.exists() && f.isDirectory()){
    		ArrayList names = new ArrayList();
    		
    		String[] children = f.list();
    		
    		for (int i=0; (children != null) && (i<children.length); i++){
    			String childDirName = children[i];
    			File childF  = new File(f, childDirName);
    			if (childF.exists() && childF.isDirectory()){
    				names.add(childDirName);
    			}
    		}
    		return names;
    	} else {
    		return null;
    	}
    }
    
    /**
     * Asks generateMangledName for candidates until one names no existing file in baseDirStr,
     * relying on the random suffix to change each attempt. The returned name carries no extension,
     * and the method creates no file.
     */
    public static String makeUniqueFileName ( String baseDirStr, String fileExt, String srcName) throws UniqueFileNameException{
    	
    	if (baseDirStr == null){
    		throw new UniqueFileNameException("baseDirStr is null");
    	}
    	
    	File dir = new File(baseDirStr);
    	if (!dir.isDirectory()){
    		throw new UniqueFileNameException("baseDirStr: " + baseDirStr + " isn't a directory");    		
    	}
    	String newFileName = null;
    	File newFile;
      do{

    		newFileName = DashboardUtil.generateMangledName(srcName);
      
   		newFile = new File(dir, newFileName);
      logger.debug("Looking for file name for " + srcName);

    	}while ( newFile.exists() );
    	return newFileName;    		    
    }

    /**
     * True when no directory yields an id for ext; entries that are not directories count as
     * empty. Stops at the first directory that has any id.
     */
    public static boolean isEmpty(List dirStrs, String ext) {
        for (int i=0; i<dirStrs.size(); i++) {
            List ids = getIdList((String)dirStrs.get(i), ext);
            if (ids != null && ids.size() > 0) {
                return false;
            }
        }
        return true;
    }
    
	/**
	 * Concatenates ids from every directory in order and skips entries that are not directories;
	 * duplicates across directories are kept.
	 */
	public static List getIdList(List dirStrs, String ext) {
		ArrayList idList = new ArrayList();
		for (int i=0; i<dirStrs.size(); i++) {
			List ids = getIdList((String)dirStrs.get(i), ext);
			if (ids != null) {
				idList.addAll(ids);
			}	
		}
		return idList;
	}
	
	/**
	 * Returns null, not an empty list, when dirStr is not a directory, which is why both callers
	 * check for null. ext is given without its dot.
	 */
	public static List getIdList(String dirStr, final String ext) {
		ArrayList idList = new ArrayList();
		 
		File dir = new File(dirStr);
		
		if (dir == null || !dir.isDirectory()){ 
        	logger.debug("No directory: " + dirStr);
        	return null;
        }
		
		String[] fileNames = dir.list(new FilenameFilter() {
		 public boolean accept(File dir , String name) {
		 	return (name!=null && name.endsWith("." + ext));
		 }
		});
		
		// The id is the file name up to the extension
		for (int i=0; (fileNames != null) && (i<fileNames.length); i++) {
			// The id is the text before the first "." + ext: with ext "dash", "sales.dash" gives
			// "sales" and "a.dash.b.dash" gives "a".
			String id = fileNames[i].substring(0, fileNames[i].indexOf("." + ext));
			idList.add(id);
		}

		return idList;
	}	
    
    
    /**
     * Iframe form: copies request parameters, adds session ids and registers a session map,
     * because forIframe overrides the noSesParams short-circuit.
     */
    public static String makeIFramePortletActionUrl(DashboardContext ctx, String action){
    	return makePortletActionUrl(ctx, action, true, true, true);
    }
    
    /**
     * Chains to includeAllRequestParams false, forIframe false and noSesParams true, so neither
     * request parameters nor session ids are added.
     */
    public static String makePortletActionUrl(DashboardContext ctx, String action){
    	return makePortletActionUrl(ctx, action, false);
    }
    
    /**
     * With forIframe false the copy condition in the five-argument form is never met, so even
     * includeAllRequestParams true adds no request parameters here, and noSesParams true
     * suppresses the session ids.
     */
    public static String makePortletActionUrl(DashboardContext ctx, String action, boolean includeAllRequestParams){
    	return makePortletActionUrl(ctx, action, includeAllRequestParams, false, true);
    }

    /**
     * Builds portletRoot + action + ".do?" and appends query pairs that each end in "&", so the
     * result always ends with "?" or "&". Example: root "/app/" and action "list" give
     * "/app/list.do?" before parameters. A null context returns null.
     */
    public static String makePortletActionUrl(DashboardContext ctx, String action, boolean includeAllRequestParams, boolean forIframe, boolean noSesParams){
        if(ctx == null){
            return null;
        }
        String portletRoot = ctx.getPortletRoot();
        String actionCall = portletRoot + action + ".do?";
        actionCall = actionCall + DashboardUtil.makeSessionParamString(ctx, noSesParams, forIframe);
        HttpServletRequest request = ctx.getHttpServletRequest();
        Enumeration enumer = request.getParameterNames();
        String paramName = null;
        String paramVal = null;
        if(includeAllRequestParams){
            while(enumer.hasMoreElements()){
                paramName = (String)enumer.nextElement();
                paramVal = request.getParameter(paramName);
                // Request parameters are copied URL-encoded only when forIframe is true, and the
                // four session-related names are skipped because makeSessionParamString supplies
                // them. Only the first value of a multi-valued parameter is kept.
                if(!paramName.equals("saspfs_http_root") && !paramName.equals("saspfs_sessionid") && !paramName.equals("com.ralnoro.bip.sessionid") && forIframe && !paramName.equals("saspfs_sessionrequest")){
                    actionCall = actionCall +  urlEncodeUtf8(paramName) + "=" + urlEncodeUtf8(paramVal) + "&";
                }
            }
        }
       
        // If the app is under a jsr168 portlet, make the url absolute and add the jsr168 params
		String jsr168 = request.getParameter("jsr168");
		
		if ( jsr168 != null ) { 
			
	        String scheme = request.getScheme();
	        if (!actionCall.startsWith(scheme)) {
	        	// Add server and port to the call
	            int i = request.getServerPort();
	            String port = ((i == -1) || (i == 80)) ? "" : ":" + String.valueOf(i), 
                	                                   urlLet = scheme + "://" + request.getServerName() + port;   
	            actionCall = urlLet + actionCall;
	        }
		    
			// The jsr168 pair and the saspfs_sessionrequest marker are added only if "jsr168"
			// appears nowhere in the URL yet, for instance from a copied request parameter, so
			// they are not duplicated.
			if (actionCall.indexOf("jsr168") < 0) {
				// Then add jsr168 params required for jsr168 portlet
				actionCall += "jsr168=" + urlEncodeUtf8(jsr168) + "&" 
				+ "saspfs_sessionrequest" + "=" + "jsr168request" + "&";
			}
		}

        return actionCall;
    }
    /**
     * noop is true and forIframe false, so this form always returns "".
     */
    public static String makeSessionParamString(DashboardContext ctx){
    	return makeSessionParamString(ctx, true, false);
    }

    /**
     * noop is false, so this form never short-circuits; forIframe also registers a session map.
     */
    public static String makeSessionParamString(DashboardContext ctx, boolean forIframe){
    	return makeSessionParamString(ctx, false, forIframe);
    }

    /**
     *	 makeSessionParamString returns the saspfs session parameters formatted as a url query string 
     * @return Session param string.
     */
    public static String makeSessionParamString(DashboardContext ctx, boolean noop, boolean forIframe){
        StringBuffer actionCall = new StringBuffer();

        // put the session ids in the controller call url
        if (noop && !forIframe) {
            // noop suppresses everything unless forIframe is set. Otherwise each non-null id is
            // appended unencoded as name=value&, and null ids are left out.
            return "";
        }
        String rootSessionId = ctx.getSaspfsRootSessionId();
        if(rootSessionId != null){
	        actionCall.append("saspfs_http_root=");
	        actionCall.append(rootSessionId);
	        actionCall.append("&");          	
        }
        String saspfsSessionId = ctx.getSaspfsSessionId();
        if(saspfsSessionId != null){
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
        if(forIframe){
            try{
                String mapkey = ctx.getPortletId();
                if(("".equals(mapkey)) || (null==mapkey)) {
                    // Without a portlet id the key becomes the fixed prefix plus the next
                    // process-wide counter value, so successive calls get distinct keys.
                    mapkey = "Rommel" + getNextSessionMapInt();              
                }                
                // A new empty map is stored under the key in the shared session context, replacing
                // any map already there, and the key is sent as saspfs_sessionrequest. A
                // RemoteException is logged and the pair is left out.
                Map m = new HashMap();
                ctx.getSharedSessionContext().setAttribute(mapkey, m);
	            actionCall.append("saspfs_sessionrequest=");
	            actionCall.append(mapkey);
	            actionCall.append("&");

            }catch(java.rmi.RemoteException re){
                logger.error("Problem trying to put map on SessionContext while generating portlet url.", re);
            }
        }
        
        return actionCall.toString();
    }
    
	/**
	 * Locale of the current Flex request; any Throwable, including having no Flex request on this
	 * thread, falls back to DEFAULT_LOCALE.
	 */
	public static Locale getLocale() {
		try {
			return FlexContext.getHttpRequest().getLocale();
		} catch (Throwable t) {
			return DEFAULT_LOCALE;
		}
	}
	
	/**
	 * getLocaleFromString generates a valid Locale from the formats defined by the formatted String representation
	 * of a Locale.  Acceptable String formats for a Locale are as follows ("" represents an empty String and not a 
	 * null value:
	 * 
	 * <ul>
	 * 	 <li>language</li>
	 * 	 <li>language_country</li>
	 * 	 <li>language_country_variant</li>
	 * </ul>
	 * 
	 * where language, country and variant can be any valid String.
	 * 
	 * @param localeStr the formatted String representation of the Locale
	 * @return the valid Locale or null if none could be parsed 
	 */
	public static Locale getLocaleFromString( String localeStr ) {
		
		// Examples: "fr" gives fr, "en_GB" gives en_GB, and "en_GB_X" gives variant "X". In
		// "en_GB_X_Y" the variant is "X_Y" because only the first two underscores split. Empty
		// pieces give null: "en_", "_GB" and "".
		if ( localeStr == null )
			return null;
		
		Locale l = null;
		
		String language = null;
		String country = null;
		String variant = null;
		
		int p = localeStr.indexOf("_");
		
		if ( p >= 0 ) {
			// Then either language_country or language_country_variant
			language = localeStr.substring( 0, p );
			country = localeStr.substring( p + 1 );
			
			p = country.indexOf("_");

			if ( p >= 0 ) {
				// Then language_country_variant
				variant = country.substring( p + 1 );
				country = country.substring( 0, p );
				
				if ( language != null 	&& !"".equals( language ) && 
					 country != null 	&& !"".equals( country ) &&
					 variant != null 	&& !"".equals( variant ) ) {
					l = new Locale( language, country, variant );
				}				
			}
			else {
				// Then language_country
				if ( language != null 	&& !"".equals( language ) && 
				     country != null 	&& !"".equals( country ) ) {
					l = new Locale( language, country );
				}				
			}					
		}
		else {
			// Then language only
			language = localeStr;
			if ( language != null && !"".equals( language ) ) {
				l = new Locale( language );
			}						
		}
				
		if ( l == null )
		{
		    return l;
		}
		
		// Double check for errors
		if ( language != null && !l.getLanguage().equals( language ) ) {
			return null;
		}

		if ( country != null && !l.getCountry().equals( country ) ) {
			return null;
		}

		// Can't do anything about variant since above Locale is valid in any case!
		
		return l;
	}
		
	/**
	 * Looks key up in the AppResources bundle for locale, with the usual ResourceBundle fallback
	 * to parent locales. If the bundle or key cannot be found, the error is logged and the key
	 * itself is returned. A null locale throws.
	 */
	public static String getLocalizedString(String key, Locale locale){
		try{
			ResourceBundle dboardBundle = ResourceBundle.getBundle("com/ralnoro/bi/dashboard/i18n/AppResources", locale);
			if (dboardBundle == null){
				return key;
			}else{
				return dboardBundle.getString(key);
			}
		}catch(MissingResourceException e){
		    logger.error("Couldn't get localized string for: " + key + ", locale: " + locale);
			return key;
		}
	}
	
	/**
	 * Copies into a new array and sorts that with the locale-aware comparator, leaving
	 * unsortedList untouched. The result is a fixed-size list backed by the array, so add and
	 * remove throw. Null in, null out.
	 */
	public static List<? extends DashboardFrameworkEntity> sortByLocalizedName( List<? extends DashboardFrameworkEntity> unsortedList, Locale locale ) {
		
		if ( unsortedList == null )
			return null;
		
		DashboardFrameworkEntity[] array =  unsortedList.toArray( new DashboardFrameworkEntity[ unsortedList.size() ] );
		Arrays.sort( array, new DashboardFrameworkEntityComparator( locale ) );
		return Arrays.asList( array );
	}
  
    /**
     * Properties form of getSearchOrder: reads the "DashboardConfig" property and expands it the
     * same way; an absent property gives an empty list.
     */
    public static List getSearchOrder(Properties props){
        ArrayList retDirs = new ArrayList();
        try{
            String configRoot = props.getProperty("DashboardConfig");
            if(configRoot != null){
                String[] extDirs = configRoot.split(";");
                for(int i=0; i<extDirs.length;i++){
                    String extDir = extDirs[i];
                    int j = extDir.indexOf("${");
                    while(j>-1){
                        extDir = resolveSystemProperties(extDir);
                        j = extDir.indexOf("${");
                    }
                    retDirs.add(extDir);
                }
            }
        }catch(Exception e){
            // ignore
        }
        return retDirs;
    }

    
    /**
     * Keeps the sort for each guid in the session under guid + "_sort". Trace: "name" with nothing
     * stored stores "name"; "name" again stores "namedescending"; a third "name" stores "name". No
     * sort parameter returns the stored value, and "reset" clears it to "".
     */
    public static String getSortMode(HttpServletRequest request,String guid ) {
        HttpSession session = request.getSession(); 
        String sort = request.getParameter("sort");
        if (sort != null && sort.equals("reset")) {
            session.setAttribute(guid + "_sort",""); 
            return "";
        }
    
        String oldSort = (String)session.getAttribute(guid + "_sort"); 
        if (sort == null && oldSort != null) {
            return oldSort;
        }
        if (sort == null) {
            sort = "";
        }
        // The suffix is added only when the stored value starts with the requested column, so
        // switching columns starts ascending. A stored value already ending in "descending" blocks
        // the suffix, which flips back to ascending.
        if (oldSort != null && oldSort.startsWith(sort)&& !oldSort.endsWith("descending")) {
            sort = sort + "descending";
        }
        session.setAttribute(guid + "_sort",sort); 
        return sort;
    }
    
    /**
     * The getImagePath method constructs the fully qualified path for an image.  The image is
     * appended to the path of the theme images.
     *
     * @param request HttpServletRequest object
     * @param image the name of the image to add
     * @param doFullPath unused
     * @return the image path
     */
    public static String getImagePath(HttpServletRequest request, String image, boolean doFullPath){
        // A failing theme lookup is swallowed, so the result may be just the image name; a null
        // image yields only the theme path.
        StringBuffer result = new StringBuffer();
        try{
            result.append(com.ralnoro.framework.webapp.helpers.ThemeHelper.getThemePath("IMAGE", true, request));
        }catch (Exception te){
        }

        if (image != null){
            result.append(image);
        }
        return result.toString();
    }
    
    public static String getImagePath(HttpServletRequest request, String image){
        return getImagePath(request, image, true);
    }
    
    /**
     * Form-encodes in UTF-8, so a space becomes "+". Null stays null, and if encoding fails the
     * input comes back unchanged.
     */
    public static String urlEncodeUtf8(String str) {
        if (str == null) return null;
        try {
          str = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {}
        return str;
    }

    /**
     * The cleanXmlString method cleans of xml special characters from a string.
     *
     * @param str - the string
     * @return the cleaned string
     */
    public static String cleanXmlString(String str) {
        // "&" is replaced first so the ampersands of the entities added afterwards are not escaped
        // again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        if (str != null) {
            str = str.replace("&", "&amp;");
            str = str.replace("<", "&lt;");
            str = str.replace(">", "&gt;");
            str = str.replace("'", "&#39;");
            str = str.replace("\"", "&quot;");
        }
        return str;
    }   


    /**
     * Builds the two single sign-on pairs without encoding; a null id is written as the text
     * "null", and a null context gives "".
     */
    public static String getSsoParamString(DashboardContext ctx){
        String str = "";
        if(ctx != null){
            str = "com.ralnoro.bip.sessionid=" + ctx.getBipSessionId() + "&";
            str = str + "saspfs_sessionid=" + ctx.getSaspfsSessionId() + "&";
        }
        return str;
    }

    /**
     * Shared by all threads and advanced only through the synchronized getNextSessionMapInt, so
     * concurrent callers never receive the same number.
     */
    private static long sessionMapCount = 0;
    private static synchronized long getNextSessionMapInt(){
        return ++sessionMapCount;
    }

    /**
     * Same session-map registration as the iframe branch of makeSessionParamString, but returns
     * only the saspfs_sessionrequest pair. A RemoteException or a null context gives "".
     */
    public static String getLoginCredentials(DashboardContext ctx){
        String str = "";
        if(ctx != null){
            try{
                String mapkey = ctx.getPortletId();
                if(("".equals(mapkey)) || (null==mapkey)) {
                    mapkey = "Rommel" + getNextSessionMapInt();              
                }
                Map m = new HashMap();
                ctx.getSharedSessionContext().setAttribute(mapkey, m);
                str =  "saspfs_sessionrequest=" + mapkey + "&";
            }catch(java.rmi.RemoteException re){
                logger.error("Problem trying to put map on SessionContext while linking to a stored process.", re);
            }
        }
        return str;
    }

    private static String _invalidDirChars = "[\\\\/:*?\"<>|.;\\s]";
    private static String _invalidCharReplace = "_";
    private static Pattern _invalidDirPattern = Pattern.compile(_invalidDirChars);
    
    /**
     * Replaces each backslash, slash, colon, asterisk, question mark, double quote, angle bracket,
     * pipe, dot, semicolon or whitespace character with one underscore. For example, "Q1 Sales.v2"
     * becomes "Q1_Sales_v2". The pattern is compiled once and shared; a null input throws.
     */
    public static String makeValidDirNameString(String inStr){
        return _invalidDirPattern.matcher(inStr).replaceAll(_invalidCharReplace);
    }
    
    /**
     * Null-safe equality: two nulls are equal, exactly one null is not, otherwise a.equals(b)
     * decides.
     */
    public static boolean isEqual(Object a, Object b) {
        if (a != null) {
            if (b == null) return false;
            return a.equals(b);
        } else {
            return b == null;
        }
    }

    /**
     * Escapes <, >, ' and " but leaves "&" as is, unlike cleanXmlString, so existing entities such
     * as "&amp;" pass through unchanged.
     */
    public static String getSimpleHTMLEscape(String string) {
        
        if (string == null) {
            return null;
        }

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
            case '\'':
              sb.append("&#39;");
              break;
            case '"':
              sb.append("&quot;");
              break;
            default:
              sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Splits on dots, lowercases each piece, capitalizes its first letter and drops the dots.
     * Trace: "SALES.REGION.east" gives "S"+"ales", "R"+"egion", "E"+"ast" = "SalesRegionEast".
     * Empty pieces vanish, so "a..b" gives "AB" and "ab." gives "Ab".
     */
    public static String getProperCaseObjectName(String text) {
        if (text == null) return null;
        String lowerCaseText = text.toLowerCase();
        StringBuffer properCaseTextBuffer = new StringBuffer();
        
        int lastPos = 0;
        int tlen = text.length();
        
        while (lastPos < tlen){
            int pos, len;
            // A dot at the current position is not capitalized; the following indexOf finds it
            // with zero length and just steps past it.
            if (lowerCaseText.charAt(lastPos) != '.'){
                properCaseTextBuffer.append(lowerCaseText.substring(lastPos, ++lastPos).toUpperCase());
            }
            if ((pos = lowerCaseText.indexOf(".", lastPos)) >= 0){
                if ((len = (pos - lastPos)) > 0){
                    properCaseTextBuffer.append(lowerCaseText.substring(lastPos, lastPos + len));
                }
                lastPos = pos + 1;    
            } else {
                if (lastPos < tlen) {
                    properCaseTextBuffer.append(lowerCaseText.substring(lastPos));
                }
                break;
            }
        }
        return properCaseTextBuffer.toString();
    }

    /**
     * Formats as two-digit day, English three-letter month and four-digit year, then ":" and
     * 24-hour time, always in GMT whatever the server zone. A new SimpleDateFormat is built per
     * call because instances are not thread-safe.
     */
    public static String formatDateForMetadataSearch(java.util.Date date){
        if (date == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }
    
    /**
     * Returns the file as bytes, or null when fileName is not an existing regular file or reading
     * fails; failures are logged, not thrown. The stream is closed again in finally even after an
     * error.
     */
    public static byte[] readBytesFromFile(String fileName) { 
        byte[] bytes = null;
        
        BufferedInputStream bis = null;
        try {
            File file = new File(fileName);
            if (file != null && file.exists() && file.isFile()) {
                bis = new BufferedInputStream(new FileInputStream(fileName));
                bytes = new byte[(int)file.length()];
                bis.read(bytes); 
                bis.close();
            } else {
                logger.warn("Failed reading file - Invalid filename " + fileName);
            }
        } catch (IOException e) {
            logger.warn("Failed reading file " + fileName, e);
        } finally {
            if (bis != null) {
                try{
                    bis.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        return bytes;
    }
    
    /**
     * Decodes with the platform default charset; null when the file could not be read.
     */
    public static String readStringFromFile(String fileName) {
        String s = null;
        byte[] bytes = readBytesFromFile(fileName);
        if (bytes != null) {
            s = new String(bytes);
        }
        return s;
    }
    
    /**
     * Creates or overwrites fileName with s in the platform default charset; a null s writes an
     * empty file. IO errors are logged, not thrown.
     */
    public static void writeStringToFile(String s, String fileName) { 
        BufferedWriter writer = null;
        if (s == null) {
            s = "";
        }
        try {
            writer = new BufferedWriter(new FileWriter(fileName));
            writer.write(s);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            logger.warn("Failed writing file " + fileName, e);
        } finally {
            if (writer != null) {
                try{
                    writer.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Deletes only existing regular files; a directory or absent path is logged as a warning and
     * left alone.
     */
    public static void deleteFile(String fileName) {
        try {
            File file = new File(fileName);
            if (file != null && file.exists() && file.isFile()) {
                file.delete();
            } else {
                logger.warn("Failed deleting file - Invalid filename " + fileName);
            }
        } catch (Exception e) {
            logger.warn("Failed deleting file " + fileName, e);
        }
    }

    /**
     * Parses numbers typed with either dot or comma conventions; formatter must be a
     * DecimalFormat. When both separators occur and the grouping one comes last, their roles are
     * swapped. A US formatter turns "1.234,56" into "1234.56", a German one turns "1,234.56" into
     * "1234,56", and both parse to 1234.56. A lone grouping character is read as a decimal point:
     * US "1,5" gives 1.5.
     */
    public static double convertStringToDouble(NumberFormat formatter, String str) {
        char decChar = ((DecimalFormat)formatter).getDecimalFormatSymbols().getDecimalSeparator();
        int decPos = str.lastIndexOf(String.valueOf(decChar));
        boolean isDec = (decPos >= 0);
        // A literal dot must be escaped for replaceAll's regex; in the replacement string the same
        // "\\." yields a plain dot.
        String decStr = (decChar == '.') ? "\\." : String.valueOf(decChar);
        
        char sepChar = ((DecimalFormat)formatter).getDecimalFormatSymbols().getGroupingSeparator();
        int sepPos = str.lastIndexOf(String.valueOf(sepChar));
        boolean isSep = (sepPos >= 0);
        String sepStr = (sepChar == '.') ? "\\." : String.valueOf(sepChar);
        
        String newStr = null;
        if (isDec && isSep) {
            // Found both. 
            if (sepPos > decPos) {
                // Found in this order: <DecimalSeparator><GroupingSeparator>. A hint this is not an US or UK number.
                // Likely a European, so go switch separator by switching comma with dots.
                newStr = str.replaceAll(decStr, "").replaceAll(sepStr, decStr);
            } else {
                // Found in this order: <GroupingSeparator><DecimalSeparator>. A hint this is an US or UK number.
                // Don't switch comma with dots.
                newStr = str;
            }
        } else if (isSep) {
            newStr = str.replaceAll(sepStr, decStr);
        } else if (!isDec && str.lastIndexOf(".") >= 0) {
            newStr = str.replaceAll("\\.", decStr);
        } else {
            newStr = str;
        }
       
        double result;
        try {
            // NumberFormat.parse stops at the first character it cannot use, so trailing text is
            // ignored rather than causing a failure.
            result = formatter.parse(newStr).doubleValue();
        } catch (ParseException e) {
            // On a parse failure one more attempt rewrites the separators. If that fails too,
            // Double.valueOf parses the original string and throws NumberFormatException on text
            // it cannot read.
            if (decStr == ",") {
                newStr = newStr.replaceAll(",", "").replace('.', ',');
            } else {
                newStr = newStr.replaceAll("\\.", "").replace(',', '.');
            }
            try {            
                result = formatter.parse(newStr).doubleValue();
            } catch (ParseException e1) {
                // last resort
                result = Double.valueOf(str);
            }
        }
        return result;
    }

}

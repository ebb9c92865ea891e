package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class WebServicesUtils {
    private static Logger logger = Logger.getLogger(WebServicesUtils.class);
	/**
	 * Entry order follows the map's iteration order; an empty map yields a zero-length array.
	 */
	public static MapEntryObject[] convertMapToMapEntry(Map<String, String> conv) {
		MapEntryObject[] result = new MapEntryObject[conv.size()];
		Set<Entry<String, String>> keyValueSet = conv.entrySet();
		int i = 0;
		for(Entry<String, String> item : keyValueSet) {
		  MapEntryObject mapEntryObject = new MapEntryObject(item.getKey(), item.getValue());
		  if(logger.isDebugEnabled()) {
		    logger.debug(mapEntryObject.toString());
		  }
		  result[ i++ ]= mapEntryObject;
		}
		return result;
	}
	
	/**
	 * Keys and values must be non-null, because toString is called on each; duplicate keys keep
	 * the last value.
	 */
	public static Map<String, String> convertMapEntryToMap(MapEntryObject[] conv) {
		Map<String, String> szMap= new HashMap<String, String>();
		
		for (int i = 0; i < conv.length; i++) {
			szMap.put(conv[i].getKey().toString(), conv[i].getValue ().toString());
			if(logger.isDebugEnabled()) {
			  logger.debug( "convertMapEntryToMap mapEntryObject=" + conv[i].toString() );
			}
		}
		return szMap;
	}
	
	/**
	 * Reads a class path resource file and returns its bytes Base64 encoded (chunked).
	 * @param szFileName the resource name
	 * @return the encoded file contents, or "" if the resource is not found or is too large to read
	 */
	public static String getFileAsString(String szFileName)  {
		byte[] bytes = null;
		try {
		  if(logger.isDebugEnabled()) {
		    logger.debug( "in getFileAsString szFileName="  + szFileName );
		  }
			WebServicesUtils szWebServicesUtils = new WebServicesUtils();
			
			// The name is resolved relative to this class's package unless it starts with "/".
			URL propUrl=szWebServicesUtils.getClass().getResource(szFileName);
			if(propUrl == null) {
				return "";
			}
			// A connection reads a file and an entry of a jar on the class path alike.
			URLConnection connection = propUrl.openConnection();
			InputStream is = connection.getInputStream();
			DataInputStream dIs= new DataInputStream(is);
			// Get the size of the file
			long length = connection.getContentLengthLong();
			
			// The length is a long, but a Java array holds at most Integer.MAX_VALUE bytes.
			if (length > Integer.MAX_VALUE) 			{
				logger.error("File too Large");
				return "";
			}
	 
			// Create the byte array to hold the data
			bytes = new byte[(int)length];
	 
			// Read in the bytes
			try	{
			  dIs.readFully(bytes);
			  dIs.close();
			  is.close();
			} catch ( IOException ioE){
		    logger.error(ioE);
			}
		} catch (IOException feF ){
		  logger.error(feF);
		}

		// If reading failed before the array was allocated, bytes is still null when it is encoded
		// here.
		return toString(Base64.encodeBase64Chunked(bytes));
	}
	
	/**
	 * Translate the bytes in an array into a String, one character per byte. 
	 * @param bytes the bytes to translate
	 * @return the resulting String
	 */
	public static String toString (byte [] bytes) {
    
    StringBuilder sb= new StringBuilder (bytes.length);
    
    for (byte b: bytes){
      sb.append(Character.toString ((char)b));
    }
    
    return sb.toString ();
  }

}

package com.ralnoro.bi.dashboard.xmlbind.impl.util;

import com.ralnoro.portal.metadataOperations.SearchMetadataFacade;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public class SBIPUrlUtil {
	public static String convertPathToSBIPUrl(UserContextInterface userContext, RepositoryInterface repository, String path, String type) throws RemoteException {
		if(path.toLowerCase().startsWith("sbip://")) {
			return path;
		}else {
			return "SBIP://" + (path.startsWith("/")? (repository.getISName() + path):path) + "(" + type + ")";	
		}
	}	
	
	public static String convertSBIPUrlToPath(UserContextInterface userContext, String sbipUrl) throws RemoteException {
		if(!sbipUrl.toLowerCase().startsWith("sbip://")) {
			return sbipUrl;
		}else {
			sbipUrl = sbipUrl.substring(7);
			// The suffix is cut at the last "(" only when the URL ends with ")".
			return sbipUrl.endsWith(")")? sbipUrl.substring(0, sbipUrl.lastIndexOf("(")):sbipUrl;
		}
	}
	
	public static String getFolderPath(FolderInterface folderInterface) {
		// strips a trailing "(type)" suffix and makes sure the path ends with "/"
		try {
			String path = folderInterface.getPathUrl().getAbsolutePath();
			// For example "/A/B(Folder)" becomes "/A/B/", and "/A/B" also becomes "/A/B/".
			return (path.endsWith(")")? path.substring(0, path.lastIndexOf("(")) + "/": (path.endsWith("/")? path:(path+"/")));
		}catch(Exception e) {
			// Any failure while reading the path yields null, so callers must check for it.
			return null;
		}
	}	
	
	public static MetadataInterface convertSBIPUrlToMetadataInterface(UserContextInterface userContext, String sbipUrl) throws RemoteException{
		return SearchMetadataFacade.getObjectFromLocation(sbipUrl, userContext);
	}
	
	public static MetadataInterface convertPathToMetadataInterface(UserContextInterface userContext, RepositoryInterface repository, String path, String type) throws RemoteException{
		return SearchMetadataFacade.getObjectFromLocation(convertPathToSBIPUrl(userContext, repository, path, type), userContext);
	}

    public static String convertMetadataInterfaceToSBIPUrl(UserContextInterface userContext, MetadataInterface metadataInterface) throws RemoteException, ServiceException {
        // No "(type)" suffix is added here; the result is the repository name joined directly to
        // the absolute path.
        return "SBIP://" + metadataInterface.getRepositoryName() + metadataInterface.getPathUrl().getAbsolutePath();
    }

}

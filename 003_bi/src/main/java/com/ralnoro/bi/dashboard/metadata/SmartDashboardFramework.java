package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.bicommon.UtilPromotion;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;
import com.ralnoro.report.repository.AdapterFactory;
import com.ralnoro.report.repository.EntryInterface;
import com.ralnoro.report.repository.GeneralEntryInterface;
import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRReportEntry;
import com.ralnoro.report.repository.RepositoryException;
import com.ralnoro.report.repository.adapter.EntryInterfaceServiceAdapter;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathFilter;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.util.UsageVersion;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract Class for the base of dashboard metadata objects. All dashboard metadata entities extend this class except for OURL dashboards.
 * 
 *
 */
public abstract class SmartDashboardFramework extends OMRReportEntry implements GeneralEntryInterface
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Paths starting with this prefix are resolved by a path search through the user context's
	 * auth server instead of a direct lookup by path.
	 */
	private final static String USERS_OBJECT_PAT = "SBIP://METASERVER/Users/";

	 /**
	  * Default Constructor
	  * @throws RemoteException
	  */
	public SmartDashboardFramework() throws RemoteException {
	}
	
	/**
	 * Constructor with Pointer to Metadata Object
	 * @param t Pointer to Metadata Object
	 * @throws RemoteException
	 */
	public SmartDashboardFramework(Transformation t) throws RemoteException {
		super(t);
	}
	
	/**
	 * Constructor with TransformationImpl Metadata Object
	 * @param t TransformationImpl Metadata Object
	 * @throws RemoteException
	 */
	public SmartDashboardFramework(TransformationImpl t) throws RemoteException {
		super(t);
	}
	
	/**
	 * Constructor with TransformationImpl_Stub
	 * @param t TransformationImpl_Stub Metadata Object
	 * @throws RemoteException
	 */
	public SmartDashboardFramework(TransformationImpl_Stub t) throws RemoteException {
		super(t);
	}
	
	 /**
	  * Retrieve Dashboard Framework TYPE
	  * @return TYPE_KEY Enumeration Value
	  */
	protected DashboardUtil.TYPE_KEY getTypeKey() {
		// Subclasses override this; with the base null, getType and the version getters pass null
		// on to DashboardUtil.
		return null;
	}

	@Override
	public String getType() throws RemoteException {
		return DashboardUtil.getTransformRole(getTypeKey());
	}
	
	/**
     * Returns the oldest version of this dashboards metadata object
     * by calling the getOldestUsageVersion method in DashboardUtil class through its own TYPE_KEY.
     * 
     * @return the OLDEST version of this metadata object
     */
	public UsageVersion getOldestVersion() {
		return DashboardUtil.getOldestUsageVersion(getTypeKey());
	}


	
	/**
     * Returns the current version of this dashboards metadata object
     * by calling the getCurrentUsageVersion method in DashboardUtil class through its own TYPE_KEY.
     * 
     * @return the CURRENT version of this metadata object
     */
	public UsageVersion getCurrentVersion() {
		return DashboardUtil.getCurrentUsageVersion(getTypeKey());
	}

	
	/**
	 * Sets a property on the service object of this entry in metadata
	 * 
	 * @param propName     A property name
	 * @param propValue    A property value
	 * 
	 */
	protected void setProperty(String propName, String propValue) throws RepositoryException, RemoteException,
			ServiceException {

		// A new service object is created on every call, so setting a property does not reuse any
		// earlier instance.
		EntryInterface ei = (EntryInterface) newServiceObject();

		ei.setAttribute(propName, propValue);

	}

	/**
	 * Gets a property from the service object of this entry in metadata
	 * 
	 * @param propName     A property name
	 * @return propValue    A property value
	 */
	protected String getProperty(String propName) throws RepositoryException, RemoteException, ServiceException {
		EntryInterface ei = (EntryInterface) newServiceObject();

		return (String) ei.getAttribute(propName);
	}
	
	/**
	 * Returns the dependent objects of this metadata object.
	 * 
	 * @return the dependent objects, <code>null</code> by default
	 */
	protected List<SimpleLogicalObjectInterface> getDependentObjects(ExportOperationInterface expOpr)
	{
		// Default for types with no dependents; callers must accept null as well as an empty list.
		return null;
	}
	
	/**
	 * The dependent objects list is returned as a <code>Map</code> of Path Url Names
	 * of the dependent. The dependent object reference is returned as a datastream <code>InputStream</code>.
	 * 
	 * @return a <code>Map</code> of dependent object name and a datastream of its source (IDEF),
	 *         otherwise <code>null</code> when there are no dependable objects
	 */
	protected Map<String,InputStream> getDependentObjectsByStream(ExportOperationInterface expOpr)
	{
		return null;
	}

	/**
	 * Tests the source object path on the export operation interface to determine
	 * if correct original object location.
	 * 
	 * @return true if source object correct
	 */
	protected boolean verifyDependentObjects(ExportOperationInterface export, ResourceBundle bundle, String moduleName)
	{    
		// The base type has nothing to check, so verification always passes unless a subclass
		// overrides it.
		return true;
	}
	
	/**
	 * 
	 * After metadata objects have been imported into a users system, the content of the object description
	 * may need to be fixed.
	 * 
	 * <p>If re-mapping is required and able to be accomplished, the content description of the object shall be returned in the form of a <code>DOM Document</code>. If re-mapping of the 
     * object description is not required, the method returns null and the original object description shall be reused.
	 *
	 * @param doc original content of metadata object description within <code>DOM Document</code>
	 * @param importedSystem source path of the imported object
	 * @param currentSystem destination path of the import
	 * @param inputStreamMap input streams of the imported objects
	 * @param importOperator the import operation
	 * @return content description of the object that need fixup, or <code>null</code>
	 */
	protected Document fixImportedObjectContent(Document doc, String[] importedSystem, String[] currentSystem, Map<String, InputStream> inputStreamMap, ImportOperationInterface importOperator)
	{
		// Null means the original description is kept; a subclass returns a new document only when
		// it changed something.
		return null;
	}
	
	/**
	 * 
	 * After metadata objects have been imported into a user's system, the metadata object path must be adjusted to reflect 
     * the import system's metadata tree structure.
	 *  
	 * @param oldURL old path of the object, its leading part up to the first '/' after position 7 is kept
	 * @param currentSystem path elements to append
	 * @param newObjectName name of the object
	 * @param extension type extension of the object
	 * @return the adjusted path
	 */
	protected String fixImportedObjectPath(String oldURL, String[] currentSystem, String newObjectName, String extension)
	{
		String newPath = oldURL.substring(0,oldURL.indexOf("/", 7) + 1);
		
		//append remaining path elements
		for (String pathElem : currentSystem)
		{
			// An empty currentSystem leaves only the kept prefix, so the name goes straight after
			// it.
			newPath += pathElem + "/";
		}
		
		//append the object name
		newPath += newObjectName + extension;
		
		return newPath;		
	}
	
	/**
	 * This utility replaces the first occurrence of 4.3 with 4.4
	 * within the path of the object locator.
	 * 
	 * @param objLoc object locator
	 * @return true if the path was changed
	 */
	protected boolean fix43SystemPath(ObjectLocation objLoc)
	{
		String path = objLoc.getPath();

		// A null path counts as unchanged rather than an error.
		if(path == null) return false;
		
		// look for 4.3 pattern
		int index = path.indexOf("4.3");

		//if found, replace the first occurrence
		if(index >= 0)
		{
			// replaceFirst takes a regex, so the dot is escaped to match a literal "4.3" only. The
			// indexOf check above matches the same text, so the two agree.
			path = path.replaceFirst("4\\.3", "4.4");

			//update object locator
			objLoc.setPath(path);
			
			return true;
		}

		//object was not changed
		return false;
	}

	/**
	 * Returns a folder by its path, or <code>null</code> if it cannot be found.
	 * 
	 * @param path path of the folder, "(Folder)" is appended
	 */
    protected FolderInterface getFolder(String path)
	{
		FolderInterface fi = null;
		
		// Any lookup failure, including a failed cast to FolderInterface, gives null instead of
		// throwing.
		try
		{
			RepositoryInterface ri = getRepository();
			fi = (FolderInterface) ri.getObjectByPath(new PathUrl(path + "(Folder)"));
		}
		catch(Exception e)
		{
			// folder not available
		}

		return fi;
	}

	
	/**
	 * Returns the object metadata as a DOM Document.
	 */
	protected Document getDocument() 
	{
		Document doc = null;
		
		try
		{
			//acquire the service object
			Object obj = newServiceObject();
			obj = AdapterFactory.adaptEntry(obj);
			
			InputStream is = null;
            
			// Only these two adapted entry types expose a stream; any other type leaves doc null.
			if (obj instanceof OMRGeneralEntry)
			{
				is = ((OMRGeneralEntry) obj).getInputStream();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// External entities and external DTD loading are turned off before parsing the
				// stored content.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
			}
            else if (obj instanceof EntryInterfaceServiceAdapter)
			{
				is = ((EntryInterfaceServiceAdapter) obj).getInputStream();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
			}
		}
		catch(Exception e)
		{
			// Parse and service failures both give null, the same as an unsupported entry type.
			return null;
		}
		
		return doc;
	}
	
	
	/**
	 * Returns the object metadata as an InputStream.
	 */
	protected InputStream getInputStream() 
	{
		try
		{
			//acquire the service object
			Object obj = newServiceObject();
			obj = AdapterFactory.adaptEntry(obj);
			
			InputStream is = null;
            
			if (obj instanceof OMRGeneralEntry)
			{
				is = ((OMRGeneralEntry) obj).getInputStream();
				return is;
			}
            else if (obj instanceof EntryInterfaceServiceAdapter)
			{
				is = ((EntryInterfaceServiceAdapter) obj).getInputStream();
				return is;
			}
		}
		catch(Exception e)
		{
			return null;
		}
		
		// Reached only when the adapted entry is neither supported type.
		return null;
	}
	
	/**
	 * Returns objects based on tagnames
	 * @param root root element to search from
	 * @param tags list of paths from root element to hit specific tags
	 * @return list of matching objects
	 */
	protected List<Element> getObjectsByTagName(Element root,String[] tags)
	{
		// Stays null when tags is empty, so an empty path gives null, not the root.
		List<Element> result = null;

		List<Element> elements = new ArrayList<Element>();
		
		//load the initial root
		elements.add(root);
		
		//process each path element
		for (String tagName : tags)
		{
			List<Element> newElements = null;

		    // Once a level finds no children, every later tag is skipped and the result stays
		    // null.
		    if (elements == null)
		    	break;
			
			for (Element element : elements)
			{
				//process each element in the list
				List<Element> childNodes = getObjectsByTagName(element, tagName);

				if (childNodes != null)
				{
					//lazy create list
					if (newElements == null)
						newElements = new ArrayList<Element>();
					
					for (Element childNode : childNodes)
						newElements.add(childNode);					
				}
			}
			
			//point to new list
			elements = newElements;
			// The result is only the last level's matches, e.g. tags {"A","B"} gives the B
			// elements under each A.
			result = newElements;
		}
		
		//send out results
		return result;
	}


	/**
	 * getElementsByTagName searches all descendants, not just direct children, and null means no
	 * matches.
	 */
	private List<Element> getObjectsByTagName(Element omiFragment,String tagName)
	{
		
		List<Element> result = null;
		
		//search for all elements with the name
		NodeList nodeList = omiFragment.getElementsByTagName(tagName);
	
		//do elements exist
		if(nodeList != null && nodeList.getLength() > 0)
		{
			//collect the element nodes
			for(int i = 0; i < nodeList.getLength(); i++)
			{	
				Node node = nodeList.item(i);			
			
				if (node instanceof Element)
				{
					//lazy list creation
					if (result == null)
						result = new ArrayList<Element>();
					
					result.add((Element) node);
				}
			}
		}
			
		return result;
	}

	/**
	 * Make key for fetching metadata object
	 * @param reposName repository name
	 * @param publicType public type of object
	 * @param key key of object
	 * @return url for fetching metadata
	 */
	protected String makeEntityKey(String reposName, String publicType, String key)
	{
		return publicType + "+omi://" + reposName + "/reposname=" + reposName + "/Transformation;id=" + key;
	}
	
	/**
	 * Get simple logical object from element, this checks if the object is within the target path
	 * @param repoInf Repository Interface
	 * @param workspace repository name
	 * @param publicType Public type of object
	 * @param child element to build simple logical object from
	 * @param ciPath path the object's folder must start with
	 * @return list with the SimpleLogicalObjectInterface, or <code>null</code>
	 */
	protected List<SimpleLogicalObjectInterface> getSimpleLogicalObjectInterface(RepositoryInterface repoInf,String workspace, String publicType, Element child,  String ciPath)
	{
		try
		{
			String key = child.getAttribute("key");
			String url = makeEntityKey(workspace,publicType,key);
			
			MetadataInterface mi = repoInf.fetch(url);
			
			if (mi == null)
			{
				// If the lookup by key fails, the element's path attribute is used; an absent
				// attribute is an empty string.
				url = child.getAttribute("path");
				
				if(url.startsWith(USERS_OBJECT_PAT))
				{
					@SuppressWarnings("deprecation")
					UserContextInterface uc = repoInf.getUserContext();
					PathFilter pathFilter = new PathFilter(new PathUrl(url), (MetadataServerInterface) uc.getAuthServer());

					List<MetadataInterface> miList = repoInf.search(pathFilter);
					// Only the first search hit is used; a null or empty result counts as not
					// found.
					mi = miList != null && miList.size() != 0 ? miList.get(0) : null;
				}
				else
				{
					PathUrl pathUrl = new PathUrl(url);
					mi = repoInf.getObjectByPath(pathUrl);
				}
			}

			if (mi == null) return null;
			
			String miPath = mi.getPathUrl().toString();
			// Drops the object name so only its folder is tested against ciPath.
			miPath = miPath.substring(0,miPath.lastIndexOf('/'));
			
			//check if object is within the destination path, if not we do not want to add it to the list
			if(!miPath.startsWith(ciPath))
			{
				// Objects outside the target folder tree are left out by returning null, not an
				// empty list.
				return null;
			}
			
			List<SimpleLogicalObjectInterface> simpleLogObjList = new ArrayList<SimpleLogicalObjectInterface>();
			
			SimpleLogicalObjectInterface simpleLogObj = UtilPromotion.createSimpleLogicalObject(mi.getName(), 
					mi.getReposId(), 
					publicType);			
			simpleLogObjList.add(simpleLogObj);
			
			return simpleLogObjList;
		}
		catch(Exception e)
		{
			// Every failure, including a remote lookup error, is reported as null like "not
			// found".
			return null;
		}

	}
	
}

/*
 * Creates one shared instance on first request and, when init is called, inspects the Dashboard
 * Framework metadata and adds one ClassifierMap entity. init obtains the dashboard services
 * instance and then runs the sync. The sync logs what the Foundation repository holds and opens a
 * metadata server connection from the given properties. It then finds the Foundation repository's
 * id, submits the ClassifierMap XML to it and logs the Dashboards folder's access controls. Any
 * exception stops the sync and is only logged, so init returns normally.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.AccessControlEntryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.omg.CORBA.StringHolder;

public class DashboardFrameworkEntityManager {
	// singleton
	private static DashboardFrameworkEntityManager singleton = null;

	/**
	 * getInstance does not call this, so callers must call init on the instance themselves,
	 * passing properties that hold the metadata server settings.
	 */
	public void init(Properties props) throws Exception {
		Logger.debug(this, "initializing DashboardFrameworkEntityManager singleton");

		DashboardServices.getInstance();	

		// Always sync Dashboard Entities on start
		syncEntitiesToMetadata(props);
	}

	// Inspects the Dashboard Framework metadata and adds a test ClassifierMap.
	private void syncEntitiesToMetadata(Properties props) {
		try {
			DashboardServices svcs = DashboardServices.getInstance();
			UserContextInterface adminUC = svcs.getTrustedUser();

			// Get the repository we will create these entities in
			RepositoryInterface rep = adminUC.getRepository("Foundation");
	
			// Retrieve entities from metadata 
			PathUrl pathUrl = new PathUrl("SBIP://Foundation/Dashboard Framework/Dashboards/");
			// The object is only logged; the variable is reused as the loop variable below.
			MetadataInterface mI = rep.getObjectByPath(pathUrl);

			Logger.debug(this, "\n\n\n\n------------------\n");
			Logger.debug(this, "mI: " + mI);
			Logger.debug(this, "------------------\n\n\n\n\n");

			// List all root folders in Metadata
			List folders = rep.getRootFolders();	
			Iterator itor = folders.iterator();
			while (itor.hasNext()) {
				FolderInterface fI = (FolderInterface)itor.next();
				Logger.debug(this, "root folder: " + fI.getName());
			}

			// List all Tree objects in Metadata
			Filter filter = new Filter();
			filter.setType("Tree");
			List list = rep.search(filter);
			itor = list.iterator();
			while (itor.hasNext()) {
				mI = (MetadataInterface)itor.next();	
				// A null name would throw here, and the outer catch would end the whole sync.
				if (mI.getName().startsWith("Dashboard")) {
					Logger.debug(this, "Object: " + mI.getName());
					PathUrl pU = mI.getPathUrl();
					if (pU != null) Logger.debug(this, "pU: " + pU.getPath());
				}
			}

			// Check the Dashboard Framework folder
			// Use the repository object to get the root folder:
			// NOTE - need to check that these folders exist!
			FolderInterface dfRoot = rep.getRootFolder("Dashboard Framework");
			// A null result here or from getSubfolder throws, which skips the connection and the
			// addMetadata call.
			FolderInterface dboardDir = dfRoot.getSubfolder("Dashboards");
			String dboardDirKey = dboardDir.getEntityKey();

			MdFactoryImpl mdFactory = new MdFactoryImpl();
			MdOMRConnection conn = mdFactory.getConnection();
			// Defaults apply when a property is absent; the password has none, so it is null if
			// unset.
			String serverName = props.getProperty("MetadataServerHost", "metadata-host.example");
			String serverPort = props.getProperty("MetadataServerPort", "8561");
			String serverUser = props.getProperty("MetadataServerUser", "metadata-user");
			String serverPass = props.getProperty("MetadataServerPassword");
			
			// The connection must be made before the OMI util is used for the repository list and
			// addMetadata.
			conn.makeOMRConnection(serverName, serverPort, serverUser, serverPass);
			MdOMIUtil mdUtil = mdFactory.getOMIUtil();

			// Retrieve a list of the repositories on this server
			List reposList = mdUtil.getRepositories();
			Iterator reposItor = reposList.iterator();
			Logger.debug(this, "\n\n\n\n");
			String reposId = null;
			while (reposItor.hasNext()) {
				Root reposObj = (Root)reposItor.next();	
				Logger.debug(this, "reposObj: " + reposObj.getClass());
				String reposName = reposObj.getName();
				String fqid = reposObj.getFQID();
				String id = reposObj.getId();
				Logger.debug(this, "name: " + reposName + ", fqid: " 
					+ fqid + ", id: " + id);
				// The id is the text after the first dot of the FQID: "A.B" gives "B", and an FQID
				// with no dot is kept whole because indexOf gives -1. If several repositories
				// share the name, the last one wins; if none match, reposId stays null.
				if (reposName.equals("Foundation")) {
					reposId = fqid.substring(
						fqid.indexOf(".")+1, 
						fqid.length());
				}
			}
			Logger.debug(this, "\n\n\n\n");

			// Try making a new entity
			String inMd = "<ClassifierMap Name=\"Dummy\" Desc=\"Dummy obj.\">"
				+ "<Trees><Tree ObjRef=\"A59JUD9P.AK0001JP\"/></Trees></ClassifierMap>";
			Logger.debug(this, "reposId: " + reposId);
			// The holder is passed to addMetadata as an out parameter; its value is never read
			// afterwards.
			StringHolder sHolder = new StringHolder();
			mdUtil.addMetadata(inMd, reposId, sHolder, 0);

			Logger.debug(this, "dboardDirKey: " + dboardDirKey);

			// The folder is the one fetched through the services repository, not through the new
			// connection.
			List acls = dboardDir.getAccessControls();
			Iterator aclsItor = acls.iterator();
			Logger.debug(this, "acls size: " + acls.size());
			while (aclsItor.hasNext()) {
				AccessControlEntryInterface ace = 
					(AccessControlEntryInterface)aclsItor.next();	
				List perms = ace.getPermissions();
				Iterator permsItor = perms.iterator();
				while (permsItor.hasNext()) {
					Object perm = permsItor.next();
					// Only the runtime class of each permission is logged.
					Logger.debug(this, "perm: " + perm.getClass());
				}
			}
		} catch (Exception e) {
			// The message is logged first, then the exception itself.
			Logger.debug(this, "syncEntities exception: " + e.getMessage());
			Logger.log(this, e);
		}	
	}

	public static synchronized DashboardFrameworkEntityManager getInstance() {
		// Synchronized so that concurrent first calls create only one instance.
		if (singleton == null) singleton = new DashboardFrameworkEntityManager();
		return singleton;
	}
}

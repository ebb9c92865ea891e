/*
 * Reads and writes named string properties on a dashboard framework object. Names are matched
 * without regard to case against the object's property list. A write either changes the first
 * matching property in place or adds a new one when none matches. Writes hold a lock, but reads do
 * not.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.RepositoryException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.PropertyInterface;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

public class PropertySetter {
	
	/**
	 * Class-wide fallback lock, used when no repository user context is available.
	 */
	private static Object classSyncObj = new Object();

	public static void setProperty(SmartDashboardFramework smartDf, String propName, String propValue) throws RepositoryException, RemoteException, ServiceException {

		Object obj = null;
		
		// Serialize per user context when one exists, otherwise on a class-wide lock
		if (smartDf.getRepository()!=null && smartDf.getRepository().getUserContext()!=null) {
			obj = smartDf.getRepository().getUserContext();
		}
		else {
			obj = classSyncObj;
		}

		// Writers that share a user context run one at a time, so two writers cannot both miss a
		// name and each add the same property.
		synchronized (obj) {
			List<?> props = smartDf.getObjectProperties();

			if (props!=null && props.size()>0) {
				Iterator<?> iterator = props.iterator();
				while (iterator.hasNext()) {
					PropertyInterface prop = (PropertyInterface)iterator.next();
					String pname = prop.getName();
					if (pname!=null) {
						// Only the first case-insensitive match is updated; any later property
						// with the same name is left alone.
						if (propName.equalsIgnoreCase(pname)) {
							prop.setValue(propValue);
							prop.update();
							// Returning here releases the monitor and skips the add below.
							return;
						}
					}
				}
			}

			// Reached when the list is null, empty or has no match; the name is passed twice, and
			// the type is given as "String".
			smartDf.addObjectProperty(propName, propName, propValue, "String");
			smartDf.update();
		}
	}

	public static String getProperty(SmartDashboardFramework smartDf, String propName) throws RepositoryException, RemoteException, ServiceException {

		// Runs without the lock that setProperty takes; returns null when the property is absent
		// or the list is null or empty.
		List<?> props = smartDf.getObjectProperties();

		if (props!=null && props.size()>0) {
			Iterator<?> iterator = props.iterator();
			while (iterator.hasNext()) {
				PropertyInterface prop = (PropertyInterface)iterator.next();
				String pname = prop.getName();
				if (pname!=null) {
					if (propName.equalsIgnoreCase(pname)) {
						return prop.getValue();
					}
				}
			}
		}

		return null;
	}
}

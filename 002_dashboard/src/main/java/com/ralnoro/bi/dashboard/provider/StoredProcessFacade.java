package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.DashboardException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.services.storedprocess.SessionNotFoundException;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;

import java.rmi.RemoteException;

/**
 * One run of a stored process over a stored process connection: the stored process made from its
 * metadata, its prompt values, and after execution the execution with its results and log.
 */
public class StoredProcessFacade {

	private final StoredProcessConnection connection;

	private final StoredProcess2Interface storedProcess;

	private Execution2Interface execution = null;

	/**
	 * Makes the stored process of the metadata object.
	 * @param connection the connected stored process connection
	 * @param path the path of the stored process in the repository
	 * @param metadata the metadata object of the stored process, or null to find it by the path
	 */
	public StoredProcessFacade(StoredProcessConnection connection, PathUrl path, StoredProcessInterface metadata)
			throws ServiceException, RemoteException, DashboardException {
		this.connection = connection;
		// A given metadata object is used as it is. Only a null one leads to the lookup by path.
		if (metadata == null) {
			RepositoryInterface repository = connection.getRepository();
			// A missing repository, a path that finds nothing and a path to some other kind of
			// object all end in the same DashboardException.
			MetadataInterface found = (repository == null) ? null : repository.getObjectByPath(path);
			if (!(found instanceof StoredProcessInterface)) {
				throw new DashboardException("No stored process found at: " + path);
			}
			metadata = (StoredProcessInterface) found;
		}
		// The service object is made in the connection's session context. The cast throws if it is
		// not a StoredProcess2Interface.
		storedProcess = (StoredProcess2Interface) metadata.newServiceObject(connection.getSessionContext());
	}

	public StoredProcessConnection getConnection() {
		return connection;
	}

	public StoredProcess2Interface getStoredProcess() {
		return storedProcess;
	}

	public PromptValuesInterface getPromptValues() throws RemoteException {
		return storedProcess.getPromptValues();
	}

	/**
	 * Executes the stored process in a new server session.
	 * @param wait true to return only when the execution has completed
	 */
	public void executeStoredProcess(boolean wait) throws RemoteException {
		try {
			// Each call replaces the remembered execution. Only the last one is released by
			// destroyStoredProcessObjects.
			execution = (Execution2Interface) storedProcess.execute(wait, null, false, null);
		}
		catch (SessionNotFoundException e) {
			// no session was asked for
			throw new RemoteException("Stored process execution failed", e);
		}
	}

	/**
	 * @return the execution, or null before executeStoredProcess
	 */
	public Execution2Interface getExecutionObject() {
		return execution;
	}

	/**
	 * @return the lines of the log of the execution, from the first line given, at most count lines
	 */
	public String getSASLog(int firstLine, int count) throws RemoteException {
		// Valid only after executeStoredProcess. Before that the execution is null and this throws
		// a NullPointerException.
		return execution.readSASLog(firstLine, count);
	}

	/**
	 * Releases the execution and the stored process on the server.
	 */
	public void destroyStoredProcessObjects() throws RemoteException {
		if (execution != null) {
			// The execution is released before the stored process it came from. Clearing the field
			// makes a repeated call skip the execution.
			execution.destroy();
			execution = null;
		}
		storedProcess.destroy();
	}
}

package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.services.information.metadata.IdentityInterface;

import edu.emory.mathcs.backport.java.util.Collections;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Per-user pool of JDBC connections; a background thread disposes connections left idle longer
 * than lingerTime.
 */
public class SqlConnectionPool {

    private static Logger logger = Logger.getLogger(SqlConnectionPool.class);

    String key = null;

    private int maxPoolSize = -1;

    //
    //  tryTimes to attempt to get the connection every 100 millis
    //  until 'maxWaitForPoolSize' (in millis) has elapsed.
    //  e.g.  if maxWaitForPoolSize is 3000, tryTimes is 30
    //  must be at least 1.
    //
    private int tryTimes = 3;

    /**
     * Idle time in milliseconds before an available connection is disposed.
     */
    private long lingerTime = 60000;

    // map of all connections to their wrappers
    private ConcurrentMap<Connection, ConnectionWrapper> connToConnWrapperMap =
            new ConcurrentHashMap<Connection, ConnectionWrapper>(48, (float)0.75, 48);

    // map of a person to a list of that person's connections
    private ConcurrentMap<String, List<ConnectionWrapper>> personToConnWrapperListMap =
            new ConcurrentHashMap<String, List<ConnectionWrapper>>(48, (float)0.75, 48);

    private ConnTimeoutThread timeoutThread = null;

    /**
     * Creates a new connection pool.
     */
    public SqlConnectionPool(String key, int maxPoolSize, long maxWaitForPoolSize, long lingerTime) {
        this.key = key;
        this.maxPoolSize = maxPoolSize;
        this.lingerTime = lingerTime;
        // The division is done on longs, so the value is truncated, e.g. 3050 ms becomes 30 tries.
        tryTimes = Math.round(maxWaitForPoolSize / 100);
        if (tryTimes <= 0) {
            tryTimes = 1;
        }
        // The thread starts here, so every pool runs a sweeper until killTimeoutThread is called.
        timeoutThread = new ConnTimeoutThread(this, lingerTime);
        timeoutThread.start();
    }

    public void killTimeoutThread() {
        timeoutThread.terminate();
    }

    /**
     * Returns null when the caller should create and add a new connection, or when waiting timed
     * out; callers can't tell these apart.
     */
    public Connection getConnection(IdentityInterface person) {

        long sleepTime = 100;

        int personConns = getNumConnectionsForPerson(person);
        // If the user has no connections, return right away so the caller creates the first one.
        if (personConns == 0) {
            return null;
        }

        for(int i = 0; i < tryTimes; i++) {

            Connection conn = null;

            try {

                conn = getConnectionFromPool(person);

                if (conn != null) {
                    return conn;
                }
                else if (canAddConnections(person)) {
                    return null;
                }

                Thread.sleep(sleepTime);
            }
            catch (Throwable t) {
                // catch all exceptions and errors and just keep going
                logger.error("Failed getting JDBC connection on try: " + i + ": " + t);
            }

        }

        // Reports the total wait in milliseconds (100 times tryTimes), not counting the time spent
        // trying.
        logger.error("Failed getting JDBC connection after: " + (sleepTime * tryTimes)
                     + ". Adjust maxWaitForPooledConnection up and/or maxPoolSize up.");

        return null;
    }

    public void destroyAllConnections() {
    	Collection<ConnectionWrapper> wrappers = connToConnWrapperMap.values();
    	if (wrappers != null) {
	        for (ConnectionWrapper connWrapper : wrappers) {
	            try {
	            	connWrapper.disposeConnection();
	            }
	            catch (Exception e) {
	                logger.error("Exception disposing connection: " + e.getMessage(), e);
	            }
	        }
    	}
    }

    /**
     * The limit is applied per person, not to the whole pool.
     */
    public boolean canAddConnections(IdentityInterface person) {

        if (maxPoolSize == -1 || maxPoolSize == 0) {
            return true;
        }

        int numConnections = getNumConnectionsForPerson(person);
        boolean _canAddConnections = numConnections < maxPoolSize;

        if (!_canAddConnections) {
            logger.warn("*** The number of connections has reached the maximum number allowable: " + maxPoolSize);
        }

        return _canAddConnections;

    }

    // ================================== others ==================================

    private int getNumConnectionsForPerson(IdentityInterface person) {
        List<ConnectionWrapper> wrappers = getPersonToConnWrapperList(person);
        return wrappers == null ? 0 : wrappers.size();
    }

    /**
     * Claims the first usable connection. Closed ones found along the way are claimed too, then
     * dropped from both maps without being closed.
     */
    private Connection getConnectionFromPool(IdentityInterface person) throws SQLException {
        List<ConnectionWrapper> wrappers = getPersonToConnWrapperList(person);
        if (wrappers == null) {
            return null;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Connection pool size for person: " + person + ": " + wrappers.size());
        }

        Connection conn = null;

        if (wrappers.size() > 0) {

            List<ConnectionWrapper> closedWrappers = null;

            for (ConnectionWrapper wrapper : wrappers) {

                if (logger.isDebugEnabled()) {
                    logger.debug("wrapper conn: " + wrapper.getConnectionId());
                    logger.debug("wrapper isAvailable: " + wrapper.isAvailable());
                }

                if (wrapper.isAvailable()) {
                    conn = wrapper.getConnection();
                    if (conn == null) {
                        continue;
                    }
                    else if (conn.isClosed()) {
                        if (closedWrappers == null) {
                            closedWrappers = new ArrayList<ConnectionWrapper>();
                        }
                        closedWrappers.add(wrapper);
                        conn = null;
                    }
                    else {
                        if (logger.isDebugEnabled()) logger.debug("conn " + conn);
                        break;
                    }
                }
            }

            if (closedWrappers != null) {
                for (ConnectionWrapper closedWrapper : closedWrappers) {
                    // remove if from the list
                    wrappers.remove(closedWrapper);
                    // and the connection->connection wrapper map
                    // (the wrapper is no longer available, so look it up by value)
                    connToConnWrapperMap.values().remove(closedWrapper);
                }
            }
        }

        return conn;
    }

    /**
     * If isException is true, the connection is disposed instead of being returned to the pool.
     */
    public synchronized void returnConnection(IdentityInterface person, Connection conn, boolean isException) {

        logger.debug("returning connection: " + conn);

        if (conn == null) {
            return;
        }

        // A null person doesn't stop the return, because the wrapper is found by connection.
        if (person == null) {
            logger.error("Can't return connection for null user");
            // still continue if possible
        }

        ConnectionWrapper wrapper = connToConnWrapperMap.get(conn);

        if (wrapper == null) {
            logger.error("Couldn't get wrapper for connection: " + conn + " of person: " + person);
            try {
                // A connection the pool doesn't hold is closed so it doesn't leak.
                conn.close();
            } catch (Exception ignore) {}
            return;
        }

        if (isException) {
            try {
                disposeConnection(wrapper);
            } catch (Exception e) {
                logger.error("Exception disposing connection: " + e);
            }
            return;
        }

        // reset the connection
        try {
            wrapper.resetConnection(conn);
        } catch (UnmatchedConnectionException ue) {
            logger.error("Returned connection doesn't match");
            try {
                // A connection the pool didn't hand out is closed so it doesn't leak.
                conn.close();
            } catch (Exception ignore) {}
            return;
        } catch (IllegalStateException ie) {
            logger.error("Returned connection is already returned to pool.");
            return;
        }

        long lastUsedTime = wrapper.getLastUsedTime();
        // With a linger time of 0 or less, a returned connection is disposed right away instead of
        // being reused.
        if (wrapper.isAvailable() && (lastUsedTime + lingerTime) <= System.currentTimeMillis()) {
            try {
                disposeConnection(wrapper);
            } catch (Exception e) {
                logger.error("Exception disposing connection: " + e);
            }

        }
    }

    // ================================== get methods of private fields ==================================

    private List<ConnectionWrapper> getPersonToConnWrapperList(IdentityInterface person) {
        try {
            return personToConnWrapperListMap.get(person.getName());
        } catch (java.rmi.RemoteException e) {
            logger.debug("Exception getting person name in getPersonToConnTable", e);
            return null;
        }
    }

    /**
     * Removes the wrapper from both maps before closing it. Its getConnection call yields null if
     * the wrapper is already checked out.
     */
    protected synchronized void disposeConnection(ConnectionWrapper connWrapper) throws SQLException {

        Connection conn = connWrapper.getConnection();

        try {

            // Remove the connection from the connection to connectionwrapper map.
            connToConnWrapperMap.values().remove(connWrapper);

        } catch (Exception ignore) {}

        // Try removing the connection from the person to connectionwrapper list map
        // We need to make sure the connection wrapper is removed for this person.
        String user = connWrapper.getUser();
        if (user != null) {
            try {

                List<ConnectionWrapper> wrappers = personToConnWrapperListMap.get(user);
                wrappers.remove(connWrapper);

            } catch (Exception ignore) {}
        }

        // Notify the connectionWrapper that the connection is disposed.
        connWrapper.disposeConnection();
    }

    /**
     * Does nothing if the person is at the limit. If available is false, the caller keeps the
     * connection and must return it later.
     */
    public void addConnection(IdentityInterface person,
    		com.ralnoro.services.connection.ConnectionInterface cx,
    		Connection conn, boolean available)
    throws RemoteException {

    	if (!canAddConnections(person)) {
            logger.error("Trying to add connections, but can't. Max connections: " + maxPoolSize);
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Adding connection: " + conn);
        }

        List<ConnectionWrapper> wrappers = getPersonToConnWrapperList(person);

        if (wrappers == null) {
            List<ConnectionWrapper> newWrappers = Collections.synchronizedList(
                    new ArrayList<ConnectionWrapper>());

            // Attempt to put this new list in the table, and see if someone already beat us to the punch
            wrappers = personToConnWrapperListMap.putIfAbsent(person.getName(), newWrappers);
            if (wrappers == null) {
                // New list put successfully, so now use it
                wrappers = newWrappers;
            }
            // else add the connection to the old list, and let the new list (newWrappers) get gc'd
        }

        ConnectionWrapper wrapper =
                new ConnectionWrapper(conn, cx, available, person.getName());

        wrappers.add(wrapper);

        // Now add the connection to the persistent list as well as the "Map" table based on the connection
        connToConnWrapperMap.putIfAbsent(conn, wrapper);
    }

    /**
     * A live view of the map, so iteration can overlap changes made during the sweep.
     */
    protected Collection<ConnectionWrapper> getConnWrapperList() {
        return connToConnWrapperMap.values();
    }

}

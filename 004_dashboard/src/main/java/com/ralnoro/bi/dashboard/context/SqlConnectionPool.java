/*
 * Pools JDBC connections per person, grouped by the person's name. addConnection registers each
 * connection in three structures: the person's Connection-to-wrapper table, a map from wrapper
 * back to that table, and a flat wrapper list. getConnection scans the person's table for an
 * available wrapper and, when none is free, either returns null so the caller can create and add
 * one, or waits while the per-person limit is reached. A daemon ConnTimeoutThread started by the
 * constructor, and returnConnection itself, dispose of wrappers that stayed available longer than
 * the linger time, removing them from all three structures.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SqlConnectionPool
{
	String key = null;
	
	// -1 for no maxes on pool and getting connections
    private int maxPoolSize = -1;
    /**
     * Total milliseconds getConnection(person) may wait; it becomes a count of 100 ms tries.
     */
    private long maxWaitForPoolSize = -1;
    /**
     * Overwritten by the constructor; compared against a wrapper's last-used time when its
     * connection is returned.
     */
    private long lingerTime = 60000;

    /**
     * Maps a person's name to a Hashtable keyed by Connection whose values are that person's
     * ConnectionWrappers.
     */
    private Hashtable personToConnTableTable = new Hashtable();

    // to look up table of connections from wrapper
    private Hashtable connWrapperToConnTableTable = new Hashtable();

    // all wrappers, scanned by the timeout thread
    private ArrayList connWrapperList = new ArrayList();

    // -1 for no maxes on pool and getting connections
    // lingerTime is in milliseconds
    public SqlConnectionPool(String key, int maxPoolSize, long maxWaitForPoolSize, long lingerTime) {
    	this.key = key;
        this.maxPoolSize = maxPoolSize;
        this.maxWaitForPoolSize = maxWaitForPoolSize;
        // The thread receives lingerTime as an argument, so it does not depend on the field
        // assigned below; as a daemon it does not keep the JVM alive.
        ConnTimeoutThread timeoutThread = new ConnTimeoutThread( this, lingerTime);
        timeoutThread.setDaemon(true);
        timeoutThread.start();
        this.lingerTime = lingerTime;
    }

    public Connection getConnection(IdentityInterface person)
    {
        // default sleep time is 100 so get a sleep tries based on the sleep time
        int tries = Math.round(maxWaitForPoolSize / 100);
        // The division is integral before rounding: 5000 gives 50 tries of 100 ms, 250 gives 2,
        // and the default -1 gives 0, which the overload raises to one try.
        return getConnection(person, 100, tries);
    }

    public void destroyAllConnections(){
        // Each wrapper is disposed through the wrapper alone, so the maps and list keep their
        // entries; a failure on one wrapper is logged and the loop moves on.
        List connWrappers = getConnWrapperList();
        if (connWrappers != null){
            Iterator itor = connWrappers.iterator();
            while(itor.hasNext()){
                try{
                    ConnectionWrapper connWrapper = (ConnectionWrapper) itor.next();
                    connWrapper.disposeConnection();
                }catch(Exception e){
                    Logger.log(this, Logger.LOG_LEVEL_WARNING,
                            "Exception disposing connection: " + e.getMessage());
                    Logger.log(this, e);
                }
            }
        }
    }
    
    public boolean canAddConnections(IdentityInterface person) {
        // no pool size limit
        if (maxPoolSize == -1) return true;

        // The limit counts only this person's connections, not the whole pool; with maxPoolSize 3
        // and three connections held, no more can be added.
        int numConnections = getNumConnectionsForPerson(person);
        return (numConnections < maxPoolSize);
    }

    
    public Connection getConnection(IdentityInterface person, long sleepTime, int tries)
    {
        int personConns = getNumConnectionsForPerson(person);
        // A person with no pooled connections gets null at once, without waiting, so the caller
        // must create one and call addConnection.
        if (personConns == 0) return null;
        tries = (tries > 0) ? tries : 1;
        for (int i = 0; i < tries ; i++){
            Connection conn = null;
            try{
                conn = getConnectionFromPool(person);
                if (conn != null) return conn;
                // Null here means the caller may add a connection; only when the person is at
                // maxPoolSize does the loop sleep and retry. For example, with maxPoolSize 2,
                // neither connection available and 50 tries, it waits up to 5 seconds.
                if (canAddConnections(person))
                {
                	return null;
                } else {
                    Thread.sleep(sleepTime);
                }
            }catch(Throwable t){
                // A failed try is logged and the next one starts without sleeping.
                Logger.log(this, Logger.LOG_LEVEL_ERROR, "Failed getting JDBC connection on try: " + i + ": " + t);
            }
        }
        Logger.log(this, Logger.LOG_LEVEL_ERROR, "Failed getting JDBC connection after: " +
                    (sleepTime * tries) + ". Adjust maxWaitForPooledConnection up and/or maxPoolSize up.");
        return null;
    }

    private int getNumConnectionsForPerson(IdentityInterface person) {
        Hashtable connToWrapperTable = getPersonToConnTable(person);
        if (connToWrapperTable == null) return 0;
        return connToWrapperTable.size();
    }

    private synchronized Connection getConnectionFromPool(IdentityInterface person)
            throws SQLException
    {
        Connection conn = null;
        if (person == null) return null;
        // problem is if person goes away, there's no way to get back to the
        // connections for this person. perhaps get a collection of connection wrappers
        // that are owned by this person and check there for one that's available.
        
        Hashtable connToWrapperTable = null;
        connToWrapperTable = getPersonToConnTable(person);

        // default to null rather than to map with no entries
        if (connToWrapperTable == null) return null;

        Logger.debug(this, "Connection pool size for person: " + person + ": " +
        		connToWrapperTable.size());

        // look through table of connections for wrapper that's available
        while (connToWrapperTable.size() > 0)
        {
        	conn = null;
        	Collection values = connToWrapperTable.values();
        	if (values == null) return null;
        	Iterator itor = values.iterator();
        	while (itor.hasNext())
        	{
        		ConnectionWrapper wrapper = (ConnectionWrapper)itor.next();
        		Logger.debug(this, "wrapper conn: " + wrapper.getConnectionId());
        		Logger.debug(this, "wrapper isAvailable: " + wrapper.isAvailable());
        		if (wrapper.isAvailable()) {
        			conn = wrapper.getConnection();
        			Logger.debug(this, "conn " + conn);
        			break;
        		}
        	}
        	if (conn != null)
        	{
        		// A closed connection is dropped from the person's table only and the scan
        		// restarts; an open one ends the loop and is returned.
        		if (conn.isClosed()) connToWrapperTable.remove(conn);
        		else break;
        	} else break;
        }
        Logger.debug(this, "getting connection: " + conn);
        return conn;
    }

    public synchronized void returnConnection(IdentityInterface person, Connection conn)
    {
        Logger.debug(this, "returning connection: " + conn);
        if (conn == null) {
            Logger.log(this, Logger.LOG_LEVEL_ERROR, "Can't return null connection");
            return;
        }
        if (person == null){
            Logger.log(this, Logger.LOG_LEVEL_ERROR, "Can't return connection for null user");
            return;
        }

        Hashtable connToWrapperTable = getPersonToConnTable(person);
        if (connToWrapperTable == null)
        {
            Logger.log(this, Logger.LOG_LEVEL_ERROR,
                       "Couldn't get wrapper for connection: " + conn + " of person: " + person);
            return;
        }

        ConnectionWrapper wrapper = (ConnectionWrapper)connToWrapperTable.get(conn);
        Logger.debug(this, "returning: wrapper: " + wrapper + ", conn id: " + wrapper.getConnectionId());
        wrapper.resetConnection(conn);

        // if this connection was expired while it had been out, dispose of it
        long lastUsedTime = wrapper.getLastUsedTime();
        // Uses <= where the timeout thread uses <, so with lingerTime 60000 a wrapper last used
        // exactly 60000 ms ago is disposed here at once rather than on a later scan.
        if (wrapper.isAvailable() && (lastUsedTime + lingerTime) <= System.currentTimeMillis()){
            try{
                disposeConnection(wrapper);
            }catch(Exception e){
                Logger.log(this, Logger.LOG_LEVEL_ERROR, "Exception disposing connection: " + e);
            }
        }
    }


    private Hashtable getPersonToConnTable(IdentityInterface person) {
        try {
            String personName = person.getName();
            // Lookup is by name, so any identity object reporting the same name reaches the same
            // table.
            return (Hashtable)personToConnTableTable.get(personName);
        }
        catch(RemoteException e){
            // if we can't get the person name, assume there are no connections
            Logger.debug(this, "Exception getting person name in getPersonToConnTable", e);
            return null;
        }
    }

    protected synchronized void disposeConnection(ConnectionWrapper connWrapper)
                                throws SQLException
    {
        // Removes the wrapper from the person's table, the reverse map and the list before closing
        // it, so even if disposeConnection throws SQLException the pool no longer hands it out.
        // The table key is connWrapper.getConnection(), which must be the conn passed to
        // addConnection.
        Hashtable table = (Hashtable)connWrapperToConnTableTable.remove(connWrapper);
        table.remove(connWrapper.getConnection());
        connWrapperList.remove(connWrapper);
        connWrapper.disposeConnection();
    }

    public synchronized void addConnection(IdentityInterface person, 
    				ConnectionInterface cx, Connection conn, boolean available)
                                throws RemoteException
    {
        if (! canAddConnections(person)) {
            Logger.log(this, Logger.LOG_LEVEL_ERROR,
                       "Trying to add connections, but can't. Max connections: " + maxPoolSize);
            return;
        }

        Logger.debug(this, "Adding connection: " + conn);
        Hashtable connToWrapperTable = getPersonToConnTable(person);
        if (connToWrapperTable == null)
        {
            // The per-person table is created on the first connection for that name and is never
            // removed here, even when it empties.
            connToWrapperTable = new Hashtable();
            String personName = person.getName();
            personToConnTableTable.put(personName, connToWrapperTable);
        }

        ConnectionWrapper wrapper = new ConnectionWrapper(conn, cx, available);
        connToWrapperTable.put(conn, wrapper);

        connWrapperToConnTableTable.put(wrapper, connToWrapperTable);

        connWrapperList.add(wrapper);
    }

    protected List getConnWrapperList(){
        // Returns the live list, not a copy; the timeout thread iterates it while
        // disposeConnection removes entries, which is why that thread catches
        // ConcurrentModificationException.
        return connWrapperList;
    }
}

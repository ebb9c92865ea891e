/*
 * Wraps one pooled JDBC connection and its companion connection object, lending the connection to
 * one borrower at a time and recording when it was last returned so that idle wrappers can be
 * found. getConnection and resetConnection flip the available flag under the object's lock, and
 * disposeConnection closes both resources and marks the wrapper unusable.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.services.connection.ConnectionInterface;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionWrapper {


  private Connection conn = null;

  private boolean available = true;  // is the connection in use etc

  private boolean disposed = false; // connection has been closed

  /**
   * Stays -1 until the first successful resetConnection stamps the return time.
   */
  private long lastUsed = -1;

  private ConnectionInterface cx;

  public ConnectionWrapper(Connection conn, ConnectionInterface cx, boolean avlbe) {
    this.conn = conn;

    this.available = avlbe;

    this.cx = cx;
  }

  public String getConnectionId(){
    return conn.toString();
  }

  /**
   * The flag is checked and cleared under the same lock, so two callers cannot both receive the
   * connection; a null result means it is already lent out or disposed.
   */
  public synchronized Connection getConnection(){
    if (available){
      available = false; // no longer available
      return conn;
    }else{
      return null;
    }
  }

  public boolean isAvailable(){
    return available;
  }

  public synchronized void resetConnection(Connection conn){
    if (this.conn != conn){
      throw new IllegalStateException("Returned connection doesn't match");
    }else if (available){
      throw new IllegalStateException("Returned a connection already marked as available");
    }else{
      available = true;
      lastUsed = System.currentTimeMillis();
      Logger.debug(this, "this wrapper: " + this + " available: " + isAvailable());
    }
  }

  public synchronized void disposeConnection() throws SQLException {
    available = false;
    disposed = true;
    if(conn != null){
      conn.close();
      conn = null;
    }
    if (cx != null){
      cx.close();
      cx = null;
    }
  }

  public long getLastUsedTime(){
    return lastUsed;
  }

  public boolean isDisposed(){
    return disposed;
  }
}

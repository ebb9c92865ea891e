/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package com.ralnoro.bi.dashboard.xmlbind;

public class LocalStoreException
extends Exception
{
  public LocalStoreException( String mesg, Throwable cause )
  {
    super( mesg, cause );
  }

  public LocalStoreException( String mesg )
  {
    super( mesg );
  }
}

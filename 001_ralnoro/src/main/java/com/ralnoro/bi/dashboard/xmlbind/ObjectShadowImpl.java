/*
 * Wraps one non-null repository metadata object as an object shadow, forwarding name, description,
 * key and parent path lookups to it and turning any exception into a logged null. Permission
 * checks go through hasPermission, which first consults the DashboardContext permission cache,
 * then fetches the same object through the session user's own repository and asks it, caching the
 * answer. Staleness is time-based: the shadow is stale once its time to live has passed since
 * construction or the last successful refresh.
 */
package com.ralnoro.bi.dashboard.xmlbind;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
  Represents a shadow for a dashboard object (portlet, page, ...),
  which may have a metadata shadow, like a folder tree.  This allows
  a binding to map to a metadata replacement implementation.
*/
public class ObjectShadowImpl
implements ObjectShadow
{
  /**
   * Never null after construction, since the constructor rejects a null metadata object.
   */
  private MetadataInterface myMd = null;
  private UserContextInterface adminUC = null;
  private int CONFLICT_RESOLVE_DENY = 1;
  private int CONFLICT_RESOLVE_GRANT = 2;
  /**
   * Default of 120000 ms, kept when the constructor gets a negative ttl.
   */
  private long timeToLive = 2 * 60 * 1000; // 2 minutes
  private long originateTime;
  private Hashtable userMdsMap = new Hashtable();
  
  public ObjectShadowImpl( MetadataInterface md, UserContextInterface adminUC,
    long ttl )
    throws ShadowObjectException
  {
    if( md != null )
      myMd = md;
    else
      throw new ShadowObjectException
        ( "Can't construct ObjectShadow with null MetadataInterface" )
        ;
    
    this.adminUC = adminUC;
    // A ttl of 0 is accepted and makes the shadow stale as soon as one millisecond passes; a
    // negative ttl keeps the two-minute default.
    this.timeToLive = ttl >= 0 ? ttl : this.timeToLive;
    
    this.originateTime = System.currentTimeMillis();
  }
  
  public String getShadowKey()
  {
    try
    {
      return this.myMd.getEntityKey();
    }
    catch( Exception e )
    {
      Logger.debug( this, "Exception getting shadow key" );
      Logger.log( this, e );
      return null;
    }
  }
  
  /**
    Returns the underlying metadata object, or null if there is no
    underlying metadata object.
  */
  public MetadataInterface getMetadata()
  {
    return this.myMd;
  }
  
  public String getName()
  {
    try
    {
      return myMd.getName();
    }
    catch( Exception e )
    {
      Logger.debug( this, "Exception in getName(): " + e.getMessage() );
      Logger.log( this, e );
      return null;
    }
  }
  
  public String getDescription()
  {
    try
    {
      return myMd.getDescription();
    }
    catch( Exception e )
    {
      Logger.debug( this, "Exception in getDescription(): " + e.getMessage() );
      Logger.log( this, e );
      return null;
    }
  }
  
  public String getParentPath( String rootFolderName )
  {
    try
    {
      return myMd.getParentPath( rootFolderName );
    }
    catch( Exception e )
    {
      Logger.debug( this, "Exception in getParentPath(): " + e.getMessage() );
      Logger.log( this, e );
      return null;
    }
  }
  
  public boolean isReadAuthorized( DashboardContext ctx )
  {
    return hasPermission( ctx, this.myMd, "Read" );
  }
  
  public boolean isWriteAuthorized( DashboardContext ctx )
  {
    return hasPermission( ctx, this.myMd, "Write" );
  }
  
  public boolean isDeleteAuthorized( DashboardContext ctx )
  {
    return hasPermission( ctx, this.myMd, "Delete" );
  }
  
  public boolean isCreateAuthorized( DashboardContext ctx )
  {
    return hasPermission( ctx, this.myMd, "Create" );
  }
  
  public boolean isStale()
  {
    long currentTime = System.currentTimeMillis();
    long staleTime = this.originateTime + this.timeToLive;
    // Only a time strictly past the expiry counts as stale: with originateTime 1000 and ttl
    // 120000, time 121000 is still fresh and 121001 is stale.
    return staleTime < currentTime;
  }
  
  public void refresh()
  {
    String name = "unknown";
    
    try
    {
      if( this.myMd != null )
      {
        name = this.myMd.getName();
        this.myMd.refresh();
        // The clock restarts only after the metadata refresh succeeds, so a failed refresh leaves
        // the shadow as stale as it was.
        this.originateTime = System.currentTimeMillis();
      }
    }
    catch( Exception e )
    {
      Logger.debug( this, "Exception refreshing ObjectShadow: " + name );
      Logger.log( this, e );
    }
  }
  
  private boolean hasPermission( DashboardContext ctx, MetadataInterface md,
    String permission )
  {
    String username =  null;
    String objKey =  null;
    SessionContextInterface sc =  null;
    
    try
    {
      // A cached answer skips the repository lookup; null means nothing is cached for this object
      // and permission.
      Boolean permB = getCachedPermission( ctx, md, permission );
      
      if( permB != null )
        return permB.booleanValue();
      
      // get the user id
      username = ctx.getUserId();
      
      // get the session context
      sc = ctx.getSessionContext();
      ctx.lockResources( sc );
      if( sc == null )
      {
        Logger.log( this, Logger.LOG_LEVEL_ERROR,
          "Can't get permission for null user; returning false" );
        return false;
      }
      
      if( md == null )
      {
        Logger.log( this, Logger.LOG_LEVEL_ERROR,
          "Can't get permission for null object; returning false" );
        return false;
      }
      
      objKey = md.getEntityKey();
      
      // The object's repository name is used to find the matching repository in the session user's
      // context, so the authorization check runs against the user's own view of the object.
      RepositoryInterface repository = md.getRepository();
      
      // get the user's own metadata object through the session's user context
      MetadataInterface userMd =
        getUsersMetadata( sc, repository, objKey );
      
      // A null from getUsersMetadata, when the session, key or repository is missing or the fetch
      // returns null, denies the permission without caching it.
      if( userMd == null )
        return false;
      else
      {
        Logger.debug( this, "user metadata obj user: "
          + userMd.getRepository().getUserContext().getName() );
        Logger.debug( this, "user metadata obj key: "
          + userMd.getEntityKey() );
          Logger.debug( this, "user metadata obj: " + userMd.getName() );
      }
        
      // see if they are authorized to use this object.
      // this calls into metadata layer to check actual authorization
      boolean b = userMd.isAuthorized( permission );
      Logger.debug( this, "User metadata object found permission: " +
        permission + ": " + b );
      // Only answers from the metadata layer are cached; the false results from early returns and
      // exceptions are not, so they are recomputed on the next call.
      cachePermission( ctx, md, permission, b );
      return b;
    }
    catch( Exception e )
    {
      Logger.debug( this, "Error getting permission: " + permission +
        " for user: " + username + " and object key: " + objKey + "; returning false", e );
      // Any exception from the cache, context or repository calls denies the permission rather
      // than propagating.
      return false;
    }
    finally
    {
      ctx.unlockResorces( sc );
    }
  }
  
  private Boolean getCachedPermission( DashboardContext ctx, MetadataInterface md, String perm )
    throws RemoteException, com.ralnoro.services.ServiceException
  {
    // Returning null here makes hasPermission fall through to the full lookup.
    if( md == null || ctx == null )
      return null;
    
    Boolean b = ctx.getCachedPermission( md, perm );
    return b;
  }
  
  private void cachePermission( DashboardContext ctx, MetadataInterface md,
    String permission, boolean b )
    throws RemoteException, com.ralnoro.services.ServiceException
  {
    if( ctx == null || md == null )
      return;
    
    ctx.cachePermission( md, permission, b );
  }
  
  private MetadataInterface getUsersMetadata(
    SessionContextInterface sc, RepositoryInterface repository,
    String objKey )
    throws RemoteException, ServiceException
  {
    if( sc == null || objKey == null || repository == null )
    {
      return null;
    }
    
    MetadataInterface mI = null;
    
    UserContextInterface uc = sc.getUserContext();
    
    // Matching is by IS name, relying on the user's context exposing a repository under the same
    // name as the one holding md.
    String reposName = repository.getISName();
    RepositoryInterface userRepos = uc.getRepository( reposName );
    // Fetching by the entity key yields the user's copy of the same object, on which isAuthorized
    // is later called.
    mI = userRepos.fetch( objKey );
    
    return mI;
  }
}

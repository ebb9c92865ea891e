/*
 * Serializable pair returned by login and reconnect, carrying the session's SecurityDTO together
 * with the array of ContextDTO entries; both fields start null and are set only through the
 * setters.
 */
package com.ralnoro.bi.dashboard.oldsolutions.security.client;

import com.ralnoro.bi.dashboard.oldsolutions.security.dto.SecurityDTO;

import java.io.Serializable;

public class ClientLoginDTO
implements Serializable
{
   private ContextDTO[] registry;
   private SecurityDTO security;

   public ContextDTO[]
   getRegistry()
   {
      return this.registry;
   }

   public void
   setRegistry(ContextDTO[] registry)
   {
      this.registry = registry;
   }

   public SecurityDTO
   getSecurity()
   {
      return this.security;
   }

   public void
   setSecurity(SecurityDTO security)
   {
      this.security = security;
   }
}

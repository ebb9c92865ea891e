/*
 * Serializable bean describing one context entry: eight strings for names, addresses, path and
 * versions, plus a secure flag and a port number, each with a plain getter and setter and no
 * checks.
 */
package com.ralnoro.bi.dashboard.oldsolutions.security.client;

import java.io.Serializable;

public class ContextDTO
implements Serializable
{
   /**
    * All string fields default to null and the getters return null unchanged, unlike SecurityDTO,
    * whose getters turn null into an empty string.
    */
   private String softwareComponentName;
   private String uri;
   private String description;
   private String hostServerName;
   private String serverIPAddress;
   private String path;
   private String specVersion;
   private String productName;
   /**
    * Exposed as isSecureProtocol and setSecureProtocol rather than under the field's own name;
    * false until set.
    */
   private boolean secure;
   /**
    * Zero until setPort is called; no range is enforced, so any int is stored as given.
    */
   private int port;
   
   public boolean isSecureProtocol()
   {
      return this.secure;
   }
   
   public void setSecureProtocol(boolean isSecure)
   {
      this.secure = isSecure;
   }

   public String getSoftwareComponentName()
   {
      return this.softwareComponentName;
   }
   
   public void setSoftwareComponentName(String name)
   {
      this.softwareComponentName = name;
   }
   
   public String getUri()
   {
      return this.uri;
   }
   
   /**
    * Stores the argument in uri unchanged, and getUri returns that same reference.
    */
   public void setUri(String url)
   {
      this.uri = url;
   }
   
   public String getDescription()
   {
      return this.description;
   }
   
   public void setDescription(String desc)
   {
      this.description = desc;
   }
   
   public String getHostServerName()
   {
      return this.hostServerName;
   }
   
   public void setHostServerName(String servName)
   {
      this.hostServerName = servName;
   }
   
   public String getPath()
   {
      return this.path;
   }
   
   public void setPath(String p)
   {
      this.path = p;
   }
   
   public int getPort()
   {
      return this.port;
   }
   
   public void setPort(int p)
   {
      this.port = p;
   }
   
   public String getProductName()
   {
      return this.productName;
   }
   
   public void setProductName(String prodName)
   {
      this.productName = prodName;
   }

   public String getServerIPAddress()
   {
      return this.serverIPAddress;
   }
   
   public void setServerIPAddress(String ip)
   {
      this.serverIPAddress = ip;
   }
   
   public String getSpecVersion()
   {
      return this.specVersion;
   }
   
   public void setSpecVersion(String spec)
   {
      this.specVersion = spec;
   }
}

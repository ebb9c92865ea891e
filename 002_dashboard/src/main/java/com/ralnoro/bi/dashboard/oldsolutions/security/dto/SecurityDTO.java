/*
 * Serializable session identity holding an entity key, a user name, an admin flag value, role ids
 * and a lock id. The string getters never return null, because they turn a null field into an
 * empty string, and getRoles turns a null array into an empty one. Since equals and toString work
 * through the getters, they treat null and empty as the same. Roles are always stored in an array
 * this class allocates, filled from either a List of Integer or an int array.
 */
package com.ralnoro.bi.dashboard.oldsolutions.security.dto;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class SecurityDTO
implements Serializable
{
    private String entityKey;
    private String userName;
    private int adminReq;
    private int[] roles;
    private long lockId;

    /**
     * Leaves the fields null; the getters still report empty strings, a lock id of 0 and no roles.
     */
    public SecurityDTO()
    {
        this.entityKey = null;
        this.userName  = null;
        this.adminReq  = 0;
        this.roles     = null;
        this.lockId    = 0;
    }

    /**
     * Stamps the lock id with the current time in milliseconds, so two objects built from the same
     * key a millisecond apart are not equal.
     */
    public SecurityDTO(String eKey)
    {
        this.setEntityKey( eKey );
        this.userName = null;
        this.adminReq = 0;
        this.roles    = null;
        this.lockId   = System.currentTimeMillis();
    }

    public void setEntityKey(String eKey)
    {
        // A null key is stored as an empty string, so getEntityKey returns an empty string for
        // both null and empty input.
        this.entityKey = (eKey == null)? "" : eKey;
    }

    public String getEntityKey()
    {
        return (this.entityKey == null)? "" : this.entityKey;
    }

    public void setLockId(long lockId)
    {
        this.lockId = lockId;
    }

    public long getLockId()
    {
        return this.lockId;
    }

    public void setUserName(String name)
    {
        this.userName = (name == null)? "" : name;
    }

    public String getUserName()
    {
        return (this.userName == null)? "" : this.userName;
    }

    public void setAdminReq(int val)
    {
        this.adminReq = val;
    }

    public int getAdminReq()
    {
        return this.adminReq;
    }

    /**
     * Each element must be an Integer, and any other type fails the cast with ClassCastException.
     * The list is copied in iteration order, e.g. [3, 1] gives roles {3, 1}.
     */
    public void setRoles(List roles)
    {
        if (this.roles != null)
         this.roles = null;
        this.roles = new int[roles.size()];
        Iterator it = roles.iterator();
        int ndx = 0;
        while (it.hasNext())
        {
            this.roles[ndx++] = ((Integer) it.next()).intValue();
        }
    }

    /**
     * Copies the values into a new array, so later changes to newRoles do not reach this object.
     */
    public void setRoles(int[] newRoles)
    {
        if (this.roles != null)
         this.roles = null;
        this.roles = new int[newRoles.length];
        for (int ndx=0; ndx < newRoles.length; ndx++)
        {
            this.roles[ndx] = newRoles[ndx];
        }
    }

    public int[] getRoles()
    {
        return (this.roles == null)? new int[0] : this.roles;
    }

    public boolean equals( Object obj )
    {
        boolean ret;

        if (obj == null)
        {
            ret = false;
        }
        else if (obj == this)
        {
            ret = true;
        }
        else if (!( obj instanceof SecurityDTO ))
        {
            ret = false;
        }
        else
        {
            SecurityDTO dto = (SecurityDTO)obj;
            // Null and empty strings compare equal here because the getters normalise them; roles
            // must match in length and order.
            ret = (this.getEntityKey().equals( dto.getEntityKey() ) &&
                   this.getUserName().equals( dto.getUserName() ) &&
                   this.getAdminReq() == dto.getAdminReq() &&
                   this.getLockId() == dto.getLockId() &&
                   this.arraysEqual( this.getRoles(), dto.getRoles() ));
        }

        return ret;
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(this.getClass().getName()).append(":[")
               .append("entityKey=\"").append(this.getEntityKey()).append("\"")
               .append(", lockId=\"").append(this.getLockId()).append("\"")
               .append(", adminReq=\"").append(this.getAdminReq()).append("\"")
               .append(", userName=\"").append(this.getUserName()).append("\"")
               .append(", roles[]=[").append(this.arrayToString(this.getRoles())).append("]")
               .append("]");
        return builder.toString();
    }

    private boolean arraysEqual( int[] first, int[] second )
    {
        boolean ret;

        if (first.length != second.length)
        {
            ret = false;
        }
        else
        {
            ret = true;
            for (int ndx=0; ndx < first.length; ndx++)
            {
                if (first[ndx] != second[ndx])
                {
                    ret = false;
                    break;
                }
            }
        }

        return ret;
    }

    private String arrayToString( int[] values )
    {
        StringBuffer buffer = new StringBuffer();
        for (int ndx=0; ndx < values.length; ndx++)
        {
            buffer.append( values[ndx] );
            if (ndx + 1 < values.length)
             buffer.append( "," );
        }
        return buffer.toString();
    }
}

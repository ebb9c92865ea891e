/*
 * Signals that a value's type cannot be resolved; both constructors pass straight to
 * DashboardException.
 */
package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class TypeNotSupportedException extends DashboardException
{
   public TypeNotSupportedException(String msg)
   {
      super(msg);
   }

   public TypeNotSupportedException(String msg, Throwable t)
   {
      super(msg, t);
   }
}

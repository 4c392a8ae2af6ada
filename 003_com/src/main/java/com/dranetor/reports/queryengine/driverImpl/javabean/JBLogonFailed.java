/*
 * Defines the logon-failure exception that the bean connector throws when the logon properties
 * name no usable class or result set, or when the bean cannot be loaded or constructed. Its
 * constructors pass their arguments straight to LogonFailedException, and it overrides one flag to
 * report that no logon is required.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class JBLogonFailed extends LogonFailedException
{

   public JBLogonFailed(String message, String internalExceptionCode, CrystalResourcesFactory resourcesFactory, String code)
   {
      super (message, internalExceptionCode, resourcesFactory, code);
   }
   public JBLogonFailed(String message, String internalExceptionCode, CrystalResourcesFactory resourcesFactory, String code, Throwable ex)
   {
      super (message, internalExceptionCode, resourcesFactory, code, ex);
   }
   public JBLogonFailed(String message, String internalExceptionCode, CrystalResourcesFactory resourcesFactory, String code, Object extraInfo)
   {
      super (message, internalExceptionCode, resourcesFactory, code, extraInfo);
   }
   public JBLogonFailed(String message, String internalExceptionCode, CrystalResourcesFactory resourcesFactory, String code, Object extraInfo, Throwable ex)
   {
      super (message, internalExceptionCode, resourcesFactory, code, extraInfo, ex);
   }
   public JBLogonFailed(String message, String internalExceptionCode, CrystalException originalException)
   {
      super (message, internalExceptionCode, originalException);
   }

   /**
    * Returns false however the exception was built, so a caller reading this flag is not asked for
    * further logon details.
    */
   @Override
   public boolean GetIsLogonRequired ()
   {
      return false;
   }   
}

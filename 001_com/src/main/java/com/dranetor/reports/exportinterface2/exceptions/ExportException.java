/*
 * Abstract base for export failures. Each constructor forwards to CrystalException. All but the
 * last pass an empty identifier, and those that take a factory pass the shared resourceFactory, so
 * a subclass only supplies a bundle name and an exception key.
 */
package com.dranetor.reports.exportinterface2.exceptions;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public abstract class ExportException extends CrystalException
{

   public ExportException(final String i_bundleName, final String i_exceptionName)
   {
      // The static resourceFactory is set during class initialization, before any constructor can
      // run, so it is never null here.
      super(i_bundleName, "", resourceFactory, i_exceptionName);
   }

   public ExportException(final String i_bundleName, final String i_exceptionName, final Throwable i_cause)
   {
      super(i_bundleName, "", resourceFactory, i_exceptionName, i_cause);
   }

   /**
    * Wraps a failure whose key its own bundle holds: the message is the source's.
    */
   public ExportException(final String i_bundleName, final String i_exceptionName, final CrystalException i_source)
   {
      super(i_bundleName, "", i_source);
   }

   /**
    * This is the only overload that takes both the identifier and the resource factory from the
    * caller.
    */
   public ExportException(final String i_bundleName, final String i_exceptionIdentifier,
                          final CrystalResourcesFactory i_factory,
                          final String i_exceptionName,
                          final Throwable i_cause)
   {
      super(i_bundleName, i_exceptionIdentifier, i_factory, i_exceptionName, i_cause);
   }

   /**
    * Resource factory used to retrieve locale specific error messages.
    */
   public static final CrystalResourcesFactory resourceFactory = new CrystalResourcesFactory("com.dranetor.reports.exportinterface2.resources.errorstrings");

}

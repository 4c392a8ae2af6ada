package com.dranetor.reports.exportinterface2.exceptions;

import com.dranetor.reports.common.CrystalException;

/**
 * Raised for internal failures during formatting. The message key is ERROR_KEY unless the
 * three-argument constructor is used: then the key is the cause's, read with its arguments from the cause's own bundle.
 */
public class InternalFormatterException extends ExportException
{

   public InternalFormatterException(final String i_message)
   {
      super(i_message, ERROR_KEY);
   }

   public InternalFormatterException(final String i_message, final Throwable i_cause)
   {
      super(i_message, ERROR_KEY, i_cause);
   }

   public InternalFormatterException(final String i_message, final String i_bundleName, final CrystalException i_cause)
   {
      super(i_message, i_bundleName, i_cause);
   }

   /**
    * Used to retrieve the locale specific error message.
    */
   private static final String ERROR_KEY = "InternalFormatterException";
}

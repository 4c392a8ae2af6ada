/*
 * Export failure that carries a format identifier. Each constructor passes the fixed key ERROR_KEY
 * and keeps the identifier for getFormatName.
 */
package com.dranetor.reports.exportinterface2.exceptions;

import com.dranetor.reports.exportinterface2.ICrystalExportFormatInfo;

public class UnknownExportFormatException extends ExportException
{
   public UnknownExportFormatException(final String i_msg, final String i_format)
   {
      super(i_msg, ERROR_KEY);
      this.formatName = i_format;
   }

   public UnknownExportFormatException(final String i_msg, final ICrystalExportFormatInfo i_format, final Throwable i_cause)
   {
      // The name is the format's getFormatId, so a null i_format throws NullPointerException
      // before this object is built.
      this(i_msg, i_format.getFormatId(), i_cause);
   }

   public UnknownExportFormatException(final String i_msg, final String i_format, final Throwable i_cause)
   {
      super(i_msg, ERROR_KEY, i_cause);
      this.formatName = i_format;
   }

   /**
    * @return the identifier of the unknown export format.
    */
   public String getFormatName()
   {
      return this.formatName;
   }

   /**
    * Holds whatever string the caller gave, null included.
    */
   private final String formatName;

   /**
    * Used to retrieve the locale specific error message.
    */
   private static final String ERROR_KEY = "UnknownExportFormat";
}

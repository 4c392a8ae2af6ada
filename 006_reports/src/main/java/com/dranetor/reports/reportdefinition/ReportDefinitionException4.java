package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;

/**
 * Represents a  Report definition exception that is enountered while processing a report's definition.
 */
public class ReportDefinitionException4 extends ReportDefinitionException
{
   /**
    * Constructs a  report definition exception using only an error code.
    * @param errorCode - The string to use when looking up the error message.
    */
   public ReportDefinitionException4(CrystalResourcesFactory resx, String errorCode)
   {
      // Every constructor only forwards its arguments to ReportDefinitionException. This class
      // adds no state or behaviour of its own. resx is the resources factory passed along with the
      // error code used for the message lookup.
      super(resx, errorCode);
   }

   /**
    * Constructs a report definition exception with an error message.
    * @param errorCode - The string to use when looking up the error message.
    * @param innerException - The inner exception that caused this exception.
    */
   public ReportDefinitionException4(CrystalResourcesFactory resx, String errorCode, Throwable innerException)
   {
      super(resx, errorCode, innerException);
   }

   /**
    * Constructs a ReportDefinitionException using only an error code and arguments
    *    which are to be inserted in the error message
    *
    * @param errorCode - The string to use when looking up the error message.      
    * @param messageArgument the argument, to be inserted in the error message text
    */
   public ReportDefinitionException4(CrystalResourcesFactory resx, String errorCode, Object messageArgument)
   {
      // messageArgument is handed to the superclass to be inserted into the looked-up message
      // text.
      super(resx, errorCode, messageArgument);
   }

   /**
    * Constructs a ReportDefinitionException using only an error code and arguments
    *    which are to be inserted in the error message
    *
    * @param errorCode - The string to use when looking up the error message.
    * @param innerException - The inner exception that caused this exception.
    * @param messageArgument the argument, to be inserted in the error message text
    */
   public ReportDefinitionException4(CrystalResourcesFactory resx, String errorCode, Object messageArgument, Throwable innerException)
   {
      super(resx, errorCode, messageArgument, innerException);
   }

   /**
    * Constructs a report definition exception using a report command exception.
    * @param innerException - The inner exception that caused this exception.
    */
   public ReportDefinitionException4(CrystalException innerException)
   {
      // This form takes no resources factory and no error code. Only the wrapped
      // CrystalException is passed on.
      super(innerException);
   }
}

/*
 * Deletes a running total field by name, leaving the actual removal and its undo to
 * DeleteFieldCommand. The constructor turns the name into the inherited fieldID, and CreateCommand
 * validates through the parent before returning. perform and undo each call the parent, then set
 * the document's modified flag, with logging around both.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.log4j.Logger;

public class DeleteRunningTotalCommand extends DeleteFieldCommand
{
   private static String commandName = "DeleteRunningTotalCommand";
   private static Logger logger;

   // create
   public static Command CreateCommand( ReportDocument doc, String runningTotalFieldName )
   {
      if( logger.isEnabledFor(logPriority) )
      {
         Object[] params = new Object[] { "runningTotalFieldName=" + runningTotalFieldName };
         CommandLogHelper.LogCreation( logger, logPriority, commandName, null, true, doc, params );
      }

      assert( doc != null );
      assert( runningTotalFieldName != null );
      // Typed as the parent so that the parent's validate runs against the running-total fieldID
      // set in the constructor.
      DeleteFieldCommand theRetVal = new DeleteRunningTotalCommand( doc, runningTotalFieldName );
      theRetVal.validate();

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogCreation( logger, logPriority, commandName, theRetVal, false, doc, null );

      return(theRetVal);
   }

   // Constructor
   private DeleteRunningTotalCommand( ReportDocument doc, String runningTotalFieldName )
   {
      super(doc, commandName);
      // fieldID is inherited and set only after the parent constructor runs, so the parent must
      // not need it during construction.
      this.fieldID = RunningTotalFieldID.getFieldID(runningTotalFieldName);
   }

   ///////////////////////////
   // do-and-undo stuff     //
   ///////////////////////////
   protected void perform()
   {
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogPerform( logger, logPriority, commandName, this, true, getDocument() );

      super.perform();

      // This is reached only if super.perform returned normally; a failed delete leaves the flag
      // as it was.
      getDocument().setModifiedFlag( true );

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogPerform( logger, logPriority, commandName, this, false, getDocument() );
   }

   protected void undo()
   {
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogUndo( logger, logPriority, commandName, this, true, getDocument() );

      super.undo();

      // Restoring the field is also an edit, so undo marks the document modified as well.
      getDocument().setModifiedFlag( true );

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogUndo( logger, logPriority, commandName, this, false, getDocument() );
   }

   static
   {
      logger = Logger.getLogger( "com.dranetor.reports.reportdefinition.DeleteRunningTotalCommand" );
   }
}

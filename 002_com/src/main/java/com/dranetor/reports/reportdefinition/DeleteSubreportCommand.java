/*
 * Deletes the subreport object that belongs to a given subreport document by wrapping a
 * ClearObjectCommand. The constructor finds that object in the report definition and builds the
 * inner command at once, passing removeForUndo through. setup, perform, undo and redo each forward
 * to the inner command, with logging around the call. No checks happen in CreateCommand itself;
 * they are left to ClearObjectCommand.CreateCommand.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.log4j.Logger;

public class DeleteSubreportCommand extends ReportCommand
{
   //
   // LOCAL PRIVATE INSTANCE DATA
   //
   ClearObjectCommand clearSubreportObjectCommand = null;
   /**
    * Used both as the command's description and as its name in the log messages.
    */
   static private String commandName = "DeleteSubreportCommand";
   static private Logger logger;

   //
   // CREATION
   //
   public static Command CreateCommand( ReportDocument doc, ReportDocument subreportDoc, boolean removeForUndo)
   {
      if( logger.isEnabledFor(logPriority) )
      {
         Object[] params = new Object[] { "subreportDoc=" + subreportDoc, "adjustObjectsAfter=" + removeForUndo };
         CommandLogHelper.LogCreation( logger, logPriority, commandName, null, true, doc, params );
      }

      Command theRetVal = null;

      assert( doc != null && subreportDoc != null );
      // Building the command already builds the inner ClearObjectCommand, so any failure there
      // surfaces at this point.
      theRetVal = new DeleteSubreportCommand( doc, subreportDoc, removeForUndo );

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogCreation( logger, logPriority, commandName, theRetVal, false, doc, null );

      return(theRetVal);
   }

   private DeleteSubreportCommand( ReportDocument doc, ReportDocument subreportDoc, boolean removeForUndo )
   {
      super( doc, commandName );

      ReportDefinition reportDef = this.getReportDefinition();
      assert( reportDef != null );
      // Looks up the report object that holds this subreport document; that object is what the
      // inner command clears.
      ReportObject subreportObject = reportDef.getSubreportByDocument( subreportDoc);
      // The cast requires that ClearObjectCommand.CreateCommand returns a ClearObjectCommand.
      clearSubreportObjectCommand =(ClearObjectCommand)ClearObjectCommand.CreateCommand( doc, subreportObject, removeForUndo);

      //the actual do is implemented in the performers of our inner ClearObjectCommand
   }

   protected void setup()
   {
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogSetup( logger, logPriority, commandName, this, true, getDocument() );

      // Forwarding setup lets the inner command prepare before perform, which it needs in order to
      // undo later.
      clearSubreportObjectCommand.setup();
      
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogSetup( logger, logPriority, commandName, this, false, getDocument() );
   }

   public boolean canUndo()
   {
      return true;
   }

   //
   //UNDO/REDO
   //
   protected void perform()
   {
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogPerform( logger, logPriority, commandName, this, true, getDocument() );
      
      // The delete itself happens inside the inner command; this class adds nothing beyond
      // logging.
      clearSubreportObjectCommand.perform();//This performs the delete

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogPerform( logger, logPriority, commandName, this, false, getDocument() );
   }

   protected void undo()
   {
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogUndo( logger, logPriority, commandName, this, true, getDocument() );

      // Undo is delegated in full, so restoring the subreport object depends on the inner
      // command's saved state.
      clearSubreportObjectCommand.undo();

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogUndo( logger, logPriority, commandName, this, false, getDocument() );
   }

   protected void redo()
   {
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogRedo( logger, logPriority, commandName, this, true, getDocument() );

      // Redo calls the inner command's redo instead of perform, so any redo-specific handling in
      // ClearObjectCommand applies.
      clearSubreportObjectCommand.redo();

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogRedo( logger, logPriority, commandName, this, false, getDocument() );
   }

   //
   //STATIC CLASS INITIALIZATION
   //

   static
   {
      logger = Logger.getLogger( "com.dranetor.reports.reportdefinition.DeleteSubreportCommand" );
   }


}

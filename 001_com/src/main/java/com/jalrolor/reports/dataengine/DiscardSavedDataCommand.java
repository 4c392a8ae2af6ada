package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.DocumentSummaryInfo;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DiscardSavedDataCommand is used to discard any snapshot state that is saved
 * in a document.
 * 
 */
public class DiscardSavedDataCommand extends DataEngineCommand
{

   private static String commandName = "DiscardSavedDataCommand";

   private static Logger logger = LogManager.getLogger (DataEngineCommand.className + "." + commandName);

   private boolean discardAllParameters = true;

   /**
    * Returns a command that will discard any saved data.
    * 
    * @param document the target document
    * @param discardAllParameters whether all parameter values are discarded as well
    * @return the created <code>DiscardSavedDataCommand</code>
    * @throws InvalidArgumentException
    */
   public static Command create (final ReportDocument document, final boolean discardAllParameters)
         throws InvalidArgumentException
   {
      // Log entry parameters
      if (DiscardSavedDataCommand.logger.isEnabled (DiscardSavedDataCommand.logLevel))
      {
         final Object[] args = { "discardAllParameterValues=" + discardAllParameters };
         CommandLogHelper.logCreateCommand (DiscardSavedDataCommand.logger, DiscardSavedDataCommand.logLevel, DiscardSavedDataCommand.commandName, null, true, document, args);
      }

      // Rejects a null document or one that cannot be edited.
      if (document == null || document.getReportDefinition ().isReadOnly ())
         throw new InvalidArgumentException ();

      final DiscardSavedDataCommand command = new DiscardSavedDataCommand (document, discardAllParameters);

      // Log the created command
      if (DiscardSavedDataCommand.logger.isEnabled (DiscardSavedDataCommand.logLevel))
      {
         CommandLogHelper.logCreateCommand (DiscardSavedDataCommand.logger, DiscardSavedDataCommand.logLevel, DiscardSavedDataCommand.commandName, command, false, document, null);
      }

      return command;
   }

   /**
    * Constructs a new DiscardSavedDataCommand for the given ReportDocument.
    * 
    * @param document the target document
    */
   private DiscardSavedDataCommand (final ReportDocument document, final boolean discardAllParameters)
   {
      super (document, commandName);
      // Always overrides the field's default of true.
      this.discardAllParameters = discardAllParameters;
   }

   /**
    * Attempts to discard any data saved in the document.
    * @throws CrystalException
    */
   @Override
   protected void execute () throws CrystalException
   {
      // Log entry
      if (DiscardSavedDataCommand.logger.isEnabled (DiscardSavedDataCommand.logLevel))
      {
         CommandLogHelper.logPerform (DiscardSavedDataCommand.logger, DiscardSavedDataCommand.logLevel, commandName, this, true, this.document);
      }

      // From the report document get the
      // DataSourceManager and tell it to
      // discard any data.
      final DataSourceManagerImpl dataSrcMgr = (DataSourceManagerImpl) this.document.getDataSourceManager ();
      // The state is reset before the enabled flag is applied, so the flag acts on the cleared
      // state.
      dataSrcMgr.resetDataSourceState (true);
      dataSrcMgr.setEnabled (this.discardAllParameters);

      // Lastly, clear the thumbnail in the summary information,
      // as it may be based on data we may have just discarded.
      final DocumentSummaryInfo summInfo = this.document.getSummaryInfo ();
      if (summInfo != null)
         summInfo.setThumbnail ((byte[]) null);

      // Notify listeners that the data sources have changed.
      this.document.notifyAllListeners (ChangeType.INVALIDATE_DATA_SOURCES, new InvalidateDataSourcesData (this.document));

      // Log exiting
      if (DiscardSavedDataCommand.logger.isEnabled (DiscardSavedDataCommand.logLevel))
      {
         CommandLogHelper.logPerform (DiscardSavedDataCommand.logger, DiscardSavedDataCommand.logLevel, commandName, this, false, this.document);
      }
   }

   /* (non-Javadoc)
    * @see com.jalrolor.reports.common.Command#isUndoable()
    */
   @Override
   public boolean isUndoable ()
   {
      return false;
   }

   /* (non-Javadoc)
    * @see com.jalrolor.reports.common.Command#canExecute()
    */
   @Override
   public boolean canExecute ()
   {
      return false;
   }

}

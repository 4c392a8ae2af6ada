/*
 * Converts a report between its version 12 form and the newer form, in both directions.
 * convertToNew runs V12ReportDefConverter first and, for a root document with loaded saved data
 * and no earlier failure, passes the field and document maps it built to
 * SavedDataForwardConverter. convertToOld checks saved-data changes, runs
 * V12ReportDefBackwardConverter and, when data is saved with the report, feeds its maps to
 * V12SavedDataBackwardConverter. The helper converters report problems through the record methods,
 * which clear the shared succeeded flag so that later saved-data steps are skipped. Every message
 * goes through addMessage, which also logs warnings and errors.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import com.torvevia.reports.reportconverter.AbstractReportConverter;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.Message.Type;
import com.torvevia.reports.reportconverter.ReportConversionException.FormulaCompilationFailure;
import com.torvevia.reports.reportconverter.ReportConversionException.InconsistentReportDefinitionException;
import com.torvevia.reports.reportconverter.ReportConversionException.SavedDataConversionFailure;
import com.torvevia.reports.reportconverter.ReportConversionException.SubreportLinksFailure;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DiscardSavedDataCommand;
import com.dranetor.reports.dataengine.SavedDataUpdater;
import com.dranetor.reports.reportdefinition.PageSizeException;
import com.dranetor.reports.reportdefinition.SetReportDateCommand;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.log4j.Logger;

class V12Converter extends AbstractReportConverter<ReportDocument>
{
    private static final Logger logger = Logger.getLogger("com.torvevia.reports.reportconverter.v12.V12Converter");

    // if the conversion is not successful any field, the converted repdef may
    // be a damaged object. So don't save the saved data if it is not successful.
    private boolean succeeded = true;

    /**
     * Get the succeess flag. 
     * @return true if the convert successfully, false otherwise.
     */
    boolean isSucceeded()
    {
        // Starts true and is only ever cleared: by formula or subreport-link failures, or by a
        // failed saved-data check in convertToOld. Nothing in this class sets it back to true. A
        // saved-data failure alone does not clear it.
        return succeeded;
    }

    /**
     * Recording the saved data conversion failure
     * @param savedDataFailure
     */
    void recordSavedDataFailure(SavedDataConversionFailure savedDataFailure)
    {
        // Only the first saved-data failure is kept; later ones are dropped so the root cause is
        // what callers see.
        if (this.savedDataFailure == null)
        {       
            this.savedDataFailure = savedDataFailure;
        }
    }

    /**
     * Get the formula compilation failure.
     * @return the formula compilation failure exception. Null if no failure.
     */
    FormulaCompilationFailure getFormulaFailure()
    {
        return formulaFailure;
    }

    /**
     * Get the saved data failure;
     * @return the saved data ailure exception. Null if no failure. 
     */
    SavedDataConversionFailure getSavedDataFailure()
    {
        return savedDataFailure;
    }

    ///////////////////////
    // run time failures
    private SavedDataConversionFailure    savedDataFailure;

    /**
     * Null until a subreport-links failure has been recorded.
     */
    SubreportLinksFailure    getSubreportLinksFailure()
    {
        return subreportLinksFailure;
    }

    void recordFormulaCompilationFailure(CrystalException e)
    {
        // Unlike the other record methods, each call replaces any earlier formula failure, so the
        // last compilation error is the one kept.
        formulaFailure = new FormulaCompilationFailure("JRC00003439", null, e);
        succeeded = false;
        // The user-visible warning is added only when the data source manager reports loaded data;
        // the failure is recorded and succeeded cleared either way.
        if (subject.getDataSourceManager().isLoaded())
        {
            LocalizableMessage message = new LocalizableMessage(
                    ReportConverterResources.getFactory(),
                    "formulaCompilationFailure");
            addMessage(new Message(Type.WARNING, e, message));
        }
    }

    private FormulaCompilationFailure   formulaFailure;
    
    /**
     * Records only the first subreport-links failure; later calls of either overload do nothing
     * once one is stored.
     */
    void recordSubreportLinksFailure(Throwable e)
    {
        if (subreportLinksFailure == null)
	    {
	   	    subreportLinksFailure = new SubreportLinksFailure("JRC00003440", null, ReportConverterResources.getFactory(), "subreportLinksFailure", e);
	        succeeded = false;
	        if(subject.getDataSourceManager().isLoaded())
	        {
		        LocalizableMessage message = new LocalizableMessage(
		                ReportConverterResources.getFactory(),
		                "subreportLinksFailure");
		        addMessage(new Message(Type.WARNING, e, message));	
	        }
	    }
    }
    
    void recordSubreportLinksFailure(com.jalrolor.reports.common.CrystalException e)
    {
    	if (subreportLinksFailure == null)
    	{
		   subreportLinksFailure = new SubreportLinksFailure("JRC00003440", null, ReportConverterResources.getFactory(), "subreportLinksFailure", e);
	        succeeded = false;
	        // This overload decides on the warning differently from the Throwable one: it checks
	        // whether reportDocument's data source manager still needs processing, not whether
	        // subject's data is loaded.
	        if (!reportDocument.getDataSourceManager().needsProcessing())
	        {
		        LocalizableMessage message = new LocalizableMessage(
		                ReportConverterResources.getFactory(),
		                "subreportLinksFailure");
		        addMessage(new Message(Type.WARNING, e, message));	
	        }
    	}
    }

    private SubreportLinksFailure           subreportLinksFailure;

    /**
     * Shared with the helper converters; isCancelled and the stage and timer updates all go
     * through it.
     */
    final WorkerProgress progress;

    protected V12Converter( ReportDocument reportDefinitionVersion12,
                            com.dranetor.reports.reportdefinition.ReportDocument reportDefinition,
                            WorkerProgress progress)
    {
        super(reportDefinitionVersion12, reportDefinition);
        this.progress = progress;
    }

    boolean isCancelled()
    {
        return progress.isCancelled();
    }

    // maps created during the conversions
    private Map<  FieldDefinition,
                  com.dranetor.reports.reportdefinition.FieldDefinition >
                        fieldDefinitionMap = null;

     /**
      * Filled by convertToOld from the backward converter; the forward maps above are filled by
      * convertToNew. Each map stays null until its definition step returns normally.
      */
     private Map< com.dranetor.reports.reportdefinition.FieldDefinition,
                  FieldDefinition >
                        reverseFieldDefinitionMap = null;

    private Map < ReportDocument,
                  com.dranetor.reports.reportdefinition.ReportDocument >
                            reportDocumentMap = null;
     private Map< com.dranetor.reports.reportdefinition.ReportDocument,
                 ReportDocument >
                        reverseReportDocumentMap = null;
    
    Map < FieldDefinition, com.dranetor.reports.reportdefinition.FieldDefinition>
    getFieldDefinitionMap()
    {
        // Returns the converter's own map, or null before convertToNew has converted the
        // definition, so callers must handle null.
        return fieldDefinitionMap;
    }

    Map< com.dranetor.reports.reportdefinition.FieldDefinition, FieldDefinition >
    getReverseFieldDefinitionMap()
    {
        return reverseFieldDefinitionMap;
    }

     Map < ReportDocument, com.dranetor.reports.reportdefinition.ReportDocument>
    getReportDocumentMap()
    {
        return reportDocumentMap;
    }

    Map< com.dranetor.reports.reportdefinition.ReportDocument, ReportDocument >
    getReverseReportDocumentMap()
    {
        return reverseReportDocumentMap;
    }

    @Override
    public void convertToNew() throws SaveLoadException
    {
        // Cleared first so that, if definition conversion throws, the getters return null rather
        // than maps from an earlier run.
        fieldDefinitionMap = null;
        reportDocumentMap = null;

        logger.info("Converting from version 12 started");

        // The data engine is switched off for the whole conversion and switched back on in the
        // finally block, whatever the outcome.
        if (reportDocument.isDataEngineAvailable())
        {
            reportDocument.setDataEngineActive(false);
        }

        try
        {
            // init progress object
            progress.reset();
            // Import has three stages; the definition is stage 2 and saved data becomes stage 3
            // below.
            progress.setStatusVariable(JRCStatusKeys.CURRENT_STAGE, 2);    // stage 2 of 3 for import
            progress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(ReportConverterResources.getFactory(), "convertingRepDef"));
        
            V12ReportDefConverter reportDefConverter =
                            new V12ReportDefConverter(this, subject, reportDocument);
            
            progress.getEventTimer().startEvent(ProcessingTimerEvent.CONVERTING_REPORT_DEFINITION);
            try
            {
            	reportDefConverter.convert();
            } 
            finally
            {
            	// Ending the timer event in finally keeps the event balanced even when convert
            	// throws.
            	progress.getEventTimer().endEvent(ProcessingTimerEvent.CONVERTING_REPORT_DEFINITION);
            }
            // Reached only if convert returned normally, so the saved-data converter below never
            // gets null maps.
            fieldDefinitionMap = reportDefConverter.getConvertedFieldDefinitions();
            reportDocumentMap = reportDefConverter.getConvertedDocuments();

            // The report definition is converted before the saved data.
            if (reportDocument.isDataEngineAvailable())
            {
                // Saved data is skipped when an earlier step set succeeded to false, since the
                // converted definition may then be damaged. A subreport's saved data is converted by
                // its parent's V12ReportDefConverter.convertSubreportContents, whose document map
                // holds the subreport; this converter's map holds only the subreport's own subreports.
                if (subject.isRoot() && subject.getDataSourceManager().isLoaded() && succeeded)
                {
                	logger.debug("V12 document has saved data");
                    progress.reset();
                    progress.setStatusVariable(JRCStatusKeys.CURRENT_STAGE, 3);    // stage 3 of 3 for import
                    progress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(ReportConverterResources.getFactory(), "convertingSavedData"));

                    progress.getEventTimer().startEvent(ProcessingTimerEvent.CONVERTING_SAVEDDATA);
                    try
                    {
	                    SavedDataForwardConverter convertor =
	                        new SavedDataForwardConverter(this, fieldDefinitionMap, reportDocumentMap, subject, reportDocument);
	                    convertor.convert();
                    }
                    catch(Exception e)
                    {
                        // On failure the error is recorded and reported, the saved data is
                        // finished and then discarded. Cancellation is rethrown only after that
                        // discard, so the outer handler reports it as failed too.
                        recordSavedDataFailure(SavedDataConversionFailure.create("JRC00003441", null, e));
                        addMessage(new Message(e, ReportConverterResources.getFactory(), "savedDataConvFailed"));
                        cleanUpSavedData();    // clean up before discarding saved data
                        discardSavedData();
                        if (e instanceof CancellationException)
                        {
                            throw (CancellationException)e;
                        }
                    }
                    finally
                    {
	                    progress.getEventTimer().endEvent(ProcessingTimerEvent.CONVERTING_SAVEDDATA);
                    }
                }
                else
                {
                	logger.debug("V12 document does not have saved data");
                }
                // Runs whenever the data engine is available, including when saved data was
                // skipped. It is also reached after a failure handled above, which already
                // finished the data once.
                cleanUpSavedData();
            }
            // Added whenever no exception escaped, even if a saved-data failure was recorded, so
            // the success flag and failure getters must be checked separately.
            addMessage(new Message(Type.SUCCESS, ReportConverterResources.getFactory(), "successful"));
        }
        catch (Exception e)
        {
            // Every exception is reported as a failure message. Only cancellation,
            // PageSizeException and InconsistentReportDefinitionException propagate; any other
            // exception is swallowed here.
            addMessage(new Message(e, ReportConverterResources.getFactory(), "failed"));
            if (e instanceof CancellationException)
            {
                throw (CancellationException)e;
            }
            else if (e instanceof PageSizeException)
            {
                    throw (PageSizeException)e;
            }
            else if (e instanceof InconsistentReportDefinitionException)
            {
                // The cast compiles, so InconsistentReportDefinitionException is a
                // SaveLoadException and can pass through this method's throws clause.
                throw (SaveLoadException)e;
            }
        }
        finally
        {
            if (reportDocument.isDataEngineAvailable())
            {
                reportDocument.setDataEngineActive(true);
            }
    
            logger.info("Converting from version 12 finished " + (isLastSuccessful() ? "successfully" : "unsuccessfully"));
        }
    }

    /**
     * Replaces the report date with the current time only when the date is not fixed and the
     * "LockPrintDateTimeOnLoadingReport" setting is false. For example, with the setting absent it
     * defaults to false and a SetReportDateCommand with now is added; with it set to true nothing
     * happens.
     */
    private void updateReportDate()
    {
        if ( !reportDocument.isDateTimeFixed() )
        {
            boolean retainDate = Engine.getDefault().getConfigurationManager().getBoolean("LockPrintDateTimeOnLoadingReport", false);
            if (!retainDate)    // update the report date to the current date
            {
                DateTimeValue currentDate = DateTimeValue.now();
                // retainDate is always false at this point, so the command is always created with
                // false.
                Command setReportDateCmd = SetReportDateCommand.create(reportDocument, currentDate, retainDate);
                reportDocument.addCommand(setReportDateCmd);
            }
        }
    }

	/**
	 * The warning is added before the command runs, so it appears even if adding the command
	 * fails.
	 */
	private void discardSavedData()
	{
        addMessage(new Message(Type.WARNING, ReportConverterResources.getFactory(), "discardingSavedData"));

        Command discardSavedDataCmd = DiscardSavedDataCommand.create(reportDocument, false);
        try
        {
            reportDocument.addCommand(discardSavedDataCmd);
        }
        catch (Exception e)
        {
            // discarding saved data is not expected to fail
            assert false;
            addMessage(new Message(e, ReportConverterResources.getFactory(), "cannotDiscardSavedData"));
        }
	}

    @Override
    public void convertToOld() 
    {
        reverseFieldDefinitionMap = null;
        reverseReportDocumentMap = null;

        logger.info("Converting to version 12 started");

        try
        {
        	// don't convert saved data if an earlier step has failed. The root's check covers every
        	// view and subreport (as ReportDocument.save runs it on the root only).
	        if (succeeded && reportDocument.isRoot() && reportDocument.isDataEngineAvailable() && reportDocument.hasSavedDataFlag())
	        {
	            reportDocument.getDataSourceManager().checkSavedDataChanges(true);
	        }
        }
        catch (CrystalRuntimeException e)
        {
        	succeeded = false;
            addMessage(new Message(e, ReportConverterResources.getFactory(), "savedDataConvFailed"));
        }
        catch (CrystalException e)
        {
        	succeeded = false;
            addMessage(new Message(e, ReportConverterResources.getFactory(), "savedDataConvFailed"));
        }
        
        try
        {
            // The definition is always converted backwards, whether or not the saved-data check
            // above failed.
            V12ReportDefBackwardConverter reportDefConverter =
                            new V12ReportDefBackwardConverter(this, subject, reportDocument);
            reportDefConverter.convert();
            reverseFieldDefinitionMap = reportDefConverter.getFieldDefinitionMap();
            reverseReportDocumentMap = reportDefConverter.getReportDocumentMap();

            // The report definition is converted before the saved data.
            
            // Save data
            
            if (subject.getSaveDataWithReport())
            {
                // Saved data is written only if nothing has failed, the document has saved data,
                // and the data manager still reports it as valid. A subreport's saved data is
                // converted by its parent's V12ReportDefBackwardConverter.convertSubreportObject,
                // whose document map holds the subreport; this converter's map does not.
                if (succeeded && reportDocument.isRoot() && reportDocument.hasSavedDataFlag() && !reportDocument.getDataSourceManager().needsProcessing())
                {
                	logger.debug("The document has saved data");
                    try
                    {
	                    V12SavedDataBackwardConverter convertor =
	                        new V12SavedDataBackwardConverter(this, reverseFieldDefinitionMap, reverseReportDocumentMap, subject, reportDocument);
	                    convertor.convert();
                    }
                    catch (Exception e)
                    {
	                    // The failure is recorded and saving data with the report is turned off on
	                    // subject, so the report is written without saved data. Cancellation is
	                    // still rethrown.
	                    recordSavedDataFailure(SavedDataConversionFailure.create("JRC99999999", null, e));
	                    addMessage(new Message(e, ReportConverterResources.getFactory(), "savedDataConvFailed"));
	                    subject.setSaveDataWithReport(false);
	                    if (e instanceof CancellationException)
	                    {
	                        throw (CancellationException)e;
	                    }
                    }
                }
                else
                {
                	logger.debug("The document does not have valid saved data");
                }
            }
            addMessage(new Message(Type.SUCCESS, ReportConverterResources.getFactory(), "successful"));
        }
        catch (Exception e)
        {
            // As in convertToNew, only cancellation escapes; every other exception becomes a
            // failure message.
            addMessage(new Message(e, ReportConverterResources.getFactory(), "failed"));
            if (e instanceof CancellationException)
            {
                throw (CancellationException)e;
            }
        }
        finally
        {
            logger.info("Converting to version 12 finished " + (isLastSuccessful() ? "successfully" : "unsuccessfully"));
        }
    }

    //////////////////////
    // messages
        
    @Override
    protected void addMessage(Message message)
    {
        // The base class stores the message first. ERROR is then logged with its cause, WARNING
        // and UNSUPPORTED are logged as warnings, and other types such as SUCCESS are only stored.
        super.addMessage(message);
        switch (message.getType())
        {
        case ERROR:
            logger.error("ERROR: " + message.getText(), message.getCause());
            break;
        case WARNING:
        case UNSUPPORTED:
            logger.warn(message.toString());
            break;
        }
    }

    @Override
    protected void clearMessages()
    {
        super.clearMessages();
    }

    private void cleanUpSavedData() throws DataEngineException
    {
        // Both callers sit inside the data-engine-available branch of convertToNew, which this
        // assertion relies on.
        assert reportDocument.isDataEngineAvailable() :
            "Clean up after converting everything";

        // cleanup saved data
        SavedDataUpdater.finishSavedData(reportDocument);

        // update the report date
        updateReportDate();
    }
}

package com.torvevia.reports.reportconverter.v12;

import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConversionException;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.torvevia.reports.reportconverter.ReportSaveLoader;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.NoSavedDataException;
import com.dranetor.reports.common.archive.ServerGroupingException;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.ProgressManager;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.jalrolor.reports.common.InvalidReportFileException;
import com.jalrolor.reports.common.archive.BusinessViewReportException;
import com.jalrolor.reports.common.archive.CrystalQueryReportException;
import com.jalrolor.reports.common.archive.DictionaryReportException;
import com.jalrolor.reports.common.archive.FutureReportVersionException;
import com.jalrolor.reports.common.archive.ReportOlderThanVersion9Exception;
import com.jalrolor.reports.common.archive.UniverseReportException;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * This is a Version 12 implementation of the {@link com.torvevia.reports.reportconverter.ReportSaveLoader}
 * interface.
 *
 * @see com.torvevia.reports.reportconverter.ReportSaveLoader
 */
public class V12SaveLoader
implements ReportSaveLoader
{
    /**
     * Holds the converter from the most recent load or save; the message and status accessors
     * below dereference it, so they throw NullPointerException until a load or save has created
     * one.
     */
    V12Converter converter;
    public List<Message> getMessages() { return converter.getMessages(); }
    public boolean isSuccessful() { return converter.isLastSuccessful(); }
    public boolean isCancelled() { return converter.isCancelled(); }
    public Message getLastMessage() { List<Message> messages = getMessages(); return messages.isEmpty() ? null : messages.get(messages.size() - 1); }
    public boolean isConvertible() { return true; }
    public boolean supportsNewToOld() { return true; }

    /**
     * Loads a Version 12 report into a memory-resident Version 12 representation
     * that is a as close to the original as possible.
     *
     * @param pathOfReportFile the path and name of the Version 12 report file to be loaded
     * @param locale the <code>Locale</code> for formatting and data access
     * @param loadSavedData whether or not to load saved data, if any
     * @param worker the interface for monitoring progress and requesting cancellation
     * @return the Version 12 memory-resident report
     */
    public ReportDocument loadReport(File pathOfReportFile, Locale locale, boolean loadSavedData, WorkerProgress worker)
    throws FileNotFoundException, SaveLoadException
    {
        try {
            // This overload hands the Version 12 document back unconverted, so it is acquired here
            // and the caller becomes responsible for releasing it.
            ReportDocument rd = DocumentLoader.loadReportDocument(pathOfReportFile.getPath(), false, loadSavedData, locale, worker);
            rd.acquire();
            return rd;
        } catch (com.jalrolor.reports.common.SaveLoadException ex) {
            // Only the Version 12 SaveLoadException is translated into a
            // ReportConversionException; FileNotFoundException passes through unchanged.
            throw new ReportConversionException("JRC00003448", null, ReportConverterResources.getFactory(), "loadFailed", ex);
        }
    }

    /**
     * True when the main report or any of its subreports reports isEnabled() on its data source manager;
     * used to reject reports when push-down grouping is disallowed.
     */
    private boolean hasSubreportSavedData(ReportDocument rd)
    {
        if (rd.getDataSourceManager().isEnabled()) return true;
        int count = rd.getNSubreportDocuments();
        for (int i=0; i<count; i++) {
            if (rd.getNthSubreportDocument(i).getDataSourceManager().isEnabled()) return true;
        }
        return false;
    }

    /**
     * Loads a Version 12 report into a memory-resident V11 representation
     * that is a as close to the original as possible.
     *
     * @param pathOfReportFile the path and name of the Version 12 report file to be loaded
     * @param locale the <code>Locale</code> for formatting and data access
     * @param loadSavedData whether or not to load saved data, if any
     * @param masterProgress the interface for monitoring progress and requesting cancellation
     * @param dataSourceManager the data source manager the report is built on
     * @return the memory-resident report
     */
    public com.dranetor.reports.reportdefinition.ReportDocument loadWithOptions(File pathOfReportFile, Locale locale, boolean loadSavedData, ProgressManager masterProgress, IDataSourceManager dataSourceManager)
    throws FileNotFoundException, SaveLoadException
    {
        // Four stages are announced up front; this method itself only advances to stages 0 and 1,
        // and the converter is handed the same progress manager for the rest.
        masterProgress.setStatusVariable(JRCStatusKeys.TOTAL_STAGES, Integer.valueOf(4));
        masterProgress.reset();

        // ---------- Loading the Version 12 report ----------

        masterProgress.setStatusVariable(JRCStatusKeys.CURRENT_STAGE, Integer.valueOf(0));
        masterProgress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(ReportConverterResources.getFactory(),"loadingReport"));

        // set up configuration for v12 load operation
        ConfigurationManager cm = Engine.getDefault().getConfigurationManager();
        boolean supportUniverseReport = cm.getBoolean("SupportUniverseReport", false);
        // The Version 12 engine has its own configuration, so the SupportUniverseReport setting
        // must be copied into it before loading, or universe reports would be judged by the
        // Version 12 default instead of this engine's setting.
        com.jalrolor.reports.common.engine.Engine.getDefault().getConfigurationManager().setProperty("SupportUniverseReport", supportUniverseReport);

        // first need to start processing timer event so it will be terminated in the finally{} clause
        masterProgress.getEventTimer().startEvent(ProcessingTimerEvent.LOADING_REPORT);
        ReportDocument rd_v12;
        // Each Version 12 archive exception is rethrown as its counterpart from the older package,
        // so callers need only catch the types they already know. The more specific types are
        // caught before the general SaveLoadException.
        try {
            // load the report
            rd_v12 = DocumentLoader.loadReportDocument(pathOfReportFile.getPath(), false, loadSavedData, locale, masterProgress);
        }
        catch (ReportOlderThanVersion9Exception ex) {throw new com.dranetor.reports.common.archive.ReportOlderThanVersion9Exception("JRC00003449", null, ex);}
        catch (FutureReportVersionException ex) {throw new com.dranetor.reports.common.archive.FutureReportVersionException("JRC00003450", null, ex);}
        catch (BusinessViewReportException ex) {throw new com.dranetor.reports.common.archive.BusinessViewReportException("JRC00003451", null, ex);}
        catch (UniverseReportException ex) {throw new com.dranetor.reports.common.archive.UniverseReportException("JRC00003452", null, ex);}
        catch (DictionaryReportException ex) {throw new com.dranetor.reports.common.archive.DictionaryReportException("JRC00003453", null, ex);}
        catch (CrystalQueryReportException ex) {throw new com.dranetor.reports.common.archive.CrystalQueryReportException("JRC00003454", null, ex);}
        catch (InvalidReportFileException ex) {throw new com.dranetor.reports.common.InvalidReportFileException("JRC99999999", null, ReportConverterResources.getFactory(), "loadFailed", ex);}
        catch (com.jalrolor.reports.common.SaveLoadException ex) {throw new ReportConversionException("JRC00003455", null, ReportConverterResources.getFactory(), "loadFailed", ex);}
        finally
        {
            // Ends the loading timer on both success and failure.
            masterProgress.getEventTimer().endEvent(ProcessingTimerEvent.LOADING_REPORT);
        }
        com.dranetor.reports.reportdefinition.ReportDocument rd_v11 = null;

        // ---------- Performing integrity checks ----------
        try
        {
            // Acquired here and released in the finally clause below, so the Version 12 document
            // is always released once conversion is finished or has failed; only the Version 11
            // result leaves this method.
            rd_v12.acquire();
            IReportDefinition rdef_v12 = rd_v12.getReportDefinition();
            // Saved data is demanded only when the configuration flag is set and the definition
            // needs it, either through usesDatabaseFields() or when getFieldManager().getDatabaseFieldCount() is above zero.
            boolean requireSavedData = (cm.getBoolean("OnlyReportWithSavedDataCanLoad", false)
                    && (rdef_v12.usesDatabaseFields() || rdef_v12.getFieldManager().getDatabaseFieldCount() > 0));
            // This check runs before any conversion work, so a report that lacks required saved
            // data fails early with no Version 11 document created.
            if (requireSavedData && !rd_v12.getDataSourceManager().isLoaded())
                throw new NoSavedDataException("JRC00003456", null);

            if (cm.getBoolean("DisallowReportsUsingPushDownGroupingToLoad", false)
                && hasSubreportSavedData(rd_v12))
                throw new ServerGroupingException("JRC00003457", null);

            // ---------- Converting the Version 12 data to Version 11 data ----------

            masterProgress.reset();
            masterProgress.setStatusVariable(JRCStatusKeys.CURRENT_STAGE, Integer.valueOf(1));
            masterProgress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(ReportConverterResources.getFactory(),"initializingNewReport"));

            // The Version 11 document is built with the given data source manager and the same
            // progress manager, so progress reporting continues across both documents.
            rd_v11 = com.dranetor.reports.reportdefinition.ReportDocument.createWithName(dataSourceManager, locale, rd_v12.getFilePath(), masterProgress);

            try
            {
                converter = new V12Converter(rd_v12, rd_v11, masterProgress);
                converter.convertToNew();

                // check whether all formulas must compile at load time
                if (cm.getBoolean("AllFormulasMustCompileAtLoadTime", false))
                {
                    // A formula failure is thrown only when the configuration requires every
                    // formula to compile; otherwise it is left in the converter's messages.
                    ReportConversionException.FormulaCompilationFailure formulaFailure = converter.getFormulaFailure();
                    if (formulaFailure != null) throw formulaFailure;
                }

                // When saved data is required, a failure converting saved data or subreport links
                // is fatal. A converted document whose data source manager answers false to hasDataSources() is
                // also rejected.
                if (requireSavedData)
                {
                    ReportConversionException.SavedDataConversionFailure savedDataFailure = converter.getSavedDataFailure();
                    if (savedDataFailure != null)
                        throw savedDataFailure;
                    ReportConversionException.SubreportLinksFailure subLinkFailure = converter.getSubreportLinksFailure();
                    if (subLinkFailure != null)
                        throw subLinkFailure;
                    if (!rd_v11.getDataSourceManager().hasDataSources())
                        throw new NoSavedDataException("JRC00003458", null);
                }
            } catch (Throwable ex)
            {
                // On any exception the partially built Version 11 document is disposed with close(),
                // then the original exception is rethrown.
                if (rd_v11 != null)
                {
                    rd_v11.close();
                    rd_v11 = null;
                }
                throw ex; // rethrow
            }

            // A conversion that fails without throwing returns null rather than a partial
            // document; callers should check getMessages() or getFirstError() for the reason.
            if (!converter.isLastSuccessful())
            {
                rd_v11.close();
                rd_v11 = null;
            }
        }
        finally
        {
            rd_v12.release();
        }

        return rd_v11;
    }

    /**
     * Calls <code>loadReport(pathOfReportFile, locale, true, masterProgress)</code>.
     */
    public com.dranetor.reports.reportdefinition.ReportDocument load(File pathOfReportFile, Locale locale, ProgressManager masterProgress)
    throws FileNotFoundException, SaveLoadException
    {
        // Saved data is loaded by default.
        return loadWithOptions(pathOfReportFile, locale, true, masterProgress, DataSourceManagerFactory.createDataSourceManager());
    }

    /**
     * Saves the specified V11 <code>ReportDocument</code> into a Version 12 report
     * file at the specified path and name. If saved data exists in the report definition
     * or the data source manager, they will be converted and added to the new report
     * file.
     *
     * @param rd_v11 the V11 <code>ReportDocument</code> to be converted and saved
     * @param pathOfReportFile the path and name of the V12 report file to be saved
     * @param masterProgress the interface for monitoring progress and requesting cancellation
     */
    public void save(com.dranetor.reports.reportdefinition.ReportDocument rd_v11,
                          File pathOfReportFile,
                          WorkerProgress masterProgress)
    throws ReportConversionException
    {
        // The target document takes its locale-like argument from rd_v11.getLocale() and wraps the
        // caller's progress in a V12Progress adapter.
        ReportDocument rd_v12 = ReportDocument.CreateSimpleReport(
                com.jalrolor.reports.dataengine.DataSourceManagerFactory.createDataSourceManager(), rd_v11.getLocale(), new V12Progress(masterProgress));
        // Balanced by release() in the finally clause, so the temporary Version 12 document is
        // released even when conversion or saving fails.
        rd_v12.acquire();
        try
        {
            converter = new V12Converter(rd_v12, rd_v11, masterProgress);
            converter.convertToOld();
            if (!converter.isLastSuccessful())
                throw new ReportConversionException("JRC99999999", null, ReportConverterResources.getFactory(), "failed", getFirstError().getCause());

            // A saved-data conversion failure only aborts the save when the source report actually
            // has saved data.
            if (rd_v11.hasSavedDataFlag())    // add V11 saved data to the converted report
            {
                ReportConversionException.SavedDataConversionFailure savedDataFailure = converter.getSavedDataFailure();
                if (savedDataFailure != null) throw savedDataFailure;
            }
            try
            {
                // A false return and a thrown SaveLoadException each get a separate message key,
                // so the two cases stay distinguishable.
                if (!rd_v12.saveDocument(pathOfReportFile.getPath()))
                    throw new ReportConversionException("JRC00003459", null, ReportConverterResources.getFactory(), "didntSave");
            }
            catch (com.jalrolor.reports.common.SaveLoadException ex) {throw new ReportConversionException("JRC00003460", null, ReportConverterResources.getFactory(), "failedToSave", ex);}
        }
        finally
        {
            rd_v12.release();
        }
    }

    /**
     * Returns the first message of <code>Message.Type.ERROR</code> after
     * calling {@link #load(File, Locale, ProgressManager)} or
     * {@link #save(com.dranetor.reports.reportdefinition.ReportDocument, File, WorkerProgress)}.
     *
     * @return the first message of <code>Message.Type.ERROR</code>, or <code>null</code> if none exists
     */
    public Message getFirstError()
    {
        // Returns null when there are no messages or none of them is an ERROR.
        List messages = getMessages();
        if (messages != null && messages.size() > 0)
            for (Message message : (List<Message>)messages)
                if (message.getType() == Message.Type.ERROR) return message;

        return null;
    }

    /**
     * This is part of the {@link com.torvevia.reports.reportconverter.ReportSaveLoader}
     * interface implementation, but it is not supported and should not be used.
     */
    public boolean canLoad(File pathOfReportFile) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a descriptive name for this Save/Loader implementation. Presently, it is "Crystal Reports Version 12 Save/Loader".
     *
     * @return "Crystal Reports Version 12 Save/Loader" - the name of this Save/Loader
     */
    public String getVersionName()
    {
        return "Crystal Reports Version 12 Save/Loader";
    }
}

package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IDataSourceParameters;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportOptionsDescription;
import com.jalrolor.reports.reportdefinition.SetReportOptionsCommand;

/**
 * Keeps the document session between calls, so later updates of an existing document reuse it.
 */
public class SavedDataUpdater
{
    private DataEngineContext session = null;

    /**
     * The data source must be a SavedDataSource; any other type fails the cast. Steps run in this
     * order: session, parameter changes, record provider, provider state, change check, and finally
     * the source's first pass (runBackground to the end).
     */
    public void updateDataSource (ReportDocument reportDocument, IDataSource dataSource,
                                  IRecordProvider recordProvider) throws CrystalException
    {
        final SavedDataSource savedDataSource = (SavedDataSource)dataSource;
        final DataSourceManagerImpl dataSourceManager = savedDataSource.getDataSourceManager();
        // The main report takes its session from the manager's view states. A subreport builds a
        // session from the document once, and later calls only rebind the data source.
        if (reportDocument.isRoot())
        {
            // main report
            this.session = dataSourceManager.getViewStates().findActive(reportDocument);
            assert (this.session != null);
        }
        else
        {
            if (this.session == null)
                this.session = DataEngineContext.create(reportDocument);
            else
                this.session.setDataSource(savedDataSource);
        }

        final ReportParameters reportParameterSet = this.session.getState();
        // For a subreport, the source's parameters are added to the state data so that
        // the change check below can see them.
        if (!reportDocument.isRoot())
        {
            final ParameterViewState allParameters = (ParameterViewState)savedDataSource.getParameters();
            reportParameterSet.addEntryWithSnapshot(allParameters, null);
        }

        // if there are any updates to the parameters, handle them now.
        if (reportParameterSet != null && dataSourceManager.hasParameterChanges(reportParameterSet))
        {
            dataSourceManager.handleParameterChanges(this.session);
        }

        // The record provider is set before applyProviderState() runs.
        savedDataSource.setRecordProvider(recordProvider);

        savedDataSource.applyProviderState();

        // The saved records are not read from the database: the update runs with verification off.
        final ReportOptionsDescription reportOptions = new ReportOptionsDescription(reportDocument.getReportDefinition());
        final boolean verify = reportOptions.isVerifyOnFirstRefresh(), verifyStoredProcs = reportOptions.isVerifyStoredProceduresOnFirstRefresh();
        setReportOptions(reportDocument, reportOptions, false, false);
        dataSourceManager.checkDataSourceChanges(savedDataSource);
        setReportOptions(reportDocument, reportOptions, verify, verifyStoredProcs);

        // The source runs its first pass over the provider's records, so the save finds it
        // processed: a subreport's source is in no registered session that prepare would run.
        savedDataSource.runBackground(0, false);
    }

    private static void setReportOptions (ReportDocument reportDocument, ReportOptionsDescription reportOptions,
                                           boolean verifyOnFirstRefresh, boolean verifyStoredProcsOnFirstRefresh) throws CrystalException
    {
        reportOptions.setVerifyOnFirstRefresh(verifyOnFirstRefresh);

        reportOptions.setVerifyStoredProceduresOnFirstRefresh(verifyStoredProcsOnFirstRefresh);

        final SetReportOptionsCommand reportOptionsCommand = (SetReportOptionsCommand) SetReportOptionsCommand.create(reportDocument,
                                                                                            reportOptions);

        reportDocument.addCommand(reportOptionsCommand);
    }

    /**
     * May return a data source the manager already holds. openDataSource calls createDataSource
     * instead. Both require ParameterViewState.
     */
    public static IDataSource createDataSource (IDataSourceParameters dataSourceParameters) throws DataEngineException
    {

        final DataSourceManagerImpl mgr = (DataSourceManagerImpl)(dataSourceParameters.getReportDocument().getDataSourceManager());

        return mgr.findOrCreateDataSource(((ParameterViewState)dataSourceParameters), true);
    }

    public static IDataSource openDataSource (IDataSourceParameters dataSourceParameters) throws DataEngineException
    {

        final DataSourceManagerImpl mgr = (DataSourceManagerImpl)(dataSourceParameters.getReportDocument().getDataSourceManager());

        return mgr.createDataSource((ParameterViewState)dataSourceParameters);
    }

}

package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFSession;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IExternalSavedDataInfo;
import com.torvevia.reports.dpom.ITriggeredAlertInfo;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.torvevia.reports.dpom.processingplan.TriggeredAlertInfo;
import com.torvevia.reports.dpom.processingplan.changes.BDPStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ProcessingStateChangeDetector;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.B.H;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingDBDriverException;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.filemanagement.MultiplexedInputStream;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.IWorkerProgress;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.dataengine.dfadapter.DFAdapter;
import com.dranetor.reports.dataengine.saveddata.rdpstate.RDPProcessingState;
import com.dranetor.reports.dataengine.saveddata.rdpstate.RDPStateChange;
import com.dranetor.reports.datafoundation.DFObjectFactory;
import com.dranetor.reports.datafoundation.SessionFactory;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IObjectInstanceManager;
import com.dranetor.reports.reportdefinition.IPageFormatterBase;
import com.dranetor.reports.reportdefinition.IPageFormatterHelper;
import com.dranetor.reports.reportdefinition.IParameterManager;
import com.dranetor.reports.reportdefinition.IRDPProcessingState;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.IReportParameters;
import com.dranetor.reports.reportdefinition.NullReportFormulaContext;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportModificationException;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.totaller.summaries.SummaryInfo;
import com.dranetor.reports.valuegrid.ValueGridFormulaFunctions.ValueGridFormulaFunctionDirectory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataSourceManager implements IAdvancedDataSourceManager
{
    //document
    private ReportDocument reportDocument;

    //data sources
    // This is the primary list of DS.
    private final List<ReportDataSource> dataSourceList = new ArrayList<>( 1 );
    // This is the fast lookup helper hash table
    private final Map<Integer, ReportDataSource> dataSourceIndex = new HashMap<>( 1 );
    // This is the list of orphaned DS
    private final List<ReportDataSource> orphanDataSourceList = new ArrayList<>( 0 );

    // coordinates different managers that hold report state, queries, analysis objects,
    // etc.
    private final DataSourceManagerCoordinator managerCoordinator;

    //state
    private RDPProcessingState reportState = null;
    /**
     * Starts true so the first change check always rebuilds the plans.
     */
    private boolean needToCheckForChanges = true;
    /**
     * Set when rowsets are added and cleared after the next full change check.
     */
    private boolean newRecordsAdded = false;

    //saved data
    private H encryptionInfo = new H();

    //Manager used for caching BLOB field pictures.
    private BlobFieldPictureCache blobPictureCache;

    //RDP
    private RDPQuery rdpQuery = null;

    //logging
    private static final Logger logger = Logger
            .getLogger( "com.dranetor.reports.dataengine.DataSourceManager" );

    //saved data stream names
    private static final String DataSourceManagerStreamName = "DataSourceManager";
    static final String PostV12DataSourceManagerSavedDataStreamName = "PostV12DataSrcMgrSvdData";
    static final String PostV12DataSourceManagerSavedDataArchiveStreamName = "PostV12DataSrcMgrSvdDataArchive";
    private static final String PostV12DataSourceManagerDefinitionStreamName = "PostV12DataSrcMgrDef";

    // post v12 saved data schema
    private static final int PostV12SavedDataSchema0 = 3072;
    private static final int PostV12SavedDataSchema1 = 3584;
    /**
     * storePostV12SavedData writes this newer schema only when a data source has linked nodes.
     */
    static final int currentPostV12SavedDataSchema = PostV12SavedDataSchema1;

    private ReportProcessingPlanBuilder processingPlanBuilder = null;

    private final IDFSession session;
    static
    {
        // add the ValueGridFormulaFunctions to the shared FunctionManager
        ReportDocument.addFunctionsToSharedFunctionManager( ValueGridFormulaFunctionDirectory
                .getInstance() );
    }

    public DataSourceManager( IDFSession session_ )
    {
        this.managerCoordinator = new DataSourceManagerCoordinator( this );
        // Without a session a new one is created, so session is never null afterwards.
        if ( session_ == null )
        {
            this.session = SessionFactory.createNewSession();
        } else
        {
            this.session = session_;
        }
    }

    /**
     * Initialize the Data Source Manager.
     *
     * @param reportDocument_ the report document that owns this data source manager
     */
    public void initialize( ReportDocument reportDocument_ )
    {
        this.reportDocument = reportDocument_;
        // The BLOB picture cache exists only after initialize, so the BLOB picture methods must
        // not be called before it.
        this.blobPictureCache = new BlobFieldPictureCache( this.reportDocument );
        this.managerCoordinator.initialize( reportDocument_ );
    }

    public void handleImportSubreport(ReportDocument targetDoc) throws CrystalException
    {
        managerCoordinator.handleImportSubreport(targetDoc);
    }

    /**
     * Resets the internal fast lookup cache to reflect the latest list of live DS.
     *
     */
    void resetDataSourceFastLookupCache()
    {
        // The index is rebuilt from the list, the primary record. When two data sources share a
        // hash code, the later one in the list owns the entry.
        this.dataSourceIndex.clear();
        for ( ReportDataSource r : this.dataSourceList )
        {
            this.dataSourceIndex.put(new Integer(r.getDataSourceParameters().hashCode()), r );
        }
        // Subreport indexes are rebuilt too, recursively.
        for (Document subDoc : this.reportDocument.getSubreports())
        {
            DataSourceManager subdsm = (DataSourceManager) ( (ReportDocument) subDoc ).getDataSourceManager();
            subdsm.resetDataSourceFastLookupCache();
        }
    }

    public void createEmptyQuery()
    {
        // A query is created only once. Later calls keep the existing one.
        if ( this.rdpQuery == null )
        {
            IDFDesign design = DFObjectFactory.CreateDFDesign( DFObjectFactory.DFType.QE, this.session );
            this.rdpQuery = getQueryManager().newRDPQuery( design );
        }
    }

    /**
     * Allows a different layer (such as an External OLAP Data Provider) to intercept the creation
     * of the dynamic charts.
     *
     * @param vgp_ the object to intercept to create a dynamic chart.
     */
    public void setValueGridProvider( IValueGridProvider vgp_ )
    {
        this.getValueGridManager().setValueGridProvider( vgp_ );
    }

    public void setValueGridLoader( IExternalSavedDataInfo.IValueGridLoader loader )
    {
        this.getValueGridManager().setValueGridLoader( loader );
    }

    public void setDynamicGraphicInstanceProvider(
            IDynamicInstanceValueProvider idiProvider )
    {
        this.managerCoordinator.createDynamicGraphicInstanceManager()
                .setExternalDynamicInstanceValueProvider( idiProvider );
    }

    /**
     * Gets the cached picture value of the given BLOB field.
     */
    public BinaryValue getBlobFieldPicture( FieldDefinition field )
    {
        return this.blobPictureCache.getBlobPicture( field );
    }

    public boolean hasBlobFieldPicture( FieldDefinition field )
    {
        return this.blobPictureCache.hasBlobPicture( field );
    }

    public void addBlobFieldPicture( FieldDefinition field, BinaryValue picture )
    {
        this.blobPictureCache.addBlobPicture( field, picture );
    }

    /**
     * Removes the BlobFieldPicture corresponding to the given field from the cache.
     *
     * @param field the field definition whose associated picture is going to be removed from the
     *        cache
     */
    public void removeBlobFieldPicture( FieldDefinition field )
    {
        this.blobPictureCache.removeBlobFieldPicture( field );
    }

    public IReportDataFoundation getReportDataFoundation()
    {
        // Needs a query to be set, or this fails with a NullPointerException.
        return DFAdapter.Create( this.reportDocument.getReportDefinition(), this.rdpQuery
                .getDataFoundation() );
    }

    ReportDocument getReportDocument()
    {
        return this.reportDocument;
    }

    public IObjectInstanceManager getObjectInstanceManager()
    {
        return this.managerCoordinator.getObjectInstanceManager();
    }

    /**
     * Returns the saved image data of a dynamic graphic.
     *
     * @param chartKey the key with which the graphic has previously been saved.
     * @throws SaveLoadException if there are problems finding or accessing the saved graphical
     *         image.
     */
    public BinaryValue getDynamicGraphicInstanceValue( String chartKey )
            throws SaveLoadException
    {
        return this.managerCoordinator.createDynamicGraphicInstanceManager().getDynamicInstanceValue(
                chartKey );
    }

    DynamicGraphicInstanceManager getDynamicGraphicInstanceManager()
    {
        return this.managerCoordinator.getDynamicGraphicInstanceManager();
    }

    // Returns the first value of the BLOB field that is a valid image, browsing at most 100 records
    public BinaryValue getFirstBlobFieldValue( DatabaseFieldDefinition dba )
            throws CrystalException
    {
        // At most 100 records are browsed. null means no record in that range held a valid image,
        // or the browser could not be created.
        int maxRecords = 100;
        List<FieldDefinition> fields = new ArrayList<>( 1 );
        fields.add( dba );
        DataBrowser dataBrowser = DataBrowser.CreateDataBrowser( this.reportDocument, fields,
                maxRecords );
        if ( dataBrowser == null )
        {
            logger.error( "failed to create a DataBrowser for BLOB field: "
                    + dba.getFullName() );
            return null;
        }
        // Full BLOB values are needed to test for an image, not thumbnails.
        dataBrowser.setBrowseBlobsAsThumbnails( false );
        try
        {
            BinaryValue blobData = null;
            while ( dataBrowser.next() )
            {
                blobData = (BinaryValue) dataBrowser.getValue( dba );
                // A null value means this row has no value for the field; browsing goes on.
                if ( blobData == null )
                {
                    continue; // we don't have the DBA in this particular row
                }
                CrystalImage image = CrystalImage.createImage( blobData.getAllBytes() );
                if ( image != null )
                {
                    return blobData; // it's an image, return it
                }
                // it is the DBA, but the content is invalid
                blobData = null;
            }
            // This is always null here: a found image returns from inside the loop.
            return blobData;
        } finally
        {
            if ( dataBrowser != null )
            {
                dataBrowser.close();
                dataBrowser = null;
            }
        }
    }

    public ValueGridManager getValueGridManager()
    {
        return this.managerCoordinator.getValueGridManager();
    }

    public boolean isSubreportInsertion()
    {
        ReportDataSource rootDataSource = null;
        if (this.hasDataSources())
        {
            // Index 0 is the root data source. It counts as an insertion when it is ready but its
            // saved data was not loaded.
            rootDataSource = (ReportDataSource) this.getNthDataSource( 0 );
        }
        return ( rootDataSource != null && rootDataSource.isReady() && !rootDataSource
                .isSavedDataLoaded() );
    }

    public DirectoryEntry getStorage()
    {
        // Only a subreport returns null for an empty list; a main report with no data sources
        // throws here.
        ReportDataSource ds = (ReportDataSource) this.getNthDataSource( 0 );
        return ds != null ? ds.getStorage() : null;
    }

    /**
     * Check if the data source should have changed. If so, regenerate the processing plans and
     * update its data source.
     *
     */
    public void checkForDataSourceChanges( IDataSource dataSource, boolean isDesignTime )
            throws ReportDefinitionException
    {
        try
        {
            // The data source must be a ReportDataSource, or the cast throws ClassCastException.
            // DataEngineException failures are rethrown wrapped in a ReportDefinitionException.
            ReportDataSource reportDataSource = (ReportDataSource) dataSource;
            checkForDataSourceChanges( reportDataSource, isDesignTime, false );
        } catch ( DataEngineException de )
        {
            throw new ReportDefinitionException( "", de );
        }
    }

    /**
     * The order matters. Fields in use are updated before the consistency check, the print date is
     * fixed before it is compared with the query, and the plans are rebuilt before the change
     * detector compares old and new.
     */
    private void checkForDataSourceChangesHelper( ReportDataSource dataSource,
            boolean isDesignTime, boolean strict ) throws DataEngineException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Checking for data source changes");
        }

        IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        // The strict flag is inverted here, so a strict check does not let updateFieldsInUse relax
        // anything.
        reportDefinition.updateFieldsInUse( !strict);

        try
        {
            // A failed consistency check stops the whole change check before any plan is rebuilt,
            // and is rethrown wrapped in a DataEngineException.
            reportDefinition.checkForConsistency( strict);
        } catch ( ReportModificationException rme )
        {
            logger.error( "Report Definition consistency check error: "
                    + "check for data source changes failed", rme );
            throw new DataEngineException( "", rme );
        }

        // If the print date/time doesn't exist, create one
        if (this.reportDocument.getPrintDateTime() == null)
        {
            // A print date must exist here, because the comparison below calls equals on it.
            this.reportDocument.setPrintDateTime( DateTimeValue.now(), false );
        }

        // If the print time was not set to the same value as the one of the query,
        // then we need to recheck for changes.
        if ( !this.needToCheckForChanges && this.rdpQuery != null
                && ( !this.reportDocument.getPrintDateTime().equals(
                        this.rdpQuery.getPrintDateTime() ) ) )
        {
            // A query printed at another time than the document makes the flag true again, even
            // when no definition change was registered.
            this.needToCheckForChanges = true;
        }

        // The data date and time zone are read before any state change is handled. They are put
        // back on this same data source afterwards, and only when checkDataDateTime returned true.
        boolean dsDateTimeChecked = dataSource.checkDataDateTime();
        DateTimeValue dataSourceDataDateTime = dataSource.getDataDateTime();
        String dataSourceDateTimeString = dataSource.getDataTimeZoneString();

        try
        {
            boolean stringCompareChanged = this.getProcessingState().hasStringComparisonChanged();
            analyzeReport( stringCompareChanged, true );

            // If there is no dataSourceList, there are no records to process.
            if ( this.dataSourceList.isEmpty() )
            {
                // The flags are left as they are on this path, so the next call with data sources
                // still rebuilds the plans.
                return;
            }

            RDPStateChange stateChange = RDPStateChange.noChanges;

            // Let the plan builder rebuild the data and interim processing plans.
            ReportProcessingPlanBuilder builder = this.getProcessingPlanBuilder();
            // A full change check runs only when the report was marked changed. Otherwise the
            // plans are rebuilt with fresh data receiver factories and nothing is invalidated.
            if ( this.needToCheckForChanges )
            {
                getProcessingState().categorizeFormulas();
                // adjust the report alerts based on their object sources
                getReportDocument().getReportDefinition().adjustReportAlerts();

                // The new plans must exist before the previous and current plans are fetched,
                // since the detector compares these two for this context.
                builder.buildProcessingPlans( dataSource );
                int id = dataSource.getContextDefinitionID();

                ProcessingPlan oldPlan = this.rdpQuery.getPreviousProcessingPlan( id );
                ProcessingPlan newPlan = this.rdpQuery.getProcessingPlan( id );

                // Build the processing plan change description.
                ProcessingStateChangeDetector changeDetector = new ProcessingStateChangeDetector(
                        oldPlan, newPlan, dataSource.getDatabaseFieldsWithData(),
                        this.newRecordsAdded );

                // Get a state change object to represent a new state.
                BDPStateChange stateChanges = changeDetector.checkForChanges();
                ContextStateChange contextChange = stateChanges.getContextStateChanges( id );
                Set changedFields = changeDetector.getChangedFields( id );
                // Formula categories and report alerts were adjusted above so the state comparison
                // sees the current definition.
                stateChange = this.getProcessingState().checkForStateChanges( contextChange,
                        changedFields );

                // Handle any changes affecting report objects.
                // And let the data source instances handle the state change.
                handleReportChanges( contextChange, stateChanges, stateChange );

                Iterator<ReportDataSource> iterator = this.dataSourceList.iterator();
                while ( iterator.hasNext() )
                {
                    ReportDataSource currentDataSource = iterator.next();
                    currentDataSource.handleStateChanges( contextChange, stateChanges, stateChange );
                    if ( currentDataSource == dataSource && dsDateTimeChecked )
                    {
                        // Every data source handles the state change, but only the checked one
                        // gets its saved data date back.
                        currentDataSource.setDataDateTime( dataSourceDataDateTime, dataSourceDateTimeString );
                    }
                }

                // Update cached data receivers in current processing plan.
                dataSource.buildDataReceiverFactories();
                // The receiver factories exist only between build and release, and the plan must
                // be updated inside that window.
                builder.updateDataReceiverFactoriesInPlan( dataSource );
                dataSource.releaseDataReceiverFactories();

                // Reset some flags.
                this.needToCheckForChanges = false;
                // Both flags are cleared only after the whole check has succeeded. If anything
                // above throws, they stay set and the next call repeats the check.
                this.newRecordsAdded = false;
            } else
            {
                dataSource.buildDataReceiverFactories();
                builder.buildProcessingPlans( dataSource );
                dataSource.releaseDataReceiverFactories();
            }
        } catch ( DataProcessingException qee )
        {

            logger.error( "Saved Data error: " + "check for data source changes failed", qee );
            throw new DataEngineException( "", qee);
        } catch ( CrystalException ce )
        {
            logger.error( "Saved Data error: " + "check for data source changes failed", ce );
            throw new DataEngineException( "", ce);
        }
    }

    void checkForDataSourceChanges( ReportDataSource dataSource )
            throws DataEngineException
    {
        checkForDataSourceChanges( dataSource, false , false);
    }

    void checkForDataSourceChanges( ReportDataSource dataSource, boolean isDesignTime, boolean strict)
            throws DataEngineException
    {
        checkForDataSourceChangesHelper( dataSource, false, strict );
    }

    /**
     * Preprocessing of the report before query processing; currently does nothing.
     */
    private void analyzeReport( boolean stringCompareChanged, boolean isDesignTime)
            throws DataEngineException
    {
    }

    /**
     * Recompiles all formulas/sql expression fields that need it, also in the subreports.
     *
     * @param stringCompareChanged
     * @param pvlChanged
     * @throws DataEngineException
     */
    void recompileFormulasAndSQLExpressionsIfNeeded( boolean stringCompareChanged,
            boolean pvlChanged ) throws DataEngineException
    {
        // Recompile formulas, only if necessary.
        this.recompileFormulasIfNeeded( stringCompareChanged, pvlChanged );

        // Recompile SQL Expressions, only if necessary.
        this.recompileSQLExpressionsIfNeeded();

        // Subreports are recompiled after the report itself, with the same flags, and recursively
        // down the subreport tree.
        for (Document subDoc : this.reportDocument.getSubreports())
        {
            DataSourceManager subdsm = (DataSourceManager) ( (ReportDocument) subDoc ).getDataSourceManager();
            subdsm.recompileFormulasAndSQLExpressionsIfNeeded( stringCompareChanged, pvlChanged );
        }
    }

    private void recompileSQLExpressionsIfNeeded() throws DataEngineException
    {
        IReportDefinition reportDef = this.reportDocument.getReportDefinition();
        IFieldManager fieldManager = reportDef.getFieldManager();
        int n = fieldManager.getNSQLExpressionFields();
        for ( int i = 0; i < n; i++ )
        {
            SQLExpressionFieldDefinition sqlField = fieldManager.getNthSQLExpressionField( i );
            // Only SQL expressions that are in use and not valid are compiled. The first failure
            // stops the loop.
            if ( reportDef.fieldIsInUse( sqlField ) && !sqlField.isSQLValid() )
            {
                try
                {
                    sqlField.compile();
                } catch ( ReportDefinitionException rde )
                {
                    throw new DataEngineException( "", rde );
                }
            }
        }
    }

    /**
     * Custom functions are collected first, then the four selection formulas, then the formula
     * fields. A formula that uses an earlier collected one finds it in the list and is recompiled
     * too.
     */
    private void recompileFormulasIfNeeded( boolean stringCompareChanged, boolean pvlChanged )
            throws DataEngineException
    {
        IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        List<FormulaFieldDefinitionBase> formulaFields = new ArrayList<>();

        // Recompile custom functions:

        Iterator allCustomFormulas = fieldManager.getCustomFunctions().iterator();
        // Every custom function goes through the same in-use and dependency test as the other
        // formulas.
        while ( allCustomFormulas.hasNext() )
        {
            CustomFunctionFieldDefinition formula = (CustomFunctionFieldDefinition) allCustomFormulas
                    .next();
            invalidateFormula( formula, stringCompareChanged, pvlChanged, formulaFields );
        }

        // Any of these selection formulas may be null. invalidateFormula skips nulls.
        FormulaFieldDefinitionBase record = reportDefinition.getRecordSelectionFormula();
        invalidateFormula( record, stringCompareChanged, pvlChanged, formulaFields );

        FormulaFieldDefinitionBase saved = reportDefinition.getSavedDataSelectionFormula();
        invalidateFormula( saved, stringCompareChanged, pvlChanged, formulaFields );

        FormulaFieldDefinitionBase viewRecord = reportDefinition.getViewTimeRecordSelectionFormula();
        invalidateFormula( viewRecord, stringCompareChanged, pvlChanged, formulaFields );

        FormulaFieldDefinitionBase group = reportDefinition.getGroupSelectionFormula();
        invalidateFormula( group, stringCompareChanged, pvlChanged, formulaFields );

        int n = fieldManager.getNFormulaFields( false, true );
        for ( int i = 0; i < n; i++ )
        {
            FormulaFieldDefinitionBase formulaFieldDefinition = fieldManager.getNthFormulaField(
                    i, false, true );

            invalidateFormula( formulaFieldDefinition, stringCompareChanged, pvlChanged,
                    formulaFields );
        }
        // now recompile all the formula fields that need it.
        if ( formulaFields.size() > 0 )
        {
            if (logger.isInfoEnabled())
            {
                logger.info("Need to recompile formulas, the number of formulas needed to recompile is " + formulaFields.size());
            }

            // now actually recompile:
            NullReportFormulaContext reportFormulaContext = getReportDocument()
                    .getNullReportFormulaContext();
            try
            {
                // All collected formulas are recompiled in one call, against the null report
                // formula context of the document.
                reportDefinition.recompileFormulas( reportFormulaContext, formulaFields
                        .iterator() );
            } catch ( FormulaException fe )
            {
                // A compile failure here is reported as a programming error wrapped in a
                // DataEngineException, so it stops the change check.
                FormulaException.FormulaProgrammingError error = new FormulaException.FormulaProgrammingError( "", fe );
                logger.error( "Formula error: " + "recompile formulas failed", error );
                throw new DataEngineException( "", error );

            }
        }

    }

    /**
     * Invalidates the given formula and adds it onto the given list if it needs to be recompiled.
     *
     * @param b the formula, may be null
     * @param stringCompareChanged
     * @param pvlChanged
     * @param formulaFieldCollection the formulas to recompile
     */
    private void invalidateFormula( FormulaFieldDefinitionBase b,
            boolean stringCompareChanged, boolean pvlChanged,
            List<FormulaFieldDefinitionBase> formulaFieldCollection )
    {
        // Absent formulas, such as an unset selection formula, are ignored.
        if ( b == null )
        {
            return;
        }
        if ( shouldRecompileFormula( b, formulaFieldCollection, stringCompareChanged,
                pvlChanged ) )
        {
            // A formula is invalidated only after the test says so, and is then queued for
            // recompilation.
            b.invalidate();
            formulaFieldCollection.add( b );
        }
    }

    /**
     * A formula needs recompiling when it is in use and any of these holds: its code is invalid,
     * or it depends on the print date, a parameter, a constant special variable, or the grouping
     * level. It also needs recompiling when it depends on string comparison and that changed,
     * depends on the parameter value list and that changed, is already queued, or one of its
     * formula operands needs recompiling.
     */
    private boolean shouldRecompileFormula( FormulaFieldDefinitionBase formula,
            List<FormulaFieldDefinitionBase> formulas, boolean stringCompareChanged,
            boolean pvlChanged )
    {
        // Check if the passed in formula is in use, if it is not, then we don't need to recompile
        // this formula.
        if ( !this.reportDocument.getReportDefinition().fieldIsInUse( formula ) )
        {
            // Formulas not in use are never recompiled, and neither are the formulas depending on
            // them through this path.
            return false;
        }
        // Each clause here is a reason to keep the compiled code. A formula already in the list
        // falls into the else branch, so it is reported as needing recompilation again.
        if ( formula.hasValidCode() && !formula.isDependentOnPrintDateTime()
                && !formula.isDependentOnParameterField()
                && !formula.isDependentOnConstantSpecialVarField()
                && !formula.isDependentOnGroupingLevel()
                && ( !stringCompareChanged || !formula.isDependentOnStringComparison() )
                && !formulas.contains( formula )
                && ( !formula.isDependentOnPVL() || !pvlChanged ) )
        {
            // This formula itself is not invalidated, but if one of its operand
            // formulas requires recompilation, so does this formula.
            Iterator<OperandField> operandsIter = formula.getFormulaInfo().getOperandFields().iterator();

            // Operands are checked recursively, so a change deep in a chain of formulas reaches
            // every formula above it.
            while ( operandsIter.hasNext() )
            {
                OperandField nextOperandField = operandsIter.next();
                if ( nextOperandField instanceof FormulaFieldDefinitionBase )
                {
                    FormulaFieldDefinitionBase next = (FormulaFieldDefinitionBase) nextOperandField;

                    // Recursively check the operand formula.
                    if ( shouldRecompileFormula( next, formulas, stringCompareChanged,
                            pvlChanged ) )
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug(formula.toString() + " needs recompile");
                            logger.debug("One of the operands: " + nextOperandField.toString() + " needs recompile");
                        }

                        // The first operand that needs recompiling decides; the remaining operands
                        // are not examined.
                        return true;
                    }
                }
            }
            // Didn't need to be compiled
            return false;
        } else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(formula.toString() + " needs recompile");
                if ( formula.isDependentOnPrintDateTime() )
                {
                    logger.debug("The formula depends on date time field");
                }
                if ( formula.isDependentOnParameterField() )
                {
                    logger.debug("The formula depends on parameter field");
                }
                if ( formula.isDependentOnConstantSpecialVarField() )
                {
                    logger.debug("The formula depends on a constant special variable field");
                }
                if ( formula.isDependentOnGroupingLevel() )
                {
                    logger.debug("The formula depends on groupingLevel");
                }
                if ( stringCompareChanged && formula.isDependentOnStringComparison() )
                {
                    logger.debug("String comparison is changed and the formula depends on string comparison");
                }
            }
            // The debug output lists only some of the reasons; invalid code and a changed
            // parameter value list are not logged separately.
            return true;
        }
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public void verifyDatabase( boolean verifyLogonInfo, boolean strictVerify )
            throws DataEngineException, LogonFailureException, QueryEngineException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Checks whether the given parameters differ from the current ones.
     *
     * @param parameters the parameter set to check against.
     */
    boolean isReportParametersChanged( ReportParameters parameters )
            throws DataEngineException
    {
        return managerCoordinator.isReportParametersChanged(parameters);
    }

    /**
     * Cleans up the data sources after loading.
     *
     * @param cleanSubreportDataSources true if the freshly loaded subreports should clear away all
     *        orphaned DS.
     */
    public void cleanUpAfterLoading( boolean cleanSubreportDataSources )
            throws SaveLoadException
    {
        // The full clean-up runs only for the main report. A subreport only releases its data
        // sources, and only when asked to.
        if ( this.reportDocument.isMainDocument() )
        {
            // The parameters are made valid before the coordinator clean-up so that mismatching
            // subreport linking values are not taken as incompatible parameters.
            makeValidDataSourceParameters();

            // The coordinator clean-up must come before the orphan release, which drops every data
            // source still unused afterwards.
            this.managerCoordinator.cleanUpAfterLoading( cleanSubreportDataSources );

            // orphaned subDS and main report DSs must be freed
            this.releaseOrphanInstances();

            // ReportDataSource Cache may be out of date. Lets refresh the cache
            resetDataSourceFastLookupCache();

        } else if ( cleanSubreportDataSources )
        {
            decrementUseCountOfSubreportDataSources();
        }
        if ( cleanSubreportDataSources )
        {
            // Assumes the query is set; the conversion clean-up runs for main reports and
            // subreports alike.
            this.rdpQuery.cleanUpAfterConversion();
        }

    }

    void handleReportParametersChangesHelper( ViewState viewState )
            throws DataEngineException, MissingParameterValuesException
    {
        managerCoordinator.handleReportParametersChanges( viewState);
    }

    /**
     * Handles changed report parameters for the given view state. For a subreport view state, the
     * main report parameters are checked and handled first.
     *
     * @throws MissingParameterValuesException
     * @throws DataEngineException
     *
     */
    void handleReportParametersChanges( ViewState vs )
            throws DataEngineException, MissingParameterValuesException
    {
        // For a subreport view state, the main report parameters are checked against the main root
        // view state and handled first, before the subreport's own view state.
        if ( !vs.getViewDocument().isMainDocument() )
        {
            // check the saved main report parameters with our
            // main report parameters to see if they have changed

            ReportDocument mainReportDocument = this.reportDocument.getMainReportDocument();

            DataSourceManager dataSourceMgr = (DataSourceManager) mainReportDocument.getDataSourceManager();

            ViewState mainViewState = this.getViewStateController()
                    .findRootViewState( mainReportDocument );
            if ( mainViewState != null )
            {
                try
                {
                    ReportParameters newParams = mainViewState.getReportParameters();
                    if ( newParams != null )
                    {
                        // Only a changed, non-null parameter set of the main view state is
                        // handled. Failures there are swallowed so the subreport's own handling
                        // still runs.
                        if ( dataSourceMgr.isReportParametersChanged( newParams ) )
                        {
                            dataSourceMgr.handleReportParametersChangesHelper( mainViewState );
                        }
                    }
                } catch ( CrystalException ce )
                {
                }
            }
        }

        handleReportParametersChangesHelper( vs );

        // clear the engine params here
        this.managerCoordinator.cleanupParameterManager();

        // The internal parameter handling runs only for main report view states, after the engine
        // parameters were cleared.
        if ( vs.getViewDocument().isMainDocument() )
        {
            this.managerCoordinator.handleReportParametersChangesInternal();
        }

    }

    /**
     * Removes the outdated streams of the data sources and, unless saving a copy, makes them refer
     * to the current storage of the report document.
     */
    public void clearUpOldStreams()
    {
        // Every data source drops its streams. Only when not saving a copy does it switch to the
        // storage of the document.
        for ( int i = 0; i < this.dataSourceList.size(); i++ )
        {
            ReportDataSource dataSource = (ReportDataSource) this.dataSourceList.get( i );
            dataSource.removeAllStreams();
            if ( !this.reportDocument.doingSaveCopyAs() )
            {
                dataSource.setStorage( reportDocument.getStorage() );
            }
        }
        getValueGridManager().removeAllStreams();
    }

    /**
     * A change that invalidates totals or requires a refresh throws away all value grids and
     * object instances and returns. The narrower clean-ups below run only otherwise.
     */
    private void handleReportChanges( ContextStateChange contextStateChange,
            BDPStateChange stateChanges, RDPStateChange stateChange )
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Data Source Manager handling report changes");
        }

        // If the changes would affect a final total, delete all of their state.
        if ( contextStateChange.needInvalidateTotaller()
                || stateChanges.doesChangeRequireRefresh() )
        {
            // Some change requires a complete refresh of the report, so throw
            // out all state.
            getValueGridManager().cleanup();
            ( (ObjectInstanceManager) getObjectInstanceManager() ).deleteAllInstances();
            return;
        }

        if ( contextStateChange.isSortingChanged() )
        {
            // Clean up any for each record value grids.
            getValueGridManager().deleteForEachRecordValueGrids();
        }

        // Changed cross-tabs lose only their own value grids; their object instances are kept.
        if ( stateChange.getNChangedCrossTabObjects() > 0 )
        {
            // Clean up the change value grids from the cache.
            if (logger.isInfoEnabled())
            {
                logger.info("Handle crosstab changes. " + stateChange.getNChangedCrossTabObjects() + " crosstab objects are changed");
            }
            int n = stateChange.getNChangedCrossTabObjects();
            for ( int i = 0; i < n; i++ )
            {
                CrossTabObject crossTabObject = stateChange.getNthChangedCrossTabObject( i );
                this.getValueGridManager().deleteValueGridsByObject( crossTabObject );
            }
        }
        // Changed analysis object instances lose both their value grids and their object
        // instances.
        if ( stateChange.getNChangedAnalysisObjectInstances() > 0 )
        {
            // Clean up the change value grids from the cache.
            if (logger.isInfoEnabled())
            {
                logger.info("Handle analysis object changes. " + stateChange.getNChangedAnalysisObjectInstances() + " analysis objects are changed");
            }
            int n = stateChange.getNChangedAnalysisObjectInstances();
            for ( int i = 0; i < n; i++ )
            {
                AnalysisObject analysisObject = stateChange
                        .getNthChangedAnalysisObjectInstance( i );
                this.getValueGridManager().deleteValueGridsByObject( analysisObject );
                ( (ObjectInstanceManager) this.getObjectInstanceManager() )
                        .deleteInstancesByObject( analysisObject );
            }
        }
        // Changed analysis object images lose only their value grids.
        if ( stateChange.getNChangedAnalysisObjectImages() > 0 )
        {
            // Clean up the change value grids from the cache.
            if (logger.isInfoEnabled())
            {
                logger.info("Handle analysis object images changes. " + stateChange.getNChangedAnalysisObjectImages() + " analysis object images are changed");
            }
            int n = stateChange.getNChangedAnalysisObjectImages();
            for ( int i = 0; i < n; i++ )
            {
                AnalysisObject analysisObject = stateChange.getNthChangedAnalysisObjectImage( i );
                this.getValueGridManager().deleteValueGridsByObject( analysisObject );
            }
        }

        // Remove the cached second pass grids if the sort order
        // or group selection formula has been changed.
        if ( contextStateChange.isSortingChanged() || stateChange.isGroupSelectionChanged() )
        {
            if (logger.isInfoEnabled())
            {
                logger.info("Deleting second pass grids, sort order or group selection is changed.");
            }
            // A sorting change thus removes both the for-each-record grids and the second pass
            // grids.
            this.getValueGridManager().deleteSecondPassValueGrids();
        }

    }

    /**
     * Find the last level we must format.
     *
     * @see #calculateLowestLevelToFormat
     */
    int getLowestLevelToFormat( int viewContext )
    {
        return calculateLowestLevelToFormat( viewContext );
    }

    /**
     * Makes a Set for each level of the fields that affect that level. It then runs through those
     * sets, making sure that the dependencies of each level are included in the lowest level.
     *
     * This method also adjusts the level to include any alwaysInvisible sections.
     */
    private int calculateLowestLevelToFormat( int viewContext )
    {
        IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();

        // Levels are numbered 0 for the page, 1..N for the N groups and N+1 for the details. With
        // 2 groups, detailLevel is 3 and the dependency matrix has 4 entries.
        int detailLevel = ReportHelper.getGroupAreaPairs( reportDefinition ).size() + 1;
        int lowestLevel = determineFirstVisibleLevel( viewContext );

        // Index i of the matrix holds the fields that the area pairs at level i depend on.
        Set[] levelDependenceMatrix = buildFieldDependancyMatrix();
        // The loop below widens its own bound: lowestLevel can grow while i runs. Starting from
        // first visible level 1 with 3 groups, if level 0 fields raise it to 2, then level 2 is
        // also examined. The loop stops once the detail level (4) is reached.
        Map formulaVarUsageMap = buildFormulaVarUsageMap( levelDependenceMatrix );

        // 1) use i <= lowestlevel instead of i < lowestlevel(because level for page is 0)
        // 2) use max of lowestlevel and dependencylevel, since the dependency might change
        // the lowestlevel
        for ( int i = 0; i <= lowestLevel; i++ )
        {
            // Process the set of fields dependent on level i.
            lowestLevel = Math.max( lowestLevel, getLowestLevelForFieldSet( i,
                    levelDependenceMatrix, formulaVarUsageMap ) );

            // This loop can't create any new lowest levels, so bail early if we find
            // detail level.
            if ( lowestLevel >= detailLevel )
            {
                break;
            }
        }

        // Process any fields in the last dependence list that may impact
        // the shared formula variables in all prior sections.
        if ( lowestLevel != detailLevel && !this.getReportDocument().isMainDocument() )
        {
            // Only subreports examine the shared-variable side effects in all levels, and only
            // when the detail level has not already been reached.
            lowestLevel = Math.max( lowestLevel, getLowestVarLevel( levelDependenceMatrix,
                    formulaVarUsageMap ) );
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("The detail level to format is " + detailLevel);
            logger.debug("The lowest level to format is " + lowestLevel);

        }
        return lowestLevel;
    }

    /**
     * Returns the deepest level that is not always invisible in the given view context. With 3
     * groups and visible details it returns 4. With invisible details and only group 1 visible it
     * returns 1's group level. When everything is invisible it returns 0, the page level.
     */
    private int determineFirstVisibleLevel( int viewContext )
    {
        IReportDefinition reportDef = this.reportDocument.getReportDefinition();
        List groups = ReportHelper.getGroupAreaPairs( reportDef );
        int lowestGroupLevel = groups.size();

        if ( !reportDef.getDetailPair().isAlwaysInvisible( viewContext ) )
        {
            // The detail isn't always invisible, so that's the first visible
            // level.
            return lowestGroupLevel + 1;
        }

        // Loop through all the groups in reverse order looking for one
        // that isn't always invisible.
        for ( int i = lowestGroupLevel; i > 0; i-- )
        {
            // The list is 0-based while group levels start at 1, hence i - 1.
            AreaPair.GroupAreaPair groupPair = (AreaPair.GroupAreaPair) groups.get( i - 1 );
            if ( !groupPair.isAlwaysInvisible( viewContext ) )
            {
                // We've found a non always invisible group. That's the first
                // visible level then.
                return groupPair.getGroupLevel();
            }
        }
        // All groups are always invisible too, so the lowest level is the page level.
        return 0;
    }

    private Set<FieldDefinition>[] buildFieldDependancyMatrix()
    {
        IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();

        int detailLevel = ReportHelper.getGroupAreaPairs( reportDefinition ).size() + 1;
        // There is one slot per level, 0 through detailLevel, and each slot starts as an empty set
        // so every level can be read without a null check.
        Set<FieldDefinition>[] fieldMatrix = new HashSet[detailLevel + 1];

        for ( int i = 0; i < fieldMatrix.length; i++ )
        {
            fieldMatrix[i] = new HashSet<>( 0 );
        }

        DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        Iterator pairs = reportDefinition.getAreaPairs().iterator();
        while ( pairs.hasNext() )
        {
            Set set;
            AreaPair pair = (AreaPair) pairs.next();
            // Page areas map to slot 0, detail areas to the last slot, and group areas to their
            // own group level.
            if ( pair.isPageArea() )
            {
                set = fieldMatrix[0];
            } else if ( pair.isDetailArea() )
            {
                set = fieldMatrix[detailLevel];
            } else
            {
                set = fieldMatrix[pair.getGroupLevel()];
            }
            pair.buildDependencyFieldSet( set, options );
        }
        return fieldMatrix;
    }

    /**
     * Maps each formula variable to the deepest level holding a non-constant formula with side
     * effects on it. Levels are scanned in ascending order and put overwrites, so for a variable
     * written at levels 1 and 3 the map keeps 3.
     */
    private Map<FormulaVariable, Integer> buildFormulaVarUsageMap( Set<FieldDefinition>[] fieldMatrix )
    {
        Map formulaVarUsageMap = new HashMap();

        int matrixLength = fieldMatrix.length;
        for ( int i = 0; i < matrixLength; i++ )
        {
            Set<FieldDefinition> levelFields = fieldMatrix[i];
            Iterator iter = levelFields.iterator();
            while ( iter.hasNext() )
            {
                FieldDefinition field = (FieldDefinition) iter.next();
                // Only need to process the non-constant formula fields.
                if ( field instanceof FormulaFieldDefinition && !field.isConstantField() )
                {
                    FormulaFieldDefinition formula = (FormulaFieldDefinition) field;
                    if ( formula.hasSideEffectsOnFormulaVariables() )
                    {
                        Iterator iter2 = formula.getFormulaInfo().getVariables().iterator();
                        while ( iter2.hasNext() )
                        {
                            FormulaVariable var = (FormulaVariable) iter2.next();
                            // A later, deeper level replaces any earlier entry for the same
                            // variable.
                            formulaVarUsageMap.put( var, new Integer( i ) );
                        }
                    }
                }
            }
        }
        return formulaVarUsageMap;
    }

    /**
     * The result is never lower than the level passed in. Each field of that level can only push
     * it deeper.
     */
    private int getLowestLevelForFieldSet( int level, Set<FieldDefinition>[] levelDependenceMatrix,
            Map<FormulaVariable, Integer> formulaVarUsageMap )
    {
        int lowestLevel = level;
        Set<FieldDefinition> levelFields = levelDependenceMatrix[level];
        Iterator iter = levelFields.iterator();
        while ( iter.hasNext() )
        {
            FieldDefinition field = (FieldDefinition) iter.next();

            // The running maximum is passed down, so each field is judged against the deepest
            // level found so far in this set.
            lowestLevel = Math.max( lowestLevel, getLowestLevelForField( lowestLevel, field,
                    levelDependenceMatrix, formulaVarUsageMap ) );
        }
        return lowestLevel;
    }

    /**
     * Returns level or a deeper one. A non-constant formula is pushed to the deepest level at
     * which any of its variables is written. A running total is pushed by its summarized fields
     * and its evaluate and reset conditions.
     */
    private int getLowestLevelForField( int level, FieldDefinition field,
            Set<FieldDefinition>[] levelDependenceMatrix,
            Map<FormulaVariable, Integer> formulaVarUsageMap )
    {

        if ( field instanceof FormulaFieldDefinition )
        {
            // Only need to process the non-constant fields.
            if ( !field.isConstantField() )
            {
                FormulaFieldDefinition formula = (FormulaFieldDefinition) field;
                Iterator iter2 = formula.getFormulaInfo().getVariables().iterator();
                while ( iter2.hasNext() )
                {
                    FormulaVariable var = (FormulaVariable) iter2.next();
                    // Variables never written by a formula with side effects have no entry and do
                    // not change the level.
                    Integer varLevel = (Integer) formulaVarUsageMap.get( var );
                    if ( varLevel != null && varLevel > level )
                    {
                        level = varLevel;
                    }
                }
            }
        } else if ( field instanceof RunningTotalFieldDefinition )
        {
            RunningTotalFieldDefinition runningTotal = (RunningTotalFieldDefinition) field;
            // Both summarized fields are checked with the same rules, so a running total is never
            // formatted above the level its inputs require.
            level = Math.max( level, getLowestLevelForField( level, runningTotal
                    .getSummarizedField(), levelDependenceMatrix, formulaVarUsageMap ) );
            level = Math.max( level, getLowestLevelForField( level, runningTotal
                    .getSecondSummarizedField(), levelDependenceMatrix, formulaVarUsageMap ) );

            // Evaluate and reset conditions of type 2 have a group level;
            // types 0, 1 and 3 force formatting down to the detail level.
            RunningTotalCondition evalCondition = runningTotal.getEvaluateCondition();
            // The condition types 0, 1 and 3 set the level to the detail level outright rather
            // than taking a maximum. Any deeper value found before is never lost, because the
            // detail level is the deepest.
            switch ( evalCondition.getConditionType().value() )
            {
                case 0:
                case 1:
                case 3:
                    level = this.reportDocument.getReportDefinition().getNGroupAreaPairs() + 1;
                    break;
                case 2:
                    level = Math.max( level, evalCondition.getConditionGroupLevel() );
                    break;
            }

            // The reset condition follows the same rules as the evaluate condition, applied to the
            // level already raised above.
            RunningTotalCondition resetCondition = runningTotal.getResetCondition();
            switch ( resetCondition.getConditionType().value() )
            {
                case 0:
                case 1:
                case 3:
                    level = this.reportDocument.getReportDefinition().getNGroupAreaPairs() + 1;
                    break;
                case 2:
                    level = Math.max( level, resetCondition.getConditionGroupLevel() );
                    break;
            }
        }

        return level;
    }

    /**
     * Scans the levels from the details upward. Every non-constant formula with side effects on
     * shared variables pushes the result to its own level and to the levels required by the fields
     * it depends on.
     */
    private int getLowestVarLevel( Set<FieldDefinition>[] levelDependenceMatrix,
            Map<FormulaVariable, Integer> formulaVarUsageMap )
    {
        int matrixLength = levelDependenceMatrix.length;
        // The matrix has one slot per level including the page, so its last index is the detail
        // level. With 2 groups the length is 4 and the detail level is 3.
        int detailLevel = levelDependenceMatrix.length - 1;
        int lowestLevel = 0;

        for ( int i = matrixLength - 1; i >= 0; i-- )
        {
            Set<FieldDefinition> levelFields = levelDependenceMatrix[i];

            Iterator iter = levelFields.iterator();
            while ( iter.hasNext() )
            {
                FieldDefinition field = (FieldDefinition) iter.next();

                // Find the direct formula fields that may impact shared variables.
                if ( field instanceof FormulaFieldDefinition && !field.isConstantField() )
                {
                    FormulaFieldDefinition formulaField = (FormulaFieldDefinition) field;
                    if ( formulaField.hasSideEffectsOnSharedVariables() )
                    {
                        // Find all the fields that formulaField depends on.
                        Set<FieldDefinition> dependencies = new HashSet<>( 0 );
                        formulaField.buildDependencyFieldSet( dependencies,
                                new DependencyFieldSetOptions() );
                        // The level holding the side-effect formula counts on its own, even if it
                        // has no dependencies.
                        lowestLevel = Math.max( lowestLevel, i );
                        Iterator iter2 = dependencies.iterator();
                        while ( iter2.hasNext() )
                        {
                            FieldDefinition dependentField = (FieldDefinition) iter2.next();
                            // Passing i makes each dependency start from the level of the formula
                            // that uses it.
                            lowestLevel = Math.max( lowestLevel, getLowestLevelForField( i,
                                    dependentField, levelDependenceMatrix,
                                    formulaVarUsageMap ) );

                            // Leave early if we're forced to format everything.
                            if ( lowestLevel == detailLevel )
                            {
                                return lowestLevel;
                            }
                        }
                    }
                }
            }
        }
        return lowestLevel;
    }

    /**
     * Returns the running total summary infos of the processing state.
     */
    List<SummaryInfo> getRunningTotalInfoList( ReportDataSource ds )
    {
        // Every data source gets the same list, because it comes from the shared processing state.
        return getProcessingState().getRunningTotalInfoList();
    }

    void dataSourceChanged()
    {
    }

    /**
     * Check to see if the engine is being run with dummy values.
     *
     * @return true if the engine used dummy values somewhere.
     */
    public boolean isUsingDummyValues()
    {
        return this.rdpQuery.isUsingDummyValues();
    }

    void addDataSource( ReportDataSource dataSource )
    {
        assert dataSource != null;
        this.dataSourceList.add( dataSource );

        // The index key is the hash code at insertion time. Changing the parameters later requires
        // re-keying, as findMatchingDataSource does.
        this.dataSourceIndex.put(new Integer(dataSource.getDataSourceParameters().hashCode()), dataSource );
    }

    /**
     * The index maps the hash code that the parameters had when the data source was stored to that
     * data source. An entry goes stale once the parameters of that data source change or another
     * data source with the same hash code replaces it. A hit is therefore only trusted after the
     * recheck below.
     */
    private ReportDataSource getDataSourceViaFastLookupCache(
            DataSourceParameters dataSourceParameters )
    {
        int key = dataSourceParameters.hashCode();
        ReportDataSource ds = (ReportDataSource) this.dataSourceIndex.get(new Integer(key) );
        DataSourceParameters convertedDSParams = null;
        // On a miss, the lookup is retried with a copy whose parameter values are the unconverted
        // current values. A caller holding converted values can then still find a data source that
        // was stored with the raw ones.
        if ( ds == null )
        {
            // Converted values have to be used for the checking.
            convertedDSParams = new DataSourceParameters( dataSourceParameters );
            Iterator<ParameterValues> iterator2 = convertedDSParams.getParameterValues().iterator();
            while ( iterator2.hasNext() )
            {
                ParameterValues paramVal = iterator2.next();
                // Replace current values with the unconverted values.
                List<CrystalValue> vals = new ArrayList<>( paramVal.getUnconvertedCurrentValues() );
                paramVal.removeAllValues();
                Iterator<CrystalValue> iterator3 = vals.iterator();
                while ( iterator3.hasNext() )
                {
                    CrystalValue nextVal = iterator3.next();
                    paramVal.addValue( nextVal );
                }
            }
            // From here on, key is the hash code of the converted copy. The recheck below compares
            // against that key, not the hash code of the caller's parameters.
            key = convertedDSParams.hashCode();
            ds = (ReportDataSource) this.dataSourceIndex.get(new Integer(key) );
        }

        ReportDataSource found = null;
        if ( ds != null )
        {
            DataSourceParameters foundDSParams = ds.getDataSourceParameters();
            // The hit is accepted only if the found data source still hashes to the probed key and
            // its parameters equal either the given or the converted parameters. Otherwise the
            // entry is stale or belongs to another data source.
            if ( key == foundDSParams.hashCode()
                    && ( dataSourceParameters.equals( foundDSParams ) ||
                    ( foundDSParams.equals( convertedDSParams ) ) ) )
            {
                found = ds;
            } else
            {
                // The stale entry is dropped so the next lookup falls through to
                // findMatchingDataSource, which scans the primary list.
                this.dataSourceIndex.remove(new Integer(key) );
            }
        }
        return found;
    }

    /**
     * Determine if a subreport data source can be reused or not.
     *
     * We can reuse a datasource if it is currently not in use, or if no data source of the main
     * report uses it since its recreation and no view state refers to it.
     *
     * @param dataSource
     * @return true if it can be reused.
     */
    private boolean canReuseDataSource( ReportDataSource dataSource ) throws DataEngineException
    {
        // Main report data sources are never reused. A subreport data source is reusable when
        // unused, or when no main report data source of the same or an older generation uses it
        // and no view state refers to it.
        ReportDocument ownerDocument = dataSource.getDocument();
        if ( ownerDocument.isMainDocument() )
        {

            // we don't want to reuse mainreport datasources
            return false;
        }
        if ( !dataSource.isUsed() )
        {
            // not in use - can reuse
            return true;
        }

        ReportDocument mainDoc = ownerDocument.getMainReportDocument();
        DataSourceManager mainDsm = (DataSourceManager) mainDoc.getDataSourceManager();

        // A main report data source that uses this one and whose generation number is not newer
        // than this data source's owner generation blocks reuse. incrementGenerationNumber during
        // saving moves these numbers forward.
        int n = mainDsm.getNDataSources();
        for ( int i = 0; i < n; i++ )
        {
            ReportDataSource dds = (ReportDataSource) mainDsm.getNthDataSource( i );
            if ( dds.usesSubreportDataSource( dataSource ) )
            {
                // this datasource is using us. If the subreport ds is not older than
                // the current data source, don't reuse it.
                if ( dataSource.getOwnerGenerationNumber() >= dds.getGenerationNumber() )
                {
                    return false;
                }
            }
        }

        // A view state that still resolves to this data source also blocks reuse, even when no
        // main report data source uses it.
        Iterator<ViewState> it = mainDsm.getViewStateController().getViewStates().iterator();
        while ( it.hasNext() )
        {
            ViewState vs = it.next();
            ReportDataSource referredDataSource = vs.findDataSource();
            if ( referredDataSource == dataSource )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The scan returns the first exact match at once and re-indexes it. If there is none, it falls
     * back to the first data source whose data-related parameters match and that
     * canReuseDataSource allows. An exact match later in the list beats an earlier reusable
     * candidate.
     */
    private ReportDataSource findMatchingDataSource(
            DataSourceParameters dataSourceParameters ) throws DataEngineException
    {
        int hashcode = dataSourceParameters.hashCode();
        int hashcode2 = dataSourceParameters.hashCodeIgnoreNonDataParameters();
        ReportDataSource nonDataMatchingDS = null;
        for ( ReportDataSource dataSource : this.dataSourceList )
        {
            DataSourceParameters checkAgainstParams = dataSource.getDataSourceParameters();

            int oldhashcode = checkAgainstParams.hashCode();
            if ( hashcode == oldhashcode )
            {
                if ( dataSourceParameters.equals( checkAgainstParams ) )
                {
                    this.dataSourceIndex.put(new Integer(hashcode), dataSource );

                    // Ok, we have a match and it can be used immediately
                    return (ReportDataSource) dataSource;
                }
            }

            // Only the first reusable candidate is kept, and canReuseDataSource is not called
            // again once one is found.
            if ( nonDataMatchingDS == null )
            {
                // Check to see if the values of the data related parameters match
                // and the data source can be reused.
                boolean hashcode2match = ( hashcode2 == checkAgainstParams.hashCodeIgnoreNonDataParameters() );
                if ( hashcode2match && canReuseDataSource( dataSource ) )
                {
                    // Remember the first candidate; an exact match found later is still preferred.
                    nonDataMatchingDS = dataSource;
                }
            }
        }

        // A reused data source takes the caller's parameters. Its index entry must be moved from
        // the old hash code to the new one, or later fast lookups would miss it or find a stale
        // entry.
        if ( null != nonDataMatchingDS )
        {
            // Get the "old" hashcode
            int oldDSPHashCode = nonDataMatchingDS.getDataSourceParameters().hashCode();

            // remove the old mapping
            this.dataSourceIndex.remove(new Integer(oldDSPHashCode) );

            // Replace the existing DSPs of the datasource with the new DSPs
            nonDataMatchingDS.setDataSourceParameters( dataSourceParameters );

            // Put back mapping for the datasource hashcode -> datasource
            this.dataSourceIndex.put(new Integer(hashcode), nonDataMatchingDS );
        }
        return nonDataMatchingDS;
    }

    /**
     * Find a data source with equivalent parameters that can be shared in place of the given one.
     * Drilldown and alert data sources are skipped and ready data sources are preferred.
     *
     * @param dataSource the data source to compare against.
     * @return returns a DataSource that we can use, or null if no suitable ones are found.
     *
     */
    ReportDataSource findSharableDataSource( ReportDataSource dataSource )
    {
        // Returns the first ready data source with equal parameters, else the first equal one.
        // Drilldown data sources, alert data sources, the data source itself, and data sources
        // whose context no longer exists are skipped.
        RDPQuery query = this.getRDPQuery();
        DataSourceParameters dsParams = dataSource.getDataSourceParameters();
        ReportDataSource oldDS = null;

        Iterator<ReportDataSource> iter = this.dataSourceList.iterator();
        while ( iter.hasNext() )
        {
            ReportDataSource ds = iter.next();

            // We can't re-use the drilldown datasources or alert datasources
            if ( dataSource == ds || ds.isDrillDownDataSource() || ds.isAlertDataSource() )
            {
                continue;
            }
            DataSourceParameters currentParams = ds.getDataSourceParameters();

            // The context of the data source must still exist.
            if ( query.getContextDefinition( ds.getContextDefinitionID() ) != null )
            {
                if ( dsParams.equals( currentParams, true, true, true ) )
                {
                    // Keep going until a ready DS is found.
                    if ( oldDS == null )
                    {
                        oldDS = ds;
                    }
                    if ( ds.isReady() )
                    {
                        oldDS = ds;
                        break;
                    }
                }
            }
        }
        if ( null != oldDS )
        {
            // A shared data source with an external record provider or external saved data is
            // processed before it is handed out. Its failures are rethrown as GeneralException.
            if ( oldDS.hasExternalRecordProvider() || oldDS.hasExternalSavedDataInfo() )
            {
                try
                {
                    // need to process these datasources before a model can live off of them
                    oldDS.startBackgroundProcessing();
                } catch ( LogonFailureException lfe )
                {
                    throw new GeneralException( null, lfe );
                } catch ( MissingDBDriverException mdbde )
                {
                    throw new GeneralException( null, mdbde );
                } catch ( DataEngineException de )
                {
                    throw new GeneralException( null, de );
                }
            }

            // we will be throwing away the model's version
            if ( dataSource.hasExternalRecordProvider() )
            {
                // The given data source gives up its own external provider or saved data info,
                // because the shared one is used instead.
                dataSource.setExternalRecordProvider( null );
            } else if ( dataSource.hasExternalSavedDataInfo() )
            {
                dataSource.setExternalSavedDataInfo( null );
            }
        }

        return oldDS;
    }

    /**
     * Looks up a data source for the given parameters, optionally creating a new one when none
     * matches.
     *
     * @param dataSourceParameters
     * @param create whether to create a new data source if none matches
     * @return a ReportDataSource, or null
     */
    ReportDataSource getDataSource( DataSourceParameters dataSourceParameters, boolean create )
            throws DataEngineException
    {
        // Fast lookup with the datasource parameters as exact match.

        ReportDataSource dataSource = getDataSourceViaFastLookupCache( dataSourceParameters );
        // An exact match from the index is returned as is, without a list scan.
        if ( dataSource != null )
        {
            // We found a perfect match.
            return dataSource;
        }

        // Else perform the lookup through the list of data sources.
        dataSource = findMatchingDataSource( dataSourceParameters );
        if ( dataSource != null )
        {
            // We found a match.
            return dataSource;
        }
        // A data source is created only when asked to. findDataSource never creates one.
        if ( !create )
        {
            // We didnt find a match, and we don't want to fetch a new one.
            return null;
        }

        // Fall through to creating new:
        if (logger.isInfoEnabled())
        {
            logger.info("Fetching new Subreport DataSource: " + dataSourceParameters.getDocument().toString());

            if (logger.isDebugEnabled())
            {
                logger.debug("Key:");
                logger.debug("DSParameter: " + dataSourceParameters.toString());

                logger.debug("Suitors: ");

                // The candidate list is only logged for drilldown parameters or root-level group
                // paths.
                if ( dataSourceParameters.getDrillDownParameters() != null
                        || dataSourceParameters.getDataSourceGroupPath().getGroupLevel() == 0 )
                {
                    Iterator<ReportDataSource> iterator = this.dataSourceList.iterator();
                    while ( iterator.hasNext() )
                    {
                        ReportDataSource ds = iterator.next();
                        DataSourceParameters dsParam = ds.getDataSourceParameters();
                        logger.debug("DSParameters " + dsParam.toString());
                    }
                }
            }
        }
        return createDataSource( dataSourceParameters );
    }

    /**
     * Find an existing data source. A <code>null</code> value will be returned if
     * no matching data source is found. This method will never create a data source.
     *
     * @param dataSourceParameters
     * @return the matching ReportDataSource or null.
     */
    ReportDataSource findDataSource( DataSourceParameters dataSourceParameters )
            throws DataEngineException
    {
        return getDataSource( dataSourceParameters, false);
    }

    /**
     * Create a data source for the given parameters.
     *
     * @param dataSourceParameters the parameters used to create the new data source.
     * @return the newly created data source.
     * @see #createDataSource(DataSourceParameters, boolean)
     */
    public ReportDataSource createDataSource( DataSourceParameters dataSourceParameters )
            throws DataEngineException
    {
        return createDataSource( dataSourceParameters, false );
    }

    /**
     * Creates a new DS. Drilldown and alert data sources are derived from a parent data source,
     * which is created if needed.
     *
     * @param dataSourceParameters
     * @param strict
     * @return the new data source
     * @throws DataEngineException
     */
    public ReportDataSource createDataSource( DataSourceParameters dataSourceParameters,
            boolean strict ) throws DataEngineException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Creating new data source");
        }

        assert (dataSourceParameters != null);

        GroupPath dataSourceGroupPath = dataSourceParameters.getDataSourceGroupPath();
        // A group level other than 0 means a drilldown; alert parameters mean an alert. Only data
        // sources that are neither are created directly.
        boolean isDrillDown = dataSourceGroupPath.getGroupLevel() != 0;
        boolean isAlert = dataSourceParameters.isAlertDataSourceParameters();
        // The new data source gets a copy, so later changes to the caller's parameters do not
        // reach it.
        DataSourceParameters params = new DataSourceParameters( dataSourceParameters );

        // 1. Create regular model
        if ( !isDrillDown && !isAlert )
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Create a regular data source");
            }
            ReportDataSource dataSource = new ReportDataSource( this, params, this.reportDocument
                    .getStorage() );
            addDataSource( dataSource );

            return dataSource;
        }

        // 2. Create Alert or Drilldown models -> need a base model.
        if (logger.isDebugEnabled())
        {
            if ( isAlert )
            {
                logger.debug("Create an alert data source");
            } else
            {
                logger.debug("Create a drilldown data source");
            }
        }

        // 2.a Get the non-drilldown model that this one is derived from.
        ReportDataSource sourceModel = findParentDataSource( dataSourceParameters );
        // A missing parent is created from the copy without drilldown parameters and alerts.
        if ( sourceModel == null )
        {
            // 2.a.i No parent model is present, create it.
            params.setDrillDownParameters( null );
            params.removeReportAlerts();
            if (logger.isDebugEnabled())
            {
                logger.debug("Create parent data source");
            }
            sourceModel = createDataSource( params );
            assert sourceModel != null;
        }
        // The parent is checked for changes and, if not ready, processed before anything is
        // derived from it.
        this.checkForDataSourceChanges( sourceModel, false, strict );
        if ( !sourceModel.isReady() )
        {
            // 2.a.ii Datasource needs more processing before it can descend.
            if (logger.isDebugEnabled())
            {
                logger.debug("Root data source has not finished first pass yet.");
            }
            try
            {
                sourceModel.startBackgroundProcessing();
            } catch ( LogonFailureException lfe )
            {
                throw new DataEngineException( null, lfe );
            } catch ( MissingDBDriverException mdbde )
            {
                throw new GeneralException( null, mdbde );
            }
        }

        // 2.b. Handle the Drilldown or Alert cases.

        if ( isAlert && !isDrillDown )
        {
            // A root-level alert data source is built from the parameters passed in and takes its
            // data date and time zone from the parent.
            ReportDataSource alertModel = new ReportDataSource( this, dataSourceParameters,
                    this.reportDocument.getStorage() );
            alertModel.setDataDateTime( sourceModel.getDataDateTime(), sourceModel.getDataTimeZoneString() );
            addDataSource( alertModel );
            return alertModel;
        }
        // 2.b.ii Descend into an already acquired model
        if ( sourceModel.getTotalRecords() == 0 )
        {
            // A drilldown cannot be made from a parent with no records; this fails with a
            // DataEngineException.
            logger.error("There are no records in the root data source, not allow drilldown views to be created");
            throw new DataEngineException( "JRC00000170", "", DataEngineResources
                    .getFactory(), "FailedToCreateDataSource");
        }

        // The drilldown comes from the parent and is added to this manager's list and index.
        ReportDataSource drilldownDataSource = sourceModel.getDrillDownDataSource( dataSourceGroupPath, dataSourceParameters );
        addDataSource( drilldownDataSource );

        return drilldownDataSource;
    }

    /**
     * Stores the query definitions of this data source manager.
     *
     * @throws SaveLoadException
     */
    public void storeDefinition( V storageOutputArchive, DirectoryEntry storage) throws  SaveLoadException
    {
        this.storeDefinition( storageOutputArchive, storage, false);
    }

    /**
     * Writes the coordinator definitions before the query index. loadDefinition reads them back in
     * the same order.
     */
    public void storeDefinition( V storageOutputArchive, DirectoryEntry storage, boolean isPostV12Saving)
            throws SaveLoadException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Storing queries in data source manager");
        }

        int schemaVersion = PostV12SavedDataSchema0;

        storageOutputArchive.A( 6600
                , schemaVersion, 0 );

        storageOutputArchive.A();

        this.managerCoordinator.storeDefinition( storageOutputArchive, storage, isPostV12Saving);

        // The query is stored as its index in the coordinator's query list, so it must already be
        // known to the coordinator.
        storeQuery( storageOutputArchive );

        storageOutputArchive.A( 6601
                , schemaVersion, 0 );

        storageOutputArchive.A();
    }

    /**
     * The write order is the data source count, the processing state, each data source in list
     * order, then the coordinator. loadSavedDataHelper reads in exactly this order.
     */
    public void storeSavedData() throws SaveLoadException
    {

        V storageOutputArchive = getOutputArchive();

        int schemaVersion = PostV12SavedDataSchema0;

        storageOutputArchive.A( 6000
                , schemaVersion, 4 );

        int n = this.dataSourceList.size();

        storageOutputArchive.storeInt32( n );
        storageOutputArchive.A();

        // Store the report state
        getProcessingState().store( storageOutputArchive );

        // Store the data sources one by one.
        Iterator<ReportDataSource> iter = this.dataSourceList.iterator();
        while ( iter.hasNext() )
        {
            ReportDataSource ds = iter.next();
            ds.store( storageOutputArchive );
        }

        this.managerCoordinator.storeSavedData( storageOutputArchive );

        storageOutputArchive.A( 6001
                , schemaVersion, 0 );

        storageOutputArchive.A();
        storageOutputArchive.close();
    }

    /**
     * Writes one parameter table to the archive stream, then all per-data-source saved data
     * streams multiplexed into one stream. The position of a data source in the table is its id,
     * and the same position keys its stream.
     */
    public void storePostV12SavedData( DirectoryEntry storageRoot, int postV12SavedDataVersion ) throws SaveLoadException
    {
        // Create archive for writing the data source parameters table; the index
        // of each data source in this table is its id
        V storageOutputArchive = getOutputArchive(storageRoot, PostV12DataSourceManagerSavedDataArchiveStreamName);

        // The newer schema is written only if at least one data source has linked nodes. Otherwise
        // the older one is kept, so a report with 3 data sources and no linked nodes still uses
        // the older schema.
        int schemaVersion = PostV12SavedDataSchema0;
        int n = this.dataSourceList.size();

        // data sources with linked nodes need the newer schema
        for (int i = 0; i < n; i++)
        {
            if (this.dataSourceList.get(i).hasLinkedNodes())
            {
                schemaVersion = PostV12SavedDataSchema1;
                break;
            }
        }

        storageOutputArchive.A( 6000
                , schemaVersion, 2 );
        storageOutputArchive.storeInt32( n );
        storageOutputArchive.A();

        // Collect the saved data stream of each data source
        LinkedHashMap<Integer, InputStream> inputContents = new LinkedHashMap<>();

        // Each data source writes its parameters first and then its saved data. Both are written
        // in list order, matching the order loadPostV12SavedDataIndexes reads the parameters back.
        for (int i = 0; i < n; i++ )
        {
            ReportDataSource ds = (ReportDataSource)this.dataSourceList.get(i);
            ds.getDataSourceParameters().store( storageOutputArchive, this.reportDocument );

            InputStream inputStream = ds.storePostV12SavedData( storageOutputArchive );

            // LinkedHashMap keeps the streams in data source order, keyed by list position.
            inputContents.put (i, inputStream);
        }

        // write footer and close storageOutputArchive
        storageOutputArchive.A( 6001
                , PostV12SavedDataSchema0, 0 );

        storageOutputArchive.A();
        storageOutputArchive.close();

        // Save all the streams as one multiplexed stream to storage.
        InputStream in = null;
        try
        {
            in = new MultiplexedInputStream ( inputContents );
            // The multiplexed stream is written only after the archive is closed. An IOException
            // becomes a SaveLoadException.
            StreamBuilder.saveToStorage(storageRoot, PostV12DataSourceManagerSavedDataStreamName, in);
            in.close();
        }catch (IOException e)
        {
            throw new SaveLoadException("JRC00004278", "Failed saving muxed stream to Storage.", e);
        }
        finally
        {
            closeQuietly( in );
            for ( InputStream contentStream : inputContents.values() )
            {
                closeQuietly( contentStream );
            }
            in = null;
        }
    }

    private static void closeQuietly( InputStream stream )
    {
        if ( stream == null )
        {
            return;
        }
        try
        {
            stream.close();
        } catch ( IOException e )
        {
            logger.debug( "Failed closing stream", e );
        }
    }
    public void storePostV12DataProviderInfo( DirectoryEntry storageRoot )
            throws SaveLoadException
    {
        V storageOutputArchive = this.getOutputArchive( storageRoot, PostV12DataSourceManagerDefinitionStreamName );
        this.storeDefinition( storageOutputArchive, storageRoot, true);
        storageOutputArchive.close();
    }
    public void loadPostV12DataProviderInfo( DirectoryEntry storageRoot) throws SaveLoadException
    {
        StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
        L cim = getInputArchive( streamOptions,storageRoot, PostV12DataSourceManagerDefinitionStreamName );
        try
        {
            this.loadDefinition( cim, storageRoot, true);
        } finally
        {
            cim.close();
        }
    }

    public void loadDefinition( L storageInputArchive, DirectoryEntry storage) throws SaveLoadException
    {
        this.loadDefinition( storageInputArchive, storage, false);
    }
    public void loadDefinition( L storageInputArchive, DirectoryEntry storage, boolean isPostV12Loading )
            throws SaveLoadException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Loading queries in data source manager");
        }

        storageInputArchive.A( 6600
                , PostV12SavedDataSchema0, 6601 );

        storageInputArchive.A();

        // The coordinator must be loaded before the query, because loadQuery resolves the stored
        // index through it.
        this.managerCoordinator.loadDefintion( storageInputArchive, storage, isPostV12Loading);

        loadQuery( storageInputArchive );

        storageInputArchive.A( 6601
                , PostV12SavedDataSchema0, 6601 );

        storageInputArchive.A();
    }

    public void loadSavedData() throws SaveLoadException
    {
        StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
        L storageInputArchive = this.getInputArchive( streamOptions);

        // Always set the encryption info since that's where the factory
        // to decrypt the saved data is stored.
        this.encryptionInfo = streamOptions.encryptionInfo;
        // The encryption info is stored before loading, because each data source is loaded with
        // it.
        try
        {
            loadSavedDataHelper( storageInputArchive );
        } finally
        {
            storageInputArchive.close();
        }
    }
    private void loadSavedDataHelper( L storageInputArchive ) throws SaveLoadException
    {
        storageInputArchive.A( 6000
                , PostV12SavedDataSchema0, 6001 );
        // The count read here decides how many data sources are loaded after the processing state.
        int n = storageInputArchive.loadInt32();

        storageInputArchive.A();

        getProcessingState().load( storageInputArchive );

        // Loaded data sources are appended to the list and index directly, without the checks of
        // addDataSource.
        for ( int i = 0; i < n; i++ )
        {
            ReportDataSource dataSource = ReportDataSource.Load( storageInputArchive, this.encryptionInfo, this.reportDocument, null, this);
            this.dataSourceList.add( dataSource );
            this.dataSourceIndex.put(new Integer(dataSource.getDataSourceParameters().hashCode()), dataSource );
        }

        this.managerCoordinator.loadSavedData( storageInputArchive );

        storageInputArchive.A( 6001
                , PostV12SavedDataSchema0, 6001 );

        storageInputArchive.A();

        // Only the main report runs the post-load setup. It recurses into the subreports itself,
        // which is why subreports do not run it again here.
        if ( this.reportDocument.isMainDocument() )
        {
            setupAfterLoading();
        }
    }

    private V getOutputArchive() throws SaveLoadException
    {
        return getOutputArchive( this.reportDocument.getStorage(), DataSourceManagerStreamName );
    }

    private V getOutputArchive(DirectoryEntry storage, String streamName)
            throws SaveLoadException
    {
        try
        {
            return StreamBuilder.getOutputArchive( storage, streamName,
                    PostV12SavedDataSchema0, getEncryptionInfo() );
        } catch ( IOException e )
        {
            logger.error( e );
            throw new SaveLoadException( "JRC00000173", "", e );
        }
    }

    // does roughly the same thing as the above method, get an archive, but for the input direction instead.
    static L getInputArchive(
            StreamBuilder.StreamOptions streamOptions, DirectoryEntry storage, String streamName)
            throws SaveLoadException
    {
        // Opens the named stream in the given storage and returns an archive for reading it. Read
        // failures become a SaveLoadException.
        DocumentEntry dataSourceMgrStream;

        DocumentInputStream inputStream = null;

        try
        {
            dataSourceMgrStream = (DocumentEntry) storage.getEntry( streamName );
            inputStream = new DocumentInputStream( dataSourceMgrStream );

            if ( inputStream == null )
            {
                logger.error( "Load data sources failed: "
                        + "invalid data source stream - failed to create data source stream" );
                throw new SaveLoadException( "JRC00000171", "", DataEngineResources
                        .getFactory(), "InvalidDataSourceStream" );
            }
            return StreamBuilder.getArchive( inputStream, PostV12SavedDataSchema0,
                    PostV12SavedDataSchema0, streamOptions );
        } catch ( IOException e )
        {
            logger.error( "Load data sources failed: "
                    + "invalid data source stream - failed to read data from data source stream" );
            throw new SaveLoadException( "JRC00000172", "", DataEngineResources
                    .getFactory(), "InvalidDataSourceStream", e );
        }
    }

    private L getInputArchive( StreamBuilder.StreamOptions streamOptions )
        throws SaveLoadException
    {
        return getInputArchive( streamOptions, this.reportDocument.getStorage(), DataSourceManagerStreamName );
    }

    private void storeQuery( V storageOutputArchive )
            throws SaveLoadException
    {
        storageOutputArchive.A( 6520
                , PostV12SavedDataSchema0, 4 );

        storageOutputArchive.storeInt32( this.managerCoordinator.getQueryIndex( this.rdpQuery ) );
        storageOutputArchive.A();

    }

    private void loadQuery( L storageInputArchive ) throws SaveLoadException
    {
        storageInputArchive.A( 6520
                , PostV12SavedDataSchema0, 8001 );

        int i = storageInputArchive.loadInt32();
        storageInputArchive.A();

        // An index that matches no query in the coordinator fails the load.
        this.rdpQuery = this.managerCoordinator.getQueryByIndex( i );

        if ( this.rdpQuery == null )
        {
            assert false;
            throw new SaveLoadException( "JRC00003148", "", DataEngineResources
                    .getFactory(), "NullRDPQuery" );
        }
    }

    private void setupAfterLoading() throws SaveLoadException
    {
        Iterator<ReportDataSource> iterator2 = this.dataSourceList.iterator();
        while ( iterator2.hasNext() )
        {
            ReportDataSource dataSource = iterator2.next();
            dataSource.setupAfterLoading();
        }
        for (Document subDoc : this.reportDocument.getSubreports())
        {
            DataSourceManager subdsm = (DataSourceManager) ( (ReportDocument) subDoc ).getDataSourceManager();
            subdsm.setupAfterLoading();
        }
    }

    public IDataSourceManager getSubreportDataSourceManager()
    {
        // Subreport managers share this manager's session.
        return new DataSourceManager( this.session );
    }

    /**
     * Register that the report definition has (possibly) changed.
     *
     */
    public void reportChanged()
    {
        // set flag and plans-are-out-of-date flag
        this.needToCheckForChanges = true;
        // Plans are marked out of date only when a query exists; the flag and the coordinator are
        // updated either way.
        if ( this.rdpQuery != null )
        {
            this.rdpQuery.plansChanged();
        }
        this.managerCoordinator.reportChanged();
    }

    /**
     * Has the report changed since the last time we checked for changes.
     *
     * @return true if the report needs to be checked for changes.
     */
    public boolean hasReportChanged()
    {
        return this.needToCheckForChanges;
    }

    public TempFileManager2 getTempFileManager()
    {
        return this.managerCoordinator.getTempFileManager();
    }

    public IDataSource getNthDataSource( int num )
    {
        // A subreport with no data sources gets null. A main report with an index out of range
        // gets an IndexOutOfBoundsException from the list.
        if ( !this.reportDocument.isMainDocument() )
        {
            if ( this.dataSourceList == null || this.dataSourceList.size() == 0 )
            {
                return null;
            }
        }
        return this.dataSourceList.get( num );
    }

    /**
     * Returns -1 for an unknown data source when assertions are off.
     */
    public int findDataSourceIndex( IDataSource ds )
    {
        int n = this.dataSourceList.indexOf( ds );
        assert ( n >= 0 );
        return n;
    }

    public boolean hasSavedData()
    {
        return this.dataSourceList.size() > 0;
    }

    public int getNDataSources()
    {
        return this.dataSourceList.size();
    }

    public boolean hasDataSources()
    {
        if ( this.getNDataSources() == 0 )
        {
            return false;
        }
        return true;
    }

    void setupViewStates( Collection<ReportParameters> paramSet ) throws SaveLoadException
    {
        this.managerCoordinator.setupViewStates( paramSet );
    }

    /**
     * @return the view state controller.
     */
    ViewStateController getViewStateController()
    {
        return this.managerCoordinator.getViewStateController();
    }

    QueryManager getQueryManager()
    {
        return this.managerCoordinator.getQueryManager();
    }

    public QueryDataSourceManager getQueryDataSourceManager()
    {
        return this.managerCoordinator.getQueryDataSourceManager();
    }

    ProcessingPlanBuilderManager getProcessingPlanBuilderManager()
    {
        return this.managerCoordinator.getProcessingPlanBuilderManager();
    }

    public H getEncryptionInfo()
    {
        return this.encryptionInfo;
    }

    public IParameterManager getParameterManager()
    {
        return managerCoordinator.getParameterManager();
    }

    /**
     * A set of parameters belonging to a data source has to be cleaned first, before we can query for
     * the incompatiblity. Otherwise, a mismatching subreport linking value will be treated as an
     * incompatible set of parameters.
     */
    private void makeValidDataSourceParameters()
    {
        // Main report data sources are made valid first, then those of every subreport,
        // recursively.
        int nDS = this.dataSourceList.size();
        for ( int i = 0; i < nDS; i++ )
        {
            this.dataSourceList.get( i ).getDataSourceParameters().makeValid( false, null, null );
        }
        makeValidSubreportDataSourceParameters();
    }

    private void makeValidSubreportDataSourceParameters()
    {
        for (Document subDoc : this.reportDocument.getSubreports())
        {
            DataSourceManager subdsm = (DataSourceManager) ( (ReportDocument) subDoc ).getDataSourceManager();
            subdsm.makeValidDataSourceParameters();
        }
    }

    /**
     * Must be called on the main report. Returns false when there are no view states, or as soon
     * as one view state's data source is not ready. The clean-up and external data conversion run
     * only when every view state succeeded.
     */
    public boolean checkSavedDataBeforeSaving( boolean checkingForDrilldown )
            throws ReportDefinitionException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Checking for saved data changes before saving");
        }

        boolean didSetup = true;

        // for main report
        assert ( this.reportDocument.isMainDocument() );

        // cleanup the data sources, reports
        this.managerCoordinator.cleanupBeforeCheckingSavedDataForSaving();

        // The report parameters could have been changed in the meantime.
        if ( this.managerCoordinator.isReportParametersChanged()  )
        {
            if (logger.isInfoEnabled())
            {
                logger.info("Report parameters is changed");
            }
            try
            {
                this.managerCoordinator.handleReportParametersChanges();
            } catch ( CrystalRuntimeException e )
            {
                // If handling changed parameters fails, the invalid view states are cleaned up and
                // the check continues.
                this.managerCoordinator.cleanupInvalidViewStates();
            }
        }

        List<ViewState> viewStates = getViewStateController().getViewStates();
        if ( viewStates.size() == 0 )
        {
            return false;
        }

        Iterator<ViewState> iterator = viewStates.iterator();
        while ( iterator.hasNext() )
        {
            ViewState vs = iterator.next();

            ReportDocument vDoc = vs.getViewDocument();
            assert vDoc != null;
            DataSourceManager vDsm = (DataSourceManager) vDoc.getDataSourceManager();
            assert vDsm != null;

            // Each view state is checked by the data source manager of its own document, which may
            // be a subreport.
            didSetup &= vDsm.checkSavedDataBeforeSaving( vs,
                    checkingForDrilldown );
            if ( !didSetup )
            {
                // we must wait for the datasource to be ready
                break;
            }
        }

        if ( didSetup )
        {
            cleanUpBeforeSaving();
            finishLoadingFromExternalData();
        }
        return didSetup;
    }

    public void finishLoadingFromExternalData()
    {
        finishLoadingFromExternalData( true );
    }

    public void finishLoadingMainReportFromExternalData()
    {
        finishLoadingFromExternalData( false);
    }

    private void finishLoadingFromExternalData (boolean doSubreports)
    {

        // Give some status feedback while converting the data source.
        IWorkerProgress progress = this.reportDocument.getWorkerProgress();
        // The previous status is kept so the finally block restores it even when a conversion
        // throws.
        Object status = progress.setStatus( "current_activity",
                ( new LocalizableMessage( DataEngineResources.getFactory(),
                        "finishingSavedDataConversion", new Object[0] ) ) );

        try
        {
            Iterator<ReportDataSource> iter = this.dataSourceList.iterator();
            while ( iter.hasNext() )
            {
                ReportDataSource ds = iter.next();
                // Drilldown data sources are never converted here; subreports are converted only
                // when doSubreports is true.
                if ( ds.isDrillDownDataSource() )
                {
                    // Drilldown datasources are skipped.
                    continue;
                }
                ds.finishLoadingFromExternalData();
            }

            if ( doSubreports )
            {
                Iterator<Document> subRptsItr = getReportDocument().getSubreports().iterator();
                while ( subRptsItr.hasNext() )
                {
                    ReportDocument subdoc = (ReportDocument) subRptsItr.next();
                    subdoc.getDataSourceManager().finishLoadingFromExternalData();
                }

            }

        } finally
        {
            // Reset the status after we are finished converting the data.
            progress.setStatus( "current_activity", status );
        }

    }


    /**
     * Makes sure the data source of the view state is processed and its object data is ready for
     * saving.
     *
     * @return false if the data source is not ready yet
     */
    private boolean checkSavedDataBeforeSaving( ViewState theViewState, boolean isForDrillDown )
    {
        try
        {
            ReportDataSource theDataSource = theViewState.findDataSource();

            // Outside drilldown checking, a missing or unready data source ends the check with
            // false, without processing.
            if ( !isForDrillDown )
            {
                // We must have a ready datasource, so we must
                // bail here if it is not.
                if ( theDataSource == null || !theDataSource.isReady() )
                {
                    return false;
                }
            }

            // When checking drilldowns, a view state without a found data source falls back to its
            // own data source.
            if ( isForDrillDown && theDataSource == null )
            {
                theDataSource = theViewState.getDataSource();
            }

            assert theDataSource != null;

            checkForDataSourceChanges( theDataSource );

            if ( !theDataSource.isReady() )
            {
                theDataSource.startBackgroundProcessing();
            }

            // The generation number moves forward on every pre-saving check, which
            // canReuseDataSource compares against.
            theDataSource.incrementGenerationNumber();

            return checkObjectDataBeforeSaving( theViewState, isForDrillDown );
        } catch ( DataEngineException de )
        {
            throw new GeneralException( null, de );
        } catch ( LogonFailureException lfe )
        {
            throw new GeneralException( null, lfe );
        } catch ( MissingDBDriverException mdbde )
        {
            throw new GeneralException( null, mdbde );
        }
    }

    /**
     * Formats or processes the report objects of the view state before saving.
     *
     * @param theViewState
     * @param isForDrillDown
     * @return false if the page formatter helper is missing
     */
    private boolean checkObjectDataBeforeSaving( ViewState theViewState, boolean isForDrillDown )
    {
        try
        {
            // We should have the same document stored in viewstates.
            assert theViewState.getViewDocument() == this.reportDocument;

            DataProcessor2 dataProcessor = null;

            IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();

            IPageFormatterBase pageFormatter = null;

            // A thumbnail is only updated for the main view state of a main report that saves
            // thumbnails, and that requires a page formatter.
            boolean needsThumbnail = this.reportDocument.isMainDocument()
                    && this.reportDocument.getSaveThumbnail() && theViewState.isMainViewState();

            boolean needsPageFormat = reportDefinition.hasPageFormattingSpecificObjects()
                    || needsThumbnail;

            ReportDataSource dataSource = theViewState.getDataSource();

            if ( needsPageFormat )
            {
                // Without a page formatter helper the check returns false, as if the data were not
                // ready.
                if ( getPageFormatterHelper() == null )
                {
                    assert false : "Page formatter helper not available even though engine processing requires it.";
                    return false;
                }
                GroupPath groupPath = dataSource.getDataSourceParameters()
                        .getDataSourceGroupPath();
                List reportAlerts = theViewState.getReportAlerts();
                pageFormatter = getPageFormatterHelper().getPageFormatter(reportDefinition,
                        groupPath, reportAlerts );
            }

            if ( needsThumbnail )
            {
                assert pageFormatter != null;
                // update the thumbnail for main document if it is stored
                pageFormatter.updateThumbnail();
            }

            // Page-formatting objects are formatted to the last page here. Subreport data source
            // generations are updated first, and no separate data processing is needed afterwards.
            if ( reportDefinition.hasPageFormattingSpecificObjects() )
            {
                dataSource.updateSubreportDataSourcesGenerationNumber();

                assert pageFormatter != null;
                pageFormatter.moveToLastPage();

                // the object has been formatted,
                // don't need to process it again
                return true;
            }
            else if ( reportDefinition.hasInstanceSpecificObjects() )
            {
                // Without page-formatting objects, instance-specific objects are processed by a
                // data processor built for saving.
                dataProcessor = DataProcessor2.newDataProcessorForSaving( theViewState );
                assert dataProcessor != null;
                dataProcessor.processReportForSaving();
            }

            return true;
        } catch ( CrystalException ce )
        {
            throw new GeneralException( null, ce );
        }
    }

    /**
     * Discards the subreport data sources of all data sources of the main report.
     */
    public void discardSubreportDataSources()
    {

        // Don't proceed if this is not the main report.
        if ( !this.reportDocument.isMainDocument() )
        {
            return;
        }
        Iterator<ReportDataSource> iter = this.dataSourceList.iterator();
        while ( iter.hasNext() )
        {
            ReportDataSource ds = iter.next();
            ds.discardSubreportDataSources();
        }

    }

    public void removeViewStates( ReportDocument reportModel )
    {
        getViewStateController().discardViewStates( reportModel);
    }

    /**
     * Remove all data sources; the view states are discarded when <code>discardViews == true</code>,
     * otherwise only their data sources are released.
     *
     */
    public void discardAllDataSources( boolean discardViews)
    {
        // Always clear any selection information when removing the datasources
        this.reportDocument.setSelectionLocale(null);

        // If we are the main report, then removing the data sources implies
        // that the view states are also to be removed
        if ( this.reportDocument.isMainDocument() )
        {
            // Only the main report discards or releases the view states and the orphans. For
            // subreports the asserts below rely on the main report having emptied their lists
            // already.
            ViewStateController vsc = getViewStateController();
            if (discardViews)
            {
                vsc.discardAllViewStates();
            }
            else
            {
                vsc.releaseAllDataSources();
            }
            releaseOrphanDataSourceList();
            releaseOrphanInstances();
        }

        if ( discardViews && this.reportDocument.getReportDefinition() != null )
        {
            this.reportDocument.getReportDefinition().setPromptService( null );
        }

        assert dataSourceList.isEmpty();
        assert dataSourceIndex.isEmpty();

        // propagate to the subreport documents also.
        for (Document subDoc : this.reportDocument.getSubreports())
        {
            IDataSourceManager subdsm = ((ReportDocument) subDoc).getDataSourceManager();
            if (subdsm != null)
            {
                subdsm.discardAllDataSources(discardViews);
            }
        }

        // The query must be set here; it is cleaned after all subreports have discarded their data
        // sources.
        this.rdpQuery.cleanup();
        this.managerCoordinator.cleanup();

        // Marks the report as changed, so the next check rebuilds the plans.
        reportChanged();
    }

    public IDataSource getDataSource()
    {
        if ( hasSavedData() )
        {
            return this.dataSourceList.get( 0 );
        }
        return null;
    }

    public void dispose()
    {
        // The coordinator is disposed first, then the orphans, then the live data sources, then
        // the query.
        this.managerCoordinator.dispose();

        releaseOrphanDataSourceList();
        // Each release must remove its data source from dataSourceList, or this loop would not
        // end. The asserts below expect both the list and the index to be empty afterwards.
        while ( this.dataSourceList.size() > 0 )
        {
            ReportDataSource dataSource = (ReportDataSource) this.dataSourceList.get( 0 );
            dataSource.release();
        }
        assert dataSourceList.isEmpty();
        assert dataSourceIndex.isEmpty();

        if ( this.rdpQuery != null )
        {
            this.rdpQuery.dispose();
        }

    }

    public RDPQuery getRDPQuery()
    {
        return this.rdpQuery;
    }

    public void setRDPQuery(RDPQuery rdpquery)
    {
        // Setting the same query again does not mark the plans as changed.
        if (this.rdpQuery == rdpquery)
        {
            return;
        }
        this.rdpQuery = rdpquery;
        this.rdpQuery.plansChanged();
    }

    public void replaceDataFoundation(IDFDesign designRoot)
    {
        // Without a query, a new one is created on the design. Otherwise only the data foundation
        // of the existing query is replaced.
        if (this.rdpQuery == null)
        {
            this.rdpQuery = getQueryManager().newRDPQuery(designRoot);
            return;
        }

        this.rdpQuery.setDataFoundation(designRoot);
    }

    /**
     * Created on first use, so the report definition must be available by then.
     */
    RDPProcessingState getProcessingState()
    {
        if ( this.reportState == null )
        {
            if (logger.isInfoEnabled())
            {
                logger.info("Create new report state");
            }
            this.reportState = new RDPProcessingState( this.reportDocument
                    .getReportDefinition() );
        }
        return this.reportState;
    }

    /**
     * Find the data source that can be used as a base for a drilldown or alert data source. This
     * function compares the {@link com.dranetor.reports.dataengine.DataSourceParameters
     * DataSourceParameters} to figure out if there is a match.
     *
     * @return the matching ReportDataSource or null, if there is no matching.
     */
    private ReportDataSource findParentDataSource( DataSourceParameters params )
    {
        // Only a root alert, one without drilldown parameters at group level 0, compares with the
        // alert flag set.
        boolean isRootAlert = params.isAlertDataSourceParameters()
                && params.getDrillDownParameters() == null && params.getGroupLevel() == 0;
        Iterator<ReportDataSource> iter = this.dataSourceList.iterator();
        while ( iter.hasNext() )
        {
            ReportDataSource ds = (ReportDataSource) iter.next();
            if ( params.equals( ds.getDataSourceParameters(), true, isRootAlert, false ) )
            {
                return ds;
            }
        }
        return null;
    }

    /**
     * Find the datasource associated with the given context definition id.
     *
     * @param planIndex
     * @return the data source or null
     */
    ReportDataSource findDataSource( int planIndex )
    {
        // Returns the first data source with this context definition id.
        Iterator<ReportDataSource> iter = this.dataSourceList.iterator();
        while ( iter.hasNext() )
        {
            ReportDataSource ds = iter.next();
            if ( ds.getContextDefinitionID() == planIndex )
            {
                return ds;
            }
        }
        return null;
    }

    /**
     * Get the report parameters of all view states.
     *
     * @return a list of ReportParameters.
     *
     */
    public List<IReportParameters> getReportParameters()
    {
        List<IReportParameters> parameterSets = new ArrayList<>();
        List<ViewState> viewStates = getViewStateController().getViewStates();
        Iterator<ViewState> iterator2 = viewStates.iterator();
        while ( iterator2.hasNext() )
        {
            ViewState vs = iterator2.next();
            parameterSets.add( vs.getReportParameters() );
        }
        return parameterSets;
    }

    /**
     * Clears the cached runtime of the query and marks the report as changed.
     */
    public void invalidateRuntime()
    {
        if ( this.rdpQuery != null )
        {
            this.rdpQuery.clearCachedRuntime();
        }
        reportChanged();
    }

    /**
     * @return true if there is no query or its runtime is not valid.
     */
    public boolean isRuntimeInvalid()
    {
        return ( this.rdpQuery == null || !this.rdpQuery.isRuntimeValid() );
    }

    ReportProcessingPlanBuilder getProcessingPlanBuilder()
    {
        // Created on first use by the plan builder manager and kept for the lifetime of this
        // manager.
        if (this.processingPlanBuilder == null)
        {
            this.processingPlanBuilder = this.getProcessingPlanBuilderManager()
                    .createProcessingPlanBuilder(this);
        }

        return this.processingPlanBuilder;
    }

    public DataSourceManagerCoordinator getManagerCoordinator()
    {
        return this.managerCoordinator;
    }

    public void mergeQueryManagers()
    {
        this.managerCoordinator.mergeQueryManagers();
    }

    public void setPageFormatterHelper( IPageFormatterHelper pageFormatterHelper )
    {
        this.managerCoordinator.setPageFormatterHelper( pageFormatterHelper );
    }

    IPageFormatterHelper getPageFormatterHelper()
    {
        return this.managerCoordinator.getPageFormatterHelper();
    }

    /**
     * Removes a data source that is no longer in use from the data source manager list.
     */
    void removeDataSource( ReportDataSource ds )
    {
        // Only unused data sources may be removed. The index entry is found by the current hash
        // code of the parameters.
        assert !ds.isUsed();
        this.dataSourceList.remove( ds );

        // The index entry is found by the hash code the parameters have now.
        this.dataSourceIndex.remove(new Integer(ds.getDataSourceParameters().hashCode()));
    }

    /**
     * Releases unused and invalid data sources before saving; only done for the main report.
     *
     * @throws ReportDefinitionException if releasing invalid instances fails
     */
    void cleanUpBeforeSaving() throws ReportDefinitionException
    {
        // Only the main report releases orphans and invalid data sources, for itself and its
        // subreports recursively.
        if ( this.reportDocument.isMainDocument() )
        {
            releaseOrphanInstances();

            try
            {
                releaseInvalidInstances();
            } catch ( DataEngineException dee )
            {
                throw new ReportDefinitionException( "", dee );
            }

            this.managerCoordinator.cleanUpBeforeSaving();
        }
    }

    void releaseOrphanInstances()
    {
        Iterator<ReportDataSource> iter = this.dataSourceList.iterator();
        while ( iter.hasNext() )
        {
            ReportDataSource dataSource = iter.next();

            // Cleanup any unused data sources.
            if ( !dataSource.isUsed() )
            {
                iter.remove();
                this.dataSourceIndex.remove(new Integer(dataSource.getDataSourceParameters().hashCode()));
                dataSource.acquire();
                dataSource.release();
            } else
            {
                // Data sources still in use keep themselves and only release their orphaned
                // subreport data sources.
                dataSource.releaseOrphanSubreportDataSources();
            }
        }
        // The same clean-up is repeated for every subreport, recursively.
        for (Document subDoc : this.reportDocument.getSubreports())
        {
            DataSourceManager subdsm = (DataSourceManager) ( (ReportDocument) subDoc ).getDataSourceManager();
            subdsm.releaseOrphanInstances();
        }
    }

    /**
     * Drops data sources without loaded saved data. Used ones are released and handed back from
     * the view states, unused ones are only removed. Data sources with loaded saved data keep
     * themselves but release their invalid subreport data sources.
     */
    void releaseInvalidInstances() throws DataEngineException
    {
        Iterator<ReportDataSource> iter = this.dataSourceList.iterator();
        while ( iter.hasNext() )
        {
            ReportDataSource dataSource = iter.next();

            // Cleanup any data sources without loaded saved data.
            if ( !dataSource.isSavedDataLoaded() )
            {
                if ( dataSource.isUsed() )
                {
                    // release and releaseDataSource can change dataSourceList, so the iteration
                    // restarts from the beginning instead of continuing with an iterator that may
                    // no longer be valid.
                    dataSource.release();
                    getViewStateController().releaseDataSource( dataSource );

                    // the list may have changed, start over
                    iter = this.dataSourceList.iterator();
                } else
                {
                    // The index entry is removed under the current hash code of the parameters.
                    iter.remove();
                    this.dataSourceIndex.remove(new Integer(dataSource.getDataSourceParameters().hashCode()));
                }

            } else
            {
                dataSource.releaseInvalidSubreportDataSources();
            }
        }
        for (Document subDoc : this.reportDocument.getSubreports())
        {
            DataSourceManager subdsm = (DataSourceManager) ( (ReportDocument) subDoc ).getDataSourceManager();
            subdsm.releaseInvalidInstances();
        }
    }

    void cleanUpAfterConversion() throws DataEngineException
    {
        // Data sources of the sub reports must be cleaned up recursively.
        for (Document subDoc : this.reportDocument.getSubreports())
        {
            DataSourceManager subdsm = (DataSourceManager) ( (ReportDocument) subDoc ).getDataSourceManager();
            subdsm.cleanUpAfterConversion();
        }

        // Subreports are cleaned before their parent, and a subreport releases its data sources
        // instead of orphans.
        if ( this.reportDocument.isMainDocument() )
        {
            releaseOrphanInstances();
        } else
        {
            decrementUseCountOfSubreportDataSources();
        }

        this.rdpQuery.cleanUpAfterConversion();
    }

    /**
     * Releases the data sources of this subreport. Data sources with a use count of 1 are kept in
     * the orphan list instead if orphan data sources should be kept.
     */
    private void decrementUseCountOfSubreportDataSources()
    {
        // this method is only valid for subreports
        assert !reportDocument.isMainDocument();

        // The loop runs over a copy because release can remove entries from dataSourceList.
        Iterator<ReportDataSource> dsIterator = ( (List<ReportDataSource>) ( (ArrayList<ReportDataSource>) this.dataSourceList )
                .clone() ).iterator();
        while ( dsIterator.hasNext() )
        {
            ReportDataSource subDS = dsIterator.next();

            // A data source used only by this subreport is kept in the orphan list when its
            // subreport object has side effects on shared variables or may skip data processing.
            // Every other data source is released right away.
            if ( subDS.getUseCount() == 1 && shouldKeepOrphanDataSources() )
            {
                // add to orphaned list to be freed later.
                this.orphanDataSourceList.add( subDS );
            } else
            {
                subDS.release();
            }
        }
    }

    /**
     * @return true for a subreport whose subreport object has side effects on shared variables or
     *         may skip data processing.
     */
    boolean shouldKeepOrphanDataSources()
    {
        if ( !reportDocument.isMainDocument() )
        {
            SubreportObject subObj = this.reportDocument.getMainReportDocument()
                    .getReportDefinition().getSubreportByDocument( this.reportDocument);
            // A subreport with no subreport object in the main report definition never keeps
            // orphans.
            return subObj != null
                    && ( subObj.hasSideEffectsOnSharedVariables() || subObj
                            .maySkipDataProcessing() );
        }
        return false;
    }

    private void releaseOrphanDataSourceList()
    {
        for ( ReportDataSource dataSource : this.orphanDataSourceList )
        {
            dataSource.release();
        }
        // The orphan list is emptied after its members are released, and the same is done for
        // every subreport recursively.
        this.orphanDataSourceList.clear();

        int cSub = this.reportDocument.getNSubreportDocuments();
        for ( int i = 0; i < cSub; i++ )
        {
            ReportDocument rdSub = this.reportDocument.getNthSubreportDocument( i );
            ( (DataSourceManager) rdSub.getDataSourceManager() ).releaseOrphanDataSourceList();
        }
    }

    public IDFSession getSession()
    {
        return this.session;
    }

    public IRDPProcessingState getRDPProcessingState()
    {
        return getProcessingState();
    }

    /**
     * true as soon as one data source has external saved data with group-by data.
     */
    public boolean hasServerGroupByData()
    {
        Iterator<ReportDataSource> it = this.dataSourceList.iterator();
        for ( ; it.hasNext(); )
        {
            ReportDataSource rds = it.next();

            if ( rds.hasExternalSavedDataInfo() )
            {
                if ( rds.getExternalSavedDataInfo().groupByData )
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasTriggeredAlertsEx( boolean getCurrentData ) throws CrystalException
    {
        if ( getCurrentData )
        {
            forceDataProcessing( );
        }

        return hasTriggeredAlertsEx();
    }
    /**
     * Processing failures raised as GeneralException are ignored here, and the alerts present
     * after the attempt are returned.
     */
    public Map<ReportAlert, ITriggeredAlertInfo> getTriggeredAlertInfosEx( boolean getCurrentData ) throws CrystalException
    {
        try
        {
            if ( getCurrentData )
            {
                forceDataProcessing( );
            }
        }
        catch( GeneralException ignore )
        {
        }
        return getTriggeredAlertInfosEx();
    }

    public boolean hasTriggeredAlertsEx( )
    {
        Iterator<ReportDataSource> it = this.dataSourceList.iterator();
        for ( ; it.hasNext(); )
        {
            ReportDataSource datasource = it.next();
            if ( datasource.hasTriggeredAlertsEx() )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new map that the caller may modify. For the main report, or a single data source,
     * the alerts of the first data source are returned. A subreport with several data sources
     * merges the alerts of all of them.
     */
    public Map<ReportAlert, ITriggeredAlertInfo> getTriggeredAlertInfosEx() throws CrystalException
    {
        Map<ReportAlert, ITriggeredAlertInfo> triggeredAlertInfos = null;
        if ( !hasTriggeredAlertsEx() )
        {
            // An empty map is used when no data source triggered an alert, so the result is never
            // null.
            triggeredAlertInfos = Collections.emptyMap();
        }
        else
        {
            assert this.dataSourceList.size() > 0 ;

            if( this.getReportDocument().isMainDocument() || this.dataSourceList.size() == 1 )
            {
                ReportDataSource datasource = this.dataSourceList.get( 0 );
                triggeredAlertInfos = datasource.getTriggeredAlertInfosEx();
            }
            else
            {
                // A subreport with several data sources: merge the triggered alerts
                // of all of them, adding up the numbers of instances.
                triggeredAlertInfos = new HashMap<>(0);

                for ( int i = 0; i < this.dataSourceList.size(); i++ )
                {
                    ReportDataSource datasource = this.dataSourceList.get( i );
                    Map<ReportAlert, ITriggeredAlertInfo> tempMap = datasource.getTriggeredAlertInfosEx();

                    if( triggeredAlertInfos.isEmpty() )
                    {
                        // The first non-empty map is taken as a whole; later maps are merged entry
                        // by entry.
                        triggeredAlertInfos.putAll( tempMap );
                    }
                    else
                    {
                        Iterator it = tempMap.entrySet().iterator();
                        while( it.hasNext() )
                        {
                            Map.Entry<ReportAlert, ITriggeredAlertInfo> temp = (Map.Entry<ReportAlert, ITriggeredAlertInfo>)it.next();
                            TriggeredAlertInfo alertInfo = (TriggeredAlertInfo) triggeredAlertInfos.get( temp.getKey()  );
                            if( alertInfo == null )
                            {
                                triggeredAlertInfos.put( temp.getKey(), temp.getValue() );
                            }
                            else
                            {

                                // For the same alert in two data sources with 2 and 3 instances,
                                // the merged entry has 5 instances and the message of the later
                                // one.
                                alertInfo.setMessage( ((TriggeredAlertInfo) temp.getValue()).getMessage() );
                                alertInfo.setNInstances( alertInfo.getNInstances() + ((TriggeredAlertInfo) temp.getValue()).getNInstances() );
                            }
                        }
                    }
                }
            }
        }
        // The result is copied into a new HashMap, so the caller never gets the empty map or a
        // data source's own map.
        Map<ReportAlert,ITriggeredAlertInfo> ret = new HashMap<>(triggeredAlertInfos.size());
        ret.putAll( triggeredAlertInfos );
        return ret;
    }

    /**
     * Creates a data processor when no data source exists yet, then runs the pre-saving check so
     * the data sources are processed.
     */
    private void forceDataProcessing( ) throws CrystalException
    {
        ReportDocument doc = this.getReportDocument();

        if ( !this.hasDataSources() )
        {
            DataProcessorManager.newDataProcessor(
                ViewContext.DEFAULT_VIEW_CONTEXT,
                doc.getReportDefinition(), false, false );
        }

        doc.checkSavedDataBeforeSaving();
    }

    // Whether any data source holds a partial result set.
    public boolean isPartialResultSet()
    {
        Iterator<ReportDataSource> listIter = this.dataSourceList.iterator();
        ReportDataSource datasource;

        while (listIter.hasNext())
        {
            datasource = listIter.next();

            if( datasource.isPartialResultSet() )
            {
                return true;
            }
        }

        return false;
    }

    public void setupQueryManagerForSaving()
    {
        this.managerCoordinator.setupQueryManagerForSaving();
    }
    public void resetQueryManager()
    {
        this.managerCoordinator.resetQueryManager();
    }
    /**
     * Returns null when there is no storage or it has no PostV12Data directory. Otherwise it
     * returns the parameter table in saved order, where the array index is the saved data index of
     * a data source.
     */
    public IDataSourceParameters[] loadPostV12SavedDataIndexes( DirectoryEntry storageRoot ) throws SaveLoadException
    {
        if ( storageRoot != null )
        {
            try
            {
                // A missing PostV12Data directory is not an error; the FileNotFoundException below
                // leads to a null result.
                DirectoryEntry dataProviderMgrStorage = (DirectoryEntry) storageRoot.getEntry("PostV12Data");
                try {
                    StreamBuilder.StreamOptions streamOption= new StreamBuilder.StreamOptions();
                    L cim = getInputArchive(streamOption, dataProviderMgrStorage, PostV12DataSourceManagerSavedDataArchiveStreamName );
                    try
                    {
                        // The newer schema is accepted here, so tables written with either schema
                        // can be read.
                        cim.A( 6000
                                , PostV12SavedDataSchema1, 6001 );
                        int n = cim.loadInt32();

                        cim.A();

                        // n comes from the stream; the array has one slot per stored data source.
                        IDataSourceParameters[] dsps = new DataSourceParameters [n];
                        for (int i=0; i < n; i++ )
                        {

                            dsps[i] = (IDataSourceParameters)DataSourceParameters.Load( cim, this.reportDocument );
                        }

                        return dsps;

                    }
                    finally
                    {
                        cim.close();
                    }
                }
                catch (SaveLoadException e)
                {
                    logger.error("Load data sources failed: invalid data source stream - failed to read data from data source stream");
                    throw new SaveLoadException("JRC00004299", "", DataEngineResources.getFactory(), "InvalidDataSourceStream", e);
                }
            }
            catch (FileNotFoundException e)
            {
                // no data provider storage
            }
        }

        return null ;

    }

    /**
     * Gives the data source the index of the first table entry with equal parameters. Without a
     * match its index is left unchanged.
     */
    public void setPostV12SavedDataIndex( IDataSource ds, IDataSourceParameters[] dsps )
    {
        if ( dsps == null )
        {
            return ;
        }
        for (int i=0; i < dsps.length; i++)
        {
            DataSourceParameters dsp = (DataSourceParameters)dsps[i];
            if (dsp != null && dsp.equals( ds.getDataSourceParameters() ))
            {
                ds.setPostV12SavedDataIndex( i );
                // A claimed entry is nulled out, so two data sources with equal parameters get
                // different saved data indexes.
                dsps[i] = null;
                return;
            }
        }
    }

    // add provided rowset to active data source
    public void addProvidedRowset(IRowSet rowSet) throws CrystalException
    {
        // allow lazy creation of the data source
        this.newRecordsAdded = true;
        // The flag makes the next change check tell the detector that records were added. When no
        // data source exists, a data processor is created first.
        if ( !this.hasDataSources() )
        {
            DataProcessorManager.newDataProcessor(
                ViewContext.DEFAULT_VIEW_CONTEXT,
                this.getReportDocument().getReportDefinition(), false, false);
        }

        // The rowset always goes to the first data source.
        IDataSource dataSource = this.getDataSource() ;

        if (dataSource == null)
        {
            logger.error("Report data source is missing when trying to add provided rowset");
            throw new DataEngineException("JRC00005422", "", DataEngineResources.getFactory(),
            "FailedToCreateDataSource");
        }

        dataSource.addProvidedRowset(rowSet) ;
    }

    public void setVerifyOnFirstRefreshDone(boolean done)
    {
        // the data foundation needs verification on first refresh
        // as long as it is not done
        rdpQuery.getDataFoundation().setVerifyOnFirstRefreshNeeded( !done );
    }

    /**
     * The stored flag means a check is needed, so it is inverted.
     */
    public boolean isVerifyOnFirstRefreshDone()
    {
        return !( rdpQuery.getDataFoundation().isVerifyOnFirstRefreshNeeded() );
    }
}

/*
 * Keeps the data sources of one report document, whether main report or subreport, and finds or
 * creates them by their parameter view state. Before data is used, checkDataSourceChanges or
 * refresh gets a StateChange from the report state, drops the affected grids and object instances
 * in handleStateChange, and then applies the change to the data sources. Work such as
 * verification, parameter pushes, resets and cancel flags runs here and then calls the same method
 * on each subreport document's manager. A subreport manager passes view-state requests to the main
 * report's manager, so only the root holds a FormattedObjectContext. The class also reads and
 * writes data sources, report parameters, grids and object instances through record archives. It
 * also works out the lowest group level that must be formatted from formula-variable and
 * running-total dependencies.
 */
package com.jalrolor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.DependencyFieldSetOptions;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IObjectInstanceManager;
import com.jalrolor.reports.reportdefinition.IParameterManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.IReportParameters;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterType;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.ReportDefinitionException;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.RunningTotalCondition;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseConnectionException;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseVerifier;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.FieldMapping;
import com.jalrolor.reports.saveddata.IReportState;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.StateChange;
import com.jalrolor.reports.saveddata.reportstate90.ReportState90;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

class DataSourceManager implements IDataSourceManager {

   /**
    * Set only by bindDocument, and most methods use it without a null check, so a new manager must
    * be bound before any other call.
    */
   private ReportDocument reportDocument;

   /**
    * Holds the AbstractDataSource objects in the order they were added. isReady and
    * getStorageEntry look only at index 0, and writeDataSources writes them in this order.
    */
   private final List dataSources = new ArrayList();

   private final ObjectInstanceRegistry objectInstances = new ObjectInstanceRegistry();

   private final GridManager analysisManager = new GridManager();

   /**
    * Created on first use by getPrimaryGridManager. removeGrid and resetDataSources read the field
    * directly, so they skip it until it has been created.
    */
   private CrossTabGridStream primaryGridManager = null;

   /**
    * Created on first use by getSecondaryGridManager, and treated by removeGrid and
    * resetDataSources in the same way as the primary grid manager.
    */
   private FileUtil secondaryGridManager = null;

   /**
    * Created on first use by createDataSource, initialize or refresh. checkDataSourceChanges,
    * getSavedDataSources and writeDataSources use it without that check, so one of those three
    * must have run first.
    */
   private IReportState reportState = null;

   /**
    * When true, the next checkDataSourceChanges or refresh asks the report state for a full
    * StateChange and then clears this flag. reset and resetDataSources set it again.
    */
   private boolean stateStale = true;

   /**
    * Set after the automatic verification inside checkDataSourceChanges, so that step runs at most
    * once for each manager.
    */
   private boolean databaseVerified = false;

   private final TempFileManager tempFiles = new TempFileManager();

   /**
    * Only the root manager fills this field. getViewStates asserts that it stays null in a
    * subreport manager and sends the caller to the main report's manager.
    */
   private FormattedObjectContext viewStates = null;

   /**
    * Passed to every archive write in this class and to the object instance registry on load.
    */
   private EncryptionInfo encryptionInfo = new EncryptionInfo();

   private IParameterManager parameterManager;

   private BlobFieldPictureCache blobPictureCache;

   private ReportCache reportCache = null;

   /**
    * Changed only through commit and rollback, by way of propagateCancel, and read back by
    * needsSave. checkViewStateSavedData uses it to stop after reading records.
    */
   private boolean cancelRequested;

   /**
    * Set by readDataSources when a stored block ends above the detail level, and reported by
    * isEnabled.
    */
   private boolean needsLevelRebuild = false;

   private static final Logger logger = Logger.getLogger("com.jalrolor.reports.dataengine");

   /**
    * Replaces the parameter state and the picture cache with new ones tied to doc, so rebinding
    * drops earlier pending parameters and cached pictures.
    */
   public void bindDocument( ReportDocument doc ) {
      this.reportDocument = doc;
      this.parameterManager = new ParameterFieldState( doc );
      this.blobPictureCache = new BlobFieldPictureCache( doc );
   }

   ReportDocument getReportDocument() {
      return this.reportDocument;
   }

   public int getReportParametersCount() {
      // Zero until setUpViewStates or getViewStates has created the root context, and it stays
      // zero in a subreport manager.
      return this.viewStates == null ? 0 : this.viewStates.getCount();
   }

   public IReportParameters getReportParameters( int index ) {
      // There is no null or range check here, so callers must first make sure that
      // getReportParametersCount is greater than index.
      return this.viewStates.getDataContext( index ).getReportParameters();
   }

   /**
    * The four picture methods pass through to the cache built in bindDocument and fail with a
    * NullPointerException on an unbound manager.
    */
   public BinaryValue getBinaryValueFor( IDatabaseField field ) {
      return this.blobPictureCache.getPicture( field );
   }

   public boolean hasBinaryValue( IDatabaseField field ) {
      return this.blobPictureCache.containsPicture( field );
   }

   public void setBinaryValue( IDatabaseField field, BinaryValue pic ) {
      this.blobPictureCache.putPicture( field, pic );
   }

   public void clearBinaryValue( IDatabaseField field ) {
      this.blobPictureCache.removePicture( field );
   }

   public IObjectInstanceManager getObjectInstanceManager() {
      return this.objectInstances;
   }

   /**
    * Builds the cache from the definition and from the storage entry of the first data source.
    * resetDataSources disposes it and sets it to null, so the next call builds a fresh one.
    */
   ReportCache getReportCache() {
      if (this.reportCache == null) {
         this.reportCache = new ReportCache( this.reportDocument.getReportDefinition(), this.getStorageEntry() );
      }
      return this.reportCache;
   }

   public BinaryValue getBinaryValue( String id ) throws SaveLoadException {
      return this.getReportCache().getBinaryValue( id );
   }

   public Set<String> getFieldNames() {
      return this.getReportCache().getKeys();
   }

   public GridManager getAnalysisManager() {
      return this.analysisManager;
   }

   /**
    * Only the first data source counts. For example, with an empty list, or when the first source
    * has saved data that was discarded, the result is false.
    */
   public boolean isReady() {
      AbstractDataSource ds = null;
      if (this.size() > 0) {
         ds = (AbstractDataSource)this.getDataSource( 0 );
      }

      return ds != null && ds.hasSavedData() && !ds.isSavedDataDiscarded();
   }

   public DirectoryEntry getStorageEntry() {
      // Casts the first data source to SavedDataSource, so the first entry must be a saved source
      // and not a drilldown one. With no data sources the result is null.
      SavedDataSource ds = this.size() > 0 ? (SavedDataSource)this.getDataSource( 0 ) : null;
      return ds != null ? ds.getDirectoryEntry() : null;
   }

   /**
    * Runs change detection on the given source and turns a DataEngineException into a
    * ReportDefinitionException. Sources are put into the list only by the package-private
    * addDataSource overload.
    */
   public void addDataSource( IDataSource ids ) throws ReportDefinitionException {
      try {
         this.checkDataSourceChanges( (AbstractDataSource)ids );
      } catch ( DataEngineException e ) {
         throw new ReportDefinitionException( e );
      }
   }

   /**
    * Brings the data sources up to date with changes in the report definition, and may verify the
    * database once first. Callers include createDataSource, before it builds a drilldown, and
    * checkViewStateSavedData.
    */
   void checkDataSourceChanges( AbstractDataSource ds ) throws DataEngineException {
      if (logger.isInfoEnabled()) {
         if (this.reportDocument.isRoot()) {
            logger.info( "Checking for data source changes in MainReport" );
         } else {
            logger.info( "Checking for data source changes in Subreport" );
         }
      }

      IReportDefinition reportDef = this.reportDocument.getReportDefinition();
      // The print time is set only when none exists yet, so repeated checks keep the first time
      // stamped.
      if (this.reportDocument.getPrintDateTime() == null) {
         this.reportDocument.setPrintDateTime( DateTimeValue.now(), false );
      }

      try {
         // Resolves the SQL expression fields in use in this report and every nested subreport
         // before any change is computed.
         this.verifySubreports( this.reportState.isPrinted(), true );
         // A cancelled report state is handled as if parameters had changed, which marks the data
         // as changed below.
         boolean paramsChanged = this.reportState.isCancelled();
         // With no data sources nothing is done. Otherwise a subreport or an open source always
         // goes through the check, while the main report does so only when the state is stale or
         // was cancelled.
         if (!this.dataSources.isEmpty() && (this.stateStale || paramsChanged || !this.reportDocument.isRoot() || ds.isOpen())) {
            StateChange change = new StateChange();
            // When the state is not stale, change stays empty apart from the data-changed flag
            // that may be set below.
            if (this.stateStale) {
               change = this.reportState.computeStateChange( false, this.isDataInterfaceActive() );
               this.stateStale = false;
            }

            if (paramsChanged) {
               change.setDataChanged( true );
            }

            if (ds.isOpen()) {
               change.setDataChanged( true );
            }

            // Grids and object instances are dropped before the data sources see the change, so no
            // source is left reading a grid built from old data.
            this.handleStateChange( change );
            // If nothing changed, only the source being checked gets the empty change. Otherwise
            // every data source in the list gets it.
            if (!change.hasAnyChange() && ds != null) {
               ds.applyStateChange( change );
            } else {
               Iterator it = this.dataSources.iterator();

               while(it.hasNext()) {
                  AbstractDataSource dsx = (AbstractDataSource)it.next();
                  dsx.applyStateChange( change );
               }
            }

            this.reportState.flush();
            // Verification runs only on a first refresh of a connected, unsaved source that has
            // database fields and is either unlinked or has its link resolved. The definition must
            // also ask for verification on first refresh or on open.
            boolean verifyDatabase = !this.databaseVerified && !this.isDataInterfaceActive() && !ds.hasSavedData() && !ds.isOffline() && (!ds.isLinked() || ds.isLinkResolved()) && reportDef.getFieldManager().getDatabaseFieldCount() > 0 && (reportDef.getVerifyOptions().isVerifyOnFirstRefresh() || reportDef.getVerifyOptions().isVerifyOnOpen());
            if (verifyDatabase) {
               if (logger.isInfoEnabled()) {
                  logger.info( "Should verify database" );
               }

               // Marking the state stale and calling this method again recomputes the change after
               // verification. Because databaseVerified is now true, the nested call cannot verify
               // again, so it goes only one level deep.
               this.verifyDatabase( true, !this.databaseVerified, false );
               this.databaseVerified = true;
               this.stateStale = true;
               this.checkDataSourceChanges( ds );
            }

            return;
         }
      } catch ( SavedDataException e ) {
         logger.error( "Saved Data error: check for data source changes failed", e );
         throw new DataEngineException( e );
      }

   }

   /**
    * Depth-first: each subreport manager resolves its own SQL expression fields, then goes on into
    * its own subreports when updateZeroRCHelpers is true.
    */
   private void verifySubreports( boolean checkDb, boolean updateZeroRCHelpers ) throws DataEngineException {
      this.verifyDatabaseStructure();
      if (updateZeroRCHelpers) {
         int cSubreports = this.reportDocument.getNSubreportDocuments();

         for(int i = 0; i < cSubreports; ++i) {
            ReportDocument subreport = this.reportDocument.getNthSubreportDocument( i );
            ((DataSourceManager)subreport.getDataSourceManager()).verifySubreports( checkDb, updateZeroRCHelpers );
         }
      }

   }

   /**
    * Only fields that are in use and not yet resolved are touched. The first resolve failure stops
    * the loop, leaving later fields unresolved.
    */
   private void verifyDatabaseStructure() throws DataEngineException {
      IReportDefinition def = this.reportDocument.getReportDefinition();
      IFieldManager fM = def.getFieldManager();
      int cFields = fM.getSQLExpressionFieldCount();

      for(int i = 0; i < cFields; ++i) {
         SQLExpressionFieldDefinition fD = fM.getSQLExpressionFieldAt( i );
         if (def.isFieldInUse( fD ) && !fD.isResolved()) {
            try {
               fD.resolve();
            } catch ( ReportDefinitionException e ) {
               throw new DataEngineException( e );
            }
         }
      }

   }

   /**
    * Returns true when a field that is in use is not compiled, depends on date-time, a parameter
    * field, a parameter value or the grouping level, or depends on string comparison while that
    * setting changed. It also returns true when the field is already in seen. Otherwise it checks
    * the operand formula fields recursively, and any true result among them makes this field true.
    * Fields not in use are always false.
    */
   private boolean needsRecompile( FormulaFieldDefinitionBase field, List seen, boolean isStringComparisonChanged ) {
      if (!this.reportDocument.getReportDefinition().isFieldInUse( field )) {
         return false;
      } else if (field.isFormulaCompiled() && !field.dependsOnDateTime() && !field.dependsOnParameterField() && !field.dependsOnParameterValue() && !field.usesGroupingLevel() && (!isStringComparisonChanged || !field.dependsOnStringComparison()) && !seen.contains( field )) {
         Set refFields = field.getFormulaInfo().getOperandFields();
         Iterator it = refFields.iterator();

         while(it.hasNext()) {
            FieldDefinition f = (FieldDefinition)it.next();
            if (f instanceof FormulaFieldDefinitionBase) {
               if (this.needsRecompile( (FormulaFieldDefinitionBase)f, seen, isStringComparisonChanged )) {
                  if (logger.isDebugEnabled()) {
                     logger.debug( field.toString() + " needs recompile" );
                     logger.debug( "One of the operands: " + f.toString() + " needs recompile" );
                  }

                  return true;
               }
            }
         }

         return false;
      } else {
         if (logger.isDebugEnabled()) {
            logger.debug( field.toString() + " needs recompile" );
            if (field.dependsOnDateTime()) {
               logger.debug( "The formula depends on date time field" );
            }

            if (field.dependsOnParameterField()) {
               logger.debug( "The formula depends on parameter field" );
            }

            if (field.dependsOnParameterValue()) {
               logger.debug( "The formula depends on parameter field" );
            }

            if (field.usesGroupingLevel()) {
               logger.debug( "The formula depends on groupingLevel" );
            }

            if (isStringComparisonChanged && field.dependsOnStringComparison()) {
               logger.debug( "String comparison is changed and the formula depends on string comparison" );
            }
         }

         return true;
      }
   }

   /**
    * Verifies through an explicit field mapping, with the definition cache cleared before and
    * rebuilt after. On a change, the data sources, including those of subreports, are reset and
    * the document is marked modified.
    */
   public DatabaseVerifier verifyDatabaseWithMapping( FieldMapping fieldMapping, boolean renameMode ) throws DataEngineException {
      if (logger.isInfoEnabled()) {
         logger.info( "Verifying database (with mapping)" );
      }

      IReportDefinition def = this.reportDocument.getReportDefinition();
      def.clearCache();
      DataInterface dataInterface = def.getDataInterface();
      DatabaseVerifier dV = null;

      try {
         // Only connection and query-engine errors are caught here. Each is logged and rethrown as
         // a DataEngineException, so updateCache is skipped on failure.
         dV = dataInterface.verifyWithMapping( fieldMapping, null, renameMode );
      } catch ( DatabaseConnectionException e ) {
         logger.error( "DatabaseConnection error: verify database failed." );
         throw new DataEngineException( e );
      } catch ( QueryEngineException e ) {
         logger.error( "QueryEngine error: verify database failed." );
         throw new DataEngineException( e );
      }

      if (dV.isChanged()) {
         ((DataSourceManager)this.reportDocument.getDataSourceManager()).resetDataSources( true );
         this.reportDocument.setModifiedFlag( true );
      }

      def.updateCache();
      if (logger.isInfoEnabled()) {
         logger.info( "End verifying database" );
      }

      return dV;
   }

   /**
    * Verifies the database for this report and then, recursively, for every subreport. Fields are
    * invalidated and the cache is cleared first, and the cache is rebuilt near the end.
    */
   public void verifyDatabase( boolean forceCheck, boolean enableMixedModeCheck, boolean forcePhysicalFileCheck ) throws DataEngineException {
      if (logger.isInfoEnabled()) {
         logger.info( "Verifying database" );
      }

      IReportDefinition def = this.reportDocument.getReportDefinition();
      def.invalidateFields();
      def.clearCache();
      DataInterface dataInterface = def.getDataInterface();
      FormattedObjectContext ctx = this.getViewStates();
      // A data context created here is only temporary and is removed again at the end.
      boolean pushedViewState = false;
      // Looks for a data context for this document first, then for the main report. If neither
      // exists, a temporary context is created on the main report and removed again near the end.
      DataEngineContext dc = ctx.findDataContext( this.reportDocument, true, true );
      if (dc == null && !this.reportDocument.isRoot()) {
         dc = ctx.findDataContext( this.reportDocument.getMainReportDocument(), true, true );
      }

      if (dc == null) {
         dc = ctx.createDataContext( this.reportDocument.getMainReportDocument(), true, true );
         pushedViewState = true;
      }

      ParameterViewState pvs = dc.getState().findEntry( this.reportDocument );
      ICollectionBase sqlParams = new ParameterValues();
      ICollectionBase identifierParams = new ParameterValues();

      try {
         // Only DB_TABLE and DB_CONNECTION parameters are used, each with its first value, or null
         // when it has no values. Table parameters go to the verify call, while connection
         // parameters are applied to the data interface first, so verification uses the new
         // connection values.
         int cParams = pvs.getParameterValuesCount();

         for(int i = 0; i < cParams; ++i) {
            com.jalrolor.reports.reportdefinition.ParameterValues pValues = (com.jalrolor.reports.reportdefinition.ParameterValues)pvs.getParameterValues( i );
            ParameterFieldDefinition pDef = pValues.getParameterField();
            if (pDef.getParameterType() == ParameterType.DB_TABLE || pDef.getParameterType() == ParameterType.DB_CONNECTION) {
               CrystalValue paramValue = null;
               if (pValues.getValueCount() > 0) {
                  paramValue = pValues.getValueAt( 0 );
               }

               IParameterValue value = dataInterface.createParameterValue( pDef, paramValue );
               if (pDef.getParameterType() == ParameterType.DB_TABLE) {
                  sqlParams.add( value );
               } else {
                  identifierParams.add( value );
               }
            }
         }

         if (identifierParams.size() > 0) {
            dataInterface.applyParameterValues( identifierParams );
         }
      } catch ( DataInterfaceException e ) {
         throw new DataEngineException( e );
      }

      int limit = -1;
      boolean hierarchicalOnly = false;
      DataInterface.VerifyOutputFlags outputFlags = dataInterface.new VerifyOutputFlags();

      try {
         // With forceCheck true a connection error is only logged and verification goes on with
         // whatever the output flags hold. Data interface and query engine errors are always only
         // logged.
         dataInterface.verifyDatabase( forceCheck, outputFlags, sqlParams, limit, hierarchicalOnly, enableMixedModeCheck, forcePhysicalFileCheck );
      } catch ( DatabaseConnectionException e ) {
         logger.error( "DatabaseConnection error: verify database failed." );
         if (!forceCheck) {
            throw new DataEngineException( e );
         }
      } catch ( DataInterfaceException e ) {
         logger.error( "DataInterface error: verify database failed." );
      } catch ( QueryEngineException e ) {
         logger.error( "QueryEngine error: verify database failed." );
      }

      // Any nonzero change count or a structure change counts as a needed update. For example,
      // changes of 0 together with structureChanged true still resets the data sources.
      boolean updateRequired = outputFlags.changes != 0 || outputFlags.structureChanged;
      if (updateRequired && logger.isDebugEnabled()) {
         logger.debug( "Verify database: change detected. Report may be not be shown correctly." );
      }

      // The field manager becomes read-only whether or not anything changed.
      def.getFieldManager().setReadOnly( true );
      if (updateRequired) {
         ((DataSourceManager)this.reportDocument.getDataSourceManager()).resetDataSources( true );
         this.reportDocument.setModifiedFlag( true );
      }

      int cSubreports = this.reportDocument.getNSubreportDocuments();

      // Subreports are always verified with forceCheck true, so a connection error inside a
      // subreport is logged there and not thrown.
      for(int i = 0; i < cSubreports; ++i) {
         ReportDocument subreport = this.reportDocument.getNthSubreportDocument( i );
         ((DataSourceManager)subreport.getDataSourceManager()).verifyDatabase( true, enableMixedModeCheck, forcePhysicalFileCheck );
      }

      def.updateCache();
      if (pushedViewState) {
         ctx.removeDataContext( dc );
      }

      if (logger.isInfoEnabled()) {
         logger.info( "End verifying database" );
      }

   }

   /**
    * Checks in this order: null parameters mean no change, while invalid subreport links, entries
    * that fail verification or pending parameter values each mean a change.
    */
   boolean parametersChanged( ReportParameters params ) {
      if (params == null) {
         return false;
      } else if (!this.reportDocument.isValidSubreportLinks()) {
         return true;
      } else if (!params.verifyEntries()) {
         if (logger.isInfoEnabled()) {
            logger.info( "Report parameters is not valid" );
         }

         return true;
      } else if (((ParameterFieldState)this.parameterManager).isPending()) {
         if (logger.isInfoEnabled()) {
            logger.info( "Detected new parameter values - report parameters has changed" );
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Only the root does anything. resetForParameters with null updates every source's view state
    * from the fields and does the same for subreports, and then each data context is reset.
    */
   public void close() {
      if (this.getReportDocument().isRoot()) {
         this.resetForParameters( null );
         if (this.viewStates != null) {
            int cDC = this.viewStates.getCount();

            for(int i = 0; i < cDC; ++i) {
               DataEngineContext dData = this.viewStates.getDataContext( i );
               dData.reset();
            }
         }
      }

   }

   /**
    * Checks that a data context's parameters are complete and pushes them into its root data
    * source and into the subreports. Null parameters leave everything as it is.
    */
   void handleParameterChanges( DataEngineContext pCtx ) throws DataEngineException {
      if (logger.isInfoEnabled()) {
         logger.info( "Handling report parameters changes" );
      }

      ReportParameters params = pCtx.getState();
      if (params == null) {
         if (logger.isInfoEnabled()) {
            logger.info( "Report parameters is null, nothing changed" );
         }

      } else {
         this.reportDocument.makeValidSubreportLinks();
         if (logger.isInfoEnabled()) {
            logger.info( "Validating report parameters" );
         }

         // The parameters are refreshed before the missing-value checks, so those checks see
         // current entries.
         params.refresh();
         // The main report throws if any direct subreport's parameter manager still reports
         // parameters, then checks its own. Both checks come before any data source is changed, so
         // a throw leaves the sources unchanged.
         if (this.reportDocument.isRoot()) {
            IReportDefinition def = this.reportDocument.getReportDefinition();

            for(int i = 0; i < def.getSubreportCount(); ++i) {
               if (def.getSubreport( i ).getReportDocument().getDataSourceManager().getParameterManager().hasParameters()) {
                  throw new MissingParameterValuesException();
               }
            }
         }

         if (this.parameterManager.hasParameters()) {
            throw new MissingParameterValuesException();
         } else {
            AbstractDataSource rootDS = pCtx.loadDataSource();
            if (rootDS != null) {
               ParameterViewState pvs = (ParameterViewState)rootDS.getParameters();
               pvs.updateFromFields( false, null, params );
            }

            // Subreports are reset with these parameters before the pending parameter state is
            // cleared.
            this.applyParametersToSubreports( params );
            ((ParameterFieldState)this.parameterManager).clearParameters();
         }
      }
   }

   /**
    * Closes each data source and saves it into the document storage, unless a save-copy-as is in
    * progress. The getters below create both grid managers if needed before closing them.
    */
   public void flush() {
      for(int i = 0; i < this.dataSources.size(); ++i) {
         AbstractDataSource dS = (AbstractDataSource)this.dataSources.get( i );
         dS.close();
         if (!this.reportDocument.doingSaveCopyAs()) {
            dS.saveTo( this.reportDocument.getStorage() );
         }
      }

      CrossTabGridStream ctgsm = this.getPrimaryGridManager();
      CrystalAssert.check( ctgsm != null );
      ctgsm.close();
      FileUtil fstm = this.getSecondaryGridManager();
      fstm.close();
   }

   /**
    * Drops the cached results that the change makes invalid. A core change prepares the report
    * state, and a print change resets all analysis grids.
    */
   private void handleStateChange( StateChange change ) {
      if (logger.isInfoEnabled()) {
         logger.info( "Data Source Manager handling report changes" );
      }

      if (change.hasCoreChange()) {
         this.reportState.prepare();
      }

      if (change.getPrintChanged()) {
         this.getAnalysisManager().reset();
      }

      boolean isPause = false;
      int cCO;
      int i;
      if (change.getCrossTabCount() > 0) {
         if (logger.isInfoEnabled()) {
            logger.info( "Handle crosstab changes. " + change.getCrossTabCount() + " crosstab objects are changed" );
         }

         for(cCO = change.getCrossTabCount(), i = 0; i < cCO; ++i) {
            CrossTabObject crossTabObject = change.getCrossTab( i );
            // For each changed crosstab, its object instances are removed and its grid in the
            // primary grid manager is invalidated. The pause argument is always false here.
            this.objectInstances.removeInstances( crossTabObject, isPause );
            CrossTabGridStream crossTabGridManager = this.getPrimaryGridManager();
            crossTabGridManager.invalidate( crossTabObject );
         }
      }

      if (change.getAnalysisObjectCount() > 0) {
         if (logger.isInfoEnabled()) {
            logger.info( "Handle analysis object changes. " + change.getAnalysisObjectCount() + " analysis objects are changed" );
         }

         for(cCO = change.getAnalysisObjectCount(), i = 0; i < cCO; ++i) {
            AnalysisObject analysisObject = change.getAnalysisObject( i );
            // Changed analysis objects lose both their grids and their instances.
            this.analysisManager.removeGridsForObject( analysisObject );
            this.objectInstances.removeInstances( analysisObject, isPause );
         }
      }

      if (change.getOtherAnalysisObjectCount() > 0) {
         if (logger.isInfoEnabled()) {
            logger.info( "Handle analysis object images changes. " + change.getOtherAnalysisObjectCount() + " analysis object images are changed" );
         }

         for(cCO = change.getOtherAnalysisObjectCount(), i = 0; i < cCO; ++i) {
            AnalysisObject analysisObject = change.getOtherAnalysisObject( i );
            // Objects listed as other analysis objects lose their grids, but their instances are
            // kept and only their images are updated.
            this.analysisManager.removeGridsForObject( analysisObject );
            this.objectInstances.updateAnalysisImage( analysisObject, isPause );
         }
      }

   }

   /**
    * Level numbering used by the next methods: 0 is the report area, 1 to groupCount are the
    * groups, and groupCount+1 is the detail.
    */
   int getFormatLevel( int cFL ) {
      return this.computeFormatLevel( cFL );
   }

   /**
    * Starts from the deepest level visible at cFL and lowers the result (raises the number) while
    * any level up to it depends on variables or running totals used deeper. For example, with 2
    * groups the detail level is 3. If the detail is hidden and group 2 is visible, the start is 2.
    * A level-1 formula using a variable that a detail formula also declares maps to 3, so
    * formatLevel becomes 3 and the loop stops.
    */
   private int computeFormatLevel( int cFL ) {
      IReportDefinition def = this.reportDocument.getReportDefinition();
      int detailLevel = def.getGroupCount() + 1;
      int formatLevel = this.findLowestLevel( cFL );
      Set[] dependencySets = this.buildDependencySets();
      Map variableLevelMap = this.buildVariableLevelMap( dependencySets );

      // The loop bound reads formatLevel on each pass, so raising it also widens the range of
      // levels that are scanned.
      for(int level = 0; level <= formatLevel; ++level) {
         int levelLowest = this.maxLevelForSets( level, dependencySets, variableLevelMap );
         formatLevel = Math.max( formatLevel, levelLowest );
         if (formatLevel >= detailLevel) {
            break;
         }
      }

      // A subreport that stops above the detail must also reach the deepest level holding a
      // formula with a global variable.
      if (formatLevel != detailLevel && !this.getReportDocument().isRoot()) {
         formatLevel = Math.max( formatLevel, this.findHighestScopedLevel( dependencySets ) );
      }

      if (logger.isDebugEnabled()) {
         logger.debug( "The detail level to format is " + detailLevel );
         logger.debug( "The lowest level to format is " + formatLevel );
      }

      return formatLevel;
   }

   /**
    * Returns the detail level when the detail area is visible at cFL. Otherwise it returns the
    * group level of the deepest visible group area, scanning from the last group upward, or 0 when
    * all are hidden. For example, with 3 groups, a hidden detail and group 3 hidden but group 2
    * visible, the result is group 2's level.
    */
   private int findLowestLevel( int cFL ) {
      IReportDefinition def = this.reportDocument.getReportDefinition();
      if (!def.getDetailArea().isHiddenAtLevel( cFL )) {
         return def.getGroupCount() + 1;
      } else {
         for(int level = def.getGroupCount(); level > 0; --level) {
            AreaPair.GroupAreaPair pair = def.getGroupAreaPair( level - 1 );
            if (!pair.isHiddenAtLevel( cFL )) {
               return pair.getGroupLevel();
            }
         }

         return 0;
      }
   }

   /**
    * Builds one set of dependent fields per level, with groupCount+2 entries. Report area pairs go
    * to index 0, the detail goes to the last index, and group pairs go to their own level.
    */
   private Set[] buildDependencySets() {
      IReportDefinition def = this.reportDocument.getReportDefinition();
      int detailLevel = def.getGroupCount() + 1;
      int cPairs = def.getAreaCount();
      HashSet[] dependencySets = new HashSet[detailLevel + 1];

      int i;
      for(i = 0; i < dependencySets.length; ++i) {
         dependencySets[i] = new HashSet();
      }

      DependencyFieldSetOptions options = new DependencyFieldSetOptions();

      for(i = 0; i < cPairs; ++i) {
         AreaPair pair = def.getAreaPair( i );
         HashSet targetSet;
         if (pair.isReportAreaPair()) {
            targetSet = dependencySets[0];
         } else if (pair.isDetailAreaPair()) {
            targetSet = dependencySets[detailLevel];
         } else {
            targetSet = dependencySets[pair.getLevel()];
         }

         pair.collectDependencies( targetSet, options );
      }

      return dependencySets;
   }

   /**
    * Maps every variable declared by a formula evaluated after records to a level. Levels are
    * scanned upward, so a variable declared at several levels ends up mapped to the deepest one.
    */
   private Map buildVariableLevelMap( Set[] dependencySets ) {
      Map varLevelMap = new HashMap();
      int ds = dependencySets.length;

      int i;
      for(i = 0; i < ds; ++i) {
         Iterator it = dependencySets[i].iterator();

         while(it.hasNext()) {
            FieldDefinition ff = (FieldDefinition)it.next();
            if (ff instanceof FormulaFieldDefinition && !ff.isEvaluatedBeforeRecords()) {
               FormulaFieldDefinition fd = (FormulaFieldDefinition)ff;
               if (fd.hasVariableDeclarations()) {
                  Set v = fd.getFormulaInfo().getVariables();
                  Iterator vit = v.iterator();

                  while(vit.hasNext()) {
                     FormulaVariable var = (FormulaVariable)vit.next();
                     Integer level = new Integer( i );
                     varLevelMap.put( var, level );
                  }
               }
            }
         }
      }

      return varLevelMap;
   }

   /**
    * maxLevel picks the set once when the iterator is made and is then reused as the running
    * maximum, so raising it does not change which set is scanned.
    */
   private int maxLevelForSets( int maxLevel, Set[] dependencySets, Map varLevelMap ) {
      Iterator it = dependencySets[maxLevel].iterator();

      while(it.hasNext()) {
         FieldDefinition ff = (FieldDefinition)it.next();
         maxLevel = Math.max( maxLevel, this.maxLevelForField( maxLevel, ff, dependencySets, varLevelMap ) );
      }

      return maxLevel;
   }

   /**
    * Formulas evaluated before records and fields that are neither formulas nor running totals
    * leave level unchanged, and a null field fails both instanceof tests. Other formulas rise to
    * the deepest mapped level among their variables.
    */
   private int maxLevelForField( int level, FieldDefinition ff, Set[] dependencySets, Map varLevelMap ) {
      if (ff instanceof FormulaFieldDefinition) {
         if (!ff.isEvaluatedBeforeRecords()) {
            FormulaFieldDefinition fd = (FormulaFieldDefinition)ff;
            Set v = fd.getFormulaInfo().getVariables();
            Iterator vit = v.iterator();

            while(true) {
               while(vit.hasNext()) {
                  FormulaVariable var = (FormulaVariable)vit.next();
                  Integer varLevel = (Integer)varLevelMap.get( var );
                  if (varLevel != null && varLevel > level) {
                     level = varLevel;
                  }
               }

               return level;
            }
         }
      } else if (ff instanceof RunningTotalFieldDefinition) {
         RunningTotalFieldDefinition rtff = (RunningTotalFieldDefinition)ff;
         // A running total first takes the levels of both summarized fields through recursion.
         level = Math.max( level, this.maxLevelForField( level, rtff.getSummarizedField(), dependencySets, varLevelMap ) );
         level = Math.max( level, this.maxLevelForField( level, rtff.getSecondSummarizedField(), dependencySets, varLevelMap ) );
         RunningTotalCondition cond = rtff.getEvalCondition();
         // For the evaluation and reset conditions, types 0, 1 and 3 set the level straight to the
         // detail level, type 2 raises it to the condition's group index, and other types leave it
         // as it is.
         switch (cond.getConditionType().getValue()) {
            case 0:
            case 1:
            case 3:
               level = this.reportDocument.getReportDefinition().getGroupCount() + 1;
               break;
            case 2:
               level = Math.max( level, cond.getGroupIndex() );
         }

         cond = rtff.getResetCondition();
         switch (cond.getConditionType().getValue()) {
            case 0:
            case 1:
            case 3:
               level = this.reportDocument.getReportDefinition().getGroupCount() + 1;
               break;
            case 2:
               level = Math.max( level, cond.getGroupIndex() );
         }
      }

      return level;
   }

   /**
    * Scans from the detail level upward and returns the first level holding a formula evaluated
    * after records that declares a global variable, or 0 when none does.
    */
   private int findHighestScopedLevel( Set[] dependencySets ) {
      for(int level = dependencySets.length - 1; level >= 0; --level) {
         Iterator it = dependencySets[level].iterator();

         while(it.hasNext()) {
            FieldDefinition ff = (FieldDefinition)it.next();
            if (ff instanceof FormulaFieldDefinition && !ff.isEvaluatedBeforeRecords()) {
               FormulaFieldDefinition fd = (FormulaFieldDefinition)ff;
               if (fd.hasVariableDeclarations()) {
                  Set v = fd.getFormulaInfo().getVariables();
                  Iterator vit = v.iterator();

                  while(vit.hasNext()) {
                     FormulaVariable var = (FormulaVariable)vit.next();
                     if (var.getScope() == FormulaVariable.Scope.GLOBAL) {
                        return level;
                     }
                  }
               }
            }
         }
      }

      return 0;
   }

   List getSavedDataSources( AbstractDataSource ds ) {
      return this.reportState.getSummaryFields();
   }

   void clearSubreportState() {
   }

   /**
    * Reports needsLevelRebuild, which readDataSources sets.
    */
   public boolean isEnabled() {
      return this.needsLevelRebuild;
   }

   /**
    * When the definition has no data interface, the interface is treated as active.
    */
   public boolean isDataInterfaceActive() {
      DataInterface di = this.reportDocument.getReportDefinition().getDataInterface();
      return di != null ? di.isActive() : true;
   }

   /**
    * Null is rejected by assertion. Duplicates are not checked, so a source can be added twice.
    */
   void addDataSource( AbstractDataSource ds ) {
      CrystalAssert.check( ds != null );
      this.dataSources.add( ds );
   }

   /**
    * An existing source is searched for only when the view state has link values or an empty group
    * path. A drilldown state without link values always leads to a new source when create is true.
    * Matching uses ParameterViewState.equals against each source's parameters.
    */
   AbstractDataSource findOrCreateDataSource( ParameterViewState dsParameters, boolean create ) throws DataEngineException {
      if (dsParameters.getLinkValues() != null || dsParameters.getGroupPath().getLength() == 0) {
         Iterator it = this.dataSources.iterator();

         while(it.hasNext()) {
            AbstractDataSource ds = (AbstractDataSource)it.next();
            if (dsParameters.equals( (ParameterViewState)ds.getParameters() )) {
               return ds;
            }
         }
      }

      if (!create) {
         return null;
      } else {
         if (logger.isInfoEnabled()) {
            logger.info( "Fetching new Subreport DataSource: " + dsParameters.getReportDocument().toString() );
            if (logger.isDebugEnabled()) {
               if (dsParameters != null) {
                  logger.debug( "Key:" );
                  logger.debug( "DSParameter: " + dsParameters.toString() );
               }

               logger.debug( "Suitors: " );
               if (dsParameters.getLinkValues() != null || dsParameters.getGroupPath().getLength() == 0) {
                  Iterator it = this.dataSources.iterator();

                  while(it.hasNext()) {
                     AbstractDataSource ds = (AbstractDataSource)it.next();
                     ParameterViewState dsCMP = (ParameterViewState)ds.getParameters();
                     logger.debug( "DSParameters " + dsCMP.toString() );
                  }
               }
            }
         }

         return this.createDataSource( dsParameters );
      }
   }

   AbstractDataSource findDataSource( ParameterViewState dsParameters ) throws DataEngineException {
      return this.findOrCreateDataSource( dsParameters, false );
   }

   /**
    * Each source gets its own copy of the view state. A top-level request makes a SavedDataSource,
    * and a non-empty group path makes a DrillDownDataEngine on top of a root source.
    */
   AbstractDataSource createDataSource( ParameterViewState dsParameters ) throws DataEngineException {
      if (logger.isInfoEnabled()) {
         logger.info( "Creating new data source" );
      }

      com.jalrolor.reports.reportdefinition.ReportContext reportCtx = this.reportDocument.getReportDefinition();
      if (this.reportState == null) {
         if (logger.isInfoEnabled()) {
            logger.info( "Create new report state" );
         }

         this.reportState = new ReportState90( this.reportDocument.getReportDefinition() );
      }

      CrystalAssert.check( dsParameters != null );
      GroupPath drillValuePath = dsParameters.getGroupPath();
      int pathLength = drillValuePath.getLength();
      boolean isDrillDown = pathLength != 0;
      boolean isAlert = dsParameters.hasAlerts();
      ParameterViewState copyOfViewState = new ParameterViewState( dsParameters );
      if (pathLength == 0) {
         if (logger.isDebugEnabled()) {
            if (isAlert) {
               logger.debug( "Create an alert data source" );
            } else {
               logger.debug( "Create a regular data source" );
            }
         }

         SavedDataSource savedSource = new SavedDataSource( reportCtx, copyOfViewState, this, this.reportDocument.getStorage() );
         // An alert source needs a root source. If none exists, one is created from a copy with no
         // group path and no alerts, and that recursive call takes the regular saved-source path.
         if (isAlert) {
            AbstractDataSource rootDS = this.findExistingDataSource( dsParameters );
            if (rootDS == null) {
               ParameterViewState rootViewState = new ParameterViewState( dsParameters );
               rootViewState.setGroupPath( null );
               rootViewState.clearAlerts();
               rootDS = this.createDataSource( rootViewState );
               CrystalAssert.check( rootDS != null );
            }

            savedSource.setRootDataSource( rootDS );
            if (logger.isDebugEnabled()) {
               logger.debug( "Create an alert data source" );
            }
         }

         this.addDataSource( savedSource );
         return savedSource;
      } else {
         if (logger.isDebugEnabled()) {
            logger.debug( "Create a drilldown data source" );
         }

         // For a drilldown, the copy is stripped of its path and alerts and used to create the
         // root when none exists, so the drilldown itself is built from a new copy later.
         AbstractDataSource rootDS = this.findExistingDataSource( dsParameters );
         if (rootDS == null) {
            copyOfViewState.setGroupPath( null );
            copyOfViewState.clearAlerts();
            if (logger.isDebugEnabled()) {
               logger.debug( "Create root data source" );
            }

            rootDS = this.createDataSource( copyOfViewState );
            CrystalAssert.check( rootDS != null );
         }

         // The root must be up to date and must have finished its first pass before the group path
         // can be resolved against its records.
         this.checkDataSourceChanges( rootDS );
         if (!rootDS.isFirstPassDone()) {
            if (logger.isDebugEnabled()) {
               logger.debug( "Root data source has not finished first pass yet." );
            }

            rootDS.readRecords( 0, false );
         }

         if (rootDS.getRecordCount() == 0) {
            logger.error( "There are no records in the root data source, not allow drilldown views to be created" );
            throw new DataEngineException( DataEngineResources.getFactory(), "FailedToCreateDataSource" );
         } else {
            // The caller's dsParameters is changed in place so that its group path becomes the
            // resolved one.
            dsParameters.setGroupPath( rootDS.resolveGroupPath( drillValuePath ) );
            DrillDownDataEngine dS = new DrillDownDataEngine( rootDS, new ParameterViewState( dsParameters ), rootDS.getDirectoryEntry() );
            this.addDataSource( dS );
            return dS;
         }
      }
   }

   /**
    * Returns the top of the parent chain of the first source whose parameters match the suitor, or
    * null when none matches. The extra match flag is true only for an alert state without link
    * values at view level 0.
    */
   private AbstractDataSource findExistingDataSource( ParameterViewState suitor ) {
      boolean bIsRootMainRS = suitor.hasAlerts() && suitor.getLinkValues() == null && suitor.getViewLevel() == 0;
      Iterator it = this.dataSources.iterator();

      while(it.hasNext()) {
         AbstractDataSource ds = (AbstractDataSource)it.next();
         if (suitor.matches( (ParameterViewState)ds.getParameters(), true, bIsRootMainRS )) {
            // Follow the parent links up to the root data source.
            while(true) {
               AbstractDataSource ds0 = ds.getParentDataSource();
               // A source that is its own parent, or that has no parent, ends the climb.
               if (ds0 == ds || ds0 == null) {
                  return ds;
               }

               ds = ds0;
            }
         }
      }

      return null;
   }

   /**
    * Loads the data sources from the document's stream. A missing stream or an I/O error becomes a
    * SaveLoadException, and the archive is reset in the finally block whether loading succeeds or
    * not.
    */
   public void initialize() throws SaveLoadException {
      if (logger.isInfoEnabled()) {
         logger.info( "Loading data sources" );
      }

      if (this.reportState == null) {
         this.reportState = new ReportState90( this.reportDocument.getReportDefinition() );
      }

      ITslvInputRecordArchive iArchive = null;

      try {
         DocumentInputStream poiDistream = this.reportDocument.getDataSourceStream();
         if (poiDistream == null) {
            logger.error( "Load data sources failed: invalid data source stream - failed to create data source stream" );
            throw new SaveLoadException( DataEngineResources.getFactory(), "InvalidDataSourceStream" );
         }

         StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
         iArchive = StreamBuilder.readArchiveFromStream( poiDistream, 1793, 1793, streamOptions );
         // The encryption settings come from the stream options that readArchiveFromStream fills,
         // and they are passed on to each source's loader.
         EncryptionInfo encryptionInfo = streamOptions.encryption;
         this.readDataSources( iArchive, encryptionInfo );
      } catch ( IOException e ) {
         logger.error( "Load data sources failed: invalid data source stream - failed to read data from data source stream" );
         throw new SaveLoadException( DataEngineResources.getFactory(), "InvalidDataSourceStream", e );
      } finally {
         if (iArchive != null) {
            iArchive.reset();
         }

      }

   }

   /**
    * Writes all data sources into a new archive in the root storage. The archive name holds the
    * index, so index 0 gives "DataSourceManager 0l".
    */
   public void selectSource( int iDataSourceManager ) throws SaveLoadException {
      DirectoryEntry rootEntry = this.reportDocument.getStorage();
      ITslvOutputRecordArchive rootArchive = null;

      try {
         rootArchive = StreamBuilder.createArchive( rootEntry, "DataSourceManager " + iDataSourceManager + "l", 1793, this.getEncryptionInfo() );
         this.writeDataSources( rootArchive );
      } catch ( IOException e ) {
         logger.error( e );
         throw new SaveLoadException( e );
      } finally {
         if (rootArchive != null) {
            rootArchive.reset();
         }
      }
   }

   /**
    * The reading order must match writeDataSources record for record: a header, then for each
    * block its levels, the report state, each source and a closing record, then the optional
    * report cache and a final record.
    */
   void readDataSources( ITslvInputRecordArchive iArchive, EncryptionInfo encryptionInfo ) throws SaveLoadException {
      IReportDefinition reportDef = this.reportDocument.getReportDefinition();
      iArchive.startRecord( 1, 1793, 2 );
      int cDocuments = iArchive.readInt();
      if (logger.isDebugEnabled()) {
         logger.debug( "The number of saved data blocks is " + cDocuments );
      }

      boolean gridManagerStateExist = false;
      // The grid flag and the level pair are optional, so older archives that lack them read as no
      // cache and as levels 0 to groupCount+1.
      if (iArchive.getRemainingRecordLength() > 0) {
         gridManagerStateExist = iArchive.readBoolean();
      }

      iArchive.endRecord();

      for(int iData = 0; iData < cDocuments; ++iData) {
         iArchive.startRecord( 3, 1793, 2 );
         int numOfStorages = iArchive.readInt();
         if (logger.isDebugEnabled()) {
            logger.debug( "The number of data sources is " + numOfStorages );
         }

         int groupStartLevel;
         int groupEndLevel;
         if (iArchive.getRemainingRecordLength() > 0) {
            groupStartLevel = iArchive.readInt();
            groupEndLevel = iArchive.readInt();
         } else {
            groupStartLevel = 0;
            groupEndLevel = reportDef.getGroupCount() + 1;
         }

         if (groupEndLevel < reportDef.getGroupCount() + 1) {
            this.needsLevelRebuild = true;
         }

         if (logger.isDebugEnabled()) {
            logger.debug( "Group start level for the data source manager is " + groupStartLevel );
            logger.debug( "Group end level for the data source manager is " + groupEndLevel );
         }

         iArchive.endRecord();
         this.reportState.readState( iArchive );

         for(int jj = 0; jj < numOfStorages; ++jj) {
            iArchive.startRecord( 54, 1793, 2 );
            // Each source is preceded by a type record. The trailing boolean is read only to move
            // past it.
            PromptStore pS = PromptStore.fromValue( iArchive.loadInt16() );
            if (iArchive.getRemainingRecordLength() > 0) {
               iArchive.readBoolean();
            }

            iArchive.endRecord();
            AbstractDataSource ds = null;
            // Type 1 loads a saved source and type 2 a drilldown source, while any other type
            // fails the assertion and leaves ds null.
            switch (pS.value()) {
               case 1:
                  ds = SavedDataSource.createFromArchive( iArchive, encryptionInfo, this.reportDocument, (ParameterViewState)null, this );
                  break;
               case 2:
                  ds = DrillDownDataEngine.load( iArchive, encryptionInfo, this.reportDocument, (ParameterViewState)null, this );
                  break;
               default:
                  CrystalAssert.checkWithMessage( false, "Unsupported new data source type" );
            }

            // Sources without saved data or marked obsolete are read and then dropped, so the list
            // can end up shorter than numOfStorages.
            if (ds != null && ds.hasSavedData() && !ds.isObsolete()) {
               this.addDataSource( ds );
            }
         }

         iArchive.startRecord( 4, 1793, 2 );
         iArchive.endRecord();
      }

      if (gridManagerStateExist) {
         this.reportCache = ReportCache.load( iArchive, this.reportDocument.getReportDefinition(), this.getStorageEntry() );
      }

      iArchive.startRecord( 2, 1793, 2 );
      iArchive.endRecord();
   }

   /**
    * Writes at most one block, and none when the list is empty. That block holds every data
    * source, followed by the report cache only when one has been built.
    */
   public void writeDataSources( ITslvOutputRecordArchive oArchive ) throws SaveLoadException {
      int dataVersion = 1793;
      int cDataSources = 0;
      oArchive.startRecord( 1, dataVersion, 1 );
      // At most one block of saved data is written.
      if (this.dataSources.size() > 0) {
         cDataSources = 1;
      }

      oArchive.writeInt( cDataSources );
      boolean gridManagerStateExist = this.reportCache != null;
      oArchive.writeBoolean( gridManagerStateExist );
      oArchive.endRecord();

      int i;
      for(i = 0; i < cDataSources; ++i) {
         oArchive.startRecord( 3, dataVersion, 1 );
         int cDataSource = this.size();
         oArchive.writeInt( cDataSource );
         int groupStartLevel = this.reportState.getRecordCount();
         int groupEndLevel = this.reportState.getPageCount();
         oArchive.writeInt( groupStartLevel );
         oArchive.writeInt( groupEndLevel );
         oArchive.endRecord();
         this.reportState.writeState( oArchive );

         for(int j = 0; j < cDataSource; ++j) {
            AbstractDataSource ds = (AbstractDataSource)this.getDataSource( j );
            ds.saveDataSources( oArchive, this.encryptionInfo );
         }

         oArchive.startRecord( 4, dataVersion, 0 );
         oArchive.endRecord();
      }

      if (gridManagerStateExist) {
         this.reportCache.save( oArchive );
      }

      oArchive.startRecord( 2, dataVersion, 0 );
      oArchive.endRecord();
   }

   /**
    * The archive helpers come in pairs by target, not by name: writeDataSourceState with
    * readDataSourceSet uses the primary grid manager, and writeDataSourceList with
    * readDataSourceParams uses the secondary one.
    */
   public void writeDataSourceState( ITslvOutputRecordArchive oArchive ) throws SaveLoadException {
      CrossTabGridStream gridManager = this.getPrimaryGridManager();
      gridManager.save( oArchive );
   }

   public void writeDataSourceList( ITslvOutputRecordArchive oArchive ) throws SaveLoadException {
      FileUtil streamManager = this.getSecondaryGridManager();
      streamManager.save( oArchive );
   }

   public void readDataSourceSet( ITslvInputRecordArchive iArchive, ReportDocument reportDocument ) throws SaveLoadException {
      CrossTabGridStream gridManager = this.getPrimaryGridManager();
      gridManager.load( iArchive, reportDocument );
   }

   public void readDataSourceParams( ITslvInputRecordArchive iArchive, ReportDocument reportDocument ) throws SaveLoadException {
      FileUtil streamManager = this.getSecondaryGridManager();
      streamManager.load( iArchive, reportDocument );
   }

   /**
    * This overload pairs with readDataSourceList, and both save or load the object instance
    * registry using this manager's encryption info. writeDataSourceParams pairs with
    * readDataSourceState for the analysis grids.
    */
   public void writeDataSources( ITslvOutputRecordArchive oArchive, ReportDocument reportDocument ) throws SaveLoadException {
      ObjectInstanceRegistry oir = (ObjectInstanceRegistry)this.getObjectInstanceManager();
      oir.save( oArchive, reportDocument, this.encryptionInfo );
   }

   public void readDataSourceList( ITslvInputRecordArchive iArchive, ReportDocument reportDocument ) throws SaveLoadException {
      ObjectInstanceRegistry oir = (ObjectInstanceRegistry)this.getObjectInstanceManager();
      oir.load( iArchive, reportDocument, this.encryptionInfo );
   }

   public void writeDataSourceParams( ITslvOutputRecordArchive oArchive ) throws SaveLoadException {
      this.getAnalysisManager().writeGrids( oArchive, this.reportDocument );
   }

   public void readDataSourceState( ITslvInputRecordArchive iArchive, ReportDocument reportDocument ) throws SaveLoadException {
      this.getAnalysisManager().readGrids( iArchive, reportDocument );
   }

   /**
    * Returns a new, unbound manager that copies nothing, so bindDocument must be called on it
    * before use.
    */
   public IDataSourceManager duplicate() {
      return new DataSourceManager();
   }

   IReportState getReportState() {
      return this.reportState;
   }

   public void reset() {
      this.stateStale = true;
   }

   /**
    * Returns the stale-state flag that reset sets, not whether the list has entries.
    */
   public boolean hasDataSources() {
      return this.stateStale;
   }

   public TempFileManager getTempFileManager() {
      return this.tempFiles;
   }

   /**
    * forgetAll is used here, while clearState uses closeAll on the same manager.
    */
   public void clearTempFiles() {
      this.tempFiles.forgetAll();
   }

   public IDataSource getDataSource( int index ) {
      return (IDataSource)this.dataSources.get( index );
   }

   /**
    * Asserts that the source is in the list, so an unknown source fails instead of returning -1.
    */
   public int indexOf( IDataSource ds ) {
      int index = this.dataSources.indexOf( ds );
      CrystalAssert.check( index >= 0 );
      return index;
   }

   public boolean isLoaded() {
      return this.dataSources.size() > 0;
   }

   CrossTabGridStream getPrimaryGridManager() {
      if (this.primaryGridManager == null) {
         this.primaryGridManager = new CrossTabGridStream( this.reportDocument );
      }

      return this.primaryGridManager;
   }

   FileUtil getSecondaryGridManager() {
      if (this.secondaryGridManager == null) {
         this.secondaryGridManager = new FileUtil( this.reportDocument );
      }

      return this.secondaryGridManager;
   }

   public int size() {
      return this.dataSources.size();
   }

   /**
    * True as soon as any data source exists.
    */
   public boolean hasChanges() {
      return this.size() > 0;
   }

   /**
    * A subreport passes the whole collection up to its main report's manager, so the parameters
    * always end up in the root context. An empty collection does nothing and does not create the
    * context.
    */
   void setUpViewStates( Collection<ReportParameters> params ) throws SaveLoadException {
      DataSourceManager parentDSM;
      if (!this.reportDocument.isRoot()) {
         parentDSM = (DataSourceManager)this.reportDocument.getMainReportDocument().getDataSourceManager();
         parentDSM.setUpViewStates( params );
      } else {
         if (logger.isDebugEnabled()) {
            logger.debug( "Setting up view states" );
         }

         int paramSize = params.size();
         if (logger.isDebugEnabled()) {
            logger.debug( "The number of report parameters is " + paramSize );
         }

         if (paramSize != 0) {
            if (this.viewStates == null) {
               this.viewStates = new FormattedObjectContext();
            }

            Iterator it = params.iterator();

            while(it.hasNext()) {
               ReportParameters rp = (ReportParameters)it.next();
               CrystalAssert.check( rp != null );

               try {
                  // Each parameters object is added to the shared context, and the first failure
                  // is rethrown as a SaveLoadException.
                  this.viewStates.addReportParameters( rp );
               } catch ( CrystalException e ) {
                  logger.error( "FailedToSetUpViewStates: get view state failed." );
                  throw new SaveLoadException( DataEngineResources.getFactory(), "FailedToSetUpViewStates", e );
               }
            }

         }
      }
   }

   /**
    * The root creates its context on first call, while a subreport asserts that it has none and
    * returns whatever the main report's manager returns.
    */
   FormattedObjectContext getViewStates() {
      FormattedObjectContext fObjc = null;
      if (this.reportDocument.isRoot()) {
         if (this.viewStates == null) {
            this.viewStates = new FormattedObjectContext();
         }

         fObjc = this.viewStates;
      } else {
         CrystalAssert.check( this.viewStates == null );
         DataSourceManager parentDSM = (DataSourceManager)this.reportDocument.getMainReportDocument().getDataSourceManager();
         fObjc = parentDSM.getViewStates();
      }

      return fObjc;
   }

   /**
    * Only the root writes anything. Contexts whose parameters have pending changes are written
    * after all the others, with both counts in the header record.
    */
   public void writeDataSourceInfo( ITslvOutputRecordArchive oArchive ) throws SaveLoadException {
      if (this.reportDocument.isRoot()) {
         oArchive.startRecord( 303, 1792, 1 );
         List mainReportSpecificParameters = new ArrayList();
         List alertDSParameters = new ArrayList();
         boolean ignore = false;
         int cDataContexts = this.viewStates == null ? 0 : this.viewStates.getCount();

         int i;
         for(i = 0; i < cDataContexts; ++i) {
            DataEngineContext dc = this.viewStates.getDataContext( i );
            ReportParameters rp = dc.getState();
            if (ignore) {
               try {
                  if (dc.isMainReportContext() || dc.hasSavedData() && !dc.isSavedDataStale()) {
                     mainReportSpecificParameters.add( rp );
                  }
               } catch ( DataEngineException e ) {
                  logger.error( "Failed to save report parameters", e );
                  throw new SaveLoadException( DataEngineResources.getFactory(), "FailedToStoreReportParameters", e );
               }
            } else if (rp.hasPendingChanges()) {
               alertDSParameters.add( rp );
            } else {
               mainReportSpecificParameters.add( rp );
            }
         }

         int cMainParams = mainReportSpecificParameters.size();
         oArchive.writeInt( cMainParams );
         int cAlertParams = alertDSParameters.size();
         oArchive.writeInt( cAlertParams );
         oArchive.endRecord();

         for(i = 0; i < cMainParams; ++i) {
            ReportParameters parameters = (ReportParameters)mainReportSpecificParameters.get( i );
            parameters.save( oArchive, this.reportDocument );
         }

         for(i = 0; i < cAlertParams; ++i) {
            ReportParameters parameters = (ReportParameters)alertDSParameters.get( i );
            parameters.save( oArchive, this.reportDocument );
         }

         oArchive.startRecord( 304, 1792, 0 );
         oArchive.endRecord();
      }
   }

   /**
    * Mirrors writeDataSourceInfo. The second count is optional and reads as 0 in older archives,
    * and the pending-change parameters are read to move past them but are not added to the view
    * states.
    */
   public void readDataSourceInfo( ITslvInputRecordArchive iArchive ) throws SaveLoadException {
      if (this.reportDocument.isRoot()) {
         if (logger.isInfoEnabled()) {
            logger.info( "Main ReportDocument Loading report parameters" );
         }

         iArchive.startRecord( 303, 1792, 304 );
         int cRecords = 0;
         if (logger.isDebugEnabled()) {
            logger.debug( "The number of report parameters loaded is " + cRecords );
         }

         int cMainParams = iArchive.readInt();
         int cAlertParams = 0;
         if (iArchive.getRemainingRecordLength() > 0) {
            cAlertParams = iArchive.readInt();
            if (logger.isDebugEnabled()) {
               logger.debug( "The number of alert report parameters loaded is " + cAlertParams );
            }
         }

         iArchive.endRecord();
         List parameters = new ArrayList();
         ReportParameters p = null;

         int i;
         for(i = 0; i < cMainParams; ++i) {
            p = null;
            p = ReportParameters.load( iArchive, this.reportDocument );
            CrystalAssert.check( p != null );
            parameters.add( p );
         }

         for(i = 0; i < cAlertParams; ++i) {
            p = null;
            p = ReportParameters.load( iArchive, this.reportDocument );
            CrystalAssert.check( p != null );
         }

         this.setUpViewStates( parameters );
         iArchive.startRecord( 304, 1792, 304 );
         iArchive.endRecord();
      }

   }

   /**
    * The null checks guard final fields set at construction, so these calls always go through.
    */
   public void applyAnalysis( AnalysisObject ao, boolean disableUserExitCondition ) {
      if (this.objectInstances != null) {
         this.objectInstances.updateAnalysisImage( ao, disableUserExitCondition );
      }

   }

   public void removeAnalysis( AnalysisObject ao ) {
      if (this.analysisManager != null) {
         this.analysisManager.removeGridsForObject( ao );
      }

   }

   /**
    * Crosstab grids live in the primary grid manager and all other grids in the secondary one. A
    * manager that has not been created yet is skipped.
    */
   public void removeGrid( GridObject gridObject ) {
      if (gridObject.isCrossTab()) {
         if (this.primaryGridManager != null) {
            this.primaryGridManager.invalidate( gridObject );
         }
      } else if (this.secondaryGridManager != null) {
         this.secondaryGridManager.invalidate( gridObject );
      }

   }

   public EncryptionInfo getEncryptionInfo() {
      return this.encryptionInfo;
   }

   public IParameterManager getParameterManager() {
      return this.parameterManager;
   }

   /**
    * Marks every source invalid without removing it, then clears grids, instances, pending
    * parameters and the report cache. When resetSubreports is true, direct subreports are reset
    * with false, so their own subreports are not reset.
    */
   void resetDataSources( boolean resetSubreports ) {
      if (this.reportDocument.isRoot()) {
      }

      this.reportDocument.setSelectionLocale( "" );
      int csource = this.dataSources.size();

      int j;
      for(j = 0; j < csource; ++j) {
         AbstractDataSource dS = (AbstractDataSource)this.dataSources.get( j );
         dS.setInvalid( true );
      }

      if (this.secondaryGridManager != null) {
         this.secondaryGridManager.clear();
      }

      if (this.primaryGridManager != null) {
         this.primaryGridManager.clear();
      }

      if (this.objectInstances != null) {
         this.objectInstances.clear();
      }

      if (this.parameterManager != null) {
         ((ParameterFieldState)this.parameterManager).clearParameters();
      }

      if (this.reportCache != null) {
         this.reportCache.dispose();
         this.reportCache = null;
      }

      if (resetSubreports) {
         j = this.reportDocument.getNSubreportDocuments();

         for(int i = 0; i < j; ++i) {
            ReportDocument subreport = this.reportDocument.getNthSubreportDocument( i );
            ((DataSourceManager)subreport.getDataSourceManager()).resetDataSources( false );
         }
      }

      // The report state is refreshed and the state marked stale last, so the next check
      // recomputes the whole change.
      if (this.reportState != null) {
         this.reportState.refresh();
      }

      this.reset();
   }

   /**
    * parameters may be null, as close passes it. Every source's view state is updated from the
    * fields, then every subreport does the same.
    */
   void resetForParameters( ReportParameters parameters ) {
      int csource = this.dataSources.size();

      for(int i = 0; i < csource; ++i) {
         AbstractDataSource ds = (AbstractDataSource)this.dataSources.get( i );
         ParameterViewState viewState = (ParameterViewState)ds.getParameters();
         viewState.updateFromFields( false, null, parameters );
      }

      this.applyParametersToSubreports( parameters );
   }

   private void applyParametersToSubreports( ReportParameters parameters ) {
      int cSubreports = this.reportDocument.getNSubreportDocuments();

      for(int i = 0; i < cSubreports; ++i) {
         ReportDocument subreport = this.reportDocument.getNthSubreportDocument( i );
         ((DataSourceManager)subreport.getDataSourceManager()).resetForParameters( parameters );
      }

   }

   /**
    * Only the root can report stale parameters. Contexts for documents that are neither this
    * report nor a direct subreport are removed first.
    */
   private boolean hasStaleParameters() {
      CrystalAssert.check( this.reportDocument != null );
      if (!this.reportDocument.isRoot() || this.getViewStates() == null) {
         return false;
      } else {
         CrystalAssert.check( this.viewStates != null );
         int cDataContexts = this.viewStates.getCount();

         // Drop data contexts that belong to neither this report nor one of its subreports.
         for(int index = cDataContexts; index > 0; --index) {
            DataEngineContext dc = this.viewStates.getDataContext( index - 1 );
            CrystalAssert.check( dc != null );
            if (dc.getDocument() != this.reportDocument) {
               boolean found = false;
               int cSubreports = this.reportDocument.getNSubreportDocuments();

               for(int i = 0; i < cSubreports; ++i) {
                  if (dc.getDocument() == this.reportDocument.getNthSubreportDocument( i )) {
                     found = true;
                     break;
                  }
               }

               if (!found) {
                  this.viewStates.removeDataContext( dc );
                  cDataContexts = this.viewStates.getCount();
               }
            }
         }

         boolean isStale = false;
         // Invalid subreport links alone make the parameters stale. Otherwise the first context
         // whose entries fail verification does.
         if (!this.reportDocument.isValidSubreportLinks()) {
            isStale = true;
         }

         if (isStale) {
            return isStale;
         } else {
            for(int i = 0; i < cDataContexts; ++i) {
               DataEngineContext dCtx = this.viewStates.getDataContext( i );
               CrystalAssert.check( dCtx != null );
               ReportParameters params = dCtx.getState();
               if (!params.verifyEntries()) {
                  isStale = true;
                  break;
               }
            }

            return isStale;
         }
      }
   }

   /**
    * Fixes the subreport links, then runs handleParameterChanges on each context in order. An
    * exception there stops the loop, leaving the remaining contexts unprocessed.
    */
   private void refreshParameterViewStates() throws DataEngineException {
      CrystalAssert.check( this.reportDocument.isRoot() && this.viewStates != null );
      this.reportDocument.makeValidSubreportLinks();
      CrystalAssert.check( this.viewStates != null );
      if (this.viewStates != null) {
         int cDataContexts = this.viewStates.getCount();

         for(int i = 0; i < cDataContexts; ++i) {
            DataEngineContext dc = this.viewStates.getDataContext( i );
            CrystalAssert.check( dc != null );
            this.handleParameterChanges( dc );
         }
      }

   }

   /**
    * Like checkDataSourceChanges, but it first refreshes stale parameters and invalidates fields.
    * The main report returns early when nothing changed, changes always go to every source, and no
    * database verification is done.
    */
   public void refresh() throws ReportDefinitionException {
      if (logger.isInfoEnabled()) {
         logger.info( "Checking for saved data changes before saving" );
      }

      if (this.reportState == null) {
         if (logger.isInfoEnabled()) {
            logger.info( "Create new report state" );
         }

         this.reportState = new ReportState90( this.reportDocument.getReportDefinition() );
      }

      if (this.hasStaleParameters()) {
         if (logger.isInfoEnabled()) {
            logger.info( "Report parameters is changed" );
         }

         try {
            this.refreshParameterViewStates();
         } catch ( DataEngineException e ) {
            throw new ReportDefinitionException( e );
         }
      }

      this.reportDocument.getReportDefinition().invalidateFields();
      if (this.reportDocument.getPrintDateTime() == null) {
         this.reportDocument.setPrintDateTime( DateTimeValue.now(), false );
      }

      try {
         this.verifySubreports( this.reportState.isPrinted(), true );
      } catch ( DataEngineException e ) {
         logger.error( "Data Engine error: check for saved data changes failed", e );
         throw new ReportDefinitionException( e );
      }

      boolean paramsChanged = this.reportState.isCancelled();
      // Subreports go through this step even when nothing is stale or cancelled.
      if (this.stateStale || paramsChanged || !this.reportDocument.isRoot()) {
         try {
            StateChange change = new StateChange();
            if (this.stateStale) {
               change = this.reportState.computeStateChange( false, this.isDataInterfaceActive() );
               this.stateStale = false;
            }

            if (paramsChanged) {
               change.setDataChanged( true );
            }

            if (!change.hasAnyChange() && this.reportDocument.isRoot()) {
               if (logger.isInfoEnabled()) {
                  logger.info( "The document is main document, nothing has changed " );
               }

               return;
            }

            this.handleStateChange( change );
            Iterator it = this.dataSources.iterator();

            while(it.hasNext()) {
               AbstractDataSource ds = (AbstractDataSource)it.next();
               ds.applyStateChange( change );
            }
         } catch ( SavedDataException e ) {
            logger.error( "Saved Data error: check for saved data changes failed", e );
            throw new ReportDefinitionException( e );
         } catch ( DataEngineException e ) {
            logger.error( "Data Engine error: check for saved data changes failed", e );
            throw new ReportDefinitionException( e );
         }
      }

   }

   /**
    * Returns false only when there are no contexts, and true otherwise whatever the loop found.
    * The loop stops at the first context without complete saved data and stops calling
    * processLinkedData after its first failure.
    */
   public boolean prepare( boolean forceCheck ) throws ReportDefinitionException {
      CrystalAssert.check( this.reportDocument.isRoot() );
      int cDataContexts = this.viewStates == null ? 0 : this.viewStates.getCount();
      if (cDataContexts == 0) {
         return false;
      } else {
         IReportDefinition reportDef = this.reportDocument.getReportDefinition();
         boolean hasRowDetailLevelFormula = false;
         boolean hasDetailLevelFormula = false;
         if (reportDef.hasRowDetailLevelFormulas()) {
            hasRowDetailLevelFormula = true;
         } else if (reportDef.hasDetailLevelFormulas()) {
            hasDetailLevelFormula = true;
         }

         boolean allSavedDataAvailable = true;
         boolean allLinkedDataAvailable = true;

         for(int indexDC = 0; indexDC < cDataContexts; ++indexDC) {
            DataEngineContext dc = this.viewStates.getDataContext( indexDC );
            CrystalAssert.check( dc != null );
            ReportDocument rd0 = dc.getDocument();
            CrystalAssert.check( rd0 != null );
            DataSourceManager dsm1 = (DataSourceManager)rd0.getDataSourceManager();
            CrystalAssert.check( dsm1 != null );

            try {
               allSavedDataAvailable = dsm1.checkViewStateSavedData( dc, forceCheck );
            } catch ( DataEngineException e ) {
               throw new ReportDefinitionException( e );
            }

            if (!allSavedDataAvailable) {
               break;
            }

            boolean linkDataAvailable = true;
            if (allLinkedDataAvailable) {
               linkDataAvailable = dsm1.processLinkedData( dc, forceCheck );
            }

            if (!linkDataAvailable) {
               allLinkedDataAvailable = false;
            }

            if (!allSavedDataAvailable) {
               break;
            }
         }

         return true;
      }
   }

   /**
    * Without forceToCheck this only reports whether complete saved data already exists. With it, a
    * missing source is resolved, then checked for changes, and incomplete data is read.
    */
   private boolean checkViewStateSavedData( DataEngineContext dc, boolean forceToCheck ) throws DataEngineException {
      AbstractDataSource ds = dc.loadDataSource();
      if (!forceToCheck && (ds == null || !ds.hasSavedData() || !ds.isSavedDataComplete())) {
         return false;
      } else {
         boolean createdNewDS = false;
         if (forceToCheck && ds == null) {
            createdNewDS = true;
            ds = dc.resolveDataSource();
         }

         CrystalAssert.check( ds != null );
         if (!ds.hasSavedData() || !ds.isSavedDataComplete()) {
            if (createdNewDS) {
               this.checkDataSourceChanges( ds );
            }

            ds.readRecords( 0, false );
            // A cancel requested during the read makes the result false even though records were
            // read.
            if (this.needsSave()) {
               if (logger.isDebugEnabled()) {
                  logger.debug( "User cancelling checking saved data" );
               }

               return false;
            }
         }

         return true;
      }
   }

   public boolean needsSave() {
      return this.cancelRequested;
   }

   /**
    * Does nothing when the flag already has the requested value. Otherwise it stores the flag and
    * sends commit or rollback to each direct subreport's manager, which repeats this one level
    * down.
    */
   private synchronized void propagateCancel( boolean cancel ) {
      if (cancel != this.cancelRequested) {
         this.cancelRequested = cancel;
         ReportDocument rd = this.getReportDocument();
         int cSubs = rd.getNSubreportDocuments();

         for(int i = 0; i < cSubs; ++i) {
            ReportDocument subRD = rd.getNthSubreportDocument( i );
            if (cancel) {
               subRD.getDataSourceManager().commit();
            } else {
               subRD.getDataSourceManager().rollback();
            }
         }

      }
   }

   public void commit() {
      this.propagateCancel( true );
   }

   public void rollback() {
      this.propagateCancel( false );
   }

   /**
    * Does extra work only when the definition has detail-level formulas but no row-detail-level
    * formulas. In that case a root processor for the context runs finishEnd, and any
    * DataEngineException makes the result false.
    */
   private boolean processLinkedData( DataEngineContext dc, boolean forceToCheck ) {
      CrystalAssert.check( dc.getDocument() == this.reportDocument );
      IReportDefinition rd = this.reportDocument.getReportDefinition();
      boolean hasRowDetailLevelFormula = false;
      boolean hasDetailLevelFormula = false;
      if (rd.hasRowDetailLevelFormulas()) {
         hasRowDetailLevelFormula = true;
      } else if (rd.hasDetailLevelFormulas()) {
         hasDetailLevelFormula = true;
      }

      if (hasRowDetailLevelFormula || hasDetailLevelFormula) {
         if (!hasRowDetailLevelFormula && hasDetailLevelFormula) {
            try {
               DataProcessor2 dataProcessor = DataProcessor2.createRootProcessor( dc );
               CrystalAssert.check( dataProcessor != null );
               dataProcessor.finishEnd();
            } catch ( DataEngineException e ) {
               return false;
            }
         }

         return true;
      } else {
         return true;
      }
   }

   public void updateFields() throws FieldFetchException {
      Iterator it = this.dataSources.iterator();

      while(it.hasNext()) {
         AbstractDataSource dS = (AbstractDataSource)it.next();
         dS.fetchFields();
      }

   }

   /**
    * true clears every data context, while false only detaches each context from its data source.
    * Subreports reach the same shared root context through getViewStates and repeat that step on
    * it.
    */
   public void setEnabled( boolean saveParameters ) {
      FormattedObjectContext ctx = this.getViewStates();
      if (saveParameters) {
         ctx.clear();
      } else {
         int cDC = ctx.getCount();

         for(int i = 0; i < cDC; ++i) {
            ctx.getDataContext( i ).setDataSource( (AbstractDataSource)null );
         }
      }

      // The data source list is emptied in both cases, and then every subreport manager is called
      // in the same way.
      this.dataSources.clear();
      int cSubs = this.reportDocument.getNSubreportDocuments();

      for(int i = 0; i < cSubs; ++i) {
         ReportDocument rd = this.reportDocument.getNthSubreportDocument( i );
         ((DataSourceManager)rd.getDataSourceManager()).setEnabled( saveParameters );
      }

   }

   /**
    * Creates a data context for this document on each call and resolves its source. A failure is
    * logged and gives null.
    */
   public IDataSource getCurrentDataSource() {
      try {
         DataEngineContext dc = this.getViewStates().createDataContext( this.reportDocument, true, true );
         CrystalAssert.check( dc != null );
         return dc.resolveDataSource();
      } catch ( DataEngineException e ) {
         StringBuilder msg = new StringBuilder( "Failed to get main datasource: " );
         msg.append( this.reportDocument );
         logger.error( msg );
         return null;
      }
   }

   /**
    * Releases each data source but keeps it in the list, and then closes every temporary file.
    */
   public void clearState() {
      Iterator it = this.dataSources.iterator();

      while(it.hasNext()) {
         AbstractDataSource ds = (AbstractDataSource)it.next();
         ds.release();
      }

      this.getTempFileManager().closeAll();
   }

   /**
    * The three alert methods use a view state with no second argument and reuse or create the
    * matching source. Any exception turns into false, 0 or silence.
    */
   public boolean handleAlert( ReportAlert ra, boolean callNthTime ) {
      try {
         ParameterViewState dsParameters = new ParameterViewState( this.reportDocument, null );
         AbstractDataSource ds = this.findOrCreateDataSource( dsParameters, true );
         return ds.isAlertTriggered( ra, callNthTime );
      } catch ( Exception e ) {
         return false;
      }
   }

   public int raiseAlert( ReportAlert ra, boolean callNthTime ) {
      try {
         ParameterViewState dsParameters = new ParameterViewState( this.reportDocument, null );
         AbstractDataSource ds = this.findOrCreateDataSource( dsParameters, true );
         return ds.getAlertState( ra, callNthTime );
      } catch ( Exception e ) {
         return 0;
      }
   }

   public void showAlert( ReportAlert ra, boolean callNthTime ) {
      try {
         ParameterViewState dsParameters = new ParameterViewState( this.reportDocument, null );
         AbstractDataSource ds = this.findOrCreateDataSource( dsParameters, true );
         ds.raiseAlert( ra, callNthTime );
      } catch ( Exception e ) {
      }

   }

   /**
    * Leaves the document, parameter state and picture cache unset until bindDocument is called.
    */
   public DataSourceManager() {
      this.primaryGridManager = null;
      this.secondaryGridManager = null;
   }
}

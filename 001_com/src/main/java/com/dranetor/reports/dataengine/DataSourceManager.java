package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFSession;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.collections.DataReceiverFactoryCollection;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.torvevia.reports.dpom.processingplan.changes.BDPStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ProcessingStateChangeDetector;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.dataengine.dfadapter.DFAdapter;
import com.dranetor.reports.dataengine.saveddata.rdpstate.RDPProcessingState;
import com.dranetor.reports.dataengine.saveddata.rdpstate.RDPStateChange;
import com.dranetor.reports.datafoundation.DFObjectFactory;
import com.dranetor.reports.datafoundation.SessionFactory;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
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
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportModificationException;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.valuegrid.ValueGridFormulaFunctions.ValueGridFormulaFunctionDirectory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataSourceManager implements IAdvancedDataSourceManager
{
	// static
	static
	{
		// The value grid formula functions are registered once, when the class is loaded, before
		// any report formula using them is compiled.
		ReportDocument.registerDirectory(ValueGridFormulaFunctionDirectory.getInstance());
	}
	
	// state
	private ReportDocument reportDocument;

	// data sources
	private final List<ReportDataContext> dataSources = new ArrayList<ReportDataContext>();
	private final Map<Integer, ReportDataContext> dataSourceByKey = new HashMap<Integer, ReportDataContext>();

	private final List<ReportDataContext> deferredDataSources = new ArrayList<ReportDataContext>();

	// coordinators
	private final DataSourceManagerCoordinator coordinator;
	
	// report state
	private RDPProcessingState processingState = null;

	// state of query
	private boolean stale = true;
	private boolean databaseVerified = false;

	// encryption for the streams
	private EncryptionInfo encryptionInfo = new EncryptionInfo();

	// picture support
	private BlobFieldPictureCache pictureCache;
	
	// query
	private RDPQuery query = null;

	private int savedIndex = -1;

	// data receiver factory
	private DataReceiverFactoryCollection dataReceiverFactories = null;

	// logging
	private final static Logger logger = LogManager
			.getLogger("com.dranetor.reports.dataengine"); //NON NLS

	/** Name for this stream archive. */
	private static final String STREAM_NAME = "DataSourceManager"; //$NON-NLS-1$

	private ContextPlanner stateChangeHandler = null;
	
	// session
	private final IDFSession session;
	
	public DataSourceManager(IDFSession session)
	{
		this.coordinator = new DataSourceManagerCoordinator(this);
		
		// A null session gets a freshly created session, so session is never null.
		if (session == null)
			this.session = SessionFactory.createSession();
		else
			this.session = session;
	}

	@Override
	public void attach(ReportDocument reportDocument)
	{
		this.reportDocument = reportDocument;
		pictureCache = new BlobFieldPictureCache(reportDocument);
		coordinator.initReportDocumentState(reportDocument);
	}

	@Override
	public void prepareDocument(ReportDocument document) throws DataEngineException
	{
		coordinator.adoptSubreportState(document);
	}
	
	void rebuildDataSourceIndex()
	{
		dataSourceByKey.clear();
		// Each source is indexed again under the current hash of its state, which may have changed
		// since it was registered.
		for (ReportDataContext dataSource : (List<ReportDataContext>) (List) dataSources)
		{
			((Map) dataSourceByKey).put(dataSource.getParameters().hashCode(), dataSource);
		}
		for (Document doc : reportDocument.getSubDocuments())
		{
			DataSourceManager mgr = (DataSourceManager) ((ReportDocument)doc).getDataSourceManager();
			mgr.rebuildDataSourceIndex();
		}
	}

	@Override
	public void ensureQuery()
	{
		// The query is created on first use. Methods that read query directly expect this or
		// setDesign to have run.
		if (query == null)
		{
			IDFDesign design = DFObjectFactory.createDesign(DFObjectFactory.DFType.QE, session);
			this.query = getQueryManager().createQuery(design);
		}
	}
	
	@Override
	public void setValueGridProvider(IValueGridProvider provider)
	{
		getValueGridHandler().setProvider(provider);
	}

	@Override
	public void setDynamicInstanceValueProvider(IDynamicInstanceValueProvider valueProvider)
	{
		coordinator.getOrCreateDataSourceState().setValueProvider(valueProvider);
	}

	@Override
	public BinaryValue getFieldBinaryValue(FieldDefinition definition)
	{
		return pictureCache.getPicture(definition);
	}

	@Override
	public boolean hasFieldPicture(FieldDefinition definition)
	{
		return pictureCache.hasCachedPicture(definition);
	}

	@Override
	public void setFieldPicture(FieldDefinition field, BinaryValue value)
	{
		pictureCache.putPicture(field, value);
	}

	@Override
	public void removeFieldPicture(FieldDefinition field)
	{
		pictureCache.removePicture(field);
	}

	@Override
	public IReportDataFoundation getReportDataFoundation()
	{
		return DFAdapter.create(reportDocument.getReportDefinition(), query.getDesign());
	}

	ReportDocument getReportDocument()
	{
		return this.reportDocument;
	}

	@Override
	public IObjectInstanceManager getObjectInstanceManager()
	{
		return coordinator.getObjectInstanceManager();
	}

	@Override
	public BinaryValue getSavedBinaryValue(String s) throws SaveLoadException
	{
		return coordinator.getOrCreateDataSourceState().getDynamicGraphic(s);
	}

	DynamicGraphicInstanceManager getDynamicGraphicManager()
	{
		return coordinator.getDataSourceState();
	}

	/**
	 * Fetches a picture form the database for a database field with
	 * CrDbFieldType.blob type.
	 * 
	 * @param definition
	 *            the database blob field
	 * @exception CrystalException
	 *                thrown if blob cannot be fetched.
	 */
	public BinaryValue findFieldPicture(DatabaseFieldDefinition definition) throws CrystalException
	{
		final int maxRowCount = 100; // limit row count when searching for a
										// picture.
		DataBrowser db = DataBrowser.create(reportDocument, maxRowCount);
		// Images are left unconverted so the raw bytes can be tested for a decodable picture.
		db.setConvertImages(false);
		db.addField(definition);

		BinaryValue bv = null;
		try
		{
			db.open();
			// At most 100 rows are scanned. The first value that decodes as an image is returned,
			// and null if none does.
			while (db.next())
			{
				bv = (BinaryValue) db.getFieldValue((IField) definition);
				if (bv != null)
				{
					if (CrystalImage.createImage(bv.getAllBytes()) != null)
					{
						return bv;
					}
					bv = null; // reset if this byte array is not a picture.
				}
			}
		}
		finally
		{
			if (db != null)
				db.close();
		} // finally
		return bv;
	}

	public ValueGridManager getValueGridHandler(){
		return coordinator.getViewStates();
	}

	public boolean hasLoadedDataSource()
	{
		ReportDataContext dataSource = null;
		if (hasAnyDataSource())
			dataSource = (ReportDataContext) getDataSourceAt(0);
		// Only the first data source is inspected, and it must have finished its first pass.
		return dataSource != null && dataSource.isFirstPassComplete() && dataSource.isSubreportValid();
	}

	public DirectoryEntry getDirectoryEntry()
	{
		if (getDataSourceCount() == 0)
		{
			return null;
		}
		ReportDataContext ds = (ReportDataContext) getDataSourceAt(0);
		if (ds != null)
		{
			return ds.getDirectoryEntry();
		}
		return null;
	}

	@Override
	public void refreshDataSource(IDataSource dataSource, boolean force) throws ReportDefinitionException
	{
		try
		{
			ReportDataContext reportDataSource = (ReportDataContext)dataSource;
			ReportDataSource view = getViewManager().findViewForSource(reportDataSource);
			if (view == null)
			{
				// A source without a view is checked against the main document's view, which is
				// created if needed.
				view = getViewManager().getOrCreateDocumentView(reportDocument.getMainDocument(), true, true);
			}
			assert(view != null);
			ViewKey viewDefn = view.getViewDefinition();
			// Parameter changes reach the view and this source first, as a new data processor has them.
			if (applyReportParameters(viewDefn))
				updateViewState(view);
			checkDataSourceWithVerify(reportDataSource, viewDefn, force);
		}
		catch (DataEngineException | MissingParameterValuesException e)
		{
			throw new ReportDefinitionException("JRC00000157", "", e);
		}
	}
	
	void clearDataReceiverFactories()
	{
		dataReceiverFactories = null;
	}

	/**
	 * Checks if the report definition, the parameter values or the query
	 * have changed and updates the data source state accordingly.
	 */
	private void checkDataSourceChanges(ReportDataContext rdsm, ViewKey viewKey, boolean force, boolean updateDataSource) throws DataEngineException
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Checking for data source changes");
		}
		
		// make sure report and query are in synch
		IReportDefinition rd = reportDocument.getReportDefinition();
		// Clearing the modified flag before applyModifications means only changes applied during
		// this call are seen as pending afterwards.
		rd.clearModified();
		try {
			rd.applyModifications();
		} catch (ReportModificationException e) {
			logger.error("Report Definition consistency check error: check for data source changes failed", e);
			throw new DataEngineException("JRC00000158", e.getResourceKey(), e);
		}
		
		// A report time is set if none exists, so the comparison with the query timestamp below
		// never runs against null.
		if (reportDocument.getDateTime() == null)
		{
			reportDocument.setDateTime(DateTimeValue.now(), false);
		}
		// A report time that differs from the query's timestamp (ContextPlanner stores the report
		// time there) forces the full change detection below, even if nothing else marked the
		// data stale.
		if (!stale && query != null && !reportDocument.getDateTime().equals(query.getTimestamp()))
		{
			stale = true;
		}
		
		rdsm.initializeDateTime();

		try
		{
			validateState(getProcessingState().hasComparisonMethodChanged(), true); 

			// With no data sources there is nothing to update, and stale keeps its value.
			if (dataSources.isEmpty())
			{
				return;
			}

			RDPStateChange change = RDPStateChange.EMPTY;

			ContextStateChange cs = null;

			ContextPlanner stateUpdater = getStateChangeHandler();
			
			if (stale)
			{
				// Changes are reset before the plans are prepared, so computeStateChange sees only
				// what differs between the old and new plan for this source.
				getProcessingState().clearFormulaCaches();

				stateUpdater.refresh(viewKey, rdsm);

				int plan_id = rdsm.getCaseId();
				ProcessingPlan oldPlan = query.findPlan(plan_id);
				ProcessingPlan newPlan = query.getPlanById(plan_id);
				ProcessingStateChangeDetector detector = new ProcessingStateChangeDetector(oldPlan, newPlan, rdsm.getFields());

				BDPStateChange bdpChange = detector.detectChanges();
				cs = bdpChange.getContextChange(plan_id);
				Set cCI = detector.getFieldKeys(plan_id);
				change = getProcessingState().detectStateChanges(cs, cCI);

				// The manager invalidates its grids and instances before each data source handles
				// the same change.
				handleReportChanges(cs, change);

				// allow all data sources to update themselves
				for (ReportDataContext ds : (List<ReportDataContext>) (List) dataSources)
				{
					ds.handleReportChanges(cs, bdpChange, change);
				}

				// Receivers are created only after every source has handled the change, and stale
				// is cleared only after the whole sequence succeeds. A failure leaves the data
				// stale for the next check.
				rdsm.createDataReceivers();

				stateUpdater.applyRecordChanges(rdsm);

				rdsm.resetDataReceiverFactories();
				
				stale = false;
			}
			else
			{
				// When nothing is stale, the source only gets fresh receivers and a prepared plan,
				// and no change detection runs.
				rdsm.createDataReceivers();
				stateUpdater.refresh(viewKey, rdsm);
				rdsm.resetDataReceiverFactories();
			}
		}
		catch (DataProcessingException e)
		{
			logger.error("Saved Data error: check for data source changes failed", e);
			throw new DataEngineException("JRC00003140", "", e);
		}
		catch (CrystalException e)
		{
			logger.error("Saved Data error: check for data source changes failed", e);
			throw new DataEngineException("JRC00003141", "", e);
		}
	}

	void checkDataSource(ReportDataContext rdsm, ViewKey viewKey) throws DataEngineException
	{
		checkDataSourceWithVerify(rdsm, viewKey, false);
	}

	void checkDataSourceWithVerify(ReportDataContext rdsm, ViewKey viewKey, boolean force) throws DataEngineException
	{
		checkDataSourceChanges(rdsm, viewKey, force, false);
		
		// and now lets see if we should verify the datbase
		IReportDefinition rd = reportDocument.getReportDefinition();
		boolean disallowConnections = Engine.getDefault().getConfigurationManager().getBoolean("DisallowConnectionsToDBServer", false);
		// database verification is currently switched off
		boolean shouldVerifyDatabase =
			(!force &&
			!disallowConnections &&
			!databaseVerified &&
			!isQueryInitialized() &&
			rdsm.canVerifyDatabase() &&
			!rdsm.hasSavedData() &&
			rd.getFieldManager().getFieldCount()> 0 &&
			(rd.getReportOptions().getVerifyOnFirstRefresh() || rd.getReportOptions().getVerifyStoredProceduresOnFirstRefresh()))
			&& false;
		if (shouldVerifyDatabase)
		{
			if (logger.isInfoEnabled())
			{
				logger.info("Should verify database");
			}
			try
			{
				verifyDatabase (!databaseVerified, false);
			} catch (LogonFailureException e)
			{
				//ignore
			} catch (QueryEngineException e)
			{
				throw new DataEngineException("JRC00003142", "", e);
			}
			databaseVerified = true;
			// mark the data stale
			stale = true;
			checkDataSourceWithVerify(rdsm,viewKey,force);
		}

	}

	private void validateState(boolean changed, boolean update) throws DataEngineException
	{
	}

	void recompileAll(boolean force)
		throws DataEngineException
	{
		// Formulas are recompiled before SQL expression fields are refreshed, and this report
		// before its subreports, each of which recurses into its own subreports.
		recompileFormulas(force);

		updateSqlExpressionFields();

		//recompile the main report's subReports and those subReports' subReports
		for (Document doc : reportDocument.getSubDocuments())
		{
			DataSourceManager mgr = (DataSourceManager) ((ReportDocument)doc).getDataSourceManager();
			mgr.recompileAll(force);
		}
	}

	private void updateSqlExpressionFields()
		throws DataEngineException
	{
		
		IReportDefinition srd = reportDocument.getReportDefinition();
		
		IFieldManager fm = srd.getFieldManager();
		int count = fm.getReportObjectCount();
		for (int i = 0; i < count; i++)
		{
			SQLExpressionFieldDefinition sql = fm.getSQLExpressionFieldAt(i);
			// Only SQL expression fields used by the report and not yet resolved have their
			// dependencies refreshed.
			if (srd.containsField(sql) && !sql.isResolved())
			{
				try
				{
					sql.refreshDependencies();
				} catch (ReportDefinitionException rde)
				{
					throw new DataEngineException("JRC00000160", "", rde);
				}
			}
		}

	}
	
	
	private void recompileFormulas(boolean force) throws DataEngineException
	{

		IReportDefinition rd = reportDocument.getReportDefinition();
		
		// Collect all the formulas that need recompilation
		IFieldManager frm = rd.getFieldManager();
		
		//custom functions
		List formulasToCompile = new ArrayList();
		
		// Custom functions are collected first. A formula that uses one is then found in
		// fieldsToRecompile by needsRecompile and collected too.
		Iterator customFunctionIterator = frm.getCustomFunctionFields().iterator();
		while(customFunctionIterator.hasNext())
		{
			FormulaFieldDefinitionBase currentFormula = (FormulaFieldDefinitionBase)customFunctionIterator.next();
			collectFormulaForRecompile(currentFormula, force, formulasToCompile);
		}
			
		//record selection
		collectFormulaForRecompile(rd.getRecordSelectionFormula(), force, formulasToCompile);
			
		//group selection
		collectFormulaForRecompile(rd.getGroupSelectionFormula(), force, formulasToCompile);

		//display string
		collectFormulaForRecompile(rd.getViewTimeRecordSelectionFormula(), force, formulasToCompile);

		//sort function
		collectFormulaForRecompile(rd.getSavedDataSelectionFormula(), force, formulasToCompile);
	
		//the formula fields
		int count = frm.countFormulaFields(false, true /* suppressed */);
		for (int i = 0; i < count; i++)
		{
			FormulaFieldDefinitionBase currentFormula = frm.getFormulaFieldAt(i, false, true);
			collectFormulaForRecompile(currentFormula, force, formulasToCompile);
		}

		if(formulasToCompile.size() > 0)
		{

			if (logger.isInfoEnabled())
			{
				logger.info("Need to recompile formulas, the number of formulas needed to recompile is " + formulasToCompile.size());
			}
			
			NullReportFormulaContext frc = getReportDocument().getNullFormulaContext();
			
			try
			{
				rd.evaluateFormulas(frc, formulasToCompile.iterator());
			} catch (FormulaException e)
			{
				logger.error("Formula error: recompile formulas failed", e);
				throw new DataEngineException("JRC00000161", "", e);
			}
		}
	}

	private void collectFormulaForRecompile(FormulaFieldDefinitionBase formula, boolean force, List fieldsToRecompile)
	{
		// Formulas not in the report definition, and null formula slots, are skipped.
		if (formula != null && needsRecompile(formula, fieldsToRecompile, force))
		{
			formula.markForRecompile();
			fieldsToRecompile.add(formula);
		}
	}

	/**
	 * Checks recursively if formula needs compilation.
	 * 
	 * @param fd
	 * @param fieldsToRecompile
	 * @param force - true => recompile even if the only change is string comparison mode
	 */
	private boolean needsRecompile(FormulaFieldDefinitionBase fd, List fieldsToRecompile, boolean force)
	{	
		if (!reportDocument.getReportDefinition().containsField(fd))
		{
			return false;
		}
		// A formula that depends on date/time, parameters, special variables or grouping level is
		// always recompiled. A string comparison dependency counts only when force is set, and a
		// formula already collected counts as well.
		if (!fd.isCodeValid()
				|| fd.dependsOnPrintDateTime()
				|| fd.dependsOnParameter()
				|| fd.dependsOnSpecialVar()
				|| fd.dependsOnGroupingLevel()
				|| force && fd.isStringComparisonDependent()
				|| fieldsToRecompile.contains(fd))
		{
			if (logger.isDebugEnabled())
			{
				logger.debug(fd.toString() + " needs recompile");
				if (fd.dependsOnPrintDateTime())
				{
					logger.debug("The formula depends on date time field");
				}

				if (fd.dependsOnParameter())
				{
					logger.debug("The formula depends on parameter field");
				}
				if (fd.dependsOnSpecialVar())
				{
					logger.debug("The formula depends on a constant special variable field");
				}
				if (fd.dependsOnGroupingLevel())
				{
					logger.debug("The formula depends on groupingLevel");
				}
				if (force && fd.isStringComparisonDependent())
				{
					logger.debug("String comparison is changed and the formula depends on string comparison");
				}
			}
			return true;
		}
		// Otherwise a formula needs recompiling when any of its formula operands does. The check
		// recurses through the operand tree.
		Iterator iterator = fd.getFormulaInfo().getOperandFields().iterator();
		while (iterator.hasNext())
		{
			FieldDefinition currentFieldDefintion = (FieldDefinition) iterator.next();
			if (currentFieldDefintion instanceof FormulaFieldDefinitionBase && needsRecompile((FormulaFieldDefinitionBase) currentFieldDefintion, fieldsToRecompile, force))
			{
				if (logger.isDebugEnabled())
				{
					logger.debug(fd.toString() + " needs recompile");
					logger.debug("One of the operands: " + currentFieldDefintion.toString() + " needs recompile");
				}
				return true;
			}
		}
		return false;
	
	}

	public void verifyDatabase(boolean verifyAll, boolean replaceFields ) throws DataEngineException, LogonFailureException, QueryEngineException
	{
        throw new UnsupportedOperationException();
	}

	boolean applyReportParameters(ViewKey viewKey) throws DataEngineException
	{
		return coordinator.applyReportParameters(viewKey);
	}

	
	/**
	 * Call this method before the document is saved, to remove stale data
	 * sources and finalize the remaining ones.
	 * 
	 * @throws SaveLoadException
	 */
	@Override
	public void saveAllData() throws SaveLoadException
	{
		
		if (reportDocument.isRoot())
		{
			// Stale sources are removed before the remaining ones are finalized. Only after both
			// do the states of every document get cleared and the coordinator reset.
			removeStaleDataSources();
			
			try
			{
				finalizeDataSources();
			}
			catch (DataEngineException e)
			{
				throw new SaveLoadException("JRC99999999", "", e);	
			}

			// reset the data source states
			clearDataSourceStates();
			coordinator.resetAfterSave();

		}
		
	}

	void handleViewChange(ReportDataSource view) throws DataEngineException, MissingParameterValuesException
	{
		if (coordinator.handleReportChange(view))
		{
			invalidateData();
		}
	}

	void updateViewState(ReportDataSource view) throws DataEngineException, MissingParameterValuesException
	{
		handleViewChange(view);
		
		coordinator.refreshParameterValues();
	}

	
	@Override
	public void refreshDataSources()
	{
		for (int i = 0; i < dataSources.size(); i++)
		{
			ReportDataContext dataSource = dataSources.get(i);
			dataSource.handleNoChange();
			// Read-only documents keep the directory entries their sources already had.
			if (!reportDocument.isSavingCopy())
			{
				dataSource.setDirectoryEntry(reportDocument.getDirectory());
			}
		}
		
		//clear gridProvider
		getValueGridHandler().clear();
	}

	/**
	 * Handle changes after reading a new view context.
	 * 
	 * Crosstabs and analysis objects whose grids are affected by the
	 * change are invalidated; a primary change or a reset clears the grids.
	 * 
	 * @param cs
	 * @param state
	 */

	private void handleReportChanges(ContextStateChange cs, RDPStateChange state)
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Data Source Manager handling report changes");
		}
		// A primary change resets the grids before clearing the object instances.
		if (cs.hasPrimaryChange())
		{
			//clear the grid first and then the OIM.
			getValueGridHandler().reset();
			((ObjectInstanceManager) getObjectInstanceManager()).clearInstances();
		}

		if (cs.isReset())
		{
			getValueGridHandler().removeAll();
		}

		//check if there are any crosstab objects that are changed
		if (state.getCrossTabCount() > 0)
		{
			if (logger.isInfoEnabled())
			{
				logger.info("Handle crosstab changes. " + state.getCrossTabCount()
						+ " crosstab objects are changed");
			}

			int crossTabCount = state.getCrossTabCount();
			for (int i = 0; i < crossTabCount; i++)
			{
				CrossTabObject cto = state.getCrossTab(i);

				getValueGridHandler().removeForObject(cto);
			}
		}

		//check if there are any analysis objects that are changed
		if (state.getAnalysisCount() > 0)
		{
			if (logger.isInfoEnabled())
			{
				logger.info("Handle analysis object changes. " + state.getAnalysisCount()
						+ " analysis objects are changed");
			}

			int analysisCount = state.getAnalysisCount();
			for (int i = 0; i < analysisCount; i++)
			{
				AnalysisObject ao = state.getAnalysisObject(i);

				// Changed analysis objects also lose their instances. Crosstabs and analysis
				// object images only have their grids invalidated.
				getValueGridHandler().removeForObject(ao);
				((ObjectInstanceManager) getObjectInstanceManager()).removeInstancesFor(ao);
			}
		}

		// check if there are any analysis object images that are changed
		if (state.getOtherAnalysisCount() > 0)
		{
			if (logger.isInfoEnabled())
			{
				logger.info("Handle analysis object images changes. "
						+ state.getOtherAnalysisCount() + " analysis object images are changed");
			}

			int analysisCount = state.getOtherAnalysisCount();
			for (int i = 0; i < analysisCount; i++)
			{
				AnalysisObject ao = state.getOtherAnalysisObject(i);

				getValueGridHandler().removeForObject(ao);
			}
		}

		// the second pass can be changed if 
		// 1. report is reset or 
		// 2. the state change reports a second pass change
		if (cs.isReset() || state.isByteFlag())
		{
			if (logger.isInfoEnabled())
			{
				logger.info("Deleting second pass grids, sort order or group selection is changed.");
			}

			getValueGridHandler().removeNonCacheable();
		}

	}

	int getFormatDetailLevel(int areaGroupLevel)
	{
		/*
		 * This function determines what is the level that we need to format
		 * when refreshing the sections specified by the row. It figures out the
		 * lowest level that this refresh effects, and also the level that has
		 * fields on it. The number it returns simply indicates the maximum of
		 * the two level's.
		 */

		return computeFormatLevel(areaGroupLevel);
	}

	private int computeFormatLevel(int areaGroupLevel)
	{
		// The detail level is the group count plus one. With 2 groups it is 3, and the dependency
		// sets then have indexes 0 to 3.
		int detailLevel = ReportHelper.getGroupAreaPairs(reportDocument.getReportDefinition()).size() + 1;

		int formatLevel = findLowestAffectedLevel(areaGroupLevel);

		Set[] dependencySets = buildDependencySets();
		Map variableLevelMap = buildVariableLevelMap(dependencySets);

		//Walk the sections from the top down looking directly for the formatlevel.
		for (int i = 0; i <= formatLevel; i++)
		{
			formatLevel = Math.max(formatLevel, computeMaxLevel(i, dependencySets, variableLevelMap));
			
			if (formatLevel >= detailLevel)
			{
				//At this point we can be sure our refresh is as high as the detail level
				break;
			}

		}
		// Only subreports that have not reached the detail level also consider the dependency walk
		// in computeDependentLevel.
		if (formatLevel != detailLevel && !getReportDocument().isRoot())
		        formatLevel = Math.max(formatLevel, computeDependentLevel(dependencySets, variableLevelMap));

		if (logger.isDebugEnabled())
		{
			logger.debug("The detail level to format is " + detailLevel);
			logger.debug("The lowest level to format is " + formatLevel);
		}
		return formatLevel;

	}

	/**
	 * Find the lowest level that depends on the refreshing area.
	 * 
	 * @return The lowest affected level.
	 */
	private int findLowestAffectedLevel(int what)
	{
		
		IReportDefinition rd = reportDocument.getReportDefinition();
		
		List pairs = ReportHelper.getGroupAreaPairs(rd);
		int lowestLevel = pairs.size();

		// If the details are affected,
		// then it is bottom level.
		if (!rd.getDetailAreaPair().isAlwaysInvisible(what))
		{
			return lowestLevel + 1;
		}

		// Start testing upwards, looking for the first level that is affected.
		for (int i = lowestLevel; i > 0; i--)
		{
			AreaPair.GroupAreaPair currPair = (AreaPair.GroupAreaPair)pairs.get(i - 1);
			if (!currPair.isAlwaysInvisible(what))
			{
				return currPair.getNestingLevel();
			}
		}

		return 0;
	}

	/**
	 * Build the dependency sets, one for each level's sections.
	 *
	 */
	private Set<FieldDefinition>[] buildDependencySets()
	{
		IReportDefinition rd = reportDocument.getReportDefinition();
		int detailLevel = ReportHelper.getGroupAreaPairs(rd).size() + 1;

		// First build the arrays for holding the sets.
		// Position 0 is for the OUTER level sections,
		// position detailLevel is for the FOOTER sections,
		Set[] dependencySets = new HashSet[detailLevel + 1];
		for (int i = 0; i < dependencySets.length; i++)
		{
			dependencySets[i] = new HashSet();
		}
		DependencyFieldSetOptions dependencyFieldSetOptions = new DependencyFieldSetOptions();
		Iterator areaPairsIterator = rd.getAreaPairs().iterator();
		while (areaPairsIterator.hasNext())
		{
			AreaPair pair = (AreaPair) areaPairsIterator.next();
			Set set;
			if (pair.getAreaPairCode().isPage())
			{
				set = dependencySets[0];
			} else if (pair.getAreaPairCode().isDetail())
			{
				set = dependencySets[detailLevel]; // max level for FOOTER sections
			} else
			{
				set = dependencySets[pair.getNestingLevel()];
			}
			pair.collectDependencies(set, dependencyFieldSetOptions);
		}
		return dependencySets;
	}

	/**
	 * Build the Map of variable to level for each local variable in each
	 * SectionKey.
	 * 
	 * @param dependencySets
	 * @return
	 */
	private Map buildVariableLevelMap(Set[] dependencySets)
	{
		Map variableLevelMap = new HashMap();

		// Walk the sections, finding local var formulas
		int length = dependencySets.length;
		for (int i = 0; i < length; i++)
		{
			Iterator sectionIt = dependencySets[i].iterator();
			while (sectionIt.hasNext())
			{
				FieldDefinition sectionField = (FieldDefinition) sectionIt.next();

				if (!(sectionField instanceof FormulaFieldDefinition)
						|| sectionField.isConstant())
					continue;

				FormulaFieldDefinition ff = (FormulaFieldDefinition) sectionField;
				if (!ff.isVariableUser())
					continue;

				Set formulaVars = ff.getFormulaInfo().getVariables();

				Iterator formulaVarsIt = formulaVars.iterator();
				while (formulaVarsIt.hasNext())
				{
					FormulaVariable formulaVar = (FormulaVariable) formulaVarsIt.next();
					// Levels are scanned in ascending order, so a variable used at several levels
					// ends up mapped to the deepest one. For example, a variable seen at level 1
					// and at level 3 maps to 3.
					variableLevelMap.put(formulaVar, new Integer(i));
				}
			}
		}

		return variableLevelMap;
	}
	
	/**
	 * Compute the maximum level limit an area pair's fiels,
	 * can affect.
	 * 
	 * @param areaPairLevel the level of the area pair.
	 * @param dependencySets array of SectionKey dependency sets.
	 * @param variableLevelMap map of each variable found in a formula, to the level
	 * of the SectionKey it appears in.
	 * 
	 * @return int the level.
	 */
	private int computeMaxLevel(int areaPairLevel, Set[] dependencySets, Map variableLevelMap)
	{
		// variable to hold the max level found
		int maxLevel = areaPairLevel;

		Set secDepSet = dependencySets[areaPairLevel];

		Iterator secDepIt = secDepSet.iterator();
		while (secDepIt.hasNext())
		{
			// Get the field
			FieldDefinition sectionField = (FieldDefinition) secDepIt.next();

			maxLevel = Math.max(maxLevel, computeFieldLevel(maxLevel, sectionField, dependencySets, variableLevelMap));

		}
		
		return maxLevel;
	}

	/**
	 * Compute the max level limit a field is at.
	 * 
	 * @param fieldLevel the current level
	 * @param sectionField the field.
	 * @param dependencySets array of SectionKey dependency sets.
	 * @param variableLevelMap map of each variable found in a formula, to the level
	 * of the SectionKey it appears in.
	 * 
	 * @return fieldLevel
	 */

	private int computeFieldLevel(int fieldLevel, FieldDefinition sectionField, Set[] dependencySets, Map variableLevelMap)
	{
		// Fields that are neither formulas nor running totals, including a null source or
		// condition field, return fieldLevel unchanged.
		if (sectionField instanceof FormulaFieldDefinition)
		{
			if (!sectionField.isConstant())
			{
				FormulaFieldDefinition ff = (FormulaFieldDefinition) sectionField;

				Set variables = ff.getFormulaInfo().getVariables();
				Iterator varsIt = variables.iterator();
				// Iterate on all the variables of the formula
				// and save the maximum level of all of them.
				while (varsIt.hasNext())
				{
					FormulaVariable var = (FormulaVariable) varsIt.next();

					Integer levelNum = (Integer) variableLevelMap.get(var);
					// A formula reaches the deepest level at which any of its variables is used.
					if ((levelNum != null) && (levelNum.intValue() > fieldLevel))
					{
						fieldLevel = levelNum.intValue();
					}
				}
			} // end if not disabled
		} //end of  if it is FormulaFieldDefinition
		
		else if (sectionField instanceof RunningTotalFieldDefinition) 
		{
			RunningTotalFieldDefinition dsrtsf = (RunningTotalFieldDefinition) sectionField;
			
			// evaluate the source field
			fieldLevel = Math.max(fieldLevel, computeFieldLevel(fieldLevel, dsrtsf.getSourceField(), dependencySets, variableLevelMap));
			
			// evaluate the condition field
			fieldLevel = Math.max(fieldLevel, computeFieldLevel(fieldLevel, dsrtsf.getSecondField(), dependencySets, variableLevelMap));

			// evaluate the start condition
			RunningTotalCondition dsrtc = dsrtsf.getStartCondition();

			// Start and end conditions of area type 0, 1 or 3 push the level to the detail level
			// (group count plus one). Type 2 raises it to the condition's section level.
			switch (dsrtc.getConditionType().getCode()) 
			{
				case 0 :
				case 1 :
				case 3 :
					fieldLevel = reportDocument.getReportDefinition().getGroupCount() + 1;
					break;

				case 2 :
					fieldLevel = Math.max(fieldLevel, dsrtc.getGroupIndex());
					break;

				default :
					break;
			}
			
			dsrtc = dsrtsf.getEndCondition();

			// evaluate the end condition
			switch (dsrtc.getConditionType().getCode()) 
			{
				case 0 :
				case 1 :
				case 3 :
					fieldLevel = reportDocument.getReportDefinition().getGroupCount() + 1;
					break;

				case 2 :
					fieldLevel = Math.max(fieldLevel, dsrtc.getGroupIndex());
					break;

				default :
					break;
			}
			
		} // end of if RunningTotalSummaryField

		return fieldLevel;
	}

	private int computeDependentLevel(Set[] dependencySets, Map variableLevelMap)
	{
		// index of the highest level
		int detailLevel = dependencySets.length - 1;

		// Walk the sections in descending order. For every formula that has
		// dependencies, raise the format level to the formula's level and to
		// the level each of its dependencies reaches, stopping once the
		// highest level is found.
		int formatLevel = 0;

		// Sections are walked from the deepest level upwards. The walk returns as soon as a
		// dependency reaches the deepest index, because no higher result is possible.
		for (int i = detailLevel; i >= 0; i--)
		{
			Set secDepFields = dependencySets[i];
			Iterator secDepIt = secDepFields.iterator();
			while (secDepIt.hasNext())
			{
				FieldDefinition sectionField = (FieldDefinition) secDepIt.next();
				if (!(sectionField instanceof FormulaFieldDefinition))
				{
					continue;
				}
				if (sectionField.isConstant())
				{
					continue;
				}
				FormulaFieldDefinition ff = (FormulaFieldDefinition) sectionField;
				if (ff.hasSharedSideEffects())
				{
					Set dependencyFields = new HashSet();
					ff.collectInto(dependencyFields, new DependencyFieldSetOptions());

					//found a formula that depends on other fields.
					//try to increase the formatLevel
					//using the formula's level
					formatLevel = Math.max(formatLevel, i);
					
					//walk the dependencies, getting the highest level for the formatLevel
					Iterator dependecyFieldsIt = dependencyFields.iterator();
					while (dependecyFieldsIt.hasNext())
					{
						FieldDefinition dependecyField = (FieldDefinition) dependecyFieldsIt.next();
						formatLevel = Math.max(formatLevel, computeFieldLevel(i, dependecyField, dependencySets, variableLevelMap));
						if (formatLevel == detailLevel)
						{
							//found the highest level. break out
							return formatLevel;
						}
					}
					
				}
				
			}

		}

		//no more dependencies. All done.
		return formatLevel;
	}

	List getSavedSubreports(ReportDataContext dsm)
	{
		return getProcessingState().getSummaryInfos();
	}

	void onDiscard()
	{		
	}

	@Override
	public boolean isQueryInitialized()
	{
		return query.isSuspended();
	}

	void registerDataSource(ReportDataContext dataSource)
	{
		assert(dataSource != null);
		((List) dataSources).add(dataSource);
		((Map) dataSourceByKey).put(dataSource.getParameters().hashCode(), dataSource);
	}
	
	ReportDataContext findDataSourceByKey(DataSourceParameters key)
	{
		int key_hash = key.hashCode();
		// The map is keyed by the hash a source's state had when it was put, so a hit is checked
		// again against the current state. A stale or colliding entry is dropped, and the caller
		// falls back to the linear search in findMatchingDataSource.
		ReportDataContext dataSource = dataSourceByKey.get(key_hash);
		if (dataSource != null)
		{
			DataSourceParameters state_key = dataSource.getParameters();
			if ((key_hash == state_key.hashCode()) && key.equals(state_key))
			{
				return dataSource;
			}
			
			// the source was stored with the wrong hashcode.
			// or the hash matched but it wasn't the correct state
			dataSourceByKey.remove(Integer.valueOf(key_hash));		
		}
		return null;
	}
	
	private boolean isDataSourceReusable(ReportDataContext dsc) throws DataEngineException
	{
		ReportDocument subReportDocument = dsc.getReportDocument();
		// A data source owned by the root document is never handed to another key. Only subreport
		// sources can be reused.
		if (subReportDocument.isRoot())
		{
			return false;
		}
		if (!dsc.isInUse())
		{
			return true;
		}

		// first have the main report check if anyone has handler to this dataSource
		DataSourceManager dataSourceManager = (DataSourceManager) subReportDocument.getMainDocument().getDataSourceManager();
		int count = dataSourceManager.getDataSourceCount();
		for (int i=0; i < count; i++)
		{
			ReportDataContext mainDSC = (ReportDataContext) dataSourceManager.getDataSourceAt(i);
			// A referenced sub source is still in use if its main-report owner has not read past
			// it. Once its counter has reached the owner's total record count, it is not reused.
			if (mainDSC.containsSubSource(dsc) && dsc.getCounter() >= mainDSC.getTotalRecords())
			{
				return false;
			}
		}

		// then have the main report check if any view uses this dataSource
		for (ReportDataSource pv : (List<ReportDataSource>) (List) dataSourceManager.getViewManager().getViews())
		{
			if (pv.getDataSource() == dsc)
			{
				return false;
			}
		}
		
		return true;
	}
	
	private ReportDataContext findMatchingDataSource(DataSourceParameters key) throws DataEngineException
	{
		int key_hash = key.hashCode();
		int key_tc = key.hashCodeIgnoreNonDataParameters();
		ReportDataContext result = null;
		// An exact state match wins even after a compatible candidate has been found. Among
		// compatible sources, only the first one found is kept as the fallback.
		for (ReportDataContext dataSource : (List<ReportDataContext>) (List) dataSources)
		{
			DataSourceParameters state_key = dataSource.getParameters();
			if ((key_hash == state_key.hashCode()) && key.equals(state_key))
			{
				((Map) dataSourceByKey).put(key_hash, dataSource);
				return dataSource;
			}

			if (result != null)
			{
				// we have found one that can be reused, but continue looking for
				// one with an exact match
				continue;
			}
			
			// check for compatible data sources
			if (key_tc != state_key.hashCodeIgnoreNonDataParameters())
			{
				continue;
			}

			if (!isDataSourceReusable(dataSource))
			{
				continue;
			}
									
			result = dataSource;
		}
		
		if (result != null)
		{
			// The old entry is removed before updateState because updating the state changes its
			// hash. Left in place, the source would stay reachable under a key that no longer
			// matches it.
			dataSourceByKey.remove(Integer.valueOf(result.getParameters().hashCode()));

			// The processing plans are rebuilt and the cached data dropped only when updateState
			// reports a change. A reused source whose state already fits keeps its cache.
			if (result.updateState(key))
			{
				// rebuild the processing plans for the source
				try {
					getStateChangeHandler().bindRecord(result);
				} catch (CrystalException e) {
					throw new DataEngineException("JRC99999999",
							null, 
							DataEngineResources.getFactory(),
							"FailedToBuildProcessingPlans", //$NON-NLS-1$
							e);
				}
				result.invalidate();
			}

			((Map) dataSourceByKey).put(key_hash, result);

		}
		return result;
	}

	ReportDataContext shareDataSource(ReportDataContext ds)
	{
		RDPQuery qm = getQuery();
		
		DataSourceParameters ds_key = ds.getParameters();
		ReportDataContext matchingDS = null;
		
		for (ReportDataContext n : (List<ReportDataContext>) (List) dataSources)
		{

			if (ds == n)
				continue;

			DataSourceParameters n_key = n.getParameters();
			// A candidate must have a plan definition in the query, the same type code and a state
			// that matches. Sources whose plan is gone are never shared.
			if ((qm.getDefinition(n.getCaseId()) != null) && (ds_key.hashCodeIgnoreNonDataParameters() == n_key.hashCodeIgnoreNonDataParameters()) && ds_key.equals(n_key, false, false, true))
			{
				if (matchingDS == null)
				{
					// keep the first that matches
					matchingDS = n;
				}

				// A source whose first pass is complete is preferred and ends the search.
				// Otherwise the first match found is shared.
				if (n.isFirstPassComplete())
				{
					// first pass has been completed
					// reuse this data source
					matchingDS = n;

					// stop now
					break;
				}
			}
				
		}
		
		if (matchingDS != null)
		{
			if (matchingDS.hasRecordProvider())
			{
				try
				{
					matchingDS.refreshInBackground();
				}
				catch (LogonFailureException e)
				{
					throw new GeneralException("JRC99999999",
							null, 
							e);
				}
				catch (DataEngineException e)
				{
					throw new GeneralException("JRC99999999",
							null, 
							e);
				}
			}

			// The shared source supplies the data, so the caller's own record provider is dropped.
			// The caller is expected to use the returned source instead of ds.
			if (ds.hasRecordProvider())
			{
				// drop the record provider of the shared data source
				ds.setRecordProvider((IRecordProvider)null);
			}
		}

		return matchingDS;
	}
	
	ReportDataContext getOrCreateDataSource(DataSourceParameters key, boolean create) throws DataEngineException
	{
		// look up the data source by its key
		ReportDataContext dataSource = findDataSourceByKey(key);
		if (dataSource != null)
		{
			return dataSource;
		}

		// look up the data source by matching.
		dataSource = findMatchingDataSource(key);
		if (dataSource != null)
		{
			return dataSource;
		}
		
		if (!create)
		{
			return null;
		}

		if (logger.isInfoEnabled())
		{
			logger.info("Fetching new Subreport DataSource: " + key.getReportDocument().toString());
			if (logger.isDebugEnabled()){
				logger.debug("Key:");
				logger.debug("DSParameter: " + key.toString());
				logger.debug("Suitors: ");
				if (key.getDrillDownParameters() == null 
				&& key.getDataSourceGroupPath().getGroupLevel() != 0)
				{
					// Root DS, in a Drilldown case we do not need to search through the entire cluster:
				} else
				{
					for (ReportDataContext ds : (List<ReportDataContext>) (List) dataSources)
					{
				  	  	DataSourceParameters strKey=ds.getParameters();
				  	  	logger.debug("DSParameters " +strKey.toString());
					}
				}
			}
		}
		
		return createDataSource(key);
	}
	
	ReportDataContext getDataSource(DataSourceParameters key) throws DataEngineException
	{
		return getOrCreateDataSource(key, false);
	}
	
	/**
	 * Creates a data source context that will fetch the required data.
	 * A drilldown context is created from a parent data source.
	 * 
	 * @param key Identifies the type of data and parameter values required
	 * 
	 * @return the data source context
	 */
	
	public ReportDataContext createDataSource(DataSourceParameters key) throws DataEngineException
	{		
		if (logger.isInfoEnabled())
			logger.info("Creating new data source");

		assert(key != null);

		/*
		 * Check if we have to create a subquery 
		 */
		GroupPath gp = key.getDataSourceGroupPath();
		// A group level of 0 gives a standalone data source. Any deeper level is a drilldown that
		// reads from a parent source.
		boolean subquery = ( gp.getGroupLevel() != 0);

		boolean can_alert = key.isAlertDataSourceParameters();

		// The stored source gets its own DataSourceParameters instance built from key. The
		// setParentKey and resetSubreportKey calls below change this instance, not the caller's
		// key.
		DataSourceParameters cloned_key = new DataSourceParameters(key);
		
		// If not a subquery then we create a new data source 
		if (!subquery)
		{
			if (logger.isDebugEnabled())
			{
				if (can_alert)
				{
					logger.debug("Create an alert data source");
				}
				else
					logger.debug("Create a regular data source");
			}

			ReportDataContext dsm = new ReportDataContext(this, cloned_key, reportDocument.getDirectory());

			registerDataSource(dsm);
			return dsm;
		}
		
		// Otherwise we create a subquery fetching data from parent data source
		if (logger.isDebugEnabled())
			logger.debug("Create a drilldown data source");

		// find the parent data source.
		ReportDataContext parentDataSource = findDrilldownSource(key);
		
		if (parentDataSource == null)
		{
			/*
			 * we couldnt find the data source  search for one that is more general (parent)
			 */
			cloned_key.setDrillDownParameters(null);
			cloned_key.removeReportAlerts();

			if (logger.isDebugEnabled())
				logger.debug("Create parent data source");

			parentDataSource = createDataSource(cloned_key);
			
			assert(parentDataSource != null);
		}
		
		ReportDataSource view = getViewManager().findViewForSource(parentDataSource);
		ViewKey viewKey = null;
		if (null != view)
		{
		    viewKey = view.getViewDefinition();
		}
		// The parent must be checked, and its first pass finished, before a sub source is cut from
		// it. A parent with no records is rejected.
		checkDataSource(parentDataSource, viewKey);

		if (!parentDataSource.isFirstPassComplete())
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Root data source has not finished first pass yet.");
			}
			try
			{
				parentDataSource.refreshInBackground();
			}
			catch (LogonFailureException e)
			{
				throw new DataEngineException("JRC00003147", null, e);
			}
		}

		// a drilldown view needs records in the parent data source
		if (parentDataSource.getRecordCount() == 0)
		{
			logger.error("There are no records in the root data source, not allow drilldown views to be created");
			throw new DataEngineException("JRC00000170", "", DataEngineResources.getFactory(), "FailedToCreateDataSource");
		}
		
		// now we got a parent data source, create a new one based on that parent data source
		ReportDataContext dsm = parentDataSource.createSubSource(gp, key);
		
		registerDataSource(dsm);
		return dsm;
	}

	/**
	 * The record layout written here must mirror loadQueries exactly: start marker 6600, then the
	 * coordinator's queries, then the 6520 query index record, then end marker 6601.
	 */
	@Override
	public void storeQueries(ITslvOutputRecordArchive archive) throws SaveLoadException
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Storing queries in data source manager");
		}
		
		// Mark the start of the queries
		int format = 3072;
		archive.startRecord(6600, format, 0);
		archive.endRecord();

		// store queries
		coordinator.saveState(archive);

		// the main design used by the first pass
		writeQueryId(archive);
		
		// Mark the end of the queries
		archive.startRecord(6601, format, 0);
		archive.endRecord();
	}
	
	/**
	 * Save the data sources to the document stream.
	 */
	@Override
	public void store() throws SaveLoadException
	{
		// The write order must match readDataSources: header 6000 holding savedIndex and the
		// source count, then the processing state, then one block per source, then the coordinator
		// state, then end marker 6001.
		ITslvOutputRecordArchive archive = createArchiveWriter();
		int format = 3072;
		try
		{
			archive.startRecord(6000, format, 4);
			archive.storeInt32(savedIndex);
			archive.storeInt32(dataSources.size());
			archive.endRecord();
			getProcessingState().writeState(archive);

			for (ReportDataContext dataSource : (List<ReportDataContext>) (List) dataSources)
			{
				dataSource.saveState(archive);
			}

			// store coordinated state
			coordinator.saveCoordinatorState(archive);
			
			archive.startRecord(6001, format, 0);
			archive.endRecord();
		}
		finally
		{
			archive.close();
		}
	}

	@Override
	public void loadQueries(ITslvInputRecordArchive archive) throws SaveLoadException
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Loading queries in data source manager");
		}
		archive.loadNextRecord(6600, 3072, 6601);
		archive.skipRestOfRecord();

		// retrieve queries
		coordinator.loadState(archive);
		
		// the main design used by the first pass
		readQueryId(archive);

        // Release the marker record.
		archive.loadNextRecord(6601, 3072, 6601);
		archive.skipRestOfRecord();
	}
	
	/**
	 * Load the data sources from the document stream.
	 */
	@Override
	public void load() throws SaveLoadException
	{
		StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
		ITslvInputRecordArchive archive = openArchiveReader(options);

		// The encryption read from the stream is kept, so a later store() writes the stream back
		// with the same settings.
		encryptionInfo = options.encryption;

		try
		{
			readDataSources(archive);
		}
		finally
		{
			archive.close();
		}
	}

	/**
	 * Load the data sources and the processing state.
	 * @param archive
	 * @throws SaveLoadException
	 */
	private void readDataSources(ITslvInputRecordArchive archive) throws SaveLoadException
	{
		archive.loadNextRecord(6000, 3072, 6001);
		
		savedIndex = archive.loadInt32();
		int count = archive.loadInt32();
		archive.skipRestOfRecord();
		
		getProcessingState().readState(archive);
		
		// The count comes from the header record. Each loaded source is indexed under the hash of
		// its state as loaded.
		for (int index = 0; index < count; index++)
		{
			ReportDataContext dataSource = ReportDataContext.loadDataSource(archive, encryptionInfo, reportDocument, null, this);
			((List) dataSources).add(dataSource);
			((Map) dataSourceByKey).put(dataSource.getParameters().hashCode(), dataSource);
		}
		
		coordinator.loadCoordinatorState(archive);
		
		// Release the marker record.
		archive.loadNextRecord(6001, 3072, 6001);
		archive.skipRestOfRecord();

		// Only the root finishes the loaded sources, because finishLoadedSources itself walks
		// every subreport document.
		if (reportDocument.isRoot())
		{
			finishLoadedSources();
		}
	}

	private ITslvOutputRecordArchive createArchiveWriter() throws SaveLoadException
	{
		try
		{
			return StreamBuilder.createEncryptedRecordArchive(reportDocument.getDirectory(), STREAM_NAME, 3072, getEncryptionInfo());
		}
		catch (IOException e)
		{
			logger.error(e);
			throw new SaveLoadException("JRC00000173", "", e);
		}
	}
	
	private ITslvInputRecordArchive openArchiveReader(StreamBuilder.StreamOptions options) throws SaveLoadException
	{
		try
		{
			DocumentEntry dse = (DocumentEntry) reportDocument.getDirectory().getEntry(STREAM_NAME);
			DocumentInputStream stream = new DocumentInputStream(dse);
			if (stream == null)
			{
				logger.error("Load data sources failed: invalid data source stream - failed to create data source stream");
				throw new SaveLoadException("JRC00000171", "", DataEngineResources.getFactory(), "InvalidDataSourceStream");
			}
			return StreamBuilder.readRecordArchive(stream, 3072, 3072, options);
		}
		catch (IOException ex)
		{
			logger.error("Load data sources failed: invalid data source stream - failed to read data from data source stream");	
			throw new SaveLoadException("JRC00000172", "", DataEngineResources.getFactory(), "InvalidDataSourceStream", ex);
		}
	}

	private void writeQueryId(ITslvOutputRecordArchive archive) throws SaveLoadException
	{
		// write the master design query ID
		archive.startRecord(6520, 3072, 4);
		archive.storeInt32(coordinator.indexOfQuery(query));
		archive.endRecord();
	}
	
	private void readQueryId(ITslvInputRecordArchive archive) throws SaveLoadException
	{
		// read the master design query ID
		archive.loadNextRecord(6520,
                3072, 8001);
        int index = archive.loadInt32();
        archive.skipRestOfRecord();
        // The index written by writeQueryId is resolved through the coordinator. A missing query
        // fails the load instead of leaving query null.
        query = coordinator.getQueryAt(index);
        if (query == null)
        {
        	assert(false);
        	throw new SaveLoadException("JRC00003148", "", DataEngineResources.getFactory(), "NullRDPQuery");
        }
	}

	private void finishLoadedSources() throws SaveLoadException
	{
		for (ReportDataContext dataSource : (List<ReportDataContext>) (List) dataSources)
		{
			dataSource.ensureSavedData();
		}
		for (Document doc : reportDocument.getSubDocuments())
		{
			DataSourceManager mgr = (DataSourceManager) ((ReportDocument)doc).getDataSourceManager();
			mgr.finishLoadedSources();
		}
	}
	
	@Override
	public IDataSourceManager createSessionDataSourceManager(IDFSession newSession)
	{
		return new DataSourceManager(newSession);
	}
	
	@Override
	public void invalidateData()
	{
		stale = true;
		reportDocument.invalidateCache();
		
		for (Document doc : reportDocument.getSubDocuments())
		{
			ReportDocument subReportDocument = (ReportDocument)doc;
			subReportDocument.getDataSourceManager().invalidateData();
		}

	}
	
	@Override
	public void resetState()
	{
		stale = true;
		
		if (query != null)
			query.commitPlans();
		
		coordinator.releaseDataSources();
	}

	@Override
	public boolean needsProcessing()
	{
		return stale;
	}

	@Override
	public TempFileManager2 getTempFileManager()
	{
		return coordinator.getTempFileManager();
	}

	@Override
	public IDataSource getDataSourceAt(int index)
	{
		return (IDataSource) dataSources.get(index);
	}

	@Override
	public int indexOfDataSource(IDataSource dataSource)
	{
		int index = dataSources.indexOf(dataSource);
		assert(index >= 0);
		return index;
	}

	@Override
	public boolean hasDataSources()
	{
		return dataSources.size() > 0;
	}

	@Override
	public int getDataSourceCount()
	{
		return dataSources.size();
	}
	
	@Override
	public boolean hasAnyDataSource()
	{
		return getDataSourceCount() > 0;
	}

	void setParameters(Collection<ViewKey> parameters) throws SaveLoadException
	{
		coordinator.setUpViewStates(parameters);
	}
	
	ViewManager getViewManager()
	{
		return coordinator.getParameterEntries();
	}

	QueryManager getQueryManager()
	{
		return coordinator.getQueryManager();
	}
	
	public QueryDataSourceManager getQueryDataSourceManager()
	{
		return coordinator.getQueryDataSourceManager();
	}
	
	QueryPlanRegistry getStateChangeFactory()
	{
		return coordinator.getValueStore();
	}

	public EncryptionInfo getEncryptionInfo()
	{
		return encryptionInfo;
	}

	@Override
	public IParameterManager getParameterManager()
	{
		return coordinator.getParameterManager();
	}

	public void resetDataSources(boolean andRelatedDocuments)
	{
		reportDocument.setLocaleName("");
		int count = dataSources.size();
		for (int i = 0; i < count; ++i)
		{
			ReportDataContext dataSource = dataSources.get(i);
			dataSource.invalidate();
		}
		coordinator.releaseResources();
		if (andRelatedDocuments)
		{
			for (Document doc : reportDocument.getSubDocuments())
			{
				((DataSourceManager) ((ReportDocument)doc).getDataSourceManager()).resetDataSources(false);
			}
		}
		// Resetting the processing state before resetState leaves this document with no pending
		// change information.
		if (processingState != null)
			processingState.reset();
		resetState();
	}

	private void clearDataSourceStates()
	{
		int count = dataSources.size();
		for (int i = 0; i < count; ++i)
		{
			ReportDataContext dataSource = dataSources.get(i);
			dataSource.getParameters().makeValid(false, null, null);
		}
		// The recursion reaches every descendant, since each subreport manager recurses in turn.
		clearDataSourceStatesRecursive();
	}

	private void clearDataSourceStatesRecursive()
	{
		for (Document doc : reportDocument.getSubDocuments())
		{
			((DataSourceManager) ((ReportDocument)doc).getDataSourceManager()).clearDataSourceStates();
		}
	}

	@Override
	public boolean checkSavedDataChanges(boolean force) throws ReportDefinitionException
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Checking for saved data changes before saving");
		}
		
		assert(reportDocument.isRoot());
		
		// check if parameter were changed
		coordinator.removeForeignParameterEntries();
		if (coordinator.isParameterRefreshNeeded())
		{
			if (logger.isInfoEnabled())
			{
				logger.info("Report parameters is changed");
			}

			try
			{
				coordinator.refreshReportParameters();
			}
			catch (CrystalRuntimeException e)
			{
				// If refreshing the parameters fails at runtime, the invalid queries are removed
				// and the check continues instead of failing.
				coordinator.removeInvalidQueries();
			}
		}

		// we want to handle all data sources associated with all views
		List viewsForDocument = getViewManager().getViews();
		if (viewsForDocument.size() == 0)
		{
			return false;
		}
		
		// apply the saved data to every view; stop at the first view without saved data
		boolean hasSavedData = true;
		// Every view must accept its saved data. The first view that does not ends the loop, and
		// finishing and refreshing are then skipped.
		for (ReportDataSource view : (List<ReportDataSource>) viewsForDocument)
		{
			ReportDocument rd = view.getReportDocument();
			assert(rd != null);
			DataSourceManager dsm = (DataSourceManager)rd.getDataSourceManager();
			assert(dsm != null);
			hasSavedData = dsm.applySavedData(view, force);
			if (!hasSavedData)
			{
				break;
			}
		}
		if (hasSavedData)
		{
			finishSaving();
			refreshSavedData();
		}
		
		return hasSavedData;
	}
		
	@Override
	public void refreshSavedData()
	{
		finishSavedDataConversion(true);
	}
	
	@Override
	public void finishConversion()
	{
		finishSavedDataConversion(false);
	}

	private void finishSavedDataConversion(boolean andRelatedDocuments)
	{
		WorkerProgress progressMonitor = reportDocument.getWorkerProgress();
		progressMonitor.checkCancelled();

		Object previousSet = progressMonitor.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY,
				new LocalizableMessage(DataEngineResources.getFactory(), "finishingSavedDataConversion", new Object[0])); //$NON-NLS-1$
		try
		{
			// discard the cached data of data sources without saved data
			for (ReportDataContext dataSource : (List<ReportDataContext>) (List) dataSources)
			{
				// Cached data is discarded only for sources that carry no saved data: a source loaded
				// with its records is up to date (ensureSavedData). hasSavedData only tells whether
				// the source has drill-down parameters.
				if (!dataSource.isFirstPassComplete())
				{
					dataSource.discardCachedData();
				}
			}

			// repeat for all subreports
			if (andRelatedDocuments)
			{
				for (Document doc : getReportDocument().getSubDocuments())
				{
					ReportDocument rd = (ReportDocument)doc;
					DataSourceManager dsm = (DataSourceManager)rd.getDataSourceManager();
					dsm.refreshSavedData();
				}
			}
		}
		finally
		{
			progressMonitor.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, previousSet); //$NON-NLS-1$
		}
	}
	
	private boolean applySavedData(ReportDataSource view, boolean force)
	{
		try
		{
			ReportDataContext dataSource = view.getDataSource();
			// Without force, a view with no source or an unfinished first pass has no saved data
			// to apply. With force, the source is resolved and its first pass run.
			if (!force && (dataSource == null || !dataSource.isFirstPassComplete()))
			{
				return false;
			}

			if (force && dataSource == null)
			{
				dataSource = view.resolveDataSource();
			}
			assert(dataSource != null);

			// Formulas are compiled first, as before the other checks of a data source
			// (applyReportParameters): the saved records may be evaluated again below.
			recompileAll(getProcessingState().hasComparisonMethodChanged());
			checkDataSource(dataSource, view.getViewDefinition());

			if (!dataSource.isFirstPassComplete())
			{
				dataSource.refreshInBackground();
			}

			dataSource.updateTotalRecords();

			return processPageFormatting(view, force);
		}
		catch (DataEngineException e)
		{
			throw new GeneralException("JRC99999999",
					null, 
					e);
		}
		catch (LogonFailureException e)
		{
			throw new GeneralException("JRC99999999",
					null, 
					e);
		}
	}
	
	private boolean processPageFormatting(ReportDataSource view, boolean force)
	{
		try
		{
			assert(view.getReportDocument() == reportDocument);

			// we need to get the group path based on how deep this report was saved.
			IReportDefinition rd = reportDocument.getReportDefinition();
			IPageFormatterBase pagesFormatter = null;
			// Page formatting on demand applies only to the root document, when it requires page
			// formatting and the view still needs resolving.
			boolean didPageFormatting = (reportDocument.isRoot() && reportDocument.isCompactFormat() && view.needsResolve());
			if (rd.hasPageFormattingSpecificObjects() || didPageFormatting)
			{
				if (getPageFormatterHelper() == null)
				{
					assert(false): "Page formatter helper not available even though engine processing requires it."; //$NON-NLS-1$
					// A missing page formatter helper is reported as no saved data instead of an
					// exception.
					return false;
				}
				ReportDataContext dataSource = view.resolveDataSource();
				GroupPath gp = dataSource.getParameters().getDataSourceGroupPath();
				pagesFormatter = getPageFormatterHelper().createPageFormatter(rd, gp);
			}
	
			if (didPageFormatting)
			{
				assert(pagesFormatter != null);
				pagesFormatter.formatPage();
			}

			// format all the pages
			if (rd.hasPageFormattingSpecificObjects())
			{
				assert(pagesFormatter != null);
				// The page count is discarded. The call is kept for its effect of formatting all
				// pages.
				pagesFormatter.getPageCount();
			}
			else
			{
				if (rd.hasInstanceSpecificObjects())
				{
					DataProcessor2 dp = DataProcessor2.newDataProcessorForSaving(view);
					assert(dp!=null);
					dp.processReportForSaving();
				}
			}
		}
		catch (CrystalException e)
		{
			throw new GeneralException("JRC99999999",
					null, 
					e);
		}
		
		return true;
	}

	@Override
	public void finishPendingWork()
	{
		// the DataSourceManager only works with the root document
		if (!reportDocument.isRoot())
		{
			return;
		}

		// Only the root releases sub sources, and only the root's own data sources are visited.
		for (ReportDataContext dataSource : (List<ReportDataContext>) (List) dataSources)
		{
			dataSource.releaseSubSources();
		}
	}
	
	@Override
	public void registerDocument(ReportDocument rd)
	{
		ViewManager dvm = getViewManager();
		dvm.removeViewsFor(rd);
	}

	@Override
	public void dispose(boolean andRelatedDocuments)
	{
		if (reportDocument.isRoot())
		{
			ViewManager dvm = getViewManager();
			if (andRelatedDocuments)
			{
				dvm.clear();
			}
			else
			{
				dvm.closeAll();
			}
			
			// Deferred sources are released before stale ones are removed, so the stale pass sees
			// the final reference counts.
			flushDeferredSources();
			removeStaleDataSources();

		}
		assert(dataSources.isEmpty() && dataSourceByKey.isEmpty());
		
		// Coordinator resources are released before the subreports dispose, and resetState runs
		// last for every document.
		coordinator.releaseResources();

		for (Document doc : reportDocument.getSubDocuments())
		{
			((DataSourceManager) ((ReportDocument)doc).getDataSourceManager()).dispose(andRelatedDocuments);
		}

		resetState();
	}

	@Override
	public IDataSource getFirstDataSource()
	{
		if (!hasDataSources())
		{
			return null;
		}
		return (IDataSource) dataSources.get(0);
	}

	@Override
	public void closeAll()
	{
		coordinator.disposeAll();

		flushDeferredSources();
		
		// The loop ends only when release() removes the source from dataSources.
		while (dataSources.size() > 0)
		{
			ReportDataContext dsc = dataSources.get(0);
			dsc.release();
		}

		assert(dataSources.isEmpty() && dataSourceByKey.isEmpty());

		// for masterquery
		if (query != null)
			query.resetDesign();
	}


	@Override
	public RDPQuery getQuery()
	{
		return query;
	}

	int getSavedIndex()
	{
		return savedIndex;
	}
	
	void setSavedIndex(int index)
	{
		savedIndex = index;
	}
	
	public void setQuery(RDPQuery query)
	{
		// Setting the same query again keeps savedIndex. A different query must not be null,
		// because commitPlans is called on it.
		if (this.query == query)
		{
			return;
		}
		
		// reset the saved index when the query changes
		savedIndex = -1;

		this.query = query;

		this.query.commitPlans();

	}
	
	@Override
	public void setDesign(IDFDesign design)
	{
		if (query == null)
		{
			query = getQueryManager().createQuery(design);
		}
		else
		{
			query.setDesign(design);
		}
	}

	RDPProcessingState getProcessingState()
	{
		if (processingState == null)
		{
			if (logger.isInfoEnabled())
			{
				logger.info("Create new report state");
			}
			processingState = new RDPProcessingState(reportDocument
					.getReportDefinition());
		}
		return processingState;
	}
	
	DataReceiverFactoryCollection getDataReceiverFactories()
	{
		if (dataReceiverFactories == null)
		{
			dataReceiverFactories = new DataReceiverFactoryCollection();
		}
		return dataReceiverFactories;
	}

	private ReportDataContext findDrilldownSource(DataSourceParameters key)
	{
		// Alert matching applies only to a top-level alert key with no parent key and a drill
		// depth of 0. The first matching source is returned.
		boolean drilldownalert = (key.isAlertDataSourceParameters()==true && key.getDrillDownParameters()==null && key.getGroupLevel()==0);
				
		/*
		 * Search for an existing data source
		 */
		for (ReportDataContext source : (List<ReportDataContext>) (List) dataSources)
		{
			if (key.equals(source.getParameters(),
							true,	// subquery
							drilldownalert,
							false))
				return source;
		}
		return null;
	}

	ReportDataContext findDataSourceById(int planId)
	{
		/*
		 * Search for an existing data source
		 */
		for (ReportDataContext ds : (List<ReportDataContext>) (List) dataSources)
		{
			// The first source with the plan id is returned. Returns null when none has it.
			if (ds.getCaseId() == planId)
				return ds;
		}
		return null;
	}

	@Override
	public List<IReportParameters> getReportParameters()
	{
		List list = new ArrayList();
		ViewManager mgr = getViewManager();
		Iterator<ReportDataSource> it = mgr.getViews().iterator();
		
		while (it.hasNext())
		{
			ReportDataSource view = it.next();
			// One entry per view, in view manager order.
			list.add(view.getViewDefinition());
		}
		
		return list;
	}

	@Override
	public void releaseQuery()
	{
		if (query != null)
		{
			query.releaseRuntime();
		}
		resetState();
	}

	@Override
	public boolean canRefresh()
	{
		// a query that still has a runtime cannot be refreshed
		if (query != null && query.hasRuntime())
			return false;
		return true;
	}
	/**
	 * Returns the handler for the state changes of the report, creating it on first use.
	 */
	
	ContextPlanner getStateChangeHandler()
	{
		if(stateChangeHandler == null)
		{
			// The handler is created once from the state change factory and reused afterwards.
			stateChangeHandler = getStateChangeFactory().createPlanBuilder(this);
		}
		return stateChangeHandler;
	}
	
	@Override
	public DataSourceManagerCoordinator getCoordinator()
	{
		return coordinator;
	}
	
	@Override
	public void flushCoordinator()
	{
		coordinator.mergeQueriesIntoParent();
	}
	
	@Override
	public void setPageFormatterHelper(IPageFormatterHelper pageFormatterHelper)
	{
		coordinator.setPageFormatterHelper(pageFormatterHelper);
	}

	IPageFormatterHelper getPageFormatterHelper()
	{
		return coordinator.getPageFormatterHelper();
	}

	void removeDataSource(ReportDataContext dsc)
	{
		// Only unreferenced sources may be removed.
		assert(!dsc.isInUse());
		dataSources.remove(dsc);
		dataSourceByKey.remove(Integer.valueOf(dsc.getParameters().hashCode()));
	}

	void finishSaving() throws ReportDefinitionException
	{
		if (reportDocument.isRoot())
		{
			// Flush the dead sources.
			flushDeferredSources();
			// Deferred sources are flushed before stale sources are removed and the rest
			// finalized. The query data sources are flushed last.
			removeStaleDataSources();
			try
			{
				finalizeDataSources();
			}
			catch (DataEngineException e)
			{
				throw new ReportDefinitionException("JRC99999999", "", e);
			}
			coordinator.flushQueryDataSources();
		}
	}

	void removeStaleDataSources()
	{
		//		remove stale data sources
		Iterator iter = dataSources.iterator();
		while (iter.hasNext())
		{
			ReportDataContext dsc = (ReportDataContext) iter.next();
			if (!dsc.isInUse())
			{
				// The source is taken out of the list and the index before it is detached and
				// released.
				iter.remove();
				
				dataSourceByKey.remove(Integer.valueOf(dsc.getParameters().hashCode()));

				dsc.acquire();
				dsc.release();
			}
			else
			{
				// for the rest of the live datasources, remove 
				// any sub-sources that are not used by the subreports
				dsc.releaseOrphanSources();
			}
		}

		// handle all documents on the tree
		for (Document doc : reportDocument.getSubDocuments())
		{
			DataSourceManager mgr = (DataSourceManager) ((ReportDocument)doc).getDataSourceManager();
			mgr.removeStaleDataSources();
		}
	}

	void finalizeDataSources() throws DataEngineException
	{
		Iterator iter = dataSources.iterator();
		while (iter.hasNext())
		{
			ReportDataContext dsc = (ReportDataContext) iter.next();
			if (!dsc.isSubreportValid())
			{		
				if (dsc.isInUse())
 				{
 					// flush (but do not remove the datasource)
 					dsc.release();
 					// need to clear the views for this datasource as well
 					getViewManager().closeViewsForSource(dsc);
 					// the list may have changed, so restart the iteration
					iter = dataSources.iterator();
 				}
				else
				{
					// An unreferenced invalid source is only removed from both collections here
					// and is not released.
					iter.remove();		
					dataSourceByKey.remove(Integer.valueOf(dsc.getParameters().hashCode()));
				}
			}
			else
			{
				// for the rest of the live datasources, remove 
				// any invalid sub-sources
				dsc.releaseInvalidSources();
			}
		}

		// handle all documents on the tree
		for (Document doc : reportDocument.getSubDocuments())
		{
			DataSourceManager mgr = (DataSourceManager) ((ReportDocument)doc).getDataSourceManager();
			mgr.finalizeDataSources();
		}
	}

	void finishSubreportProcessing() throws DataEngineException
	{
		// release any dead subsources
		for (Document doc : reportDocument.getSubDocuments()) {
			DataSourceManager mgr = (DataSourceManager) ((ReportDocument)doc).getDataSourceManager();
			mgr.finishSubreportProcessing();
		}

		// Subreports are finished first. The root then removes its stale sources, while a
		// subreport defers sources it may reuse.
		if (reportDocument.isRoot())
		{
			removeStaleDataSources();
		}
		else
		{
			deferSubreportDataSources();
		}

		query.resetPending();
	}
	
	/**
	 * Releases the data sources of a subreport, keeping the ones that may be
	 * reused later in a deferred list.
	 */
	private void deferSubreportDataSources()
	{
		assert !reportDocument.isRoot();

		// A copy is iterated because release() can change dataSources while the loop runs.
		List oldSources = (List)((ArrayList) dataSources).clone();
		Iterator iter = oldSources.iterator();
		while (iter.hasNext())
		{
			ReportDataContext dsc = (ReportDataContext) iter.next();

			// Only a source with a use count of exactly 1 in a deferrable subreport is kept for
			// later reuse. Deferred sources stay in dataSources until flushDeferredSources
			// releases them.
			if (dsc.getUseCount() != 1 || !isDeferrableSubreport())
			{
				dsc.release();
			}
			else
			{
				// defer this data source so it can be reused later on
				((List) deferredDataSources).add(dsc);
			}
		}
	}

	/**
	 * Returns true when this subreport is linked to the main document
	 * and its data may be deferred.
	 * 
	 * @return
	 */
	private boolean isDeferrableSubreport()
	{
		if (!reportDocument.isRoot())
		{
			ReportDocument maindoc = reportDocument.getMainDocument();
			IReportDefinition mainrd = maindoc.getReportDefinition();
			
			SubreportObject subobj = mainrd.findSubreportObject(reportDocument);
			// Deferral needs a subreport object in the main report that is both linked to the main
			// report and marked data-deferrable.
			if (subobj != null && subobj.hasParameterFields() && subobj.requiresRecalc())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Releases the deferred data sources of this document and its child documents.
	 */
	private void flushDeferredSources()
	{
		for (ReportDataContext source : (List<ReportDataContext>) (List) deferredDataSources)
		{
			source.release();
		}
		deferredDataSources.clear();
		
		// flush any remaining sources for the sub documents
		int childCount = reportDocument.getSubDocuments().size();
		for (int i=0; i < childCount; ++i)
		{
			DataSourceManager dm = (DataSourceManager)reportDocument.getSubDocumentByIndex(i).getDataSourceManager();
			dm.flushDeferredSources();
		}
	}

	@Override
	public IDFSession getSession() 
	{
		return this.session;
	}
	
	@Override
	public IRDPProcessingState getReportProcessingState()
	{
		return getProcessingState();
	}
	
}

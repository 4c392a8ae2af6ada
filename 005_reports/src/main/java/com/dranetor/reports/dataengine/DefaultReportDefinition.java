package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.AbstractArea;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FormulaType;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.NamedListSource;
import com.dranetor.reports.reportdefinition.PersistableObject;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.reportdefinition.ReportOptions;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.dranetor.reports.queryengine.QueryException;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataSource;
import com.dranetor.reports.saveddata.SavedDataState;
import com.dranetor.reports.saveddata.analysis.ComparisonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Manages the data sources, the saved data state, the view states and the change trackers
 * of a report document.
 */
class DefaultReportDefinition implements PersistableObject
{


  /**
   * A reference to the ReportDocument2
   */
  private ReportDocument2 reportDocument;
  /**
   * the cache of the data sources.
   */
  private final List dataSources;
  /**
   * A tracker for object instance <-> object definition relationships.
   */
  private final ObjectInstanceRegistry viewStateManager;
  /**
   * A tracker for changed analysis objects.
   */
  private final AnalysisGridList analysisTracker;
  /**
   * A tracker for cross-tab changes, created on demand.
   */
  private CrossTabGridReader crosstabChanges;
  /**
   * The saved data state of the report, created on demand.
   */
  private SavedDataSource reportState = null;
  /**
   * A flag to indicate whether a new saved data state has to be created on the next check.
   */
  private boolean needsRefresh = true;
  private boolean changed = false;
  /**
   * The cache returned by <code>getSyncState()</code>.
   */
  private final com.dranetor.reports.common.files.ResultCache resultCache = new com.dranetor.reports.common.files.ResultCache();
  /**
   * The collection of view states, kept by the main document only.
   */
  private EntryCollection viewStateSet = null;
  /**
   * An object which implements the <code>EncryptionKey</code> interface used for encrypting and decrypting data.
   */
  private com.dranetor.reports.common.encryption.EncryptionKey encryptionKey = new com.dranetor.reports.common.encryption.EncryptionKey();


  /**
   * The parameter values of the attached report document.
   */
  private NamedListSource reportDataState;

  /**
   * Logger for logging data source information.
   */
  private static final Logger LOG;
  // initialize the data source logger
  static
  {
    LOG = Logger.getLogger("com.dranetor.reports.dataengine");
  }


  /**
   * Default constructor.
   */
  public DefaultReportDefinition()
  {
    dataSources = new ArrayList();
    viewStateManager = new ObjectInstanceRegistry();
    analysisTracker = new AnalysisGridList();
    crosstabChanges = null;
  }

  /**
   * Attaches the current data source manager to a report document.
   * @param reportDocument the report document
   */
  public void attach(ReportDocument2 reportDocument)
  {
    // attach must precede every call that uses reportDocument, since the constructor leaves it
    // null. Each attach creates new parameter values for the document.
    this.reportDocument = reportDocument;
    this.reportDataState = new ParameterValues(reportDocument);
  }

  /**
   * Returns the report document this data source manager attached to.
   * @return the report document this data source manager attaches to
   */
  ReportDocument2 getReportDocument()
  {
    return this.reportDocument;
  }

  /**
   * Returns the instance registry used to keep track of viewStates.
   */
  public ObjectInstanceRegistry getViewStateManager()
  {
    return viewStateManager;
  }

  public AnalysisGridList getAnalysisTracker()
  {
    return analysisTracker;
  }

  /**
   * Checks for data source changes. Recompiles the formulas that need it, handles the changes
   * of the saved data state and lets every data source restore its state from it.
   *
   * @param newState the data source whose parameters are validated when the report parameters changed
   * @param viewState the report parameters, or <code>null</code>
   * @throws DataEngineException if the saved data state fails
   */
  void checkDataSourceChanges(DataSource newState, ViewStateData viewState) throws DataEngineException
  {
    if(LOG.isInfoEnabled()) LOG.info("Checking for data source changes");
    // Check if parameters changed
    if(viewState!=null && parametersChanged(viewState))
    {
      if(LOG.isInfoEnabled()) LOG.info("Report parameters is changed");
      handleParameterChanges(newState, viewState);
    }

    boolean reportChanged = false;
    // reportState is dereferenced without a check, so createDataSource or flush must have created
    // it before this method runs.
    if(reportState.isComplete())
      reportChanged = true;

    // A subreport with data sources is always rechecked; the main document only when a refresh is
    // pending or the saved data state is complete.
    if(!dataSources.isEmpty() &&
       ((needsRefresh || reportChanged) || !this.reportDocument.isMainDocument()))
    {
      //invalidate the cached data
      ((ReportDefinition)reportDocument.getReportDefinition()).clearCache();

      // The saved data state's dirty flag is what tells recompileFormulas that the string
      // comparison option changed. The cache is cleared before recompiling.
      try
      {
        //recompile the formulas
        recompileFormulas(this.reportState.isDirty());

        // Without a pending refresh this empty state is the one passed on, forced only when the
        // saved data state is complete.
        SavedDataState state = new SavedDataState();
        if (this.needsRefresh)
        {
          // needsRefresh is cleared only after createState returns, so a SavedDataException leaves
          // it set and the next check tries again.
          state = this.reportState.createState(false, isDataInterfaceUsable());
          this.needsRefresh = false;
        }
        if( reportChanged )
        {
          state.setForced(true);
        }

        // an unchanged main document needs no handling
        if( !state.hasChanges() && this.reportDocument.isMainDocument() )
        {
          if(LOG.isInfoEnabled()) LOG.info("The document is main document, nothing has changed ");
          return;
        }

        handleReportChanges(state);

        boolean flg_restoreDone = false;
        Iterator dsIter = dataSources.iterator();

        // Every data source restores from the same state, in list order. createDataSource adds a
        // root before the alert or drilldown source built on it, so roots restore before their
        // dependants.
        while(dsIter.hasNext())
        {
          DataSource curDataSource = (DataSource) dsIter.next();
          curDataSource.restoreState(state);
          if (!flg_restoreDone)
          {
            flg_restoreDone = !(curDataSource.isGroupNode()
                || (curDataSource.hasState() && ! curDataSource.isOwnerNode()));
          }
        }
      }
      catch (SavedDataException ex)
      {
        LOG.error("Saved Data error: check for data source changes failed", ex);
        throw new DataEngineException(ex);
      }
    }
  }
  //checkDataSourceChanges

  /**
   * Recompiles the formulas which depend on date time or parameter fields, on the string
   * comparison option when it has changed, or on another formula that needs recompiling.
   * Formula fields are only checked when the report definition uses them.
   * @param flg_strCompChanged whether string comparison option has changed.
   * @throws DataEngineException if the formulas fail to recompile
   */
  void recompileFormulas(boolean flg_strCompChanged) throws DataEngineException
  {
    // reportDefinition object: top section in document
    ReportDefinition reportDefinition =
        (ReportDefinition)reportDocument.getReportDefinition();

    ReportObjectFactory dataSource = reportDefinition.getDataSource();
    // formulas scheduled for recompiling, in the order they were found
    List formulaDepTrace = new ArrayList();

    int formulaTypeNum = dataSource.getFormulaTypeCount();
    for(int ii=0; ii<formulaTypeNum; ii++)
    {
      FormulaType curFormula = dataSource.getFormulaType(ii);
      // Formula types are scanned before formula fields, so a field that uses a scheduled type
      // finds it in the trace.
      if(needsRecompile(curFormula,formulaDepTrace,flg_strCompChanged))
      {
        curFormula.invalidateCode2();
        formulaDepTrace.add(curFormula);
      }
    }

    int groupNdx = 1;
    // These flags must match those passed to getFormulaField below, so the count and the index
    // range agree.
    int formulaNum = dataSource.getFormulaFieldCount(false, true);
    for(int ii=0; ii<formulaNum; ii++)
    {
      FormulaUtil curFormula = dataSource.getFormulaField(ii,false,true);

      // evaluate formula only if it is in use (being part of the report definition)
      if(reportDefinition.usesField(curFormula))
      {
        if(needsRecompile(curFormula,formulaDepTrace,flg_strCompChanged))
        {
          curFormula.invalidateCode2();
          formulaDepTrace.add(curFormula);
        }
      }
    }


    if(formulaDepTrace.size()>0)
    {
      if(LOG.isInfoEnabled())
        LOG.info("Need to recompile formulas, the number of formulas needed to recompile is " + formulaDepTrace.size());

      {
        // Context for the recompile pass: invalidateCode answers true, needsErrorHandleCode and
        // stageTime answer false.
        FormulaEvaluationContext fec = new FormulaEvaluationContext()
        {
          public boolean invalidateCode()
          {
            return true;
          }

          public boolean needsErrorHandleCode()
          {
            return false;
          }

          public boolean stageTime()
          {
            return false;
          }
        };

        try
        {
          reportDefinition.evaluateFormulas(fec,formulaDepTrace.iterator());
        }
        catch(FormulaException formulaException)
        {
          LOG.error("Formula error: recompile formulas failed", formulaException);
          throw new DataEngineException(formulaException);
        }
      }

    }
  }
//recompileFormulas


  /**
   * Returns whether the formula needs to be recompiled.
   * @param curFormula the formula to check
   * @param formulaTrace the formulas already scheduled for recompiling
   * @param flg_strCompChanged whether the string comparison option has changed
   * @return whether the formula need to be recompiled
   */
  private boolean needsRecompile(FormulaType curFormula, List formulaTrace, boolean flg_strCompChanged)
  {
    // A formula already in the trace counts as needing recompile, so a dependant is scheduled
    // without walking that operand's own operands again. Other operand chains are followed
    // recursively.
    if( !curFormula.dependsOnDateTime() &&
        !curFormula.usesNullableFieldValue() &&
        !curFormula.usesRecordTimeFieldFlag() &&
        !(flg_strCompChanged && curFormula.dependsOnStringComparison()) &&
        !formulaTrace.contains(curFormula) )
    {
      // the formula itself is unchanged, so it needs recompiling only if one of its formula operands does
      Iterator operands = curFormula.getFormulaInfo().getOperandFields().iterator();
      while(operands.hasNext())
      {
        CellValue operand = (CellValue) operands.next();
        if(operand instanceof FormulaType && needsRecompile((FormulaType) operand,formulaTrace,flg_strCompChanged))
        {
          if(LOG.isDebugEnabled())
          {
            LOG.debug(curFormula.toString() + " needs recompile");
            LOG.debug("One of the operands: " + operand.toString() + " needs recompile");
          }
          return true;
        }
      }
      return false;
    }

    if(LOG.isDebugEnabled())
    {
      LOG.debug(curFormula.toString() + " needs recompile");
      if(curFormula.dependsOnDateTime())
        LOG.debug("The formula depends on date time field");
      if(curFormula.usesNullableFieldValue())
        LOG.debug("The formula depends on parameter field");
      if(curFormula.usesRecordTimeFieldFlag())
        LOG.debug("The formula depends on parameter field");
      if(flg_strCompChanged && curFormula.dependsOnStringComparison())
        LOG.debug("String comparison is changed and the formula depends on string comparison");
    }
    return true;
  }
//needsRecompile


  /**
   * Verifies the database of the report. When the data interface reports a change, the data
   * sources are reset and the document is marked as changed. The subreports are always verified.
   *
   * @param dbCheckRequired passed to the data interface when resynchronizing the tables
   * @param subreportFlag passed on to the verification of the subreports
   * @param autoSyncFields not used
   * @param skipDISearch passed to the data interface when resynchronizing the tables
   * @throws DataEngineException if the verify database operation fails.
   */

  public void verifyDatabase(boolean dbCheckRequired,
                             boolean subreportFlag,
                             boolean autoSyncFields,
                             boolean skipDISearch) throws DataEngineException
  {
    if(LOG.isInfoEnabled())
      LOG.info("Verifying database");

    // get the report definition object
    ReportDefinition reportDefinition = (ReportDefinition) reportDocument.getReportDefinition();

    // invalidate the cache.
    reportDefinition.invalidate();

    // get the data interface for the report.
    DataInterface di = reportDefinition.getDataSettings();

    int ndxInSearchTableVector = -1;
    boolean useOpenViewsCache = false;
    DataInterface.ChangeFlags changeFlags = di.new ChangeFlags();
    try
    {
      // Failures of resyncTables are only logged; verification goes on with whatever flags were
      // set before the failure.
      di.resyncTables(dbCheckRequired, changeFlags, null, ndxInSearchTableVector, useOpenViewsCache,skipDISearch);
    }
    catch(DataInterfaceException dbInterfaceException)
    {
      LOG.error ("DataInterface error: verify database failed.");
    }
    catch(QueryException queryException )
    {
      LOG.error("QueryEngine error: verify database failed.");
    }

    // the flags are read even if the resynchronization failed
    boolean changed;
    // Any non-zero change flag or a table change counts as a database change.
    if(changeFlags.changeFlags == 0 && !changeFlags.tablesChanged)
    {
      changed = false;
    }
    else
    {
      changed = true;
      if(LOG.isDebugEnabled())
        LOG.debug("Verify database: change detected. Report may be not be shown correctly.");
    }

    // The report's data source is activated whether or not a change was found.
    reportDefinition.getDataSource().setActive(true);

    //if database has changed then reset the data sources.
    if (changed)
    {
      // With recursion on, the reset also reaches the data sources of the subreports.
      DefaultReportDefinition dataSourceManager =
          (DefaultReportDefinition) reportDocument.getSavedDataManager();
      dataSourceManager.resetDataSources (true);

      reportDocument.markChanged(true);
    }

    int numberofSubReports = reportDocument.getSubreportCount();
    // Each subreport is verified with dbCheckRequired true and skipDISearch false whatever this
    // call received; only subreportFlag is passed on.
    for(int ii=0; ii<numberofSubReports; ii++ )
    {
      ((DefaultReportDefinition) reportDocument.getSubreport(ii).getSavedDataManager()).verifyDatabase(true, subreportFlag, false, false);
    }

    // finishVerify runs only after all subreports are verified.
    reportDefinition.finishVerify();

    if(LOG.isInfoEnabled())
      LOG.info("End verifying database");
  }
  //verifyDatabase
  /**
   * Returns whether the report parameters are no longer valid.
   * @param viewState the report parameters, may be <code>null</code>
   * @return <code>true</code> if the report parameters are not valid, <code>false</code> if they are
   * valid or <code>null</code>
   */
  boolean parametersChanged(ViewStateData viewState)
  {
    if(viewState==null)
      return false;

    if(!viewState.isValid())
    {
      if(LOG.isInfoEnabled())
        LOG.info("Report parameters is not valid");
      // Invalid parameters are what counts as changed here.
      return true;
    }
    return false;
  }
//parametersChanged


  /**
   * Handles any necessary changes in parameter values.
   * @param newState the data source whose parameters are validated
   * @param viewState the report parameters
   */
  void handleParameterChanges(DataSource newState, ViewStateData viewState)
  {
    if(LOG.isInfoEnabled())
      LOG.info("Handling report parameters changes");

    if(viewState!=null && newState != null)
    {
      if(LOG.isInfoEnabled())
        LOG.info("Validating report parameters");
      // The report parameters are synchronized before the data source's items are refreshed
      // against them.
      viewState.synchronize();

      if( newState!=null)
      {
        if(LOG.isInfoEnabled())
          LOG.info("Validating the parameters of the dataSource");
        newState.getState().refreshItems(false,null,viewState);
      }

    }
    else
    {
      if(LOG.isInfoEnabled())
        LOG.info("Both report parameters and data source are null, nothing changed");
    }

  }
//handleParameterChanges

  /**
   * Handle report changes.
   * @param state the snapshot of current data source
   */
  private void handleReportChanges(SavedDataState state)
  {
    if(LOG.isInfoEnabled())
      LOG.info("Data Source Manager handling report changes");

    // Hidden analysis entries are removed before the changed objects below are added.
    if(state.isStructureChanged())
    {
      getAnalysisTracker().removeHidden();
    }

    boolean hiddenRemoved = false;

    if(state.getRecordCount()>0)
    {
      if(LOG.isInfoEnabled())
        LOG.info("Handle crosstab changes. " + state.getRecordCount() +
            " crosstab objects are changed");
      int len = state.getRecordCount();
      for(int ii=0; ii<len; ii++)
      {
        CrossTabObject cto = state.getRecord(ii);
        // The registry entries of each changed cross-tab are removed before the cross-tab tracker
        // handles it.
        viewStateManager.removeCrossTabByDefinition(cto, hiddenRemoved);
        getCrosstabChanges().handleCrossTabChange(cto);
      }
    }

    if(state.getFormulaCount()>0)
    {
      if(LOG.isInfoEnabled())
        LOG.info("Handle analysis object changes. " + state.getFormulaCount() +
            " analysis objects are changed");
      int len = state.getFormulaCount();
      for(int ii=0; ii<len; ii++)
      {
        AbstractArea analysisObject = state.getFormula(ii);
        analysisTracker.add(analysisObject);
        viewStateManager.removeByDefinition(analysisObject, hiddenRemoved);
      }
    }
    if(state.getSummaryCount()>0)
    {
      if(LOG.isInfoEnabled())
        LOG.info("Handle analysis object images changes. " + state.getSummaryCount() +
            " analysis object images are changed");
      int len = state.getSummaryCount();
      for(int ii=0; ii<len; ii++)
      {
        AbstractArea instanceOrDefinition = state.getSummary(ii);
        analysisTracker.add(instanceOrDefinition);
        // Objects whose images changed keep their registry entries and are only touched, unlike
        // the changed analysis objects above, whose entries are removed.
        viewStateManager.touchDefinition(instanceOrDefinition, hiddenRemoved);
      }
    }
  }
//handleReportChanges

  int getFormatLevel(int level)
  {
    int newLevel = computeFormatLevel(level);
    return newLevel;
  }

  private int computeFormatLevel(int level)
  {
    int detail = ((ReportDefinition)reportDocument.getReportDefinition()).getObjectCount()+1;
    int fmtLevel = getLowestLevel(level);
    Set[]sets = buildLevelSets();
    Map  levels = buildVariableLevelMap(sets);
    // objects on the covered levels that read variables set on deeper levels extend the range
    for(int curLevel=0; curLevel<=fmtLevel; curLevel++)
    {
      // Levels are 0 for the report sections, 1 to the object count for the groups, and object
      // count + 1 for the details. fmtLevel can grow inside the loop, which moves the loop bound
      // with it. With 3 groups detail is 4: starting at 1, a level-1 formula that reads a variable
      // assigned at level 3 raises fmtLevel to 3, so levels 2 and 3 are scanned as well. The loop
      // stops once detail is reached.
      fmtLevel = Math.max(fmtLevel, maxLevelOfSets(curLevel, sets, levels));
      if(fmtLevel>=detail)
        break;
    }

    // Only a subreport that does not already format down to detail looks for shared variables; the
    // main document never does.
    if(fmtLevel!=detail && !getReportDocument().isMainDocument())
    {
      // a formula that assigns a shared variable forces formatting down to its level
      int recompileLvl = findRecompileLevel(sets);
      if(recompileLvl > fmtLevel)
      {
        fmtLevel = recompileLvl;
      }
    }

    if(LOG.isDebugEnabled())
    {
      LOG.debug("The detail level to format is " + detail);
      LOG.debug("The lowest level to format is " + fmtLevel);
    }
    return fmtLevel;
  }

  /**
   * Returns the lowest level to format for the given level.
   * @param level the level
   * @return the lowest level to format
   */
  private int getLowestLevel(int level)
  {
    // If the print options do not cover the level, everything down to detail is formatted.
    // Otherwise the groups are scanned from the innermost outwards and the level of the first
    // group that does not cover the level is returned; when every group covers it the result is 0.
    ReportDefinition rd = (ReportDefinition)reportDocument.getReportDefinition();
    if(!rd.getPrintOptions().coversLevel(level))
      return rd.getObjectCount()+1;

    for(int ii=rd.getObjectCount();ii>0;--ii)
    {
      AreaPair.GroupPair gp = rd.getGroupAt(ii-1);
      if(!gp.coversLevel(level))
        return gp.getLevel();
    }
    return 0;
  }

  /**
   * Returns a set mapping level to all objects on that level
   */
  private Set[] buildLevelSets()
  {
    ReportDefinition rd = (ReportDefinition)reportDocument.getReportDefinition();
    int levels = rd.getObjectCount()+1;
    int sections = rd.getSectionCount();
    // One set per level plus one for the details. With 3 groups, levels is 4 and the array has
    // indices 0 to 4, index 4 holding the details.
    Set[] sets = new HashSet[levels+1];
    for(int ii=0;ii<sets.length;++ii)
      sets[ii] = new HashSet();

    ReportOptions info = new ReportOptions();
    for(int ii=0;ii<sections;++ii)
    {
      AreaPair pair = rd.getSectionAt(ii);
      Set set;
      // Report sections go to set 0, detail sections to the last set and group sections to their
      // own level, which must lie between 1 and the object count.
      if(pair.isReportSection())
        set = sets[0];
      else if(pair.isDetailSection())
        set = sets[levels];
      else
        set = sets[pair.getLevel()];

      pair.collectDependencies(set,info);
    }

    return sets;
  }

  private Map buildVariableLevelMap(Set[] sets)
  {
    Map map = new HashMap();

    int levels = sets.length;
    // Levels are visited in ascending order and put overwrites, so a variable that appears on
    // several levels maps to the deepest one. Every variable of a formula with side effects on
    // variables is recorded; record-time formulas are left out.
    for(int level=0;level<levels;++level)
    {
      Iterator iter = sets[level].iterator();
      while(iter.hasNext())
      {
        CellValue cell = (CellValue)iter.next();
        if(cell instanceof FormulaUtil)
        {
          if(cell.isRecordTime())
            continue;
          FormulaUtil formula = (FormulaUtil)cell;
          if(!formula.hasSideEffectsOnVariables())
            continue;

          Iterator varIter = formula.getFormulaInfo().getVariables().iterator();

          while(varIter.hasNext())
          {
            FormulaVariable variable = (FormulaVariable)varIter.next();
            map.put(variable,new Integer(level));
          }
        }
      }
    }
    return map;
  }

  /**
   * Returns the deepest level reached by any object on the given level, never less than that
   * level.
   */
  private int maxLevelOfSets(int level, Set[] sets, Map map)
  {
    Iterator iter = sets[level].iterator();
    while(iter.hasNext())
    {
      CellValue cell = (CellValue)iter.next();
      int newLevel = levelOfObject(level,cell,sets,map);
      level = Math.max(level,newLevel);
    }

    return level;
  }

  /**
   * A formula is raised to the deepest level that assigns any of its variables. A running total
   * takes the deepest level of its summarized and secondary fields, then each of its evaluation
   * and reset conditions applies: type value 2 raises the level to at least the condition's group
   * index, values 0, 1 and 3 set it to the detail level, and any other value leaves it unchanged.
   */
  private int levelOfObject(int level, CellValue cell, Set[] sets, Map map)
  {
    if(cell instanceof FormulaUtil)
    {
      if(cell.isRecordTime())
        return level;
      FormulaUtil formula = (FormulaUtil)cell;
      Iterator iter = formula.getFormulaInfo().getVariables().iterator();
      while(iter.hasNext())
      {
        FormulaVariable var = (FormulaVariable)iter.next();
        Integer levelObj = (Integer)map.get(var);
        if(levelObj!=null && levelObj.intValue()>level)
          level = levelObj.intValue();
      }
    }
    else if(cell instanceof RunningTotalField)
    {
      RunningTotalField rt = (RunningTotalField)cell;
      int newLevel = levelOfObject(level,rt.getSummarizedField(),sets,map);
      level = Math.max(level,newLevel);
      newLevel = levelOfObject(level,rt.getSecondaryField(),sets,map);
      level = Math.max(level,newLevel);

      RunningTotalCondition resetCondition = rt.getEvalCondition();
      switch(resetCondition.getConditionType().getValue())
      {
      case 2:
        level = Math.max(level,resetCondition.getGroupIndex());
        break;
      case 0:
      case 1:
      case 3:
        level = ((ReportDefinition)reportDocument.getReportDefinition()).getObjectCount()+1;
        break;
      }

      resetCondition = rt.getResetCondition();
      switch(resetCondition.getConditionType().getValue())
      {
      case 2:
        level = Math.max(level,resetCondition.getGroupIndex());
        break;
      case 0:
      case 1:
      case 3:
        level = ((ReportDefinition)reportDocument.getReportDefinition()).getObjectCount()+1;
        break;
      }
    }
    return level;
  }

  /**
   * Returns the deepest level holding a formula with side effects on a shared variable,
   * or 0 if there is none.
   */
  private int findRecompileLevel(Set[] sets)
  {
    // Scanning from the detail set upwards makes the first match the deepest level.
    for(int level = sets.length-1;level>=0;--level)
    {
      Iterator iter = sets[level].iterator();
      while(iter.hasNext())
      {
        CellValue cell = (CellValue)iter.next();
        if(cell instanceof FormulaUtil)
        {
          if(cell.isRecordTime())
            continue;
          FormulaUtil formula = (FormulaUtil)cell;
          if(!formula.hasSideEffectsOnVariables())
            continue;

          Iterator varIter = formula.getFormulaInfo().getVariables().iterator();
          while(varIter.hasNext())
          {
            FormulaVariable variable = (FormulaVariable)varIter.next();
            if(variable.getKind()==FormulaVariable.VariableKind.SHARED)
              return level;
          }
        }
      }
    }
    return 0;
  }

  /**
   * Returns the summaries of the saved data state.
   * @return the summaries
   * @param source the source
   */
  List getSavedState(DataSource source)
  {
    return reportState.getSummaries();
  }

  /**
   * Initializes the data source manager.
   */
  void initialize()
  {
  }

  /**
   * Returns an indication of whether the data interface should be used under the current conditions.
   * @return an indication of whether the data interface should be used under the current conditions
   */
  public boolean isDataInterfaceUsable()
  {
    DataInterface di = ((ReportDefinition)reportDocument.getReportDefinition()).getDataSettings();
    // Without a data interface the data interface counts as usable.
    return (null!=di)?(di.isLogonInfoMatched()):(true);
  }

  /**
   * Adds a data source to this manager.
   * @param dataSource the data source to add to this manager
   */
  void addDataSource(DataSource dataSource)
  {
    CrystalAssert.check(null!=dataSource);
    dataSources.add(dataSource);
  }

  /**
   * Returns an existing data source matching a particular layout, and optionally creates
   * one if it doesn't exist.
   * @param layout the layout for which to return the data source
   * @param ifCreate whether to create a data source if one doesn't exist already
   * @return the data source which matches the layout, or <code>null</code> if none was found.
   * @throws DataEngineException if a problem occurs while creating the data source
   */
  DataSource findDataSource(RowLayout layout, boolean ifCreate) throws DataEngineException
  {
    // find exact match
    for(Iterator iter=dataSources.iterator(); iter.hasNext(); )
    {
      DataSource dataSource = (DataSource)iter.next();
      // The first source whose state equals the layout wins; with ifCreate false a miss yields
      // null.
      if(layout.equals(dataSource.getState()))
        return dataSource;
    }
    return (ifCreate)?(createDataSource(layout)):(null);
  }

  /**
   * Returns the existing data source matching a layout.
   * @param layout the layout for which the data source is needed
   * @return the data source, or <code>null</code> if none was found
   * @throws DataEngineException declared by <code>findDataSource</code>
   */
  DataSource getDataSource(RowLayout layout) throws DataEngineException
  {
    return findDataSource(layout, false);
  }

  /**
   * Creates a new regular, alert or drilldown data source
   * @param layout the layout for which the data source is created
   * @return the data source created
   * @throws DataEngineException if the root data source of a drilldown has no records
   */
  private DataSource createDataSource(RowLayout layout) throws DataEngineException
  {
    if(LOG.isInfoEnabled())
      LOG.info("Creating new data source");

    DataSource newData = null;

    ReportDocument curReport = reportDocument.getReportDefinition();

    // reportState is created by the first data source built or by flush, and one instance serves
    // all data sources.
    if(reportState==null)
    {
      if(LOG.isInfoEnabled())
        LOG.info("Create new report state");
      reportState = new ComparisonUtil(reportDocument.getReportDefinition());
    }

    CrystalAssert.check(null!=layout);
    // Format value 0 builds a regular or alert source, any other value a drilldown source. An
    // alert is a regular source whose layout has sub items.
    int mgrType = layout.getFormatValue().getValue();

    boolean ifDrilldown = (mgrType !=0)?(true):(false);
    boolean ifAlert = layout.hasSubItems();

    // the data source works on its own copy of the layout
    RowLayout streamState = new RowLayout(layout);

    if(mgrType == 0)
    {
      if(LOG.isDebugEnabled())
      {
        if(ifAlert)
        {
          LOG.debug("Create an alert data source");
        }
        else
        {
          LOG.debug("Create a regular data source");
        }
      }
      RegularDataSource nrds = new RegularDataSource(curReport,streamState,this);
      if(ifAlert)
      {
        DataSource root = findRootDataSource(layout);
        if(root==null)
        {
          // build the root data source first. Create a root data source without subitems or options.
          RowLayout rootLayout = new RowLayout(layout);
          rootLayout.setOptions(null);
          rootLayout.clearSubItems();

          root = createDataSource(rootLayout);
          CrystalAssert.check(root!=null);
        }

        nrds.setAlertTarget(root);
        if(LOG.isDebugEnabled())
          LOG.debug("Create an alert data source");
      }
      // The source is added after its root, which keeps roots ahead of their dependants in the
      // list.
      addDataSource(nrds);
      return nrds;
    }

    if(LOG.isDebugEnabled())
    {
      LOG.debug("Create a drilldown data source");
    }
    DataSource parent = findRootDataSource(layout);

    if(null==parent)
    {
      // build the root data source first. Create a root data source without subitems or options.
      RowLayout rootLayout = new RowLayout(layout);
      rootLayout.setOptions(null);
      rootLayout.clearSubItems();
      if(LOG.isDebugEnabled()) LOG.debug("Create root data source");

      parent = createDataSource(rootLayout);
      CrystalAssert.check(null!=parent);
    }

    // The root is checked without a view state, so its parameters are not validated. reportState
    // was created above, which checkDataSourceChanges requires.
    checkDataSourceChanges(parent, null);

    if( !parent.hasFinishedFirstPass() )
    {
      if(LOG.isDebugEnabled())
        LOG.debug("Root data source has not finished first pass yet.");
      // A root that has not finished its first pass is advanced to row 0 before its row count is
      // tested below.
      parent.advanceTo(0,false);

    }

    // a drilldown view needs records in its root data source
    if(parent.getRowCount()==0)
    {
      LOG.error("There are no records in the root data source, not allow drilldown views to be created");
      throw new DataEngineException(DataEngineResources.getFactory(),"FailedToCreateDataSource");
    }

    newData = new OffsetDataSource(parent,streamState);
    addDataSource(newData);

    return newData;

  }
//createDataSource

  private DataSource findRootDataSource(RowLayout layout)
  {
    // When the layout has sub items but no options, true is passed as the last argument of sameAs.
    boolean drillOptions = (layout.hasSubItems() && layout.getOptions()==null)?(true):(false);
    for(Iterator iter=dataSources.iterator(); iter.hasNext(); )
    {
      DataSource dataSource = (DataSource)iter.next();
      if(layout.sameAs(dataSource.getState(),true,drillOptions))
      {
        // climb up to root.
        DataSource ancestor = dataSource;
        // Climbs owners until a source owns itself or has no owner. The first matching source in
        // list order decides the result.
        while(true)
        {
          DataSource owner = ancestor.getOwner();
          if(owner==ancestor || owner==null)
            return ancestor;

          ancestor = owner;
        }
      }
    }
    return null;
  }

  /**
   * Loads the data sources from the data source stream of the report document.
   * @throws com.dranetor.reports.common.ReportException if the stream is missing or cannot be read
   * @throws com.dranetor.reports.common.stream.ReadException if reading the blocks fails
   */
  public void flush() throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.stream.ReadException
  {
    if(LOG.isInfoEnabled())
      LOG.info("Loading data sources");

    if(reportState==null)
      reportState = new ComparisonUtil(reportDocument.getReportDefinition());

    try
    {
      DocumentInputStream dis = reportDocument.openDataSourceStream();
      if(null==dis)
      {
        LOG.error("Load data sources failed: invalid data source stream - failed to create data source stream");
        throw new com.dranetor.reports.common.ReportException(DataEngineResources.getFactory(),"InvalidDataSourceStream");
      }
      try
      {
        com.dranetor.reports.common.files.BlockReader.ReadState rws = new com.dranetor.reports.common.files.BlockReader.ReadState();
        // rws receives the encryption key stored with the stream, and that key, not the
        // encryptionKey field, is used for the data sources.
        com.dranetor.reports.common.archive.ITslvInputRecordArchive ris = com.dranetor.reports.common.files.BlockReader.read(dis, 1792, 1793, rws);
        readDataSources(ris,rws.encryptionKey);
      }
      finally
      {
        dis.close();
      }
    }
    catch(IOException e)
    {
      LOG.error("Load data sources failed: invalid data source stream - failed to read data from data source stream");
      throw new com.dranetor.reports.common.ReportException(DataEngineResources.getFactory(),"InvalidDataSourceStream", e);
    }

  }
  //flush
  void readDataSources(com.dranetor.reports.common.archive.ITslvInputRecordArchive ris,
                       com.dranetor.reports.common.encryption.EncryptionKey encKey
  ) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.stream.ReadException
  {
    ReportDefinition reportDef =  (ReportDefinition)reportDocument.getReportDefinition();

    // The stream layout must match its writer: a header block with the block count; for each
    // block, a block with the data source count and optional levels, the saved data state, one
    // kind block and body per data source, and a closing block; then a final closing block.
    ris.loadRecord(1, 1793, 2);
    int numBlocks = ris.readInt();
    if(LOG.isDebugEnabled())
      LOG.debug("The number of saved data blocks is " + numBlocks);
    ris.skipRestOfRecord();
    for(int ii = 0; ii < numBlocks; ++ii)
    {
      ris.loadRecord(3, 1793, 2);
      int maxDS = ris.readInt();
      if(LOG.isDebugEnabled())
        LOG.debug("The number of data sources is " + maxDS);

      int startLevel;
      int endLevel;
      if(ris.getNBytesLeftInRecord()<=0)
      {
        startLevel = 0;
        endLevel = reportDef.getObjectCount()+1;
      }
      else
      {
        startLevel = ris.readInt();
        endLevel = ris.readInt();
      }
      if(LOG.isDebugEnabled())
      {
        LOG.debug("Group start level for the data source manager is " + startLevel);
        LOG.debug("Group end level for the data source manager is " + endLevel);
      }
      // The saved data state is loaded again for each block, into the same object.
      ris.skipRestOfRecord();

      // load the reportState contents.
      reportState.load (ris);

      // for each data source read
      for(int jj = 0; jj < maxDS; ++jj)
      {
        ris.loadRecord(54, 1793, 2);
        int dataSourceType = ris.readKind();
        DataSourceKind dsKind = DataSourceKind.fromValue(dataSourceType);

        // A value after the kind, when present, is skipped so the body is read from the right
        // position.
        if(ris.getNBytesLeftInRecord()>0)
          ris.skipValue();
        ris.skipRestOfRecord();

        DataSource dataSource = null;
        switch(dsKind.getValue())
        {
        case 1:
        {
          dataSource = RegularDataSource.deserialize(ris,encKey,reportDocument.getReportDefinition(),null,this);
          break;
        }

        case 2:
        {
          dataSource = OffsetDataSource.createFrom(ris,encKey,reportDocument.getReportDefinition(),null,this);
          break;
        }
        default:
          CrystalAssert.check(false, "Unsupported new data source type");
        }
        // An unsupported kind leaves dataSource null, so nothing is added for it.
        if(dataSource != null)
        {
          addDataSource(dataSource);
        }
      }

      ris.loadRecord(4, 1793, 2);
      ris.skipRestOfRecord();
    }

    ris.loadRecord(2, 1793, 2);
    ris.skipRestOfRecord();
  }
  //readDataSources

  /**
   * Passes the stream to the cross-tab changes tracker.
   * @param ris the stream
   * @throws com.dranetor.reports.common.stream.ReadException if an error occurs.
   */
  public void save(com.dranetor.reports.common.archive.ITslvInputRecordArchive ris) throws com.dranetor.reports.common.stream.ReadException
  {
    getCrosstabChanges().readFrom(ris);
  }

  /**
   * Passes the stream, the parent document and the encryption key to the view state manager.
   * @param ris the stream
   * @param parent the parent document
   * @throws com.dranetor.reports.common.ReportException if an error occurs.
   */
  public void saveWith(com.dranetor.reports.common.archive.ITslvInputRecordArchive ris, ReportDocument2 parent) throws com.dranetor.reports.common.ReportException
  {
    getViewStateManager().saveWith(ris, parent, encryptionKey);
  }

  /**
   * Passes the stream and the parent document to the analysis tracker.
   * @param ris the stream
   * @param parent the parent document
   * @throws com.dranetor.reports.common.ReportException if an error occurs.
   */
  public void saveAnalysisWith(com.dranetor.reports.common.archive.ITslvInputRecordArchive ris, ReportDocument2 parent) throws com.dranetor.reports.common.ReportException
  {
    getAnalysisTracker().saveWith(ris, parent);
  }


  /**
   * Creates a new, empty data source manager.
   * @return the data source manager
   */
  public PersistableObject duplicate()
  {
    // The new manager shares nothing with this one: no data sources, saved data state or view
    // states.
    return new DefaultReportDefinition();
  }

  /**
   * Returns the state object for the underlying data source.
   * @return the state object for the underlying data source.
   */
  SavedDataSource getReportState()
  {
    return reportState;
  }

  /**
   * Forces a new saved data state to be created on the next check for data source changes.
   */
  public void reset()
  {
    // checkDataSourceChanges reads this flag, creates a new state and clears it.
    needsRefresh = true;
  }

  public com.dranetor.reports.common.files.ResultCache getSyncState()
  {
    return this.resultCache;
  }

  /**
   * Clears the result cache.
   */
  public void clearResultCache()
  {
    resultCache.clear();
  }

  /**
   * Returns the data source at the given location in the list of data sources.
   * @param ndx the index of the data source in the list.
   * @return the data source at the given location.
   */
  public DataSource getDataSourceAt(int ndx)
  {
    return (DataSource)dataSources.get(ndx);
  }

  /**
   * Returns whether the manager holds any data sources.
   * @return <code>true</code> if there is at least one data source.
   */
  public boolean isDirty()
  {
    return dataSources.size()>0;
  }

  /**
   * Returns the crosstab changes of this data source manager. Never returns <code>null</code>.
   * @return the crosstab changes of this data source manager
   */
  CrossTabGridReader getCrosstabChanges()
  {
    if(crosstabChanges==null)
    {
      // Created on first use for the attached document, so attach must have run before.
      crosstabChanges = new CrossTabGridReader(this.reportDocument);
    }
    return crosstabChanges;
  }

  /**
   * Returns the number of data sources currently loaded in the manager.
   * @return the number of data sources currently loaded in the manager.
   */
  int getDataSourceCount()
  {
    return dataSources.size();
  }

  /**
   * Sets up the view states for a list of report parameters, in the main document first.
   * @param sections the report parameters
   * @throws com.dranetor.reports.common.ReportException if something goes wrong.
   */
  private void setUpViewStates(List sections) throws com.dranetor.reports.common.ReportException
  {
    if(LOG.isDebugEnabled())
      LOG.debug("Setting up view states");

    if(!reportDocument.isMainDocument())
    {
      //always set up main report's view states firstly.
      DefaultReportDefinition parentManager = (DefaultReportDefinition) reportDocument.getMainDocument().getSavedDataManager();
      // For a subreport the main document's view states are set up first, from the same list.
      parentManager.setUpViewStates(sections);
    }

    int length = sections.size();
    if(LOG.isDebugEnabled())
      LOG.debug("The number of report parameters is " + length);

    // An empty list leaves viewStateSet uncreated.
    if(length== 0) return;

    if(viewStateSet==null)
    {
      viewStateSet = new EntryCollection();
    }
    for(int i=0;i<length;i++)
    {
      ViewStateData viewState = (ViewStateData)sections.get(i);
      CrystalAssert.check(viewState!= null);
      try
      {
        viewStateSet.addIfAbsent(viewState);
      }
      catch(CrystalException exception)
      {
        LOG.error("FailedToSetUpViewStates: get view state failed.");
        throw new com.dranetor.reports.common.ReportException(DataEngineResources.getFactory(), "FailedToSetUpViewStates",exception);
      }
    }
  }
//setUpViewStates

  /**
   * Returns the set of view state objects to which all views in this data source manager should relate.
   * @return the set of view state objects to which all views in this data source manager should relate.
   */
  EntryCollection getViewStateSet()
  {
    // if this is the main document, then
    // return our own set if it exists
    if(reportDocument.isMainDocument())
    {
      // The main document creates its set on first use; a subreport must never hold one and always
      // delegates to the main document.
      if(viewStateSet==null)
      {
        viewStateSet = new EntryCollection();
      }

      return viewStateSet;
    }

    // if we are a subreport, then ask the parent
    // assert that we do not have one defined.
    CrystalAssert.check(viewStateSet==null);
    DefaultReportDefinition parentManager = (DefaultReportDefinition) reportDocument.getMainDocument().getSavedDataManager();
    return parentManager.getViewStateSet();
  }//getViewStateSet


  /**
   * Loads the report parameters and sets up their view states.
   * @param ris the stream containing the report parameters
   * @throws com.dranetor.reports.common.ReportException if an error occurs.
   * @throws com.dranetor.reports.common.stream.ReadException if an error occurs.
   */
  public void readFrom(com.dranetor.reports.common.archive.ITslvInputRecordArchive ris) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.stream.ReadException
  {
    // only the main document loads the report parameters
    if(!reportDocument.isMainDocument())
      return;

    if(LOG.isInfoEnabled())
      LOG.info("Loading report parameters");

    ris.loadRecord(303, 1792, 304);

    final int MX_PRMS = ris.readInt();
    if(LOG.isDebugEnabled()) LOG.debug("The number of report parameters loaded is " + MX_PRMS);

    int maxAlertViewState = 0;
    // The alert count is optional in the header; without it the count is 0. Alert view states
    // follow the regular ones and go into the same list.
    if(ris.getNBytesLeftInRecord() > 0)
    {
      maxAlertViewState = ris.readInt();
      if(LOG.isDebugEnabled()) LOG.debug("The number of alert report parameters loaded is " + maxAlertViewState);
    }
    ris.skipRestOfRecord();

    ArrayList viewStates = new ArrayList();
    ViewStateData viewState=null;

    for(int ii=0; ii < MX_PRMS; ii +=1)
    {
      viewState = ViewStateData.read(ris, (ReportDefinition)reportDocument.getReportDefinition());
      CrystalAssert.check(viewState != null);
      viewStates.add(viewState);
    }

    for(int ii = 0; ii < maxAlertViewState; ++ii)
    {
      viewState = ViewStateData.read(ris,(ReportDefinition)reportDocument.getReportDefinition());
      CrystalAssert.check(viewState != null);
      viewStates.add(viewState);
    }
    this.setUpViewStates(viewStates);

    ris.loadRecord(304, 1792, 304);
    ris.skipRestOfRecord();
  }
  //readFrom


  /**
   * Passes an object instance on to the view state manager.
   * @param instance the object instance
   * @param ifAvoidResources passed on to the view state manager
   */
  public void setState(AbstractArea instance, boolean ifAvoidResources)
  {
    if(viewStateManager!=null)
    {
      viewStateManager.touchDefinition (instance, ifAvoidResources);
    }
  }

  /**
   * Adds an object instance to the analysis tracker.
   * @param instance the object instance
   */
  public void setStateOnly(AbstractArea instance)
  {
    if(analysisTracker!=null)
    {
      analysisTracker.add(instance);
    }
  }

  /**
   * Returns an object which implements the <code>EncryptionKey</code> interface used for encrypting and decrypting data.
   * @return an object which implements the <code>EncryptionKey</code> interface used for encrypting and decrypting data.
   */
  public com.dranetor.reports.common.encryption.EncryptionKey getEncryption()
  {
    return encryptionKey;
  }

  /**
   * Returns the parameter values created when the report document was attached.
   * @return NamedListSource
   */
  public NamedListSource getOwner()
  {
    return reportDataState;
  }

  /**
   * Resets all data sources, clears the pending cross-tab and parameter changes and closes the
   * saved data state.
   * @param ifRecurse whether the data sources of the subreports are reset as well
   */
  void resetDataSources(boolean ifRecurse)
  {
    if(reportDocument.isMainDocument())
    {
    }
    int maxNum = dataSources.size();
    for(int ii=0;ii<maxNum;ii+=1)
    {
      DataSource dataSource = (DataSource)dataSources.get(ii);
      dataSource.setActive(true);
    }

    if(crosstabChanges!=null)
    {
      crosstabChanges.clear();
    }

    if(reportDataState!=null)
    {
      ((ParameterValues)reportDataState).clearPending();
    }

    if(ifRecurse)
    {
      int maxSubCount = reportDocument.getSubreportCount();
      for(int ii=0;ii<maxSubCount;ii++)
      {
        DefaultReportDefinition subManager = (DefaultReportDefinition) reportDocument.getSubreport(ii).getSavedDataManager();
        // Subreports are reset with recursion off, so only the direct subreports of this document
        // are reached.
        subManager.resetDataSources(false);
      }
    }

    if(reportState!=null)
    {
      // The saved data state is closed but kept; reset() then makes the next check create a new
      // state.
      reportState.close();
    }
    reset();
  }
//resetDataSources
}
//DefaultReportDefinition

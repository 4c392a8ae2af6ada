/*
 * Copies saved data from a V11-style source document into a V12-style target document. convert()
 * first rebuilds the report parameters, only for a root target, by registering each main or
 * subreport document with a ReportParametersUpdater and applying converted per-data-source
 * parameters. It then walks the top-level data sources. Each one gets converted parameters and an
 * opened target data source, and, when it has no drill-down parameters, its records, formula
 * variables, child subreport sources and chart instances. Value grids and dynamic graphics are
 * copied across the two managers last. The caller's fieldMap and subreportMap translate fields and
 * subreport documents; advancedSources is filled during data-source conversion and read during
 * value-grid conversion, so the grids must be converted after the data-source loop.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DynamicGraphicsAccessor;
import com.dranetor.reports.dataengine.IVisualizationInstance;
import com.dranetor.reports.dataengine.ValueGridKey;
import com.dranetor.reports.dataengine.ValueGridsAccessor;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.IDrillDownParameters;
import com.dranetor.reports.reportdefinition.IObjectInstance;
import com.dranetor.reports.reportdefinition.IReportParameters;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.dataengine.FormulaStateUpdater;
import com.jalrolor.reports.dataengine.GridKey;
import com.jalrolor.reports.dataengine.IAdvancedDataSource;
import com.jalrolor.reports.dataengine.ReportParametersUpdater;
import com.jalrolor.reports.dataengine.SavedDataUpdater;
import com.jalrolor.reports.formulas.FormulaVariableManager;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ChartStyle;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

//******************************************************************************
/**
 * Converts saved data (records, parameters, value grids).
 */

public class V12SavedDataBackwardConverter
{
   /**
    * Each debug message is guarded by isDebugEnabled(), so the string concatenation runs only when
    * debug logging is on.
    */
   private static final Logger log = Logger.getLogger("com.torvevia.reports.reportconverter.v12.V12SavedDataBackwardConverter");

   final V12Converter converter;
   private final ReportDocument reportDocument;
   private final com.dranetor.reports.reportdefinition.ReportDocument sourceDocument;
   private final SavedDataUpdater savedDataUpdater;
   /**
    * Maps each source field definition to its target counterpart; drill-down group fields, detail
    * fields and parameter fields are all translated through it, and a key that is absent yields
    * null.
    */
   private final Map<FieldDefinition, com.jalrolor.reports.reportdefinition.FieldDefinition> fieldMap;
   /**
    * Maps each source subreport document to its converted target document; main reports are never
    * looked up here but resolved through the target's getMainReportDocument().
    */
   private final Map<com.dranetor.reports.reportdefinition.ReportDocument, ReportDocument> subreportMap;
   /**
    * Keyed by object identity rather than equals(), so each distinct source data source keeps its
    * own entry; filled in convertDataSource and handed to createGridKey in convertValueGrids.
    */
   private final Map<IDataSource, IAdvancedDataSource> advancedSources = new IdentityHashMap<IDataSource, IAdvancedDataSource>();

   /**
    * The raw Map arguments are assigned unchecked to the typed fields and kept by reference, so
    * entries the caller adds later are visible to this converter.
    */
   V12SavedDataBackwardConverter(V12Converter converter, Map fieldMapIn, Map subreportMap,
       ReportDocument reportDocument, com.dranetor.reports.reportdefinition.ReportDocument sourceDocument)
   {
      this.converter = converter;
      this.fieldMap = fieldMapIn;
      this.subreportMap = subreportMap;
      this.sourceDocument = sourceDocument;
      this.reportDocument = reportDocument;
      // One SavedDataUpdater is shared by every convertRecords call for this document.
      this.savedDataUpdater = new SavedDataUpdater();
   }

   //-------------------------------------------------------------------------
   /**
    * Converts saved data into V12 data structures, which are stored in SavedData.
    */
   void convert()
      throws Exception
   {
      if (log.isDebugEnabled()) log.debug("Converting saved data started");

      // Parameters are converted before data sources, and both steps run on every call.
      convertReportParameters();
      convertDataSources();

      if (log.isDebugEnabled()) log.debug("Converting saved data finished");
   }

   //-------------------------------------------------------------------------
   /**
    * Converts report parameters.
    */
   private void convertReportParameters()
      throws CrystalException
   {
      // Nothing is converted when the target document answers false to isRoot().
      if (!reportDocument.isRoot())
      {
         return;
      }

      if (log.isDebugEnabled())
      {
         log.debug("Converting report parameters");
      }

      // The updater gathers registered documents and applied snapshots in memory and writes them
      // only when saveAll() is called after the loop.
      ReportParametersUpdater updater = new ReportParametersUpdater();

      // Conversion takes place two-layered: document->data source. I.e per subreport there is
      // data sources group under one report context.
      List parametersList = sourceDocument.getDataSourceManager().getReportParameters();
      IReportParameters reportParameters = null;
      // Holds the index that register() returns; each snapshot applied in the inner loop is tied
      // to the document through it.
      int targetDocIndex = -1;
      for (int i = 0; i < parametersList.size(); i++)
      {
         reportParameters = (IReportParameters) parametersList.get(i);
         com.dranetor.reports.reportdefinition.ReportDocument currentSourceDoc = reportParameters.getReportDocument();
         ReportDocument currentTargetDoc;
         // A main report maps to the target's main document, while a subreport is taken from
         // subreportMap; a subreport missing from the map passes null to register().
         if(currentSourceDoc.isMainReport()) {
             currentTargetDoc = reportDocument.getMainReportDocument();
         } else {
             currentTargetDoc = subreportMap.get(currentSourceDoc);
         }
         targetDocIndex = updater.register(currentTargetDoc);

         // Add all data sources that belong to the open subreport.
         com.jalrolor.reports.reportdefinition.IDataSourceParameters targetParameters = null;
         // getCurrentIndex() is read as the number of data-source parameter entries for this
         // document, so a value of 3 converts entries 0, 1 and 2, and 0 converts none.
         int sourceDSCount = reportParameters.getCurrentIndex();
         for (int j = 0; j < sourceDSCount; j++)
         {
            IDataSourceParameters sourceParameters = reportParameters.getDataSourceParameters(j);
            targetParameters = convertDataSourceParameters(sourceParameters);
            // The formula snapshot is looked up by the document that owns the data-source
            // parameters, not by the loop's report parameters document.
            GlobalFormulaState.Snapshot sourceFormulaState = reportParameters.getFormulaSnapshot(sourceParameters
                  .getReportDocument());
            com.jalrolor.reports.dataengine.GlobalFormulaState.Snapshot formulaState = null;
            if (sourceFormulaState != null)
            {
               formulaState = convertSnapshot(sourceFormulaState);
            }
            updater.applySnapshot(targetDocIndex, targetParameters, formulaState);
         }
      }

      try
      {
         // Persists everything registered above in a single call; a SaveLoadException is rethrown
         // as a DataEngineException with the "FailedToSetUpViewStates" message key and the
         // original as cause.
         updater.saveAll();
      }
      catch (SaveLoadException e)
      {
         throw new com.dranetor.reports.dataengine.DataEngineException(
            "JRC99999999", "", com.dranetor.reports.dataengine.DataEngineResources
               .getFactory(), "FailedToSetUpViewStates", e);
      }
   }

   //-------------------------------------------------------------------------
   /**
    * Converts Formula State. Note that in V12 it's not supported in Formula Engine.
    */
   private com.jalrolor.reports.dataengine.GlobalFormulaState.Snapshot convertSnapshot(
      GlobalFormulaState.Snapshot sourceFormulaState)
   {
      return null;
   }

   //-------------------------------------------------------------------------
   /**
    * Converts a data source parameters object from V11 to V12.
    *
    * @param sourceParameters the V11 data source parameters
    * @return the corresponding converted new (V12) data source parameters
    */
   private com.jalrolor.reports.reportdefinition.IDataSourceParameters
       convertDataSourceParameters(IDataSourceParameters sourceParameters)
      throws CrystalException
   {
      com.jalrolor.reports.reportdefinition.IDataSourceParameters targetParameters = null;
      com.dranetor.reports.reportdefinition.ReportDocument currentSourceDoc = sourceParameters.getReportDocument();
      // The target document is resolved the same way as in convertReportParameters: main reports
      // through getMainReportDocument(), subreports through subreportMap.
      ReportDocument mainReportDocument = reportDocument.getMainReportDocument();
      ReportDocument currentTargetDoc;
      if(currentSourceDoc.isMainReport()) {
          currentTargetDoc = mainReportDocument;
      } else {
          currentTargetDoc = subreportMap.get(currentSourceDoc);
      }
      IDrillDownParameters sourceDrillParams = sourceParameters.getDrillDownParameters();
      GroupPath drillClick = null;
      int lIndex = 0;
      int rIndex = 0;
      FieldDefinition drillField = null;
      com.jalrolor.reports.reportdefinition.FieldDefinition newDrillField = null;
      CrystalValue drillValue = null;
      com.jalrolor.reports.reportdefinition.FieldDefinition newMoveField = null;
      CrystalValue moveValue = null;
      // These defaults are what create() receives for a plain data source: no group path, zero
      // section and row indexes, null fields and values, and false for the final flag.
      boolean lastGroup = false;
      if (sourceDrillParams != null)
      {
         // A new GroupPath is built from the level indexes, so the target holds its own path
         // object rather than the source one.
         drillClick = new GroupPath(sourceDrillParams.getGroupPath().getLevelIndexes());
         lIndex = sourceDrillParams.getSectionIndex();
         rIndex = sourceDrillParams.getRowIndex();
         drillField = sourceDrillParams.getGroupField();
         // Both fields are translated through fieldMap and both values through
         // V12PrimitivesBackward, so the target parameters refer only to V12 objects.
         newDrillField = fieldMap.get(drillField);
         moveValue = V12PrimitivesBackward.convertCrystalValue(sourceDrillParams.getGroupValue());
         newMoveField = fieldMap.get(sourceDrillParams.getDetailField());
         drillValue = V12PrimitivesBackward.convertCrystalValue(sourceDrillParams.getDetailValue());
         lastGroup = sourceDrillParams.isDrillable();
      }
      // create() takes the nine values positionally, so their order must match its parameter list.
      targetParameters = com.jalrolor.reports.dataengine.ReportParametersUpdater
         .create(currentTargetDoc, drillClick, lIndex, rIndex, newDrillField, moveValue,
            newMoveField, drillValue, lastGroup);

      //Convert the parameter values
      convertParameterValues(sourceParameters, targetParameters);

      return targetParameters;
   }

   //-------------------------------------------------------------------------
   /**
    * Converts parameter values from V11 data source parameters to
    * V12 data source parameters
    */
   private void convertParameterValues(IDataSourceParameters currentSourceParams,
      com.jalrolor.reports.reportdefinition.IDataSourceParameters targetParameters)
      throws CrystalException
   {
      //Get the source parameter values
      List sourceParamValues = currentSourceParams.getParameterValues();

      ParameterValues currentSourceParamValue = null;
      com.jalrolor.reports.reportdefinition.ParameterFieldDefinition targetParamField = null;
      List paramValues = null;

      //Convert the parameter values
      for (int index1 = 0; index1 < sourceParamValues.size(); index1++)
      {
         // Each ParameterValues entry is matched to its target parameter field through its
         // definition in fieldMap.
         currentSourceParamValue = (ParameterValues) sourceParamValues.get(index1);
         targetParamField = (com.jalrolor.reports.reportdefinition.ParameterFieldDefinition) fieldMap
            .get(currentSourceParamValue.getDefinition());
         paramValues = null;
         if (currentSourceParamValue.isValuesSet())
         {
            // Values are converted only when isValuesSet() is true; otherwise a null list goes to the
            // updater for this field.
            int valuesCount = currentSourceParamValue.getValueCount();
            paramValues = new ArrayList(valuesCount);
            // Numeric values are coerced to the base type of the target parameter field.
            FormulaValueType fieldType = targetParamField.getFormulaValueType().getBaseFormulaValueType();
            CrystalValue pValue;
            for (int index2 = 0; index2 < valuesCount; index2++)
            {
               pValue = V12PrimitivesBackward.convertCrystalValue(currentSourceParamValue.getRawValue(index2));

               // Coercion happens only when the converted value is a NumericValue and the field's
               // base type is numeric; a numeric value bound for a numeric field of another
               // numeric kind is converted, while strings, dates and the like are added as they
               // are.
               if (pValue instanceof NumericValue && fieldType.isNumeric())
               {
                  pValue = FormulaValue.coerce((FormulaValue)pValue, fieldType);
               }
               paramValues.add(pValue);
            }
         }
         // Every parameter field gets an update call, with a null list when no values were set, an
         // empty list of strings and null for the last argument.
         ReportParametersUpdater.updateParameterValues(targetParameters, targetParamField, paramValues, new ArrayList<String>(), null);
      }
   }

   //-------------------------------------------------------------------------
   /**
    * Converts data sources.
    */
   private void convertDataSources()
      throws Exception
   {
      if (log.isDebugEnabled()) log.debug("Converting data sources");

      com.dranetor.reports.reportdefinition.IDataSourceManager dsManager = sourceDocument.getDataSourceManager();
      // Only top-level data sources are enumerated here; their child sources are handled through
      // convertSubreportSources.
      int topLDataSourceCount = dsManager.getDataSourceCount();
      for (int i = 0; i < topLDataSourceCount; ++i)
      {
         IDataSource sourceTopLDataSource = dsManager.getDataSourceAt(i);
         convertDataSource(sourceTopLDataSource);
      }

      com.jalrolor.reports.reportdefinition.IDataSourceManager targetDSManager = reportDocument.getDataSourceManager();
      // Grids are converted after the data-source loop because createGridKey reads
      // advancedSources, which convertDataSource fills.
      convertValueGrids(dsManager, targetDSManager);
      convertDynamicGraphics(dsManager, targetDSManager);
   }

   //-------------------------------------------------------------------------
   /**
    * Copies the value grids of visualization objects from the V11 data manager into the V12 data manager.
    *
    * @param sourceDSMgr the V11 data source manager
    * @param targetDSMgr the V12 data source manager
    */
   private void convertValueGrids(com.dranetor.reports.reportdefinition.IDataSourceManager sourceDSMgr,
       com.jalrolor.reports.reportdefinition.IDataSourceManager targetDSMgr) throws Exception
   {
      ValueGridsAccessor sourceGridAccessor = new ValueGridsAccessor(sourceDSMgr);
      com.jalrolor.reports.dataengine.ValueGridsAccessor targetGridAccessor  = new com.jalrolor.reports.dataengine.ValueGridsAccessor(targetDSMgr);

      // Every grid key of the source manager is visited, but only keys whose report object passes
      // the visualization check below produce a target grid.
      Collection<ValueGridKey> gridKeyList = sourceGridAccessor.getGridKeys();
      for (ValueGridKey sourceKey : gridKeyList)
      {
         ReportObject ro = sourceKey.getReportObject();
         // Only visualization objects for which canCalculateInFirstPass() is true carry grids to convert.
         if (ro instanceof VisualizationObject && ((VisualizationObject)ro).canCalculateInFirstPass())
         {
            // The key is built before the source grid is fetched, so the debug message for a
            // missing grid can report key.getIndex().
            GridKey key = V12ChartValueGridBackwardConverter.createGridKey(sourceKey, reportDocument, advancedSources);
            IValueGrid sourceGrid = sourceGridAccessor.getValueGrid(sourceKey);
            // A missing source grid is tolerated; the assertion expects this only when getValueGridDefinition().isComplete()
            // is false, and the object is skipped.
            if(sourceGrid == null)
            {
               CrystalAssert.ASSERT( !((VisualizationObject)ro).getValueGridDefinition().isComplete());
               if (log.isDebugEnabled()) log.debug("Unable to obtain anslysis value grid, ReportObject:" +
                  ro.getName() + ", RecordNumber:" + key.getIndex());
               continue;
            }
            // The converted grid is registered under the key built from the source key, the target
            // document and advancedSources.
            targetGridAccessor.register(V12ChartValueGridBackwardConverter.convertValueGrid(sourceGrid, (VisualizationObject)ro, key));
         }
      }
   }

   //-------------------------------------------------------------------------
   /**
    * Copies all images from the V11 data manager into the V12 data manager.
    *
    * @param sourceDSMgr the V11 data source manager
    * @param targetDSMgr the V12 data source manager
    * @throws com.dranetor.reports.common.SaveLoadException
    */
   private void convertDynamicGraphics(com.dranetor.reports.reportdefinition.IDataSourceManager sourceDSMgr,
       com.jalrolor.reports.reportdefinition.IDataSourceManager targetDSMgr)
      throws com.dranetor.reports.common.SaveLoadException
   {
      DynamicGraphicsAccessor sourceGrAccessor = new DynamicGraphicsAccessor(sourceDSMgr);
      com.jalrolor.reports.dataengine.DynamicGraphicsAccessor targetGrAccessor =
          new com.jalrolor.reports.dataengine.DynamicGraphicsAccessor(targetDSMgr);

      // Each graphic is read in full as bytes and stored in the target manager under the same
      // name.
      Collection<String> imagesList = sourceGrAccessor.getGraphicNames();
      for (String imageKey : imagesList)
      {
         targetGrAccessor.store(imageKey, BinaryValue.fromBytes(sourceGrAccessor.getGraphic(imageKey).getAllBytes()));
      }

   }

   //-------------------------------------------------------------------------
   /**
    * Converts a data source from V11 to V12.
    *
    * @param source the V11 data source
    */
   private void convertDataSource(IDataSource source)
      throws Exception
   {
      // Parameters are converted and a target data source is opened for every source, including
      // drill-down ones, so drill-down sources still appear in advancedSources.
      com.jalrolor.reports.reportdefinition.IDataSourceParameters parameters =
         convertDataSourceParameters(source.getParameters());
      com.jalrolor.reports.reportdefinition.IDataSource target =
         SavedDataUpdater.openDataSource(parameters);

      // Data sources with drill-down parameters are opened and mapped but receive no records,
      // formula state, subreport sources or chart instances.
      if (source.getParameters().getDrillDownParameters() == null)
      {
         convertRecords(source, target);
         convertFormulaState(source, target);
         convertSubreportSources(source, target);
         convertChartInstances(source, target);
      }

      //Chart: Add this IAdvancedDataSource into map used to get advancedDataSource using an old IDataSource
      if (target instanceof IAdvancedDataSource)
      {
         IAdvancedDataSource advanced = (IAdvancedDataSource) target;
         // Recorded against the source object so that value-grid conversion can find the matching
         // advanced data source later.
         advancedSources.put(source, advanced);
      }
   }

   //-------------------------------------------------------------------------
   private void convertFormulaState(IDataSource source,
      com.jalrolor.reports.reportdefinition.IDataSource target) throws Exception
   {
      // A source without a formula snapshot leaves the target's formula state untouched.
      FormulaState fs = source.getFormulaSnapshot();
      if (fs != null)
      {
         Map variables = new HashMap();
         // Variables are resolved in the target's global variable manager by name and by scope
         // converted to V12 form.
         FormulaVariableManager vMgr = reportDocument.getFormulaClient().getGlobalVariableManager();
         List<FormulaVariable> vars = fs.getVariables();
         for (FormulaVariable variable : vars)
         {
            com.jalrolor.reports.formulas.FormulaVariable newVar =
               vMgr.getVariable(variable.getName(),
                                V12PrimitivesBackward.convertFormulaVariableScope(variable.getScope()));
            // Variables without a V12 counterpart are skipped.
            if(newVar == null)
            {
                continue;
            }

            // The map is keyed by the V12 variable, and each value is converted from the
            // snapshot's value for the V11 variable.
            variables.put(newVar, V12PrimitivesBackward.convertFormulaValue(fs.getVariableValue(variable)));
         }
         // The collected variables are applied to the target data source in one call, even when
         // the map is empty.
         FormulaStateUpdater.updateState(target, variables);
      }
   }

   //-------------------------------------------------------------------------
   /**
    * Converts records from V11 to V12.
    *
    * @param sourceDS data source in the V11 format
    * @param targetDS it must be of V12 type.
    */
   private void convertRecords(IDataSource sourceDS,
                               com.jalrolor.reports.reportdefinition.IDataSource targetDS)
      throws Exception
   {
      // Skip data sources that have drill-down parameters
      if (sourceDS.getParameters().getDrillDownParameters() != null) return;

      // The provider reads records from the source data source, using fieldMap to match source
      // fields to target fields.
      V12BackwardRecordProvider recordProvider =
         new V12BackwardRecordProvider(sourceDocument, sourceDS, fieldMap);

      // Saving and loading info is taken from the target report definition before updateDataSource
      // pulls records through the provider.
      recordProvider.updateSavingLoadingInfo(reportDocument.getReportDefinition());

      savedDataUpdater.updateDataSource( reportDocument, targetDS, recordProvider);
   }

   //-------------------------------------------------------------------------
   /**
    * Converts subreport sources.
    *
    * @param sourceDS the V11 sub source
    * @param targetDS it must be of V12 type.
    */
   private void convertSubreportSources(IDataSource sourceDS,
                                        com.jalrolor.reports.reportdefinition.IDataSource targetDS)
      throws CrystalException
   {
      com.jalrolor.reports.reportdefinition.IDataSource subreportDS = null;
      com.jalrolor.reports.reportdefinition.IDataSourceParameters subreportParams = null;

      // Each child data source is converted in turn: parameters first, then a created data source,
      // which is attached to the target with setSource().
      Collection<IDataSource> subSources = sourceDS.getChildDataSources();
      for (IDataSource subSourceDS : subSources)
      {
         // Create subreport parameters
         subreportParams = convertDataSourceParameters(subSourceDS.getParameters());


         try
         {
            // The subreport data source that the subreport's own conversion filled (found by its
            // parameters) is added to the current data source.
            subreportDS = SavedDataUpdater.createDataSource(subreportParams);
         }
         catch (com.jalrolor.reports.dataengine.DataEngineException e)
         {
            log.error("Getting V12 subreport data source failed", e);
            // A DataEngineException from creation is logged, then rethrown wrapped with the
            // "FailedToCreateDataSource" message key and the original as cause.
            throw new com.dranetor.reports.dataengine.DataEngineException(
               "JRC99999999", "", com.dranetor.reports.dataengine.DataEngineResources
                  .getFactory(), "FailedToCreateDataSource", e);
         }

         // Add it to the parent data source (typically top-level)
         targetDS.setSource(subreportDS);

      }
   }

   //-------------------------------------------------------------------------
   /**
    * Converts chart objects from V11 to V12.
    *
    * @param sourceDS data source in the V11 format
    * @param targetDS it must be of V12 type.
    */
   private void convertChartInstances(IDataSource sourceDS,
       com.jalrolor.reports.reportdefinition.IDataSource targetDS)
     throws Exception
   {

     if (log.isDebugEnabled()) log.debug("Converting Report Object Instances (Charts only)");

     // The loop covers every object instance held by the source document's manager, not only those
     // tied to sourceDS, and each visualization instance gets chart instances created against the
     // given targetDS.
     for(IObjectInstance instance : sourceDocument.getDataSourceManager().getObjectInstanceManager().getObjectInstances())
     {
       if(instance instanceof IVisualizationInstance)
       {
         IVisualizationInstance vizInstance = (IVisualizationInstance)instance;

         //Create a new chartstyle
         ChartObject chart = (ChartObject)reportDocument.lookupNamedObject(instance.getReportObject().getName());
         // The style starts from the chart's report definition and size, and buildStyle then fills
         // its attributes from the V11 visualization instance.
         ChartStyle chartStyle = new ChartStyle(chart.getReportDefinition(), chart.getSize());
         //Set the chartstyle attributes based on Version 11 data
         V12ChartDefBackwardConverter.buildStyle(chartStyle, vizInstance);


         // Formula and summary values are converted element by element, the index list is cast to
         // ArrayList, and the bounds come from the visualization instance.
         reportDocument.getDataSourceManager().getObjectInstanceManager().createChartInstances(chart, targetDS,
              convertValues(instance.getFormulaValues()),
              (ArrayList) instance.getIndexList(),
              convertValues(instance.getSummaryValues()),
              ((IVisualizationInstance)instance).getBounds(), chartStyle);
       }
     }
   }

   /**
    * A null list returns null; any other list returns a new list of the same size and order, each
    * element converted through V12PrimitivesBackward.
    */
   private ArrayList<CrystalValue> convertValues(List<com.dranetor.reports.common.value.CrystalValue> list){
     ArrayList<CrystalValue> chartValues = null;
     if(null == list)
       return chartValues;

     chartValues = new ArrayList<CrystalValue>();
         for(int i=0; i<list.size(); i++){
           CrystalValue chartValue = V12PrimitivesBackward.convertCrystalValue(list.get(i) );
           chartValues.add(chartValue);
         }
         return chartValues;
  }
 
}

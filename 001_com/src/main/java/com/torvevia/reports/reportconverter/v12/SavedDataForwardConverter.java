package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.dataengine.FormulaStateUpdater;
import com.dranetor.reports.dataengine.IAdvancedDataSourceManager;
import com.dranetor.reports.dataengine.ReportParametersUpdater;
import com.dranetor.reports.dataengine.SavedDataUpdater;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.reportdefinition.ClearObjectCommand;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.InsertVisualizationObjectCommand;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterType;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ResetVisualizationGridCommand;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.jalrolor.reports.dataengine.IAdvancedDataSource;
import com.jalrolor.reports.dataengine.SavedDataAccesser;
import com.jalrolor.reports.formulas.FormulaState;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ChartStyle;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;
import com.jalrolor.reports.reportdefinition.IDrillDownParameters;
import com.jalrolor.reports.reportdefinition.IObjectInstance;
import com.jalrolor.reports.reportdefinition.IParameterValues;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.IReportParameters;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.saveddata.saveddata90.ISavedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The <code>SavedDataForwardConverter</code> converts the saved data and
 * report parameters of a v12 ReportDocument into a v13 ReportDocument.
 */
class SavedDataForwardConverter
{

    final V12Converter converter;

    private final Map<FieldDefinition, com.dranetor.reports.reportdefinition.FieldDefinition> fieldMap;
    private final Map<ReportDocument, com.dranetor.reports.reportdefinition.ReportDocument> documentMap;
    private final ReportDocument v12Document;
    private final com.dranetor.reports.reportdefinition.ReportDocument document;
    private final SavedDataUpdater savedDataUpdater;

    /**
     * <p>Caches all previous instances of <code>v12 IDataSources</code>
     * mapped to <code>v13 IDataSources</code></p>
     * <p>This cache is used to set the data source filter.</p>
     */
    private final Map<IDataSource, IAdvancedDataSource> sourceMap
            = new IdentityHashMap<IDataSource, IAdvancedDataSource>();

    /**
     * <p>Caches all previous instances of <code>v13 IDataSourceParameters</code></p>
     * <p>This cache is used to filter out duplicate <code>DataSourceParameters</code>
     * so that each data source is converted only once.</p>
     */
    private final Set<IDataSourceParameters> parameterSet
            = new HashSet<IDataSourceParameters>();

    SavedDataForwardConverter(final V12Converter converter,
            final Map fieldMap,
            final Map documentMap,
            final ReportDocument v12Document,
            final com.dranetor.reports.reportdefinition.ReportDocument document)
    {
        this.converter = converter;
        this.fieldMap = fieldMap;
        this.documentMap = documentMap;
        this.v12Document = v12Document;
        this.document = document;
        savedDataUpdater = new SavedDataUpdater();
    }

    /**
     * Build map of v13 FieldKey's to v12 saved data column indexes.
     */
    private Map<FieldKey, Integer> fieldIndexMap(ISavedData.IMetaData metaData)
    {
        final IReportDefinition v12ReportDef = v12Document.getReportDefinition();
        Map<FieldKey, Integer> map = new HashMap<FieldKey, Integer>();

        //map field keys to positions
        int savedDataColumnCount = metaData.getFieldCount();
        for (int i = 0; i < savedDataColumnCount; i++)
        {
            FieldDefinition v12Field = metaData.getFieldDefinition(i);
            com.dranetor.reports.reportdefinition.FieldDefinition v13Field = fieldMap.get(v12Field);
            // A v12 column without a v13 counterpart is skipped only when it is a summary field
            // with operation placeHolder, when v12ReportDef.containsField accepts it, or when it is
            // a format formula's (its print-time item holds no saved value; the v13 formatting
            // keeps the formula text). Any other unmapped column stops the whole conversion.
            if (v13Field == null)
            {
                //a v12 summary field with operation placeHolder and no v13 counterpart is skipped
                if (v12Field.isSummaryField() && ((SummaryFieldDefinitionBase)v12Field).getOperation() == SummaryOperation.placeHolder)
                {
                   //do nothing   
                }
                //fields the v12 report definition accepts and format formulas are skipped as well
                else if (v12ReportDef.containsField(v12Field) || v12Field.isFormatFormulaField())
                {
                    //do nothing
                }
                else
                {
                    throw new IllegalStateException(
                            "Failed to find v13 field for v12 field " +
                            v12Field +
                            ". Can't convert this field's values.");
                }

            }
            else if (!v13Field.isConstant())
            {
                // The value is the column position i in the v12 saved data. For example, if the
                // third column (i = 2) maps to a v13 field, that field's key maps to 2. If two
                // columns share a v13 key, the later column wins.
                map.put(v13Field.getFieldKey(), Integer.valueOf(i));
            }
        }
        return map;
    }

    /**
     * This collects the v13 keys of the fields listed in savedDataInfo.fields. Unmapped fields
     * follow the same skip-or-throw rule as fieldIndexMap.
     */
    private Set<FieldKey> collectFieldKeys(ISavedData.SavedDataInfo savedDataInfo)
    {
        final IReportDefinition v12ReportDef = v12Document.getReportDefinition();
        Set<FieldKey> fieldKeys = new HashSet<FieldKey>();
        int count = savedDataInfo.fields.size();
        for ( int i = 0; i < count; ++i )
        {
            FieldDefinition v12Field = (FieldDefinition)savedDataInfo.fields.get(i);
            com.dranetor.reports.reportdefinition.FieldDefinition v13Field = fieldMap.get(v12Field);
            if (v13Field == null)
            {
                //fields the v12 report definition accepts, format formulas and an empty cross-tab's placeholder are skipped
                if (v12ReportDef.containsField(v12Field) || v12Field.isFormatFormulaField() || v12Field.isSummaryField() && ((SummaryFieldDefinitionBase)v12Field).getOperation() == SummaryOperation.placeHolder)
                {
                    //do nothing
                }
                else
                {
                    throw new IllegalStateException(
                            "Failed to find v13 field for v12 field " +
                            v12Field +
                            ". Can't convert this field's values.");
                }

            }
            else if (!v13Field.isConstant())
            {
                fieldKeys.add(v13Field.getFieldKey());
            }            
        }
        return fieldKeys;
    }
    
    /**
     * Regeneration is needed if the v12 document forces it. It is also needed if any v13 formula
     * field that meets the isRecurringField/isOnDemand/isVolatile/isDeferred conditions has no key
     * among the saved data fields.
     */
    private boolean needsRegeneration( ISavedData.SavedDataInfo savedDataInfo )
    {
        if (v12Document.shouldForceRegeneration())
        {
            return true;
        }
        // Field keys are collected only when regeneration is not forced. Otherwise an unmapped
        // field cannot throw from here.
        Set<FieldKey> fieldKeys = collectFieldKeys(savedDataInfo);
        for (FormulaFieldDefinition formulaField : document.getDataSourceManager().getReportProcessingState().getEvaluationOrder())
        {
            if ( formulaField.isRecurringField() && 
                    !formulaField.isOnDemand() &&
                    !formulaField.isVolatile() &&
                    !formulaField.isDeferred() &&
                    !fieldKeys.contains(formulaField.getFieldKey()) )
            {
                return true;
            }   
        }
        return false;
    }
    
    void prepareSupportInfo(ISavedData.IMetaData metaData)
    {
        com.dranetor.reports.reportdefinition.IReportDefinition.SavingLoadingSupportInfo savingLoadingSupportInfo
            = document.getReportDefinition().getSavingLoadingSupportInfo();
        // The support info is reset first. Every call rebuilds it from this metadata alone and
        // does not add to an earlier data source's entries.
        savingLoadingSupportInfo.clearDefinitions();

        int savedDataColumnCount = metaData.getFieldCount();
        for(int i = 0; i < savedDataColumnCount; i++)
        {
            FieldDefinition v12Field = metaData.getFieldDefinition(i);

            // Only fields for which isDatabaseField() or isSqlExpressionField() is true are
            // registered. For these fields a missing v13 counterpart always throws, unlike in
            // fieldIndexMap.
            if (v12Field.isDatabaseField() ||
                    v12Field.isSqlExpressionField())
            {
                com.dranetor.reports.reportdefinition.FieldDefinition
                    v13Field = fieldMap.get(v12Field);

                if (v13Field == null)
                {
                    throw new IllegalStateException("Failed to find field " + v12Field.getFormulaForm());
                }

                savingLoadingSupportInfo.addDefinition(v13Field);
            }
        }
    }

    /**
     * @throws Exception if conversion fails
     */
    void convert() throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Converting saved data started");
        }

        // Report parameters are converted before data sources. The updater is committed before any
        // data source is created.
        convertReportParameters();
        convertDataSources();
        SavedDataUpdater.finishSubreportSources(document);

        // This runs after every data source has been converted and the filters have been set.
        SavedDataUpdater.finishSavedData(document);

        if (logger.isDebugEnabled())
        {
            logger.debug("Converting saved data finished");
        }
    }

    private void convertReportParameters() throws CrystalException
    {
        // When isMainReport() is false, no report parameters are converted at all.
        if (!document.isMainReport())
        {
            return;
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("Converting report parameters");
        }

        ReportParametersUpdater reportParametersUpdater = new ReportParametersUpdater();

        IDataSourceManager v12dataSourceManager = v12Document.getDataSourceManager();

        int reportParametersCount = v12dataSourceManager.getReportParametersCount();
        //iterate over report parameters for main and subreports
        com.dranetor.reports.reportdefinition.ReportDocument v13ReportDocument = null;
        ReportDocument v12ReportDocument = null;
        for(int reportNum = 0; reportNum < reportParametersCount; reportNum++)
        {
            //get report parameters for main or subreport
            IReportParameters reportParameters = v12dataSourceManager.getReportParameters(reportNum);

            v12ReportDocument = reportParameters.getReportDocument();
            // isRoot() marks the main report, which maps to document.getMainDocument(). Subreports
            // are looked up in documentMap. An unmapped subreport passes null on to the updater.
            if (v12ReportDocument.isRoot())
            {
                v13ReportDocument = document.getMainDocument();
            }
            else
            {
                v13ReportDocument = documentMap.get(v12ReportDocument);
            }

            // The returned index ties every data source parameter of this report to the list
            // created here.
            int dataSourceListIndex = reportParametersUpdater
                    .addReport(v13ReportDocument, reportParameters.hasParameters());

            //iterate over data source parameters for this report (i.e. main report or subreport)
            int dataSourceParametersCount = reportParameters.getDataSourceCount();
            for (int dataSourceParameterNum = 0; dataSourceParameterNum < dataSourceParametersCount; dataSourceParameterNum++)
            {
                com.jalrolor.reports.reportdefinition.IDataSourceParameters v12DataSourceParameters = reportParameters.getDataSourceParameters(dataSourceParameterNum);
                IDataSourceParameters v13DataSourceParameters = convertDataSourceParameters(v12DataSourceParameters);
                
                GlobalFormulaState.Snapshot snapshot = null;
                FormulaState v12FormulaState = v12DataSourceParameters.getParameterFormulaState();
                // A snapshot is created only when the v12 parameters carry a formula state.
                // Otherwise null is passed.
                if (v12FormulaState != null)
                {
                    snapshot = createSnapshot(v12FormulaState);
                }
     
                reportParametersUpdater.
                    updateParameters(dataSourceListIndex, v13DataSourceParameters, snapshot);
            }
        }

        //commit the report data source parameters
        reportParametersUpdater.saveAll();
    }

    private GlobalFormulaState.Snapshot createSnapshot(FormulaState formulaState)
    {    
        GlobalFormulaState globalFormulaState = new GlobalFormulaState();
        // Each call builds a new GlobalFormulaState and takes its snapshot with the usedBeforePrinting usage
        // setting.
        return globalFormulaState.snapshot(GlobalFormulaState.Snapshot.WhenUsed.usedBeforePrinting);
    }
    
    private IDataSourceParameters convertDataSourceParameters(com.jalrolor.reports.reportdefinition.IDataSourceParameters v12DataSourceParameters) throws CrystalException
    {
        IDataSourceParameters v13DataSourceParameters = null;
        
        ReportDocument v12ReportDocument = v12DataSourceParameters.getReportDocument();
       
        com.dranetor.reports.reportdefinition.ReportDocument firstDocument = null;
        com.dranetor.reports.reportdefinition.ReportDocument v13ReportDocument = null;
        firstDocument = document.getMainDocument();
        //main
        if (v12ReportDocument.isRoot())
        {
            v13ReportDocument = firstDocument;
        }
        //subreport
        else
        {
            v13ReportDocument = documentMap.get(v12ReportDocument);
        }
        
        // Without drill-down parameters, the v13 parameters are built with a null group path, zero
        // group number and name index, and null fields, values and selection flag false.
        GroupPath v13GroupPath = null;
        int v13GroupNumber = 0;
        int v13GroupNameIndex = 0;
        com.dranetor.reports.reportdefinition.FieldDefinition v13CurrentFieldDefinition = null;
        CrystalValue v13CurrentGroupValue = null;
        com.dranetor.reports.reportdefinition.FieldDefinition v13PreviousFieldDefinition = null;
        CrystalValue v13PreviousGroupValue = null;
        boolean v13IsGroupDataSelected = false;
         
        IDrillDownParameters v12DrillDownParameters = v12DataSourceParameters.getDrillDownParameters();
        if (v12DrillDownParameters != null)
        {
            v13GroupPath = new GroupPath(v12DrillDownParameters.getDrillGroupPath().getIndices());

            v13GroupNumber = v12DrillDownParameters.getDrillLevel();
            v13GroupNameIndex = v12DrillDownParameters.getDrillIndex();

            // Fields missing from fieldMap become null here and are passed on as they are.
            v13CurrentFieldDefinition = fieldMap.get(v12DrillDownParameters.getDrillField());
            v13CurrentGroupValue = V12Primitives.convertCrystalValue(v12DrillDownParameters.getDrillValue());

            v13PreviousFieldDefinition = fieldMap.get(v12DrillDownParameters.getDrillSortField());
            v13PreviousGroupValue = V12Primitives.convertCrystalValue(v12DrillDownParameters.getDrillPreviousValue());

            v13IsGroupDataSelected = v12DrillDownParameters.isDrillEnabled();
        }

        v13DataSourceParameters = ReportParametersUpdater.createSource(v13ReportDocument,
                v13GroupPath,
                v13GroupNumber,
                v13GroupNameIndex,
                v13CurrentFieldDefinition,
                v13CurrentGroupValue,
                v13PreviousFieldDefinition,
                v13PreviousGroupValue,
                v13IsGroupDataSelected);

        // Parameter values are added to the new v13 parameters before they are returned, so
        // callers always receive filled parameters.
        convertParameterValues(v12DataSourceParameters, v13DataSourceParameters);        
        
        return v13DataSourceParameters;
    }
    
    private void convertParameterValues(
            com.jalrolor.reports.reportdefinition.IDataSourceParameters v12Parameters,
            IDataSourceParameters v13DataSourceParameters) throws CrystalException
    {
        com.dranetor.reports.reportdefinition.ParameterFieldDefinition parameterFieldDefinition = null;

        int reportParameterValuesCount = v12Parameters.getParameterValuesCount();

        for(int valuesNum = 0; valuesNum < reportParameterValuesCount; valuesNum++)
        {
            boolean nullAdded = false;

            //get parameter values for current parameter field
            IParameterValues v12ParameterValues = v12Parameters.getParameterValues(valuesNum);

            //get v13 parameter field that corresponds to the current v12 parameter field
            parameterFieldDefinition = (com.dranetor.reports.reportdefinition.ParameterFieldDefinition) fieldMap.get(v12ParameterValues.getParameterField());

            ArrayList parameterValues = null;

            //check to see if parameter field has values
            if (v12ParameterValues.isRangeValued())
            {
                int currentValueCount = v12ParameterValues.getValueCount();

                FormulaValueType baseFormulaValueType = parameterFieldDefinition.getFormulaValueType().getBaseFormulaValueType();
                parameterValues = new ArrayList(currentValueCount);
                boolean gotNullParameterValue = false;
                // Values are kept in their original order. Null values are kept in the list as
                // well and only set the null flag.
                for(int i = 0; i < currentValueCount; i++)
                {
                    CrystalValue crystalValue = V12Primitives.convertCrystalValue(v12ParameterValues.getValueAt(i));
                    if (crystalValue == null)
                    {
                        gotNullParameterValue = true;
                    }
                    // Coerce numeric values to the parameter's numeric base type.
                    if (crystalValue instanceof NumericValue
                            && baseFormulaValueType.isNumeric())
                    {
                        crystalValue = FormulaValue.coerce((FormulaValue)crystalValue, baseFormulaValueType);
                    }
                    parameterValues.add(crystalValue);
                }
                // The v12 values keep a null value as set with none (ParameterValues.addValue): a
                // nullable parameter's, a subreport link's on a NULL field, comes back as its null value.
                if (currentValueCount == 0 && parameterFieldDefinition.isNullable())
                {
                    parameterValues.add(null);
                }

                if (gotNullParameterValue)
                {
                    nullAdded = true;
                }


            }

            // Missing, empty or null-containing values mark qualifying parameter fields.
            if (parameterValues == null ||
                parameterValues.isEmpty() ||
                nullAdded)
            {
                if (!parameterFieldDefinition.isNullable() &&
                    parameterFieldDefinition.isValueRequired() &&
                    (parameterFieldDefinition.getParameterType() == ParameterType.DB_TABLE_PARAM ||
                        parameterFieldDefinition.getParameterType() == ParameterType.DB_CONNECTION_PARAM ))
                {
                    parameterFieldDefinition.setValueOptional(true);
                }
            }

            // The list is passed even when it is null or contains nulls.
            ReportParametersUpdater.setParameterValues(v13DataSourceParameters, parameterFieldDefinition, parameterValues, null, null);
        }
    }

    private void convertDataSources() throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Converting data sources");
        }

        IDataSourceManager v12DataSourceManager = v12Document.getDataSourceManager();
        com.jalrolor.reports.reportdefinition.IDataSource v12dataSource = null;
        for (
                int i = 0, k = v12DataSourceManager.size();
                i < k;
                ++i)
        {
            v12dataSource = v12DataSourceManager.getDataSource(i);

            // Do not convert sub-data sources.
            if (!v12dataSource.isOpen())
            {
                convertDataSource(v12dataSource);
            }
        }

        // The filters are set only after every top-level data source is in sourceMap, because the
        // filter receives this map.
        final com.dranetor.reports.reportdefinition.IDataSourceManager
                v13dataSourceManager = document.getDataSourceManager();
        setDataSourceFilter(v12DataSourceManager, v13dataSourceManager);
        setGroupFilter(v13dataSourceManager);
    }

    private void setDataSourceFilter(IDataSourceManager v12DataSourceManager,
            com.dranetor.reports.reportdefinition.IDataSourceManager v13DataSourceManager)
    {
        // Both filter setters expect an IAdvancedDataSourceManager. With assertions disabled they
        // return silently and set nothing.
        if (!(v13DataSourceManager instanceof IAdvancedDataSourceManager))
        {
            assert false;
            return;
        }
        SavedDataSourceFilter filter = new SavedDataSourceFilter(
            v12Document.getReportDefinition(),
            document.getReportDefinition(),
            sourceMap);

        ((IAdvancedDataSourceManager)v13DataSourceManager).setValueGridProvider(filter);
    }

    private void setGroupFilter(com.dranetor.reports.reportdefinition.IDataSourceManager v13DataSourceManager)
    {
         if (!(v13DataSourceManager instanceof IAdvancedDataSourceManager))
        {
            assert false;
            return;
        }
         V12DynamicInstanceValueProvider groupValueProvider = null;
         // The value provider is created only when the v12 manager's getFieldNames() list is non-empty.
         // Otherwise null is installed.
         if (v12Document.getDataSourceManager().getFieldNames().size() > 0)
         {
            groupValueProvider = new V12DynamicInstanceValueProvider(v12Document.getReportDefinition());
         }  
         
        ((IAdvancedDataSourceManager)v13DataSourceManager).setDynamicInstanceValueProvider(groupValueProvider);
    }

    /**
     * Converts the <code>IDataSource</code> argument into a
     * v13 <code>IDataSource</code> and stores it in the
     * document's v13 data source manager at the top level.
     *
     * @param v12DataSource          the v12 data source
     * @throws Exception if conversion fails
     */
    private void convertDataSource(com.jalrolor.reports.reportdefinition.IDataSource v12DataSource) throws Exception
    {
        com.jalrolor.reports.reportdefinition.IDataSourceParameters v12DsParams = v12DataSource.getParameters();
        IDataSourceParameters v13DsParams = convertDataSourceParameters(v12DsParams);

        // Each data source's parameters are converted before this check, so the check compares
        // converted v13 parameters. It depends on IDataSourceParameters equality, since
        // parameterSet is a HashSet. A second v12 data source whose parameters convert to an equal
        // value is skipped entirely, with no formula state, saved data, sub data sources or
        // charts.
        if (parameterSet.contains(v13DsParams))
        {
            // Already converted for an earlier data source.
            return;
        }


        // The v13 data source is created from the converted parameters. The steps below all fill
        // it in, so it must exist before any of them run.
        final IDataSource v13DataSource = SavedDataUpdater.openDataSource(v13DsParams);

        convertFormulaState(v12DataSource, v13DataSource);

        // Saved data is converted before sub data sources and charts are attached to the v13
        // source. Keep this order unless the updater is known not to depend on it.
        convertSavedDataInfo(v12DataSource, v13DataSource);
        convertSubDataSources(v12DataSource, v13DataSource);
        convertChartObjects(v12DataSource, v13DataSource);

        // The map key is the v13 data source and the value is the v12 one. setDataSourceFilter
        // hands this map to SavedDataSourceFilter. Only v12 sources that implement
        // IAdvancedDataSource are recorded, so other sources get no entry for the filter.
        if (v12DataSource instanceof IAdvancedDataSource)
        {
            IAdvancedDataSource v12AdvDataSource = (IAdvancedDataSource) v12DataSource;
            sourceMap.put(v13DataSource, v12AdvDataSource);
        }

        // The parameters are recorded only after every conversion step has returned. If a step
        // throws, these parameters are never marked as done.
        parameterSet.add(v13DsParams);
    }

    private void convertFormulaState(
            final com.jalrolor.reports.reportdefinition.IDataSource v12DataSource,
            final IDataSource v13DataSource) throws Exception
    {
        // A null formula state means no formula variables are transferred.
        final FormulaState formulaState = v12DataSource.getFormulaState();
        if (formulaState != null)
        {
            final Map<com.dranetor.reports.formulas.FormulaVariable, FormulaValue>
                    map = new HashMap<com.dranetor.reports.formulas.FormulaVariable, FormulaValue>();
            final FormulaVariableManager formulaVariableManager
                    = document.getFormulaClient().getGlobalVariableManager();

            //turn formula state variables into a map keyed by the matching v13 global variable
            FormulaVariable v12Variable = null;
            for (Iterator<FormulaVariable> i = Arrays.asList(formulaState.getVariables()).iterator(); i.hasNext();)
            {
                v12Variable = i.next();
                final com.dranetor.reports.formulas.FormulaVariable v13Variable
                        = formulaVariableManager.getVariable(v12Variable.getName(),
                                V12Primitives.convertFormulaVariableScope(v12Variable.getScope()));

                // Variables are matched by name and converted scope. v12 variables without a v13
                // match are dropped without any error.
                if (v13Variable == null)
                {
                    // No v13 global variable with this name and scope; skip it.
                    continue;
                }

                // Add the value
                map.put(
                   v13Variable,
                   (FormulaValue) V12Primitives.convertCrystalValue(formulaState.getVariableValue(v12Variable)));
            }

            FormulaStateUpdater.updateFormulaState(v13DataSource, map);
        }
    }

    /**
     * Converts saved data from the v12 data source and adds it to the v13
     * data source. The saved data is read in merged form.
     *
     * @param v12DataSource         v12 data source
     * @param v13DataSource         v13 data source
     * @throws Exception if data source conversion fails
     */
    private void convertSavedDataInfo(
            com.jalrolor.reports.reportdefinition.IDataSource v12DataSource,
            IDataSource v13DataSource) throws Exception
    {
        com.jalrolor.reports.reportdefinition.IDataSourceParameters v12DsParams = v12DataSource.getParameters();
        // Data sources with drill-down parameters receive no saved data, formula support info or
        // regeneration check.
        if (v12DsParams.getDrillDownParameters() != null)
        {
            // drill-down data sources have no saved data to convert
            return;
        }
        // The cast requires the saved-on value to convert to a DateTimeValue.
        final DateTimeValue v12savedOn = (DateTimeValue)V12Primitives.convertCrystalValue(
                (com.jalrolor.reports.common.value.CrystalValue) v12DataSource.getTimestamp());
        final String v12serializedFormat = v12DataSource.getDescription();
        final int v12savedDataBufferSize = v12DataSource.getRecordCount();
        final int v12maxRecords = v12DataSource.getStatus();
        final int v12dataFrontEndFormat = v12DataSource.getSourceType();

        final SavedDataAccesser dataProvider = new SavedDataAccesser(v12DataSource);
        // The saved data is read with the single-record recovery check turned off and in merged
        // form. The metadata and column indexes below refer to the merged layout.
        final boolean checkSingleRecordRecover = false;
        final boolean mergeSavedData = true;
        final ISavedData savedData = dataProvider.createSavedData(
                checkSingleRecordRecover,
                mergeSavedData);

        final ISavedData.IMetaData savedDataMetaData = savedData.getMetaData();

        // The column index map must be built from the same metadata object that
        // SavedDataConversion later reads values from.
        final Map v13FieldsToV12Values = fieldIndexMap(savedDataMetaData);

        // This must run before the conversion is handed to the updater, so that the support info
        // matches this data source's columns.
        prepareSupportInfo(savedDataMetaData);
          
        final ISavedData.SavedDataInfo savedDataInfo = savedData.getSavedDataInfo();
        
        final boolean shouldRegen = needsRegeneration(savedDataInfo);

        final SavedDataConversion savedDataConversion =
                new SavedDataConversion(
                    v12Document,
                    savedData,
                    v12savedOn,
                    v12serializedFormat,
                    v12savedDataBufferSize,
                    v12maxRecords,
                    v12dataFrontEndFormat,
                    v13FieldsToV12Values, 
                    shouldRegen);

        savedDataUpdater.loadSavedData(document, v13DataSource, savedDataConversion);
    }

    /**
     * Adds a v13 sub data source for each v12 sub data source.
     */
    private void convertSubDataSources(
            com.jalrolor.reports.reportdefinition.IDataSource v12DataSource,
            IDataSource v13DataSource) throws CrystalException
    {
        IDataSourceParameters v13SubDsParam = null;
        final int count = v12DataSource.getGroupLevel();

        // Each sub data source gets its own converted parameters. These are not checked against
        // parameterSet.
        for (int i = 0; i < count; i++)
        {
            v13SubDsParam = convertDataSourceParameters(v12DataSource.getSubSource(i).getParameters());
            v13DataSource.addSubDataSource(
                  SavedDataUpdater.prepareDataSource(v13SubDsParam));
        }
    }

    private ArrayList<CrystalValue> convertValues(
            ArrayList parameterValues /* <V12CrystalValue> */)
    {
        // A null list stays null so that callers can tell missing values apart from an empty list.
        if (null == parameterValues)
        {
            return null;
        }
        ArrayList v13ParameterValues = new ArrayList();

        for (int i = 0; i < parameterValues.size(); ++i)
        {

            // Each element must be a v12 CrystalValue. Otherwise the cast throws a
            // ClassCastException.
            v13ParameterValues.add(V12Primitives.convertCrystalValue(
                    (com.jalrolor.reports.common.value.CrystalValue) parameterValues.get(i)) );
        }
        return v13ParameterValues;
    }

    /**
     * <p>Converts the chart object instances of a v12 data source. A temporary
     * <code>VisualizationObject</code> named XTEMPCHARTX is inserted for the
     * first chart, reused for the following ones, and cleared at the end.
     * It is used to build the chart options that are stored with each
     * converted object instance.</p>
     *
     * @param v12DataSource The v12 data source
     * @param v13DataSource the v13 data source
     * @throws Exception if data source conversion fails
     */
    private void convertChartObjects(com.jalrolor.reports.reportdefinition.IDataSource v12DataSource,
            IDataSource v13DataSource) throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Converting Report Object Instances (Charts only)");
        }

        //get object instances for chart.
        List chartObjectInstances;
        IDataSourceManager v12DataSourceManager = v12Document.getDataSourceManager();
        chartObjectInstances = v12DataSourceManager.getObjectInstanceManager().getObjectInstances(v12DataSource);

        //convert chart object and instances.
        ChartStyle v12ChartStyle;

        IChartKey v12ChartKey;

        VisualizationObject convertedObject = null;
        com.dranetor.reports.reportdefinition.IReportDefinition v13ReportDefinition = document.getReportDefinition();

        //temporary object that is used for the parameters and chart options. See Javadoc above
        VisualizationObject visualObj = null;

        for( Iterator chartObjIterator = chartObjectInstances.iterator(); chartObjIterator.hasNext(); )
        {
            IObjectInstance v12ObjectInstance = (IObjectInstance)chartObjIterator.next();

            // Only chart instances are converted here.
            if (v12ObjectInstance instanceof IChartKey)
            {
                v12ChartKey = (IChartKey)v12ObjectInstance;
                v12ChartStyle = v12ChartKey.getStyle();
                ChartObject v12ChartObject= (ChartObject)v12ObjectInstance.getReportObject();

                //try and find the converted Visualization object
                convertedObject = (VisualizationObject)
                    V12ReportDefConverter.findConvertedReportObject(
                    v12ObjectInstance.getReportObject(),
                     document.getReportDefinition());

                // The temporary object is created only for the first chart instance of this data
                // source. Later instances reuse it, so only one object named XTEMPCHARTX is
                // inserted per call.
                if (visualObj == null)
                {
                    String name = "XTEMPCHARTX";
                    //this should only be done once per data source
                    Command insetVisual = InsertVisualizationObjectCommand.insertVisualization(
                            document,
                            convertedObject.getSection(),
                            convertedObject.getFullRect(),
                            name,
                            V12ChartDefForwardConverter.buildGraphicDefId(v12ChartStyle),
                            convertedObject.getGridType());

                    document.addCommand(insetVisual);

                    // The object is looked up again by the name it was inserted under, so the name
                    // passed to the command and the name used here must match.
                    visualObj = (VisualizationObject)document.getObjectByName(name);
                }
                else
                {
                    //if this is not the first time, we reset the group array
                    visualObj.getAnalysisDefinition().setGraphicId(V12ChartDefForwardConverter.buildGraphicDefId(v12ChartStyle));
                    Command reset = ResetVisualizationGridCommand.create(visualObj, convertedObject.getGridType());
                    document.addCommand(reset);

                    // This runs after the reset and before convertChart fills the object again for
                    // the current instance.
                    visualObj.getAnalysisDefinition().clearAll();
                }

                //convert the v12 chart definition into the temporary visual object
                V12ChartDefForwardConverter.convertValueGrids(document,
                    visualObj,
                    v12ChartObject,
                    v12ChartStyle,
                    v13ReportDefinition.getFieldManager(),
                    null,
                    fieldMap);

                //we must get the option map AFTER the repopulation of the group array with the group options
                Map chartOptions = visualObj.getAnalysisDefinition().getPropertyMap();

                //quick copy of the chart options  since visualObj will change
                Map unmodifiableChartOptions = null;
                if (chartOptions != null)
                {
                    // The entries are copied into a new map because visualObj is refilled for the
                    // next instance. The instance stored below must keep this instance's options.
                    // When chartOptions is null, null is stored.
                    unmodifiableChartOptions = new HashMap(chartOptions.size());
                    for (Iterator<String> itr = chartOptions.keySet().iterator(); itr.hasNext();)
                    {
                        String key = itr.next();
                        unmodifiableChartOptions.put(key, chartOptions.get(key));
                    }
                }



                // getGraphicInstance() and getValueGridDefinition().getMapper() are read from the
                // temporary object at this point, so they reflect the current instance's conversion.
                document.getDataSourceManager().getObjectInstanceManager().
                    createObjectInstance(
                    convertedObject,
                    convertValues(v12ObjectInstance.getFirstList()),
                    v12ObjectInstance.getSecondList(),
                    convertValues(v12ObjectInstance.getThirdList()),
                    v12ChartKey.getBounds(),
                    visualObj.getGraphicInstance(),
                    visualObj.getValueGridDefinition().getMapper(),
                    unmodifiableChartOptions);
            }
        }

        //delete temporary visualization object
        if (visualObj != null)
        {
            final ReportCommand clearCommand = ClearObjectCommand.create(document, visualObj);
            document.addCommand(clearCommand);
        }

    }

    /**
     * The logger name does not match this class's name, so logging settings have to be configured
     * under the name given here.
     */
    private static final Logger logger = Logger.getLogger(
            "com.torvevia.reports.reportconverter.v12.V12SavedDataForwardConverter");
}

/*
 * Builds list-of-values row sets for a report parameter whose values are read from report data.
 * makeLOV wraps a parameter definition and its LOV info in a DynamicLOV. That object reports LOV
 * metadata, such as a row limit and whether saved data should be preferred, and passes each row
 * set request to an inner data source. The data source registers itself with the report's general
 * data source manager and fills a data processing object model (DPOM) with the LOV fields, a
 * record selection formula built from filters and cascading prerequisite values, and one group on
 * the value column. It then returns a wrapping Rowset whose close releases the data source, so
 * every row set obtained must be closed. A weak map shared by all data sources remembers each
 * LOV's last context definition id, which saved-data fetches reuse.
 */
package com.torvevia.reports.crlov;

import com.torvevia.lov.ILOVDataFetchOptions;
import com.torvevia.lov.ILOVInfo;
import com.torvevia.lov.ILOVRowsetDescription;
import com.torvevia.lov.LOVDataFetchOptions;
import com.torvevia.lov.LOVInfoFactory;
import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.objectmodel.common.IParameterGroupBase;
import com.torvevia.prompting.objectmodel.common.IPromptInfo;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.CRPromptFactory;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.GroupingType;
import com.torvevia.reports.dpom.processingplan.BurstingIndexField;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupNameField;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.torvevia.reports.dpom.processingplan.TopNGroupInfo;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.GeneralDataSource;
import com.dranetor.reports.dataengine.IAdvancedDataSourceManager;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.FieldValueNode;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FunctionNode;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.member.GetDisplayUniqueNameFunctionFactory;
import com.dranetor.reports.reportdefinition.CRLOVFactory;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldNotFoundException;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IRowsetLOV;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.priterio.reportformulacomponent.FormulaType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stateless implementation of the engine's dynamic LOV factory hook; each makeLOV call returns a
 * new DynamicLOV and nothing is cached here.
 */
public final class CRDynamicLOVFactory implements CRLOVFactory.ICRDynamicLOVFactory
{

    /**
     * The LOV info passed in must be of the dynamic LOV type; when assertions are enabled, the
     * DynamicLOV constructor checks this.
     */
    public IRowsetLOV makeLOV(ParameterFieldDefinition paramfielddefinition, ILOVInfo ilovinfo)
    {
        return new DynamicLOV(paramfielddefinition, ilovinfo);
    }

    /**
     * Row-set LOV whose rows come from the report's own data, fetched either live or from saved
     * data. It also remembers in maxNOfRows the row count of the last live fetch that had no
     * filter and no prerequisites.
     */
    private static final class DynamicLOV extends CRRowsetLOV
    {

        /**
         * The row limit is chosen in this order: a count cached by an earlier full live fetch,
         * then the saved-data count when saved data is preferred, otherwise -1. For example, with
         * no cached count, a saved count of 50 and a configured limit of 1000, the result prefers
         * saved data with 50 rows. With a saved count of 2000, saved data is not preferred and
         * maxRows becomes -1.
         */
        @Override
        public ILOVInfo.ILOVMetadata getLOVMetadata()
        {
            // saved data is preferred only when it is usable and small enough
            boolean hintPreferSavedData = true;
            // -1 is the value passed on to the metadata whenever no row count applies.
            int maxRows = -1;
            // A parameter related to a data parameter, or a column whose database field is missing
            // or unused in the report, rules out saved data before any count is taken.
            if (getParameter().isRelatedToDataParameter() || hasUnusedFields())
                hintPreferSavedData = false;
            if (hintPreferSavedData)
            {
                // This returns -1 when saved data cannot be shared or the probe throws, so the
                // check below also covers those cases.
                maxRows = CRDynamicLOVDataSource.getSavedDataRowCount(this);
                if (maxRows <= 0 || maxRows > CRDynamicLOVDataSource.maxNSavedDataRecordsForLOV)
                    hintPreferSavedData = false;
            }
            // A cached full-list count wins even when saved data is not preferred. For example, if
            // maxNOfRows is 320, the metadata reports 320 whatever the saved count was.
            if (maxNOfRows != -1)
                maxRows = maxNOfRows;
            else if (!hintPreferSavedData)
                maxRows = -1;
            return LOVInfoFactory.makeLOVMetadata(getLOVInfo(), maxRows, hintPreferSavedData, needsLogon());
        }

        /**
         * Always returns true, so every metadata object built by getLOVMetadata reports that logon
         * is needed.
         */
        private boolean needsLogon()
        {
            return true;
        }

        @Override
        FormulaService getFormulaService()
        {
            return getReportDocument().getFormulaService();
        }

        /**
         * Every column is cast to IDBFieldColumn, so the LOV's columns must all be database field
         * columns. The check then walks the direct prerequisites and recurses into those whose LOV
         * is also a DynamicLOV, so one unused field anywhere up a cascading chain makes the whole
         * chain avoid saved data.
         */
        private boolean hasUnusedFields()
        {
            Iterator iterator = getLOVInfo().getColumns().iterator();
            do
            {
                if (!iterator.hasNext())
                    break;
                ILOVInfo.IColumn icolumn = (ILOVInfo.IColumn) iterator.next();
                // A null result means the column's full name matches no database field known to
                // the field manager.
                DatabaseFieldDefinition dbFieldDef = getFldManager().findDatabaseFieldDef(((ILOVInfo.IDBFieldColumn) icolumn).getFullName());
                if (dbFieldDef == null || !dbFieldDef.isInUse())
                {
                    return true;
                }
            } while (true);
            Iterator ip = getParameter().getDirectPrerequisites().iterator();
            do
            {
                if (!ip.hasNext())
                    break;
                ParameterFieldDefinition prerequisite = (ParameterFieldDefinition) ip.next();
                IRowsetLOV prereqLOV = prerequisite.getLOV();
                if ((prereqLOV instanceof DynamicLOV) && ((DynamicLOV) prereqLOV).hasUnusedFields())
                    return true;
            } while (true);
            return false;
        }

        /**
         * Turns one LOV column into the field the DPOM will read. Database fields are used
         * directly, except member-typed ones, which are replaced by a temporary string formula
         * applied to the member.
         */
        @Override
        FieldDefinition makeFieldFromColumn(ILOVInfo.IColumn column)
        {
            try
            {
                String fullTableName = ((ILOVInfo.IDBFieldColumn) column).getFullName();
                IFieldManager fMgr = getFldManager();
                FieldDefinition fieldDef = fMgr.makeDatabaseFieldDef(fullTableName);
                if (fieldDef.getBaseValueType() == ValueType.member)
                {
                    FormulaFieldDefinition f = fMgr.makeTemporaryFormulaFieldDef(FormulaType.reportFormula);
                    //a member column is represented by the member's unique name when it is the value column,
                    //otherwise by its display name
                    FormulaFunctionDefinition funcDef = ((ILOVInfo.IDBFieldColumn) column).isMemberValueColumn() ? GetDisplayUniqueNameFunctionFactory.getUniqueNameMemberFunctionInstance() : GetDisplayUniqueNameFunctionFactory.getDisplayNameMemberFunctionInstance();
                    // The formula is built as an expression tree with the database field as its
                    // only argument, then rendered to text. The same syntax constant is used for
                    // rendering and for setText, so the text parses back into the same call.
                    ExpressionNode exNode = new FunctionNode(funcDef, FormulaValueType.string, new ExpressionNode[]
                    {
                        new FieldValueNode(fieldDef)
                    });
                    String formulaText = exNode.toFormulaText(FormulaInfo.Syntax.crystalSyntax, 0);
                    f.setText(formulaText, FormulaInfo.Syntax.crystalSyntax);
                    // Compiling in the report's null formula context fixes the formula's value
                    // type. The asserts that follow rely on that type being string.
                    f.compile(getReportDocument().getNullReportFormulaContext());
                    assert ((ILOVInfo.IDBFieldColumn) column).getValueType() == PromptValueType.string : "Column for member field must be of type String";
                    assert f.getBaseValueType() == ValueType.string : "Formula for member field must be of type String";
                    fieldDef = f;
                }
                return fieldDef;
            }
            catch (FieldNotFoundException e)
            {
                IFieldManager fMgr = getFldManager();
                FormulaFieldDefinition f = fMgr.makeTemporaryFormulaFieldDef(FormulaType.reportFormula);
                try
                {
                    f.compile(getReportDocument().getNullReportFormulaContext());
                }
                catch (FormulaException ee)
                {
                    throw new GeneralException("Failed to make formula from column", e);
                }
                return f;
            }
            catch (FormulaException e)
            {
                throw new GeneralException("Failed to make formula from column", e);
            }
        }

        /**
         * The row count is cached only for a live fetch with no filter expression and no
         * prerequisite values, because only then does the row set hold the complete list. For
         * example, an unfiltered live fetch of 320 rows sets maxNOfRows to 320, and later metadata
         * reports 320.
         */
        @Override
        IRARowSet getLOVRowsetInternal(ILOVRowsetDescription rowsetDescription)
                throws CrystalException
        {
            IRARowSet rowset = CRDynamicLOVDataSource.getLOVRowset(this, rowsetDescription);
            if (rowset != null && rowsetDescription.getLOVDataFetchOptions().isFetchLiveData() && hasNoFilters(rowsetDescription) && hasNoPrerequisites(rowsetDescription))
            {
                maxNOfRows = rowset.getNRows();
            }
            return rowset;
        }

        private static boolean hasNoFilters(ILOVRowsetDescription rowsetDescription)
        {
            ILOVDataFetchOptions options = rowsetDescription.getLOVDataFetchOptions();
            return null == options.getFilterExpression();
        }

        /**
         * True when prerequisites are ignored, or when the prerequisite value map is null or
         * empty. Any non-empty map counts as having prerequisites, even if its values are not
         * used.
         */
        private static boolean hasNoPrerequisites(ILOVRowsetDescription rowsetDescription)
        {
            ILOVDataFetchOptions options = rowsetDescription.getLOVDataFetchOptions();
            return options.isIgnorePrerequisites() || null == rowsetDescription.getPrerequisitePromptValues() || rowsetDescription.getPrerequisitePromptValues().isEmpty();
        }

        /**
         * maxNOfRows starts at -1 and keeps that value until a qualifying live fetch sets it.
         */
        private DynamicLOV(ParameterFieldDefinition parameterFielddef, ILOVInfo lovinfo)
        {
            super(parameterFielddef, lovinfo);
            maxNOfRows = -1;
            assert lovinfo.getLOVType() == ILOVInfo.Type.CRDynamic : "ILovInfo must be ILOVInfo.Type.CRDynamic";
        }
        /**
         * Row count of the last complete live fetch, or -1 if there has been none; getLOVMetadata
         * reads it.
         */
        private int maxNOfRows;
        /**
         * Data source bound to one DynamicLOV and one rowset description. It is created for a
         * single count or fetch and must be released afterwards, either directly or through the
         * Rowset it returns.
         */
        private static final class CRDynamicLOVDataSource extends GeneralDataSource
        {

            /**
             * Builds a throwaway description for saved data only, with prerequisites ignored, so
             * the count does not depend on current prompt values. The data source is released
             * straight after counting, and any CrystalException becomes -1.
             */
            private static int getSavedDataRowCount(DynamicLOV dynamicLOV)
            {
                try
                {
                    // count only the saved data, independent of prerequisite values
                    LOVDataFetchOptions dataFetchOptions = new LOVDataFetchOptions();
                    dataFetchOptions.setIgnorePrerequisites(true);
                    dataFetchOptions.setFetchLiveData(false);
                    CRPromptFactory.LOVRowsetDescription rowsetDescription = CRPromptFactory.makeLOVRowsetDescription(dynamicLOV.getReportName(), dynamicLOV.getParameter().getPromptInternal().getUUID(), dataFetchOptions, null, null);
                    CRDynamicLOVDataSource dataSource = new CRDynamicLOVDataSource(getDataSourceManager(dynamicLOV.getReportDocument()), dynamicLOV, rowsetDescription);
                    int rowsCount = dataSource.getSavedDataRowCount();
                    dataSource.release();
                    return rowsCount;
                }
                catch (CrystalException ce)
                {
                    return -1;
                }
            }

            private static IRARowSet getLOVRowset(DynamicLOV dynamicLOV, ILOVRowsetDescription rowsetDescription)
                    throws CrystalException
            {
                // On success the data source is not released here; the returned Rowset releases it
                // when it is closed.
                CRDynamicLOVDataSource dataSource = new CRDynamicLOVDataSource(getDataSourceManager(dynamicLOV.getReportDocument()), dynamicLOV, rowsetDescription);
                try
                {
                    IRARowSet rowset = dataSource.getLOVRowset();
                    return rowset;
                }
                catch (CrystalException ce)
                {
                    dataSource.release();
                    throw ce;
                }
            }

            /**
             * Dynamic LOVs need the advanced manager's query and coordinator; any other manager
             * causes an IllegalStateException.
             */
            private static IAdvancedDataSourceManager getDataSourceManager(ReportDocument reportDoc)
            {
                IDataSourceManager dsMgr = reportDoc.getDataSourceManager();
                if (!(dsMgr instanceof IAdvancedDataSourceManager))
                {
                    throw new IllegalStateException("DataSourceManager is not an instanceof IAdvancedDataSourceManager");
                } else
                {
                    return (IAdvancedDataSourceManager) dsMgr;
                }
            }

            private CRDynamicLOVDataSource(IAdvancedDataSourceManager newMgrCoordinator, DynamicLOV dyn_lov, ILOVRowsetDescription desc)
                    throws CrystalException
            {
                // A stored context definition is reused only for saved-data fetches; live fetches
                // keep the one set up by the superclass.
                super(newMgrCoordinator.getRDPQuery());
                Integer contextDefinitionId = CRDynamicLOVDataSource.lovToContextDefnID.get(dyn_lov);
                if (contextDefinitionId != null && !desc.getLOVDataFetchOptions().isFetchLiveData())
                {
                    setContextDefinitionID(contextDefinitionId.intValue());
                }
                // Registration with the general data source manager happens before the DPOM is
                // filled. The catch below therefore releases the source, since a failed
                // constructor returns no reference the caller could release.
                newMgrCoordinator.getManagerCoordinator().getGeneralDataSourceManager().addDataSource(this);
                dynamicLOV = dyn_lov;
                rowsetDescription = desc;
                try
                {
                    updateGeneralDataSourceForFetchingLOVRowset();
                    getGeneralDataSourceManager().checkForDataSourceChanges(this);
                }
                catch (CrystalException ce)
                {
                    release();
                    throw ce;
                }
            }

            /**
             * Keeps the shared map in step with this source's context definition: -1 removes the
             * LOV's entry, and any other id replaces it. Because the map is weak, an entry
             * disappears once its LOV is no longer reachable.
             */
            @Override
            protected void setContextDefinitionID(int i)
            {
                super.setContextDefinitionID(i);
                if (i == -1)
                {
                    CRDynamicLOVDataSource.lovToContextDefnID.remove(dynamicLOV);
                } else
                {
                    CRDynamicLOVDataSource.lovToContextDefnID.put(dynamicLOV, i);
                }
            }

            /**
             * Returns -1 when the saved data cannot be shared; otherwise it returns the number of
             * records available to share.
             */
            private int getSavedDataRowCount()
            {
                return canShareWithSavedData() ? getNRecordsAvailableToShare() : -1;
            }

            /**
             * Live fetches skip every check. A saved-data fetch is refused when the data cannot be
             * shared or the parameter is related to a data parameter. It is also refused when the
             * saved records exceed the configured limit; for example, 1500 records against a limit
             * of 1000 throws the exceeded-limit exception.
             */
            private IRARowSet getLOVRowset()
                    throws CrystalException
            {
                if (!rowsetDescription.getLOVDataFetchOptions().isFetchLiveData())
                {
                    if (!canShareWithSavedData() || dynamicLOV.getParameter().isRelatedToDataParameter())
                    {
                        throw new NoAppropriateSavedDataException("JRC00004076");
                    }
                    if (getNRecordsAvailableToShare() > maxNSavedDataRecordsForLOV)
                    {
                        throw new ExceededMaxNSavedDataRecordsForLOVException("JRC00004077");
                    }
                }
                return new Rowset(this, getRowSet(getRootContext()));
            }

            /**
             * The live-data flag and processing options are set before the DPOM is filled, so the
             * fields and formulas are added under the final settings.
             */
            private void updateGeneralDataSourceForFetchingLOVRowset()
                    throws CrystalException
            {
                setUseLiveData(rowsetDescription.getLOVDataFetchOptions().isFetchLiveData());
                updateProcessingOptions();
                fillDPOM();
            }

            private void updateProcessingOptions()
            {
                try
                {
                    // The case-insensitive fetch option selects how strings are compared while the
                    // LOV data is processed.
                    StringComparisonMethod stringComparisonMethod = rowsetDescription.getLOVDataFetchOptions().isCaseInsensitive() ? StringComparisonMethod.caseInsensitive : StringComparisonMethod.caseSensitive;
                    setContextProcessingOptions(new ContextProcessingOptions(dynamicLOV.getLocale(), stringComparisonMethod, false, false, true, false, false, false, false, false));
                }
                catch (DataProcessingException e)
                {
                    throw new GeneralException("Failed to create ContextProcesingOptions", e);
                }
            }

            /**
             * The DPOM is reset and rebuilt each time. Fields come first, so the group added last
             * can refer to the value field already in the model.
             */
            private void fillDPOM()
                    throws CrystalException
            {
                resetDPOM();
                addLOVFieldsToDPOM();
                addFilterFieldsToDPOM();
                addGroupsAndSortsToDPOM();
            }

            private void addLOVFieldsToDPOM()
                    throws CrystalException
            {
                // Each formula field is compiled in the LOV's compile context before its operand
                // fields are read. The operands are added before the formula itself.
                for (Iterator iterator = dynamicLOV.getFields().iterator(); iterator.hasNext();)
                {
                    IField field = (IField) iterator.next();
                    FieldDefinition fieldDef = (FieldDefinition) field;
                    if (fieldDef instanceof FormulaFieldDefinition)
                    {
                        FormulaFieldDefinition formulaField = (FormulaFieldDefinition) fieldDef;
                        formulaField.compile(getCompileContext());
                        addOperandFieldsToDPOM(formulaField.getFormulaInfo().getOperandFields());
                    }
                    addFieldToDPOM(fieldDef.getDPOMObject());
                }

            }

            private void addFilterFieldsToDPOM()
                    throws CrystalException
            {
                ILOVInfo.IColumn pivColumn = PromptingUtils.getValueColumn(dynamicLOV.getLOVInfo());
                // The is-null expression for the value column is combined with the cascading
                // filter, which may be null. The LOV then turns the result, together with the
                // description's own filter, into the record selection formula.
                ExpressionNode filterExpr = dynamicLOV.addIsNullExpression(pivColumn, true, getFilterExpressionForCascadingLOV());
                FormulaFieldDefinition filterFormulaDef = dynamicLOV.getSelectionFormula(rowsetDescription, filterExpr);
                getDPOM().setRecordSelectionFormula(filterFormulaDef.getDPOMObject());
                // The operands of the selection formula are added too, so every field it reads is
                // part of the processing model.
                addOperandFieldsToDPOM(filterFormulaDef.getFormulaInfo().getOperandFields());
            }

            /**
             * Walks operands recursively, compiling each formula operand and descending into its
             * own operands before adding it. For saved-data fetches, each operand also gets a
             * bursting index field.
             */
            private void addOperandFieldsToDPOM(Set<OperandField> operandFields)
                    throws CrystalException
            {
                for (Iterator iterator = operandFields.iterator(); iterator.hasNext();)
                {
                    OperandField operandField = (OperandField) iterator.next();
                    if (operandField instanceof FormulaFieldDefinition)
                    {
                        FormulaFieldDefinition formulaField = (FormulaFieldDefinition) operandField;
                        formulaField.compile(getCompileContext());
                        addOperandFieldsToDPOM(formulaField.getFormulaInfo().getOperandFields());
                    }
                    Field dpomField = getDPOMObject(operandField);
                    addFieldToDPOM(dpomField);
                    if (!rowsetDescription.getLOVDataFetchOptions().isFetchLiveData())
                    {
                        addBurstingIndexFieldToDPOM(dpomField);
                    }
                }

            }

            private Field getDPOMObject(OperandField operandField)
                    throws CrystalException
            {
                // Parameter operands take their DPOM object through the one-argument overload,
                // called here with null; every other operand is cast to FieldDefinition.
                return operandField instanceof ParameterFieldDefinition ? ((ParameterFieldDefinition) operandField).getDPOMObject(null) : ((FieldDefinition) operandField).getDPOMObject();
            }

            /**
             * Created on first use and then reused for every compile in this source, since the
             * rowset description does not change.
             */
            private FormulaContext getCompileContext()
            {
                if (compileContext == null)
                {
                    compileContext = dynamicLOV.getCompileContext(rowsetDescription);
                }
                return compileContext;
            }

            private ExpressionNode getFilterExpressionForCascadingLOV()
                    throws PrerequisitePromptMissingValueException
            {
                ParameterFieldDefinition dlovSpec = dynamicLOV.getParameter();
                // A filter is built only when the parameter belongs to a cascading group and
                // prerequisite values are present and not ignored. In every other case no
                // cascading filter applies.
                if (dlovSpec.getParameterGroup().getGroupType() == IParameterGroupBase.GroupType.Cascading && !hasNoPrerequisites(rowsetDescription))
                {
                    List filterExpression = new ArrayList();
                    addLOVFiltersForPrerequisites(filterExpression, dlovSpec, rowsetDescription.getPrerequisitePromptValues());
                    int nPrereqValues = filterExpression.size();
                    // No collected filters gives null, one filter is used as it is, and several
                    // are joined with AND. For example, two prerequisites with values give an AND
                    // of two EQUAL_TO filters.
                    return nPrereqValues != 0 ? nPrereqValues != 1 ? dynamicLOV.getExpressionNodeFromLOVFilterExpression(new LOVDataFetchOptions.LOVCompoundFilter(ILOVDataFetchOptions.CompoundFilterType.AND, filterExpression)) : dynamicLOV.getExpressionNodeFromLOVFilterExpression((ILOVDataFetchOptions.ILOVFilterExpression) filterExpression.get(0)) : null;
                } else
                {
                    return null;
                }
            }

            /**
             * Recurses into each prerequisite's own prerequisites before handling it, so filters
             * are added depth-first with the furthest ancestors first. A prerequisite with no
             * values is skipped if its prompt allows that; otherwise a missing-value exception
             * names the prompt.
             */
            private static void addLOVFiltersForPrerequisites(List filterExpression, ParameterFieldDefinition dlovSpec, IPromptValue.IPromptUUIDToValuesMap promptUUIDToValuesMap)
                    throws PrerequisitePromptMissingValueException
            {
                Iterator prereqIterator = dlovSpec.getDirectPrerequisites().iterator();
                do
                {
                    if (!prereqIterator.hasNext())
                    {
                        break;
                    }
                    ParameterFieldDefinition prereqDef = (ParameterFieldDefinition) prereqIterator.next();
                    addLOVFiltersForPrerequisites(filterExpression, prereqDef, promptUUIDToValuesMap);
                    IPromptInfo prereqPromptInfo = prereqDef.getPromptInternal();
                    IPromptValue.IPromptValueList promptValuesList = (IPromptValue.IPromptValueList) promptUUIDToValuesMap.get(prereqPromptInfo.getUUID());
                    if (promptValuesList == null || promptValuesList.isEmpty())
                    {
                        if (!prereqPromptInfo.allowNoValues())
                        {
                            throw new PrerequisitePromptMissingValueException("JRC00004074", prereqPromptInfo.getPromptText());
                        }
                        continue;
                    }
                    Iterator valueIterator = promptValuesList.iterator();
                    do
                    {
                        if (!valueIterator.hasNext())
                        {
                            break;
                        }
                        IPromptValue promptValue = (IPromptValue) valueIterator.next();
                        // A null prompt value in the list is treated as a missing value, so no
                        // filter is built for that prerequisite.
                        if (promptValue == null || promptValue.isNull())
                        {
                            assert promptValue != null : "A PromptValueList should not contain java null";
                            throw new PrerequisitePromptMissingValueException("JRC00004075", prereqPromptInfo.getPromptText());
                        }
                    } while (true);
                    // One EQUAL_TO filter per prerequisite, set on the prerequisite's value column
                    // and carrying its whole value list.
                    ILOVDataFetchOptions.ILOVFilterExpression filter = new LOVDataFetchOptions.LOVFilter(ILOVDataFetchOptions.FilterType.EQUAL_TO, PromptingUtils.getValueColumn(prereqDef.getLOVInfo()), promptValuesList);
                    filterExpression.add(filter);
                } while (true);
            }

            /**
             * Groups on the value column, so each value appears once. Only the first sort entry is
             * looked at. An entry on index 0 sets the group's own direction, while one on another
             * column becomes a group sort. For example, a single Descending sort on column 2 gives
             * ascending value groups ordered descending by column 2.
             */
            private void addGroupsAndSortsToDPOM()
                    throws DataProcessingException
            {
                // getValueIndex is used as a position in getFields, so the fields must be in the
                // same order as the LOV columns.
                FieldDefinition valueFieldDef = (FieldDefinition) dynamicLOV.getFields().get(dynamicLOV.getLOVInfo().getValueIndex());
                Field valueField = valueFieldDef.getDPOMObject();
                SortDirection sortDirection = SortDirection.ascendingOrder;
                List sorts = dynamicLOV.getLOVInfo().getSorts();
                if (sorts != null && sorts.size() > 0)
                {
                    ILOVInfo.ISort expSort = (ILOVInfo.ISort) sorts.get(0);
                    if (expSort.getSortIndex() == 0)
                    {
                        sortDirection = getDPOMSortDirection(expSort.getSortOrder());
                    } else
                    {
                        addGroupSortToDPOM(expSort, 1);
                    }
                }
                TopNGroupInfo tngi = new TopNGroupInfo(0, 0.0D, false, false, null, null, false, 0, 0.0D);
                byte KLOVGroupSeq = 1;
                String KLOVGroupNameFieldName = "LOVGroupNameField";
                // The group name field takes its value type and size from the value field it
                // names.
                GroupNameField groupNameField = new GroupNameField(KLOVGroupSeq, KLOVGroupNameFieldName, "{" + KLOVGroupNameFieldName + "}", valueField, null, "", valueField.getFullValueType(), valueField.getFieldSize());
                GroupOptions gOps = new GroupOptions(1, valueField, 0, sortDirection, null, "", tngi, groupNameField, null, null, GroupingType.nonHierarchical, null, null, 0, null);
                Group group = new Group(gOps, 1);
                getDPOM().addGroup(group);
            }

            /**
             * Adds an ascending record sort on the sort column and a minimum summary of that
             * column at the given group level. It then sorts the groups by that summary in the
             * requested direction, so each value group is placed by the smallest sort-column value
             * inside it.
             */
            private void addGroupSortToDPOM(ILOVInfo.ISort expSort, int level)
                    throws DataProcessingException
            {
                FieldDefinition sortFieldDef = (FieldDefinition) dynamicLOV.getFields().get(expSort.getSortIndex());
                Field sortField = sortFieldDef.getDPOMObject();
                Sort sort = new Sort(sortField, SortDirection.ascendingOrder);
                getDPOM().addRecordSort(sort);
                String KLOVSummaryFieldName = "LOVSummaryField";
                SummaryField summaryField = new SummaryField(KLOVSummaryFieldName, "{" + KLOVSummaryFieldName + "}", true, sortField, level, SummaryOperation.minimum, "", sortField.getFullValueType(), sortField.getFormulaValueType(), sortField.getFieldSize());
                getDPOM().addField(summaryField);
                sort = new Sort(summaryField, getDPOMSortDirection(expSort.getSortOrder()));
                getDPOM().addGroupSort(sort);
            }

            /**
             * Any DataProcessingException from the add is discarded, and filling carries on with
             * the next field.
             */
            private void addFieldToDPOM(Field field)
                    throws DataProcessingException
            {
                try
                {
                    getDPOM().addField(field);
                }
                catch (DataProcessingException dpe){}
            }

            /**
             * Failures creating or adding the bursting index field are likewise discarded.
             */
            private void addBurstingIndexFieldToDPOM(Field dpomOpField)
            {
                try
                {
                    BurstingIndexField burstingIndexField = new BurstingIndexField(dpomOpField);
                    getDPOM().addBurstingIndexField(burstingIndexField);
                }
                catch (DataProcessingException dpe){}
            }

            /**
             * Maps the LOV sort order to a DPOM direction. An unexpected value fails the assert
             * when assertions are on, and otherwise falls back to the original order.
             */
            private static SortDirection getDPOMSortDirection(SortOrder order)
            {
                switch (order)
                {
                case NoSort:
                    return SortDirection.originalOrder;

                case Descending:
                    return SortDirection.descendingOrder;

                case Ascending:
                    return SortDirection.ascendingOrder;

                default:
                    assert false : "Unexpected SortOrder";
                    break;
                }
                return SortDirection.originalOrder;
            }
            /**
             * Fixed for the life of the source; every DPOM fill step reads these two fields.
             */
            private final DynamicLOV dynamicLOV;
            private final ILOVRowsetDescription rowsetDescription;
            private FormulaContext compileContext;
            // context definition last used by each LOV, reused when fetching saved data
            static Map<DynamicLOV, Integer> lovToContextDefnID = new WeakHashMap<>();
            static final boolean convertDBNulls = false;
            static final boolean convertOtherNulls = false;
            static final boolean selectDistinctRecords = true;
            static final boolean regenSelection = false;
            static final boolean regenGroups = false;
            static final boolean regenFormulas = false;
            static final boolean regenSorting = false;
            static final boolean regenSummaries = false;
            private static final int maxNSavedDataRecordsForLOV;

            static
            {
                // Read once, when the class is initialised, from the default engine's
                // configuration. All LOVs share this limit, so later configuration changes do not
                // affect it.
                maxNSavedDataRecordsForLOV = ((Integer) Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.MAX_N_SAVED_DATA_RECORDS_FOR_LOV)).intValue();
            }

            /**
             * Delegates every row operation to the engine row set. close also releases the owning
             * data source, whereas dispose only disposes the wrapped row set and does not release
             * it.
             */
            private static final class Rowset
                    implements IRARowSet
            {

                /**
                 * The wrapped row set is closed before its data source is released, so it never
                 * outlives the source that produced it.
                 */
                public void close()
                {
                    rowset.close();
                    dynamicLOVDataSource.release();
                }

                public int getNRows()
                {
                    return rowset.getNRows();
                }

                public IRow getRow()
                {
                    return rowset.getRow();
                }

                public IRow getRow(IRow row)
                {
                    return rowset.getRow(row);
                }

                public int getRowN()
                {
                    return rowset.getRowN();
                }

                public boolean isAfterLast()
                {
                    return rowset.isAfterLast();
                }

                public boolean isBeforeFirst()
                {
                    return rowset.isBeforeFirst();
                }

                public boolean isFirst()
                {
                    return rowset.isFirst();
                }

                public boolean isLast()
                {
                    return rowset.isLast();
                }

                public boolean next()
                {
                    return rowset.next();
                }

                public void seek(int rowN)
                {
                    rowset.seek(rowN);
                }

                public void dispose()
                {
                    rowset.dispose();
                }

                private Rowset(CRDynamicLOVDataSource dynamicLOVDataSource, IRARowSet rowset)
                {
                    this.dynamicLOVDataSource = dynamicLOVDataSource;
                    this.rowset = rowset;
                }

                private final CRDynamicLOVDataSource dynamicLOVDataSource;
                private final IRARowSet rowset;
            }

        }

    }

    /**
     * Thrown while building cascading filters when a prerequisite prompt has no value and does not
     * allow that, or has a null value; the prompt text is passed as the message argument.
     */
    public static class PrerequisitePromptMissingValueException extends CrystalException
    {

        public PrerequisitePromptMissingValueException(String errorCodeSuffix, String promptText)
        {
            super(errorCodeSuffix, "", ReportDefinitionResources.getFactory(), "PrerequisitePromptMissingValue", promptText);
        }
    }

    /**
     * Thrown for a saved-data fetch when the saved data cannot be shared or the parameter is
     * related to a data parameter.
     */
    public static class NoAppropriateSavedDataException extends CrystalException
    {

        public NoAppropriateSavedDataException(String errorCodeSuffix)
        {
            super(errorCodeSuffix, "", ReportDefinitionResources.getFactory(), "NoAppropriateSavedData");
        }
    }

    /**
     * Thrown for a saved-data fetch when more records are available than the configured maximum
     * for LOVs.
     */
    public static class ExceededMaxNSavedDataRecordsForLOVException extends CrystalException
    {

        public ExceededMaxNSavedDataRecordsForLOVException(String errorCodeSuffix)
        {
            super(errorCodeSuffix, "", ReportDefinitionResources.getFactory(), "ExceededMaxNSavedDataRecordsForLOV");
        }
    }
}

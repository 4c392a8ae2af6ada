/*
 * Builds the processing plans a report's query runs and keeps them current, each plan being a list
 * of context definitions made from the report definition's fields, formulas, parameters, groups,
 * summaries and sorts. The entry points (refresh, rebuildFromPlans, bindRecord,
 * applyRecordChanges, executeReport) first reset the shared refresh state and the pending context
 * list. They then fill that list through a subclass's buildContexts or buildDefaultContexts, or by
 * rebuilding existing plans through the inner ContextBuilder. Last, commitPlan swaps the result
 * into the query and into the query data source manager. ContextBuilder gathers everything in one
 * reused collection that each build method clears or repopulates first, so its builds must run one
 * at a time. The time context from setRecordTime must be set before any build that adds special
 * variables.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.collections.DataReceiverFactoryCollection;
import com.torvevia.reports.dpom.processingplan.ConstantValueField;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaField;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.torvevia.reports.dpom.processingplan.SQLExpressionField;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.TimeZoneUtil;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.DPOMCollection;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base of the per-document planners; create picks the subclass, which only decides which contexts
 * go into a plan. Committing, replaying and cloning plans are shared here. One instance serves one
 * data source manager and keeps its pending contexts and target plan between steps of a single
 * call, so its methods must not run concurrently.
 */
abstract class ContextPlanner extends ContextDefinitionFactory
{
    /**
     * Supplies the query, report document, data sources, saved context index and view manager;
     * every build reads from it.
     */
    private final DataSourceManager dataSourceManager;
    /**
     * The report engine of the manager's document, read by the constructor; all field, formula and
     * sort lookups go through it.
     */
    private final IReportDefinition reportDefinition;
    /**
     * Holds the RefreshState shared by all steps of one refresh: the simulated time and the
     * refreshed mark read by option and constant-field building.
     */
    private final QueryPlanRegistry planRegistry;
    /**
     * One builder per planner, so the time context set by setRecordTime stays in effect for every
     * later build until it is set again.
     */
    private final ContextBuilder contextBuilder = new ContextBuilder();

    /**
     * Contexts gathered for the plan being built; commitPlan turns them into a ProcessingPlan and
     * then empties the list.
     */
    private final ArrayList<ContextDefinition> contexts = new ArrayList<ContextDefinition>();
    /**
     * The plan the gathered contexts will replace in the query, or null when a new plan is to be
     * added; commitPlan resets it to null.
     */
    private ProcessingPlan currentPlan;
    /**
     * Set after only the default contexts were built; cleared once a full plan has been committed.
     */
    private boolean currentProcessedFlag = false;

    /* Planner used for the root report. */
    private static class TopLevelRefresher extends ContextPlanner
    {
        TopLevelRefresher(DataSourceManager dm, QueryPlanRegistry pr)
        {
            super(dm, pr);
        }

        /**
         * Reuses the root context kept at the manager's saved index when the query still defines
         * it. Otherwise it builds a full context, which needs every parameter value, and stores
         * the level the factory assigned. Either way the level is written onto the data context so
         * later bindRecord and applyRecordChanges calls can find the plan by that level.
         */
        @Override
		protected void buildContexts(ViewKey ps, ReportDataContext rds)
                throws DataProcessingException, MissingParameterValuesException
        {
            RDPQuery query = this.getQuery();
            DataSourceManager dsm = this.getDataManager();
            int minContextLevel = dsm.getSavedIndex();
            ContextDefinition cd = query.getDefinition(minContextLevel);
            if (cd == null)
            {
                DataSourceParameters vps = null;
                // Parameters set on the data context take priority; the view key's parameters for
                // this document are used only when there is no data context.
                if (rds != null)
                    vps = rds.getParameters();
                else if (ps != null)
                    vps = ps.getDataSourceFor(dsm.getReportDocument());
                DataReceiverFactoryCollection rcc = dsm.getDataReceiverFactories();
                cd = this.getContextBuilder().buildContext(minContextLevel, vps, rcc);
                minContextLevel = cd.getContextLevel();
                // Saving the assigned level lets the next refresh find this context through
                // getDefinition and skip rebuilding it.
                dsm.setSavedIndex(minContextLevel);
                this.addContext(cd);
            }
            if (rds != null)
                rds.setCaseId(minContextLevel);
        }

        /**
         * Builds the reduced root context used when parameter values are incomplete: it drops
         * parameter-dependent formulas and sorts and carries no data receiver factories. An
         * existing definition at the saved index is kept as is, so nothing is added and the
         * committed plan is empty.
         */
        @Override
		protected void buildDefaultContexts(ViewKey ps, ReportDataContext rds)
                throws DataProcessingException
        {
            RDPQuery query = this.getQuery();
            DataSourceManager dsm = this.getDataManager();
            int minContextLevel = dsm.getSavedIndex();
            ContextDefinition cd = query.getDefinition(minContextLevel);
            if (cd != null)
            {
                return;
            }
            else
            {
                DataSourceParameters vps = null;
                if (ps != null)
                    vps = ps.getDataSourceFor(dsm.getReportDocument());
                cd = this.getContextBuilder().buildBaseContext(minContextLevel, vps);
                dsm.setSavedIndex(cd.getContextLevel());
                this.addContext(cd);
            }
        }
    }

    /* Root-report planner that also reuses the main plan's contexts for the data source. */
    private static class CachedPlanRefresher extends TopLevelRefresher
    {
        CachedPlanRefresher(DataSourceManager dm, QueryPlanRegistry pr)
        {
            super(dm, pr);
        }

        @Override
		protected void buildContexts(ViewKey ps, ReportDataContext rds)
                throws DataProcessingException, MissingParameterValuesException
        {
            // The parent sets the data context's level first, so rds must be non-null here because
            // getCaseId is called on it right after.
            super.buildContexts(ps, rds);
            RDPQuery query = this.getQuery();
            int recordContextLevel = rds.getCaseId();
            DataSourceManager dsm = this.getDataManager();
            int mainContextLevel = dsm.getSavedIndex();
            // When the main plan exists but the data context's level has no plan of its own, the
            // main plan's contexts are added to the pending list so they are committed alongside
            // the new context.
            ProcessingPlan mainCard = query.getPlanById(mainContextLevel);
            if (mainCard != null)
            {
                ProcessingPlan recordCard = query.getPlanById(recordContextLevel);
                if (recordCard != null)
                {
                    assert mainCard == recordCard;
                }
                else
                {
                    this.addContexts(mainCard.getContexts());
                }
            }
        }
    }

    /* Planner used for subreports, one context per data source. */
    private static class NestedRefresher extends ContextPlanner
    {
        NestedRefresher(DataSourceManager dm, QueryPlanRegistry pr)
        {
            super(dm, pr);
        }

        /**
         * Builds one context per subreport data source. A data context whose level is already
         * defined in the query is left unchanged. Otherwise the new context is derived from a
         * template: the context of a data source shared with this one (whose plan then becomes the
         * target) or the first data source that has a context. With no template at all, a full
         * context is built from scratch.
         */
        @Override
		protected void buildContexts(ViewKey ps, ReportDataContext rds)
                throws DataProcessingException, MissingParameterValuesException
        {
            if (rds == null)
                return;
            assert rds.getDataSourceManager() == this.getDataManager();
            RDPQuery query = this.getQuery();
            int recordContextLevel = rds.getCaseId();
            ContextDefinition cd = query.getDefinition(recordContextLevel);
            if (cd != null)
                return;
            // setPlan also copies the shared plan's contexts into the pending list, so the
            // committed plan holds those contexts followed by the new one and replaces the shared
            // plan instead of creating a second plan.
            ContextDefinition existingContext = this.findExistingContext(rds);
            if (existingContext != null)
            {
                ProcessingPlan existingCard = query.getPlanById(existingContext.getContextLevel());
                this.setPlan(existingCard);
            }
            else
            {
                // Falls back to any already-built sibling context as the template; a null result
                // makes buildContextFrom do a complete build.
                existingContext = this.findFirstContext();
            }
            DataSourceParameters vps = rds.getParameters();
            DataReceiverFactoryCollection rcc = rds.getDataReceiverFactories();
            cd = this.getContextBuilder().buildContextFrom(recordContextLevel, vps, rcc, existingContext);
            recordContextLevel = cd.getContextLevel();
            rds.setCaseId(recordContextLevel);
            this.addContext(cd);
        }

        /**
         * Only simple reports (see isSimpleReport) get a reduced default context for subreports;
         * other subreports get no contexts here, which leaves an empty plan to commit. Both the
         * view key and the data context are needed.
         */
        @Override
		protected void buildDefaultContexts(ViewKey ps, ReportDataContext rds)
                throws DataProcessingException, DataEngineException
        {
            if (ps == null || rds == null)
                return;
            IReportDefinition reportDef = this.getReportDefinition();
            ReportDocument reportDoc = reportDef.getReportDocument();
            if (ContextPlanner.isSimpleReport(reportDoc))
            {
                RDPQuery query = this.getQuery();
                int recordContextLevel = rds.getCaseId();
                ContextDefinition cd = query.getDefinition(recordContextLevel);
                if (cd != null)
                    return;
                DataSourceParameters vps = ps.getDataSourceFor(reportDoc);
                cd = this.getContextBuilder().buildBaseContext(recordContextLevel, vps);
                rds.setCaseId(cd.getContextLevel());
                this.addContext(cd);
            }
        }

        /**
         * Scans data sources in index order and returns the context of the first one whose level
         * is defined in the query, or null when none has been built yet.
         */
        private ContextDefinition findFirstContext()
        {
            RDPQuery query = this.getQuery();
            int dsCount = this.getDataManager().getDataSourceCount();
            for (int dsIdx = 0; dsIdx < dsCount; dsIdx++)
            {
                ReportDataContext rds = (ReportDataContext)this.getDataManager().getDataSourceAt(dsIdx);
                int recordContextLevel = rds.getCaseId();
                ContextDefinition cd = query.getDefinition(recordContextLevel);
                if (cd != null)
                {
                    return cd;
                }
            }
            return null;
        }

        /**
         * Asks the manager for a data source that shares with rds and returns that source's
         * context definition, or null when nothing is shared.
         */
        private ContextDefinition findExistingContext(ReportDataContext rds)
        {
            DataSourceManager dsm = this.getDataManager();
            ReportDataContext sharedRds = dsm.shareDataSource(rds);
            if (sharedRds != null)
                return sharedRds.getContextDefinition();
            return null;
        }
    }

    /** Builds a context. */
    private final class ContextBuilder
    {
        /** The time used for the current date and current time special fields. */
        private DateTimeValue reportTime = null;
        /** The time zone name used for the time zone special field. */
        private String timeZoneName = null;
        /**
         * The single accumulator for fields, groups, sorts and selection formulas. Each build
         * method clears or repopulates it before filling it, and groups, summaries and sorts
         * resolve their references against what is already in it.
         */
        private DPOMCollection contextFields;

        private ContextBuilder()
        {
            this.contextFields = new DPOMCollection();
        }

        /**
         * The order matters: database, SQL expression, formula, parameter and special variable
         * fields go in first because groups, summaries and sorts are created against contextFields
         * and must find the fields they refer to. Groups come before summaries, and the selection
         * formulas come last. Missing parameter values throw here rather than producing a partial
         * context.
         */
        ContextDefinition buildContext(int contextLevel, DataSourceParameters parameterValues, DataReceiverFactoryCollection receiverCollection)
                throws DataProcessingException, MissingParameterValuesException
        {
            this.contextFields.clear();
            this.addDatabaseFields();
            this.addSqlExpressionFields();
            this.addFormulaFields();
            this.addParameterFields(parameterValues);
            this.addSpecialVariables();
            this.addGroups();
            this.addSummaries();
            this.addSorts();
            this.addGroupSorts();
            this.addSpecialFormulas();
            return ContextDefinitionFactory.createContextDefinition(contextLevel,
                    this.contextFields, ContextPlanner.this.reportDefinition.getReportDocument().getFormulaService(),
                    this.getContextOptions(), receiverCollection, null, ContextPlanner.this.getQuery());
        }

        /**
         * With a shared context, this copies its contents and replaces its print date and time
         * constants (when a refresh time is set) and its parameter constants with this data
         * source's values. It keeps the shared context's processing options and passes the shared
         * context to the factory. With no shared context, it does a full build.
         */
        ContextDefinition buildContextFrom(int contextLevel, DataSourceParameters parameterValues, DataReceiverFactoryCollection receiverCollection, ContextDefinition sharedContext)
                throws DataProcessingException, MissingParameterValuesException
        {
            if (sharedContext == null)
            {
                return this.buildContext(contextLevel, parameterValues, receiverCollection);
            }
            else
            {
                this.addContextDefinition(sharedContext);
                this.addConstantFields(sharedContext);
                this.addParameterValues(parameterValues);
                return ContextDefinitionFactory.createContextDefinition(contextLevel,
                        this.contextFields, ContextPlanner.this.reportDefinition.getReportDocument().getFormulaService(),
                        this.getContextOptionsFor(sharedContext), receiverCollection, sharedContext, ContextPlanner.this.getQuery());
            }
        }

        /**
         * Builds a context that leaves out formulas and sorts depending on parameters without values.
         */
        ContextDefinition buildBaseContext(int contextLevel, DataSourceParameters parameterValues)
                throws DataProcessingException
        {
            // The reduced build adds fields and the record selection formula like a full build,
            // but only the parameters that have values; groups, summaries and group sorts are not
            // added at all.
            this.contextFields.clear();
            this.addDatabaseFields();
            this.addSqlExpressionFields();
            this.addPrimaryFormula();
            this.addSuppliedParameters(parameterValues);
            this.addSpecialVariables();
            // Computed once and passed to both filters below, so a formula or sort is dropped
            // exactly when its dependency set holds a parameter that has no value.
            List missingParameters = this.listMissingParameters(parameterValues);
            this.addIndependentFormulas(missingParameters);
            this.addIndependentSorts(missingParameters);
            // No receiver factories are passed, so this reduced context is built without data
            // receivers.
            return ContextDefinitionFactory.createContextDefinition(contextLevel,
                    this.contextFields, ContextPlanner.this.reportDefinition.getReportDocument().getFormulaService(),
                    this.getContextOptions(), null, null, ContextPlanner.this.getQuery());
        }

        /**
         * Returns the context unchanged when the refresh state holds neither a time nor a
         * refreshed mark. Otherwise it copies the context, refreshes its print date and time
         * constants, and rebuilds it with the same level, receiver factories and options (marked
         * as refreshed when needed).
         */
        ContextDefinition rebuildContext(ContextDefinition sharedContext)
                throws DataProcessingException
        {
            QueryPlanRegistry.RefreshState refreshState = ContextPlanner.this.planRegistry.getRefreshState();
            if (!refreshState.hasState())
            {
                return sharedContext;
            }
            this.addContextDefinition(sharedContext);
            this.addConstantFields(sharedContext);
            return ContextDefinitionFactory.createContextDefinition(sharedContext.getContextLevel(),
                    this.contextFields, ContextPlanner.this.reportDefinition.getReportDocument().getFormulaService(),
                    this.getContextOptionsFor(sharedContext),
                    sharedContext.getDataReceiverFactories(), sharedContext, ContextPlanner.this.getQuery());
        }

        /**
         * Fields, summaries and sorts come from the base context. Formulas are looked up again by
         * name, and groups and special formulas are rebuilt from the current report definition.
         */
        ContextDefinition cloneContext(ContextDefinition baseContext)
                throws DataProcessingException
        {
            // Starts empty because this copies from the base context list by list instead of
            // populating from it.
            this.contextFields.clear();
            this.addFields(baseContext.getDatabaseFields());
            this.addFields(baseContext.getSqlExpressionFields());
            this.addFields(baseContext.getConstantFields());
            // Runs after the constants are copied so a set refresh time can replace the copied
            // print date and time fields.
            this.addConstantFields(baseContext);
            // Formulas are taken by name from the current field manager, so edited formula text
            // reaches the clone while the set of formulas stays that of the base context.
            this.addFormulas(baseContext.getFormulaFields());
            this.addGroups();
            this.addFields(baseContext.getSummaryFields());
            this.addSortList(baseContext.getRecordSorts());
            this.addSortsToList(baseContext.getGroupSorts());
            this.addSpecialFormulas();
            return ContextDefinitionFactory.createContextDefinition(baseContext.getContextLevel(),
                    this.contextFields, ContextPlanner.this.reportDefinition.getReportDocument().getFormulaService(),
                    this.getContextOptionsFor(baseContext), baseContext.getDataReceiverFactories(),
                    baseContext, ContextPlanner.this.getQuery());
        }

        /**
         * Must be called before any build that adds special variables, since addSpecialVariables
         * reads reportTime and timeZoneName.
         */
        void setTimeContext(DateTimeValue reportTime, String zoneName)
        {
            this.reportTime = reportTime;
            this.timeZoneName = zoneName;
        }

        /**
         * Rebuilds the report's current database fields into contextFields and checks that every
         * requested database field is among them by equality, then does the same for SQL
         * expression fields. It returns false at the first miss, before SQL fields are even added
         * when a database field is missing. It overwrites contextFields as a side effect.
         */
        boolean containsAllFields(DPOMCollection fields)
                throws DataProcessingException
        {
            this.contextFields.clear();
            this.addDatabaseFields();
            List existEns = this.contextFields.getDatabaseFields();
            Iterator i = fields.getDatabaseFields().iterator();
            while (i.hasNext())
            {
                Field f = (Field)i.next();
                if (!existEns.contains(f))
                    return false;
            }
            this.addSqlExpressionFields();
            existEns = this.contextFields.getSqlExpressionFields();
            i = fields.getSqlExpressionFields().iterator();
            while (i.hasNext())
            {
                Field f = (Field)i.next();
                if (!existEns.contains(f))
                    return false;
            }
            return true;
        }

        /**
         * Finds a field with the same formula form. An equal field matches at once. If both value
         * types are numeric but differ, a copy of mainField is built with the candidate's value
         * type and size and compared again. For example, an integer field and a number field with
         * the same formula form and otherwise equal properties match, and the candidate is
         * returned. With no match it returns null.
         */
        private Field findMatchingField(Field mainField, List existEns)
                throws DataProcessingException
        {
            assert mainField instanceof DatabaseField || mainField instanceof SQLExpressionField;
            int index = 0;
            while (index < existEns.size())
            {
                Field candidate = (Field)existEns.get(index);
                boolean namesAreEqual = EqualsUtil.areEqual(candidate.getFormulaForm(), mainField.getFormulaForm());
                if (namesAreEqual)
                {
                    if (candidate.equals(mainField))
                    {
                        return candidate;
                    }
                    else if (candidate.getValueType() != mainField.getValueType() && candidate.getValueType().isNumeric() && mainField.getValueType().isNumeric())
                    {
                        Field converted = null;
                        if (mainField instanceof DatabaseField)
                        {
                            DatabaseField mainDbField = (DatabaseField)mainField;
                            converted = new DatabaseField(mainDbField.getTableAlias(),
                                    mainDbField.getName(), mainDbField.getDisplayName(),
                                    mainDbField.getFormulaForm(), mainDbField.getDescription(),
                                    candidate.getValueType(), candidate.getSize());
                        }
                        else if (mainField instanceof SQLExpressionField)
                        {
                            SQLExpressionField mainSqlField = (SQLExpressionField)mainField;
                            converted = new SQLExpressionField(mainSqlField.getName(),
                                    mainSqlField.getFormulaForm(), mainSqlField.getSqlText(),
                                    mainSqlField.getDescription(), candidate.getValueType(), candidate.getSize());
                        }
                        if (converted != null && candidate.equals(converted))
                        {
                            return candidate;
                        }
                    }
                }
                index++;
            }
            return null;
        }

        /**
         * Swaps each requested database and SQL expression field for its match among the report's
         * current fields (see findMatchingField). If any field has no match it returns null before
         * touching the input. Otherwise it removes the originals and adds the matches, database
         * fields first and then SQL fields, and returns the same collection. For example, two
         * database fields and one SQL field give three replacements.
         */
        DPOMCollection resolveFields(DPOMCollection fields)
                throws DataProcessingException
        {
            this.contextFields.clear();
            List dbFields = fields.getDatabaseFields();
            List sqlFields = fields.getSqlExpressionFields();
            List newFields = new ArrayList(dbFields.size() + sqlFields.size());
            this.addDatabaseFields();
            List existFields = this.contextFields.getDatabaseFields();
            int i = 0;
            while (i < dbFields.size())
            {
                DatabaseField dbField = (DatabaseField)dbFields.get(i);
                Field existField = this.findMatchingField(dbField, existFields);
                if (existField == null)
                {
                    return null;
                }
                newFields.add(existField);
                i++;
            }
            this.addSqlExpressionFields();
            existFields = this.contextFields.getSqlExpressionFields();
            i = 0;
            while (i < sqlFields.size())
            {
                SQLExpressionField sqlField = (SQLExpressionField)sqlFields.get(i);
                Field existField = this.findMatchingField(sqlField, existFields);
                if (existField == null)
                {
                    return null;
                }
                newFields.add(existField);
                i++;
            }
            // Reached only when every requested field found a match, so the list is empty only if
            // none were requested.
            assert !newFields.isEmpty();
            for (i = 0; i < dbFields.size(); i++)
            {
                DatabaseField dbField = (DatabaseField)dbFields.get(i);
                fields.removeField(dbField);
            }
            for (i = 0; i < sqlFields.size(); i++)
            {
                SQLExpressionField sqlField = (SQLExpressionField)sqlFields.get(i);
                fields.removeField(sqlField);
            }
            for (i = 0; i < newFields.size(); i++)
            {
                Field newField = (Field)newFields.get(i);
                fields.addField(newField);
            }
            return fields;
        }

        /**
         * Adds one constant field per usable parameter with its current value. Any usable
         * parameter without a value set, or a null value set while parameters exist, throws
         * MissingParameterValuesException. With no usable parameters, a null pvs is accepted and
         * nothing is added.
         */
        private void addParameterFields(DataSourceParameters pvs)
                throws DataProcessingException, MissingParameterValuesException
        {
            IFieldManager fm = ContextPlanner.this.reportDefinition.getFieldManager();
            int parameterFieldCount = ((FieldManagerBase) fm).countUsableParameterFields();
            if (parameterFieldCount > 0 &&
                    pvs == null)
                throw new MissingParameterValuesException("JRC99999999");
            for (int fieldIdx = 0; fieldIdx < parameterFieldCount; fieldIdx++)
            {
                ParameterFieldDefinition pfd = ((FieldManagerBase) fm).findUsableParameterField(fieldIdx);
                ParameterValues currentValues = pvs.findParameterValue(pfd);
                if (currentValues == null || !currentValues.isValuesSet())
                    throw new MissingParameterValuesException("JRC99999999");
                Field constantField = pfd.createConstantField(currentValues.getCurrentValue());
                this.contextFields.addField(constantField);
            }
        }

        /**
         * Adds the special variable fields in use, with the date, time and time zone
         * taken from the time context.
         */
        private void addSpecialVariables()
                throws DataProcessingException
        {
            IFieldManager fm = ContextPlanner.this.reportDefinition.getFieldManager();
            int fieldCount = fm.getSpecialVarFieldCount();
            for (int fieldIdx = 0; fieldIdx < fieldCount; fieldIdx++)
            {
                SpecialVarFieldDefinition svfd = fm.getSpecialVarFieldAt(fieldIdx);
                // Only constant special variables that the report actually uses are added.
                if (svfd.isConstant() && ContextPlanner.this.reportDefinition.containsField(svfd))
                {
                    ConstantValueField field = svfd.toField();
                    // Three types take their value from the time context: one the date part of
                    // reportTime, one its time part, one the time zone name as a string. Others
                    // keep the value from toField.
                    switch (svfd.getSpecialVarFieldType().value())
                    {
                        case 4:
                            field = new ConstantValueField(field, this.reportTime.getDateValue());
                            break;
                        case 5:
                            field = new ConstantValueField(field, this.reportTime.getTimeValue());
                            break;
                        case 23:
                            field = new ConstantValueField(field, StringValue.fromString(this.timeZoneName));
                            break;
                        default:
                            break;
                    }
                    this.contextFields.addField(field);
                }
            }
        }

        /**
         * Adds the database fields to the list.
         */
        private void addDatabaseFields()
                throws DataProcessingException
        {
            IFieldManager fm = ContextPlanner.this.reportDefinition.getFieldManager();
            int fieldCount = fm.getFieldCount();
            for (int fieldIdx = 0; fieldIdx < fieldCount; fieldIdx++)
            {
                DatabaseFieldDefinition dfd = fm.getDatabaseFieldAt(fieldIdx);
                // Only fields the report uses are added, so the plan does not carry unused
                // database fields.
                if (ContextPlanner.this.reportDefinition.containsField(dfd))
                {
                    DatabaseField field = dfd.toField();
                    this.contextFields.addField(field);
                }
            }
        }

        /**
         * Adds any SQL Expressions to the list.
         */
        private void addSqlExpressionFields()
                throws DataProcessingException
        {
            IFieldManager fm = ContextPlanner.this.reportDefinition.getFieldManager();
            int fieldCount = fm.getSQLExpressionFieldCount();
            for (int fieldIdx = 0; fieldIdx < fieldCount; fieldIdx++)
            {
                SQLExpressionFieldDefinition dfd = fm.getSQLExpressionFieldAt(fieldIdx);
                if (ContextPlanner.this.reportDefinition.containsField(dfd))
                {
                    SQLExpressionField field = dfd.toSQLExpressionField();
                    this.contextFields.addField(field);
                }
            }
        }

        /**
         * Adds the used formula fields, in evaluation order, except the excluded formula types.
         */
        private void addFormulaFields()
                throws DataProcessingException
        {
            // The registry includes hidden formulas such as group order formulas, so those can be
            // added here too.
            List<FormulaDefinitionBase> formulas = FormulaService.makeFormulaListInEvaluationOrder(ContextPlanner.this.getFormulaRegistry());
            for (FormulaDefinitionBase fd:formulas)
            {
                FormulaFieldDefinition ffd = (FormulaFieldDefinition)fd;
                FormulaType ft = ffd.getFormulaType();
                // Selection, conditional and alert formulas are excluded, as are formulas the
                // report does not use and print-time formulas (evaluated while printing; a plan
                // formula is constant or recurring, as addIndependentFormulas keeps it).
                if (ft != FormulaType.recordSelectionFormula && ft != FormulaType.groupSelectionFormula && ft != FormulaType.savedDataSelectionFormula && ft != FormulaType.formatFormula 
                    && ft != FormulaType.alertConditionFormula && ft != FormulaType.alertMessageFormula && ContextPlanner.this.reportDefinition.containsField(ffd)
                    && !ffd.isPrintTimeField())
                {
                    FormulaField field = ffd.getProcessingField();
                    this.contextFields.addField(field);
                }
            }
        }

        /**
         * Adds any groups to the list.
         */
        private void addGroups()
                throws DataProcessingException
        {
            // Each group's options are resolved against contextFields, so the fields it groups on
            // must have been added already; the nesting level keeps the group's position in the
            // hierarchy.
            for (Iterator i = ReportHelper.getGroupAreaPairs(ContextPlanner.this.reportDefinition).iterator(); i.hasNext(); )
            {
                AreaPair.GroupAreaPair area = (AreaPair.GroupAreaPair)i.next();
                GroupOptions group = area.getGroupOptions().toProcessingPlan(this.contextFields);
                Group temp = new Group(group, area.getNestingLevel());
                this.contextFields.addGroup(temp);
            }
        }

        /**
         * Adds any summaries to the list.
         */
        private void addSummaries()
                throws DataProcessingException
        {
            IFieldManager fm = ContextPlanner.this.reportDefinition.getFieldManager();
            int summaryFieldCount = fm.getSummaryFieldCount();
            for (int summaryIdx = 0; summaryIdx < summaryFieldCount; summaryIdx++)
            {
                SummaryFieldDefinition sfd = fm.getSummaryFieldAt(summaryIdx);
                // Summaries with no operation or no summarized field are skipped, as are summaries
                // of print-time fields (not in the plan, see addFormulaFields: a crosstab on one is
                // built in the second pass).
                if (sfd.getOperation() != SummaryOperation.NO_OPERATION &&
                        sfd.getSummarizedField() != null && !sfd.getSummarizedField().isPrintTimeField() &&
                        ContextPlanner.this.reportDefinition.containsField(sfd))
                {
                    // The summary is created against contextFields, which by now holds its
                    // summarized field and the groups it may summarize by.
                    SummaryField summaryField = sfd.createSummaryField(this.contextFields);
                    this.contextFields.addField(summaryField);
                }
            }
        }

        /**
         * Adds any record sorts to the list.
         */
        private void addSorts()
                throws DataProcessingException
        {
            Iterator i = ContextPlanner.this.reportDefinition.getSortFields().iterator();
            while (i.hasNext())
            {
                SortField sortField = (SortField)i.next();
                // Sorts are resolved against contextFields, so they must be added after the fields
                // they sort on.
                Sort sort = sortField.createSort(this.contextFields);
                this.contextFields.addRecordSort(sort);
            }
        }

        /**
         * Adds any group sorts to the list.
         */
        private void addGroupSorts()
                throws DataProcessingException
        {
            Iterator i = ContextPlanner.this.reportDefinition.getGroupSortFields().iterator();
            while (i.hasNext())
            {
                SortField sortField = (SortField)i.next();
                // Group sorts come after summaries because a group sort can refer to a summary
                // field.
                Sort sort = sortField.createSort(this.contextFields);
                this.contextFields.addGroupSort(sort);
            }
        }

        /**
         * Adds any special formulas to the list.
         */
        private void addSpecialFormulas()
                throws DataProcessingException
        {
            // Sets the record selection, saved data selection and group selection formulas in that
            // order; each setter replaces any earlier value.
            this.addPrimaryFormula();
            this.addTertiaryFormula();
            this.addSecondaryFormula();
        }

        /**
         * Adds the primary formula to the list.
         */
        private void addPrimaryFormula()
                throws DataProcessingException
        {
            // Unlike the other formula adders, this one does no usage or print-time check; the
            // record selection formula is set in both full and reduced builds.
            FormulaField ff = ContextPlanner.this.reportDefinition.getRecordSelectionFormula().getProcessingField();
            this.contextFields.setRecordSelectionFormula(ff);
        }

        /**
         * Adds the secondary formula to the list.
         */
        private void addSecondaryFormula()
                throws DataProcessingException
        {
            // A group selection formula is print-time (FormulaCompiler, type 2): the data context
            // evaluates it while printing (ReportDataContext.evaluateGroupSelection), not the plan.
            FormulaFieldDefinition gsf = ContextPlanner.this.reportDefinition.getGroupSelectionFormula();
            FormulaField ff = gsf.isPrintTimeField() ? null : gsf.getProcessingField();
            this.contextFields.setGroupSelectionFormula(ff);
        }

        /**
         * Adds the tertiary formula to the list.
         */
        private void addTertiaryFormula()
                throws DataProcessingException
        {
            FormulaField ff = ContextPlanner.this.reportDefinition.getSavedDataSelectionFormula().getProcessingField();
            this.contextFields.setReportFormula(ff);
        }

        /**
         * Starts from the report's options; when the refresh state is marked refreshed (a
         * summary-enabled record provider), the options are rebuilt with the refreshed flag on.
         */
        private ContextProcessingOptions getContextOptions()
                throws DataProcessingException
        {
            ContextProcessingOptions contextOptions = ContextPlanner.this.reportDefinition.getReportOptions().toContextProcessingOptions();
            if (ContextPlanner.this.planRegistry.getRefreshState().isRefreshed())
            {
                contextOptions = new ContextProcessingOptions(contextOptions, true);
            }
            return contextOptions;
        }

        /**
         * Same rule as getContextOptions, but starting from the given context's own options so a
         * derived context keeps its template's settings.
         */
        private ContextProcessingOptions getContextOptionsFor(ContextDefinition scd)
                throws DataProcessingException
        {
            ContextProcessingOptions contextOptions = scd.getProcessingOptions();
            if (ContextPlanner.this.planRegistry.getRefreshState().isRefreshed())
            {
                contextOptions = new ContextProcessingOptions(contextOptions, true);
            }
            return contextOptions;
        }

        private void addFields(List fields)
                throws DataProcessingException
        {
            for (Iterator i = fields.iterator(); i.hasNext(); )
            {
                Field field = (Field)i.next();
                this.contextFields.addField(field);
            }
        }

        private void addSortList(List sorts)
                throws DataProcessingException
        {
            for (Iterator i = sorts.iterator(); i.hasNext(); )
            {
                Sort sort = (Sort)i.next();
                this.contextFields.addRecordSort(sort);
            }
        }

        private void addSortsToList(List sorts)
                throws DataProcessingException
        {
            for (Iterator i = sorts.iterator(); i.hasNext(); )
            {
                Sort sort = (Sort)i.next();
                this.contextFields.addGroupSort(sort);
            }
        }

        /**
         * Looks each formula up by name in the current field manager and adds its current
         * processing field; the assert expects each name to still exist there.
         */
        private void addFormulas(List formulas)
                throws DataProcessingException
        {
            IFieldManager fm = ContextPlanner.this.reportDefinition.getFieldManager();
            FormulaFieldDefinition ffd = null;
            for (Iterator i = formulas.iterator(); i.hasNext(); )
            {
                FormulaFieldBase fb = (FormulaFieldBase)i.next();
                ffd = fm.getFormulaFieldByName(fb.getName());
                assert ffd != null;
                this.contextFields.addField(ffd.getProcessingField());
            }
        }

        /**
         * Replaces each usable parameter's constant with this data source's value. A null value
         * set leaves the shared context's parameter values in place, while a usable parameter
         * without a value set throws.
         */
        private void addParameterValues(DataSourceParameters parameterValues)
                throws DataProcessingException, MissingParameterValuesException
        {
            if (parameterValues == null)
                return;
            IFieldManager fm = ContextPlanner.this.reportDefinition.getFieldManager();
            int parameterFieldCount = ((FieldManagerBase) fm).countUsableParameterFields();
            Field constantField;
            for (int fieldIdx = 0; fieldIdx < parameterFieldCount; fieldIdx++)
            {
                ParameterFieldDefinition pfd = ((FieldManagerBase) fm).findUsableParameterField(fieldIdx);
                ParameterValues currentValues = parameterValues.findParameterValue(pfd);
                if (currentValues == null || !currentValues.isValuesSet())
                    throw new MissingParameterValuesException("JRC99999999");
                // Replaces the shared context's parameter constant with this one's value.
                constantField = pfd.createConstantField(null);
                // Removes the entry matching a valueless constant for the parameter so the shared
                // context's value does not remain beside the new one.
                this.contextFields.removeField(constantField);
                constantField = pfd.createConstantField(currentValues.getCurrentValue());
                this.contextFields.addField(constantField);
            }
        }

        /**
         * Applies only when the refresh state holds a time. It reads the print date and time
         * constants from fromContext but removes and adds them in contextFields, so contextFields
         * must already hold that context's constants, as every caller arranges first.
         */
        private void addConstantFields(ContextDefinition fromContext)
                throws DataProcessingException
        {
            QueryPlanRegistry.RefreshState refreshState = ContextPlanner.this.planRegistry.getRefreshState();
            if (refreshState.isTimeSet())
            {
                ConstantValueField dateField = fromContext.getConstantField(ConstantValueField.printDateField.getFieldKey());
                if (dateField != null)
                {
                    ConstantValueField newDateField = new ConstantValueField(dateField, refreshState.getTime().getDateValue());
                    this.contextFields.removeField(dateField);
                    this.contextFields.addField(newDateField);
                }
                ConstantValueField timeField = fromContext.getConstantField(ConstantValueField.printTimeField.getFieldKey());
                if (timeField != null)
                {
                    ConstantValueField newTimeField = new ConstantValueField(timeField, refreshState.getTime().getTimeValue());
                    this.contextFields.removeField(timeField);
                    this.contextFields.addField(newTimeField);
                }
            }
        }

        /**
         * Adds the context definition.
         */
        private void addContextDefinition(ContextDefinition scd)
                throws DataProcessingException
        {
            // Clears before populating so nothing from an earlier build survives.
            this.contextFields.clear();
            this.contextFields.populate(scd);
        }

        /**
         * Lists the usable parameters without a value set; a null value set makes every usable
         * parameter missing.
         */
        private List listMissingParameters(DataSourceParameters parameterValues)
        {
            List missingParameters = new ArrayList();
            IFieldManager fm = ContextPlanner.this.reportDefinition.getFieldManager();
            int parameterFieldCount = ((FieldManagerBase) fm).countUsableParameterFields();
            for (int fieldIdx = 0; fieldIdx < parameterFieldCount; fieldIdx++)
            {
                ParameterFieldDefinition pfd = ((FieldManagerBase) fm).findUsableParameterField(fieldIdx);
                if (parameterValues == null)
                {
                    missingParameters.add(pfd);
                }
                else
                {
                    ParameterValues currentValues = parameterValues.findParameterValue(pfd);
                    if (currentValues == null || !currentValues.isValuesSet())
                        missingParameters.add(pfd);
                }
            }
            return missingParameters;
        }

        /**
         * Adds constants only for parameters that have values, silently skipping the rest; a null
         * value set adds none.
         */
        private void addSuppliedParameters(DataSourceParameters parameterValues)
                throws DataProcessingException
        {
            if (parameterValues == null)
                return;
            IFieldManager fm = ContextPlanner.this.reportDefinition.getFieldManager();
            Field constantField;
            int parameterFieldCount = ((FieldManagerBase) fm).countUsableParameterFields();
            for (int fieldIdx = 0; fieldIdx < parameterFieldCount; fieldIdx++)
            {
                ParameterFieldDefinition pfd = ((FieldManagerBase) fm).findUsableParameterField(fieldIdx);
                ParameterValues currentValues = parameterValues.findParameterValue(pfd);
                if (currentValues != null && currentValues.isValuesSet())
                {
                    constantField = pfd.createConstantField(currentValues.getCurrentValue());
                    this.contextFields.addField(constantField);
                }
            }
        }

        /**
         * Adds the report's formulas in evaluation order except group-dependent, print-time,
         * unused and missing-parameter ones. A formula that depends on parameters is dropped when
         * its collected dependencies include any missing parameter. For example, a formula reading
         * parameters A and B is dropped if only B lacks a value, while one reading only A is kept.
         */
        private void addIndependentFormulas(List missingParameters)
                throws DataProcessingException
        {
            List formulas = FormulaService.makeFormulaListInEvaluationOrder(ContextPlanner.this.getFormulaRegistry());
            Iterator i = formulas.iterator();
            Set fields = new HashSet();
            DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            while (i.hasNext())
            {
                FormulaDefinitionBase fd  = (FormulaDefinitionBase)i.next();
                FormulaFieldDefinition ffd = (FormulaFieldDefinition) fd;
                if (ffd.isGroupDependent() || ffd.isPrintTimeField())
                    continue;
                if (!ContextPlanner.this.reportDefinition.containsField(ffd))
                    continue;
                if (ffd.dependsOnParameter())
                {
                    // The set is reused across formulas, so it is cleared before each collection.
                    fields.clear();
                    ffd.collectInto(fields, options);
                    if (this.dependsOnAny(fields, missingParameters))
                        continue;
                }
                FormulaField ff = ffd.getProcessingField();
                this.contextFields.addField(ff);
            }
        }

        /**
         * Record sorts get the same filter: a sort whose field dependencies include a missing
         * parameter is left out.
         */
        private void addIndependentSorts(List missingParameters)
                throws DataProcessingException
        {
            Iterator i = ContextPlanner.this.reportDefinition.getSortFields().iterator();
            Set fields = new HashSet();
            DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            while (i.hasNext())
            {
                SortField sf = (SortField)i.next();
                fields.clear();
                sf.collectFieldDependencies(fields, options);
                if (this.dependsOnAny(fields, missingParameters))
                    continue;
                Sort sort = sf.createSort(this.contextFields);
                this.contextFields.addRecordSort(sort);
            }
        }

        /**
         * True when any candidate parameter is in the dependency set; an empty candidate list
         * gives false.
         */
        private boolean dependsOnAny(Set fields, List candidates)
        {
            for (Iterator i = candidates.iterator(); i.hasNext(); )
            {
                ParameterFieldDefinition pfd = (ParameterFieldDefinition)i.next();
                if (fields.contains(pfd))
                    return true;
            }
            return false;
        }

        /**
         * True when every usable parameter has a value set. With no usable parameters it returns
         * true even for a null value set, because the null check sits inside the loop.
         */
        private boolean hasAllParameterValues(DataSourceParameters parameterValues)
        {
            IFieldManager fm = ContextPlanner.this.reportDefinition.getFieldManager();
            int parameterFieldCount = ((FieldManagerBase) fm).countUsableParameterFields();
            for (int fieldIdx = 0; fieldIdx < parameterFieldCount; fieldIdx++)
            {
                ParameterFieldDefinition pfd = ((FieldManagerBase) fm).findUsableParameterField(fieldIdx);
                if (parameterValues == null)
                    return false;
                ParameterValues currentValues = parameterValues.findParameterValue(pfd);
                if (currentValues == null || !currentValues.isValuesSet())
                    return false;
            }
            return true;
        }

        /**
         * The record selection formula is ready unless it depends on a parameter that has no
         * value; the reduced plan is only worth building when this holds.
         */
        private boolean isFormulaReady(DataSourceParameters parameterValues)
        {
            FormulaFieldDefinition primaryFormula = ContextPlanner.this.reportDefinition.getRecordSelectionFormula();
            if (primaryFormula.dependsOnParameter())
            {
                List missingParameters = this.listMissingParameters(parameterValues);
                Set fields = new HashSet();
                primaryFormula.collectInto(fields, new DependencyFieldSetOptions());
                if (this.dependsOnAny(fields, missingParameters))
                    return false;
            }
            return true;
        }
    }

    /**
     * A report counts as simple when it is the root or is not engine-compiled and has exactly one
     * data source. Simple reports can take a reduced default plan and can have their field sets
     * reused or resolved.
     */
    private static boolean isSimpleReport(ReportDocument reportDoc)
    {
        if (reportDoc.isRoot())
        {
            return true;
        }
        if (!reportDoc.isEngineCompiled())
        {
            DataSourceManager dsm = (DataSourceManager) reportDoc.getDataSourceManager();
            if (dsm.getDataSourceCount() == 1)
            {
                return true;
            }
        }
        if (isExcludedReport(reportDoc))
        {
            return true;
        }
        return false;
    }

    /* Currently no report is excluded. */
    private static boolean isExcludedReport(ReportDocument reportDoc)
    {
        if (reportDoc.isEngineCompiled())
        {
        }
        return false;
    }

    /**
     * Root documents get TopLevelRefresher. Other documents get NestedRefresher unless
     * isExcludedReport selects CachedPlanRefresher.
     */
    static ContextPlanner create(DataSourceManager dsm, QueryPlanRegistry qpr)
    {
        ReportDocument reportDoc = dsm.getReportDocument();
        if (reportDoc.isRoot())
        {
            return new TopLevelRefresher(dsm, qpr);
        }
        if (isExcludedReport(reportDoc))
        {
            return new CachedPlanRefresher(dsm, qpr);
        }
        return new NestedRefresher(dsm, qpr);
    }

    /**
     * ensureReportTime runs here so the document has a date time before applyDateTime reads it.
     */
    private ContextPlanner(DataSourceManager dsm, QueryPlanRegistry pr)
    {
        this.dataSourceManager = dsm;
        this.planRegistry = pr;
        this.reportDefinition = dsm.getReportDocument().getEngine();
        this.ensureReportTime();
    }

    RDPQuery getQuery()
    {
        return this.dataSourceManager.getQuery();
    }

    /**
     * The order is needed: if the last run built only default contexts, its plans are dropped so
     * they are not replayed as full ones. applyDateTime fills the refresh state that replayPlans
     * and the builders read. The time context must be set before buildContexts adds special
     * variables. finishExecution then commits the result and clears the default-only flag.
     */
    void refresh(ViewKey ps, ReportDataContext rds)
            throws DataProcessingException, MissingParameterValuesException
    {
        RDPQuery query = this.getQuery();
        if (this.currentProcessedFlag)
        {
            query.clearPlans();
        }
        // Read after any clearing, so plans left from a default-only run never count as pending.
        boolean stateExists = query.hasPendingPlans();
        this.resetState();
        this.applyDateTime(rds);
        if (stateExists)
        {
            this.replayPlans();
        }
        this.setRecordTime(rds);
        this.buildContexts(ps, rds);
        this.finishExecution();
    }

    /**
     * Rebuilds every existing plan against the current report definition via cloneContext and
     * commits each one; applyDateTime gets no data context, so plans are not marked refreshed
     * here. Does nothing when no plans exist.
     */
    void rebuildFromPlans()
            throws DataProcessingException
    {
        assert !this.currentProcessedFlag;
        RDPQuery query = this.getQuery();
        boolean plansExist = query.hasPendingPlans();
        if (!plansExist)
        {
            return;
        }
        this.resetState();
        this.applyDateTime(null);
        List oldPlans = query.getPlans();
        query.clearPlans();
        Iterator i = oldPlans.iterator();
        while (i.hasNext())
        {
            ProcessingPlan oldPlan = (ProcessingPlan)i.next();
            this.rebuildPlan(oldPlan);
        }
        this.finishExecution();
    }

    /**
     * Rebuilds only this data source's context with its current parameter values, keeping receiver
     * factories unchanged.
     */
    void bindRecord(ReportDataContext rds)
            throws DataProcessingException, MissingParameterValuesException
    {
        assert rds.getDataSourceManager() == this.dataSourceManager;
        this.refreshRecord(rds, false, true);
    }

    /**
     * Rebuilds only this data source's context with its current receiver factories, keeping
     * parameters from the existing context.
     */
    void applyRecordChanges(ReportDataContext rds)
            throws DataProcessingException, MissingParameterValuesException
    {
        this.refreshRecord(rds, true, false);
    }

    /**
     * Only simple reports qualify, and only when all requested database and SQL expression fields
     * are among the report's current ones.
     */
    boolean canReuseFields(DPOMCollection fields)
            throws DataProcessingException
    {
        if (ContextPlanner.isSimpleReport(this.dataSourceManager.getReportDocument()) &&
                this.contextBuilder.containsAllFields(fields))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns null for non-simple reports and when some field cannot be matched; otherwise the
     * same collection with matched fields.
     */
    DPOMCollection filterFields(DPOMCollection fields)
            throws DataProcessingException
    {
        if (ContextPlanner.isSimpleReport(this.dataSourceManager.getReportDocument()))
        {
            return this.contextBuilder.resolveFields(fields);
        }
        return null;
    }

    /**
     * Builds the contexts for the saved parameter set of the report.
     * @return the resulting context level, or -1 if no contexts could be built
     * @throws DataProcessingException
     * @throws DataEngineException
     */
    int executeReport()
            throws DataProcessingException, DataEngineException
    {
        // The saved view of this document is preferred; a subreport without its own view falls
        // back to the main document's view.
        ViewManager saved = this.dataSourceManager.getViewManager();
        ReportDataContext rds = null;
        ReportDocument rd = this.dataSourceManager.getReportDocument();
        ReportDataSource ce = saved.findView(rd);
        if (ce == null)
        {
            ce = saved.findView(rd.getMainDocument());
        }
        assert ce != null;
        if (ce != null)
        {
            ViewKey ps = ce.getViewDefinition();
            // Subreports build against their first data source; the root passes no data context.
            if (!rd.isRoot())
            {
                rds = (ReportDataContext)this.dataSourceManager.getFirstDataSource();
            }
            // With parameter values incomplete, a reduced plan is built only if the record
            // selection formula does not depend on a missing parameter; otherwise -1 is returned
            // and nothing is built.
            if (!this.hasAllParameters(ps))
            {
                if (!this.isParameterStateValid(ps))
                {
                    return -1;
                }
                this.processRecord(ps, rds);
            }
            else
            {
				// With all parameters present, a missing value here is rethrown as a
				// GeneralException.
				try {
					this.refresh(ps, rds);
				}
				catch (MissingParameterValuesException e) {
					throw new GeneralException("JRC99999999", null, e);
				}
            }
        }
        else
        {
            return -1;
        }
        // The root's level is the manager's saved index; a subreport's level is its first data
        // source's case id.
        if (rd.isRoot())
        {
            return this.dataSourceManager.getSavedIndex();
        }
        if (rds != null)
        {
            return rds.getCaseId();
        }
        return -1;
    }

    protected DataSourceManager getDataManager()
    {
        return this.dataSourceManager;
    }

    /**
     * The report's formula registry: every formula field of the field manager, hidden ones such as
     * a group's order formula too (IFieldManager.getFormulaFields lists only report formulas), read
     * as DataSourceManager.recompileFormulas reads them.
     */
    private List<FormulaFieldDefinition> getFormulaRegistry()
    {
        IFieldManager fm = this.reportDefinition.getFieldManager();
        List<FormulaFieldDefinition> formulas = new ArrayList<FormulaFieldDefinition>();
        // Passing false and true to both count and get calls keeps the count and the indexes over
        // the same formula list.
        for (int i = 0, count = fm.countFormulaFields(false, true); i < count; i++)
            formulas.add(fm.getFormulaFieldAt(i, false, true));
        return formulas;
    }

    protected IReportDefinition getReportDefinition()
    {
        return this.reportDefinition;
    }

    protected ContextBuilder getContextBuilder()
    {
        return this.contextBuilder;
    }

    /**
     * Appends to the pending list; the context goes into the plan at the next commitPlan.
     */
    protected void addContext(ContextDefinition aContext)
    {
        this.contexts.add(aContext);
    }

    protected void addContexts(List contexts)
    {
        this.contexts.addAll(contexts);
    }

    /**
     * Needs both a refresh state and pending plans. It takes the plan list before clearing it and
     * then re-adds each plan through loadPlan, so the query holds only the rebuilt plans
     * afterward.
     */
    private void replayPlans()
            throws DataProcessingException
    {
        RDPQuery query = this.getQuery();
        QueryPlanRegistry.RefreshState rs = this.planRegistry.getRefreshState();
        if (!rs.hasState() || !query.hasPendingPlans())
            return;
        List oldPlans = query.getPlans();
        query.clearPlans();
        Iterator i = oldPlans.iterator();
        while (i.hasNext())
        {
            ProcessingPlan oldPlan = (ProcessingPlan)i.next();
            this.loadPlan(oldPlan);
        }
    }

    /**
     * Commits each plan on its own, rebuilding every context through rebuildContext, which returns
     * it unchanged when the refresh state is empty.
     */
    private void loadPlan(ProcessingPlan oldPlan)
            throws DataProcessingException
    {
        this.contexts.clear();
        this.currentPlan = oldPlan;
        List oldContexts = oldPlan.getContexts();
        this.contexts.ensureCapacity(oldContexts.size());
        Iterator i = oldContexts.iterator();
        while (i.hasNext())
        {
            ContextDefinition oldContext = (ContextDefinition)i.next();
            // Keeps context order, since commitPlan looks up the target plan by the first
            // context's level.
            oldContext = this.contextBuilder.rebuildContext(oldContext);
            this.contexts.add(oldContext);
        }
        this.commitPlan();
    }

    protected abstract void buildContexts(ViewKey ps, ReportDataContext rds)
            throws DataProcessingException, MissingParameterValuesException;

    protected abstract void buildDefaultContexts(ViewKey ps, ReportDataContext rds)
            throws DataProcessingException, DataEngineException;

    /**
     * Works like loadPlan but clones each context against the current report definition instead of
     * only refreshing its constants.
     */
    private void rebuildPlan(ProcessingPlan oldPlan)
            throws DataProcessingException
    {
        this.contexts.clear();
        this.currentPlan = oldPlan;
        List oldContexts = oldPlan.getContexts();
        this.contexts.ensureCapacity(oldContexts.size());
        Iterator i = oldContexts.iterator();
        ContextDefinition oldContext = null;
        while (i.hasNext())
        {
            oldContext = (ContextDefinition)i.next();
            oldContext = this.contextBuilder.cloneContext(oldContext);
            this.contexts.add(oldContext);
        }
        this.commitPlan();
    }

    /**
     * Records the document time in the refresh state only when it differs from the query's stored
     * timestamp, which makes later builds rewrite print date and time constants and makes
     * finishExecution store the new timestamp. A summary-enabled record provider marks the state
     * refreshed, which changes the context options.
     */
    private void applyDateTime(ReportDataContext rds)
    {
        QueryPlanRegistry.RefreshState rs = this.planRegistry.getRefreshState();
        this.ensureReportTime();
        DateTimeValue reportTime = this.dataSourceManager.getReportDocument().getDateTime();
        RDPQuery query = this.getQuery();
        // Uses the document time as the receiver of equals, so a null query timestamp counts as
        // different and the time is set.
        if (!reportTime.equals(query.getTimestamp()))
        {
            rs.setTime(reportTime);
        }
        if (rds != null)
        {
            if (rds.getRecordProvider() != null &&
                    rds.getRecordProvider().getProviderInfo().summaryEnabled)
            {
                rs.markRefreshed();
            }
        }
    }

    /**
     * Without a data context it uses the current machine time and time zone; otherwise the data
     * context's last refresh time and zone after initializeDateTime runs.
     */
    private void setRecordTime(ReportDataContext rds)
    {
        DateTimeValue recordTime;
        String zoneName;
        if (rds == null)
        {
            recordTime = DateTimeValue.now();
            zoneName = TimeZoneUtil.getMachineTimeZoneString();
        }
        else
        {
            rds.initializeDateTime();
            recordTime = rds.getLastRefreshTime();
            zoneName = rds.getTimeZone();
        }
        this.getContextBuilder().setTimeContext(recordTime, zoneName);
    }

    /**
     * Clears the shared refresh state and the pending plan; every entry point calls this before
     * building so nothing from an earlier run leaks in.
     */
    private void resetState()
    {
        QueryPlanRegistry.RefreshState rs = this.planRegistry.getRefreshState();
        rs.reset();
        this.contexts.clear();
        this.currentPlan = null;
    }

    /**
     * Commits pending contexts, stores a set refresh time as the query's timestamp so the next
     * applyDateTime sees no change, and clears the default-only flag.
     */
    private void finishExecution()
            throws DataProcessingException
    {
        this.commitPlan();
        QueryPlanRegistry.RefreshState rs = this.planRegistry.getRefreshState();
        if (rs.isTimeSet())
        {
            RDPQuery query = this.getQuery();
            DateTimeValue simulatedTime = rs.getTime();
            query.setTimestamp(simulatedTime);
        }
        this.currentProcessedFlag = false;
    }

    /**
     * The options come from the plan being replaced when there is one, otherwise from the report.
     * With no pending contexts the new plan is null. When no target plan was chosen, the plan
     * already registered at the first context's level becomes the target, so a rebuilt context
     * replaces its old plan instead of adding a second one.
     */
    private void commitPlan()
            throws DataProcessingException
    {
        ProcessingPlan newPlan = null;
        ProcessingOptions po;
        if (this.currentPlan != null)
        {
            po = this.currentPlan.getOptions();
        }
        else
        {
            po = this.reportDefinition.getReportOptions().toProcessingOptions();
        }
        if (!this.contexts.isEmpty())
        {
            newPlan = new ProcessingPlan(this.contexts, po);
        }
        RDPQuery query = this.getQuery();
        if (this.currentPlan == null && !this.contexts.isEmpty())
        {
            ContextDefinition cd = this.contexts.get(0);
            this.currentPlan = query.getPlanById(cd.getContextLevel());
        }
        // The same replacement is made in the query and in the query data source manager so both
        // track the same plan.
        query.replacePlan(this.currentPlan, newPlan);
        this.dataSourceManager.getQueryDataSourceManager().replacePlan(query, this.currentPlan, newPlan);
        this.contexts.clear();
        this.currentPlan = null;
    }

    /**
     * Rebuilds one data source's context inside its existing plan. options takes new receiver
     * factories and isBasePlan takes new parameter values. It does nothing when both flags are
     * false, after a default-only run, or when no plan exists for the data source's level. Other
     * contexts of the plan are kept as they are and committed again in their original order.
     */
    private void refreshRecord(ReportDataContext rds, boolean options, boolean isBasePlan)
            throws DataProcessingException, MissingParameterValuesException
    {
        if (!options && !isBasePlan)
        {
            return;
        }
        RDPQuery query = this.getQuery();
        assert rds.getDataSourceManager() == this.dataSourceManager;
        if (this.currentProcessedFlag)
        {
            return;
        }
        this.resetState();
        int contextLevel = rds.getCaseId();
        this.currentPlan = query.getPlanById(contextLevel);
        if (this.currentPlan == null)
        {
            return;
        }
        DataReceiverFactoryCollection optionsCollection = null;
        DataSourceParameters paramCollection = null;
        if (options)
        {
            optionsCollection = rds.getDataReceiverFactories();
            DataReceiverFactoryCollection optionsTemplate = rds.getContextDefinition().getDataReceiverFactories();
            // Only reached with options set and isBasePlan false: when neither the old context nor
            // the data source has any factories, there is nothing to change.
            if ((optionsTemplate == null ||
                            !optionsTemplate.hasFactories()) &&
                    (optionsCollection == null ||
                            !optionsCollection.hasFactories()) &&
                    !isBasePlan)
            {
                return;
            }
        }
        if (isBasePlan)
        {
            paramCollection = rds.getParameters();
        }
        List oldContexts = this.currentPlan.getContexts();
        this.contexts.ensureCapacity(oldContexts.size());
        Iterator i = oldContexts.iterator();
        while (i.hasNext())
        {
            ContextDefinition oldContext = (ContextDefinition)i.next();
            if (oldContext.getContextLevel() == contextLevel)
            {
                // Only the context at this data source's level is rebuilt, with the old context as
                // template; a null parameter collection keeps its parameter values.
                oldContext = this.contextBuilder.buildContextFrom(contextLevel, paramCollection, optionsCollection, oldContext);
                this.contexts.add(oldContext);
            }
            else
            {
                this.contexts.add(oldContext);
            }
        }
        this.finishExecution();
    }

    /**
     * Builds only the reduced default contexts and commits them, then sets the default-only flag
     * so the next refresh discards these plans.
     */
    private void processRecord(ViewKey ps, ReportDataContext rds)
            throws DataProcessingException, DataEngineException
    {
        this.resetState();
        this.setRecordTime(rds);
        this.buildDefaultContexts(ps, rds);
        this.completeDeferred();
    }

    /**
     * Checks the view's parameter values for this document; with no view key every usable
     * parameter counts as missing.
     */
    private boolean hasAllParameters(ViewKey ps)
    {
        DataSourceParameters pvs = null;
        if (ps != null)
        {
            pvs = ps.getDataSourceFor(this.reportDefinition.getReportDocument());
        }
        return this.contextBuilder.hasAllParameterValues(pvs);
    }

    private boolean isParameterStateValid(ViewKey ps)
    {
        DataSourceParameters pvs = null;
        if (ps != null)
        {
            pvs = ps.getDataSourceFor(this.reportDefinition.getReportDocument());
        }
        return this.contextBuilder.isFormulaReady(pvs);
    }

    /**
     * The flag is set after finishExecution because finishExecution clears it.
     */
    private void completeDeferred()
            throws DataProcessingException
    {
        this.finishExecution();
        this.currentProcessedFlag = true;
    }

    /**
     * Gives the document the current time only when it has none, so an existing document time is
     * never replaced here.
     */
    private void ensureReportTime()
    {
        ReportDocument reportDoc = this.dataSourceManager.getReportDocument();
        if (reportDoc.getDateTime() == null)
        {
            DateTimeValue dtv = DateTimeValue.now();
            reportDoc.setDateTime(dtv, false);
        }
    }

    /**
     * The plan's contexts are appended to the pending list, so a context added afterward lands at
     * the end and commitPlan replaces this plan with the extended list.
     */
    protected void setPlan(ProcessingPlan plan)
    {
        this.currentPlan = plan;
        if (plan != null)
            this.contexts.addAll(plan.getContexts());
    }
}

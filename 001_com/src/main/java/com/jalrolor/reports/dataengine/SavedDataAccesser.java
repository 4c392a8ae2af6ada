/*
 * Gives a read-only, indexed view of a report's saved records over a data source that is, or
 * drills down to, a SavedDataSource. The outer class gets the controller, totaller and formula
 * evaluator from that source on first use and caches them. createSavedData builds a SavedDataView
 * that shares those caches. The view hands a SavedDataInfo to the controller, can drop formula
 * fields from its field list, and answers metadata, record counts and field values from it. Field
 * values come from one of three paths: deferred recurring formulas, values evaluated before
 * records, or per-record rows fetched through the controller.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IFetchFieldValue;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialDatabaseFieldDefinition;
import com.jalrolor.reports.saveddata.ISavedDataController;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.saveddata90.ISavedData;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.ITotallerNode;

import java.util.List;

public class SavedDataAccesser
{
    // BEGIN Lazy initialization
    private final IDataSource dataSource;

    // Lazy initialized stuff.
    private ISavedDataController savedDataController = null;

    /**
     * Cached by getTotallerLazy on first use; a null result is not cached, so each later call asks
     * the source again.
     */
    private ITotaller totaller = null;

    private IFetchFieldValue fetchFieldValue = null;

    /**
     * Unwraps drill-down engines recursively through getRootSource until a SavedDataSource is
     * reached; e.g. a drill-down over a drill-down over a saved source returns that saved source.
     * Any other type, null included, throws IllegalArgumentException.
     */
    private static SavedDataSource toSavedDataSource (IDataSource dataSrc)
    {
        if (dataSrc instanceof SavedDataSource)
        {
            return ((SavedDataSource)dataSrc);
        }
        else
        {
            if (dataSrc instanceof DrillDownDataEngine)
                return (toSavedDataSource(((DrillDownDataEngine)dataSrc).getRootSource()));
            else
                throw new IllegalArgumentException("Programming error, unsupported data source type!");
        }
    }

    private static ISavedDataController getSavedDataController (IDataSource dataSrc)
    {
        SavedDataSource savedDataSource = toSavedDataSource(dataSrc);
        return savedDataSource.getController();
    }

    private static ITotaller getTotaller (IDataSource dataSrc)
    {
        SavedDataSource savedDataSource = toSavedDataSource(dataSrc);
        return (savedDataSource.getTotaller());
    }

    private static IFetchFieldValue getFetchFieldValue (IDataSource dataSrc)
    {
        SavedDataSource savedDataSource = toSavedDataSource(dataSrc);
        return (savedDataSource.getFormulaEvaluator());
    }

    /**
     * Only stores the source; its type is not checked until a lazy getter first needs the
     * SavedDataSource.
     */
    public SavedDataAccesser (IDataSource dataSrc)
    {
        this.dataSource = dataSrc;
    }

    /**
     * Each lazy getter resolves its object once per accesser and reuses it for every view created
     * from this accesser.
     */
    private ISavedDataController getSavedDataControllerLazy ()
    {
        if (this.savedDataController == null)
            this.savedDataController = getSavedDataController(dataSource);
        return (this.savedDataController);
    }

    private ITotaller getTotallerLazy ()
    {
        if (this.totaller == null)
            this.totaller = getTotaller(dataSource);
        return this.totaller;
    }

    private IFetchFieldValue getFetchFieldValueLazy ()
    {
        if (this.fetchFieldValue == null)
            this.fetchFieldValue = getFetchFieldValue(dataSource);
        return this.fetchFieldValue;
    }

    // END Lazy initialization

    class SavedDataView implements ISavedData
    {
        final boolean filterFormulas;

        /**
         * Always true when filterFormulas is false; see the constructor.
         */
        final boolean useFilteredRecords;

        final IMetaData metaData;

        final SavedDataInfo savedDataInfo;

        /**
         * Read once from the controller's hasMoreGroups at construction and returned by isEmpty.
         */
        final boolean hasRecurringFields;

        /**
         * Reads savedDataInfo.fields on every call, so it sees the list after the constructor's
         * formula filtering, even though it is created before that filtering runs.
         */
        class SavedDataMetaData implements IMetaData
        {
            @Override
            public int getFieldCount ()
            {
                return savedDataInfo.fields.size();
            }

            @Override
            public FieldDefinition getFieldDefinition (int index)
            {
                return (FieldDefinition)savedDataInfo.fields.get(index);
            }

            @Override
            public ValueType getValueType (int index)
            {
                return ((FieldDefinition)savedDataInfo.fields.get(index)).getValueType();
            }

            /**
             * Returns a field kind code, not a position; a field of any other definition type
             * throws IllegalStateException.
             */
            @Override
            public int getFieldOffset (int index)
            {
                FieldDefinition field = (FieldDefinition)savedDataInfo.fields.get(index);

                // Kinds: 0 = database field, 1 = formula field, 2 = SQL expression field.

                if (field instanceof DatabaseFieldDefinition)
                    return 0;

                if (field instanceof FormulaFieldDefinition)
                    return 1;

                if (field instanceof SQLExpressionFieldDefinition)
                    return 2;

                throw new IllegalStateException("Programming error, unexpected field!");
            }
        }

        SavedDataView (boolean filterFormulas, boolean useFilteredRecords)
        {
            this.savedDataInfo = new SavedDataInfo();
            // The controller receives the new info object before its field list is read below.
            getSavedDataControllerLazy().setSavedDataInfo(savedDataInfo);

            this.filterFormulas = filterFormulas;
            // Without formula filtering the view always uses filtered records; e.g. arguments
            // (false, false) give useFilteredRecords true.
            this.useFilteredRecords = filterFormulas ? useFilteredRecords : true;

            this.hasRecurringFields = getSavedDataControllerLazy().hasMoreGroups();

            this.metaData = new SavedDataMetaData();

            // Filter out formulas.
            if (filterFormulas)
            {
                List fields = this.savedDataInfo.fields;
                // The index advances only when nothing is removed, because remove shifts the next
                // element into slot i; e.g. [db, formula, formula, sql] becomes [db, sql] with i
                // visiting 0, 1, 1, 1.
                for (int i = 0; i < fields.size();)
                {
                    FieldDefinition field = (FieldDefinition)fields.get(i);
                    if (field instanceof FormulaFieldDefinition)
                        fields.remove(i);
                    else
                        ++i;
                }
            }
        }

        @Override
        public IMetaData getMetaData ()
        {
            return metaData;
        }

        @Override
        public int getRecordCount ()
        {
            // Filtered records are counted with totalCount, unfiltered ones with rowCount.
            if (this.useFilteredRecords)
                return savedDataInfo.totalCount;
            else
                return savedDataInfo.rowCount;
        }

        /**
         * Row buffer reused across calls: it is passed to the controller and replaced by whatever
         * the controller returns.
         */
        private IFetchFieldValues fetchValues = null;

        @Override
        public CrystalValue getFieldValue (int recordIndex,
                                           int fieldIndex) throws SavedDataException, FieldFetchException
        {
            final FieldDefinition field = (FieldDefinition)savedDataInfo.fields.get(fieldIndex);

            // A negative record index is refused only for fields evaluated while reading; any
            // other field passes it on to fetchFieldValue.
            if (recordIndex < 0)
            {
                if (field.isEvaluatedWhileReading())
                    throw new FieldFetchException(DataEngineResources.getFactory(),
                                                  "NegativeRecurringFieldRecordIndex");
            }

            return fetchFieldValue(recordIndex, field);
        }

        /**
         * Checks run in this order: a formula the source defers is evaluated by the source for the
         * record; a field evaluated before records comes from the formula evaluator with no record
         * index; any other field is read from the controller's row for recordIndex, flagged or
         * plain depending on useFilteredRecords.
         */
        private CrystalValue fetchFieldValue (int recordIndex, FieldDefinition field) throws SavedDataException,
                                                                                     FieldFetchException
        {

            if (field instanceof FormulaFieldDefinition)
            {
                final FormulaFieldDefinition formula = (FormulaFieldDefinition)field;

                final SavedDataSource sds = toSavedDataSource(dataSource);
                if (sds.isDeferredFormula(formula))
                {
                    return sds.evaluateRecurringFormulaValue(formula, recordIndex);
                }
            }
            if (field.isEvaluatedBeforeRecords())
            {
                return getFetchFieldValueLazy().fetchFieldValue(field);
            }
            else
            {
                if (this.useFilteredRecords)
                    fetchValues = getSavedDataControllerLazy().fetchValuesFlagged(fetchValues, recordIndex, false);
                else
                    fetchValues = getSavedDataControllerLazy().fetchValues(fetchValues, recordIndex);

                return fetchValues.fetchFieldValue(field);
            }
        }

        @Override
        public boolean isEmpty ()
        {
            return this.hasRecurringFields;
        }

        @Override
        public boolean isFieldNull (int recordIndex)
        {
            if (useFilteredRecords)
            {
                return getSavedDataControllerLazy().hasSection(recordIndex);
            }
            else
            {
                return true;
            }
        }

        @Override
        public int getBatchNumber (int recordIndex) throws SavedDataException
        {
            return getSavedDataControllerLazy().getRowIndex(recordIndex);
        }

        @Override
        public SavedDataInfo getSavedDataInfo ()
        {
            return this.savedDataInfo;
        }

        @Override
        public ITotallerNode getTotallerNode ()
        {
            // With no totaller there is no node; otherwise the root node is looked up with the
            // empty group path.
            if (SavedDataAccesser.this.getTotallerLazy() == null)
                return null;
            else
                return (SavedDataAccesser.this.getTotallerLazy().findNode(GroupPath.EMPTY));
        }

        @Override
        public int getPrintRecordNumber (int recordIndex) throws SavedDataException, FieldFetchException
        {
            // Reads the special physical record number field through the same fetch path as other
            // fields and returns it as an int. Negative indices throw FieldFetchException with the
            // same resource key that getFieldValue uses.
            if (recordIndex >= 0)
            {
                final CrystalValue printRecordNummberValue = this.fetchFieldValue(recordIndex,
                                                                                  SpecialDatabaseFieldDefinition.physicalRecordNumber);
                assert printRecordNummberValue instanceof NumberValue;
                final NumberValue asNumberValue = (NumberValue)printRecordNummberValue;
                return asNumberValue.getInt();
            }
            else
            {
                throw new FieldFetchException(DataEngineResources.getFactory(), "NegativeRecurringFieldRecordIndex");
            }
        }
    }

    /**
     * Each call builds a new view with its own SavedDataInfo, handed to the shared controller.
     */
    public ISavedData createSavedData (boolean filterFormulas, boolean useFilteredRecords)
    {
        return (new SavedDataView(filterFormulas, useFilteredRecords));
    }
};

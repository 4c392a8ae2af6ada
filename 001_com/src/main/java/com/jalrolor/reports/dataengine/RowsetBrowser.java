/*
 * Reads report field values through a database query. openRowset builds the query from the
 * inherited field list, the data interface's links and query modifications, and any discrete or
 * range parameter values, then opens the rowset and maps each field to one of its columns. Callers
 * then advance with moveNext and read the current row with getFieldValue, which uses that
 * field-to-column map. closeRowset clears the map and the row counter. The counter stops reading
 * after maxRecordsToRead rows even when the rowset holds more. Failures while opening close the
 * partly built rowset before the exception is rethrown.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.IRowset;
import com.jalrolor.reports.queryengine.IRowsetColumn;
import com.jalrolor.reports.queryengine.ISession;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterValues;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseConnectionException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RowsetBrowser extends DataBrowser
{
    /**
     * Filled by mapFieldsToColumns once the rowset is open and cleared by closeRowset;
     * getFieldValue throws for any field that has no entry here.
     */
    private Map columnMap;
    private IRowset rowset;
    /**
     * The same value that rowIndex holds while no row has been read.
     */
    private static final int noIndex = -1;
    /**
     * Counts moveNext calls since the rowset opened, starting at -1, so the first call that finds
     * a row sets it to 0.
     */
    private int rowIndex;
    
    RowsetBrowser(final DataInterface dataInterface, final int maxRecordsToRead) {
        super(dataInterface, maxRecordsToRead);
        this.columnMap = new HashMap();
        this.rowset = null;
        this.rowIndex = -1;
    }
    
    @Override
    public boolean readsFromDatabase() {
        return true;
    }
    
    /**
     * Asks the data interface for a connection to each field's table once per field, so a table
     * used by several fields is requested several times.
     */
    private void openTables() throws DatabaseConnectionException, QueryEngineException {
        for (final IDatabaseField table : (List<IDatabaseField>)this.fields) {
            final ITable table2 = table.getTable();
            this.dataInterface.needConnection(table2, true);
        }
    }
    
    /**
     * Any rowset that is still open is closed first. Parameter values are applied before the
     * query's fields, links and columns are set. The field map is built only after the rowset
     * opens, because findColumn reads the columns of the open rowset.
     */
    @Override
    public void openRowset() throws CrystalException {
        if (RowsetBrowser.logger.isInfoEnabled()) {
            RowsetBrowser.logger.info("Executing query on the database and opening the rowset.");
        }
        this.ensureRowsetClosed();
        this.checkHasFields();
        try {
            this.openTables();
            final ISession session = this.dataInterface.getSession();
            final IQueryInfo queryInfo = session.createQueryInfo();
            final QueryOptions queryOptions = queryInfo.getOptions();
            // The data interface's query modifications are merged into this query's options before
            // fields, links or columns are added.
            queryOptions.getModifications().merge(this.dataInterface.getQueryModifications());
            this.applyParameterValues();
            final boolean addRequiredFields = this.addRequiredFields(queryInfo);
            this.addTableLinks(queryInfo);
            this.addSelectColumns(session, queryInfo);
            // depth limits the query to maxRecordsToRead rows, matching the limit moveNext applies
            // through isAtEnd.
            queryOptions.depth = this.maxRecordsToRead;
            queryOptions.selectDistinct = addRequiredFields;
            queryOptions.caseSensitive = this.getReportOptions().isCaseSensitive();
            queryOptions.compositeEnabled = true;
            this.rowset = queryInfo.createRowset();
            this.rowset.open();
            this.mapFieldsToColumns();
        }
        catch (DataEngineException ex3) {
            this.closeQuietly();
            throw ex3;
        }
        catch (QueryEngineException ex) {
            this.closeQuietly();
            throw ex;
        }
        catch (DataInterfaceException ex2) {
            this.closeQuietly();
            throw ex2;
        }
        if (RowsetBrowser.logger.isInfoEnabled()) {
            RowsetBrowser.logger.info("The rowset is now open.");
        }
    }
    
    /**
     * True once the counter reaches maxRecordsToRead: with a limit of 2, the third moveNext sees
     * rowIndex 2 and reports no record.
     */
    private boolean isAtEnd() {
        return this.rowIndex >= this.maxRecordsToRead;
    }
    
    @Override
    public void closeRowset() throws DataEngineException {
        if (RowsetBrowser.logger.isInfoEnabled()) {
            RowsetBrowser.logger.info("Closing the rowset and cleaning up internal state related to it.");
        }
        this.columnMap.clear();
        try {
            if (this.isRowsetOpen()) {
                this.rowset.close();
            }
        }
        catch (QueryEngineException ex) {
            throw new DataEngineException(ex);
        }
        finally {
            this.rowset = null;
            this.rowIndex = -1;
        }
        if (RowsetBrowser.logger.isInfoEnabled()) {
            RowsetBrowser.logger.info("The rowset has been closed. All internal state related to the rowset has been cleaned.");
        }
    }
    
    @Override
    public boolean moveNext() throws DataEngineException {
        if (RowsetBrowser.logger.isInfoEnabled()) {
            RowsetBrowser.logger.info("Moving the rowset cursor forward by one record.");
        }
        this.ensureRowsetOpen();
        boolean b = false;
        try {
            final boolean hasRecord = this.rowset.next();
            ++this.rowIndex;
            b = (hasRecord && !this.isAtEnd());
        }
        catch (QueryEngineException ex) {
            throw new DataEngineException(ex);
        }
        if (RowsetBrowser.logger.isInfoEnabled()) {
            if (b) {
                RowsetBrowser.logger.info("Successfully moved the rowset cursor forward by one record.");
            }
            else {
                RowsetBrowser.logger.info("The rowset cursor is at EOR.");
            }
        }
        return b;
    }
    
    @Override
    public CrystalValue getFieldValue(final IDatabaseField key) throws DataEngineException {
        if (RowsetBrowser.logger.isInfoEnabled()) {
            RowsetBrowser.logger.info(new StringBuilder().append("Getting field value from the current record for field '").append(key.getName()).append("'.").toString());
        }
        this.ensureRowsetOpen();
        this.checkCursorValid();
        // A HashMap lookup, so the key must be the field object mapped when the rowset opened, or
        // one equal to it.
        final IRowsetColumn rowsetColumn = (IRowsetColumn)this.columnMap.get(key);
        if (rowsetColumn == null) {
            throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserFailedToGetColumnForField");
        }
        CrystalValue value = null;
        try {
            value = rowsetColumn.getValue();
        }
        catch (QueryEngineException ex) {
            throw new DataEngineException(ex);
        }
        final CrystalValue convertValue = this.convertValue(value);
        if (RowsetBrowser.logger.isDebugEnabled()) {
            this.logFieldValue(key, convertValue);
        }
        if (RowsetBrowser.logger.isInfoEnabled()) {
            RowsetBrowser.logger.info(new StringBuilder().append("Successfully retrieved field value from the current record for field '").append(key.getName()).append("'.").toString());
        }
        return convertValue;
    }
    
    /**
     * The cursor is invalid when the row limit has been reached or the rowset is before its first
     * row or after its last row.
     */
    private void checkCursorValid() throws DataEngineException {
        CrystalAssert.assertTrue(this.isRowsetOpen());
        boolean b = false;
        try {
            b = (this.isAtEnd() || this.rowset.isBeforeFirst() || this.rowset.isAfterLast());
        }
        catch (QueryEngineException ex) {
            throw new DataEngineException(ex);
        }
        if (b) {
            throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserCursorIsInvalid");
        }
    }
    
    /**
     * Looks first for a column bound to the same field object; only when none is found does it
     * search by the field's full name and then its short name, returning null when all three fail.
     */
    private IRowsetColumn findColumn(final IField field) throws QueryEngineException {
        final ICollectionBase columns = this.rowset.getColumns();
        IRowsetColumn rowsetColumn = null;
        for (final IRowsetColumn rowsetColumn2 : (Iterable<IRowsetColumn>)columns) {
            if (field == rowsetColumn2.getField()) {
                rowsetColumn = rowsetColumn2;
                break;
            }
        }
        // Fall back to a lookup by name when no column refers to the field itself
        if (rowsetColumn == null) {
            rowsetColumn = (IRowsetColumn)columns.getByName(field.getFullName());
            if (rowsetColumn == null) {
                rowsetColumn = (IRowsetColumn)columns.getByName(field.getName());
            }
        }
        return rowsetColumn;
    }
    
    /**
     * Every field must map to a column. The first unmapped field throws, and mappings added before
     * it are cleared when the caller closes the rowset.
     */
    private void mapFieldsToColumns() throws QueryEngineException, DataEngineException {
        if (RowsetBrowser.logger.isDebugEnabled()) {
            RowsetBrowser.logger.debug("Building map of fields to IRowsetColumns");
        }
        for (final IDatabaseField databaseField : (List<IDatabaseField>)this.fields) {
            final IRowsetColumn column = this.findColumn(databaseField);
            if (column == null) {
                if (RowsetBrowser.logger.isDebugEnabled()) {
                    RowsetBrowser.logger.debug(new StringBuilder().append("Failed to map field '").append(databaseField.getName()).append("' to a rowset column.").toString());
                }
                throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserFailedToGetColumnForField");
            }
            this.columnMap.put(databaseField, column);
        }
        if (RowsetBrowser.logger.isDebugEnabled()) {
            RowsetBrowser.logger.debug("All fields are mapped to IRowsetColumns");
        }
    }
    
    /**
     * True when at least one parameter is of discrete or range type; an empty parameter list gives
     * false.
     */
    private boolean hasDatabaseParameters(final ParameterViewState parameterViewState) {
        boolean b = false;
        for (int viewIndex = parameterViewState.getParameterValuesCount(), i = 0; i < viewIndex; ++i) {
            if (((ParameterValues)parameterViewState.getParameterValues(i)).getDefinition().isDiscreteOrRangeType()) {
                b = true;
                break;
            }
        }
        if (RowsetBrowser.logger.isDebugEnabled()) {
            RowsetBrowser.logger.debug(new StringBuilder().append("Has database parameters: ").append(b).toString());
        }
        return b;
    }
    
    /**
     * Finds the context for the main report document and creates one when none exists. A context
     * created here is removed from the registry in finally, even when the lookup fails. The entry
     * returned belongs to this browser's own report document, which may differ from the main
     * document.
     */
    private ParameterViewState getDataSourceParameters() throws DataEngineException {
        final ReportDocument reportDocument = this.getReportDocument();
        final DocumentSessionRegistry viewStates = ((DataSourceManagerImpl)reportDocument.getDataSourceManager()).getViewStates();
        CrystalAssert.assertTrue(viewStates != null);
        boolean b = false;
        DataEngineContext dataEngineContext = viewStates.find(reportDocument.getMainReportDocument(), true, true);
        // Use a temporary context when none exists and release it afterwards
        if (dataEngineContext == null) {
            b = true;
            dataEngineContext = viewStates.getOrCreate(reportDocument.getMainReportDocument(), true, true);
        }
        ParameterViewState findEntry = null;
        try {
            CrystalAssert.assertTrue(dataEngineContext != null);
            findEntry = dataEngineContext.getState().findEntry(reportDocument);
            CrystalAssert.assertTrue(findEntry != null);
        }
        finally {
            if (b) {
                viewStates.remove(dataEngineContext);
            }
        }
        return findEntry;
    }
    
    /**
     * Returns without touching the data interface when there is no discrete or range parameter.
     * Otherwise each such parameter must have a current value, or the query stops with
     * MissingParameterValues. Parameters of other kinds are skipped and are not passed on.
     */
    private void applyParameterValues() throws DataInterfaceException, DataEngineException {
        final ParameterViewState dataSourceParameters = this.getDataSourceParameters();
        if (!this.hasDatabaseParameters(dataSourceParameters)) {
            return;
        }
        final ICollectionBase parameterValues = new com.jalrolor.reports.queryengine.collections.ParameterValues();
        final int viewIndex = dataSourceParameters.getParameterValuesCount();
        if (RowsetBrowser.logger.isDebugEnabled()) {
            RowsetBrowser.logger.debug(new StringBuilder().append("There are ").append(viewIndex).append(" parameters in the datasource parameter collection.").toString());
        }
        for (int i = 0; i < viewIndex; ++i) {
            final ParameterValues parameterValues2 = (ParameterValues)dataSourceParameters.getParameterValues(i);
            final ParameterFieldDefinition definition = parameterValues2.getDefinition();
            if (definition.isDiscreteOrRangeType()) {
                if (!parameterValues2.hasCurrentValue()) {
                    RowsetBrowser.logger.error(new StringBuilder().append("Parameter '").append(definition.getParameterName()).append("' does not have a current value set.").toString());
                    throw new DataEngineException(DataEngineResources.getFactory(), "MissingParameterValues");
                }
                final CrystalValue value = parameterValues2.getValue();
                if (RowsetBrowser.logger.isDebugEnabled()) {
                    RowsetBrowser.logger.debug(new StringBuilder().append("Parameter '").append(definition.getParameterName()).append("' has a current value set: '").append(value).append("'. Adding it to the parameter values collection.").toString());
                }
                parameterValues.add(this.dataInterface.createParameterValue(definition, value));
            }
        }
        this.dataInterface.applyParameterValues(parameterValues);
    }
    
    /**
     * Every field is added as a required field. The result is true only when all fields have a
     * displayable type, and openRowset uses it to decide whether to request distinct rows.
     */
    private boolean addRequiredFields(final IQueryInfo queryInfo) throws QueryEngineException {
        boolean b = true;
        final ICollectionBase requiredFields = queryInfo.getRequiredFields();
        for (final IDatabaseField next : (List<IDatabaseField>)this.fields) {
            if (!this.hasDisplayableType(next)) {
                b = false;
            }
            if (RowsetBrowser.logger.isDebugEnabled()) {
                RowsetBrowser.logger.debug(new StringBuilder().append("Adding required field '").append(next.getName()).append("'.").toString());
            }
            requiredFields.add(next);
        }
        return b;
    }
    
    /**
     * Blob and memo fields are left out of the select columns, although addRequiredFields still
     * adds them as required fields.
     */
    private void addSelectColumns(final ISession session, final IQueryInfo queryInfo) throws QueryEngineException {
        final ICollectionBase selectColumns = queryInfo.getSelectColumns();
        for (final IField field : (List<IField>)this.fields) {
            if (field.getValueType() != ValueType.blobType && field.getValueType() != ValueType.memoType) {
                selectColumns.add(session.createSelectColumn(field, true));
            }
        }
    }
    
    /**
     * Copies every link from the data interface into the query unchanged; the debug output shows
     * each link's tables and join settings.
     */
    private void addTableLinks(final IQueryInfo queryInfo) throws QueryEngineException {
        final ICollectionBase tableLinks = queryInfo.getTableLinks();
        for (final ILink link : (List<ILink>)this.dataInterface.getLinks()) {
            if (RowsetBrowser.logger.isDebugEnabled()) {
                RowsetBrowser.logger.debug(new StringBuilder().append("Adding table link. From ").append(link.getSourceTable().getName()).append(" to ").append(link.getTargetTable().getName()).append(". JoinType=").append(link.getJoinType()).append(", LinkOperator=").append(link.getLinkOperator()).append(", TableJoinEnforcedType=").append(link.getEnforcedJoinType()).toString());
            }
            tableLinks.add(link);
        }
    }
    
    @Override
    boolean isRowsetOpen() {
        return this.rowset != null;
    }
    
    /**
     * Used only on the failure paths of openRowset: a close error is logged by its message and
     * swallowed.
     */
    private void closeQuietly() {
        try {
            this.closeRowset();
        }
        catch (DataEngineException ex) {
            RowsetBrowser.logger.error(ex.getMessage());
        }
    }
}

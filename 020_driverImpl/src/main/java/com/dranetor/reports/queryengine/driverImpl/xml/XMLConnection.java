/*
 * Connects the report engine to the XML data engine through the driver's shared dbApi, turning the
 * engine's results into the connector interfaces. Open processes the logon properties and logs on,
 * keeping the server handle that GetTables and query execution then pass to the engine; Close logs
 * off and resets that handle. GetQueryDefinition returns a QueryDefinition whose Execute builds
 * the engine's query from the required tables and fields and opens a rowset. The RecordSet it
 * returns binds columns to indexes, and each ReadBuffer call reads one record and converts its
 * values with toCrystalValue.
 */
package com.dranetor.reports.queryengine.driverImpl.xml;

import OCA.OCAdbdll.DbError;
import OCA.OCAdbdll.DbErrorInfoHolder;
import OCA.OCAdbdll.DbLogonInfoHolder;
import OCA.OCAdbdll.DbQueryDefinition1;
import OCA.OCAdbdll.DbQueryDefinition2;
import OCA.OCAdbdll.DbTableInfo;
import OCA.OCAdbdll.SeqDbFieldInfosHolder;
import OCA.OCAdbdll.SeqDbTableInfosHolder;
import OCA.OCAdbdll.SeqDbValuesHolder;
import OCA.OCAdbdll.SeqRowDataHolder;
import OCA.OCAdbdll.datum_value;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.connection.IConnectionMetadata;
import com.torvevia.reports.jdbinterface.connection.IExecute;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.torvevia.reports.jdbinterface.connection.TableNode;
import com.torvevia.reports.jdbinterface.connection.TableNodeType;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.torvevia.reports.jdbinterface.record.IRecord;
import com.torvevia.reports.jdbinterface.record.IRecordSet;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.thirdparty.org.omg.CORBA.BooleanHolder;
import com.dranetor.thirdparty.org.omg.CORBA.IntHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection of the XML driver: a logon to the XML data engine with the document the logon
 * properties name (XMLLogonInfo). The engine's tables are the document's repeating elements, and
 * a query reads the required fields' values of one of them, record by record.
 */
public class XMLConnection implements IConnectionMetadata, IExecute, IConnection
{
    /**
     * Shared with every other connection of the same driver; it supplies dbApi and the handle
     * numbers.
     */
    protected final XMLDriver driver;
    /**
     * Created with the connection and kept for its whole life; SetLogonProperties changes it in
     * place, and Open and Matches process it before use.
     */
    protected final XMLLogonInfo logonInfo = new XMLLogonInfo();
    /**
     * Null means no alias has been set; SetAlias(null) returns the connection to that state.
     */
    protected String connectionAlias = null;
    /** The engine's server handle while the connection is open, otherwise -1. */
    protected int serverHandle = -1;

    public XMLConnection(XMLDriver driver)
    {
        this.driver = driver;
    }

    /**
     * Throws the engine's error message as a DBException unless the call succeeded.
     */
    static void check(DbError err, DbErrorInfoHolder errorHolder, String messageID) throws DBException
    {
        // Any result other than DbErr_NoError throws. Missing error info gives an empty message
        // instead of failing while the exception is built.
        if (err != DbError.DbErr_NoError)
        {
            String message = errorHolder.value == null ? "" : errorHolder.value.errmsg;
            throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), messageID, message);
        }
    }

    public void Open() throws DBException
    {
        // The properties are processed before initDbLogonInfo builds the engine's logon info from
        // them.
        logonInfo.processLogonInfo();
        // A new handle number is proposed, and the engine writes its own value back into the
        // holder.
        IntHolder handle = new IntHolder(driver.nextHandleId());
        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        check(driver.dbApi.DbLogonServer(logonInfo.initDbLogonInfo(), new DbLogonInfoHolder(), "", "en", handle,
                errorHolder), errorHolder, "LogonError");
        // Reached only when check did not throw, so a failed logon leaves serverHandle at -1.
        serverHandle = handle.value;
    }

    public void Close()
    {
        // Calling Close before Open, or calling it twice, does nothing because the handle is -1.
        // The logoff's result is not checked, so Close never throws.
        if (serverHandle >= 0)
        {
            driver.dbApi.DbLogoffServer(serverHandle, new DbErrorInfoHolder());
            serverHandle = -1;
        }
    }

    public List<ParameterInfo> GetLogonProperties(LogonOptions options)
    {
        return logonInfo.getLogonProperties(options);
    }

    public void SetLogonProperties(List<ParameterInfo> properties)
    {
        logonInfo.setLogonProperties(properties);
    }

    public boolean Matches(IConnection otherConnection, boolean matchPassword) throws DBException
    {
        // Null or a connection of any other class never matches, since instanceof is false for
        // null.
        if (!(otherConnection instanceof XMLConnection))
            return false;
        // Both sides compare the logon properties last set, as the JDBC connection does.
        XMLLogonInfo otherLogonInfo = ((XMLConnection) otherConnection).logonInfo;
        logonInfo.processLogonInfo();
        otherLogonInfo.processLogonInfo();
        return logonInfo.Matches(otherLogonInfo, matchPassword);
    }

    public String GetAlias()
    {
        // Without an alias of its own the connection is named after its document.
        return connectionAlias != null ? connectionAlias : logonInfo.getServerName();
    }

    public void SetAlias(String alias)
    {
        connectionAlias = alias;
    }

    /**
     * The document's tables, in the engine's order, chained through sibling; with a start node
     * that names a table, only that table. Null when none is found.
     */
    public TableNode GetTables(TableNode startNode, FetchTableOptions fetchOptions) throws DBException
    {
        // A missing or empty start-node name selects every table. Otherwise the names must match
        // exactly, case included: a start node named "Orders" skips a table named "orders".
        String tableToFind = startNode == null || startNode.name == null || startNode.name.length() == 0
                ? null : startNode.name;
        SeqDbTableInfosHolder tablesHolder = new SeqDbTableInfosHolder();
        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        // Passes the handle set by Open; before Open it is -1.
        check(driver.dbApi.DbFetchTableList(serverHandle, null, "", false, tablesHolder, new IntHolder(), errorHolder),
                errorHolder, "UnexpectedDatabaseConnectorError");
        TableNode first = null;
        TableNode last = null;
        // Each new node is attached to the sibling of the last one, so the chain keeps the
        // engine's order and is built in a single pass.
        for (DbTableInfo dbTable : tablesHolder.value)
        {
            if (tableToFind != null && !tableToFind.equals(dbTable.tableName))
                continue;
            TableNode node = new TableNode();
            node.nodeType = TableNodeType.Table;
            node.name = dbTable.tableName;
            // Each node carries an XMLTable that holds this connection and the engine's table
            // info.
            node.nodeObj = new XMLTable(this, dbTable);
            if (first == null)
                first = node;
            else
                last.sibling = node;
            last = node;
        }
        return first;
    }

    public String GetValidTableAlias(String proposedAlias)
    {
        // The proposed alias is ignored, and no alternative is ever offered.
        return null;
    }

    public IQueryDefinition GetQueryDefinition()
    {
        // Each call returns a new, independent definition with empty field and table lists and no
        // options.
        return new QueryDefinition();
    }

    /**
     * A query on one table of the document: the fields required of it, read through a rowset of
     * the engine.
     */
    private class QueryDefinition implements IQueryDefinition
    {
        private List<FieldInfo> fields = new ArrayList<FieldInfo>();
        private List<TableInfo> tables = new ArrayList<TableInfo>();
        private QueryOptions queryOptions = null;

        public void SetRequiredFields(List<FieldInfo> requiredFields)
        {
            // Null is stored as an empty list so Execute can loop without a null check; a non-null
            // list is kept by reference.
            fields = requiredFields == null ? new ArrayList<FieldInfo>() : requiredFields;
        }

        public List<FieldInfo> GetRequiredFields()
        {
            return fields;
        }

        public void SetRequiredTables(List<TableInfo> requiredTables)
        {
            tables = requiredTables == null ? new ArrayList<TableInfo>() : requiredTables;
        }

        public List<TableInfo> GetRequiredTables()
        {
            return tables;
        }

        public void SetQueryOptions(QueryOptions options)
        {
            queryOptions = options;
        }

        public QueryOptions GetQueryOptions()
        {
            return queryOptions;
        }

        /**
         * Runs the query in the engine, which reads the records of the first required table.
         */
        public IRecord Execute() throws DBException
        {
            List<DbTableInfo> dbTables = new ArrayList<DbTableInfo>();
            // Every required table is sent to the engine, in list order.
            for (TableInfo table : tables)
                dbTables.add(XMLTable.toDbTableInfo(table));
            List<OCA.OCAdbdll.DbFieldInfo> dbFields = new ArrayList<OCA.OCAdbdll.DbFieldInfo>();
            for (FieldInfo field : fields)
            {
                // Only database fields are read from the document; the engine names their table.
                if (!(field instanceof DbFieldInfo) || ((DbFieldInfo) field).table == null)
                    continue;
                // Each such field is sent with its name and its table, converted the same way as
                // the required tables.
                OCA.OCAdbdll.DbFieldInfo dbField = new OCA.OCAdbdll.DbFieldInfo();
                dbField.name = field.m_Name;
                dbField.table = XMLTable.toDbTableInfo(((DbFieldInfo) field).table);
                dbFields.add(dbField);
            }
            // With no tables there is nothing to read, so the query fails with the generic
            // connector error before it reaches the engine.
            if (dbTables.isEmpty())
                throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
                        "UnexpectedDatabaseConnectorError");
            // The counts come from the same lists as the arrays, so nTables and nRequiredFields
            // equal the array lengths.
            DbQueryDefinition1 query = new DbQueryDefinition1();
            query.nTables = dbTables.size();
            query.tables = dbTables.toArray(new DbTableInfo[0]);
            query.nRequiredFields = dbFields.size();
            query.requiredFields = dbFields.toArray(new OCA.OCAdbdll.DbFieldInfo[0]);
            // As at logon, a new handle is proposed, and the value the engine writes back names
            // the rowset given to the RecordSet.
            IntHolder rowsetHandle = new IntHolder(driver.nextHandleId());
            DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
            check(driver.dbApi.DbExecuteQuery(serverHandle, null, query, new DbQueryDefinition2(), null, "", null,
                    rowsetHandle, new SeqDbValuesHolder(), errorHolder), errorHolder, "UnexpectedDatabaseConnectorError");
            // The record set owns the rowset handle; closing it closes the rowset but leaves the
            // server logon open.
            return new RecordSet(rowsetHandle.value);
        }
    }

    /**
     * The records of one rowset of the engine, read one at a time; a bound field is its column
     * index in the rowset.
     */
    private class RecordSet implements IRecordSet
    {
        private final int rowsetHandle;
        /**
         * Null until it is first asked for, then cached. A failed fetch is cached as an empty
         * array and is not retried.
         */
        private OCA.OCAdbdll.DbFieldInfo[] rowsetFields = null;
        /**
         * Empty until SetFieldOrder is called, so a ReadBuffer call before that returns an empty
         * array for each record that exists.
         */
        private Object[] fieldOrder = new Object[0];
        /**
         * Set from the engine's end flag after each read, so the call after the last record
         * returns null without asking the engine again.
         */
        private boolean endOfRowset = false;

        RecordSet(int rowsetHandle)
        {
            this.rowsetHandle = rowsetHandle;
        }

        public void Open()
        {
        }

        public void Close()
        {
            // The engine's result is discarded, so Close does not throw.
            driver.dbApi.DbCloseRowset(rowsetHandle, new DbErrorInfoHolder());
        }

        /** The rowset's columns, asked of the engine once. */
        private OCA.OCAdbdll.DbFieldInfo[] rowsetFields()
        {
            if (rowsetFields == null)
            {
                SeqDbFieldInfosHolder fieldsHolder = new SeqDbFieldInfosHolder();
                DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
                DbError err = driver.dbApi.DbFetchRowsetFields(rowsetHandle, new IntHolder(), fieldsHolder, errorHolder);
                // On an engine error the rowset counts as having no columns: FetchFields gives an
                // empty list and every BindField gives null.
                rowsetFields = err == DbError.DbErr_NoError ? fieldsHolder.value : new OCA.OCAdbdll.DbFieldInfo[0];
            }
            return rowsetFields;
        }

        public List<FieldInfo> FetchFields()
        {
            List<FieldInfo> fields = new ArrayList<FieldInfo>();
            for (OCA.OCAdbdll.DbFieldInfo dbField : rowsetFields())
                fields.add(XMLTable.toFieldInfo(dbField, null));
            return fields;
        }

        /**
         * By name, the occurrence-th column of that name; by ordinal, the column at that 1-based
         * position. Null when there is no such column.
         */
        public Object BindField(FieldBindingInfo bindingInfo)
        {
            OCA.OCAdbdll.DbFieldInfo[] columns = rowsetFields();
            // Ordinal binding maps fieldOrdinal 1 to index 0; for example, ordinal 3 of five
            // columns gives 2. An ordinal of 0, a negative one, or one past the last column gives
            // null.
            if (!bindingInfo.bindByName)
                return bindingInfo.fieldOrdinal >= 1 && bindingInfo.fieldOrdinal <= columns.length
                        ? Integer.valueOf(bindingInfo.fieldOrdinal - 1) : null;
            // Earlier matches are counted, so occurrence is 0-based. With columns A, B, a and a
            // search for "a" without case, occurrence 0 gives 0 and occurrence 1 gives 2. A null
            // fieldName matches nothing.
            int matches = 0;
            for (int column = 0; column < columns.length; column++)
            {
                String name = columns[column].name;
                if (bindingInfo.caseSensitive ? name.equals(bindingInfo.fieldName)
                        : name.equalsIgnoreCase(bindingInfo.fieldName))
                {
                    if (matches == bindingInfo.occurrence)
                        return Integer.valueOf(column);
                    matches++;
                }
            }
            return null;
        }

        public void SetFieldOrder(Object[] orderedFields)
        {
            // Kept by reference. Its entries must be the Integer indexes that BindField returned,
            // or null, because ReadBuffer casts them.
            fieldOrder = orderedFields;
        }

        /**
         * The next record's values in the field order (null for an unbound field), or null after
         * the last record.
         */
        public CrystalValue[] ReadBuffer() throws DBException
        {
            if (endOfRowset)
                return null;
            SeqRowDataHolder rowsHolder = new SeqRowDataHolder();
            IntHolder countHolder = new IntHolder();
            BooleanHolder endHolder = new BooleanHolder();
            DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
            // Reads exactly one record per call. An engine error throws and leaves endOfRowset
            // unchanged.
            check(driver.dbApi.DbReadNRecords(rowsetHandle, 1, rowsHolder, countHolder, endHolder, errorHolder),
                    errorHolder, "UnexpectedDatabaseConnectorError");
            // The end flag can arrive together with the last record, so the values read in this
            // same call are still returned.
            endOfRowset = endHolder.value;
            // If no row was read, there are no more records, even when the engine did not set the
            // end flag.
            if (countHolder.value < 1)
                return null;
            // The array is as long as the field order, not the rowset. For example, the order {2,
            // null} gives the value of column index 2 and then null.
            CrystalValue[] values = new CrystalValue[fieldOrder.length];
            for (int i = 0; i < fieldOrder.length; i++)
                if (fieldOrder[i] != null)
                    values[i] = toCrystalValue(rowsHolder.value[0][((Integer) fieldOrder[i]).intValue()]);
            return values;
        }
    }

    /**
     * A value the engine read; null for a null value or a kind the XML engine does not give.
     */
    static CrystalValue toCrystalValue(datum_value datum)
    {
        // Null input, or a value flagged as null, maps to null, as does any discriminator without
        // a case below, such as 9 or 10.
        if (datum == null || datum._null())
            return null;
        switch (datum.discriminator().value())
        {
            case 0: return NumberValue.fromLong(datum.s8());
            // Unsigned kinds are masked into a long so they stay non-negative: a u8 holding -1
            // becomes 255, and a u32 holding -1 becomes 4294967295.
            case 1: return NumberValue.fromLong(datum.u8() & 0xffL);
            case 2: return NumberValue.fromLong(datum.s16());
            case 3: return NumberValue.fromLong(datum.u16() & 0xffffL);
            case 4: return NumberValue.fromLong(datum.s32());
            case 5: return NumberValue.fromLong(datum.u32() & 0xffffffffL);
            // Number keeps its double. Currency becomes a CurrencyValue rather than a NumberValue.
            case 6: return NumberValue.fromDouble(datum.number());
            case 7: return CurrencyValue.fromDouble(datum.currency());
            case 8: return BooleanValue.fromBoolean(datum.bool());
            // All three text kinds become plain strings.
            case 11: return StringValue.fromString(datum.text());
            case 12: return StringValue.fromString(datum.t_memo());
            case 13: return StringValue.fromString(datum.p_memo());
            default: return null;
        }
    }
}

package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.collections.ISupportSchemaRowset;
import com.dranetor.reports.queryengine.collections.RowsetColumns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SchemaRowset extends RowsetBase {
    protected Connection connection = null;
    protected ICollectionBase<IRowset> rowsets = null;
    protected ISupportSchemaRowset schemaSource = null;
    protected String name = null;
    protected Table table = null;
    protected List<IRowsetColumn> columns = new ArrayList<IRowsetColumn>();

    protected Iterator<IRowset> iterator = null;
    protected Object currentItem = null;
    protected int rowIndex = 0;
    protected int rowCount = 0;

    public SchemaRowset(Session session, Connection connection,
            ISupportSchemaRowset schemaSource) {
        super(session);

        // save source and connection
        this.connection = connection;
        this.rowsets = (ICollectionBase<IRowset>) schemaSource;
        this.schemaSource = schemaSource;

        // build the table and its fields from the source's info
        initSchema();

        // the table must exist by now
        CrystalAssert.ASSERT(table != null);

        // finish init
        createColumns();
        assignColumnIndexes();
    }

    /** Opens the underlying data stream: a fresh pass over the source's items. */
    protected void doOpen() throws QueryEngineException {
        doMoveFirst();
    }

    protected void doClose() throws QueryEngineException {
    }

    //--------------------------------------------------------------
    // RowsetBase implementation
    //--------------------------------------------------------------

    boolean canMovePrevLast() {
        return false;
    }

    boolean supportsBackward() {
        return false;
    }

    boolean fetchNext(boolean forward) throws QueryEngineException {
        // we only know how to move next, not prev
        if (!forward) {
            throw new RowsetException("JRC00000843", "", //$NON-NLS-1$ 
                    QueryEngineResources.getFactory(), "MovePrevLastNotSupported"); //$NON-NLS-1$ 
        }

        // current row?
        this.rowIndex++;

        // at the end of rows?
        if (rowIndex >= rowCount) {

            // move to next item in rowsets
            if (!iterator.hasNext()) {
                return false;
            }
            currentItem = iterator.next();
            rowIndex = 0;

            // get rowcount for new item
            rowCount = schemaSource.getRowCount(currentItem);
            CrystalAssert.ASSERT(rowCount >= 1);
        }

        // got it
        return true;
    }

    void doMoveFirst() throws QueryEngineException {
        // fresh iterator
        iterator = rowsets.iterator();
        currentItem = null;
        rowIndex = 0;
        rowCount = 0;
    }

    void doMoveLast() throws QueryEngineException {
        throw new RowsetException("JRC00000844", "", //$NON-NLS-1$ 
                QueryEngineResources.getFactory(), "MovePrevLastNotSupported"); //$NON-NLS-1$ 
    }

    @Override
    CrystalValue readColumnValue(RowsetColumn rc) throws QueryEngineException {
        // shouldn't call this if on eof
        CrystalAssert.ASSERT(rowsets != null);
        CrystalAssert.ASSERT(iterator != null);
        CrystalAssert.ASSERT(rowIndex < rowCount);

        // setup vars
        Integer index = (Integer) rc.getTag();

        // make sure we have a valid index
        if (index == null || index.intValue() == 0) {
            return null;
        }

        // get data
        return schemaSource.getValue(currentItem, index, rowIndex);
    }

    public void applyChanges() throws QueryEngineException {
        // SchemaRowset doesn't support data changes
    }

    public OpenState getOpenState() throws QueryEngineException {
        return iterator == null ? OpenState.CLOSED : OpenState.OPEN;
    }

    public ICollectionBase<IRowsetColumn> getColumns() throws QueryEngineException {
        RowsetColumns rcols = new RowsetColumns();

        rcols.setReadOnly(false);
        rcols.addAll(columns);
        rcols.setReadOnly(true);

        return rcols;
    }

    public String getName() {
        return name;
    }

    public void setName(String alias) throws QueryEngineException {
        name = alias;

        // update table object
        if (table != null) {
            table.setName(alias);
            table.setQualifiedName(alias);
            table.setAliasValue(alias);
        }
    }

    public ITable getTable(Object parts) throws QueryEngineException {
        return table;
    }

    @Override
    public synchronized void reset() {
        super.reset();
        clearColumnValues();
    }

    //--------------------------------------------------------------
    // helpers
    //--------------------------------------------------------------

    protected void resetForMove() throws QueryEngineException {
        super.resetForMove();
        clearColumnValues();
    }

    void clearColumnValues() {
        for (RowsetColumn rc : (List<RowsetColumn>) (List) columns) {
            rc.clearValue();
        }
    }

    void initSchema() {
        // get the info from the source
        ISupportSchemaRowset.SchemaRowsetInfo info = schemaSource.getSchemaRowsetInfo();

        // name is required
        CrystalAssert.ASSERT(info.name != null && info.name.length() > 0);
        CrystalAssert.ASSERT(info.columnNames.size() == info.columnTypes.size());

        // copy name
        this.name = info.name;

        // create the fields
        List fields = new ArrayList();
        Iterator names = info.columnNames.iterator();
        Iterator types = info.columnTypes.iterator();
        while (names.hasNext() && types.hasNext()) {
            // get name and type
            String fieldname = (String) names.next();
            ValueType valuetype = (ValueType) types.next();

            // setup a new field
            DatabaseField field = new DatabaseField(session);
            field.setName(fieldname);
            field.setDataType(valuetype);
            field.setFieldSize(DBUtils.getFieldSize(valuetype));

            fields.add(field);
        }

        // create the table
        table = new Table(session, connection, this, null);
        table.replaceFields(fields);
    }

    void createColumns() {
        CrystalAssert.ASSERT(table != null);

        // create the columns
        Iterator iter = table.getFields().iterator();
        while (iter.hasNext()) {
            IField field = (IField) iter.next();
            RowsetColumn col = new RowsetColumn(session, this, field);
            columns.add(col);
        }
    }

    void assignColumnIndexes() {
        // create a map of field name to index
        ISupportSchemaRowset.SchemaRowsetInfo info = schemaSource.getSchemaRowsetInfo();
        Map map = new TreeMap();
        int index = 1; // 1-based
        for (String fieldname : info.columnNames) {
            map.put(fieldname, new Integer(index++));
        }

        // set the tag objects
        for (RowsetColumn col : (List<RowsetColumn>) (List) columns) {
            // get the fieldname
            String fieldname = col.getField().getName();
            // find the index
            Integer index2 = (Integer) map.get(fieldname);
            // assign the index
            CrystalAssert.ASSERT(index2 != null);
            col.setTag(index2);
        }
    }
}

package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.collections.ISupportSchemaRowset;
import com.jalrolor.reports.queryengine.collections.RowsetColumns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A read-only, forward-only rowset over a collection of ISupportSchemaRowset items.
 * All items share the same column layout, which is taken from the schema rowset info.
 */

public class SchemaRowset extends RowsetBase
{
    protected Connection connection     = null; // connection this rowset is associated with
    protected ICollectionBase collection       = null; // collection containing rowset items (also derived from ISupportSchemaRowset, but easier to have this explicitly)
    protected ISupportSchemaRowset schemaSource = null; // source of data for rowsets
    protected String rowsetName        = null; // Name of this schema itself
    protected Table table              = null; // table with fields
    protected List columns             = new ArrayList(); // column for each table field

    protected Iterator iterator      = null; // current iterator through items in rowset
    protected Object currentRow      = null; // current item in rowset
    protected int rowIndex           = 0;    // current row within item
    protected int rowCount           = 0;    // number of rows within current item

    /**
     * Constructor.
     * 
     * @param session
     * @param connection
     * @param schemaSource
     */
    public SchemaRowset(Session session, Connection connection, ISupportSchemaRowset schemaSource)
        throws QueryEngineException
    {
        super (session);
        this.connection = connection;
        this.collection = (ICollectionBase) schemaSource;
        this.schemaSource = schemaSource;

        // set up table columns
        initTable(); CrystalAssert.assertTrue(table != null);
        createColumns();
        mapColumnIndexes();
    }

    /**
     * Here, we have nothing to do.
     */
    @Override
    protected void doOpen()
        throws QueryEngineException
    {
    }

    /**
     * This is a read-only, forward-only cursor. 
     */
    @Override
    boolean canMovePrevious()
    {
        return (false);
    }

    /**
     * This is a read-only, forward-only cursor. 
     */
    @Override
    public boolean isScrollable()
    {
        return (false);
    }

    /**
     * This is a read-only, forward-only cursor. 
     */
    @Override
    boolean fetchNext(boolean forward)
        throws QueryEngineException
    {
        // This is a read-only, forward-only cursor. 
        if (! forward)
            throw new RowsetException( QueryEngineResources.getFactory(), "MovePrevLastNotSupported" );

        rowIndex++;
        if (rowIndex >= rowCount)
        {
            // If nothing more to do, leave
            if (! iterator.hasNext()) return (false);

            // else increment to the next item in the list
            currentRow = iterator.next();
            rowIndex = 0;
            rowCount = schemaSource.getValueCount(currentRow);
            CrystalAssert.assertTrue(rowCount >= 1);
        }
        return (true);
    }    

    /**
     * Reset to be back at the start of the rowset, positioned before
     * the first row/item.
     */
    @Override
    void doClose() throws QueryEngineException
    {
        iterator = collection.iterator();
        currentRow = null;
        rowIndex = 0;
        rowCount = 0;
    }
        
    /**
     * Doesn't make sense for this rowset - you must be able to go backwards
     * to use.
     */
    @Override
    void doMoveAfterLast() throws QueryEngineException
    {
        throw new RowsetException( QueryEngineResources.getFactory(), "MovePrevLastNotSupported" );
    }
    
    /**
     * We need to redirect this column value to the GetValue method on the current
     * ISupportSchemaRowset item in the list.
     */
    @Override
    CrystalValue getColumnValue(RowsetColumn column)
        throws QueryEngineException
    {
        CrystalAssert.assertTrue(this.collection != null);
        CrystalAssert.assertTrue(iterator != null);
        CrystalAssert.assertTrue(rowIndex < rowCount);
        Integer columnMap    = (Integer) column.getUserData();
        if ((columnMap == null) || (columnMap.intValue() == 0))
        {
            return (null);
        }
        else
        {
            return schemaSource.getValue(currentRow, columnMap.intValue(), rowIndex);
        }
    }

    /**
     * Moving around in a schema rowset makes no sense. Returns immediately.
     */
    @Override
    public void moveFirst() throws QueryEngineException
    {
    }

    /**
     * The rowset is open once an iterator over its items exists.
     */
    @Override
    public OpenState getOpenState() throws QueryEngineException
    {
        return ((iterator == null) ? OpenState.CLOSED : OpenState.OPEN);
    }
    
    /**
     * Retrieves the collection of columns. Note, in this implementation, this
     * collection is newly constructed each time, unlocked for adding the columns
     * and locked again afterwards.
     */
    @Override
    public ICollectionBase getColumns() throws QueryEngineException
    {
        RowsetColumns collection = new RowsetColumns();
        collection.setReadOnly(false);
        collection.addAll(columns);
        collection.setReadOnly(true);
        return(collection);
    }

    /**
     * This function will always return the Schema Rowset's logical name itself.
     */
    @Override
    public String getAlias()
    {
        return (rowsetName);
    }

    /**
     * Sets the schema rowset's logical name, and the table names along with it.
     * 
     * @param rowsetName The schema rowset logical name.
     */
    @Override
    public void setAlias(String rowsetName) throws QueryEngineException
    {
        this.rowsetName = rowsetName;
        if (table != null)
        {
            this.table.setAlias(rowsetName);
            this.table.setTableName(rowsetName);
            this.table.setQualifiedName(rowsetName);
        }
    }

    /**
     * Returns the table of this rowset; the object ID is ignored.
     */
    @Override
    public ITable getTable(Object objectID) throws QueryEngineException
    {
        return (this.table);
    }

    /**
     * Resets the columns after the base implementation.
     */
    @Override
    public synchronized void openChildren()
        throws QueryEngineException
    {
        super.openChildren();
        this.resetColumns();
    }

    /**
     * Resets the columns after the base implementation.
     */
    @Override
    protected void prepareMove()
        throws QueryEngineException
    {
        super.prepareMove();
        this.resetColumns();
    }

    /**
     * Reset the state of the columns.  This is to be called at the start of
     * each move. 
     */
    void resetColumns()
    {
        // reset all the columns to have no values
        Iterator i = columns.iterator();
        while (i.hasNext())
        {
            RowsetColumn column = (RowsetColumn) i.next();
            column.clearValue();
        }
    }

    /**
     * Create the table based on the information provided by the object in this
     * rowset.
     * 
     * @throws QueryEngineException
     */
    void initTable()
        throws QueryEngineException
    {
        ISupportSchemaRowset.SchemaRowsetInfo info = schemaSource.getSchemaRowsetInfo();
        CrystalAssert.assertTrue((info.name != null) && (info.name.length() > 0));
        CrystalAssert.assertTrue(info.columnNames.size() == info.columnTypes.size());

        // Set query object's logical name (for default table alias)
        rowsetName = info.name;

        // create database fields
        List fields = new ArrayList();

        // loop through the column names and columns
        for (Iterator i = info.columnNames.iterator(), j = info.columnTypes.iterator(); i.hasNext() && j.hasNext(); )
        {
            // Get this column name and type
            String      columnName = (String) i.next();
            ValueType columnType = (ValueType) j.next();

            // create a table field, and add to array 
            DatabaseField field = new DatabaseField(session);
            field.setName(columnName);
            field.setValueType(columnType);
            field.setFieldSize(DBUtils.getSizeOf(columnType));
            fields.add(field);
        }

        // create the table
        table = new Table(session, connection, this, null);
        table.setFieldList(fields);
    }


    /**
     * The table is created, so get those fields, attach to it, and create the columns.
     */
    void createColumns()
        throws QueryEngineException
    {
        CrystalAssert.assertTrue(table != null);
        Iterator i = table.getFields().iterator();
        while (i.hasNext())
        {
            IField field = (IField) i.next();
            RowsetColumn column = new RowsetColumn(session, this, field);
            columns.add(column);
        }
    }

    /**
     * Map each column to the 1-based position of its field name in the list of
     * column names from the schema rowset info, stored as the column's user data.
     */
    void mapColumnIndexes() throws QueryEngineException
    {
        ISupportSchemaRowset.SchemaRowsetInfo info = schemaSource.getSchemaRowsetInfo();
        
        Map nameMap = new TreeMap();
        int colNumber = 1;

        // Create the name map
        Iterator iterator = info.columnNames.iterator();
        while (iterator.hasNext())
        {
            String columnName = (String) iterator.next();
            nameMap.put(columnName, new Integer(colNumber));
            colNumber++;
        }

        // use this name map to align with the columns
        iterator = columns.iterator();
        while (iterator.hasNext())
        {
            RowsetColumn column = (RowsetColumn) iterator.next();
            String fieldName = column.getField().getName();
            Integer ivalue = ((Integer)(nameMap.get(fieldName)));
            CrystalAssert.assertTrue(ivalue != null);
            column.setUserData(ivalue);
        }
    }
}

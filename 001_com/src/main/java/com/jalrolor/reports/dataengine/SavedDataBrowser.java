package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of <b><code>DataBrowser</code></b> for SavedData.
 */
class SavedDataBrowser extends DataBrowser
{
    /**
     * Instance of a <b><code>Cursor</code></b> representing the saved data.
     */
    private SavedDataCursor cursor = null;


    /**
     * Constructor.
     *
     * @param dataInterface
     * Instance of a <b><code>DataInterface</code></b>.
     *
     * @param maxRecordsToRead
     * The maximum number of records to read.
     */
    SavedDataBrowser(DataInterface dataInterface, int maxRecordsToRead)
    {
        super(dataInterface, maxRecordsToRead);
    }

    /**
     * Utility method that returns a list of <b><code>DatabaseFieldDefinition</code></b>s
     * from our list of browseFields.
     *
     * @return <code>List</code> of <b><code>DatabaseFieldDefinition</code></b>s
     * from our list of browseFields.
     */
    private List getFieldDefinitions()
    {
        // The result has the same order and size as browseFields, one definition per browse field.
        IFieldManager FieldManager = getFieldManager();
        List fieldDefinitions = new ArrayList(browseFields.size());
        for (Iterator it = browseFields.iterator(); it.hasNext(); )
        {
            // For each IDatabaseField in our list of browseFields, get the corresponding
            // FieldDefinition from this report, and add it to fieldDefinitions.
            IDatabaseField field = (IDatabaseField)it.next();
            fieldDefinitions.add(FieldManager.findField(field.getFullName()));
        }
        return fieldDefinitions;
    }

    /**
     * Calculates the number of rows to read from the saved data.
     *
     * @return number of rows to read from the SavedData
     */
    private int getRowLimit(int numRecordsToRead)
    {
        // Example with 500 saved rows and maxRecordsToRead of 100. With one field, all 500 are
        // read, duplicates are skipped, and the sorted result is trimmed to 100. With two or more
        // fields, only the first 100 rows are read, unsorted.
        int rowLimit = 0;
        if (this.browseFields.size() == 1)
        {
            // One field: read everything; the cursor sorts and trims it afterwards.
            rowLimit = numRecordsToRead;
        }
        else
        {
            // More than one field: the data is not sorted or trimmed,
            // so read at most "maxRecordsToRead" rows.
            rowLimit = Math.min(numRecordsToRead, maxRecordsToRead);
        }
        return rowLimit;
    }

    /**
     * Utility method that does the following:
     * <li> loads the saved data and hangs it off our cursor member
     */
    private void loadSavedData() throws FieldFetchException
    {
        // The saved data must hold at least one row. The cursor is replaced on every load, so rows
        // from an earlier load never carry over.
        SavedDataSource savedDataSource = getSavedDataSource();

        // number of rows in saved data
        int numRecordsToRead = savedDataSource.getControllerRecordCount();

        // We shouldn't be here if the savedData is empty.
        CrystalAssert.assertTrue(numRecordsToRead > 0);

        // List of fields (DatabaseFieldDefinition) that need to be fetched.
        List fieldDefinitions = getFieldDefinitions();

        // Internal cursor to hold data
        cursor = new SavedDataCursor(browseFields, maxRecordsToRead);

        // An object (will be reused) to store field values and their corresponding IDatabaseFields.
        RowValues rowValues = new RowValues();

        // See getRowLimit explanation
        int rowLimit = getRowLimit(numRecordsToRead);

        // For each row in the saved data..
        for (int i = 0; i < rowLimit; i++)
        {
            // Position IFetchFieldValues object at current row.
            IFetchFieldValues fieldValues = savedDataSource.fetchValuesAt(null, i);

            // Clear last row's values.
            rowValues.clearValues();

            // For each field, fetch its value and store it along with its
            //  associated IDatabaseField in the map.
            for (Iterator it = fieldDefinitions.iterator(); it.hasNext(); )
            {
                // The cast assumes every browse field resolved to a DatabaseFieldDefinition.
                DatabaseFieldDefinition dbField = (DatabaseFieldDefinition)it.next();
                CrystalValue crystalValue = fieldValues.fetchFieldValue(dbField);
                // Values are keyed by the definition's database field, while addRow looks them up
                // by the browse field keys. The two must compare equal for the value to be found.
                // RowValues is reused across rows because addRow copies each value into its
                // column.
                rowValues.putValue(dbField.getDatabaseField(), crystalValue);
            }

            // Add this row's values to the cursor.
            cursor.addRow(rowValues);
        }

        // We have loaded everything - time to sort and trim it (the cursor
        // will do all the work).
        cursor.sortAndTrim();
    }

    // ******************************************
    // ***** Overridden methods of public DataBrowser interface
    // ******************************************

    /**
     * @see DataBrowser
     * A SavedDataBrowser always has pending changes.
     */
    @Override
    public boolean isCacheable()
    {
        return true;
    }

    /**
     * @see DataBrowser
     */
    @Override
    public void openRowset() throws CrystalException
    {
        if (logger.isInfoEnabled()) logger.info("Opening rowset on the saved data.");

        // Any open rowset is closed first, so a reopen always reloads the saved data.
        ensureRowsetClosed();
        checkHasFields();

        try
        {
            // The cursor is reset after loading so that the first moveNext lands on row 0.
            loadSavedData();
            cursor.reset();
        }
        catch (FieldFetchException fee)
        {
            // On a fetch failure the partly built cursor is dropped, so the rowset reads as closed
            // before the exception is rethrown.
            closeRowset();
            throw fee;
        }

        if (logger.isInfoEnabled()) logger.info("The rowset is now open.");
    }

    /**
     * @see DataBrowser
     */
    @Override
    public void closeRowset() throws DataEngineException
    {
        if (logger.isInfoEnabled()) logger.info("Closing the rowset and cleaning up internal state related to it.");

        // Dropping the cursor is what marks the rowset closed; isRowsetOpen only tests it for
        // null.
        cursor = null;

        if (logger.isInfoEnabled()) logger.info("The rowset has been closed. All internal state related to the rowset has been cleaned.");
    }

    /**
     * @see DataBrowser
     */
    @Override
    public boolean moveNext() throws DataEngineException
    {
        if (logger.isInfoEnabled()) logger.info("Moving the rowset cursor forward by one record.");

        ensureRowsetOpen();

        // No bound check is made here. Past the end, each further call keeps increasing the
        // position and keeps returning false.
        cursor.moveForward();

        if (logger.isInfoEnabled())
        {
            if (!cursor.isAfterEnd())
                logger.info("Successfully moved the rowset cursor forward by one record.");
            else
                logger.info("The rowset cursor is at EOR.");
        }

        return !cursor.isAfterEnd();
    }

    /**
     * @see DataBrowser
     */
    @Override
    public CrystalValue getValue(IDatabaseField field) throws DataEngineException
    {
        if (logger.isInfoEnabled())
        {
            StringBuilder b = new StringBuilder("Getting field value from the current record for field '");
            b.append(field.getFullName());
            b.append("'.");
            logger.info(b);
        }

        ensureRowsetOpen();
        // Values can be read only at positions 0 to rowCount - 1, which means after at least one
        // successful moveNext.
        checkCursorValid();

        // Get the value from the cursor.
        CrystalValue value = cursor.getColumnValue(field);

        // Convert the value before logging it.
        value = convertValue(value);

        // The value is logged after conversion, so the log shows exactly what is returned.
        if (logger.isDebugEnabled()) logFieldValue(field, value);

        if (logger.isInfoEnabled())
        {
            StringBuilder b = new StringBuilder("Successfully retrieved field value from the current record for field '");
            b.append(field.getFullName());
            b.append("'.");
            logger.info(b);
        }

        return value;
    }

    // ******************************************
    // ***** Overridden methods of protected DataBrowser interface
    // ******************************************

    /**
     * @see DataBrowser
     */
    @Override
    boolean isRowsetOpen()
    {
        return this.cursor != null;
    }

    /**
     * Utility method that throws DataEngineException if the cursor
     * is either before start or after end
     */
    private void checkCursorValid() throws DataEngineException
    {
        CrystalAssert.assertTrue(isRowsetOpen());

        if (cursor.isAfterEnd() || cursor.isBeforeStart())
            throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserCursorIsInvalid");
    }

    /**
     * @see DataBrowser
     *
     * <li> make sure the column's field definition exists in
     * the instance of ReportDocument that we were created with.
     * If the column's field definition is not available, throw
     * a DataEngineException
     */
    @Override
    void onFieldAdded(IDatabaseField column) throws DataEngineException
    {
        // The field is checked by its formula name, and adding a field the report does not define
        // fails immediately.
        Object o = getFieldManager().findField(column.getFullName());

        if (o == null)
            throw new DataEngineException(DataEngineResources.getFactory(),
                                          "DataBrowserFieldNotInSavedData",
                                          column.getFullName());
    }

    /**
     * Utility method that does the following:
     * <li> - gets the active reportDocument
     * <li> - gets the SavedDataSource associated with it
     *
     * @return <b><code>SavedDataSource</code></b> associated with
     * the active reportDocument.
     */
    private SavedDataSource getSavedDataSource()
    {
        // the saved data source is at index 0
        return (SavedDataSource)(getReportDocument().getDataSourceManager().getDataSource(0));
    }

    // ******************************************
    // ***** RowValues - simple object to store list of crystalvalues
    // ******************************************
    /**
     * Contains <b><code>CrystalValue</code></b>s associated with
     * IDatabaseFields.
     */
    private static class RowValues
    {
        /**
         * Maps IDatabaseFields(key) to CrystalValues(value).
         */
        private Map values = new HashMap();

        /**
         * Sole constructor.
         */
        RowValues()
        {
        }

        /**
         * Returns Number of IDatabaseField/CrystalValue pairs in the object.
         */
        public int getValueCount()
        {
            return this.values.size();
        }

        /**
         * Maps the provided IDatabaseField to the provided CrystalValue.
         */
        public void putValue(IDatabaseField epDatabaseField, CrystalValue crystalValue)
        {
            // Putting the same field twice overwrites the first value, so the count is the number
            // of distinct fields.
            this.values.put(epDatabaseField, crystalValue);
        }

        /**
         * Returns value mapped to the provided IDatabaseField from the map.
         */
        public CrystalValue getValue(IDatabaseField epDatabaseField)
        {
            return (CrystalValue)(this.values.get(epDatabaseField));
        }

        /**
         * Clears content of the map.
         */
        public void clearValues()
        {
            this.values.clear();
        }
    }

    // ******************************************
    // ***** Inner class SavedDataCursor
    // ******************************************

    /**
     * This is an internal cursor used to hold the SavedData in memory.
     *
     * Rows are added with "addRow"; afterwards "sortAndTrim" sorts the
     * single column if only one field is browsed and limits the row count,
     * and "reset" moves the cursor to no position before values are read.
     */
    private static class SavedDataCursor
    {
        /**
         * Sentinel value to indicate an unset position.
         */
        private final static int NO_POSITION = -1;

        /**
         * Comparator used to compare two saved data column values.
         */
        private static class ValueComparator implements Comparator
        {
            /**
             * Uses Locale dependent collator to compare String
             * values.
             */
            private static final Comparator collator = Collator.getInstance();

            /**
             * Sole constructor.
             */
            ValueComparator()
            {
            }

            /**
             * @see java.util.Comparator
             */
            public int compare(Object o1, Object o2)
            {
                CrystalValue cv1 = (CrystalValue)o1;
                CrystalValue cv2 = (CrystalValue)o2;
                // Null values never reach this comparator. Sorting happens only with a single
                // field, and shouldStoreRow refuses null values in that case.
                CrystalAssert.assertTrue(cv1 != null && cv2 != null);
                // Strings are ordered by the default locale's Collator.
                return cv1.compareTo(cv2, collator);
            }
        }

        /**
         * static instance of ValueComparator.
         */
        private final static ValueComparator comparator = new ValueComparator();

        /**
         * Our saved data: a map of fields to lists of values.
         */
        private Map columnsByField = new HashMap();

        /**
         * Maximum number of records that we can store.
         */
        private int maxRows = 0;

        /**
         * List of fields to fetch.
         */
        private List fields;

        /**
         * Set of values already stored when only one field is browsed,
         * used to skip duplicates.
         */
        private Set distinctValues = new HashSet();

        /**
         * Current position of cursor.
         */
        private int position = NO_POSITION;

        /**
         * Number of rows in cursor.
         */
        private int rowCount = 0;

        // ******************************************
        // ***** SavedDataCursor Constructor
        // ******************************************

        /**
         * Sole constructor.
         */
        private SavedDataCursor(List fields, int maxRows)
        {
            // The fields list is held by reference. One empty column per field is created, keyed
            // by the field itself.
            this.fields = fields;
            this.maxRows = maxRows;

            // Create (empty) lists of values for each column to fetch.
            for (Iterator iter = fields.iterator(); iter.hasNext(); )
            {
                List values = new ArrayList();
                this.columnsByField.put(iter.next(), values);
            }
        }

        // ******************************************
        // ***** Public methods - positioning on the cursor
        // ******************************************

        /**
         * Returns number of rows in cursor.
         */
        public int getRowCount()
        {
            return rowCount;
        }

        /**
         * Returns current position of cursor.  If the position hasn't been
         * set yet, NO_POSITION is returned.
         */
        public int getPosition()
        {
            return this.position;
        }

        /**
         * Moves to first position.
         */
        public void moveToFirst()
        {
            this.position = 0;
        }

        /**
         * Moves to last position.
         */
        public void moveToLast()
        {
            // On an empty cursor this leaves the position at -1, which reads as before the start.
            this.position = this.rowCount - 1;
        }

        /**
         * Resets cursor position to unset.
         */
        public void reset()
        {
            this.position = NO_POSITION;
        }

        /**
         * Returns true if there is a row after the current position.
         */
        public boolean hasNext()
        {
            // With no position set and no rows, -1 < -1 is false, so an empty cursor never reports
            // a next row.
            return this.position < this.rowCount - 1;
        }

        /**
         * Returns true if the current position is before the first row.
         */
        public boolean isBeforeStart()
        {
            return this.position < 0;
        }

        /**
         * Returns true if the current position is past the last row.
         */
        public boolean isAfterEnd()
        {
            // The test uses rowCount, not the column size. Rows cut off by sortAndTrim stay in the
            // lists but can no longer be reached by moving forward.
            return this.position >= this.rowCount;
        }

        /**
         * Adjusts current position backward, does not do any bounds check.
         */
        public void moveBackward()
        {
            this.position -= 1;
        }

        /**
         * Adjusts current position forward, does not do any bounds check.
         */
        public void moveForward()
        {
            this.position += 1;
        }

        // ******************************************
        // ***** Public methods and utilities - adding to SavedDataCursor
        // ******************************************

        /**
         * Utility method that does the following:
         * <li> - if fields.size() > 1, returns true
         * <li> - if the value of the only field is missing, returns false
         * <li> - if it is a blob value, returns true
         * <li> - if it is a memo/string value longer than 100, returns true
         * <li> - otherwise returns true only if the value is not already
         *      in the set of distinct values.
         */
        private boolean shouldStoreRow(RowValues rowValues)
        {
            // Number of fields to fetch is greater than 1, return true.
            if (fields.size() > 1)
                return true;

            // We want to get the CrystalValue corresponding to the
            // column's field from rowValues.
            IDatabaseField field = (IDatabaseField)fields.get(0);
            // Blobs and strings or memos longer than 100 characters skip the duplicate test, so
            // they can appear more than once. Everything else is deduplicated through the set's
            // equals and hashCode.
            CrystalValue cValue = rowValues.getValue(field);
            if (cValue == null)
                return false; // no value so don't store

            // If it is a blob, return true
            if (cValue.getValueType() == ValueType.blobType)
                return true;

            // If it is a memo or string...
            if (cValue.getValueType() == ValueType.memoType || cValue.getValueType() == ValueType.stringType)
            {
                // ...and the length is over 100, we return true.
                if (((StringValue)cValue).getLength() > 100)
                    return true;
            }

            // We will return true if this cValue is distinct.
            // i.e. if it is not an element in the set of distinct values.
            return !(distinctValues.contains(cValue));
        }

        /**
         * Clients should only call this method from loadSavedData when
         * loading the saved data at the beginning.
         */
        public void addRow(RowValues rowValues)
        {
            // Every row must carry exactly one value for each browsed field.
            CrystalAssert.assertTrue(columnsByField.size() > 0 &&
                        columnsByField.size() == rowValues.getValueCount() &&
                        columnsByField.size() == fields.size());

            // Return if we should not store this row.
            if (!shouldStoreRow(rowValues))
                return;

            // After the loop this holds the last column's value. With one field that is the only
            // column, which is the value distinctValues must record.
            CrystalValue value = null;
            // Iterate over columns, getting each value from rowValues
            // and adding into columns.
            for (Iterator it = columnsByField.keySet().iterator(); it.hasNext();)
            {
                // Extract from rowValues the CrystalValue for this column
                IDatabaseField key = (IDatabaseField)it.next();
                value = rowValues.getValue(key);

                // Get the column from the map
                List column = (List)columnsByField.get(key);
                // With several fields, null values are stored as they come.
                column.add(value); // add the value to the column
            }

            // if there is only one field, then we want to add this value
            // to 'distinctValues' so that if we encounter it again,
            // we will know to ignore it (see shouldStoreRow above)
            if (fields.size() == 1)
                distinctValues.add(value);

            rowCount++; // increment rowCount
        }

        /**
         * This method is used to sort the column AND
         * limit the row count to maxRows when only one field is browsed.
         * It will be called after all of the rows have been added.
         */
        private void sortAndTrim()
        {
            // If we have more than one field, there is nothing to sort or trim.
            if (fields.size() > 1)
                return;

            // fields should be of size 1 at this point.
            CrystalAssert.assertTrue(fields.size() == 1);

            // Sort the single column before trimming it.
            Collections.sort((List)columnsByField.get(fields.get(0)), comparator);

            // Trimming only lowers rowCount; the column list keeps every value. Because the sort
            // runs first, the reachable rows are the lowest values. For example, 250 distinct
            // values with maxRows 100 leave positions 0 to 99 holding the 100 smallest.
            if (this.rowCount > this.maxRows)
                this.rowCount = maxRows;
        }

        /**
         * This method gets the value at the current position from the column
         * associated with a given field.
         */
        public CrystalValue getColumnValue(IDatabaseField field) throws DataEngineException
        {
            // Get column for field
            List column = (List)columnsByField.get(field);
            // An unknown field throws here. A position outside the column's range makes the list
            // access throw, which is why callers check the position first.
            if (column == null)
                throw new DataEngineException(DataEngineResources.getFactory(),
                                              "DataBrowserFailedToGetColumnForField");

            // Get value, from the column at current position.
            return (CrystalValue)column.get(this.position);
        }

        /**
         * This method gets the value at the given position from the column
         * associated with a given field.
         */
        public CrystalValue getColumnValueAt(IDatabaseField field, int rowNumber) throws DataEngineException
        {
            // Get column for field
            List column = (List)columnsByField.get(field);
            // Same lookup as getColumnValue, but it reads at rowNumber and ignores the cursor
            // position.
            if (column == null)
                throw new DataEngineException(DataEngineResources.getFactory(),
                                              "DataBrowserFailedToGetColumnForField");

            // Get value, from the column at the given position.
            return (CrystalValue)column.get(rowNumber);
        }
    }
}

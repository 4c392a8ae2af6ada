package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.datarecordformatter.DataRecordFormatter;
import com.dranetor.reports.formatter.datarecordformatter.DataRecordFormatter2;
import com.dranetor.reports.formatter.datarecordformatter.IDataField;
import com.dranetor.reports.formatter.datarecordformatter.IDataRecordFormatter;
import com.dranetor.reports.formatter.datarecordformatter.IDataRecordFormatter2;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * The concrete implementation of a report result set.
 *
 */
class ReportResultSet implements IResultSet
{
    /**
     * Creates a new report based instance of IResultSet.
     *
     * @param reportDocument - the report document instance.
     * @param metaData - the corresponding meta data.
     * @param resultSetOptions - the result set options.
     * @param sessOpts - the session options.
     * @return a new report result set.
     * @throws ReportDataInterfaceException - on error.
     */
    static IResultSet create(ReportDocument reportDocument, MetaData metaData, ResultSetOptions resultSetOptions, SessionOptions sessOpts) throws ReportDataInterfaceException
    {
        // Only the constructor is called, so every instance is built with its formatter and record
        // already set.
        return new ReportResultSet(reportDocument, metaData, resultSetOptions, sessOpts);
    }

    /**
     * Returns the number of data columns.
     *
     * @return the number of data columns.
     * @throws ReportDataInterfaceException - never thrown from this method.
     */
    @Override
    public int getNDataColumns() throws ReportDataInterfaceException
    {
        // A non-null selection narrows the visible columns to the caller's array, and its length
        // counts even entries that are out of range or repeated.
        if (selectedColumns != null)
        {
            return selectedColumns.length;
        }
        return metaData.getNDataColumns();
    }

    /**
     * Returns the nth data column.
     *
     * @param index - the index.
     * @return the nth data column.
     * @throws ReportDataInterfaceException - never thrown from this method.
     */
    @Override
    public IDataColumn getNthDataColumn(int index) throws ReportDataInterfaceException
    {
        // Without a selection the visible index equals the metadata index; with one, it is mapped
        // through the array first, so index 2 with selection {5, 0, 7} reads metadata column 7.
        if (selectedColumns == null)
        {
            index = index;
        } else
        {
            // An index outside the selection array throws ArrayIndexOutOfBoundsException here,
            // before the metadata is consulted.
            index = selectedColumns[index];
        }
        return metaData.getNthDataColumn(index);
    }

    /**
     * Moves to the next record in the result set.
     *
     * @return true - if there are more records, false otherwise.
     * @throws ReportDataInterfaceException - on error.
     */
    @Override
    public boolean next() throws ReportDataInterfaceException
    {
        try
        {
            // Formatter failures are wrapped so callers only ever see
            // ReportDataInterfaceException.
            return formatter.moveNext();
        }
        catch (GeneralException e)
        {
            throw new ReportDataInterfaceException("JRC00000866", "", e);
        }
    }

    /**
     * Gets the current record number.
     *
     * @return the current record number.
     * @throws ReportDataInterfaceException - on error.
     */
    @Override
    public int getRecordNumber() throws ReportDataInterfaceException
    {
        try
        {
            return formatter.getRecordIndex();
        }
        catch (GeneralException e)
        {
            throw new ReportDataInterfaceException("JRC00000867", "", e);
        }
    }

    /**
     * Moves to the record at the requested index in the result set. If absolute positioning is not
     * supported, an IllegalArgumentException will be thrown.
     *
     * @param recordIndex - the index of the record to jump to.
     * @return true - if there is a record at that index.
     * @throws ReportDataInterfaceException - on error.
     */
    @Override
    public boolean absolute(int recordIndex) throws ReportDataInterfaceException
    {
        // Only the scrollable formatter built for resultSetType 1 implements
        // IDataRecordFormatter2, so forward-only result sets reach the else branch.
        if (this.formatter instanceof IDataRecordFormatter2)
        {
            try
            {
                return ((IDataRecordFormatter2) this.formatter).seekRecord(recordIndex);
            }
            catch (GeneralException e)
            {
                throw new ReportDataInterfaceException("JRC00000868", "", e);
            }
        } else
        {
            // This is an unchecked exception, not a ReportDataInterfaceException, because calling
            // absolute on a forward-only set is treated as caller misuse.
            throw new IllegalArgumentException("Programming error, the absolute function is not supported!");
        }
    }

    /**
     * Returns the data record.
     *
     * @return the data record.
     */
    @Override
    public IDataRecord getRecord()
    {
        // The same record instance is returned every time, and its getters always read whatever
        // row the formatter is on now.
        return record;
    }

    /**
     * The data record view of the current row of this result set.
     */
    class ReportRecord implements IDataRecord
    {
        /**
         * Gets the number of data columns.
         *
         * @return the number of data columns.
         * @throws ReportDataInterfaceException - never thrown from this method.
         */
        @Override
        public int getNDataColumns() throws ReportDataInterfaceException
        {
            return ReportResultSet.this.getNDataColumns();
        }

        /**
         * Gets the nth data column.
         *
         * @param index - the 0-based index.
         * @return the nth data column.
         * @throws ReportDataInterfaceException - never thrown from this method.
         */
        @Override
        public IDataColumn getNthDataColumn(int index) throws ReportDataInterfaceException
        {
            return ReportResultSet.this.getNthDataColumn(index);
        }

        /**
         * Returns the raw value from the object.
         *
         * @param columnIndex - the column index.
         * @return the raw value from the object, or null if the column index is out of range.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public CrystalValue getCrystalValue(int columnIndex) throws ReportDataInterfaceException
        {
            // The range check below uses the full metadata column count, because the index is
            // compared after it has been mapped through the selection.
            int nDataColumns = metaData.getNDataColumns();
            if (selectedColumns == null)
            {
                columnIndex = columnIndex;
            } else
            {
                // A position outside the selection array throws here rather than returning null;
                // only a mapped index outside the metadata yields null.
                columnIndex = selectedColumns[columnIndex];
            }
            if (columnIndex < nDataColumns && columnIndex >= 0)
            {
                IDataField dataField = metaData.getDataField(columnIndex);
                try
                {
                    // The value comes from the formatter's current row, so the result changes
                    // after next() or absolute().
                    return formatter.getFieldValue(dataField);
                }
                catch (GeneralException e)
                {
                    throw new ReportDataInterfaceException("JRC00000863", "", e);
                }
            } else
            {
                return null;
            }
        }

        /**
         * Returns the column in JDBC generic object format.
         *
         * @param columnIndex - the column index.
         * @return the column in JDBC generic object format.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public Object getObj(int columnIndex) throws ReportDataInterfaceException
        {
            CrystalValue value = getCrystalValue(columnIndex);
            if (value != null)
            {
                // Null is kept as null rather than converted, so an out-of-range column gives null
                // from getObj and from the date, time, timestamp and stream getters below.
                return ReportDataInterfaceUtils.CrystalValueToJDBCValue(value);
            } else
            {
                return null;
            }
        }

        /**
         * Returns the column as a boolean.
         *
         * @param columnIndex - the column index.
         * @return the column as a boolean.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public boolean getBoolean(int columnIndex) throws ReportDataInterfaceException
        {
            // An out-of-range column returns null here, and getBoolean then throws
            // NullPointerException; a value of another type throws ClassCastException.
            BooleanValue crystalValue = (BooleanValue) getCrystalValue(columnIndex);
            return crystalValue.getBoolean();
        }

        /**
         * Returns the column as an integer.
         *
         * @param columnIndex - the column index.
         * @return the column as an integer.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public int getInteger(int columnIndex) throws ReportDataInterfaceException
        {
            // The same null and cast rules as getBoolean apply to all the numeric getters.
            NumericValue crystalValue = (NumericValue) getCrystalValue(columnIndex);
            return crystalValue.getInt();
        }

        /**
         * Returns the column as a long integer.
         *
         * @param columnIndex - the column index.
         * @return the column as a long integer.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public long getLong(int columnIndex) throws ReportDataInterfaceException
        {
            NumericValue crystalValue = (NumericValue) getCrystalValue(columnIndex);
            return crystalValue.getLong();
        }

        /**
         * Returns the column as a double.
         *
         * @param columnIndex - the column index.
         * @return the column as a double.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public double getDouble(int columnIndex) throws ReportDataInterfaceException
        {
            NumericValue crystalValue = (NumericValue) getCrystalValue(columnIndex);
            return crystalValue.getDouble();
        }

        /**
         * Returns the column as a string.
         *
         * @param columnIndex - the column index.
         * @return the column as a string.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public String getString(int columnIndex) throws ReportDataInterfaceException
        {
            CrystalValue crystalValue = getCrystalValue(columnIndex);
            // Unlike the primitive getters, getString returns null for an out-of-range column,
            // because the cast and dereference come after this check.
            if (crystalValue == null)
            {
                return null;
            }
            StringValue crystalStringValue = (StringValue) crystalValue;
            return crystalStringValue.getString();
        }

        /**
         * Returns the column as byte array.
         *
         * @param columnIndex - the column index.
         * @return the column as byte array.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public byte[] getBytes(int columnIndex) throws ReportDataInterfaceException
        {
            // There is no null check, so an out-of-range column throws NullPointerException.
            BinaryValue binaryValue = (BinaryValue) getCrystalValue(columnIndex);
            return binaryValue.getAllBytes();
        }

        /**
         * Returns the column as a binary stream.
         *
         * @param columnIndex - the column index.
         * @return the column as a binary stream.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public IBinaryStream getBinaryStream(int columnIndex) throws ReportDataInterfaceException
        {
            // This cast succeeds only when CrystalValueToJDBCValue returns an IBinaryStream for a
            // binary value.
            return (IBinaryStream) getObj(columnIndex);
        }

        /**
         * Returns the column as a date.
         *
         * @param columnIndex - the column index.
         * @return the column as a date.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public Date getDate(int columnIndex) throws ReportDataInterfaceException
        {
            return (Date) getObj(columnIndex);
        }

        /**
         * Returns the column as a time.
         *
         * @param columnIndex - the column index.
         * @return the column as a time.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public Time getTime(int columnIndex) throws ReportDataInterfaceException
        {
            return (Time) getObj(columnIndex);
        }

        /**
         * Returns the column as a timestamp.
         *
         * @param columnIndex - the column index.
         * @return the column as a timestamp.
         * @throws ReportDataInterfaceException - on error.
         */
        @Override
        public Timestamp getTimestamp(int columnIndex) throws ReportDataInterfaceException
        {
            return (Timestamp) getObj(columnIndex);
        }
    }

    /**
     * Constructs a ResultSet to be returned to the client.
     *
     * @param reportDocument - the report document.
     * @param metaData - the meta data to pass around.
     * @param resultSetOptions - the client passed result set options.
     * @param sessOpts - session options.
     * @throws ReportDataInterfaceException - on error.
     */
    private ReportResultSet(ReportDocument reportDocument, MetaData metaData, ResultSetOptions resultSetOptions, SessionOptions sessOpts) throws ReportDataInterfaceException
    {
        //save the parameters
        this.metaData = metaData;

        //clone the selected columns (if they exist) so later changes to the caller's array don't affect us
        selectedColumns = resultSetOptions.selectedColumns == null ? null : resultSetOptions.selectedColumns.clone();

        //build the set of data columns. we pass in the selected columns, which controls
        //exactly which columns of data are going to be retrieved.
        Set dataColumnSet = buildColumnSet(metaData, selectedColumns);

        //the formatter may throw a CrystalException; we'll catch that and wrap and rethrow
        //for the caller of the result set.
        try
        {
            // This level limits the formatter to groups no deeper than the one requested, matching
            // the limit MetaData used to build its columns.
            int lowestGroupLevel = sessOpts.lowestGroupLevel;

            //at group level 0 we pass ViewContext.ROOT_CONTEXT, otherwise a view context for the group path
            ViewContext viewContext = sessOpts.groupPath.getGroupLevel() == 0 ? ViewContext.ROOT_CONTEXT : new ViewContext(sessOpts.groupPath);

            //now we construct the appropriate type of formatter: 0 is forward only, 1 is scrollable.
            if (resultSetOptions.resultSetType == 0)
            {
                // Both formatters receive the same column set, so only the fields in it are
                // formatted, and the indices used by getCrystalValue refer to those fields.
                this.formatter = DataRecordFormatter.create(reportDocument.getReportDefinition(), viewContext, dataColumnSet, lowestGroupLevel, sessOpts.respectSectionAreaVisibility);
            } else if (resultSetOptions.resultSetType == 1)
            {
                this.formatter = DataRecordFormatter2.create(reportDocument.getReportDefinition(), viewContext, dataColumnSet, lowestGroupLevel, sessOpts.respectSectionAreaVisibility);
            } else
            {
                // Any type other than 0 or 1 fails before the record exists; this unchecked
                // exception is not caught by the CrystalException handler below.
                throw new IllegalArgumentException("Programming error, the resultSetType is not supported!");
            }
            // The record is created last, so a failed formatter build never leaves a half-built
            // result set.
            this.record = new ReportRecord();
        }
        catch (CrystalException e)
        {
            // A formatter construction failure reaches the caller wrapped with its cause attached.
            throw new ReportDataInterfaceException("JRC00000865", "", e);
        }
    }

    /**
     * Build the set of columns to include in the result set. This will be used by the formatter
     * when it is initialized.
     *
     * @param metaData - the meta data.
     * @param selectedColumns - the list of selected columns.
     * @return the set of columns to include in the result set.
     */
    private static Set buildColumnSet(MetaData metaData, int[] selectedColumns)
    {
        //set up the columns to include in the formatter.
        int nDataColumns = metaData.getNDataColumns();
        // A set is used, so an index repeated in the selection is added only once; the selection
        // array itself still keeps the repeat.
        Set dataColumnSet = new HashSet();

        //if the user did not pass in any selected columns, then add all of the columns
        //to the set. otherwise, iterate over the selected columns in the array and add them
        //to the set.
        if (selectedColumns == null)
        {
            for (int i = 0; i < nDataColumns; i++)
            {
                dataColumnSet.add(metaData.getDataField(i));
            }
        } else
        {
            // The null test on the next line can never be true inside this branch.
            for (int i = 0; i < selectedColumns.length; i++)
            {
                int index = selectedColumns == null ? i : selectedColumns[i];
                // Out-of-range selected indices are skipped here, matching getCrystalValue, which
                // returns null for them.
                if (index < nDataColumns && index >= 0)
                {
                    dataColumnSet.add(metaData.getDataField(index));
                }
            }
        }
        return dataColumnSet;
    }

    //these fields are all final for this object, and are set in the ReportResultSet constructor.
    private final IDataRecordFormatter formatter;
    private final MetaData metaData;
    private final ReportRecord record;
    private final int[] selectedColumns;
}

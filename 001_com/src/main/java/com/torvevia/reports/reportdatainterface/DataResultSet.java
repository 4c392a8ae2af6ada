package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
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
 * Forward cursor over formatted data records. It exposes either all metadata columns or a
 * caller-chosen subset, possibly reordered.
 */
class DataResultSet implements IResultSet
{
	// this is the object that we use to format and return data records
	private final IDataRecordFormatter formatter;
	// This is the metadata information.
	// It is used to look for a column by column index
	private final MetaData metaData;
	// A single instance of DataRecord that the IDataRecord interface fronts
	private final DataRecord record;
	// A subset of columns to be selected
	private final int[] selectedColumns;
	
	private DataResultSet(ReportDocument reportDocument, MetaData metaData, ResultSetOptions resultSetOptions, SessionOptions sessionOptions)
			throws ReportDataInterfaceException
	{
		this.metaData = metaData;

		// Keep an internal copy of the selected columns since the caller's
		// array may be reused; null means all columns map 1-1
		if (resultSetOptions.selectedColumns == null) {
			this.selectedColumns = null;
		} else {
			this.selectedColumns = resultSetOptions.selectedColumns
					.clone();
		}
		
		// Fields are built from the copy, so later changes to the caller's array affect neither
		// the formatter nor the column mapping.
		Set fields = DataResultSet.selectedFields(this.metaData, this.selectedColumns);

		try
		{
			// Get the ViewContext
			int lowestGroupLevel = sessionOptions.lowestGroupLevel;

			// Group level 0 uses the shared ViewContext.ROOT_CONTEXT; any other level builds a context from
			// the group path.
			com.dranetor.reports.dataengine.ViewContext viewContext = (sessionOptions.groupPath.getGroupLevel() == 0) ? com.dranetor.reports.dataengine.ViewContext.ROOT_CONTEXT
					: new com.dranetor.reports.dataengine.ViewContext(sessionOptions.groupPath);
			
			// Type 0 gives a formatter without positioning, and type 1 gives one that absolute()
			// can use. Any other type throws IllegalArgumentException, which the catch below does
			// not wrap.
			if (resultSetOptions.resultSetType == 0)
			{ 
				this.formatter= DataRecordFormatter.create(reportDocument.getReportDefinition(), viewContext, fields,
						lowestGroupLevel, sessionOptions.respectSectionAreaVisibility);
			}
			else if (resultSetOptions.resultSetType == 1)
			{ 
				this.formatter= DataRecordFormatter2.create(reportDocument.getReportDefinition(), viewContext, fields,
						lowestGroupLevel, sessionOptions.respectSectionAreaVisibility);
			}
			else
			{
				throw new IllegalArgumentException(
					"Programming error, the resultSetType is not supported!");
			}

			// Initialize the single DataRecord
			this.record = new DataRecord();
		}
		catch (CrystalException ce)
		{
			// Only a CrystalException raised while building the formatter is wrapped with this
			// code.
			throw new ReportDataInterfaceException("JRC00000865", "", ce);
		}

	}

	// Factory for result sets
	static IResultSet create(ReportDocument reportDocument, MetaData metaData, ResultSetOptions resultSetOptions, SessionOptions sessionOptions)
			throws ReportDataInterfaceException
	{
		return new DataResultSet(reportDocument, metaData, resultSetOptions, sessionOptions);
	}

	// Obtain the selected field result objects
	private static Set selectedFields(MetaData metaData, int[] selectedColumns)
	{
		int nDataColumns = metaData.getNDataColumns();

		// Populate the field set based on selectedColumns
		// If selectedColumns is null then all the fields of metaData are used

		Set fields = new HashSet ();

		if (selectedColumns == null)
		{
			for (int i = 0; i < nDataColumns; i++)
			{
				// Retrieve fields off the metaData
				IDataField field = metaData.getDataField(i);
				// Add the field to the selected fields set
				fields.add(field);
			}
		}
		else
		{
			// Duplicates collapse in the set and out-of-range indices are dropped. With 5 data
			// columns, {2, 2, 9} selects only field 2, while getNDataColumns still reports 3.
			for (int fieldIndex = 0; fieldIndex < selectedColumns.length; fieldIndex++)
			{
				// The actual field is located at position selectedColumns[fieldIndex]
				// if selectedColumns is not null. Otherwise we map to the same
				// position fieldIndex
				int columnIndex = (selectedColumns == null) ? fieldIndex : selectedColumns[fieldIndex];

				// ignore selected columns beyond the number of data columns
				if (columnIndex < nDataColumns && columnIndex >=0) {
					IDataField field = metaData.getDataField(columnIndex);
					fields.add(field);
				}
			}
		}
		return fields;
	}
	
	public int getNDataColumns() throws ReportDataInterfaceException
	{
		if (this.selectedColumns != null)
		{
			// Counts the selected entries as given, including duplicates and indices the metadata
			// does not have.
			return this.selectedColumns.length;
		}
		return this.metaData.getNDataColumns();
	}

	public IDataColumn getNthDataColumn(int index) throws ReportDataInterfaceException
	{
		// If the selectedColumn is null then the index we use is the same
		// Else we need to remap the column position
		int mappedIndex = (this.selectedColumns == null) ? index : this.selectedColumns[index];
		return this.metaData.getNthDataColumn(mappedIndex);
	}

	public boolean next() throws ReportDataInterfaceException
	{
		try
		{
			// Advances the formatter, and the shared record then reads from whatever row it points
			// at.
			return this.formatter.moveNext();
		}
		catch (GeneralException ge)
		{
			throw new ReportDataInterfaceException("JRC00000866", "", ge);
		}
	}

	public int getRecordNumber() throws ReportDataInterfaceException
	{
		try
		{
			return this.formatter.getRecordIndex();
		}
		catch (GeneralException ge)
		{
			throw new ReportDataInterfaceException("JRC00000867", "", ge);
		}
	}

	public boolean absolute(int rowNumber) throws ReportDataInterfaceException
	{
		// Only a formatter implementing IDataRecordFormatter2 can position; any other throws
		// IllegalArgumentException unwrapped.
		if (this.formatter instanceof IDataRecordFormatter2)
		{
			try
			{
				return ((IDataRecordFormatter2)this.formatter).seekRecord(rowNumber);
			}
			catch (GeneralException ge)
			{
				throw new ReportDataInterfaceException("JRC00000868", "", ge);
			}
		}
		else
		{ // only IDataRecordFormatter2 supports positioning
			throw new IllegalArgumentException(
				"Programming error, the absolute function is not supported!");
		}
	}

	public IDataRecord getRecord()
	{
		// Always returns the same instance. It holds no values, so its getters reflect the current
		// row at the time of each call.
		return this.record;
	}

	// The data record of this result set, reading the current record's values
	// through the formatter
	class DataRecord implements IDataRecord
	{
		public int getNDataColumns() throws ReportDataInterfaceException
		{
			return DataResultSet.this.getNDataColumns();
		}

		public IDataColumn getNthDataColumn(int index) throws ReportDataInterfaceException
		{
			return DataResultSet.this.getNthDataColumn(index);
		}

		// Maps the requested position to the column at that position
		// and returns its CrystalValue, or null if the position is out of range
		public CrystalValue getCrystalValue(int index) throws ReportDataInterfaceException
		{
			// The position in the entire dataRecords is obtained using either the
			// selectedColumns or the position index
			
			int nDataColumns = DataResultSet.this.metaData.getNDataColumns();
			// An out-of-range position yields null rather than an exception, for example selected
			// index 9 with 5 columns.
			int position = (DataResultSet.this.selectedColumns == null) ? index : DataResultSet.this.selectedColumns[index];
			
			// return null if the position is beyond the number of columns
			if (position >= nDataColumns || position<0) {
				return null;
			} 

			IDataField field = DataResultSet.this.metaData.getDataField(position);

			try {

				return DataResultSet.this.formatter.getFieldValue(field);
			}
			catch (GeneralException ge) {
				throw new ReportDataInterfaceException("JRC00000863", "", ge);
			}
		}

		// Converts the value at the position into its JDBC object
		public Object getObj(int index) throws ReportDataInterfaceException
		{
			CrystalValue crystalValue = this.getCrystalValue(index);

			if (crystalValue != null)
			{
				return ReportDataInterfaceUtils.CrystalValueToJDBCValue(crystalValue);
			}
			return null;
		}

		public boolean getBoolean(int index) throws ReportDataInterfaceException
		{
			// A null value from an out-of-range position, or a value of another type, fails with
			// NullPointerException or ClassCastException. getInteger, getLong, getDouble and
			// getBytes behave the same way.
			BooleanValue booleanValue = (BooleanValue)this.getCrystalValue(index);

			return booleanValue.getBoolean();
		}

		public int getInteger(int index) throws ReportDataInterfaceException
		{
			NumericValue numericValue = (NumericValue)this.getCrystalValue(index);

			return numericValue.getInt();
		}

		public long getLong(int index) throws ReportDataInterfaceException
		{
			NumericValue numericValue = (NumericValue)this.getCrystalValue(index);

			return numericValue.getLong();
		}

		public double getDouble(int index) throws ReportDataInterfaceException
		{
			NumericValue numericValue = (NumericValue)this.getCrystalValue(index);

			return numericValue.getDouble();
		}

		public String getString(int index) throws ReportDataInterfaceException
		{
			// We should return a null value without doing a cast
			CrystalValue crystalValue = this.getCrystalValue(index);
			if (crystalValue == null)
			{
				return null;
			}

			// A non-null value of another type throws ClassCastException.
			StringValue stringValue = (StringValue)crystalValue;

			return stringValue.getString();
		}

		public byte[] getBytes(int index) throws ReportDataInterfaceException
		{
			// BinaryValue returns the byte[] that we wanted
			BinaryValue binaryValue = (BinaryValue)this.getCrystalValue(index);

			return  binaryValue.getAllBytes();
		}

		public IBinaryStream getBinaryStream(int index) throws ReportDataInterfaceException
		{
			// These casts depend on the type CrystalValueToJDBCValue returns for the column. A
			// null value passes through as null.
			return (IBinaryStream)this.getObj(index);
		}

		public Date getDate(int index) throws ReportDataInterfaceException
		{
			return (Date)this.getObj(index);
		}

		public Time getTime(int index) throws ReportDataInterfaceException
		{
			return (Time)this.getObj(index);
		}

		public Timestamp getTimestamp(int index) throws ReportDataInterfaceException
		{
			return (Timestamp)this.getObj(index);
		}
	}
}

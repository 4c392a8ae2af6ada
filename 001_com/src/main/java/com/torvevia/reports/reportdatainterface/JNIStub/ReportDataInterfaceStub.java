package com.torvevia.reports.reportdatainterface.JNIStub;

import com.torvevia.reports.reportdatainterface.IDataAccessSession;
import com.torvevia.reports.reportdatainterface.IDataRecord;
import com.torvevia.reports.reportdatainterface.IResultSet;
import com.torvevia.reports.reportdatainterface.ReportDataInterfaceException;
import com.torvevia.reports.reportdatainterface.ResultSetOptions;
import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Locale;

/**
 * Static bridge that opens documents and result sets and writes records as big-endian byte blocks
 * into caller-supplied arrays; nonnegative returns are byte counts, negative ones are the RESULT_
 * codes.
 */
public class ReportDataInterfaceStub
{
	public static final int RESULT_OK = 0;
	/**
	 * Same value as ValueEncoder.NO_ROOM: one value would pass the limit, but the buffer itself
	 * may still have room.
	 */
	public static final int RESULT_NO_ROOM = -2;
	/**
	 * Same value as ValueEncoder.OVERFLOW: the buffer array is too short for the bytes being
	 * written.
	 */
	public static final int RESULT_OVERFLOW = -1;

	/**
	 * Each header slot is one int written by ValueEncoder, so this must stay equal to
	 * ValueEncoder.INT_SIZE.
	 */
	static final int COLUMN_WIDTH = 4; /* Nbr of header bytes each column takes up. */

	/**
	 * Opens a report document.
	 * @return a new ReportDocument instance, or null if it could not be opened
	 */
	public static ReportDocument openReportDocument (final String pathName,
	                                                 final int accessMode)
	{
		ReportDocument document = null;
		DocumentAccessMode documentAccessMode = null;
		// Maps the integer code from the caller to an access mode; any value outside 1 to 4 is a
		// caller bug and throws instead of returning null.
		switch (accessMode)
		{
			case 1 :
				documentAccessMode = DocumentAccessMode.READ_WRITE;
				break;
			case 2 :
				documentAccessMode = DocumentAccessMode.READ_ONLY;
				break;

      case 3 :
				documentAccessMode = DocumentAccessMode.READ_ONLY_DENY_WRITE;
				break;

      case 4:
        documentAccessMode = DocumentAccessMode.READ_ONLY_DISCARD_DATA;
        break;
			default :
				throw new IllegalArgumentException("Programming error, accessMode is invalid!");
		}
		try
		{
			// Any failure to open, including a bad path, is swallowed, so callers only see null
			// and get no cause.
			document = ReportDocument.openDocument(pathName, documentAccessMode, false, DataSourceManagerFactory.createDataSourceManager(), Locale.getDefault(), new Progress());
		}
    catch (final Exception e)
		{
      //noinspection UnusedAssignment
      document = null;
		}
		return document;
	}

	static IResultSet openResultSet (final IDataAccessSession parent,
	                                 final int[] selectedColumns,
	                                 final int resultSetType)
					throws ReportDataInterfaceException
	{
		final ResultSetOptions options = new ResultSetOptions();
		options.selectedColumns = selectedColumns;
		options.resultSetType = resultSetType;
		return parent.getResultSet(options);
	}

	/**
	 * Writes the data record into the byte array pointed to by buffer.
	 * Returns RESULT_OVERFLOW if the array is not large enough to hold the record header.
	 *
	 * @param record a data record
	 * @param buffer a byte array in which to return the record
	 * @param limit  if this limit is reached then a corresponding error code should be returned
	 *
	 * @return the number of bytes written to the buffer, or a negative error code
	 */
	static int writeRecord (final IDataRecord record,
	                        final byte[] buffer,
	                        final int limit)
					throws ReportDataInterfaceException
	{
		//The header of the encoded record is the offset of each
		//column value (or its error code), 4 bytes per column, in network byte order.
		//The columns values follow (the header), also in network byte
		//order.
		int nColumns = record.getNDataColumns();
		// The header comes first: with 3 columns, slots sit at bytes 0, 4 and 8, and the first
		// value starts at byte 12.
		int recordLength = COLUMN_WIDTH * nColumns;
		// Only the header is checked here; each value checks its own fit when it is encoded.
		if (recordLength > buffer.length)
		{
			return RESULT_OVERFLOW;
		}
		for (int c = 0; c < nColumns; c++)
		{
			final CrystalValue value = record.getCrystalValue(c);
			int encodeResult;
			if (value != null)
			{
				// The value is written at the current end of the record, so values follow each
				// other in column order with no gaps.
				encodeResult = ValueEncoder.encode(buffer, recordLength, value, limit);
				//Store the column offset
				ValueEncoder.encode(buffer, c * COLUMN_WIDTH,
				                             encodeResult < 0 ? encodeResult : recordLength);
				// On a failure the record length stays the same, so the next column reuses the
				// bytes this value may have partly used. The record is still returned, with the
				// error recorded in that column's slot.
				if (encodeResult >= 0)
				{
					// Example: with 2 columns and a first value of 8 bytes, offsets are 8 and then
					// 16, and the record length grows from 8 to 16.
					recordLength += encodeResult;
				}
			}
			else
			{
				// A null column still gets a header slot, holding 0, and takes no value bytes.
				ValueEncoder.encode(buffer, c * COLUMN_WIDTH, 0);
			}
		}
		// Total bytes used: the header plus all values that were encoded.
		return recordLength;
	}

  /**
   * Lookup and return a string result set value. A null return value means either
   * there was no record, or the value was not string or was null.
   */
  public static String getStringValue(final IResultSet resultSet,
                                      final int columnIndex)
          throws ReportDataInterfaceException
  {
    final IDataRecord dataRecord = resultSet.getRecord();
    if (dataRecord != null)
    {
      final CrystalValue value = dataRecord.getCrystalValue(columnIndex);
      // Values that are not StringValue, and null values, give null, so callers cannot tell these
      // cases apart from having no record.
      if (value instanceof StringValue)
      {
        return ((StringValue)value).getString();
      }
    }
    return null;
  }

  public static byte[] getBinaryValue(final IResultSet resultSet,
                                      final int columnIndex)
          throws ReportDataInterfaceException
  {
    final IDataRecord dataRecord = resultSet.getRecord();
    if (dataRecord != null)
    {
      final CrystalValue value = dataRecord.getCrystalValue(columnIndex);
      // Same rule as getStringValue: null for no record, a null value, or a value that is not
      // binary.
      if (value instanceof BinaryValue)
      {
        return ((BinaryValue)value).getAllBytes();
      }
    }
    return null;
  }

  public static int getColumnCount(final IResultSet resultSet)
          throws ReportDataInterfaceException
  {
    return resultSet.getNDataColumns();
  }

  public static int getColumnType(final IResultSet resultSet, final int columnIndex)
          throws ReportDataInterfaceException
  {
    // Returns the numeric code of the column's data type, not its index.
    return resultSet.getNthDataColumn(columnIndex).getCrystalDataType().value();
  }

	public static int writeResultSetRecord (final IResultSet resultSet,
	                                        final byte[] buffer,
	                                        final int limit)
					throws ReportDataInterfaceException
	{
		final IDataRecord dataRecord = resultSet.getRecord();
		// No current record gives 0 bytes, and 0 is also the result for a record with no columns.
		if (dataRecord != null)
		{
			return writeRecord(dataRecord, buffer, limit);
		}
		else
		{
			return 0;
		}
	}


}

/*
 * Wraps a connection-server result set as a report record set that hands out binding handles for
 * columns and converts each row into CrystalValue objects. BindField maps a field, by name and
 * occurrence or by one-based ordinal, to a handle holding the column index, the requested value
 * type and the server's Java type. SetFieldOrder fixes the order of those handles, and each
 * ReadBuffer call then reads the next record and converts its fields in that order. Large binary
 * and character values are pulled in chunks, and Close releases the result set and, when asked at
 * construction, the job that produced it.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.connectionserver.Blob;
import com.torvevia.connectionserver.CDate;
import com.torvevia.connectionserver.CTime;
import com.torvevia.connectionserver.CTimeStamp;
import com.torvevia.connectionserver.Clob;
import com.torvevia.connectionserver.ColumnDescription;
import com.torvevia.connectionserver.DescriptionSet;
import com.torvevia.connectionserver.Field;
import com.torvevia.connectionserver.JAVAType;
import com.torvevia.connectionserver.Job;
import com.torvevia.connectionserver.Record;
import com.torvevia.connectionserver.ResultSet;
import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.record.IRecordSet;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ReferenceValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.sap.connectivity.foundation.api.CSException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public final class CSRecordSet implements IRecordSet {
	/**
	 * @param job
	 *            Job used to create the ResultSet.
	 * @param closeJob
	 *            whether the job is closed together with this record set
	 * @param resultSet
	 *            CSResultSet
	 */
	public CSRecordSet(Job job, boolean closeJob, ResultSet resultSet) {
		// A null result set yields a record set with no columns and no job to close.
		if (resultSet != null) {
			this.job = job;
			this.csResultSet = resultSet;
			// The column descriptions are read once here and reused by BindField and FetchFields,
			// with columnNum holding their count.
			this.csDescriptionSet = resultSet.Descriptions();
			this.columnNum = csDescriptionSet.size();
			this.iterator = resultSet.Records().iterator();
			this.closeJob = closeJob;
		} else {
			this.job = null;
			this.csResultSet = null;
			this.csDescriptionSet = null;
			this.columnNum = 0;
			this.iterator = null;
			this.closeJob = false;
		}
	}

	// //////////////////////////////////////////////////
	// IRecordSet
	// //////////////////////////////////////////////////
	@Override
	public Object BindField(FieldBindingInfo bindingInfo) {
		// Name binding counts matching columns from left to right and returns the match whose
		// zero-based position equals occurrence. For columns ID, Name, ID with occurrence 1,
		// column index 2 is bound. Matching ignores case unless caseSensitive is set, and null
		// comes back when too few columns match.
		if (bindingInfo.bindByName) {
			int nMatchesFound = 0;
			for (int columnN = 0; columnN < columnNum; columnN++) {
				ColumnDescription column = csDescriptionSet.get(columnN);
				String columnName = column.Name();
				boolean matchingName = bindingInfo.caseSensitive ? columnName.equals(bindingInfo.fieldName)
						: columnName.equalsIgnoreCase(bindingInfo.fieldName);
				if (matchingName) {
					if (nMatchesFound == bindingInfo.occurrence) { return new CRDBCSBindingHandle(columnN,
							bindingInfo.fieldName, bindingInfo.bindType, column.JAVADataType()); }
					nMatchesFound++;
				}
			}
		} else {
			// Ordinal binding is one-based, so fieldOrdinal 3 binds column index 2.
			int ordinal = bindingInfo.fieldOrdinal - 1;
			return new CRDBCSBindingHandle(ordinal, bindingInfo.fieldName, bindingInfo.bindType,
					csDescriptionSet.get(ordinal).JAVADataType());
		}
		return null;
	}

	@Override
	public void Close() {
		try {
			// The nested finally makes the job close run even when closing the result set throws.
			// A CSException from either call is logged and turned into an unchecked exception.
			try {
				csResultSet.close();
			} finally {
				if (closeJob) {
					this.job.close();
				}
			}
		} catch (CSException e) {
			logger.error("Error occurs when close RecordSet", e);
			throw new RuntimeException("Unexpected Exception");
		}
	}

	@Override
	public List<FieldInfo> FetchFields() {
		ArrayList<FieldInfo> fields = new ArrayList<FieldInfo>();
		// This builds one FieldInfo per described column, in column order, from the column's SQL
		// type, size, sign flag, decimal digits and type name.
		for (int columnN = 0; columnN < columnNum; columnN++) {
			ColumnDescription column = csDescriptionSet.get(columnN);
			FieldInfo fieldInfo = new FieldInfo();
			CSDatabaseField.fillInFieldInfo(fieldInfo, column.DataType(), column.Size(), column.Unsigned(), column
					.DecimalDigits(), column.TypeName(), false);
			fields.add(fieldInfo);
		}
		return fields;
	}

	@Override
	public void Open() {
	}

	@Override
	public CrystalValue[] ReadBuffer() throws DBException {
		CrystalValue[] result = null;
		// Once the records run out this returns null. Otherwise it returns one value per handle
		// given to SetFieldOrder, in that order; with no handles set, each call still consumes a
		// row but yields an empty array.
		if (iterator.hasNext()) {
			int fieldNum = fieldOrder.size();
			result = new CrystalValue[fieldNum];
			Record row = iterator.next();
			for (int index = 0; index < fieldNum; index++) {
				CRDBCSBindingHandle bindingHandle = fieldOrder.get(index);
				// The handle's ordinal picks the column within the record, so the handles may come
				// in any order and may repeat a column.
				Field field = row.get(bindingHandle.ordinalN);

				result[index] = getCrystalValue(field, bindingHandle.valueType, bindingHandle.javaType);
			}
		}

		return result;
	}

	@Override
	public void SetFieldOrder(Object[] bindingHandles) {
		// This replaces any previous order. Each element is cast to CRDBCSBindingHandle, so it
		// must be a handle returned by BindField.
		fieldOrder.clear();
		for (int i = 0; i < bindingHandles.length; i++) {
			fieldOrder.add((CRDBCSBindingHandle) bindingHandles[i]);
		}
	}

	// //////////////////////////////////////////////////
	// ///// Implementation Details /////
	// //////////////////////////////////////////////////
	private final static Logger logger = Logger
			.getLogger("com.dranetor.reports.queryengine.driverImpl.csbridge");

	private final ResultSet csResultSet;
	private final DescriptionSet csDescriptionSet;
	private final int columnNum;
	private final Iterator<Record> iterator;
	private final Job job;
	/**
	 * This chunk size is set on each blob and clob before their pieces are read.
	 */
	private final static int chunkSize = 32768;
	private final boolean closeJob;
	/**
	 * SetFieldOrder sets this list, and ReadBuffer walks it for every row.
	 */
	private final List<CRDBCSBindingHandle> fieldOrder = new ArrayList<CRDBCSBindingHandle>();

	/**
	 * A handle holds what ReadBuffer needs to convert one column: its zero-based index, the
	 * requested value type and the Java type the server reported.
	 */
	class CRDBCSBindingHandle {
		CRDBCSBindingHandle(int ordinalN, String fieldName, ValueType valueType, JAVAType javaType) {
			this.ordinalN = ordinalN;
			this.fieldName = fieldName;
			this.valueType = valueType;
			this.javaType = javaType;
		}

		final int ordinalN;
		final String fieldName;
		final ValueType valueType;
		final JAVAType javaType;
	}

	private CrystalValue getCrystalValue(Field field, ValueType valueType, JAVAType javaType) {
		Object o = null;

		// A SQL null, an unhandled Java type or type code, or a CSException all leave o null, so
		// that field reads as null.
		if (!field.NullData()) {
			try {

				// The conversion is chosen first by the requested value type code, then by the
				// Java type the server reported for the column.
				switch (valueType.value()) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 16:
				case 17:
				case 18:

					// Every accepted numeric Java type ends in a NumberValue: decimal and floating
					// types go through double, and integral types go through long.
					if (javaType == JAVAType.JAVA_BigDecimal) {
						o = NumberValue.fromDouble(field.getBigDecimal().doubleValue());
					} else if (javaType == JAVAType.JAVA_Double || javaType == JAVAType.JAVA_Float) {
						o = NumberValue.fromDouble(field.getDouble());
					} else if (javaType == JAVAType.JAVA_Int || javaType == JAVAType.JAVA_Short
							|| javaType == JAVAType.JAVA_Long || javaType == JAVAType.JAVA_Byte) {
						o = NumberValue.fromLong(field.getLong());
					} else {
						// Unexpected Java type for a numeric value.
						assert false;
					}
					break;

				case 7:
					assert javaType == JAVAType.JAVA_BigDecimal;
					o = CurrencyValue.fromDouble(field.getBigDecimal().doubleValue());
					break;

				// Boolean values arrive as bytes.
				case 8:
					assert javaType == JAVAType.JAVA_Byte;
					// Any nonzero byte reads as true.
					o = BooleanValue.fromBoolean(field.getByte() != 0);
					break;

				case 9:
					assert javaType == JAVAType.JAVA_Date;

					CDate cdate = field.getCDate();
					o = DateValue.fromYMD(cdate.year, cdate.month, cdate.day);
					break;
				case 10:
					assert javaType == JAVAType.JAVA_Time;

					CTime ctime = field.getCTime();
					o = TimeValue.fromHMS(ctime.hour, ctime.minute, ctime.second);
					break;
				case 11:
				case 13:

					if (javaType == JAVAType.JAVA_String) {
						o = StringValue.fromString(field.getString());
					} else if (javaType == JAVAType.JAVA_Binary) {
						// Trailing zero bytes are dropped before the value
						// is converted to hex text.
						byte[] bytes = field.getBytes();
						int length = bytes.length;
						// The loop shortens length past trailing zero bytes; for example, bytes 01
						// 00 00 give length 1 and the text 01.
						for (int j = length - 1; j >= 0 && bytes[j] == 0; j--) {
							length--;
						}
						o = StringValue.fromString(bytesToString(bytes, length));
					} else if (javaType == JAVAType.JAVA_Clob) {
						// A clob column is read in full here, one chunk at a time.
						o = fetchClob(field.getClob());
					}
					break;
				case 14:
					if (javaType == JAVAType.JAVA_Binary) {
						o = BinaryValue.fromByteArray(field.getBytes());
					} else if (javaType == JAVAType.JAVA_Blob) {
						o = fetchBlob(field.getBlob());
					}
					break;

				case 15:
					assert javaType == JAVAType.JAVA_Timestamp;

					CTimeStamp ctimestamp = field.getCTimeStamp();
					// The date and time parts are built separately, keeping nanoseconds, and then
					// combined into one date-time value.
					o = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(ctimestamp.year, ctimestamp.month,
							ctimestamp.day), TimeValue.fromHMSN(ctimestamp.hour, ctimestamp.minute, ctimestamp.second,
							ctimestamp.nanosecond));
					break;
				case 100:
					assert javaType == JAVAType.JAVA_RefCursor;
					// A ref-cursor value is wrapped as a reference to the object the field
					// returns.
					o = ReferenceValue.FromObject(field.getObject());
					break;
				case 255:
					assert false;
					break;
				case 19:
				case 20:
				default:
					break;
				}

			} catch (CSException e) {
				logger.error("Failed to get record", e);
			}
		}

		return (CrystalValue) o;
	}

	/**
	 * Actually fetch data
	 * 
	 * @param blob
	 *            Blob data to be fetched
	 * @return fetched BinaryValue
	 */
	private static BinaryValue fetchBlob(Blob blob) throws CSException {
		// The target array is sized from the reported blob length, and the chunks are copied into
		// it back to back, so their combined size must fit that length.
		byte[] result = new byte[(int) blob.length()];
		blob.setChunkSize(chunkSize);
		int endPos = 0;
		while (blob.hasNext()) {
			byte[] chunk = blob.getBytes();
			for (int j = 0; j < chunk.length; ++j) {
				result[endPos++] = chunk[j];
			}
		}
		return BinaryValue.fromByteArray(result);
	}

	/**
	 * Actually fetch data
	 * 
	 * @param clob
	 *            Clob data to be fetched
	 * @return fetched StringValue
	 */
	private static StringValue fetchClob(Clob clob) throws CSException {
		StringBuffer buffer = new StringBuffer();
		clob.length();
		clob.setChunkSize(chunkSize);
		while (clob.hasNext()) {
			buffer.append(clob.getString());
		}
		return StringValue.fromString(buffer.toString());
	}

	/**
	 * Convert a byte[] to HEX string text based on length
	 * 
	 * @param bytes
	 *            data
	 * @param length
	 *            data length to convert
	 * @return string converted
	 */
	private static String bytesToString(byte[] bytes, int length) {
		byte maskHigh = (byte) 0xf0;
		byte maskLow = (byte) 0x0f;

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// Each byte becomes two hex digits, high nibble first. The high part is masked and
			// shifted as a sign-extended int, so for byte 0xAF it comes out as -6; findHex turns
			// that into 10, giving A, and the low nibble 15 gives F, for the text AF.
			byte high = (byte) ((bytes[i] & maskHigh) >> 4);
			byte low = (byte) (bytes[i] & maskLow);

			buf.append(findHex(high));
			buf.append(findHex(low));
		}

		return buf.toString();
	}

	/**
	 * This maps a nibble to its upper-case hex digit. It first adds 16 to the negative values that
	 * the sign-extended shift produces, so -8 through -1 become 8 through 15.
	 */
	private static char findHex(byte b) {
		int t = new Byte(b).intValue();
		t = t < 0 ? t + 16 : t;

		if ((0 <= t) && (t <= 9)) {
			return (char) (t + '0');
		}
		return (char) (t - 10 + 'A');
	}
}

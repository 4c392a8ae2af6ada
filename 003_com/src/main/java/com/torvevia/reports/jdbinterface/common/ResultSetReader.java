/*
 * Describes JDBC result columns and Java parameter types as the report engine's ValueType field
 * descriptions, and reads column values from a CrystalResultSet into CrystalValue objects.
 * Metadata goes through GetBestValueTypeForSQLType and GetNBytesInField to fill DbFieldInfo and
 * ParameterInfo, and GetAdjustedSQLDataType first rewrites driver-specific type codes into
 * standard JDBC codes. Reading takes two steps: bindToField resolves a column, by name occurrence
 * or by ordinal, into an RSBindingHandle, and readColumnValue then switches on that handle's type
 * code for the current row, giving null for SQL NULL. Parameter types recorded under the "Java
 * Type" property by GetParameters are read back by ConvertParameterInfoToArgumentList to build
 * call arguments. The class keeps no mutable state, and every method except toSQLType is static.
 */
package com.torvevia.reports.jdbinterface.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.data.CrystalResultSetMetaData;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/*
 * Helpers encapsulating SQL specific knowledge about pulling data
 * back from a ResultSet
 */

public class ResultSetReader {

	/**
	 * Holds a driver-specific type code that java.sql.Types lacks, so it can serve as a case label
	 * in GetBestValueTypeForSQLType and readColumnValue.
	 */
	class ExtendedSQLTypes {
		public static final int ORACLE_BFILE = -13; // Oracle BFILE type
	}

	// Informix qualifiers passed in as the precision
	private static final int informixTimeQualifier = 1642;
	/**
	 * Informix qualifiers are compared with the precision argument of GetAdjustedSQLDataType to
	 * turn a TIMESTAMP code into TIME or DATE.
	 */
	private static final int informixDateQualifier = 2052;
	static final int informixUnusedQualifier = 2048;

	// Oracle timestamp type codes
	private static final int oracleTimestampTzCode = -101;
	/**
	 * These codes are matched only in the isOracle() branch of GetAdjustedSQLDataType, where any
	 * of them becomes Types.TIMESTAMP.
	 */
	private static final int oracleTimestampTzAltCode = -101;
	private static final int oracleLocalTimestampTzCode = -102;

	/**
	 * No instance state is set up; only toSQLType needs an instance.
	 */
	public ResultSetReader() {

	}

	// Get describe information from a ResultSetMetaData
	static public List<DbFieldInfo> GetFields(CrystalResultSet rs, ITable table) throws Exception {
		// A null result set, null metadata or a zero-column result all give null rather than an
		// empty list, so callers must check for null.
		if (rs == null) {
			return null;
		}
		CrystalResultSetMetaData rsmd = rs.getMetaData();
		if (rsmd == null) {
			return null;
		}
		// JDBC columns are 1-based, so the loop runs from 1 to the column count inclusive.
		int nf = rsmd.getColumnCount();
		if (nf == 0) {
			return null;
		}
		List<DbFieldInfo> fields = new ArrayList<DbFieldInfo>();
		for (int i = 1; i <= nf; ++i) {
			// The column name fills name, description and alias alike, because the metadata
			// carries nothing better for the other two.
			DbFieldInfo fi = new DbFieldInfo(table.getInfo());
			String name = rsmd.getColumnName(i);
			fi.m_Name = name;
			fi.m_Description = name;
			fi.m_Alias = name;
			// decide which ValueType to use based on the SQL Type
			int typeCode = rsmd.getColumnType(i);
			// Signedness from the metadata picks between the signed and unsigned integer
			// ValueTypes; for non-integer codes it is ignored.
			ValueType vt = GetBestValueTypeForSQLType(typeCode, rsmd.isSigned(i));
			fi.dataType = vt;
			// The binary flag makes GetNBytesInField double the display size of BINARY and
			// VARBINARY columns, which map to string.
			fi.fieldSize = GetNBytesInField(vt, rsmd.getColumnDisplaySize(i), IsBinarySQLType(typeCode));
			// String fields get attribute 2 and every other type gets 0; GetParameters sets the
			// same bit for string parameters.
			fi.m_Attributes = (vt == ValueType.string) ? (2) : (0);
			fi.fieldKind = FieldKind.database;
			fi.m_Type = FieldType.Normal;
			fi.m_Precision = 0;
			fi.table = table.getInfo();
			fields.add(fi);
		}
		return fields;
	}

	/**
	 * Get describe information from a ResultSetMetaData by calling
	 * JDBUtils.FillInFieldInfo.
	 * 
	 * @return list of collected fieldInfo
	 * @param rsmd
	 * @param serverDriverType
	 */
	static public List<FieldInfo> GetFieldsFromResultSetMetaData(CrystalResultSetMetaData rsmd, ServerDriverType serverDriverType) throws SQLException {
		// make our fields

		ArrayList<FieldInfo> fields = new ArrayList<FieldInfo>();

		// gather metadata info
		int nf = rsmd.getColumnCount();

		// now walk the fields

		for (int i = 1; i <= nf; i++) {
			// get field info from the underlying meta data
			String name = rsmd.getColumnName(i);
			// For isHana() the column label replaces the column name, so aliases given in the
			// query become the field names.
			if (serverDriverType.isHana()) {
				name = rsmd.getColumnLabel(i);
			}
			int typeCode = rsmd.getColumnType(i);
			String typeName = rsmd.getColumnTypeName(i);
			int displaySize = rsmd.getColumnDisplaySize(i);
			int scale = rsmd.getScale(i);

			// Oracle INTERVAL types get a fixed display size
			if (serverDriverType.isOracle() && typeName.toUpperCase().indexOf("INTERVAL") >= 0) {
				// The fixed size is set before FillInFieldInfo runs, so the field size derived
				// from it uses 64 instead of the driver's display size.
				displaySize = 64;
			}

			// convert type info into field info
			FieldInfo fi = new FieldInfo();

			// JDBUtils.FillInFieldInfo derives the type-dependent fields; the lines after it then
			// overwrite the naming and kind fields, so their order matters.
			JDBUtils.FillInFieldInfo(fi, serverDriverType, typeCode, typeName, scale, displaySize);

			// Unlike GetFields, alias and description stay null here, and a zero-column result
			// gives an empty list rather than null.
			fi.m_Alias = null;
			fi.m_Name = name;
			fi.m_Description = null;
			fi.m_Type = FieldType.Normal;
			fi.m_Properties = null;
			fi.fieldKind = FieldKind.database;

			// add new field info object to field list
			fields.add(fi);
		}

		return fields;
	}

	// Type names containing UNSIGNED are treated as unsigned
	static public ValueType GetBestValueTypeForSQLType(int sqlType, String typeName) {
		boolean isSigned = true;
		// The check ignores case and looks anywhere in the name: "int unsigned" with Types.INTEGER
		// yields int32u, while a null type name counts as signed.
		if (typeName != null && typeName.toUpperCase().indexOf("UNSIGNED") >= 0) {
			isSigned = false;
		}
		return GetBestValueTypeForSQLType(sqlType, isSigned);

	}

	// Take SQL 92 and SQL 99 type codes
	static public ValueType GetBestValueTypeForSQLType(int sqlType, boolean isSigned) {
		// match up the SQL type as best we can
		switch (sqlType) {
		// Each JDBC code maps to one ValueType; only TINYINT, SMALLINT, INTEGER and BIGINT look at
		// isSigned.
		case ExtendedSQLTypes.ORACLE_BFILE:
			return ValueType.blob;
		case java.sql.Types.BIT:
			return ValueType.bool;
		case java.sql.Types.TINYINT:
			// For example, TINYINT with isSigned false yields int8u, which readColumnValue later
			// uses to mask negative bytes into 0..255.
			if (isSigned) {
				return ValueType.int8s;
			} else {
				return ValueType.int8u;
			}
		case java.sql.Types.SMALLINT:
			if (isSigned) {
				return ValueType.int16s;
			} else {
				return ValueType.int16u;
			}
		case java.sql.Types.INTEGER:
			if (isSigned) {
				return ValueType.int32s;
			} else {
				return ValueType.int32u;
			}
		case java.sql.Types.BIGINT:
			if (isSigned) {
				return ValueType.int64s;
			} else {
				return ValueType.int64u;
			}
		case java.sql.Types.REAL:
			return ValueType.number;
		case java.sql.Types.FLOAT:
			return ValueType.number;
		case java.sql.Types.DOUBLE:
			return ValueType.number;
		case java.sql.Types.DECIMAL:
			return ValueType.decimal;
		case java.sql.Types.NUMERIC:
			return ValueType.number;
		case java.sql.Types.BINARY:
			return ValueType.string;
		case java.sql.Types.VARBINARY:
			return ValueType.string;
		case java.sql.Types.LONGVARBINARY:
			return ValueType.blob;
		case java.sql.Types.CHAR:
			return ValueType.string;
		case java.sql.Types.VARCHAR:
			return ValueType.string;
		case java.sql.Types.LONGVARCHAR:
			return ValueType.memo;
		case java.sql.Types.DATE:
			return ValueType.date;
		case java.sql.Types.TIME:
			return ValueType.time;
		case java.sql.Types.TIMESTAMP:
			return ValueType.dateTime;

		// SQL 99 types
		case java.sql.Types.BLOB:
			return ValueType.blob;
		case java.sql.Types.CLOB:
			return ValueType.memo;
		case java.sql.Types.ARRAY:
			return ValueType.string;
		case java.sql.Types.BOOLEAN:
			return ValueType.bool;
		case java.sql.Types.DISTINCT:
			return ValueType.string;
		case java.sql.Types.JAVA_OBJECT:
			return ValueType.string;
		case java.sql.Types.REF:
			return ValueType.string;
		case java.sql.Types.STRUCT:
			return ValueType.string;

		// NULL, OTHER and NVARCHAR all fall back to string, so GetJavaSQLType's result for an
		// unmatched Java class still gets a usable type.
		case java.sql.Types.NULL:
		case java.sql.Types.OTHER:
		case java.sql.Types.NVARCHAR:
			return ValueType.string;

		// Any code not listed, such as a driver-specific code left unchanged by
		// GetAdjustedSQLDataType, trips the assertion and yields ValueType.unknown.
		default:
			CrystalAssert.ASSERT(false);
			return ValueType.unknown;
		}
	}

	// true if the JDBC type for the column is a binary type
	// true for types stored as a stream of octets (bytes)
	static public boolean IsBinarySQLType(int sqlType) {
		// Only BINARY, VARBINARY, LONGVARBINARY and BLOB count as binary; GetFields and
		// GetParameters pass this result to GetNBytesInField.
		switch (sqlType) {

		// SQL 99 binary types
		case java.sql.Types.BINARY:
			return true;
		case java.sql.Types.VARBINARY:
			return true;
		case java.sql.Types.LONGVARBINARY:
			return true;
		case java.sql.Types.BLOB:
			return true;
		case java.sql.Types.JAVA_OBJECT:
			return false;

		default:
			return false;
		}
	}

	// see how many bytes we think are required to store a value for this field
	static public int GetNBytesInField(ValueType vt, int displaySize, boolean isBinary) {
		// Fixed-width types get a constant size and string sizes come from the display size;
		// values not listed trip the assertion and return 0.
		int nBytes = 0;
		switch (vt.value()) {
		case 0:
		case 1:
			// 8 bit integers
			nBytes = 1;
			break;

		case 2:
		case 3:
			// 16 bit integers
			nBytes = 2;
			break;

		case 4:
		case 5:
			// 32 bit integers
			nBytes = 4;
			break;

		case 6:
		case 7:
			nBytes = 8;
			break;

		case 8:
			// boolean
			nBytes = 2;
			break;

		case 9:
			// date
			nBytes = 4;
			break;

		case 10:
			// time
			nBytes = 4;
			break;

		case 11:
			// string
			if (isBinary) {
				// Binary data shown as a string takes two characters per byte, so the display size
				// is doubled first: 10 binary bytes become 20.
				displaySize *= 2;
			}
			// Sizes count two bytes per character plus one terminator: a display size of 10 gives
			// (10 + 1) * 2 = 22 bytes, and 0 or 65535 and above falls back to 131070 bytes.
			if (displaySize != 0 && displaySize < 65535) {
				nBytes = ((displaySize + 1) * 2);
			} else {
				nBytes = 131070;
			}
			break;

		case 13:
		case 14:
			// memo and blob
			nBytes = 0x7fffffff;
			break;

		case 15:
		case 16:
		case 17:
		case 18:
			nBytes = 8;
			break;

		default:
			CrystalAssert.ASSERT(false);
			break;
		}
		return nBytes;
	}

	/**
	 * Maps a ValueType code back to one JDBC code; signed and unsigned pairs share one code, so
	 * GetBestValueTypeForSQLType cannot restore the original signedness from it.
	 */
	protected int toSQLType(ValueType vt) {
		switch (vt.value()) {
		case 0:
		case 1:
			return java.sql.Types.TINYINT;
		case 2:
		case 3:
			return java.sql.Types.SMALLINT;
		case 4:
		case 5:
			return java.sql.Types.INTEGER;
		case 6:
		case 7:
		case 16:
			return java.sql.Types.NUMERIC;
		case 8:
			return java.sql.Types.BOOLEAN;
		case 9:
			return java.sql.Types.DATE;
		case 10:
			return java.sql.Types.TIME;
		case 11:
			return java.sql.Types.CHAR;
		case 13:
			return java.sql.Types.CLOB;
		case 14:
			return java.sql.Types.BLOB;
		case 15:
			return java.sql.Types.TIMESTAMP;
		case 17:
		case 18:
			return java.sql.Types.BIGINT;
		default:
			CrystalAssert.ASSERT(false);
			return java.sql.Types.OTHER;
		}
	}

	// Get parameter describe info from Java reflection info
	static public List<ParameterInfo> GetParameters(Class<?>[] paramTypes) {
		// A null or empty type array gives null, not an empty list, in line with GetFields.
		if ((paramTypes == null) || (paramTypes.length == 0)) {
			return null;
		}
		List<ParameterInfo> params = new ArrayList<ParameterInfo>();
		for (int i = 0; i < paramTypes.length; ++i) {
			ParameterInfo param = new ParameterInfo();
			Class<?> clss = paramTypes[i];
			// Parameters are named by 1-based position: the third class becomes "Parameter3" for
			// name, alias and description.
			String name = "Parameter" + Integer.toString((i + 1)); // Java
																	// reflection
																	// can't get
																	// parameter
																	// name
			param.m_Name = name;
			param.m_Alias = name;
			param.m_Description = name;
			String clsNm = clss.getName();

			// determine the most accurate type and set any special flags
			int sqlType = GetJavaSQLType(clsNm);
			// Primitive classes cannot hold null, so the flag decides both the nullable attribute
			// bit and isNullable below.
			boolean isPrim = clss.isPrimitive();
			ValueType vt = ResultSetReader.GetBestValueTypeForSQLType(sqlType, true);
			param.dataType = vt;

			// A fixed display size of 255 is assumed because a Java class carries no length; a
			// String parameter thus gets (255 + 1) * 2 = 512 bytes.
			param.fieldSize = ResultSetReader.GetNBytesInField(vt, 255, ResultSetReader.IsBinarySQLType(sqlType));

			int atr = 0;
			boolean nullable = false;
			// Among the primitive names GetJavaSQLType recognises, only char maps to a string
			// type, so bit 0x10 is set only for char parameters.
			if (vt == ValueType.string) {
				atr |= 2;
				if (isPrim) {
					atr |= 0x10;
				}
			} else if (vt == ValueType.number && sqlType == java.sql.Types.FLOAT) {
				// float parameters are flagged as single precision
				atr |= 8;
			}
			// Wrapper and reference types such as Integer get bit 4 and isNullable true; primitive
			// int gets neither.
			if (!isPrim) {
				// non-primitive parameter types accept null
				atr |= 4;
				nullable = true;
			}
			param.m_Attributes = atr;
			param.isNullable = nullable;

			param.parameterDirection = ParameterDirection.input; // Java
																	// reflection
																	// can't
																	// tell us
																	// anything
																	// else.

			param.m_Properties = new HashMap<>();
			// The class name stored here is what ConvertParameterInfoToArgumentList reads back to
			// pick the Java type passed to GetRealValue.
			CrystalValue cv = StringValue.fromString(clss.getName());
			param.m_Properties.put("Java Type", cv);

			params.add(param);
		}
		return params;
	}

	// Translate a Java type name and get the JDBC type code that most closely maps it
	static public int GetJavaSQLType(String clsNm) {
		// Names are compared exactly, so only the listed primitive and wrapper names match; any
		// other class keeps Types.NULL, which GetBestValueTypeForSQLType turns into string.
		int typeCode = java.sql.Types.NULL;
		if (clsNm.compareTo("int") == 0 || clsNm.compareTo("java.lang.Integer") == 0) {
			typeCode = java.sql.Types.INTEGER;
		} else if (clsNm.compareTo("double") == 0 || clsNm.compareTo("java.lang.Double") == 0) {
			typeCode = java.sql.Types.DOUBLE;
		} else if (clsNm.compareTo("byte") == 0 || clsNm.compareTo("java.lang.Byte") == 0) {
			typeCode = java.sql.Types.TINYINT;
		} else if (clsNm.compareTo("short") == 0 || clsNm.compareTo("java.lang.Short") == 0) {
			typeCode = java.sql.Types.SMALLINT;
		} else if (clsNm.compareTo("long") == 0 || clsNm.compareTo("java.lang.Long") == 0) {
			typeCode = java.sql.Types.BIGINT;
		} else if (clsNm.compareTo("float") == 0 || clsNm.compareTo("java.lang.Float") == 0) {
			typeCode = java.sql.Types.FLOAT;
		} else if (clsNm.compareTo("java.math.BigDecimal") == 0) {
			typeCode = java.sql.Types.DECIMAL;
		} else if (clsNm.compareTo("boolean") == 0 || clsNm.compareTo("java.lang.Boolean") == 0) {
			typeCode = java.sql.Types.BOOLEAN;
		} else if (clsNm.compareTo("java.sql.Timestamp") == 0) {
			typeCode = java.sql.Types.TIMESTAMP;
		} else if (clsNm.compareTo("java.sql.Date") == 0) {
			typeCode = java.sql.Types.DATE;
		} else if (clsNm.compareTo("java.sql.Time") == 0) {
			typeCode = java.sql.Types.TIME;
		} else if (clsNm.compareTo("java.lang.String") == 0) {
			typeCode = java.sql.Types.VARCHAR;
		} else if (clsNm.compareTo("char") == 0) {
			typeCode = java.sql.Types.CHAR;
		}
		return typeCode;
	}

	// Convert a CrystalValue Java object value
	static public Object GetRealValue(com.dranetor.reports.common.value.CrystalValue v, String tyNm) {
		Object obj = null;
		// The value's numeric flag picks the branch, and the cast to NumberValue or another
		// subtype assumes the value matches the type name; an unmatched name leaves the result
		// null.
		if (v.getValueType().isNumeric()) {
			NumberValue dv = (NumberValue) v;
			if (tyNm.compareTo("int") == 0 || tyNm.compareTo("java.lang.Integer") == 0) {
				obj = new Integer(dv.getInt());
			} else if (tyNm.compareTo("double") == 0 || tyNm.compareTo("java.lang.Double") == 0) {
				obj = new Double(dv.getDouble());
			} else if (tyNm.compareTo("byte") == 0 || tyNm.compareTo("java.lang.Byte") == 0) {
				// Narrowing through Integer keeps only the low bits: 300 becomes the byte 44, and
				// 70000 in the short branch becomes 4464.
				Integer ic = new Integer(dv.getInt());
				obj = new Byte(ic.byteValue());
			} else if (tyNm.compareTo("short") == 0 || tyNm.compareTo("java.lang.Short") == 0) {
				Integer ic = new Integer(dv.getInt());
				obj = new Short(ic.shortValue());
			} else if (tyNm.compareTo("long") == 0 || tyNm.compareTo("java.lang.Long") == 0) {
				obj = new Long(dv.getLong());
			} else if (tyNm.compareTo("float") == 0 || tyNm.compareTo("java.lang.Float") == 0) {
				obj = new Float(dv.getDouble());
			} else if (tyNm.compareTo("java.math.BigDecimal") == 0) {
				// The BigDecimal is built from a double, so a decimal such as 0.1 carries its
				// binary approximation rather than an exact decimal.
				obj = new BigDecimal(dv.getDouble());
			}
		} else {
			// Non-numeric values are matched by Java type name alone; a boolean value with a
			// String type name would fail the StringValue cast.
			if (tyNm.compareTo("boolean") == 0 || tyNm.compareTo("java.lang.Boolean") == 0) {
				BooleanValue bv = (BooleanValue) v;
				obj = new Boolean(bv.getBoolean());
			} else if (tyNm.compareTo("java.sql.Timestamp") == 0) {
				DateTimeValue dtv = (DateTimeValue) v;
				obj = new Timestamp(CrystalDateTimeInMilliseconds(dtv));
			} else if (tyNm.compareTo("java.sql.Date") == 0) {
				DateValue dv = (DateValue) v;
				obj = new java.sql.Date(CrystalDateInMilliseconds(dv));
			} else if (tyNm.compareTo("java.sql.Time") == 0) {
				TimeValue tv = (TimeValue) v;
				obj = new Time(CrystalTimeInMilliseconds(tv));
			} else if (tyNm.compareTo("java.lang.String") == 0) {
				StringValue sv = (StringValue) v;
				obj = new String(sv.getString());
			} else if (tyNm.compareTo("char") == 0) {
				// A char parameter takes only the first character of the string; an empty string
				// makes charAt throw.
				StringValue sv = (StringValue) v;
				String s = sv.getString();
				obj = new Character(s.charAt(0));
			}
		}
		return obj;
	}

	// Get Crystal date value as milliseconds
	static public long CrystalDateInMilliseconds(DateValue date) {
		// clear() zeroes every field, so the result is local midnight in the default time zone for
		// the given date.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months start at 0, so month 3 from the DateValue becomes index 2.
		cal.set(date.getYear(), date.getMonth() - 1, date.getDay());
		return cal.getTimeInMillis();
	}

	// Get Crystal time+date value as milliseconds
	static public long CrystalDateTimeInMilliseconds(DateTimeValue dtv) {
		DateValue dv = dtv.getDateValue();
		TimeValue tv = dtv.getTimeValue();
		// Adds the date's local-midnight millis to the time-of-day millis, for example midnight
		// plus 3,600,000 ms gives 01:00 that day.
		return CrystalDateInMilliseconds(dv) + CrystalTimeInMilliseconds(tv);
	}

	// Get Crystal time value as milliseconds
	static public long CrystalTimeInMilliseconds(TimeValue time) {
		long nsec = time.getTimeInNs();
		// Integer division truncates below a millisecond: 3,600,000,999,999 ns gives 3,600,000 ms.
		return (nsec / 1000000);
	}

	static public List<Object> ConvertParameterInfoToArgumentList(List<ParameterInfo> params) {
		// A null or empty list gives an empty argument list, and arguments keep the parameters'
		// order.
		List<Object> list = new ArrayList<Object>();
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); ++i) {
				Object objValue = null;
				// Each parameter must carry the "Java Type" property that GetParameters stores, or
				// the toString call below fails.
				Object jt = params.get(i).m_Properties.get("Java Type");
				String tyNm = jt.toString();
				// strip the s(...) wrapper from the string form
				if (tyNm != null) {
					if (tyNm.startsWith("s(")) {
						if (tyNm.endsWith(")")) {
							tyNm = tyNm.substring(2, (tyNm.length() - 1));
						}
					}
				}
				// currentValue must already hold a CrystalValue of the matching kind; GetRealValue
				// returns null for type names it does not handle, and that null is added as the
				// argument.
				objValue = GetRealValue(params.get(i).currentValue, tyNm);
				list.add(objValue);
			}
		}
		return list;
	}

	/**
	 * Adjusts the SQLDataType for a particular vendor, and sometimes basing off
	 * type name.
	 * 
	 * @param sqlType
	 * @param sqlTypeName
	 * @param sqlPrecision
	 * @param serverDriverType
	 */
	static public int GetAdjustedSQLDataType(int sqlType, String sqlTypeName, int sqlPrecision, ServerDriverType serverDriverType) {

		// Only the first matching driver branch runs, and each branch rewrites the code once, so a
		// rewritten code is never adjusted a second time.
		if (serverDriverType.isSQLServer()) {
			if (sqlType == java.sql.Types.BINARY) // TIMESTAMP comes back as BINARY
			{
				if (sqlTypeName.equalsIgnoreCase("TIMESTAMP")) {
					sqlType = java.sql.Types.VARCHAR;
				}
			} else if (sqlType == java.sql.Types.REAL) // REAL -> FLOAT
			{

				sqlType = java.sql.Types.FLOAT;

			} else if (sqlType == java.sql.Types.FLOAT) // FLOAT -> DOUBLE
			{

				sqlType = java.sql.Types.DOUBLE;

			}
		}

		else if (serverDriverType.isMySQL()) {
			// In the isMySQL() branch several codes are widened one step: SMALLINT to INTEGER,
			// INTEGER to BIGINT and BIGINT to DOUBLE.
			if (sqlType == java.sql.Types.BINARY) {
				if (sqlTypeName.equalsIgnoreCase("TIMESTAMP")) {
					sqlType = java.sql.Types.VARCHAR;
				} else if (sqlTypeName.equalsIgnoreCase("TINYBLOB")) {
					sqlType = java.sql.Types.BLOB;
				}
			} else if (sqlType == java.sql.Types.REAL) {
				sqlType = java.sql.Types.FLOAT;
			} else if (sqlType == java.sql.Types.FLOAT) {
				sqlType = java.sql.Types.DOUBLE;
			} else if (sqlType == java.sql.Types.DATE) {
				if (sqlTypeName.equalsIgnoreCase("YEAR")) {
					sqlType = java.sql.Types.NUMERIC;
				}
			} else if (sqlType == java.sql.Types.SMALLINT) {
				sqlType = java.sql.Types.INTEGER;
			} else if (sqlType == java.sql.Types.INTEGER) {
				// Only "int", "mediumint" and "mediumint unsigned" stay INTEGER; for example "int
				// unsigned" reported as INTEGER becomes BIGINT.
				if (!sqlTypeName.equalsIgnoreCase("int") && !sqlTypeName.equalsIgnoreCase("mediumint") && !sqlTypeName.equalsIgnoreCase("mediumint unsigned")) {
					sqlType = java.sql.Types.BIGINT;
				}
			} else if (sqlType == java.sql.Types.VARBINARY) {
				sqlType = java.sql.Types.BLOB;
			} else if (sqlType == java.sql.Types.BIGINT) {
				sqlType = java.sql.Types.DOUBLE;
			} else if (sqlType == java.sql.Types.OTHER) {
				// Codes reported as OTHER are resolved by type name; an unsigned BIGINT name maps
				// to BIGINT here, which readColumnValue reads as a double when the column is
				// unsigned.
				if (sqlTypeName.equalsIgnoreCase("float unsigned")) {
					sqlType = java.sql.Types.DOUBLE;
				} else if (sqlTypeName.equalsIgnoreCase("double unsigned")) {
					sqlType = java.sql.Types.DOUBLE;
				} else if (sqlTypeName.equalsIgnoreCase("longtext")) {
					sqlType = java.sql.Types.LONGVARCHAR;
				} else if (sqlTypeName.equalsIgnoreCase("bigint unsigned")) {
					sqlType = java.sql.Types.BIGINT;
				} else if (sqlTypeName.equalsIgnoreCase("int unsigned")) {
					sqlType = java.sql.Types.BIGINT;
				} else if (sqlTypeName.equalsIgnoreCase("mediumint unsigned")) {
					sqlType = java.sql.Types.INTEGER;
				} else if (sqlTypeName.equalsIgnoreCase("smallint unsigned")) {
					sqlType = java.sql.Types.INTEGER;
				} else if (sqlTypeName.equalsIgnoreCase("tinyint unsigned")) {
					sqlType = java.sql.Types.TINYINT;
				} else if (sqlTypeName.equalsIgnoreCase("decimal unsigned")) {
					sqlType = java.sql.Types.DECIMAL;
				} else if (sqlTypeName.equalsIgnoreCase("float unsigned unsigned")) {
					sqlType = java.sql.Types.DOUBLE;
				} else if (sqlTypeName.equalsIgnoreCase("double unsigned unsigned")) {
					sqlType = java.sql.Types.DOUBLE;
				}
			}

		} else if (serverDriverType.isOracle()) {
			// The three driver codes map straight to TIMESTAMP, so readColumnValue reads them
			// through its TIMESTAMP case.
			if (sqlType == oracleTimestampTzCode || sqlType == oracleTimestampTzAltCode || sqlType == oracleLocalTimestampTzCode) {
				sqlType = java.sql.Types.TIMESTAMP;
			} else if (sqlType == java.sql.Types.OTHER) {
				if (sqlTypeName.equalsIgnoreCase("NCHAR")) {
					sqlType = java.sql.Types.CHAR;
				} else if (sqlTypeName.equalsIgnoreCase("NVARCHAR2")) {
					sqlType = java.sql.Types.VARCHAR;
				} else if (sqlTypeName.equalsIgnoreCase("BLOB")) {
					sqlType = java.sql.Types.BLOB;
				} else if (sqlTypeName.equalsIgnoreCase("CLOB") || sqlTypeName.equals("NCLOB")) {
					sqlType = java.sql.Types.CLOB;
				} else if (sqlTypeName.equalsIgnoreCase("FLOAT")) {
					sqlType = java.sql.Types.NUMERIC;
				} else if (sqlTypeName.equalsIgnoreCase("ROWID")) {
					sqlType = java.sql.Types.VARCHAR;
				} else if (sqlTypeName.equalsIgnoreCase("UROWID")) {
					sqlType = java.sql.Types.CLOB;
				} else if ((sqlTypeName.length() >= 9) && (sqlTypeName.substring(0, 9).equalsIgnoreCase("TIMESTAMP"))) {
					sqlType = java.sql.Types.TIMESTAMP;
				} else if (sqlTypeName.equalsIgnoreCase("REF CURSOR")) {
					sqlType = java.sql.Types.REF;
				}
			} else if (sqlType == java.sql.Types.DECIMAL) {
				// Because only one rewrite happens, DECIMAL ends as NUMERIC while a reported
				// NUMERIC ends as FLOAT.
				sqlType = java.sql.Types.NUMERIC;
			} else if (sqlType == java.sql.Types.NUMERIC) {
				sqlType = java.sql.Types.FLOAT;
			} else if (sqlType == java.sql.Types.TIMESTAMP) {
				// convert to date; readColumnValue reads the time part back
				sqlType = java.sql.Types.DATE;
			}
		} else if (serverDriverType.isIBMDB2()) {
			// Here only Types.NULL is resolved, by type name, to CHAR or TIMESTAMP; every other
			// code is returned as is.
			if (sqlType == java.sql.Types.NULL) {
				if (sqlTypeName.equalsIgnoreCase("CHAR"))
					sqlType = java.sql.Types.CHAR;
				else if (sqlTypeName.equalsIgnoreCase("TIMESTAMP"))
					sqlType = java.sql.Types.TIMESTAMP;
			}

		} else if (serverDriverType.isInformix()) {
			if (sqlType == java.sql.Types.REAL) {
				sqlType = java.sql.Types.FLOAT;
			} else if (sqlType == java.sql.Types.FLOAT) {
				sqlType = java.sql.Types.DOUBLE;
			} else if (sqlType == java.sql.Types.SMALLINT) {
				sqlType = java.sql.Types.INTEGER;
			} else if (sqlType == java.sql.Types.INTEGER) {
				if (!sqlTypeName.equalsIgnoreCase("int") && !sqlTypeName.equalsIgnoreCase("integer")) {
					sqlType = java.sql.Types.BIGINT;
				}
			} else if (sqlType == java.sql.Types.BIGINT) {
				sqlType = java.sql.Types.DOUBLE;
			} else if (sqlType == java.sql.Types.TIMESTAMP) {
				// Only the two qualifier values change the code; any other precision leaves it
				// TIMESTAMP.
				if (sqlPrecision == informixTimeQualifier) {
					sqlType = java.sql.Types.TIME;
				} else if (sqlPrecision == informixDateQualifier) {
					sqlType = java.sql.Types.DATE;
				}
			}
		} else if (serverDriverType.isNetezza()) {
			// Netezza
			if (sqlTypeName.equalsIgnoreCase("NVARCHAR")) {
				sqlType = java.sql.Types.VARCHAR;
			} else if (sqlTypeName.equalsIgnoreCase("NCHAR")) {
				sqlType = java.sql.Types.CHAR;
			}
		} else {
			// The fallback applies only to ServerDriverType.UNKNOWN; any other unmatched driver
			// type leaves the code as is.
			if (serverDriverType == ServerDriverType.UNKNOWN) {
				if (sqlTypeName.equalsIgnoreCase("UNIVARCHAR")) {
					sqlType = java.sql.Types.VARCHAR;
				}
			}
		}

		return sqlType;

	}

	/**
	 * Binds a field by name or ordinal.
	 */
	static public Object bindToField(ServerDriverType serverDriverType, CrystalResultSet rs, FieldBindingInfo binding) throws DBException {
		// The returned RSBindingHandle is what readColumnValue expects as its handle, so a column
		// must be bound here before its values are read.
		try {
			CrystalResultSetMetaData rsmd = rs.getMetaData();
			if (binding.bindByName) {
				// walk through columns to get match by name
				int nj = 0;
				// Name matching counts matches from 0: with occurrence 1 and two columns named
				// "ID", the second one is bound.
				int nCols = rsmd.getColumnCount();

				for (int col = 1; col <= nCols; col++) {
					String colName = rsmd.getColumnName(col);
					if (serverDriverType.isHana()) {
						colName = rsmd.getColumnLabel(col);
					}
					// The comparison honours binding.caseSensitive, and for isHana() it uses the
					// column label, as GetFieldsFromResultSetMetaData does.
					if ((binding.caseSensitive) ? (colName.equals(binding.fieldName)) : (colName.equalsIgnoreCase(binding.fieldName))) {
						// might have to skip some matching names to get the
						// occurance we want
						if (nj == binding.occurrence) {
							// save a ref to the column
							return new RSBindingHandle(col, rsmd.getColumnType(col), rsmd.getColumnTypeName(col), rsmd.getColumnDisplaySize(col), serverDriverType,
									binding.bindType);
						} else {
							// The counter grows only on name matches, so non-matching columns
							// between duplicates do not affect which occurrence is picked.
							nj++;
						}
					}
				}
				// the name not found
				return null;
			} else {
				// get the column type for this column
				int col = binding.fieldOrdinal;
				// The ordinal is used without a range check; an invalid column index makes the
				// driver throw, which surfaces as the DBException below.
				return new RSBindingHandle(col, rsmd.getColumnType(col), rsmd.getColumnTypeName(col), rsmd.getColumnDisplaySize(col), serverDriverType, binding.bindType);
			}
		} // wrap SQL exceptions
		catch (SQLException sx) {
			// Every SQLException is wrapped in one generic DBException that keeps the original as
			// its cause.
			throw new DBException("RCICRC99999999", "",
					JDBInterfaceResources.getFactory(),
					"UnexpectedJDBInterfaceError",
					sx);
		}
	}

	/**
	 * Extracts data from an already bound field.
	 */
	static public CrystalValue readColumnValue(ServerDriverType serverDriverType, CrystalResultSet rs, Object handle) throws DBException {

		// Each case leaves val null for SQL NULL or unreadable data; wasNull() is only valid right
		// after a getter, so each check follows its own read.
		CrystalValue val = null;
		try {
			RSBindingHandle bdg = (RSBindingHandle) handle;
			int colIndex = bdg.bindingIndex;
			int sqlType = bdg.dataType;
			Object obj = null;

			// The switch uses the type code stored in the binding, not the code from the current
			// metadata, so for isOracle() a TIMESTAMP column is read in the DATE case once
			// GetAdjustedSQLDataType has rewritten it.
			switch (sqlType) {
			case ExtendedSQLTypes.ORACLE_BFILE: {
				// Oracle BFILE is read through reflection on the Oracle result set
				try {
					// The class walk stops at the first class whose name ends with
					// "OracleResultSet", or at Object, where getMethod fails and the catch below
					// yields null.
					Class<?> oxsClass = rs.getClass();
					while (oxsClass.getSuperclass() != null) {
						if (oxsClass.getName().endsWith("OracleResultSet")) {
							break;
						}
						oxsClass = oxsClass.getSuperclass();
					}
					Method m = null;
					// All BFILE access goes through reflection, so this code needs no compile-time
					// driver classes.
					m = oxsClass.getMethod("getBFILE", new Class[] { int.class });
					obj = m.invoke(rs, new Object[] { new Integer(colIndex) });
					if (obj != null) {
						Class<?> cc = obj.getClass();
						// The file is opened before its stream is requested and closed after the
						// bytes are copied into the array.
						cc.getMethod("openFile", new Class<?>[0]).invoke(obj, new Object[0]);
						final InputStream is = (InputStream) cc.getMethod("getBinaryStream", new Class<?>[0]).invoke(obj, new Object[0]);
						if (is != null) {
							// The array is sized from the BFILE length reflected as Long and cut
							// to int. It is read until full or the stream ends.
							byte[] ba = new byte[((Long) cc.getMethod("length", new Class<?>[0]).invoke(obj, new Object[0])).intValue()];
							readFully(is, ba);
							val = BinaryValue.fromByteArray(ba);
							is.close();
							cc.getMethod("closeFile", new Class<?>[0]).invoke(obj, new Object[0]);
						}
					}
					// Any failure in the reflective calls, the casts or the read is caught as
					// Throwable and gives null rather than an exception.
					if (obj == null) {
						val = null;
					}
				} catch (Throwable e) {
					val = null;
				}
			}
				break;
			case java.sql.Types.NULL: {
				val = null;
				break;
			}
			case java.sql.Types.ARRAY: {
				// Only for isPostgreSQL() is an ARRAY read with getArray; otherwise control falls
				// through into the getObject cases below.
				if (serverDriverType.isPostgreSQL()) {
					// Stuff like the Postgres "lists"
					val = StringValue.fromString(rs.getArray(colIndex).toString());
					break;
				}
			}
				// otherwise read as an object
			case java.sql.Types.DATALINK:
			case java.sql.Types.OTHER:
			case java.sql.Types.JAVA_OBJECT:
			case java.sql.Types.DISTINCT:
			case java.sql.Types.STRUCT:
			case java.sql.Types.REF: {
				// Values of these types become the driver object's toString() text, so the form
				// depends on the driver's class.
				obj = rs.getObject(colIndex);
				if (obj == null) {
					val = null;
				} else {
					// by default treat other as string values
					val = StringValue.fromString(obj.toString());
				}
				break;
			}
			case java.sql.Types.LONGVARBINARY: // LOB
			{
				// A null stream means SQL NULL; otherwise the data is read in 2048-byte blocks, as
				// the length is not known beforehand.
				InputStream is = rs.getBinaryStream(colIndex);

				if (is == null) {
					// no data
					val = null;
					break;
				}

				// Example: a 5000-byte stream gives blocks of 2048, 2048 and 904 bytes, nTotal is
				// 904, and the final array holds 904 + 2 * 2048 = 5000 bytes.
				byte[] ba = new byte[2048];
				Vector<byte[]> vba = new Vector<byte[]>();
				int nTotal = 0;
				try {
					int nRead = readFully(is, ba);
					while (nRead > 0) {
						// Each 2048-byte block is filled before it is added unless the stream ends,
						// and nTotal keeps only the count from the latest read. Assembly assumes
						// every block except the last is exactly 2048 bytes.
						vba.add(ba);
						nTotal = nRead;
						ba = new byte[2048];
						nRead = readFully(is, ba);
					}
				} catch (IOException iox) {
					val = null;
					break;
				}

				// if we have zero blocks, we have no data
				if (vba.size() == 0) {
					// A stream that returns no bytes gives null, not an empty BinaryValue.
					val = null;
					break;
				}

				// assemble into one block
				ba = new byte[nTotal + ((vba.size() - 1) * 2048)];
				int base = 0;
				for (int i = 0; i < vba.size() - 1; i++) {
					System.arraycopy(vba.elementAt(i), 0, ba, base,
							2048);
					base += 2048;
				}

				byte[] fba = vba.elementAt(vba.size() - 1);
				System.arraycopy(fba, 0, ba, base, nTotal);

				val = BinaryValue.fromByteArray(ba);

			}
				break;
			case java.sql.Types.VARBINARY:
			case java.sql.Types.BINARY: {
				final ValueType vt = bdg.valueType;
				// Value 11 is the string type, matching GetBestValueTypeForSQLType's mapping of
				// BINARY and VARBINARY, so such columns come back as text.
				if (vt.value() == 11) {
					// bound as a string
					String s = rs.getString(colIndex);
					val = StringValue.fromString(s);
				} else {
					byte ba[] = rs.getBytes(colIndex);
					val = BinaryValue.fromByteArray(ba);
				}
				// wasNull() is checked after either getter, so SQL NULL gives null whichever way
				// the column was read.
				if (rs.wasNull()) {
					val = null;
				}
				break;
			}
			// The character-stream branch stops when read() returns 0 or -1, so an empty non-null
			// stream yields an empty StringValue, not null.
			case java.sql.Types.LONGVARCHAR:
				// IBM DB2 is read as an ASCII stream, others as a character stream
				if (!serverDriverType.isIBMDB2()) {
					try {
						Reader r = rs.getCharacterStream(colIndex);

						if (r == null) {
							// no data
							val = null;
							break;
						}
						StringBuffer sb = new StringBuffer();

						char[] ca = new char[2048];
						int nRead = r.read(ca);
						while (nRead > 0) {
							String s = new String(ca, 0, nRead);
							sb.append(s);
							nRead = r.read(ca);
						}
						String sx = sb.toString();
						val = StringValue.fromString(sx);
					} catch (IOException iox) {
						val = null;
						break;
					}
				} else {
					try {
						InputStream is = rs.getAsciiStream(colIndex);

						if (is == null) {
							// no data
							val = null;
							break;
						}
						StringBuffer sb = new StringBuffer();

						byte[] ba = new byte[2048];
						int nRead = is.read(ba);
						while (nRead > 0) {
							// Bytes from the ASCII stream are decoded with the platform default
							// charset, 2048 at a time.
							String s = new String(ba, 0, nRead);
							sb.append(s);
							nRead = is.read(ba);
						}
						String sx = sb.toString();
						val = StringValue.fromString(sx);
					} catch (Exception iox) {
						val = null;
						break;
					}
				}
				break;
			case java.sql.Types.CLOB: {
				Clob c = rs.getClob(colIndex);
				// Both wasNull() and a null Clob are treated as SQL NULL.
				if (rs.wasNull() || c == null) {
					val = null;
					break;
				}
				int nch = (int) c.length();
				// A CLOB of zero length gives null, unlike an empty LONGVARCHAR, which gives an
				// empty string; the length is cast to int to size the buffer.
				if (nch <= 0) {
					val = null;
					break;
				}
				char[] ca = null;
				Reader r;
				try {
					r = c.getCharacterStream();
				} catch (Exception x) {
					// fall back to the ASCII stream
					try {
						// When the character stream cannot be obtained the ASCII stream is read
						// instead, and the break inside the catch leaves the switch without
						// running the Reader path.
						InputStream is = c.getAsciiStream();
						if (is == null) {
							val = null;
							break;
						}
						// The ASCII fallback buffer is twice the character count. Only the bytes
						// read from the stream make up the string.
						byte[] ba = new byte[nch * 2];
						int nbRead = readFully(is, ba);
						val = StringValue.fromString(new String(ba, 0, nbRead));
					} catch (Exception iox) {
						val = null;
					}
					break;
				}
				if (r == null) {
					val = null;
					break;
				}
				// The buffer holds exactly the reported length, so nothing beyond that many
				// characters is read.
				ca = new char[nch];
				int nChRead = 0;
				try {
					// A buffer of exactly nch characters is read until full or the stream ends,
					// and only the characters read are used.
					nChRead = readFully(r, ca);
				} catch (IOException iox) {
					val = null;
					break;
				}
				val = StringValue.fromString(String.copyValueOf(ca, 0, nChRead));
			}
				break;

			case java.sql.Types.VARCHAR:
			case java.sql.Types.CHAR: {
				String str = rs.getString(colIndex);

				if (rs.wasNull()) {
					val = null;
					break;
				}

				// For isMySQL() a column wider than 65535 whose value is shorter than 65535 has
				// surrounding whitespace trimmed; for example " abc " becomes "abc".
				if (serverDriverType.isMySQL() && rs.getMetaData().getColumnDisplaySize(colIndex) > 65535 && str.length() < 65535) {
					str = str.trim();
				}

				val = StringValue.fromString(str);
			}
				break;

				/********************************************************** NUMBERS ********************************************************/
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC: {
				CrystalResultSetMetaData ResultSetMetaData = rs.getMetaData();
				BigDecimal bd = rs.getBigDecimal(colIndex);
				if (rs.wasNull()) {
					val = null;
					break;
				}
				// scale by 100 for the scaled double value
				double dbl = bd.movePointRight(2).doubleValue();
				// The scaled double is the value times 100: 12.345 becomes 1234.5 after
				// movePointRight(2).
				val = NumberValue.fromScaledDouble(dbl);
				// The money-type test is an else-if, so an isOracle() column with scale 0 never
				// becomes a CurrencyValue.
				if (serverDriverType.isOracle() && ResultSetMetaData.getScale(colIndex) == 0) {
					// check to see if we have EXTRACT(HOUR FROM
					// CURRENT_TIMESTAMP), if we do then adjust the hour
					// by the local offset to GMT
					if (rs.getMetaData().getColumnName(colIndex).toUpperCase().indexOf("(EXTRACT(HOURFROM(CURRENT_TIMESTAMP)))") != -1) {
						// When the column name contains the EXTRACT hour text, the scaled number
						// is replaced by the hour shifted by the current local offset to GMT.
						java.util.Calendar thisCal = new java.util.GregorianCalendar();

						// calculate local offset to GMT time.

						long nowTimeValue = thisCal.getTimeInMillis();
						java.util.TimeZone local = thisCal.getTimeZone();
						int localOffSetToGMT = local.getOffset(nowTimeValue);

						// A fixed calendar date lets the hour wrap past midnight: hour 22 with
						// offset +3 h gives 1, and hour 23 with offset -5 h gives 18.
						java.util.Calendar hourFromCurrentTimeStamp = new java.util.GregorianCalendar(2003, 0, 1, rs.getInt(colIndex), 0);
						// Dividing the offset in ms by 3,600,000 keeps only whole hours: a +5:30
						// offset (19,800,000 ms) adds 5 hours.
						hourFromCurrentTimeStamp.add(Calendar.HOUR_OF_DAY, localOffSetToGMT / (1000 * 60 * 60)); // 1000ms
																													// *
																													// 60s
																													// *
																													// 60m
						int adjustedHour = hourFromCurrentTimeStamp.get(Calendar.HOUR_OF_DAY);
						val = NumberValue.fromLong(adjustedHour);
					}
				} else if (ResultSetMetaData.getColumnTypeName(colIndex).equalsIgnoreCase("MONEY") || ResultSetMetaData.getColumnTypeName(colIndex).equalsIgnoreCase("SMALLMONEY")) {

					// MONEY and SMALLMONEY columns keep the same scaled double but become a
					// CurrencyValue instead of a NumberValue.
					val = CurrencyValue.fromScaledDouble(dbl);
				}
			}
				break;

			case java.sql.Types.INTEGER: {
				// Reading as long lets unsigned 32-bit values above Integer.MAX_VALUE pass through
				// unchanged.
				long rtnVal = rs.getLong(colIndex);
				if (rs.wasNull()) {
					val = null;
					break;
				}
				if (bdg.valueType == ValueType.int32u) {
					if (rtnVal < 0L) {
						// A negative value bound as int32u is masked to its unsigned form: -1
						// becomes 4294967295.
						rtnVal &= 0x00000000FFFFFFFFL;
					}
				}
				val = NumberValue.fromLong(rtnVal);
			}
				break;
			case java.sql.Types.BIGINT: {
				// Signedness from the metadata chooses getLong for signed columns and getDouble
				// for unsigned ones, which can exceed Long.MAX_VALUE.
				boolean bSigned = rs.getMetaData().isSigned(colIndex);

				if (bSigned) {
					long rtnVal64 = rs.getLong(colIndex);
					if (rs.wasNull()) {
						val = null;
						break;
					}
					if (bdg.valueType == ValueType.int64u) {
						if (rtnVal64 < 0L) {
							// reinterpret the value as unsigned 64 bit
							double dblTmp = (rtnVal64 + 18446744073709551616.0d);

							// Adding 2^64 maps a negative long to its unsigned value: -1 becomes
							// about 1.8446744073709552E19 as a double.
							val = NumberValue.fromDouble(dblTmp);

							break;
						}
					}

					val = NumberValue.fromLong(rtnVal64);
				} else {
					// The same 2^64 shift is applied when a driver returns a negative double for
					// an int64u binding.
					double rtnValD = rs.getDouble(colIndex);
					if (rs.wasNull()) {
						val = null;
						break;
					}
					if (bdg.valueType == ValueType.int64u) {
						if (rtnValD < 0.0d) {
							// reinterpret the value as unsigned 64 bit
							rtnValD = rtnValD + 18446744073709551616.0d;
						}
					}
					val = NumberValue.fromDouble(rtnValD);
				}
			}
				break;
			case java.sql.Types.SMALLINT: {
				boolean bSigned = false;
				long rtnVal = 0;

				// Signed columns are read with getShort; unsigned ones use getLong so values up to
				// 65535 fit.
				bSigned = rs.getMetaData().isSigned(colIndex);

				if (bSigned) {
					rtnVal = (long) rs.getShort(colIndex);
				} else {
					rtnVal = rs.getLong(colIndex);
				}

				if (rs.wasNull()) {
					val = null;
					break;
				}
				if (bdg.valueType == ValueType.int16u) {
					if (rtnVal < 0) {
						// Masking with 0xFFFF turns a negative int16u value into its unsigned
						// form: -1 becomes 65535.
						rtnVal &= 0x0000FFFFL;
					}
				}
				val = NumberValue.fromLong(rtnVal);
			}
				break;
			case java.sql.Types.TINYINT: {
				// getShort is used so TINYINT values from 0 to 255 fit without overflow.
				long rtnVal = (long) rs.getShort(colIndex);

				if (rs.wasNull()) {
					val = null;
					break;
				}
				if (bdg.valueType == ValueType.int8u) {
					if (rtnVal < 0) {
						// Masking with 0xFF turns a negative int8u value into its unsigned form:
						// -1 becomes 255.
						rtnVal &= 0x000000FFL;
					}
				}
				val = NumberValue.fromLong(rtnVal);
			}
				break;
			case java.sql.Types.BIT: {
				// BIT and BOOLEAN are read the same way, both as BooleanValue.
				boolean rtnVal = rs.getBoolean(colIndex);

				if (rs.wasNull()) {
					val = null;
					break;
				}

				val = BooleanValue.fromBoolean(rtnVal);
			}
				break;
			case java.sql.Types.BOOLEAN: {
				boolean rtnVal = rs.getBoolean(colIndex);

				if (rs.wasNull()) {
					val = null;
					break;
				}

				val = BooleanValue.fromBoolean(rtnVal);
			}
				break;
			case java.sql.Types.REAL:
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE: {
				// REAL, FLOAT and DOUBLE are all read with getDouble.
				double rtnVal = rs.getDouble(colIndex);

				if (rs.wasNull()) {
					val = null;
					break;
				}

				// limit large floating point numbers
				if (Double.isInfinite(rtnVal * 100.0d)) {
					// Values whose product with 100 overflows are clamped: 1e307 * 100 is
					// infinite, so the result becomes the scaled double Double.MAX_VALUE with the
					// original sign.
					if (rtnVal > 0) {
						val = NumberValue.fromScaledDouble(Double.MAX_VALUE);
					} else {
						val = NumberValue.fromScaledDouble(-Double.MAX_VALUE);
					}
				} else {
					val = NumberValue.fromDouble(rtnVal);
				}
			}
				break;
			case java.sql.Types.BLOB: {
				// A null Blob means SQL NULL; a zero-length Blob gives an empty array, because
				// readFully returns 0 at once for it.
				Blob b = rs.getBlob(colIndex);
				if (b == null) {
					val = null;
					break;
				}
				// The buffer is sized from the BLOB length cut to int and read until full.
				byte[] ba = new byte[(int) b.length()];
				InputStream is = b.getBinaryStream();
				if (is == null) {
					// no data
					val = null;
					break;
				}
				try {
					// The byte count from readFully is not checked, so if the stream ends early
					// the rest of the array stays zero.
					readFully(is, ba);
				}

				catch (IOException iox) {
					val = null;
					break;
				}
				val = BinaryValue.fromByteArray(ba);
			}
				break;
			case java.sql.Types.DATE: {
				Date jdbcDate = null;
				// For isOracle() the DATE case reads a full timestamp and returns a DateTimeValue,
				// not a DateValue.
				if (serverDriverType.isOracle()) {
					Timestamp tsOraTimeStamp = rs.getTimestamp(colIndex);
					if (!rs.wasNull() && tsOraTimeStamp != null) {

						GregorianCalendar oDateTimeCal = new GregorianCalendar();
						oDateTimeCal.setTime(tsOraTimeStamp);

						long newTimeValue = tsOraTimeStamp.getTime();

						if (rs.getMetaData().getColumnName(colIndex).toUpperCase().indexOf("((CURRENT_DATE))") != -1) {
							// adjust for time zone
							long now = oDateTimeCal.getTimeInMillis();
							TimeZone local = oDateTimeCal.getTimeZone();
							int localOffSetToGMT = local.getOffset(now);
							// Only columns whose name contains "((CURRENT_DATE))" are shifted, by
							// the local offset at that instant: with UTC+1 a value of 00:00
							// becomes 01:00.
							newTimeValue += localOffSetToGMT;
						}

						oDateTimeCal.setTimeInMillis(newTimeValue);

						// The date comes from the shifted calendar, and hours, minutes and seconds
						// from the same calendar, so date and time stay consistent.
						DateValue dateVal = DateValue.fromCalendar(oDateTimeCal);

						// keep the time part of the Oracle timestamp
						int nanos = tsOraTimeStamp.getNanos();
						// Nanoseconds come from the Timestamp itself, so fractions below a
						// millisecond are kept.
						int hrs = oDateTimeCal.get(GregorianCalendar.HOUR_OF_DAY);
						int mins = oDateTimeCal.get(GregorianCalendar.MINUTE);
						int secs = oDateTimeCal.get(GregorianCalendar.SECOND);
						TimeValue tv = TimeValue.fromHMSN(hrs, mins, secs, nanos);

						DateTimeValue dtv = DateTimeValue.fromDateAndTimeValues(dateVal, tv);
						val = dtv;
					} else {
						val = null;
						break;
					}
				} else {
					// Other drivers return a plain DateValue taken from a default-time-zone
					// calendar.
					jdbcDate = rs.getDate(colIndex);

					if (rs.wasNull() || jdbcDate == null) {
						// Date was null
						val = null;
						break;
					}

					Calendar cal = Calendar.getInstance();
					cal.setTime(jdbcDate);
					val = DateValue.fromCalendar(cal);
				}
			}
				break;
			case java.sql.Types.TIME: {
				Time t = rs.getTime(colIndex);

				if (rs.wasNull() || t == null) {
					// Time is null
					val = null;
					break;
				}

				// Only the time-of-day fields of the default-time-zone calendar go into the
				// TimeValue.
				Calendar cal = Calendar.getInstance();
				cal.setTime(t);
				val = TimeValue.fromCalendar(cal);
			}
				break;

			case java.sql.Types.TIMESTAMP: {
				Timestamp TS = null;

				// Oracle reads the timestamp with the default calendar
				if (serverDriverType.isOracle()) {
					// For isOracle() the default calendar is passed to getTimestamp explicitly;
					// other drivers use the single-argument form.
					TS = rs.getTimestamp(colIndex, Calendar.getInstance());
				} else {
					TS = rs.getTimestamp(colIndex);
				}

				if (rs.wasNull() || TS == null) {
					// Timestamp was null
					val = null;
					break;
				}

				Calendar cal = Calendar.getInstance();
				cal.setTime(TS);

				// The nanosecond part comes from the Timestamp so precision finer than the
				// calendar's milliseconds is kept.
				int nanos = TS.getNanos();
				int hrs = cal.get(Calendar.HOUR_OF_DAY);
				int mins = cal.get(Calendar.MINUTE);
				int secs = cal.get(Calendar.SECOND);

				// Extract its portions
				DateValue dateVal = DateValue.fromCalendar(cal);
				TimeValue tv = TimeValue.fromHMSN(hrs, mins, secs, nanos);
				DateTimeValue dtv = DateTimeValue.fromDateAndTimeValues(dateVal, tv);
				val = dtv;
			}
				break;

			default:
				try {
					// Codes no case handles are read as strings; an SQLException here gives null
					// instead of the wrapped DBException.
					val = StringValue.fromString(rs.getString(colIndex));
				} catch (SQLException sqx) {
					val = null;
					break;
				}
				if (rs.wasNull()) {
					val = null;
				}
				break;
			}
			// Non-formula values are returned as read; only FormulaValue results are coerced to
			// the binding's ValueType.
			if (val == null || !(val instanceof FormulaValue)) {
				return val;
			}
			return (CrystalValue) (coerceFormulaValue((FormulaValue) val, bdg.valueType));

		} // wrap SQL exceptions
		catch (SQLException sx) {
			// SQLExceptions from any case not caught locally are wrapped in the same generic
			// DBException as in bindToField.
			throw new DBException("RCICRC99999999", "",
					JDBInterfaceResources.getFactory(),
					"UnexpectedJDBInterfaceError",
					sx);
		}
	}

	// Reads until the buffer is full or the stream ends; returns the number of bytes read
	private static int readFully(InputStream is, byte[] ba) throws IOException {
		int off = 0;
		int n;
		// The loop stops when the buffer is full or read returns 0 or -1; a zero-length buffer
		// returns 0 without reading.
		while (off < ba.length && (n = is.read(ba, off, ba.length - off)) > 0) {
			off += n;
		}
		return off;
	}

	// Reads until the buffer is full or the reader ends; returns the number of chars read
	private static int readFully(Reader r, char[] ca) throws IOException {
		int off = 0;
		int n;
		// Same contract as the byte version: the result is the number of chars placed from offset
		// 0, at most ca.length.
		while (off < ca.length && (n = r.read(ca, off, ca.length - off)) > 0) {
			off += n;
		}
		return off;
	}

	// Convert FormulaValues into common data ValueTypes
	static FormulaValue coerceFormulaValue(FormulaValue val, ValueType vt) {
		// Value codes not listed, such as 13 and 14, return the value unchanged.
		switch (vt.value()) {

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
			val = FormulaValue.coerce(val, FormulaValueType.number);
			break;

		// Code 7 alone is coerced to currency, while the other numeric codes become plain numbers.
		case 7:
			val = FormulaValue.coerce(val, FormulaValueType.currency);
			break;

		case 8:
			val = FormulaValue.coerce(val, FormulaValueType.bool);
			break;

		case 9:
			val = FormulaValue.coerce(val, FormulaValueType.date);
			break;

		case 10:
			val = FormulaValue.coerce(val, FormulaValueType.time);
			break;

		case 11:
			val = FormulaValue.coerce(val, FormulaValueType.string);
			break;

		case 15:
			val = FormulaValue.coerce(val, FormulaValueType.dateTime);
			break;
		}
		// The value returned is a new coerced object for the listed codes, or the argument itself
		// otherwise.
		return val;
	}

}

package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.value.ValueType;

/**
 * Fills the type part of a field or parameter description from the JDBC metadata of a column
 * (DATA_TYPE, TYPE_NAME, DECIMAL_DIGITS and COLUMN_SIZE of getColumns/getProcedureColumns).
 */
public final class JDBUtils
{
	private JDBUtils()
	{
	}

	/**
	 * Sets the value type, size, attributes and precision of the field. The name, description
	 * and kind are left to the caller.
	 *
	 * @param info the field or parameter to fill in
	 * @param serverDriverType the driver the metadata comes from
	 * @param sqlType the java.sql.Types code of the column
	 * @param typeName the database's name of the type; a name with UNSIGNED gives an unsigned type
	 * @param decimalDigits the number of decimal digits of the column
	 * @param columnSize the column size, in characters for character columns
	 */
	public static void FillInFieldInfo(FieldInfo info, ServerDriverType serverDriverType, int sqlType,
			String typeName, int decimalDigits, int columnSize)
	{
		ValueType vt = ResultSetReader.GetBestValueTypeForSQLType(sqlType, typeName);
		info.dataType = vt;
		info.fieldSize = ResultSetReader.GetNBytesInField(vt, columnSize, ResultSetReader.IsBinarySQLType(sqlType));
		info.m_Attributes = (vt == ValueType.string) ? (2) : (0);
		info.m_Type = FieldType.Normal;
		info.m_Precision = decimalDigits;
	}
}

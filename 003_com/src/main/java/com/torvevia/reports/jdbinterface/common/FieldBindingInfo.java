package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.value.ValueType;

/**
 * Describes how a field of a query is bound to a column of a result set: by name (the
 * occurrence-th column of that name) or by ordinal.
 */
public class FieldBindingInfo
{
	/// True to bind by name, false to bind by ordinal.
	public boolean bindByName = true;

	/// Name of the column, when binding by name.
	public String fieldName = null;

	/// Whether names are compared with case.
	public boolean caseSensitive = false;

	/// Which of several columns of the same name to bind, starting at 0.
	public int occurrence = 0;

	/// 1-based column index, when binding by ordinal.
	public int fieldOrdinal = 0;

	/// Type of the values to read from the column.
	public ValueType bindType = ValueType.unknown;

	/// Information about the field bound.
	public FieldInfo fieldInfo = null;
}

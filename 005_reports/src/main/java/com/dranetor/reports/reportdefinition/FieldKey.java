package com.dranetor.reports.reportdefinition;

/**
 * A FieldKey allows you to read the value of a field from the cellvalue of its definition.
 */
public interface FieldKey
{

	public com.dranetor.reports.common.value.Value readValue(CellValue field)
		throws FormatException;

	public boolean readBoolean(CellValue field)
		throws FormatException;
	/**
	 * Variants ending in OrDefault take a fallback value of the same type as their result. All
	 * reads may throw FormatException.
	 */
	public boolean readBooleanOrDefault(CellValue field, boolean defaultVal)
		throws FormatException;

	public int readInt(CellValue field)
		throws FormatException;
	public int readIntOrDefault(CellValue field, int defaultVal)
		throws FormatException;

	public double readDouble(CellValue field)
		throws FormatException;
	
	public double readDoubleOrDefault(CellValue field, double defaultVal)
		throws FormatException;
	
	public String readString(CellValue field)
		throws FormatException;

}

/*
 * Writes one scalar report field into a single worksheet cell, which may span several rows and
 * columns. The kind of raw value decides the path. A label cell holding the field's formatted
 * string is written when testValueDisplay() is true, or when a date or time value meets the export
 * option to convert dates to strings. Otherwise the value is stored as a number, and a number
 * format from the field format is applied. Cell format, font and alignment are gathered in the
 * inherited cellFormat and cellValue state before writeCell emits the cell.
 */
package com.dranetor.reports.exporters.excel.formatter.cm;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.exporters.excel.formatter.Excel97ExportFormatter;
import com.dranetor.reports.exporters.excel.formatter.ExcelFieldObjectFormatter;
import com.dranetor.reports.exporters.excel.formatter.ExcelObjectFormatterBase;
import com.dranetor.reports.exporters.excel.libs.biff.WorksheetLocationNotEmptyException;
import com.dranetor.reports.exporters.excel.libs.biff.sst.BIFFString;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCell;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMFieldObject;
import com.priterio.sdk.enums.AlignmentType;

import java.util.Locale;

public final class ExcelCMFieldObjectFormatter extends ExcelFieldObjectFormatter
{

	public ExcelCMFieldObjectFormatter(Excel97ExportFormatter exportFormatter, ILoggerService logger, Locale locale)
	{
		super(exportFormatter, logger, locale);
	}

	/**
	 * Format an ICMFieldObject
	 */
	public void formatFieldObject(ICMFieldObject fieldObject) throws WorksheetLocationNotEmptyException
	{
		CrystalValue value = fieldObject.getRawValue();
		ValueType valueType = value.getValueType();
		// Non-scalar values produce no cell. This check runs before reset(), so the inherited
		// formatting state is left untouched in that case.
		if (!valueType.isScalar())
			return;

		reset();

		// Memo values count as text for the cell-format choice, just as plain strings do.
		boolean isStringField = valueType == ValueType.string || valueType.isMemo();
		boolean isGridField = fieldObject.isInGridObject();

		applyCellFormat(cellFormat, fieldObject.isClipped(), fieldObject.getRotation(), 
			fieldObject.getAdornments(), fieldObject.getBackgroundColour(), fieldObject.canGrow(), 
			fieldObject.isCloseBorder(), new ExcelObjectFormatterBase.CloseBorderInfo(fieldObject.isCloseAtLeft(), fieldObject.isCloseAtRight(), fieldObject.isCloseAtTop(),
			fieldObject.isCloseAtBottom()), new ExcelObjectFormatterBase.ObjectTypeInfo(ExcelObjectFormatterBase.ObjectTypeInfo.ObjectType.fieldObject, isStringField, isGridField));

		applyFont(cellFormat, fieldObject.getFontInfo());
		// A rotation of -90 is passed on as 270, the same angle measured the other way round;
		// other rotations pass through unchanged.
		applyAlignment(fieldObject.getHorizontalAlignment(), AlignmentType.defaultAligned, null, (cellFormat.rotation == -90) ? 270 : cellFormat.rotation);
		// Number is the default type; only the text branches below switch it to a label.
		ExcelCell.CellType cellType = ExcelCell.CellType.NumberCell;
		if ((valueType.isDateOrTime() && (((Excel97ExportFormatter)getExportFormatter()).getOptions().isConvertDateValuesToStrings())) || fieldObject.testValueDisplay())
		{
			cellType = ExcelCell.CellType.LabelCell;
			cellValue.setString(new BIFFString(fieldObject.getStringValue()));
		}
		else
		{
			// Numeric values are stored as a double; the switch then handles the remaining scalar
			// kinds by their type code.
			if (valueType.isNumeric())
				cellValue.setNumber(((NumericValue)value).getDouble());
			switch (valueType.value())
			{
			default:
				break; // noop;
			// Booleans become 1.0 for true and 0.0 for false.
			case 8: // boolean
				double value_x = ((BooleanValue)value).getBoolean() ? 1.0 : 0.0;
				cellValue.setNumber(value_x);
				break;
			// Dates, times and date-times are stored as OLE automation date numbers, so Excel
			// shows them through the number format applied below.
			case 9: // date
				double data = ((DateValue)value).getOleDate();
				cellValue.setNumber(data);
				break;
			case 10: // time
				double data2 = ((TimeValue)value).getOleDate();
				cellValue.setNumber(data2);
				break;
			case 15: // date-time
				double data3 = ((DateTimeValue)value).getOleDate();
				cellValue.setNumber(data3);
				break;
			case 11: // string
				cellType = ExcelCell.CellType.LabelCell;
				String textValue = fieldObject.getStringValue();
				// A null or empty formatted string falls back to the raw string value, so a field
				// with no display text still shows its data.
				if (textValue == null || textValue.length() == 0)
					cellValue.setString(new BIFFString(((StringValue)value).getString()));
				else
					cellValue.setString(new BIFFString(textValue));
				break;
			}
			// This runs only on this path, so label cells from the branch above keep their
			// formatted text without a number format.
			applyFormat(fieldObject.getFieldFormat(), valueType);
		}
		writeCell(cellType, fieldObject.getStartingRowIndex(), fieldObject.getStartingColumnIndex(), fieldObject.getRowSpan(), fieldObject.getColumnSpan(), 
			fieldObject.getHyperlink(), true);
	}
}

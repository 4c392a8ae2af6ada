/*
 * Turns one record-content-model field into a single Excel cell. formatFieldObject calls reset()
 * first, then fills the inherited cellFormat from the field's clipping, rotation, adornments,
 * background, font and alignment. It then picks the cell type and value by the field's kind: null,
 * numeric, boolean, OLE date or text. Last, writeCell places the cell with the field's hyperlink.
 * cellFormat and cellValue are inherited state that every call fills again, which is why one
 * formatter cannot serve two threads.
 */
package com.dranetor.reports.exporters.excel.formatter.rcm;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.exporters.excel.formatter.ExcelExportFormatterBase;
import com.dranetor.reports.exporters.excel.formatter.ExcelFieldObjectFormatter;
import com.dranetor.reports.exporters.excel.formatter.ExcelObjectFormatterBase;
import com.dranetor.reports.exporters.excel.libs.biff.WorksheetLocationNotEmptyException;
import com.dranetor.reports.exporters.excel.libs.biff.sst.BIFFString;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCell;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanField;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMNumericField;
import com.dranetor.reports.recordcontentmodel.IRCMOleDateField;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;

import java.util.Locale;

/**
 * Formatter for IRCMFieldObject based on recordContentModel: numbers, booleans and dates become
 * number cells with the field's number format, everything else a label with the displayed text.
 * The formatter is not thread safe.
 */
public final class ExcelRCMFieldObjectFormatter extends ExcelFieldObjectFormatter
{
	public ExcelRCMFieldObjectFormatter(ExcelExportFormatterBase exportFormatter, ILoggerService loggerService, Locale locale)
	{
		super(exportFormatter, loggerService, locale);
	}

	public void formatFieldObject(IRCMFieldObject fieldObject, int startingRowIndex, int startingColumnIndex)
		throws WorksheetLocationNotEmptyException, CrystalException
	{
		reset();

		ValueType valueType = fieldObject.getFieldDefinition().getValueType();
		// Memo fields count as text, like string fields; the flag tells applyCellFormat through
		// ObjectTypeInfo that the cell holds text.
		boolean isStringField = valueType == ValueType.string || valueType.isMemo();

		applyCellFormat(cellFormat, fieldObject.getClipping(), fieldObject.getRotation(),
			fieldObject.getAdornments(), fieldObject.getDisplayedBackgroundColour(), fieldObject.canGrow(),
			new ExcelObjectFormatterBase.ObjectTypeInfo(ExcelObjectFormatterBase.ObjectTypeInfo.ObjectType.fieldObject, isStringField));
		applyFont(cellFormat, fieldObject.getFontInfo());
		// A rotation of -90 and one of 270 face the same way, so -90 is passed as 270 and any
		// other value is passed unchanged; the third argument is left null.
		applyAlignment(fieldObject.getHorizontalAlignment(), fieldObject.getVerticalAlignment(), null,
			(cellFormat.rotation == -90) ? 270 : cellFormat.rotation);

		// NumberCell is the default; only a null value or the text branch changes it.
		ExcelCell.CellType cellType = ExcelCell.CellType.NumberCell;
		if (fieldObject.isNullValue())
		{
			// A null value leaves a blank, formatted cell.
			cellType = ExcelCell.CellType.BlankCell;
			cellValue.setString(new BIFFString(""));
		}
		else if (fieldObject instanceof IRCMNumericField)
		{
			cellValue.setNumber(((IRCMNumericField) fieldObject).getValue());
			applyFormat(fieldObject.getFieldFormat(), valueType);
		}
		else if (fieldObject instanceof IRCMBooleanField)
		{
			// Booleans are stored as the numbers 1.0 and 0.0, so the field's number format decides
			// how true and false are shown.
			cellValue.setNumber(((IRCMBooleanField) fieldObject).getValue() ? 1.0 : 0.0);
			applyFormat(fieldObject.getFieldFormat(), valueType);
		}
		else if (fieldObject instanceof IRCMOleDateField)
		{
			// The OLE date number is written as it stands; it shows as a date only through the
			// format that applyFormat sets.
			cellValue.setNumber(((IRCMOleDateField) fieldObject).getOleDate());
			applyFormat(fieldObject.getFieldFormat(), valueType);
		}
		else
		{
			cellType = ExcelCell.CellType.LabelCell;
			IRCMSimpleTextContent content = fieldObject.getSimpleContent();
			// Missing content and missing text both become an empty string, and an empty text
			// makes a blank cell. For example, "" gives a BlankCell holding "", while "abc" gives
			// a LabelCell.
			String text = (null == content) ? null : content.getValueString();
			cellValue.setString(new BIFFString(null == text ? "" : text));
			if (null == text || text.length() == 0)
			{
				cellType = ExcelCell.CellType.BlankCell;
			}
		}

		// The field always occupies exactly one cell.
		writeCell(cellType, startingRowIndex, startingColumnIndex, 1, 1, fieldObject.getHyperlink(), false);
	}
}

/*
 * Maps a field's format settings to an Excel number-format string for one cell. applyFormat asks
 * selectFormat for a format object chosen by value type, registers that object's string with the
 * workbook, and stores the returned index in the inherited cell format. The format objects are
 * created once per instance and reconfigured on each call, so every selection overwrites earlier
 * settings.
 */
package com.dranetor.reports.exporters.excel.formatter;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelBooleanFormat;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCellContentFormat;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelDateFormat;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelDateTimeFormat;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelNumberFormat;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelTimeFormat;
import com.dranetor.reports.reportdefinition.IFieldFormat;

import java.util.Locale;

public abstract class ExcelFieldObjectFormatter extends ExcelObjectFormatterBase
{
    /**
     * Field initializers run after the superclass constructor, so they use the locale it leaves in
     * the inherited field.
     */
    private final ExcelNumberFormat numberFormat = new ExcelNumberFormat(locale);
    private final ExcelBooleanFormat booleanFormat = new ExcelBooleanFormat(locale);
    private final ExcelDateFormat dateFormat = new ExcelDateFormat(locale);
    private final ExcelTimeFormat timeFormat = new ExcelTimeFormat(locale);
    /**
     * Built over the same date and time objects held above, which selectFormat also reconfigures.
     */
    private final ExcelDateTimeFormat dateTimeFormat = new ExcelDateTimeFormat(locale, dateFormat, timeFormat);

    public ExcelFieldObjectFormatter(ExcelExportFormatterBase ef, ILoggerService newLogger, Locale aLocale)
    {
        super(ef, newLogger, aLocale);
    }

    protected void applyFormat(IFieldFormat format, ValueType valueType)
    {
        ExcelCellContentFormat ecof = selectFormat(format, valueType);
        // Null means no branch matched, and the existing format index is kept.
        if(null != ecof)
        {
            this.cellFormat.formatIndex = this.formatter.workbook.getFormatStringIndex(ecof.toString());
        }
    }

    private ExcelCellContentFormat<?> selectFormat(IFieldFormat format, ValueType valueType)
    {
        assert valueType.isScalar();
        // Numeric types are caught before the switch, so they never reach its cases.
        if(valueType.isNumber())
        {
            this.numberFormat.format(format.getNumericFormat());
            return this.numberFormat;
        }
        switch(valueType.value())
        {
        // Codes 9, 10, 15 and 8 select date, time, date-time and boolean formatting; code 7 reuses
        // the number format with the currency pattern.
        case 9:
            this.dateFormat.format(format.getDateFormat());
            return this.dateFormat;
        case 10:
            this.timeFormat.format(format.getTimeFormat());
            return this.timeFormat;
        case 15:
            // The date and time parts are set before the combined pattern is applied.
            this.dateTimeFormat.setDate(format.getDateFormat());
            this.dateTimeFormat.setTime(format.getTimeFormat());
            this.dateTimeFormat.format(format.getDateTimeFormat());
            return this.dateTimeFormat;
        case 8:
            this.booleanFormat.format(format.getBooleanFormat());
            return this.booleanFormat;
        case 7:
            this.numberFormat.format(format.getCurrencyFormat());
            return this.numberFormat;
        }
        // Any other scalar code gives null, which applyFormat ignores.
        return null;
    }
}

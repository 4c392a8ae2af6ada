/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.dranetor.reports.exporters.excel.formatter;

class ExcelExportFormatterBaseClosure
{
}

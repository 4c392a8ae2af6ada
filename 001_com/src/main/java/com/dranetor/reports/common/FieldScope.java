package com.dranetor.reports.common;

/**
 * Where a field's values live and how the saved data treats them.
 * <p>
 * A field reports one of NORMAL, DIRECT_DISPLAY, CROSS_TAB and CROSS_TAB_VALUE (CellValue.getFieldScope);
 * the saved-data record table files a formula under FORMULA (evaluated once per record) or
 * RECURRING (evaluated again while printing); the sort skips a field whose scope is UNSORTABLE.
 * Values are compared by identity.
 */
public enum FieldScope
{
    NORMAL,
    DIRECT_DISPLAY,
    CROSS_TAB,
    CROSS_TAB_VALUE,
    FORMULA,
    RECURRING,
    UNSORTABLE
}

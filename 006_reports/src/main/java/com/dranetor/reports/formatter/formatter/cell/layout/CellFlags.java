/*
 * Three boolean constants; the default flag equals the enabled flag, true.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

final class CellFlags
{

    static final boolean enabledFlag = true;
    static final boolean disabledFlag = false;
    static final boolean defaultFlag = true;

    CellFlags()
    {
    }

}

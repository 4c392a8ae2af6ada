package com.dranetor.reports.formatter.formatter.cell.layout;

/**
 * Compile-time constants are inlined into the code that reads them, so changing one needs those
 * callers recompiled.
 */
final class CellFlags
{

    static final boolean flag1 = true;
    static final boolean flag2 = false;
    static final boolean flag3 = true;

    CellFlags()
    {
    }

}

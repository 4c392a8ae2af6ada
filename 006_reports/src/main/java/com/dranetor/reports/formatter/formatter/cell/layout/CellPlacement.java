/*
 * Defines four placement constants that are told apart only by reference identity, because the
 * class carries no state of its own.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

public class CellPlacement
{
    public static final CellPlacement INLINE = new CellPlacement();

    public static final CellPlacement ABSOLUTE = new CellPlacement();

    public static final CellPlacement FLOATING = new CellPlacement();

    public static final CellPlacement FIXED = new CellPlacement();
}

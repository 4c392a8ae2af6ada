/*
 * Three stateless shared instances, TOP, MIDDLE and BOTTOM, distinguished only by reference.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

public final class CellAnchor
{

    public static CellAnchor TOP = new CellAnchor();
    public static CellAnchor MIDDLE = new CellAnchor();
    public static CellAnchor BOTTOM = new CellAnchor();

    CellAnchor()
    {
    }

}

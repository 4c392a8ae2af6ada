/*
 * A grid cell with contents, giving its row and column as objects and as indices, plus a cell ID
 * and background colour.
 */
package com.dranetor.reports.formattedcontentmodel;

import java.awt.Color;

public interface IFCMGridCell extends IFCMObjectContents
{
    public abstract IFCMCrossTabRowColumn getRow();

    public abstract IFCMCrossTabRowColumn getColumn();

    public abstract int getRowN();

    public abstract int getColumnN();

    public abstract int getCellID();

    public abstract Color getBackgroundColour();
}

/*
 * One content column, given by its width, x offset and column number.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMContentColumn
{
    public abstract int getWidth();

    public abstract int getXoffset();

    public abstract int getColumnNo();
}

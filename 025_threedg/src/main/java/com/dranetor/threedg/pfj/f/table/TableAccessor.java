/*
 * Declares read access to a titled table: caption strings, labels by index, named pages, a column
 * count, cells by row and column, and an editable flag.
 */
package com.dranetor.threedg.pfj.f.table;

/**
 * Tabular data with titles, labels and paged columns.
 */
public interface TableAccessor
{
    String getTitle();

    String getSubtitle();

    String getFooter();

    String getLabel();

    String getName();

    String getUnits();

    String getFormat();

    String getPattern();

    String getLabelAt(int nIndex);

    int getPageCount();

    String getPageName(int nIndex);

    int getColumnCount();

    Object getCell(int nRow, int nColumn);

    boolean isEditable();
}

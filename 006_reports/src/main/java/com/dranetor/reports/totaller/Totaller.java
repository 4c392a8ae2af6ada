/*
 * Declares a totals node that is navigated through methods returning a Totaller: withIndex,
 * withCount, withDirection, getGroupLevel, normalize, reset and copy. It reports its depth,
 * length, width, ordinal, count, index, size and position, and it gives a title, a subtitle, a
 * name, values for a summary field, its order and group fields, and a Grid of totals for a
 * CrossTabObject. Text and value lookups may fail with TotallerException.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;

public interface Totaller
{
    boolean isDefault();

    int getDepth();

    Totaller withIndex(int gn);

    Totaller withCount(int _area);

    Totaller copy();

    Totaller reset();

    boolean isActive();

    Totaller normalize();

    Totaller getGroupLevel();

    Totaller withDirection();

    int getLength();

    int getOrdinal(boolean _area);

    void setOrdinal(int _new);

    int getWidth();

    GroupPath getAlignment();

    boolean hasNull();

    String getTitle() throws TotallerException;

    String getSubtitle() throws TotallerException;

    Value getValue(SummaryFieldDefinition sf2)
            throws TotallerException;

    FieldDefinition2 getOrderField();

    FieldDefinition2 getGroupField();

    Grid getTotals(CrossTabObject ctd) throws TotallerException;

    void setFormat(String format, boolean initial, boolean _new);

    int getCount();

    int getIndex();

    int getSize();

    int getPosition();

    String getName() throws TotallerException;

}

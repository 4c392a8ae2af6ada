package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataPosition;

/**
 * The section that a row or container formatter repeats after a page break: its start and end
 * data positions (null while no section is tracked or while repeating is off), as
 * SectionPositionTracker keeps them.
 */
interface RepeatingState
{
    DataPosition getStartPosition();

    DataPosition getEndPosition();

    void setRepeating(boolean active);

    void prepareRepeat(IObjectFormatter nextChild, FormattedObjectContainer currentNestedFormattedObjects);
}

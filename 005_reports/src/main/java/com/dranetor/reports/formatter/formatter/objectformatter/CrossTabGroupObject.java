/*
 * Treats a grid header as a cross tab column group. Each query casts the inherited format field to
 * ReportObjectList and forwards to it, so that field must hold a list or every call throws
 * ClassCastException. CrossTabFormatter reads its count, cells and last index to lay out column
 * labels.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.ReportObjectList;
import com.dranetor.reports.reportdefinition.TextObject;

import java.util.List;

/** 
 * The formatted object for a cross tab column group.
 */

public class CrossTabGroupObject extends DetailLevelFormatter
{
    CrossTabGroupObject(FormatDocument parent, GridHeader def, int level)
    {
        super(parent, def, level);
    }

    /**
     * Reports the group as empty regardless of its contents.
     */
    boolean isEmpty()
    {
        return true;
    }

    /**
     * Keep-together holds whenever the list has at least one item.
     */
    boolean isKeepTogether()
    {
        return ((ReportObjectList)format).hasItems();
    }

    int getGroupCount()
    {
        return ((ReportObjectList)format).getItemCount();
    }

    TextObject getGroupField(int position)
    {
        return ((ReportObjectList)format).getItem(position);
    }

    List getGroupCells()
    {
        return ((ReportObjectList)format).getItems();
    }

    int getNullCount(int position)
    {
        return ((ReportObjectList)format).countNulls(position);
    }

    int getCellCount(int position)
    {
        return ((ReportObjectList)format).countCells(position);
    }
    
    int getFirstIndex()
    {
        return ((ReportObjectList)format).getFirstIndex();
    }

    /**
     * A negative result makes CrossTabFormatter fall back to the group's right spacing.
     */
    int getLastIndex()
    {
        return ((ReportObjectList)format).getLastIndex();
    }
}

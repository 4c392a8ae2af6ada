/*
 * Formatted object that holds named children at twip positions within itself.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;

public abstract interface GridContainer extends FormattedObject
{
    public abstract int getChildCount();

    public abstract FormattedObject getChild(int index);

    public abstract FormattedObject findChildByName(String name);

    public abstract TwipPoint getPosition(FormattedObject child);
}

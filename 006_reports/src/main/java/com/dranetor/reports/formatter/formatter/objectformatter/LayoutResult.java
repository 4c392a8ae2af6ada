/*
 * Immutable pair of a formatted object and the point where it was hit, printed as a hit
 * description.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;

public class LayoutResult
{

    public final FormattedObject item;
    public final TwipPoint position;

    public LayoutResult(FormattedObject formattedobject, TwipPoint dimensionpair)
    {
        item = formattedobject;
        position = dimensionpair;
    }

    public String toString()
    {
        return "Hit object: " + item + " at " + position + ".";
    }
}

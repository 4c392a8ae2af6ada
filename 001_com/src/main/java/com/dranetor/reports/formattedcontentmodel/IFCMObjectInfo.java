/*
 * Common geometry and state of formatted objects: location and size in twips in plain, full-rect
 * and uncut forms, plus the adornments, name and background colour. It also tells which edges are
 * closed and carries flags for suppressed, partial and top-level objects.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;

import java.awt.Color;

public interface IFCMObjectInfo
{
    public abstract TwipPoint getLocation();

    public abstract TwipPoint getFullRectLocation();

    public abstract TwipSize getSize();

    public abstract TwipSize getFullSize();

    public abstract TwipSize getUncutSize();

    public abstract IFCMAdornments getAdornments();

    public abstract String getObjectName();

    /**
     * The closed-at flags are kept per edge, so an object can be closed on some sides and open on
     * others.
     */
    public abstract boolean isClosedAtTop();

    public abstract boolean isClosedAtBottom();

    public abstract boolean isClosedAtLeft();

    public abstract boolean isClosedAtRight();

    public abstract Color getBackgroundColour();

    public abstract boolean isSuppressed();

    public abstract boolean isPartial();

    public abstract boolean isTopLevelReportObject();

    /**
     * The kind of the object; unknown unless the implementing class tells.
     */
    default FormattedObjectType getObjectType()
    {
        return FormattedObjectType.unknown;
    }
}

/*
 * Provides a subreport object that knows only its name: every other property is a fixed default,
 * with null for texts, adornments, colour, positions, sizes and clipping type, false for every
 * flag and zero rotation. It lets code holding just a subreport name pass an object wherever the
 * subreport interface is expected.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;

import java.awt.Color;
import java.awt.Graphics2D;

public class OrphanFCMSubreportObject implements IFCMSubreportObject {

    private final String subreportName;

    public OrphanFCMSubreportObject(String subreportName) {
        this.subreportName = subreportName;
    }


    public String getSubreportName() {
        return subreportName;
    }

    public boolean canGrow() {
        return false;
    }

    /**
     * Unlike BaseReportObject, which resolves a clipping type from canGrow, this returns null even
     * though isClipped reports false, so callers must handle a missing clipping type.
     */
    public ClippingType getClippingType(Graphics2D g2d) {
        return null;
    }

    public String getHyperlinkText() {
        return null;
    }

    public String getObjectName() {
        return null;
    }

    public int getObjectRotation() {
        return 0;
    }

    public String getToolTipText() {
        return null;
    }

    public boolean isClipped() {
        return false;
    }

    public IFCMAdornments getAdornments() {
        return null;
    }

    public Color getBackgroundColour() {
        return null;
    }

    /**
     * Callers reading any position or size here get null and must check before using it.
     */
    public TwipPoint getFullRectLocation() {
        return null;
    }

    public TwipSize getFullSize() {
        return null;
    }

    public TwipSize getUncutSize() {
        return null;
    }

    public TwipPoint getLocation() {
        return null;
    }

    public TwipSize getSize() {
        return null;
    }

    public boolean isClosedAtBottom() {
        return false;
    }

    public boolean isClosedAtLeft() {
        return false;
    }

    public boolean isClosedAtRight() {
        return false;
    }

    public boolean isClosedAtTop() {
        return false;
    }

    public boolean isPartial() {
        return false;
    }

    public boolean isSuppressed() {
        return false;
    }

    public boolean isTopLevelReportObject() {
        return false;
    }
}

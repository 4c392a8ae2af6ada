/*
 * Object information extended with tooltip and hyperlink text, rotation, growth and clipping; the
 * clipping kind is computed against a given Graphics2D context.
 */
package com.dranetor.reports.formattedcontentmodel;

import java.awt.Graphics2D;

public interface IFCMReportObject extends IFCMObjectInfo
{
    public abstract String getToolTipText();

    public abstract String getHyperlinkText();

    public abstract int getObjectRotation();

    public abstract String getObjectName();

    public abstract boolean isClipped();

    public abstract ClippingType getClippingType(final Graphics2D graphics2D);

    public abstract boolean canGrow();
}

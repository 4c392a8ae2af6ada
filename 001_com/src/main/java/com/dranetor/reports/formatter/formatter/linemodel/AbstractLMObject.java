/*
 * Holds the placed state that a line-model object exposes through ILMObject. That state is its
 * user data (source object, background colour, suppression flag and alignment) and two sets of
 * bounds. copyUserData fills the user data from an LMUserData, and setLayoutBounds fills the
 * bounds from a LayoutUnit. Subclasses implement applyLayout to take their placement from a unit.
 * debugDump writes the background colour and the source object's class name to a file for
 * diagnostics.
 */
package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;
import com.priterio.sdk.enums.AlignmentType;

import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class AbstractLMObject implements ILMObject
{
    /**
     * Package-visible so other line-model classes can assign it; it holds Integer.MAX_VALUE until
     * one of them does.
     */
    int objectID;
    private IFCMObjectInfo objectInfo;
    private AlignmentType alignment;
    private ColourValue backgroundColour;
    private boolean suppressed;
    private TwipRect objectBounds;
    /**
     * Taken from the unit's display bounds, while objectBounds takes the unit's layout bounds.
     */
    private TwipRect originalBounds;
    
    public AbstractLMObject() {
        this.backgroundColour = ColourValue.noColour;
        this.objectInfo = null;
        this.objectBounds = null;
        this.originalBounds = null;
        this.objectID = Integer.MAX_VALUE;
    }
    
    @Override
    public final boolean isSuppressed() {
        return this.suppressed;
    }
    
    @Override
    public final AlignmentType getObjectAlignment() {
        return this.alignment;
    }
    
    @Override
    public final ColourValue getBackgroundColour() {
        return this.backgroundColour;
    }
    
    @Override
    public final TwipRect getObjectBounds() {
        return this.objectBounds;
    }
    
    @Override
    public final TwipRect getObjectOriginalBounds() {
        return this.originalBounds;
    }
    
    @Override
    public IFCMObjectInfo getIFCMObject() {
        return this.objectInfo;
    }
    
    @Override
    public final int getObjectID() {
        return this.objectID;
    }
    
    public void setLayoutBounds(final LayoutUnit layoutUnit) {
        this.objectBounds = layoutUnit.getBounds();
        this.originalBounds = layoutUnit.getDisplayBounds();
    }
    
    public void copyUserData(final LMUserData lmUserData) {
        // These are reference assignments, so the info object and colour are shared with the user
        // data, not copied.
        this.objectInfo = lmUserData.objectInfo;
        this.backgroundColour = lmUserData.backgroundColour;
        this.suppressed = lmUserData.suppressed;
        this.alignment = lmUserData.alignment;
    }
    
    @Override
    public void debugDump(final RandomAccessFile randomAccessFile) throws IOException {
        // A null file turns dumping off without error.
        if (randomAccessFile == null) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("    backgroundcolour: ");
        if (this.backgroundColour != ColourValue.noColour) {
            sb.append("(R: ");
            // Splits the colour reference into three 8-bit fields labelled R, G and B; for example
            // 0x102030 prints 16, 32 and 48.
            sb.append(String.valueOf(this.backgroundColour.getColorRef() >> 16 & 0xFF));
            sb.append("G: ");
            sb.append(String.valueOf(this.backgroundColour.getColorRef() >> 8 & 0xFF));
            sb.append("B: ");
            sb.append(String.valueOf(this.backgroundColour.getColorRef() >> 0 & 0xFF));
            sb.append(")\r\n");
        }
        else {
            sb.append("NoColour\r\n");
        }
        sb.append("objectType = ");
        sb.append(this.objectInfo.getClass().getName());
        sb.append("\r\n");
        // writeChars emits each char as two bytes, so the file receives UTF-16 text rather than
        // single-byte text.
        randomAccessFile.writeChars(sb.toString());
    }
    
    /**
     * Receives the unit this object was laid out in; each subclass decides how that unit's
     * placement is applied.
     */
    public abstract void applyLayout(final LayoutUnit p0);
}

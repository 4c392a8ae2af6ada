/*
 * Base contract for every object placed on a line-model page line: suppression, alignment,
 * background colour, current and original bounds in twips, an ID, and a link back to its
 * IFCMObjectInfo source.
 */
package com.dranetor.reports.formattedlinemodel;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.priterio.sdk.enums.AlignmentType;

import java.io.IOException;
import java.io.RandomAccessFile;

public interface ILMObject
{
    boolean isSuppressed();

    AlignmentType getObjectAlignment();

    
    ColourValue getBackgroundColour();

    public TwipRect getObjectBounds();

    public TwipRect getObjectOriginalBounds();

    
    public IFCMObjectInfo getIFCMObject();

    public int getObjectID();

    /**
     * Writes a diagnostic dump to the given file; an IOException from the write goes to the
     * caller.
     */
    public void debugDump(RandomAccessFile output) throws IOException;
}

/*
 * Describes one border run of a grid owned by a ContainerFormatter, given by start and end spans
 * and a border location. Style and colour are not stored: each call looks them up in the owner's
 * GridObject formatting options by the location, so they always follow the current options.
 * writeBorder resolves both spans against the encapsulation size and writes them, followed by the
 * encoded border, inside a single record.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Span;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.priterio.sdk.enums.LineStyle;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.GridBorder;
import com.jalrolor.reports.reportdefinition.GridObject;

import java.awt.Color;

public class ObjectBorderFormat
{

    private ContainerFormatter owner;
    private Span startOffset;
    private Span endOffset;
    private GridBorder.CrossTabBorderLocation borderStyleId;

    ObjectBorderFormat(ContainerFormatter owner, Span startOffset, Span endOffset, GridBorder.CrossTabBorderLocation borderStyleId)
    {
        this.owner = owner;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.borderStyleId = borderStyleId;
    }

    public LineStyle getBorderStyle()
    {
        // The owner's report object must be a GridObject, or this cast fails.
        return ((GridObject)owner.getReportObject()).getFormattingOptions().getBorderStyle(borderStyleId);
    }

    public Color getBorderColor()
    {
        return ((GridObject)owner.getReportObject()).getFormattingOptions().getColor(borderStyleId);
    }

    public Span getStartOffset()
    {
        return startOffset;
    }

    public Span getEndOffset()
    {
        return endOffset;
    }

    /**
     * Only the end span can be replaced after construction; the start and location stay fixed.
     */
    public void setEndOffset(Span fs)
    {
        this.endOffset = fs;
    }

    public void writeBorder(EncapsulationInfo enc, ITslvOutputRecordArchive w) throws EncapsulationException, ArchiveException
    {
        w.startRecord(88, 1360, 1);
        TwipSize size = enc.getSize();
        // Offsets are resolved against the encapsulation size at write time, not when the object
        // is built.
        Span resolvedStart = startOffset.resolve(size);
        Span resolvedEnd = endOffset.resolve(size);
        try
        {
            resolvedStart.write(w);
            resolvedEnd.write(w);
        }
        catch (ReportException ex)
        {
            // A span write failure is logged, then rethrown as an EncapsulationException, so the
            // record is left without endRecord.
            ExceptionLogger.log(ex);
            throw new EncapsulationException(ex);
        }
        // The border is looked up again by location and encoded by the encapsulation info as one
        // 32-bit value after the two spans.
        w.storeInt32(enc.encodeBorder(((GridObject)owner.getReportObject()).getFormattingOptions().getBorder(borderStyleId)));
        w.endRecord();
    }

}

/*
 * Formats an on-demand subreport link as cuttable text; the paragraphs come from the on-demand
 * name and the base class lays them out. Encapsulation first writes a header record with the
 * subreport index and the offset of this piece's first line. Next come the visible lines of text,
 * then a record with the font colour index, on-demand name, tab name, object info and name.
 * collectEncapInfo must run first so the font colour index can be found.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.formatter.formatter.encapsulation.TagSet;
import com.dranetor.reports.formatter.formatter.drawing.TextRenderer;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.ParagraphList;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.reports.reportdefinition.FormatException;

import java.awt.Cursor;

public class SubreportObject extends CutTextObject implements FormattedObjectSource
{
    private final FontColourProperties fontColours;
    private final SubreportProperties properties;
    
    protected SubreportObject(final FormatState cutPosition, final FormatState parent, final com.dranetor.reports.reportdefinition.SubreportObject subreportObject, final FieldKey sourceField) throws FormatterException {
        super(cutPosition, parent, subreportObject, sourceField);
        try {
            // Both are copied for the source field. A FormatException is logged and rethrown as a
            // FormatterException.
            this.fontColours = subreportObject.getFontColour().copyForStyle(sourceField);
            this.properties = subreportObject.getSubreportFormat().copyWith(sourceField);
        }
        catch (FormatException ex) {
            ExceptionLogger.logError(ex);
            throw new FormatterException(ex);
        }
    }
    
    @Override
    public String toString() {
        return "Formatted on-demand subreport object (" + this.reportObject.getName() + ")";
    }
    
    public com.dranetor.reports.reportdefinition.SubreportObject getReportObject2() {
        return (com.dranetor.reports.reportdefinition.SubreportObject)this.getReportObject();
    }
    
    protected ParagraphList createParagraphs(final FieldKey fieldKey) throws FormatterException {
        // One paragraph list built from the on-demand name, using this object's font colours and
        // text format.
        return ParagraphList.create(this.properties.getOnDemandName(), this.fontColours, 0, null, this.reportObject.getTextFormat());
    }
    
    public String getSubreportName() {
        return this.getReportObject2().getSubreportName();
    }
    
    public String getText() {
        return this.properties.getTabName();
    }
    
    public void collectEncapInfo(final FormatterContext formatterContext) throws EncapsulationException {
        // Empty fields are not kept while the base class collects; the previous setting is
        // restored afterwards.
        final boolean keepEmptyFields = formatterContext.isKeepEmptyFields();
        formatterContext.setKeepEmptyFields(false);
        super.collectEncapInfo(formatterContext);
        formatterContext.setKeepEmptyFields(keepEmptyFields);
        // Registration is required for getFontColourIndex in encapsulate to succeed.
        formatterContext.register(this.fontColours);
    }
    
    public void encapsulate(final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        reportEventListener.startRecord(96, formatterContext.getFormatId(), 2);
        final int subreportIndex = formatterContext.getSubreportIndex(this.getReportObject2());
        CrystalAssert.check(subreportIndex != -1, "Subreport object not found in encapInfo");
        reportEventListener.storeInt16s(subreportIndex);
        int offset = 0;
        int cutTop = 0;
        int cutHeight = 0;
        // A piece cut below its text writes offset 0 and an empty line range.
        if (!this.isCutBelowText()) {
            cutTop = this.getCutTop();
            cutHeight = this.getCutHeight();
        }
        // The first piece starts at offset 0, so the lookup is skipped.
        if (cutTop > 0) {
            offset = this.getLayoutRuns().getOffsetAt(cutTop, false);
        }
        reportEventListener.storeInt32(offset);
        reportEventListener.endRecord();
        // Writes only the lines from cutTop for cutHeight lines, between the two records.
        new TextRenderer(this.getLayoutRuns()).writeTo(formatterContext, reportEventListener, TagSet.alternateTags, cutTop, cutHeight);
        reportEventListener.startRecord(80, formatterContext.getFormatId(), 2);
        super.encapsulate(formatterContext, reportEventListener);
        final int fontColourIndex = formatterContext.getFontColourIndex(this.fontColours);
        CrystalAssert.check(fontColourIndex != -1, "Font colour not found in encapInfo");
        reportEventListener.storeInt16s(fontColourIndex);
        reportEventListener.write(this.properties.getOnDemandName());
        reportEventListener.write(this.properties.getTabName());
        this.writeObjectInfo(reportEventListener);
        reportEventListener.write(this.getObjectName());
        this.encapsulateExtras(formatterContext, reportEventListener);
        reportEventListener.endRecord();
    }
    
    public Cursor getCursor() {
        // Predefined cursor type 12 is the AWT hand cursor.
        return Cursor.getPredefinedCursor(12);
    }
    
    /**
     * Growing layouts start at the top with no offset.
     */
    int getTopOffset() {
        return 0;
    }
}

/*
 * Formats a clickable placeholder for a subreport that opens on demand, drawn as text taken from
 * the section's on-demand properties. The constructor resolves the font colour and those
 * properties against the change context, and both stay fixed for the object's lifetime.
 * createTextBlock builds the visible text from the on-demand name, and getLabel exposes the tab
 * name. Encapsulation first writes a subreport record holding the text's line offset, then the
 * text lines, then a second record with the base data, colour index, names and common fields.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.border.LineEncapsulator;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationKind;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.jalrolor.reports.reportdefinition.TextDefinition;
import com.jalrolor.reports.reportdefinition.SubreportProperties;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.paragraph.ParagraphKind;

import java.awt.Cursor;

public class OnDemandSubreportObject extends FormattedTextObject implements SubreportHost {

    private final FontColourProperties fontColour;

    private final SubreportProperties onDemandProperties;

    /**
     * A ChangeException from either resolution is logged and rethrown as a FormatException, so no
     * object exists with an unresolved colour or properties.
     */
    protected OnDemandSubreportObject(FormatState formatState, FormatState formatState2, Section section, ChangeContext changeContext) throws FormatException {
        super(formatState, formatState2, section, changeContext);
        try {
            this.fontColour = section.getFontColour().resolve(changeContext);
            this.onDemandProperties = section.getOnDemandProperties().withOverrides(changeContext);
        } catch (ChangeException e) {
            ExceptionLogger.log(e);
            throw new FormatException(e);
        }
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Formatted on-demand subreport object");
        stringBuffer.append(" (");
        stringBuffer.append(this.reportObject.getName());
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public Section getFieldDefinition() {
        return (Section) getDefinition();
    }

    protected TextDefinition createTextBlock(ChangeContext changeContext) throws FormatException {
        // The text uses the resolved colour and the object's text format, with a plain paragraph
        // kind.
        return TextDefinition.parseOrCreate(this.onDemandProperties.getOnDemandName(), this.fontColour, 0, null, this.reportObject.getTextFormat(), ParagraphKind.plain);
    }

    public String getSubreportName() {
        return getFieldDefinition().getSubreportName();
    }

    public String getLabel() {
        return this.onDemandProperties.getTabName();
    }

    @Override
    public void prepareEncapsulation(EncapsulationInfo encapsulationContext) throws EncapsulationException {
        // The base preparation runs with recording switched off. The caller's setting is restored
        // before the font colour is added, so that addition follows the caller's setting.
        boolean recording = encapsulationContext.isRecording();
        encapsulationContext.setRecording(false);
        super.prepareEncapsulation(encapsulationContext);
        encapsulationContext.setRecording(recording);
        encapsulationContext.addFontColour(this.fontColour);
    }

    @Override
    public void encapsulate(EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive binaryWriter) throws EncapsulationException, ArchiveException {
        binaryWriter.startRecord(96, encapsulationContext.getStreamVersion(), 2);
        int subreportIndex = encapsulationContext.getSubreportIndex(getFieldDefinition());
        CrystalAssert.check(subreportIndex != -1, "Subreport object not found in encapInfo");
        binaryWriter.storeInt16s(subreportIndex);
        int lineOffset = 0;
        int firstLine = 0;
        int lineCount = 0;
        if (!isCutBelowText()) {
            firstLine = getFirstLine();
            lineCount = getLineCount();
        }
        if (firstLine > 0) {
            lineOffset = getTextLayout().getLineOffset(firstLine, false);
        }
        binaryWriter.storeInt32(lineOffset);
        binaryWriter.endRecord();
        // The lines are written between the two records, after the first one has ended.
        new LineEncapsulator(getTextLayout()).encapsulate(encapsulationContext, binaryWriter, EncapsulationKind.text, firstLine, lineCount);
        binaryWriter.startRecord(80, encapsulationContext.getStreamVersion(), 2);
        super.encapsulate(encapsulationContext, binaryWriter);
        int colourIndex = encapsulationContext.getFontColourIndex(this.fontColour);
        CrystalAssert.check(colourIndex != -1, "Font colour not found in encapInfo");
        binaryWriter.storeInt16s(colourIndex);
        binaryWriter.storeString(this.onDemandProperties.getOnDemandName());
        binaryWriter.storeString(this.onDemandProperties.getTabName());
        encapsulateCommon(binaryWriter);
        binaryWriter.storeString(getObjectName());
        encapsulateExtras(encapsulationContext, binaryWriter);
        binaryWriter.endRecord();
    }

    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(12);
    }

    @Override
    int getTextTop() {
        return 0;
    }
}

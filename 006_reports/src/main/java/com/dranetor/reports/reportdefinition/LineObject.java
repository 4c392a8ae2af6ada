/*
 * Models a line report object between two points, which may lie in different sections. A single
 * flag is set when both ends share a section and a y coordinate. The flag selects which adornment
 * line-style slot holds the placement and is saved in both output formats. onFormatChanged also
 * uses it to straighten and order the endpoints and to keep them within section heights after any
 * format change.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.formatting.TextOrientation;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.awt.Color;

public class LineObject extends MovableObject
{
    static final String TYPE_NAME = "Line";
    /**
     * True when the line was built with both ends in one section at the same y, or when a saved
     * object recorded it so; false otherwise.
     */
    private boolean horizontal = false;
    
    /**
     * Builds an empty line for loading; load then fills it through loadBody.
     */
    LineObject(final Formatting formatting) {
        super(formatting);
    }
    
    LineObject(final Formatting formatting, final TwipPoint formatState, final Formatting formatting2, final TwipPoint formatState2) {
        // Defaults to TextOrientation.DEFAULT, a value of 20, black and false for the remaining
        // settings.
        this(formatting, formatState, formatting2, formatState2, TextOrientation.DEFAULT, 20, Color.black, false);
    }
    
    LineObject(final Formatting formatting, final TwipPoint formatState, final Formatting formatting2, final TwipPoint formatState2, final TextOrientation textOrientation, final int n, final Color color, final boolean b) {
        super(formatting, formatState, formatting2, formatState2, textOrientation, n, color, b);
        // For example, ends at y 50 and y 50 in the same section set the flag; ends in different
        // sections never set it.
        if (formatting == formatting2 && formatState.y == formatState2.y) {
            this.horizontal = true;
        }
        // Runs after the flag is set, because the flag decides which line-style slot receives the
        // orientation.
        this.setPlacement(textOrientation);
        this.adornment = this.adornment.setDrawingType(AdornmentProperties.LineAlignment.LINE);
        // Layout is initialized only when a section is given.
        if (formatting != null) {
            this.initializeLayout();
        }
    }
    
    @Override
    public boolean isLine() {
        return true;
    }
    
    @Override
    public boolean isVertical() {
        return this.horizontal;
    }
    
    @Override
    public boolean isHorizontal() {
        return !this.horizontal;
    }
    
    @Override
    public TextOrientation getPlacement() {
        // Reads the top line style when usesVerticalSpan is true and the left line style
        // otherwise, matching the slot setPlacement writes.
        if (this.usesVerticalSpan()) {
            return this.adornment.getTopLineStyle();
        }
        return this.adornment.getLeftLineStyle();
    }
    
    void setPlacement(final TextOrientation textOrientation) {
        if (this.usesVerticalSpan()) {
            this.adornment = this.adornment.setTopLineStyle(textOrientation);
        }
        else {
            this.adornment = this.adornment.setLeftLineStyle(textOrientation);
        }
    }
    
    @Override
    public boolean usesVerticalSpan() {
        return this.horizontal;
    }
    
    @Override
    void writeObject(final ITslvOutputRecordArchive binaryWriter, final ReportDocument2 reportDocument2) throws ReportException, ArchiveException {
        // Object data and the flag sit in record 170, format data follows outside it, and an empty
        // record 171 closes the object; loadBody reads in the same order.
        binaryWriter.startRecord(170, 1792, 1);
        super.writeObject(binaryWriter, reportDocument2);
        binaryWriter.storeBoolean(this.horizontal);
        binaryWriter.endRecord();
        super.writeFormatData(binaryWriter, reportDocument2);
        binaryWriter.startRecord(171, 1792, 0);
        binaryWriter.endRecord();
    }
    
    static ConnectionTarget load(final ITslvInputRecordArchive binaryReader, final ReportDocument2 reportDocument2, final Formatting formatting) throws ReportException, ArchiveException {
        final LineObject lineObject = new LineObject(formatting);
        lineObject.loadBody(binaryReader, reportDocument2, formatting);
        return lineObject;
    }
    
    void loadBody(final ITslvInputRecordArchive binaryReader, final ReportDocument2 reportDocument2, final Formatting formatting) throws ReportException, ArchiveException {
        super.readObject(binaryReader, reportDocument2);
        this.horizontal = binaryReader.loadBoolean();
        // Skips any unread remainder of record 170 before the format data.
        binaryReader.skipRestOfRecord();
        super.readFormatData(binaryReader, reportDocument2, formatting);
        binaryReader.loadRecord(171, 1792, 101);
        binaryReader.skipRestOfRecord();
    }
    
    /**
     * The alignment point and the container position are the two ends of the line. For a flagged
     * line the alignment y is forced to the container y, and the ends are swapped so the container
     * x is the smaller; container x 900 and alignment x 100 become 100 and 900. Otherwise the
     * alignment x is forced to the container x. Within one section, ends are swapped so the
     * container y is the smaller, and each y is then clamped to its section's height. The clamp is
     * skipped when both ends share a section and the container y is already at or past that
     * height.
     */
    @Override
    void onFormatChanged() {
        super.onFormatChanged();
        TwipPoint formatState = this.getAlignment();
        if (this.horizontal) {
            if (formatState.y != this.getContainerY()) {
                formatState = new TwipPoint(formatState.x, this.getContainerY());
                this.setAlignment(formatState);
            }
            if (this.getSection() != this.getSection2()) {
                this.setSection(this.getSection());
            }
            if (formatState.x < this.getContainerX()) {
                final int containerX = this.getContainerX();
                this.setContainerX(formatState.x);
                this.setAlignment(new TwipPoint(containerX, formatState.y));
            }
        }
        else {
            if (formatState.x != this.getContainerX()) {
                formatState = new TwipPoint(this.getContainerX(), formatState.y);
                this.setAlignment(formatState);
            }
            if (this.getSection() == this.getSection2() && formatState.y < this.getContainerY()) {
                final int containerY = this.getContainerY();
                this.setContainerY(formatState.y);
                formatState = new TwipPoint(formatState.x, containerY);
                this.setAlignment(formatState);
            }
            if ((this.getSection() == this.getSection2() && this.getContainerY() < this.getSection().getHeight()) || this.getSection() != this.getSection2()) {
                if (this.getSection().getHeight() < this.getContainerY()) {
                    this.setContainerY(this.getSection().getHeight());
                }
                if (this.getSection2().getHeight() < formatState.y) {
                    this.setAlignment(new TwipPoint(formatState.x, this.getSection2().getHeight()));
                }
            }
        }
    }
    
    @Override
    public void writeOutput(final ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException, ArchiveException {
        // The flag is appended after the superclass fields; loadFields reads it back from the same
        // position.
        super.writeOutput(xmlWriter);
        xmlWriter.storeBoolean(this.horizontal);
    }
    
    @Override
    void loadFields(final ITslvInputRecordArchive reportDataReader, final ReportObjectHolder reportObjectHolder) throws ArchiveException, ReportException {
        // The holder must be a Formatting section.
        Assertions.check(reportObjectHolder instanceof Formatting);
        super.loadFields(reportDataReader, reportObjectHolder);
        this.horizontal = reportDataReader.loadBoolean();
    }
    
    @Override
    protected String getTypeName() {
        return "Line";
    }
    
    @Override
    protected int getObjectKind() {
        return 3;
    }
}

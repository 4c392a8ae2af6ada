/*
 * Saves a chart element to a record archive and loads it back, and answers questions about its
 * section, subtitle and bounds. write emits an opening record 76 with mostly zeroed fields, a flag
 * for a custom section, padding and optional bounds. It then writes the custom section if there is
 * one, then the field definition, then an empty closing record 77. readFrom consumes the same
 * sequence but checks the bytes left before optional trailing fields. getSection falls back to the
 * report object's default section. getBounds only reports bounds while that section is empty.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.ChartObject;
import com.dranetor.reports.reportdefinition.ChartSection;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.IChartKey;

import java.awt.Rectangle;
import java.util.ArrayList;

class ChartElement extends DataElement implements IChartKey
{

    /**
     * Null means the chart has no custom section, so getSection returns the report object's
     * default section.
     */
    private ChartSection section;
    /**
     * Set only from a loaded record; it controls both whether bounds are written and whether
     * hasBounds can report them.
     */
    private boolean boundsEnabled = false;
    private Bounds bounds = new Bounds();

    ChartElement() {
    }

    ChartElement(AnalysisObjectDefinition chartField) {
        setFormula(chartField);
    }

    /**
     * @return <code>true</code> if the chart has a custom section; otherwise
     * chart uses the default section.
     */
    public boolean hasSection() {
        return section != null;
    }

    void setSection(ChartSection sectionToUse) {
        section = sectionToUse;
    }

    public ChartSection getSection() {
        if (section != null) {
            return section;
        }
        return ((ChartObject)getReportObject()).getDefaultSection();
    }

    public void write(ITslvOutputRecordArchive bw, ReportDocument document) throws ReportException {
        // The opening record holds every scalar field; the custom section and the field definition
        // follow as separate records after it is closed.
        bw.startRecord(76, 1793, 4);

        boolean printAtBottomOfPage = false;
        boolean hasInfo = false;
        boolean hasAnchorToPageHeader = false;

        int reserved = 0;
        int anchorLocationTop = 0;
        int anchorLocationBottom = 0;

        bw.storeBoolean(printAtBottomOfPage);
        bw.storeBoolean(hasInfo);
        bw.storeBoolean(hasAnchorToPageHeader);
        bw.storeInt32(reserved);
        bw.storeInt32(reserved);
        bw.storeInt32(reserved);
        bw.storeInt32(anchorLocationTop);
        bw.storeInt32(anchorLocationBottom);

        // Fill and line colour are always written as zero, and readFrom reads these two positions
        // as counts of four-integer groups to skip, so a zero count here means no groups follow.
        int rgbFillColor = 0;
        CrystalAssert.check(rgbFillColor == 0);
        bw.storeInt32(rgbFillColor);

        int rgbLineColor = 0;
        CrystalAssert.check(rgbLineColor == 0);
        bw.storeInt32(rgbLineColor);

        // The stored flag tells readFrom whether a ChartSection record follows the opening record.
        boolean hasOwnSection = hasSection();
        bw.storeBoolean(hasOwnSection);

        bw.storeInt32(0); // pageHeader.padding.

        // The four bounds integers are written only when the flag is true, so the record length
        // depends on boundsEnabled.
        boolean hasBounds = boundsEnabled;
        bw.storeBoolean(hasBounds);
        if (hasBounds) {
            bounds.writeBounds(bw);
        }
        bw.endRecord();

        // The section is written with the document's encryption algorithm id, and readFrom passes
        // the same id when reading it back.
        if (hasOwnSection) {
            EncryptionInfo encryptionInfo = document.getSecurityInfo().getEncryptionInfo();
            section.write(bw, document.getReportContext(), encryptionInfo.algorithmId);
        }

        FieldDefinitionElement fieldDefinitionElement = getFieldDefinitionElement();
        fieldDefinitionElement.write(bw, document);

        // The empty record 77 marks the end of the chart; readFrom loads it and skips any content
        // it may have.
        bw.startRecord(77, 1793, 0);
        bw.endRecord();
    }

    /**
     * Read the chart from the object stream.
     *
     * @param er the reader to read from
     * @param document the report document
     * @return ChartElement instance with chart field defintion read in
     * @throws ReportException
     */
    static ChartElement read(ITslvInputRecordArchive er, ReportDocument document) throws ReportException {
        ChartElement ce = new ChartElement();
        ce.readFrom(er, document);
        return ce;
    }

    /**
     * Reading starts with the fields at once, so the caller must already have loaded the opening
     * chart record.
     */
    void readFrom(ITslvInputRecordArchive er, ReportDocument document) throws ReportException {

        er.loadBoolean();
        er.loadBoolean();
        er.loadBoolean();

        er.loadInt32();
        er.loadInt32();
        er.loadInt32();
        er.loadInt32();
        er.loadInt32();

        // Each count read here is followed by that many groups of four integers, which are read
        // and discarded.
        int reserved = er.loadInt32();
        for (int i = 0; i < reserved; i++) {
            er.loadInt32();
            er.loadInt32();
            er.loadInt32();
            er.loadInt32();
        }

        reserved = er.loadInt32();
        for (int i = 0; i < reserved; i++) {
            er.loadInt32();
            er.loadInt32();
            er.loadInt32();
            er.loadInt32();
        }

        boolean hasOwnSection = er.loadBoolean();

        // Older or shorter records may end before the padding and bounds, so each optional field
        // is read only if bytes remain.
        if (er.getNBytesLeftInRecord() > 0) {
            er.loadInt32(); // padding value
        }

        if (er.getNBytesLeftInRecord() > 0) {
            this.boundsEnabled = er.loadBoolean();
            if (this.boundsEnabled) {
                bounds.readBounds(er);
            }
        }

        // Skips any fields this reader does not know, so that the next load starts at the section
        // or field definition record.
        er.skipRestOfRecord();

        // The flag stored earlier decides whether a ChartSection record must be consumed before
        // the field definition.
        if (hasOwnSection) {
            EncryptionInfo encryptionInfo = document.getSecurityInfo().getEncryptionInfo();
            ChartSection sectionToUse = ChartSection.read(er, document.getReportContext(), encryptionInfo.algorithmId);
            setSection(sectionToUse);
        }

        // read the field definition
        FieldDefinitionElement chartFieldDefinition = FieldDefinitionElement.read(er, document);
        setFieldDefinitionElement(chartFieldDefinition);

        // The formula is taken from the field definition just read, which must therefore be an
        // AnalysisObject. The report object is told about the section only after both are set.
        setLoaded(true);
        setFormula(((AnalysisObject)chartFieldDefinition.getFieldDefinition()).getFormula());
        if (hasOwnSection) {
            getReportObject().sectionChanged();
        }

        er.loadRecord(77, 1793, 2);
        er.skipRestOfRecord();
    }

    boolean hasBounds() {
        // Bounds apply only while the section is empty; a chart whose section has content reports
        // no bounds, even if bounds were loaded.
        return isEmpty() ? boundsEnabled : false;
    }

    boolean isEmpty() {
        return getSection().isEmpty();
    }

    /**
     * Get the subtitle text for this chart.  This may require looking up the
     * value of a subtitle formula.
     * @return the subtitle text.
     */
    public String getSubtitle() {
        // The static subtitle is returned unless the section has a subtitle formula and the
        // subtitle column index is positive.
        ChartSection section = getSection();
        String subtitle = section.getSubtitle();
        if (section.hasSubtitleFormula()) {
            int col = getReportObject().getSubtitleFieldIndex();
            // The column index is 1-based. For example, col 2 with a current row of 3 values reads
            // row.get(1), and col 4 with that row returns an empty string.
            if (col > 0) {
                ArrayList row = getFieldDefinitionElement().getCurrentValues();

                String prefix =
                        DataEngineResources.loadString(getReportObject().getReport().getLocale(), "CHARTSUBTITLE_PREFIX") + " " ;

                // A missing row of current values gives an empty subtitle, not the static one.
                if(row == null) {
                    return "";
                }
                if(col > row.size()) {
                    return "";
                }
                Value value = (Value)row.get(col - 1);
                // An empty string value gives an empty subtitle without the localized prefix. For
                // example, a value of "Q1" becomes the prefix, a space, then "Q1".
                if (value instanceof StringValue) {
                    // subtitle is a string value
                    String stringValue = ((StringValue)value).getString();
                    if (stringValue.equals("")) {
                        subtitle = "";
                    }
                    else {
                        subtitle = prefix + stringValue;
                    }
                }
                else {
                    // Any non-string value fails the assertion and yields an empty subtitle.
                    CrystalAssert.check(false);
                    subtitle = "";
                }
            }
        }
        return subtitle;
    }

    /**
     * @return the bounds of the chart, or <code>null</code> if none apply.
     */
    public Rectangle getBounds() {
        // Returns a new Rectangle on each call, so callers cannot change the stored bounds through
        // it.
        if (!hasBounds()) {
            return null;
        }
        return new Rectangle(
                        bounds.left,
                        bounds.top,
                        bounds.width,
                        bounds.height);
    }

    /**
     * Holds the four bounds integers, which writeBounds and readBounds handle in the same order:
     * left, top, width, height.
     */
    class Bounds {

        private int left, top, width, height;

        Bounds() {
        }

        Bounds(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        private void writeBounds(ITslvOutputRecordArchive bw) throws ReportException {
            bw.storeInt32(left);
            bw.storeInt32(top);
            bw.storeInt32(width);
            bw.storeInt32(height);
        }

        private void readBounds(ITslvInputRecordArchive br) throws ReportException {
            this.left = br.loadInt32();
            this.top = br.loadInt32();
            this.width = br.loadInt32();
            this.height = br.loadInt32();
        }

    }

}

/*
 * Holds a cross-tab's formatting: a style, one group format per row level and per column level,
 * and a flat list of summary field cells addressed by row, column and summary index.
 * adjustFormatSizes sets the shape. It rebuilds the group lists first and then the cell list,
 * whose length is rows × columns × summaries. calculateCellIndex works the summary count back out
 * from those lengths, so the three lists must stay in step. The object can be cloned shallow or
 * deep, compared with hasContent, and written to or rebuilt from XML through the serialization
 * callbacks.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabFormat implements ICrossTabFormat, IClone, IXMLSerializable {
    /**
     * Created lazily by getCrossTabStyle. copyTo, saveContents and createMember read or assign the
     * field directly, so they see null rather than a default style.
     */
    private ICrossTabStyle m_crossTabStyle = null;
    /**
     * adjustSummarySize sizes this list to row formats × column formats × summaries, with
     * summaries at least 1. Each slot is addressed through calculateCellIndex.
     */
    private ReportObjects m_summaryCells = new ReportObjects();
    private CrossTabGroupFormats m_rowFormats = new CrossTabGroupFormats();
    private CrossTabGroupFormats m_columnFormats = new CrossTabGroupFormats();
    private static final String XML_TAG_CROSSTABFORMAT_STYLE = "CrossTabStyle";
    private static final String XML_TAG_CROSSTABFORMAT_SUMMARY_CELLS = "CrossTabSummaryCells";
    private static final String XML_TAG_CROSSTABFORMAT_ROW_FORMATS = "CrossTabRowFormats";
    private static final String XML_TAG_CROSSTABFORMAT_COLUMN_FORMATS = "CrossTabColumnFormats";

    public CrossTabFormat() {
        adjustFormatSizes(0, 0, 0);
    }

    public CrossTabFormat(int numRows, int numCols, int numSummaries) {
        adjustFormatSizes(numRows, numCols, numSummaries);
    }

    private CrossTabGroupFormats getRowFormats() {
        return this.m_rowFormats;
    }

    private void setRowFormats(CrossTabGroupFormats rowFormats) {
        this.m_rowFormats = rowFormats;
    }

    private CrossTabGroupFormats getColumnFormats() {
        return this.m_columnFormats;
    }

    private void setColumnFormats(CrossTabGroupFormats columnFormats) {
        this.m_columnFormats = columnFormats;
    }

    private ReportObjects getSummaryCells() {
        return this.m_summaryCells;
    }

    private void setSummaryCells(ReportObjects summaryCells) {
        this.m_summaryCells = summaryCells;
    }

    /**
     * Cells are stored row-major: row, then column, then summary. The summary count is not stored;
     * it is derived by dividing the cell count by both group list sizes. Example: 2 row formats, 3
     * column formats and 12 cells give 2 summaries, and (row 1, col 2, summary 1) maps to 1*(3*2)
     * + 2*2 + 1 = 11.
     */
    private int calculateCellIndex(int row, int col, int summary) {
        int numCols = this.m_columnFormats.size();
        int numSummaries = this.m_summaryCells.size() / this.m_rowFormats.size() / this.m_columnFormats.size();
        return (row * (numCols * numSummaries)) + (col * numSummaries) + summary;
    }

    /**
     * Resizes the summary label list of every row and column group format to sumCount, with 0
     * treated as 1. The cast requires each entry to be a CrossTabGroupFormat; any other
     * ICrossTabGroupFormat implementation throws ClassCastException.
     */
    private void adjustGroupSummaryLabelSize(int sumCount) {
        if (sumCount == 0) {
            sumCount = 1;
        }
        int rowsize = this.m_rowFormats.size();
        for (int i = 0; i < rowsize; i++) {
            CrossTabGroupFormat gf = (CrossTabGroupFormat) this.m_rowFormats.getCrossTabGroupFormat(i);
            gf.adjustGroupSummaryLabelSize(sumCount);
        }
        int columnsize = this.m_columnFormats.size();
        for (int i2 = 0; i2 < columnsize; i2++) {
            CrossTabGroupFormat gf2 = (CrossTabGroupFormat) this.m_columnFormats.getCrossTabGroupFormat(i2);
            gf2.adjustGroupSummaryLabelSize(sumCount);
        }
    }

    /**
     * Replaces the cell list with a new one, so existing summary cells are discarded, not carried
     * over. A count of 0 is stored as 1, so each row/column pair still gets one slot. For example,
     * 2 row formats, 3 column formats and sumCount 0 give 6 cells. This must run after the group
     * lists are sized, because it multiplies their current lengths.
     */
    void adjustSummarySize(int sumCount) {
        this.m_summaryCells = new ReportObjects();
        int sumCount2 = sumCount == 0 ? 1 : sumCount;
        this.m_summaryCells.setSize(this.m_rowFormats.size() * this.m_columnFormats.size() * sumCount2);
        adjustGroupSummaryLabelSize(sumCount2);
    }

    /**
     * Each group list gets one more entry than the requested count, so rowsize 2 yields 3 row
     * formats. The default constructor's (0, 0, 0) therefore yields one row format, one column
     * format and one cell. A group list is rebuilt only when its length differs. adjustSummarySize
     * runs last and also resets the label list of every format, including retained ones.
     */
    void adjustFormatSizes(int rowsize, int columnsize, int summarysize) {
        if (rowsize + 1 != this.m_rowFormats.size()) {
            this.m_rowFormats = CrossTabGroupFormats.BuildCrossTabGroupFormats(rowsize + 1, summarysize);
        }
        if (columnsize + 1 != this.m_columnFormats.size()) {
            this.m_columnFormats = CrossTabGroupFormats.BuildCrossTabGroupFormats(columnsize + 1, summarysize);
        }
        adjustSummarySize(summarysize);
    }

    @Override
    public ICrossTabStyle getCrossTabStyle() {
        // This getter never returns null: a null field, including one set explicitly, is replaced
        // by a new CrossTabStyle on read.
        if (this.m_crossTabStyle == null) {
            this.m_crossTabStyle = new CrossTabStyle();
        }
        return this.m_crossTabStyle;
    }

    @Override
    public void setCrossTabStyle(ICrossTabStyle crossTabStyle) {
        this.m_crossTabStyle = crossTabStyle;
    }

    @Override
    public IFieldObject getSummaryCell(int row, int col, int summary) {
        int index = calculateCellIndex(row, col, summary);
        // The cast assumes the slot holds an IFieldObject or null.
        return (IFieldObject) this.m_summaryCells.getReportObject(index);
    }

    @Override
    public void setSummaryCell(int row, int col, int summary, IFieldObject fldObj) {
        int index = calculateCellIndex(row, col, summary);
        this.m_summaryCells.set(index, fldObj);
    }

    @Override
    public ICrossTabGroupFormat getRowFormat(int index) {
        return this.m_rowFormats.getCrossTabGroupFormat(index);
    }

    @Override
    public void setRowFormat(int rowIndex, ICrossTabGroupFormat format) {
        // Goes through CrossTabGroupFormats.add(int, Object), which throws NullPointerException
        // for null and ClassCastException for a non-ICrossTabGroupFormat before delegating to the
        // base list.
        this.m_rowFormats.add(rowIndex, format);
    }

    @Override
    public ICrossTabGroupFormat getColumnFormat(int index) {
        return this.m_columnFormats.getCrossTabGroupFormat(index);
    }

    @Override
    public void setColumnFormat(int columnIndex, ICrossTabGroupFormat format) {
        this.m_columnFormats.add(columnIndex, format);
    }

    @Override
    public Object clone(boolean deep) {
        // The fresh instance first builds default-shaped lists; copyTo then overwrites all four
        // fields.
        Object newObject = new CrossTabFormat();
        copyTo(newObject, deep);
        return newObject;
    }

    @Override
    public void copyTo(Object target, boolean deep) {
        // In a shallow copy the target shares the same style, cell list and group lists with the
        // source, so changes made through one object are seen by the other. A null field is copied
        // as null in either mode.
        CrossTabFormat ctf = (CrossTabFormat) target;
        if (this.m_crossTabStyle != null && deep) {
            ctf.setCrossTabStyle((ICrossTabStyle) getCrossTabStyle().clone(deep));
        } else {
            ctf.setCrossTabStyle(this.m_crossTabStyle);
        }
        if (this.m_summaryCells != null && deep) {
            ctf.setSummaryCells((ReportObjects) getSummaryCells().clone(deep));
        } else {
            ctf.setSummaryCells(this.m_summaryCells);
        }
        if (this.m_columnFormats != null && deep) {
            ctf.setColumnFormats((CrossTabGroupFormats) getColumnFormats().clone(deep));
        } else {
            ctf.setColumnFormats(this.m_columnFormats);
        }
        if (this.m_rowFormats != null && deep) {
            ctf.setRowFormats((CrossTabGroupFormats) getRowFormats().clone(deep));
        } else {
            ctf.setRowFormats(this.m_rowFormats);
        }
    }

    @Override
    public boolean hasContent(Object other) {
        if (other == null || !(other instanceof CrossTabFormat)) {
            return false;
        }
        CrossTabFormat otherFormat = (CrossTabFormat) other;
        if (!CloneUtil.hasContent(this.m_rowFormats, otherFormat.getRowFormats())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.m_columnFormats, otherFormat.getColumnFormats())) {
            return false;
        }
        // Uses the getter on both objects, so a missing style is first created as a default
        // CrossTabStyle on each one; this comparison can therefore modify both instances.
        if (!CloneUtil.hasContent(getCrossTabStyle(), otherFormat.getCrossTabStyle())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.m_summaryCells, otherFormat.getSummaryCells())) {
            return false;
        }
        return true;
    }

    @Override
    public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map objectMap, boolean[] handled) {
        // ClassFactory builds the child object from the element's attributes, and the element name
        // then picks the field. A null result or an unrecognised name leaves every field
        // unchanged, and the member is returned either way.
        Object member = ClassFactory.createObject(attribs, context, handled);
        if (name.equals("CrossTabStyle")) {
            if (member != null) {
                this.m_crossTabStyle = (ICrossTabStyle) member;
            }
        } else if (name.equals("CrossTabSummaryCells")) {
            if (member != null) {
                this.m_summaryCells = (ReportObjects) member;
            }
        } else if (name.equals("CrossTabColumnFormats")) {
            if (member != null) {
                this.m_columnFormats = (CrossTabGroupFormats) member;
            }
        } else if (name.equals("CrossTabRowFormats") && member != null) {
            this.m_rowFormats = (CrossTabGroupFormats) member;
        }
        return member;
    }

    @Override
    public void endElement(String str, Map objectMap) {
    }

    @Override
    public void readElement(String elemName, String elemData, Attributes attributes, Map objectMap) {
    }

    @Override
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Top-level form: wraps the contents in a fixed root element whose header attributes are
        // derived from this class's name.
        writer.writeStartElement("PriteRio.CrossTabFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.CrossTabFormat");
    }

    @Override
    public void save(XMLWriter writer, String header, XMLSerializationContext context) throws IOException {
        // Nested form: the caller supplies the element name.
        writer.writeStartObjectElement(header, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(header);
    }

    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // These four element names match the ones createMember dispatches on, which lets a saved
        // format be read back. Because createMember matches by name, the write order does not
        // decide which field is filled. The style cast requires a non-null style to implement
        // IXMLSerializable.
        writer.writeObjectElement(this.m_summaryCells, "CrossTabSummaryCells", context);
        writer.writeObjectElement((IXMLSerializable) this.m_crossTabStyle, "CrossTabStyle", context);
        writer.writeObjectElement(this.m_columnFormats, "CrossTabColumnFormats", context);
        writer.writeObjectElement(this.m_rowFormats, "CrossTabRowFormats", context);
    }

    @Override
    public void startElement(String elemName, Map objectMap, Attributes attribs) {
    }
}

package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import com.dranetor.reports.common.ExportException;
import com.dranetor.reports.common.FormatState;
import com.dranetor.reports.common.LayoutContext;
import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.Size;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.ReportDataReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.XmlWriter;

/**
 * Abstract base for a report object: size, offset and alignment plus its document, section and
 * area. Subclasses supply the member objects and layout behaviour.
 */
public abstract class ReportObjectBase {
    static int defaultWidth = 100;
    static int defaultHeight = 100;
    protected ElementList document = null;
    protected CompositeReportObject section = null;
    protected ReportArea area = null;
    protected Size alignment = Size.DEFAULT;
    protected FormatState offset = FormatState.ORIGIN;
    protected int width = defaultWidth;
    protected int height = defaultHeight;
    private boolean checked = false;
    private boolean allChecked = false;
    /**
     * Maps each insertion to its position relative to this object's offset; it is built lazily on
     * the first lookup.
     */
    private Map offsetCache = null;

    protected ReportObjectBase() {
    }

    ReportObjectBase(ElementList document, CompositeReportObject section, ReportArea area) {
        this.document = document;
        this.section = section;
        this.area = area;
    }

    /**
     * Formats with no format holder, so createFormattedObject falls back to the document's first
     * context and black.
     */
    void format(FieldDefinition2 object) {
        this.format(object, null);
    }

    protected abstract void format(FieldDefinition2 object, FormatHolder holder);

    public abstract FieldInsertFactory getObjectAt(int index);

    public abstract int getSlotCount();

    public abstract int getBaseSize();

    protected abstract FieldInsertFactory createObject(int first, int second);

    public abstract int getObjectCount();

    protected abstract FieldDefinition2 getFormatAt(int index);

    protected abstract void removeAt(int index);

    protected abstract void addObject(FieldInsertFactory object);

    protected abstract void clearObjects();

    protected abstract int getPrimarySize();

    protected abstract int getSecondarySize();

    protected abstract void setSecondarySize(int size);

    protected abstract void setMode(int mode);

    public abstract void setLayout(int layout);

    public abstract void setStyle(int style);

    protected abstract IntPair createRecord(ConnectionTarget target, LayoutContext context);

    protected abstract boolean containsPoint(LayoutContext context, int x, int y, boolean inclusive);

    protected abstract boolean isApplicable(ConnectionTarget target);

    protected abstract boolean matches(ConnectionTarget target, SpacingSpec spec);

    protected abstract ConnectionTarget findObject(SpacingSpec spec);

    ElementList getDocument() {
        return this.document;
    }

    public CompositeReportObject getSection() {
        return this.section;
    }

    void setSection(CompositeReportObject section) {
        this.section = section;
    }

    public ReportArea getArea() {
        return this.area;
    }

    void setArea(ReportArea area) {
        this.area = area;
    }

    public Size getAlignment() {
        return this.alignment;
    }

    void setAlignment(Size alignment) {
        this.alignment = alignment;
    }

    FormatState getOffset() {
        return this.offset;
    }

    void setOffset(FormatState offset) {
        this.offset = offset;
    }

    void setOffsetX(int x) {
        this.offset = new FormatState(x, this.offset.y);
    }

    void setOffsetY(int y) {
        this.offset = new FormatState(this.offset.x, y);
    }

    /**
     * Cached results are never invalidated, so a later setOffset or a moved insertion still
     * returns the first value computed.
     */
    public FormatState getOffsetFor(FieldInsertFactory insertion) {
        Assertions.check(insertion != null);
        // On the first call the map is created and then filled; on later calls the cache is
        // checked before computing.
        if (this.offsetCache == null) {
            this.offsetCache = new HashMap(this.getObjectCount());
        } else {
            FormatState fo = (FormatState)this.offsetCache.get(insertion);
            if (fo != null) {
                return fo;
            }
        }
        // Position of the object relative to this container's offset
        FormatState fo = insertion.getPosition().translate(-this.offset.x, -this.offset.y);
        this.offsetCache.put(insertion, fo);
        return fo;
    }

    int getHeight() {
        return this.height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    int getWidth() {
        return this.width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    /**
     * The record carries width, height, offset, alignment, then the section and area indices.
     * readFromStream must read them in the same order.
     */
    void write(BinaryWriter writer, ReportDocument2 document) throws ReportException, SerializationException {
        writer.startRecord(214, 1792, 1);
        writer.writeInt(this.width);
        writer.writeInt(this.height);
        this.offset.write(writer);
        this.alignment.write(writer);
        // Document, section and area must all be set before writing, because the indices are
        // looked up through the document.
        Assertions.check(this.document != null);
        Assertions.check(this.section != null);
        Assertions.check(this.area != null);
        int sectionId = this.document.getSectionIndex(this.section);
        int areaTag = this.document.getAreaIndex(this.area);
        writer.writeIndex(sectionId);
        writer.writeIndex(areaTag);
        writer.endRecord();
    }

    public void writeProperties(XmlWriter writer) throws ReportException, SerializationException, ExportException {
        writer.writeInt(this.width);
        writer.writeInt(this.height);
        this.offset.write(writer);
        this.alignment.write(writer);
    }

    void readFromStream(BinaryReader reader) throws ReportException, SerializationException {
        // The last argument differs from the one write passes (101 against 1), so the two calls
        // are not symmetric.
        reader.startRecord(214, 1792, 101);
        this.width = reader.readInt();
        this.height = reader.readInt();
        this.offset = FormatState.read(reader);
        this.alignment = Size.read(reader);
        int sectionId = reader.readIndex();
        int areaTag = reader.readIndex();
        // Section and area are resolved by id through the document, so document must already be
        // set when this runs.
        this.section = this.document.getSectionById(sectionId);
        this.area = this.document.getAreaById(areaTag);
        Assertions.check(this.section != null);
        Assertions.check(this.area != null);
        // Each container is told the other one's index, so the object is registered under its area
        // in the section and under its section in the area.
        this.section.registerObject(areaTag, this);
        this.area.registerObject(sectionId, this);
        reader.endRecord();
    }

    void reset() {
    }

    /**
     * Reads only size, offset and alignment; section and area stay as they were.
     */
    void readLegacy(ReportDataReader reader) throws SerializationException, ReportException {
        this.width = reader.readInt();
        this.height = reader.readInt();
        this.offset = FormatState.read(reader);
        this.alignment = Size.read(reader);
    }

    /**
     * The result is cached after the first call, so members added or changed later are never
     * rechecked. An object with no members reports true.
     */
    public boolean hasValidMembers() {
        // The result is computed once and cached
        if (!this.checked) {
            this.checked = true;
            this.allChecked = true;
            int count = this.getObjectCount();
            for (int i = 0; i < count; ++i) {
                if (this.getObjectAt(i).isValid()) continue;
                this.allChecked = false;
                break;
            }
        }
        return this.allChecked;
    }

    protected FieldInsertFactory createFormattedObject(FieldDefinition2 object, FormatHolder period) {
        Assertions.check(object != null);
        FieldInsertFactory insertion = null;
        ReportGridBase siblings2 = this.document.getRootGrid();
        ReportDocument2 rd = siblings2.getReportDocument();
        ReportContext dataContext = null;
        Color objColor = Color.black;
        // A format holder supplies both the data context and the colour; without one, the
        // document's context 0 is used with black.
        if (period != null) {
            dataContext = period.getFormat().getContext();
            objColor = period.getFormat().getColor();
        } else {
            dataContext = rd.getContext(0);
        }
        Assertions.check(dataContext != null);
        insertion = FieldInsertFactory.createInsertion(siblings2, object, dataContext, objColor);
        Assertions.check(insertion != null);
        // The new insertion starts at its own default size.
        Size size = insertion.getDefaultSize();
        insertion.setWidth(size.width);
        insertion.setHeight(size.height);
        return insertion;
    }
}

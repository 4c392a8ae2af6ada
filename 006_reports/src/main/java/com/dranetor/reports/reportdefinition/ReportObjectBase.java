/*
 * Base for a container of report objects. It owns the container's size, offset and alignment and
 * its links to a document, section and area. Subclasses supply the object storage, hit testing and
 * layout through the abstract methods. Contained object positions are turned into
 * container-relative offsets and cached, and the member validity check is also cached once. write
 * and readFromStream persist the geometry plus section and area references in one record;
 * readLegacy reads only the geometry.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import com.dranetor.reports.common.ExportException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.LayoutContext;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public abstract class ReportObjectBase {
    /**
     * Starting width and height of every new instance. They are not final, so changing them
     * affects only objects built afterwards.
     */
    static int defaultWidth = 100;
    static int defaultHeight = 100;
    protected ElementList document = null;
    protected CompositeReportObject section = null;
    protected ReportArea area = null;
    protected TwipSize alignment = TwipSize.DEFAULT;
    protected TwipPoint offset = TwipPoint.ZERO_POSITION;
    protected int width = defaultWidth;
    protected int height = defaultHeight;
    /**
     * checked records that hasValidMembers has run; allChecked holds its cached answer.
     */
    private boolean checked = false;
    private boolean allChecked = false;
    /**
     * Per-object offsets keyed by the inserted object, created on first use.
     */
    private Map offsetCache = null;

    protected ReportObjectBase() {
    }

    ReportObjectBase(ElementList document, CompositeReportObject section, ReportArea area) {
        this.document = document;
        this.section = section;
        this.area = area;
    }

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

    public TwipSize getAlignment() {
        return this.alignment;
    }

    void setAlignment(TwipSize alignment) {
        this.alignment = alignment;
    }

    TwipPoint getOffset() {
        return this.offset;
    }

    void setOffset(TwipPoint offset) {
        this.offset = offset;
    }

    /**
     * Builds a new point instead of changing the current one, so a point shared elsewhere, such as
     * the default ZERO_POSITION, is never altered.
     */
    void setOffsetX(int x) {
        this.offset = new TwipPoint(x, this.offset.y);
    }

    void setOffsetY(int y) {
        this.offset = new TwipPoint(this.offset.x, y);
    }

    /**
     * The first call creates the map, sized by the object count, and computes the offset. Later
     * calls return the cached point, which is not refreshed if the offset or the object moves.
     * Example: with an offset of (100,50), a position of (300,200) is translated by (-100,-50).
     */
    public TwipPoint getOffsetFor(FieldInsertFactory insertion) {
        Assertions.check(insertion != null);
        if (this.offsetCache == null) {
            this.offsetCache = new HashMap(this.getObjectCount());
        } else {
            TwipPoint fo = (TwipPoint)this.offsetCache.get(insertion);
            if (fo != null) {
                return fo;
            }
        }
        // Position of the object relative to this container's offset
        TwipPoint fo = insertion.getPosition().translate(-this.offset.x, -this.offset.y);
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
     * Record layout is width, height, offset, alignment, then the section and area indices looked
     * up in the document; readFromStream reads the same order. All three links must be set before
     * writing.
     */
    void write(ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException, ArchiveException {
        writer.startRecord(214, 1792, 1);
        writer.storeInt32(this.width);
        writer.storeInt32(this.height);
        this.offset.store(writer);
        this.alignment.store(writer);
        Assertions.check(this.document != null);
        Assertions.check(this.section != null);
        Assertions.check(this.area != null);
        int sectionId = this.document.getSectionIndex(this.section);
        int areaTag = this.document.getAreaIndex(this.area);
        writer.storeInt32(sectionId);
        writer.storeInt32(areaTag);
        writer.endRecord();
    }

    /**
     * Writes the same four geometry values as write, but with no record header and no section or
     * area.
     */
    public void writeProperties(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException, ExportException {
        writer.storeInt32(this.width);
        writer.storeInt32(this.height);
        this.offset.store(writer);
        this.alignment.store(writer);
    }

    /**
     * document must already be set, since the section and area ids are resolved through it. This
     * object then registers with the section keyed by the area id, and with the area keyed by the
     * section id. skipRestOfRecord passes over any later fields in the record.
     */
    void readFromStream(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
        reader.loadRecord(214, 1792, 101);
        this.width = reader.loadInt32();
        this.height = reader.loadInt32();
        this.offset = TwipPoint.Load(reader);
        this.alignment = TwipSize.Load(reader);
        int sectionId = reader.loadInt32();
        int areaTag = reader.loadInt32();
        this.section = this.document.getSectionById(sectionId);
        this.area = this.document.getAreaById(areaTag);
        Assertions.check(this.section != null);
        Assertions.check(this.area != null);
        this.section.registerObject(areaTag, this);
        this.area.registerObject(sectionId, this);
        reader.skipRestOfRecord();
    }

    void reset() {
    }

    /**
     * Reads only the four geometry values, with no record header, and leaves section and area as
     * they are.
     */
    void readLegacy(ITslvInputRecordArchive reader) throws ArchiveException, ReportException {
        this.width = reader.loadInt32();
        this.height = reader.loadInt32();
        this.offset = TwipPoint.Load(reader);
        this.alignment = TwipSize.Load(reader);
    }

    /**
     * Computed on the first call and then returned unchanged, even if objects are later added or
     * changed. The check stops at the first invalid object; with no objects the answer is true.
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

    /**
     * A holder supplies both the font context and the color; without one, the document's context 0
     * is used with black. The insertion is then sized to its own default size.
     */
    protected FieldInsertFactory createFormattedObject(FieldDefinition2 object, FormatHolder period) {
        Assertions.check(object != null);
        FieldInsertFactory insertion = null;
        ReportGridBase siblings2 = this.document.getRootGrid();
        ReportDocument2 rd = siblings2.getReportDocument();
        LogicalFont dataContext = null;
        Color objColor = Color.black;
        if (period != null) {
            dataContext = period.getFormat().getContext();
            objColor = period.getFormat().getColor();
        } else {
            dataContext = rd.getContext(0);
        }
        Assertions.check(dataContext != null);
        insertion = FieldInsertFactory.createInsertion(siblings2, object, dataContext, objColor);
        Assertions.check(insertion != null);
        TwipSize size = insertion.getDefaultSize();
        insertion.setWidth(size.cx);
        insertion.setHeight(size.cy);
        return insertion;
    }
}

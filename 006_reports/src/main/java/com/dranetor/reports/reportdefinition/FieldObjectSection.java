/*
 * Holds an ordered list of TextObject2 fields beside the children and layout data it inherits from
 * ReportArea, and keeps them in step with the base class through overridden layout, reference and
 * persistence hooks. The fields come from one of three places: loadFields builds one per column of
 * the owning CrossTabGrid, setFields takes them from a caller, or they are read back from an
 * archive. On the archive path, readFrom fills the list with null placeholders sized by a stored
 * count, and readInto then replaces each placeholder with an object read from the stream. Object
 * references store a field's position as a value of 2 or more and leave the lower values to the
 * base class.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSaveException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import java.util.ArrayList;
import java.util.List;

public class FieldObjectSection extends ReportArea {
    /**
     * Raw list of TextObject2 entries in column order; storeObjectRef encodes these indexes and
     * getObjectRef decodes them, so reordering the list changes what stored references resolve to.
     */
    private List fields = new ArrayList();

    /**
     * Only load calls this constructor, and readFrom then sets the section, base state and fields;
     * the border is a fresh CellFormat over the section list's field collection, which
     * getLayoutNode casts back.
     */
    private FieldObjectSection(FieldCollection fieldsSrc) {
        this.border = new CellFormat(fieldsSrc);
        CrystalAssert.check(this.border != null);
    }

    /**
     * Builds a section for a crosstab grid with an empty field list, which stays empty until
     * loadFields or setFields fills it; the border is a new CellFormat over the grid's field
     * collection.
     */
    FieldObjectSection(CrossTabGrid crossTabGrid, short kind) {
        super(crossTabGrid, kind);
        this.border = new CellFormat(crossTabGrid.getFieldCollection());
        CrystalAssert.check(this.border != null);
    }

    /**
     * Adds the item list's children in order before attachElements runs, then takes over its
     * geometry and style values and calls applyFrameSizes last, once size and location are set; no
     * fields are copied, so the field list starts empty.
     */
    FieldObjectSection(SectionItemList items) {
        this.border = items.getLayoutNode();
        int cnt = items.getItemCount();

        int i;
        for(i = 0; i < cnt; ++i) {
            this.children.add(items.getItem(i));
        }

        this.attachElements();
        this.sized = items.isSized();
        this.section = items.getSection();
        this.frameObject = items.getFrameObject();
        this.topObject = items.getTopObject();
        this.contentWidth = items.getTotalWidth();
        this.contentHeight = items.getTotalHeight();
        this.location = items.getLocation();
        this.size = items.getSize();
        this.text = items.getText();
        this.color = items.getColor();
        this.lineStyle = items.getLineStyle();
        this.applyFrameSizes();
    }

    GroupDefinition getLayoutNodeData() {
        return this.getLayoutNode().getGroupImpl();
    }

    /**
     * Binding after the group is replaced keeps the layout node pointing back at this section.
     */
    void setLayoutNodeData(GroupDefinition value) {
        this.getLayoutNode().setGroupImpl(value);
        this.getLayoutNode().bindTo(this);
    }

    /**
     * Every non-null field gets its before-layout callback before the base class flushes.
     */
    protected void flushFormat() {
        int cnt = this.getFieldCount();

        int i;
        TextObject2 to;
        for(i = 0; i < cnt; ++i) {
            to = this.getField(i);
            if (to != null) {
                to.onBeforeLayout();
            }
        }

        super.flushFormat();
    }

    /**
     * Mirrors flushFormat, calling after-layout on the fields first; null slots, such as the
     * placeholders readFrom leaves, are skipped.
     */
    protected void clearContent() {
        int cnt = this.getFieldCount();

        for(int i = 0; i < cnt; ++i) {
            TextObject2 to = this.getField(i);
            if (to != null) {
                to.onAfterLayout();
            }
        }

        super.clearContent();
    }

    /**
     * Fields are checked before the base class; equals is called on obj, so obj must not be null.
     */
    protected boolean containsObject(ConnectionTarget obj) {
        int cnt = this.getFieldCount();

        for(int i = 0; i < cnt; ++i) {
            if (obj.equals(this.getField(i))) {
                return true;
            }
        }

        return super.containsObject(obj);
    }

    /**
     * A matching field is stored as its index plus 2 in x.sixth, so index 0 becomes 2 and index 3
     * becomes 5; any object that is not a field is left to the base class.
     */
    protected boolean storeObjectRef(ConnectionTarget obj, SpacingSpec x) {
        int cnt = this.getFieldCount();

        for(int i = 0; i < cnt; ++i) {
            if (obj.equals(this.getField(i))) {
                x.sixth = i + 2;
                return true;
            }
        }

        return super.storeObjectRef(obj, x);
    }

    /**
     * Reverses storeObjectRef: values below 2 go to the base class, and any other value minus 2 is
     * the field index, so 5 returns field 3.
     */
    protected ConnectionTarget getObjectRef(SpacingSpec __ref) {
        if (__ref.sixth < 2) {
            return super.getObjectRef(__ref);
        }
        // references from 2 upward address the fields
        CrystalAssert.check(__ref.sixth - 2 < this.getFieldCount());
        // A reference past the last field, such as 4 when there are two fields, throws
        // IndexOutOfBoundsException here whatever the assertion does.
        if (__ref.sixth - 2 >= this.getFieldCount()) {
            throw new IndexOutOfBoundsException();
        }
        return this.getField(__ref.sixth - 2);
    }

    /**
     * Places the fields left to right before the section itself is placed; with no fields, the
     * position passes to the base class unchanged.
     */
    protected void setLocation(TwipPoint position) {
        int n = this.fields.size();
        int idx;
        if (n > 0) {
            ReportGridBase grid = this.getSection().getGrid();
            CrystalAssert.check(grid != null);
            int yShift = this.getTopPadding() + this.getBottomPadding();
            int xShift = this.getLeftPadding() + this.getRightPadding();
            TwipPoint shifted = position.addOffset(-1 * yShift);
            int yPos = 0;
            int xPos = 0;
            TextObject2 to = (TextObject2)this.fields.get(0);
            CrystalAssert.check(to != null);
            int firstY = to.getPositionY();
            // All fields share this one container y: the shifted position's y less the first
            // field's y.
            yPos = shifted.y - firstY;
            // x starts from the section's current location, not from the new position; for
            // example, location.x 100 with left padding 10 and right padding 5 gives a start of
            // 115.
            xPos = this.location.x + xShift;
            int fieldGap = this.getRightPadding();
            // A first top gap of 0 or less adds nothing, so the gap is just the right padding.
            if (this.getFirstTopGap() > 0) {
                fieldGap += this.getFirstTopGap();
            }

            // With start 115, gap 5 and getPositionX values of 200 and 300, the two fields get
            // container x 115 and 115 + 5 + 200 = 320.
            for(idx = 0; idx < n; ++idx) {
                to = (TextObject2)this.fields.get(idx);
                CrystalAssert.check(to != null);
                to.setContainerX(xPos);
                to.setContainerY(yPos);
                xPos += fieldGap + to.getPositionX();
            }

            // The position given to the base class is moved back by the paddings and the first
            // field's y, then shifted by the grid's column-label horizontal line style value.
            position = shifted.addOffset(-1 * (yShift + firstY))
                            .shift(-1 * grid.getStyleValue(GridStyle.Ids.CROSSTAB_BORDER_COLUMN_LABELS_HORIZONTAL_LINES));
        }

        super.setLocation(position);
    }

    /**
     * Uses the layout kind of the first child container as the gap, and 0 when there are no items.
     */
    public int getFirstTopGap() {
        if (this.getItemCount() == 0) {
            return 0;
        } else {
            ElementContainer c = (ElementContainer)this.children.get(0);
            CrystalAssert.check(c != null);
            return c.getLayoutKind();
        }
    }

    /**
     * After the base layout, each field takes its x from the object at the same index in the first
     * child container, and then all fields get one shared y.
     */
    protected void layoutChildren() {
        super.layoutChildren();
        ElementContainer c = (ElementContainer)this.getItem(0);
        // With no first item, the field positions are left as they are.
        if (c == null) {
            return;
        }

        CrystalAssert.check(c != null);
        int maxX = 0;
        int n = this.getFieldCount();

        int idx;
        for(idx = 0; idx < n; ++idx) {
            CrystalAssert.check(c.getKind().getValue() == 1);
            int xPos = c.getObjectAt(idx).getPositionX();
            TextObject2 to = this.getField(idx);
            // The running maximum starts at 0, so y values of 120 and 240 leave both fields at
            // 240, and all-negative values give 0; every slot must hold a field, since the result
            // of getField is not checked for null.
            if (to.getPositionY() > maxX) {
                maxX = to.getPositionY();
            }

            this.getField(idx).setPositionX(xPos);
        }

        n = this.getFieldCount();

        for(idx = 0; idx < n; ++idx) {
            this.getField(idx).setPositionY(maxX);
        }

    }

    /**
     * Returns the list itself, not a copy, so any change a caller makes to it changes this
     * section's fields.
     */
    public List getFields() {
        return this.fields;
    }

    /**
     * Clears the expand flag through withExpand(false) and setObjectFormat; formats without the
     * flag are left untouched.
     */
    private void initField(TextObject2 field, int index) {
        FormatOptions formatOptions = field.getObjectFormat();
        if (formatOptions.isExpand()) {
            field.setObjectFormat(formatOptions.withExpand(false));
        }

    }

    /**
     * Rebuilds the list with one field per grid column, made from the base name of that column's
     * summarized field and the holder's format, so field i matches column i.
     */
    void loadFields(FormatHolder holder) {
        this.fields.clear();
        CrossTabGrid grid = (CrossTabGrid)this.getSection();
        CrystalAssert.check(grid != null);
        ReportField rf = (ReportField)grid.getGrid();
        CrystalAssert.check(rf != null);
        int n = grid.getColumnCount();

        for(int idx = 0; idx < n; ++idx) {
            FieldDefinition2 fd = ((SummaryField2)grid.getCell(idx)).getSummarizedField();
            CrystalAssert.check(fd != null);
            TextObject2 field = TextObject2.createWithFormat(rf, fd.getBaseName(), holder);
            this.initField(field, idx);
            this.fields.add(field);
        }

    }

    /**
     * Copies the given fields into this section's own list in order, each with expand turned off;
     * the caller's list object is not kept.
     */
    void setFields(List fields) {
        this.fields.clear();
        int n = fields.size();

        for(int idx = 0; idx < n; ++idx) {
            TextObject2 field = (TextObject2)fields.get(idx);
            this.initField(field, idx);
            this.fields.add(field);
        }

    }

    private void initFieldAt(int index, FormatHolder holder) {
        CrossTabGrid grid = (CrossTabGrid)this.getSection();
        CrystalAssert.check(grid != null);
        ReportField rf = (ReportField)grid.getGrid();
        CrystalAssert.check(rf != null);
        FieldDefinition2 fd = ((SummaryField2)grid.getCell(index)).getSummarizedField();
        CrystalAssert.check(fd != null);
        TextObject2.createWithFormat(rf, fd.getBaseName(), holder);
    }

    /**
     * Later fields move down one place, so a stored reference (index plus 2) that pointed at one
     * of them now resolves to its neighbour; an index past the end makes List.remove throw.
     */
    void removeField(int index) {
        CrystalAssert.check(index < this.fields.size());
        this.fields.remove(index);
    }

    private void swapFields(int index, int newidx) {
        TextObject2 field = (TextObject2)this.fields.get(index);
        CrystalAssert.check(field != null);
        this.fields.set(index, this.fields.get(newidx));
        this.fields.set(newidx, field);
    }

    void clearFields() {
        this.fields.clear();
    }

    public boolean hasFields() {
        return this.getFieldCount() == 0 ? false : true;
    }

    public int getFieldCount() {
        return this.fields.size();
    }

    /**
     * An index past the end gives null instead of throwing; a negative index still reaches
     * List.get and throws.
     */
    public TextObject2 getField(int index) {
        return index >= this.fields.size() ? null : (TextObject2)this.fields.get(index);
    }

    private TwipRect getFieldAmount(int index) {
        TextObject2 to = this.getField(index);
        return to != null ? to.getAdjustedBounds() : null;
    }

    /**
     * The field's getPositionY plus twice the top and twice the bottom padding, so 300 with
     * paddings of 10 and 20 gives 360; a missing field gives 0.
     */
    public int getFieldWidth(int index) {
        TextObject2 to = this.getField(index);
        return to != null ? to.getPositionY() + 2 * this.getTopPadding() + 2 * this.getBottomPadding() : 0;
    }

    /**
     * The field's getPositionX plus twice the right padding, so 200 with a padding of 5 gives 210;
     * a missing field gives 0.
     */
    public int getFieldHeight(int index) {
        TextObject2 to = this.getField(index);
        return to != null ? to.getPositionX() + 2 * this.getRightPadding() : 0;
    }

    /**
     * Reads the same first child container as getFirstTopGap, but takes its spacing value.
     */
    public int getFirstLeftGap() {
        if (this.getItemCount() == 0) {
            return 0;
        } else {
            ElementContainer c = (ElementContainer)this.children.get(0);
            CrystalAssert.check(c != null);
            return c.getSpacing().getValue();
        }
    }

    /**
     * The cast needs border to hold a CellFormat, as the first two constructors create.
     */
    private CellFormat getLayoutNode() {
        CrystalAssert.check(this.border != null);
        return (CellFormat)this.border;
    }

    /**
     * Only the last index is restricted: it can split only when the section's flags are 0, while
     * every other index can always split.
     */
    public boolean canSplit(int index) {
        return index != this.section.getCount() - 1 || this.section.getFlags() == 0;
    }

    /**
     * Writes an opening record holding the base data and the field count, then the children and
     * fields, then an empty closing record; readFrom expects tags 206 and 207 in this order.
     */
    void serialize(ITslvOutputRecordArchive writer, ReportDocument2 rpt) throws ReportException, ArchiveException {
        writer.startRecord(206, 1792, 1);
        super.serialize(writer, rpt);
        writer.storeInt32(this.fields.size());
        writer.endRecord();
        this.writeChildren(writer, rpt);
        writer.startRecord(207, 1792, 0);
        writer.endRecord();
    }

    /**
     * Fields follow the base children in list order, the order in which readInto reads them back
     * after the base readInto.
     */
    protected void writeChildren(ITslvOutputRecordArchive writer, ReportDocument2 rpt) throws ReportException, ArchiveException {
        super.writeChildren(writer, rpt);
        int n = this.fields.size();

        for(int idx = 0; idx < n; ++idx) {
            TextObject2 to = (TextObject2)this.fields.get(idx);
            to.writeObject(writer, rpt);
        }

    }

    /**
     * The count goes before the fields, so read can loop that many times over properties,
     * container position and position.
     */
    public void write(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException, ReportSaveException {
        super.write(writer);
        int n = this.fields.size();
        writer.storeInt32(n);

        for(int idx = 0; idx < n; ++idx) {
            TextObject2 to = (TextObject2)this.fields.get(idx);
            to.writeProperties(writer);
            to.getContainerPosition().write(writer);
            to.getPosition().write(writer);
        }

    }

    /**
     * Factory for the archive path: it constructs the section over the section list's field
     * collection, and readFrom does the rest.
     */
    static FieldObjectSection load(ITslvInputRecordArchive reader, ElementList sectionList, AreaPair.GroupAreaPair pair) throws ReportException, ArchiveException {
        FieldObjectSection item = new FieldObjectSection(sectionList.getFieldCollection());
        CrystalAssert.check(item != null);
        item.readFrom(reader, sectionList, pair);
        return item;
    }

    void readFrom(ITslvInputRecordArchive reader, ElementList sectionList, AreaPair.GroupAreaPair pair) throws ReportException, ArchiveException {
        this.section = sectionList;
        CrystalAssert.check(this.section != null);
        reader.readTag(206, 1792, 101);
        super.deserialize(reader);
        int n = 0;
        // If no bytes remain after the base data, no count was stored and the section loads with
        // no fields.
        if (reader.getNBytesLeftInRecord() > 0) {
            n = reader.loadInt32();
        }

        // Null placeholders size the list so readInto can set each index; until then getField
        // returns these nulls.
        for(int idx = 0; idx < n; ++idx) {
            this.fields.add((Object)null);
        }

        // Skipping the rest of the record moves the reader to the children that readInto reads.
        reader.skipRestOfRecord();
        this.readInto(reader, pair);
        // The closing tag has to follow the last field object.
        reader.readTag(207, 1792, 101);
        reader.skipRestOfRecord();
    }

    void read(ITslvInputRecordArchive reader) throws ReportException {
        super.read(reader);
        // Fields are appended to the list without clearing it first, in the same per-field order
        // that write stores them.
        int n = reader.loadInt32();
        ReportGridBase grid = this.section.getGrid();
        Formatting fmt = grid.getFormatting();

        for(int idx = 0; idx < n; ++idx) {
            TextObject2 to = (TextObject2)StyleSerializer.readObject(reader, fmt);
            to.loadFields(reader, grid);
            to.setContainerPosition(TwipPoint.Load(reader));
            to.setPosition(TwipSize.Load(reader));
            this.fields.add(to);
        }

    }

    /**
     * Reads exactly as many field objects as readFrom left placeholders and replaces those in
     * order; if the count is 0, nothing is read.
     */
    protected void readInto(ITslvInputRecordArchive reader, AreaPair.GroupAreaPair pair) throws ReportException, ArchiveException {
        super.readInto(reader, pair);
        int cnt = this.getFieldCount();
        if (cnt > 0) {
            ElementList list = this.getSection();
            CrystalAssert.check(list != null);
            ReportGridBase grid = list.getGrid();
            CrystalAssert.check(grid != null);
            ReportDocument2 rpt = grid.getReport();

            for(int i = 0; i < cnt; ++i) {
                TextObject2 to = (TextObject2)TextObject2.createFromReader(reader, rpt, grid);
                this.fields.set(i, to);
            }

        }
    }

}

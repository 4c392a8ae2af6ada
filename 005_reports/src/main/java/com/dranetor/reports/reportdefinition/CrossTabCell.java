/*
 * Abstract base for one cross-tab cell: it ties a column and a row of a CrossTabBase to the cell's
 * own geometry (position, size, width, height) and to layout elements that subclasses store and
 * place through the abstract methods. The concrete methods here walk those elements only through
 * getObjectCount and getObject, for example to set their source or to test their references.
 * writeTo and readFrom persist the geometry followed by the cell's visible column and row indices,
 * and readFrom resolves those indices against the owning cross-tab. The cross-tab must therefore
 * be set, with its visible rows and columns in place, before a cell is read.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontDescriptor;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.Region;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;

public abstract class CrossTabCell {

    protected abstract void applyFormat(CellValue cellvalue, GridFormat gridformat);

    public abstract LayoutElement getObject(int i);

    protected abstract int getColumnCount();

    protected abstract int getRowCount();

    protected abstract LayoutElement getObjectAt(int i, int j);

    public abstract int getObjectCount();

    protected abstract CellValue getValueAt(int i);

    protected abstract void setIndex(int i);

    protected abstract void addObject(LayoutElement layoutelement);

    protected abstract void clearObjects();

    protected abstract int getRowIndex();

    protected abstract int getMaxRows();

    protected abstract void removeAt(int i);

    protected abstract void setPadding(int i);

    protected abstract CellPlacement placeAt(GridLocation location, Region region);

    protected abstract boolean fits(Region region, int i, int j, boolean flag);

    protected abstract boolean contains(GridLocation location);

    protected abstract boolean matches(GridLocation location, BorderInfo borderinfo);

    protected abstract GridLocation computeOffset(BorderInfo borderinfo);

    /**
     * Leaves crossTab, column and row null, so a subclass must assign them before createObject,
     * writeTo or readFrom is used, since those methods dereference crossTab.
     */
    protected CrossTabCell() {
        crossTab = null;
        column = null;
        row = null;
        size = TwipSize.DEFAULT;
        position = TwipPoint.ZERO_POSITION;
        // The static defaults are read at construction time, so changing defaultWidth or
        // defaultHeight affects only cells created afterwards.
        width = defaultWidth;
        height = defaultHeight;
        checked = false;
        allSameReferences = false;
    }

    /**
     * Applies the same defaults as the no-argument constructor, then binds the cell to its
     * cross-tab, column and row.
     */
    CrossTabCell(CrossTabBase base, CrossTabColumn col, CrossTabRow row1) {
        crossTab = null;
        column = null;
        row = null;
        size = TwipSize.DEFAULT;
        position = TwipPoint.ZERO_POSITION;
        width = defaultWidth;
        height = defaultHeight;
        checked = false;
        allSameReferences = false;
        crossTab = base;
        column = col;
        row = row1;
    }

    /**
     * Delegates with a null grid format, so the subclass implementation has to accept a missing
     * format.
     */
    void applyFormat(CellValue value) {
        applyFormat(value, null);
    }

    CrossTabBase getCrossTab() {
        return crossTab;
    }

    public CrossTabColumn getColumn() {
        return column;
    }

    void setColumn(CrossTabColumn column1) {
        column = column1;
    }

    public CrossTabRow getRow() {
        return row;
    }

    void setRow(CrossTabRow row1) {
        row = row1;
    }

    public TwipSize getSize() {
        return size;
    }

    void setSize(TwipSize size1) {
        size = size1;
    }

    private TwipPoint getPosition() {
        return position;
    }

    private void setPosition(TwipPoint position1) {
        position = position1;
    }

    /**
     * TwipPoint is replaced rather than mutated, and the other coordinate is kept.
     */
    void setX(int i) {
        position = new TwipPoint(i, position.y);
    }

    void setY(int i) {
        position = new TwipPoint(position.x, i);
    }

    /**
     * Subtracts the cell's origin from the element's position; for example, an element at (500,
     * 300) in a cell at (200, 100) gives (300, 200).
     */
    public TwipPoint getRelativePosition(LayoutElement layoutelement) {
        CrystalAssert.check(layoutelement != null);
        TwipPoint pos = layoutelement.getPosition();
        return new TwipPoint(pos.x - position.x, pos.y - position.y);
    }

    int getHeight() {
        return height;
    }

    void setHeight(int i) {
        height = i;
    }

    int getWidth() {
        return width;
    }

    void setWidth(int i) {
        width = i;
    }

    /**
     * Null slots among the subclass's elements are skipped rather than failing.
     */
    void setSource(ObjectSource objectsource) {
        int i = getObjectCount();
        for (int j = 0; j < i; j++) {
            LayoutElement layoutelement = getObject(j);
            if (layoutelement != null) {
                layoutelement.setSource(objectsource);
            }
        }

    }

    /**
     * Fields are written as width, height, position, size, column index, row index, and readFrom
     * must read them back in exactly this order.
     */
    void writeTo(ITslvOutputRecordArchive writer) throws SaveLoadException, ArchiveException {
        writer.startRecord(214, 1792, 1);
        writer.storeInt32(width);
        writer.storeInt32(height);
        position.store(writer);
        size.store(writer);
        CrystalAssert.check(crossTab != null);
        CrystalAssert.check(column != null);
        CrystalAssert.check(row != null);
        // Column and row are saved as positions among the cross-tab's visible columns and rows
        // rather than as references, so they can be resolved again on load.
        int i = crossTab.indexOfVisibleColumn(column);
        int j = crossTab.indexOfVisibleRow(row);
        writer.storeInt32(i);
        writer.storeInt32(j);
        writer.endRecord();
    }

    void readFrom(ITslvInputRecordArchive reader) throws SaveLoadException, ArchiveException {
        reader.loadRecord(214, 1792, 101);
        width = reader.loadInt32();
        height = reader.loadInt32();
        position = TwipPoint.Load(reader);
        size = TwipSize.Load(reader);
        // The indices are read after the geometry, column first, matching the order writeTo stores
        // them.
        int i = reader.readIndex();
        int j = reader.readIndex();
        column = crossTab.getVisibleColumn(i);
        row = crossTab.getVisibleRow(j);
        CrystalAssert.check(column != null);
        CrystalAssert.check(row != null);
        // Cross-links the cell both ways: the column records it at the row's index and the row
        // records it at the column's index.
        column.attachTo(j, this);
        row.attachTo(i, this);
        // Discards any further data in the record, so records carrying extra fields still load.
        reader.skipRestOfRecord();
    }

    // The result is computed on the first call and cached.
    public boolean hasAllSameReferences() {
        if (!checked) {
            checked = true;
            // With no elements the loop never runs and the answer is true; otherwise it stops at
            // the first element without the same references. The flags are private and written
            // only here and in the constructors, so the cached result never reflects elements
            // added or removed later.
            allSameReferences = true;
            int count = getObjectCount();
            for (int i = 0; i < count; i++) {
                if (!getObject(i).hasSameReferences()) {
                    allSameReferences = false;
                    break;
                }
            }

        }
        return allSameReferences;
    }

    /**
     * With a grid format the font and color come from its font format; without one the report
     * context's default font 0 is used with black.
     */
    protected LayoutElement createObject(CellValue fieldobject, GridFormat gridformat) {
        CrystalAssert.check(fieldobject != null);
        CrystalAssert.check(gridformat != null);
        GridSection gridsection = crossTab.getContext();
        CrystalAssert.check(gridsection != null);
        StyleContext styles = gridsection.getReportContext();
        CrystalAssert.check(styles != null);
        FontDescriptor font = null;
        Color color = Color.black;
        if (null != gridformat)
        {
            font = gridformat.getFontFormat().getFont();
            color = gridformat.getFontFormat().getColor();
        } else
        {
            font = styles.getDefaultFont(0);
        }
        CrystalAssert.check(font != null);
        LayoutElement layoutelement = new LayoutElement(gridsection, fieldobject, font, color);
        CrystalAssert.check(layoutelement != null);
        return layoutelement;
    }

    /**
     * Shared, non-final defaults for every cell's initial width and height.
     */
    static int defaultWidth = 100;
    static int defaultHeight = 100;
    protected CrossTabBase crossTab;
    protected CrossTabColumn column;
    protected CrossTabRow row;
    protected TwipSize size;
    protected TwipPoint position;
    protected int width;
    protected int height;
    /**
     * Guards the cached result of hasAllSameReferences.
     */
    private boolean checked;
    private boolean allSameReferences;

}

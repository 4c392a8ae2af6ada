/*
 * Keeps an ordered list of text fields inside a cross-tab column area and carries them through the
 * area's lifecycle. The context, layout-reset and body-clear hooks visit each field before
 * delegating to the superclass, and owner lookups encode a field's position in
 * BorderInfo.paddingBottom. Placement stacks the fields vertically at one left edge derived from
 * the incoming point, then moves the point handed to the superclass past them. layoutContents
 * gives every field the widest field's width. Serialization writes an opening record with the
 * field count, the inherited layout, each field and an empty closing record, and reading consumes
 * the same sequence.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import java.util.ArrayList;
import java.util.List;

public class FieldCollectionArea extends CrossTabColumn {
    /**
     * Holds TextObject entries in display order; positions here line up with the text block items
     * used in layoutContents and with the owner codes produced by matchOwner.
     */
    private List fieldList = new ArrayList();
    /**
     * Called only from readFieldCollectionArea; the frame starts as fresh DateGroupOptions and the
     * fields are read from the stream afterwards.
     */
    private FieldCollectionArea(ReportDefinition reportDefinition) {
        this.frame = new DateGroupOptions(reportDefinition);
        CrystalAssert.check(this.frame != null);
    }
    FieldCollectionArea(CrossTabLayout crossTabLayout, short _group) {
        super(crossTabLayout, _group);
        this.frame = new DateGroupOptions(crossTabLayout.getSettings());
        CrystalAssert.check(this.frame != null);
    }
    /**
     * Copies an existing object list's state member by member while the field list starts empty;
     * linkChildren runs once the paddings are copied, and checkBorderSupport runs once width and
     * height are set.
     */
    FieldCollectionArea(ReportObjectList reportObjectList) {
        this.frame = reportObjectList.getFrame();
        int paddingCount = reportObjectList.getPaddingCount();
        for (int i = 0; i < paddingCount; i++) {
            this.paddings.add(reportObjectList.getPadding(i));
        }
        linkChildren();
        this.document = reportObjectList.getDocument();
        this.textObject = reportObjectList.getTextObject();
        this.bodyObject = reportObjectList.getBodyObject();
        this.width = reportObjectList.getWidth();
        this.height = reportObjectList.getHeight();
        checkBorderSupport();
        this.zOrder = reportObjectList.getZOrder();
        this.position = reportObjectList.getPosition();
        this.size = reportObjectList.getSize();
        this.suppressed = reportObjectList.getSuppressed();
        this.formulaText = reportObjectList.getFormulaText();
        this.color = reportObjectList.getColor();
    }
    /**
     * The cast assumes frame holds DateGroupOptions, which the first two constructors guarantee.
     */
    private DateGroupOptions getFieldSectionData() {
        CrystalAssert.check(this.frame != null);
        return (DateGroupOptions) this.frame;
    }
    GroupDefinition2 getFirstOption() {
        return getFieldSectionData().getSource();
    }
    /**
     * The source is stored before applySource pushes it onto this area.
     */
    void setFirstOption(GroupDefinition2 groupDefinition2) {
        getFieldSectionData().setSource(groupDefinition2);
        getFieldSectionData().applySource(this);
    }
    /**
     * Every column except the last is resizable, and the last one is too when no columns are
     * visible; with four columns, index 3 is fixed unless getVisibleColumnCount returns 0.
     */
    public boolean isResizable(int i) {
        return i != this.document.columnCount() - 1 || this.document.getVisibleColumnCount() == 0;
    }
    @Override
    protected void propagateContext(ObjectSource objectSource) {
        // Each field receives the source before the superclass handles the area itself; null
        // entries are skipped.
        int fieldCount = getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            TextObject field = getField(i);
            if (field != null) {
                field.setSectionRef(objectSource);
            }
        }
        super.propagateContext(objectSource);
    }
    @Override
    protected void resetLayout() {
        // Fields get onPostRender ahead of the superclass reset.
        int fieldCount = getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            TextObject field = getField(i);
            if (field != null) {
                field.onPostRender();
            }
        }
        super.resetLayout();
    }
    @Override
    protected void clearBody() {
        // Fields get onPreRender before the superclass clears the body.
        int fieldCount = getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            TextObject field = getField(i);
            if (field != null) {
                field.onPreRender();
            }
        }
        super.clearBody();
    }
    @Override
    protected boolean containsObject(ReportObject2 reportObject2) {
        // Matches each field by equals first, then falls back to the superclass; a null object
        // never matches a field.
        int fieldCount = getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            if (reportObject2 != null && reportObject2.equals(getField(i))) {
                return true;
            }
        }
        return super.containsObject(reportObject2);
    }
    @Override
    protected boolean matchOwner(ReportObject2 reportObject2, BorderInfo borderInfo) {
        // A field at index i is reported through paddingBottom as i + 2, so the first field gives
        // 2; ownerOf decodes the same offset, and objects that are not fields fall through to the
        // superclass.
        int fieldCount = getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            if (reportObject2 != null && reportObject2.equals(getField(i))) {
                borderInfo.paddingBottom = i + 2;
                return true;
            }
        }
        return super.matchOwner(reportObject2, borderInfo);
    }
    @Override
    protected ReportObject2 ownerOf(BorderInfo borderInfo) {
        // Codes below 2 belong to the superclass; a code past the last field, such as 5 with three
        // fields, yields null.
        if (borderInfo.paddingBottom < 2) {
            return super.ownerOf(borderInfo);
        }
        if (borderInfo.paddingBottom - 2 >= getFieldCount()) {
            return null;
        }
        return getField(borderInfo.paddingBottom - 2);
    }
    @Override
    protected void applyPosition(ScreenPoint screenPoint) {
        // With no fields the point reaches the superclass unchanged.
        int size = this.fieldList.size();
        if (size > 0) {
            GridSection gridSection = getDocument().getContext();
            CrystalAssert.check(gridSection != null);
            // Despite its name this is the sum of top and bottom padding, and leftPadding likewise
            // sums left and right padding.
            int topPadding = getTopPadding() + getBottomPadding();
            int leftPadding = getLeftPadding() + getRightPadding();
            ScreenPoint shifted = screenPoint.shift(-1 * leftPadding);
            int i = 0;
            int width = 0;
            // Every field shares the left edge computed from the first field's width, so the
            // column lines up only when widths are equal, as layoutContents makes them.
            TextObject textObject = (TextObject) this.fieldList.get(0);
            CrystalAssert.check(textObject != null);
            int firstWidth = textObject.getWidth();
            int left = shifted.x - firstWidth;
            // Fields are stacked downward: with position.y 50, paddings of 10 each and two fields
            // 200 high, the tops come out as 70 and 280.
            int top = this.position.y + topPadding;
            for (int index = 0; index < size; index++) {
                TextObject field = (TextObject) this.fieldList.get(index);
                CrystalAssert.check(field != null);
                field.setLeft(left);
                field.setTop(top);
                top += getBottomPadding() + field.getSizeHeight();
            }
            // The point passed on is shifted by a further negative amount made of the padding
            // again, the first field's width and the row-label vertical line spacing.
            screenPoint = shifted.shift((-1 * (leftPadding + firstWidth))).shift((-1 * gridSection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_VERTICAL_LINES)));
        }
        super.applyPosition(screenPoint);
    }
    @Override
    protected void layoutContents() {
        // The superclass layout runs first, then heights come from the text block in padding slot
        // 0; without that block the fields keep their sizes.
        super.layoutContents();
        TextBlock textBlock = (TextBlock) getPadding(0);
        if (textBlock == null) {
            return;
        }
        CrystalAssert.check(textBlock != null);
        int i = 0;
        int fieldCount = getFieldCount();
        // Each field takes the height of the text block item at the same index, so the block needs
        // at least as many items as there are fields; the widest field width is tracked in i.
        for (int index = 0; index < fieldCount; index++) {
            CrystalAssert.check(textBlock.getMode().getValue() == 0);
            int height = textBlock.getItem(index).getSizeHeight();
            TextObject field = getField(index);
            if (field.getWidth() > i) {
                i = field.getWidth();
            }
            getField(index).setHeight(height);
        }
        int fieldCount2 = getFieldCount();
        // The second pass equalizes widths: fields 120, 90 and 150 wide all become 150.
        for (int index = 0; index < fieldCount2; index++) {
            getField(index).setWidth(i);
        }
    }
    /**
     * Returns the list itself, so changes made by callers alter this area's fields directly.
     */
    public List getFields() {
        return this.fieldList;
    }
    /**
     * Turns off the expand formatting flag; formatting is written back only when the flag was set.
     */
    private void clearFieldFlag(TextObject textObject) {
        ReportObjectProperties formatting = textObject.getFormatting();
        if (formatting.isExpand()) {
            formatting.setExpand(false);
            textObject.setFormatting(formatting);
        }
    }
    /**
     * Rebuilds the list from scratch with one field per summarized field of the owning layout,
     * named by that summary's raw name and using the given format; getDocument must be a
     * CrossTabLayout whose context is a CrossTabObject.
     */
    void buildFields(GridFormat gridFormat) {
        this.fieldList.clear();
        CrossTabLayout crossTabLayout = (CrossTabLayout) getDocument();
        CrystalAssert.check(crossTabLayout != null);
        CrossTabObject crossTabObject = (CrossTabObject) crossTabLayout.getContext();
        CrystalAssert.check(crossTabObject != null);
        int count = crossTabLayout.getSummarizedFieldCount();
        for (int i = 0; i < count; i++) {
            CellValue cellValue = ((ReportObject) crossTabLayout.getSummarizedField(i)).getCellValue();
            CrystalAssert.check(cellValue != null);
            TextObject createdField = TextObject.createNamedWithFormat(crossTabObject, cellValue.getRawName(), gridFormat);
            clearFieldFlag(createdField);
            this.fieldList.add(createdField);
        }
    }
    /**
     * Adopts the given objects themselves in order, clearing their expand flag and dropping the
     * previous entries.
     */
    private void replaceFields(List list) {
        this.fieldList.clear();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TextObject textObject = (TextObject) list.get(i);
            clearFieldFlag(textObject);
            this.fieldList.add(textObject);
        }
    }
    /**
     * Index i must be below the summarized field count and no greater than the current list size,
     * as List.add requires. The new field copies the first field's width so the column stays
     * uniform, and later fields move up one index.
     */
    private void insertField(int i, GridFormat gridFormat) {
        CrossTabLayout crossTabLayout = (CrossTabLayout) getDocument();
        CrystalAssert.check(crossTabLayout != null);
        CrossTabObject crossTabObject = (CrossTabObject) crossTabLayout.getContext();
        CrystalAssert.check(crossTabObject != null);
        CrystalAssert.check(i < crossTabLayout.getSummarizedFieldCount());
        CellValue cellValue = ((ReportObject) crossTabLayout.getSummarizedField(i)).getCellValue();
        CrystalAssert.check(cellValue != null);
        TextObject createdField = TextObject.createNamedWithFormat(crossTabObject, cellValue.getRawName(), gridFormat);
        clearFieldFlag(createdField);
        if (this.fieldList.size() > 0) {
            createdField.setWidth(((TextObject) this.fieldList.get(0)).getWidth());
        }
        this.fieldList.add(i, createdField);
    }
    /**
     * An index at or past the end fails the assertion, and the removal then throws for it.
     */
    void removeField(int i) {
        CrystalAssert.check(i < this.fieldList.size());
        this.fieldList.remove(i);
    }
    /**
     * Swaps two entries through a temporary; only the first entry is checked for null.
     */
    private void swapFields(int i, int i2) {
        TextObject textObject = (TextObject) this.fieldList.get(i);
        CrystalAssert.check(textObject != null);
        this.fieldList.set(i, this.fieldList.get(i2));
        this.fieldList.set(i2, textObject);
    }
    void clearFields() {
        this.fieldList.clear();
    }
    public boolean hasFields() {
        if (this.fieldList.size() == 0) {
            return false;
        }
        return true;
    }
    public int getFieldCount() {
        return this.fieldList.size();
    }
    /**
     * Indexes past the end give null instead of throwing, but a negative index still reaches
     * List.get and throws.
     */
    public TextObject getField(int i) {
        if (i >= this.fieldList.size()) {
            return null;
        }
        return (TextObject) this.fieldList.get(i);
    }
    private TwipRect getFieldAdorner(int i) {
        TextObject field = getField(i);
        if (field != null) {
            return field.getConditionedBounds();
        }
        return null;
    }
    /**
     * Adds the bottom padding twice: a field 200 high with bottom padding 10 reports 220, and a
     * missing field reports 0.
     */
    public int getFieldHeight(int i) {
        TextObject field = getField(i);
        if (field != null) {
            return field.getSizeHeight() + 2 * getBottomPadding();
        }
        return 0;
    }
    /**
     * Adds left and right padding twice each: width 100 with paddings of 5 and 5 gives 120.
     */
    public int getFieldWidth(int i) {
        TextObject field = getField(i);
        if (field != null) {
            return field.getWidth() + (2 * getLeftPadding()) + (2 * getRightPadding());
        }
        return 0;
    }
    /**
     * Assumes padding slot 0 holds a TextBlock and returns its alignment as an int.
     */
    public int getFirstFieldAlignment() {
        TextBlock textBlock = (TextBlock) this.paddings.get(0);
        CrystalAssert.check(textBlock != null);
        return textBlock.getAlignment().intValue();
    }
    @Override
    protected TwipSize getPreferredSize() {
        // Starts from the superclass size and, when fields exist, removes the padded width of
        // field 0 plus the row-label line spacing, so 1000 minus 120 minus 10 gives 870; the
        // height passes through unchanged.
        TwipSize preferredSize = super.getPreferredSize();
        int preferredWidth = preferredSize.cx;
        CrossTabBase document = getDocument();
        CrystalAssert.check(document != null);
        GridSection gridSection = document.getContext();
        CrystalAssert.check(gridSection != null);
        if (hasFields()) {
            preferredWidth -= getFieldWidth(0) + gridSection.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_VERTICAL_LINES);
        }
        return new TwipSize(preferredWidth, preferredSize.cy);
    }
    void writeFieldSection(ITslvOutputRecordArchive reportEventListener, ReportDocument reportDocument) throws ReportException, ArchiveException {
        // Output order is the opening record 210 with the inherited data and field count, then the
        // layout with every field, then an empty record 211; readFieldSection consumes exactly
        // this order.
        reportEventListener.startRecord(210, 1792, 1);
        super.writeTo(reportEventListener);
        reportEventListener.storeInt32(this.fieldList.size());
        reportEventListener.endRecord();
        writeLayout(reportEventListener, reportDocument);
        reportEventListener.startRecord(211, 1792, 0);
        reportEventListener.endRecord();
    }
    @Override
    protected void writeLayout(ITslvOutputRecordArchive reportEventListener, ReportDocument reportDocument) throws ReportException, ArchiveException {
        // Fields follow the inherited layout in list order, which is the order in which they are
        // read back.
        super.writeLayout(reportEventListener, reportDocument);
        int size = this.fieldList.size();
        for (int i = 0; i < size; i++) {
            ((TextObject) this.fieldList.get(i)).write(reportEventListener, reportDocument);
        }
    }
    static FieldCollectionArea readFieldCollectionArea(ITslvInputRecordArchive reportInputStream, CrossTabBase crossTabBase, AreaPair.GroupAreaPair groupAreaPair) throws ReportException, ArchiveException {
        // Builds an area around a fresh frame made from the settings, then fills it from the
        // stream.
        FieldCollectionArea fieldCollectionArea = new FieldCollectionArea(crossTabBase.getSettings());
        CrystalAssert.check(fieldCollectionArea != null);
        fieldCollectionArea.readFieldSection(reportInputStream, crossTabBase, groupAreaPair);
        return fieldCollectionArea;
    }
    void readFieldSection(ITslvInputRecordArchive reportInputStream, CrossTabBase crossTabBase, AreaPair.GroupAreaPair groupAreaPair) throws ReportException, ArchiveException {
        // document must be set first because readObjects and the field loop below reach the grid
        // section through getDocument.
        this.document = crossTabBase;
        CrystalAssert.check(this.document != null);
        reportInputStream.loadRecord(210, 1792, 101);
        super.readFrom(reportInputStream);
        int i = 0;
        // A record that ends after the inherited data yields zero fields.
        if (reportInputStream.getNBytesLeftInRecord() > 0) {
            i = reportInputStream.loadInt32();
        }
        reportInputStream.skipRestOfRecord();
        // On an area created by readFieldCollectionArea the list is still empty here, so the
        // overridden readObjects reads no fields and the loop below appends them instead.
        readObjects(reportInputStream, groupAreaPair);
        if (i > 0) {
            CrossTabBase document = getDocument();
            CrystalAssert.check(document != null);
            GridSection gridSection = document.getContext();
            CrystalAssert.check(gridSection != null);
            ReportDocument reportDocument = gridSection.getReportDocument();
            for (int i2 = 0; i2 < i; i2++) {
                this.fieldList.add((TextObject) TextObject.createFromStreamWithParent(reportInputStream, reportDocument, gridSection));
            }
        }
        reportInputStream.loadRecord(211, 1792, 101);
        reportInputStream.skipRestOfRecord();
    }
    @Override
    protected void readObjects(ITslvInputRecordArchive reportInputStream, AreaPair.GroupAreaPair groupAreaPair) throws ReportException, ArchiveException {
        super.readObjects(reportInputStream, groupAreaPair);
        int fieldCount = getFieldCount();
        if (fieldCount > 0) {
            CrossTabBase document = getDocument();
            CrystalAssert.check(document != null);
            GridSection gridSection = document.getContext();
            CrystalAssert.check(gridSection != null);
            ReportDocument reportDocument = gridSection.getReportDocument();
            for (int i = 0; i < fieldCount; i++) {
                this.fieldList.set(i, (TextObject) TextObject.createFromStreamWithParent(reportInputStream, reportDocument, gridSection));
            }
        }
    }
}

/*
 * Lays out a section's child format nodes in a single vertical column. formatObjects creates the
 * AreaObject once and makes it the container before the superclass formats the children. While
 * that happens, addToContainer and addSubObject keep a running usedHeight, which getObjectMaxSize
 * turns into the height left for the next child. layoutChildren then runs two passes. collectItems
 * places ordinary children from the top down and defers repeating or last-row children, and
 * placeColumns stacks the deferred ones against the column's bottom. The extents gathered by both
 * passes decide whether the area is resized.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;

import java.util.ArrayList;

public class ColumnLayout extends ContainerFormatter
{
    /**
     * Created on the first formatObjects call and reused after that, so repeated formatting keeps
     * one area object; layoutChildren and the placement helpers read it directly and expect it to
     * be non-null.
     */
    protected AreaObject sectionCache;
    protected final int spacing;
    /**
     * Running vertical total of child heights plus spacing, starting at 0; while it is 0,
     * getObjectMaxSize offers the full maximum size.
     */
    protected int usedHeight;
    
    public ColumnLayout(final FormatContext context, final SectionSettings options, final int spacing) {
        super(context, options);
        this.sectionCache = null;
        this.usedHeight = 0;
        this.spacing = spacing;
    }
    
    /**
     * With nothing used yet, the full maximum size is returned unchanged; otherwise the width
     * stays and the height is what remains, clamped at zero, e.g. max height 1000 and usedHeight
     * 1200 give a height of 0 instead of -200.
     */
    protected TwipSize getObjectMaxSize() {
        if (this.usedHeight == 0) {
            return this.options.getMaxSize();
        }
        int h = this.options.getMaxHeight() - this.usedHeight;
        if (h < 0) {
            h = 0;
        }
        return new TwipSize(this.options.getMaxWidth(), h);
    }
    
    @Override
    protected void addToContainer(final FormatNode object) {
        if (this.isComplete()) {
            return;
        }
        // The assertion runs before spacing is added and tolerates overflow only for an object on
        // the last row; spacing is added only when the container already has children, e.g. height
        // 200 with spacing 60 on a non-empty container adds 260 in total.
        this.usedHeight += object.getOccupiedSize().getHeight();
        CrystalAssert.check(this.usedHeight <= this.options.getMaxHeight() || object.getDataSource(true).isLastRow(), "Vertical space used is greater than the maximum that is given");
        if (this.container.getChildCount() > 0) {
            this.usedHeight += this.spacing;
        }
    }
    
    @Override
    protected void addSubObject(final FormatNode object) {
        if (this.isComplete()) {
            return;
        }
        // Reverses the accounting of addToContainer, subtracting the object's occupied height and,
        // when the container has children, the spacing.
        this.usedHeight -= object.getOccupiedSize().getHeight();
        CrystalAssert.check(this.usedHeight <= this.options.getMaxHeight() || object.getDataSource(true).isLastRow(), "Vertical space used is greater than the maximum that is given");
        if (this.container.getChildCount() > 0) {
            this.usedHeight -= this.spacing;
        }
    }
    
    @Override
    protected void formatObjects() throws FormatterException {
        // Built lazily from the parent object, start area and spacing; container must point at it
        // before super.formatObjects so the superclass adds children into this area.
        if (this.sectionCache == null) {
            this.sectionCache = new AreaObject(this.options.parentObject, this.options.startArea, this.spacing);
        }
        this.container = this.sectionCache;
        super.formatObjects();
    }
    
    @Override
    protected void insertVerticalBreak(final PageKey position, final PageKey bottomLinkRow) throws FormatterException {
        super.insertVerticalBreak(position, bottomLinkRow);
        // The position is marked as forced only after the superclass has inserted the break.
        this.forcedPosition = true;
    }
    
    @Override
    protected void layoutChildren() throws FormatterException {
        final TwipSize size = this.sectionCache.getSize();
        final int preferredWidth = size.getWidth();
        final int preferredHeight = size.getHeight();
        // Deferred stacking is allowed only when the area repeats; the area's current size seeds
        // the extents.
        final boolean isStackingAllowed = this.sectionCache.isRepeating();
        FormatState positionInfo = new FormatState(null, isStackingAllowed, 0, preferredHeight, preferredWidth);
        this.collectItems(positionInfo);
        this.placeColumns(positionInfo);
        // After both passes, columnIndex holds the column's bottom extent and count holds the
        // widest item; each is then raised to at least the area's current size.
        int h = positionInfo.columnIndex;
        int w = positionInfo.count;
        if (w < size.getWidth()) {
            w = size.getWidth();
        }
        if (h < size.getHeight()) {
            h = size.getHeight();
        }
        // An area that has a start area is stretched to the full maximum height.
        if (this.options.startArea != null && h < this.options.getMaxHeight()) {
            h = this.options.getMaxHeight();
        }
        if (w != size.getWidth() || h != size.getHeight()) {
            this.sectionCache.size = new TwipSize(w, h);
        }
    }
    
    /**
     * Returns the summed height of the deferred items, or 0 when none were collected. The column
     * is first made at least the maximum height, then at least the top-down extent plus the
     * deferred total, and items are stacked from the last one upward with no spacing. Example: max
     * height 1000, rowIndex 300 and deferred heights 200 and 100 keep the column at 1000, putting
     * the 100 item at y 900 and the 200 item at y 700.
     */
    protected int placeColumns(final FormatState positionInfo) {
        int nestedTotalHeight = 0;
        if (positionInfo.items == null) {
            return nestedTotalHeight;
        }
        final int heightOfPreviousPart = this.options.getMaxHeight();
        if (positionInfo.columnIndex < heightOfPreviousPart) {
            positionInfo.columnIndex = heightOfPreviousPart;
        }
        for (int noOfItems = positionInfo.items.size(), i = 0; i < noOfItems; ++i) {
            final FormatNode item = (FormatNode) positionInfo.items.get(i);
            nestedTotalHeight += item.getSize().getHeight();
        }
        if (positionInfo.columnIndex < positionInfo.rowIndex + nestedTotalHeight) {
            positionInfo.columnIndex = positionInfo.rowIndex + nestedTotalHeight;
        }
        // Stack the collected items upward from the bottom of the column.
        int currentPositionFromBottom = 0;
        for (int i = positionInfo.items.size(); i > 0; --i) {
            final FormatNode item = (FormatNode) positionInfo.items.get(i - 1);
            CrystalAssert.check(item != null);
            final TwipSize itemSize = item.getSize();
            currentPositionFromBottom += itemSize.getHeight();
            CrystalAssert.check(currentPositionFromBottom <= positionInfo.columnIndex, "Failed Assert: currentPositionFromBottom <= positionInfo.columnHeight");
            this.placeObject(item, new ScreenPoint(0, positionInfo.columnIndex - currentPositionFromBottom));
            // The widest deferred item also widens the column.
            if (positionInfo.count < itemSize.getWidth()) {
                positionInfo.count = itemSize.getWidth();
            }
        }
        CrystalAssert.check(positionInfo.rowIndex + currentPositionFromBottom <= positionInfo.columnIndex, "Failed Assert: positionInfo.currentPositionFromTop + currentPositionFromBottom <= positionInfo.columnHeight");
        return nestedTotalHeight;
    }
    
    /**
     * Drawing objects are skipped entirely. Other children are placed top-down when expanded is
     * set, or when they are neither repeating nor on the last row; the rest are deferred into
     * positionInfo.items, which is reset to null first and created only when something is
     * deferred. Example with spacing 60: a 200-high first child sits at 0, leaving rowIndex at
     * 200, and the next non-fixed child sits at 260.
     */
    protected void collectItems(final FormatState positionInfo) {
        positionInfo.items = null;
        for (int noOfObjects = this.sectionCache.getChildCount(), i = 0; i < noOfObjects; ++i) {
            final FormatNode object = this.sectionCache.getChild(i);
            CrystalAssert.check(object != null);
            if (!(object instanceof FormattedDrawingObject)) {
                if (positionInfo.expanded || (!object.isRepeating() && !object.getDataField(true).isLastRow())) {
                    positionInfo.rowIndex = this.nextOffset(positionInfo.rowIndex, object);
                    this.placeObject(object, new ScreenPoint(0, positionInfo.rowIndex));
                    final TwipSize itemSize = object.getSize();
                    positionInfo.rowIndex += itemSize.getHeight();
                    if (positionInfo.columnIndex < positionInfo.rowIndex) {
                        positionInfo.columnIndex = positionInfo.rowIndex;
                    }
                    if (positionInfo.count < itemSize.getWidth()) {
                        positionInfo.count = itemSize.getWidth();
                    }
                }
                else {
                    if (positionInfo.items == null) {
                        positionInfo.items = new ArrayList();
                    }
                    positionInfo.items.add(object);
                }
            }
        }
    }
    
    /**
     * A child's fixed position overrides the running offset entirely; otherwise spacing is
     * inserted only after the first placed item, so the top item starts at 0.
     */
    protected int nextOffset(final int previous, final FormatNode object) {
        final ScreenPoint pos = object.getFixedPosition();
        if (pos != null) {
            return pos.y;
        }
        int offset = previous;
        if (offset > 0) {
            offset += this.spacing;
        }
        return offset;
    }
    
    /**
     * The child is placed in the area first and its result recorded through applyResult
     * afterwards.
     */
    protected void placeObject(final FormatNode object, final ScreenPoint position) {
        this.sectionCache.placeChild(object, position);
        this.applyResult(object, position);
    }
    
    /**
     * With no continued position, continuation is always allowed. Otherwise occupied heights are
     * summed in child order, and the method returns false when the child tied to continuedPosition
     * ends above half the maximum height. For example, max height 1000 and children of 200 and
     * 250, with the second one matching, give 450, which is below 500, so the result is false.
     */
    protected boolean isContinuableVertically() {
        if (this.continuedPosition == null) {
            return true;
        }
        int offset = 0;
        for (int i = 0; i < this.container.getChildCount(); ++i) {
            final FormatNode obj = this.container.getChild(i);
            offset += obj.getOccupiedSize().getHeight();
            final PageKey ownerPage = obj.getDataField(false);
            if (ownerPage != null && ownerPage.equals(this.continuedPosition)) {
                final double halfPageHeight = 0.5 * this.options.getMaxSize().getHeight();
                if (offset < halfPageHeight) {
                    return false;
                }
            }
        }
        return true;
    }
}

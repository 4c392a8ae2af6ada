/*
 * Turns one formatted section into grid cells and filler blocks for a dump painter. layout reads
 * the section's metrics, sends each unrotated contained object to a handler, and the handler
 * builds a pooled LayoutItem and adds it to the shared GridNode through addLine, which also
 * records the cell in pending and widens the minTop/maxBottom extent. Subreports are laid out by a
 * child SectionLayout that shares the same GridNode and item pool; it never renders, and its
 * pending cells and extents are merged back into the parent. Only the top-level layout shifts the
 * pending cells, arranges the grid and paints it, adding filler for any height below the last
 * object. A painter must be set before layout because reset drops it.
 */
package com.dranetor.reports.formatter.formatter.modeldump;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.AlignmentType;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formatter.formatter.grid.Bounds;
import com.dranetor.reports.formatter.formatter.grid.GridCell;
import com.dranetor.reports.formatter.formatter.grid.GridNode;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedlinemodel.LMTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Model dump layout engine for a single section (or sub-layout). Handles text paragraphs,
 * fields, graphics, grid/cross-tab objects and nested subreports.
 */
public class SectionLayout {

    // ---- Core collaborators and layout state ----

    /** Colour used to paint the section/subreport background. */
    private ColourValue background;

    /** Number of contained objects, grid node accumulator and dump sink. */
    private int objectCount;
    /**
     * Grid shared with every sub-layout and with textLayout, so cells added anywhere in the tree
     * end up in one grid that the top-level layout renders.
     */
    private final GridNode lineBuilder;
    /**
     * Receives grids and filler blocks; only the top-level layout and the empty-section path paint
     * through it.
     */
    private DumpableContents painter;

    /** Overall Y offset for rendering (used by sub-layouts to position themselves). */
    private int offsetY;
    /**
     * Settings passed through to sub-layouts and the paragraph layouter; field layout reads its
     * fixed-font flag and character ascent and descent from it.
     */
    private final LMTypes.LMInitParams initParams;

    /** Minimum height and width an object needs in order to be laid out. */
    private int minY;
    /**
     * Both minima start at 0, so fitsWithin rejects only boxes with a negative width or height
     * until a setter raises them.
     */
    private int minX;

    /** Location of the current section. */
    private int locX;
    private int locY;

    /** Accumulation/buffering state for multi-section scenarios. */
    private boolean accumulate;

    /** When set, this layout paints neither filler nor contents itself. */
    private boolean hidden;

    private boolean dirty;

    /** Running heights/extents for emitted content. */
    private int consumedHeight;
    /**
     * Gap between the lowest laid-out bottom and the section bottom, painted as filler below the
     * grid.
     */
    private int extraHeight;
    /**
     * Starts at the section bottom and can only decrease as addLine sees higher cells, so after
     * layout it holds the topmost cell top (or the section bottom if nothing was added).
     */
    private int minTop;
    /**
     * Starts at the section top and can only increase as cells are added, so it ends at the lowest
     * cell bottom.
     */
    private int maxBottom;

    /** Optional nested layout for subreports and parent/child linkage. */
    private SectionLayout subLayout;
    /**
     * Null for the top-level layout; when set, layout never renders or paints filler and leaves
     * its cells for the parent.
     */
    private final SectionLayout parent;

    /** Pending grid cells captured during layout for later rendering. */
    private final List pending;

    /** Helpers and factories for text/paragraph and item pooling. */
    private final ParagraphLayouter textLayout;
    /**
     * Pool shared with sub-layouts and textLayout; items taken from it are returned in flushItems.
     */
    private final LayoutItem.Factory itemFactory;

    /** Section descriptors and render state. */
    private LMTypes.LMSectionType sectionType;
    /**
     * Border and fore colours are inputs for a nested layout's colour resolution; the parent sets
     * them before laying out each subreport.
     */
    private ColourValue boundaryColour;
    private ColourValue foreColour;
    private int sectionWidth;
    private int sectionHeight;
    /**
     * Replaces the section background in readSectionInfo while hasOverride is true.
     */
    private ColourValue overrideColour;
    private boolean hasOverride;

    /** Reference to the current section being processed. */
    private IFCMSection section = null;
    /**
     * True only once contents or filler have actually been painted for the current section.
     */
    private boolean finished;
    /**
     * Contents of the current section, read in readSectionInfo and walked by
     * layoutContainedObjects.
     */
    private IFCMObjectContents contents;

    /**
     * The paragraph layouter is created with this instance as its owner, which addItem later
     * checks before accepting a line from it.
     */
    public SectionLayout(LMTypes.LMInitParams initParams, SectionLayout parent, LayoutItem.Factory itemFactory, GridNode lineBuilder) {
        this.section = null;
        this.lineBuilder = lineBuilder;
        this.painter = null;
        this.itemFactory = itemFactory;
        this.offsetY = 0;
        this.initParams = initParams;
        this.minY = 0;
        this.minX = 0;
        this.accumulate = false;
        this.hidden = false;
        this.dirty = false;
        this.consumedHeight = 0;
        this.extraHeight = 0;
        this.minTop = 0;
        this.maxBottom = 0;
        this.subLayout = null;
        this.parent = parent;
        this.pending = new ArrayList();
        this.textLayout = new ParagraphLayouter(initParams, this, this.itemFactory, lineBuilder);
        this.sectionType = LMTypes.LMSectionType.LMST_Unknown;
        this.background = ColourValue.NONE;
        this.boundaryColour = ColourValue.NONE;
        this.foreColour = ColourValue.NONE;
        this.objectCount = 0;
        this.locX = 0;
        this.locY = 0;
        this.sectionWidth = 0;
        this.sectionHeight = 0;
        this.hasOverride = false;
        this.overrideColour = ColourValue.NONE;
        this.contents = null;
    }

    /** Clears all per-layout state (painter, override and per-section fields). */
    public void reset() {
        // Drops the painter too, so a caller must call setPainter again before the next layout
        // that may paint.
        this.clearPainter();
        this.resetSection();
    }

    /** Drops the current painter and clears any override colour state. */
    void clearPainter() {
        this.painter = null;
        this.hasOverride = false;
        this.overrideColour = ColourValue.NONE;
    }

    /** Clears per-section state so the instance can be reused for a new invocation. */
    void resetSection() {
        // Fore colour, border colour and the minimum sizes are not touched here, so they carry
        // over from one section to the next.
        this.section = null;
        this.pending.clear();
        this.offsetY = 0;
        this.accumulate = false;
        this.hidden = false;
        this.dirty = false;
        this.consumedHeight = 0;
        this.extraHeight = 0;
        this.minTop = 0;
        this.maxBottom = 0;
        this.sectionType = LMTypes.LMSectionType.LMST_Unknown;
        this.background = ColourValue.NONE;
        this.objectCount = 0;
        this.locX = 0;
        this.locY = 0;
        this.sectionWidth = 0;
        this.sectionHeight = 0;
    }

    /**
     * Resolves the effective background colour of an item: when nested, the item's and then the
     * section's colour win if set; otherwise the border colour if set, else the fallback.
     */
    public ColourValue resolveColour(ColourValue fallback, ColourValue borderColour, boolean nested, ColourValue sectionColour, ColourValue itemColour) {
        // Example: nested, item colour NONE and section colour set, so the section colour is
        // returned; with both NONE it falls through to the border colour and then the fallback.
        if (nested) {
            if (ColourValue.NONE != itemColour) {
                return itemColour;
            }

            if (ColourValue.NONE != sectionColour) {
                return sectionColour;
            }
        }

        // For the top-level layout addLine passes the item's own colour in this position, so a
        // coloured item keeps its colour and otherwise takes the section background.
        return ColourValue.NONE == borderColour ? fallback : borderColour;
    }

    /**
     * Entry point for the paragraph layouter, which builds text items and hands them back here so
     * they get the same colour and extent handling as other objects.
     */
    public GridCell addItem(ParagraphLayouter layouter, Bounds bounds, LayoutItem item) {
        // Rejects a layouter owned by another SectionLayout, since its cells would be recorded in
        // the wrong pending list.
        CrystalAssert.check(layouter.getOwner() == this);
        return this.addLine(bounds, item);
    }

    /** Lays out a single formatted content section, handling nested sections and painting. */
    public void layout(IFCMSection section) {
        // readSectionInfo must run first because everything below depends on the object count,
        // location and height it loads.
        this.finished = false;
        this.section = section;
        this.readSectionInfo();
        // In accumulate mode cells from earlier sections stay pending so they are shifted and
        // rendered together.
        if (!this.accumulate) {
            this.pending.clear();
        }

        if (this.objectCount == 0) {
            // A nested section with no objects contributes nothing; only the top-level layout
            // paints an empty filler.
            if (this.parent != null) {
                return;
            }

            this.layoutEmpty();
            return;
        }

        // Extents start inverted (top at the section bottom, bottom at the section top) so the
        // first cell added sets both.
        this.minTop = this.locY + this.sectionHeight;
        this.maxBottom = this.locY;
        this.layoutContainedObjects();
        // This is also true when nothing was added at all, for example when every object is
        // rotated or too small, so such a section is painted as empty.
        if (this.allSuppressed()) {
            // Releasing the items and zeroing objectCount keeps the assertion in layoutEmpty true.
            this.flushItems();
            if (this.hasParent()) {
                return;
            }

            this.layoutEmpty();
            return;
        }

        // Nested and hidden layouts stop here so their cells are rendered by the parent; an empty
        // grid has nothing to render.
        if (this.parent != null || this.hidden || this.lineBuilder.getItemCount() == 0) {
            return;
        }

        // Example: locY 1000, sectionHeight 2000, maxBottom 2500 gives extraHeight 500 of filler
        // below the grid.
        int sectionBottom = this.locY + this.sectionHeight;
        if (this.maxBottom < sectionBottom) {
            this.extraHeight = sectionBottom - this.maxBottom;
        } else {
            this.extraHeight = 0;
        }

        // Cells must be shifted to section-relative positions before the grid is arranged and
        // painted.
        this.shiftPending();
        this.renderContents();
        this.finished = true;
    }

    /** Reads section metrics from IFCM and resolves colours/boundaries. */
    private void readSectionInfo() {
        // Section kind is derived from the area kind together with the header flag.
        this.sectionType = LMTypes.LMSectionType.fromAreaPairKind(this.section.getSectionType(), this.section.isHeader());
        this.contents = this.section.getObjectContents();
        this.objectCount = this.contents.getContainedObjectCount();
        this.background = ColourValue.of(this.section.getBackgroundColour());
        TwipPoint location = this.section.getLocation();
        this.locX = location.x;
        this.locY = location.y;
        TwipSize size = this.section.getSize();
        this.sectionWidth = size.getWidth();
        int height = size.getHeight();
        // When accumulating, the largest height seen across sections is kept, so a short section
        // never shrinks the area.
        if (this.accumulate) {
            if (height > this.sectionHeight) {
                this.sectionHeight = height;
            }
        } else {
            this.sectionHeight = height;
        }

        // The override is applied last so it wins over the section's own background.
        if (this.hasOverride) {
            this.background = this.overrideColour;
        }
    }

    /** Emits a blank filler block for empty sections while respecting hidden/accumulate modes. */
    private void layoutEmpty() {
        // Callers reach this only for a top-level layout with no objects, either from the start or
        // after flushItems.
        CrystalAssert.check(0 == this.objectCount && this.parent == null);
        int fillerHeight;
        // A hidden layout paints nothing and reports no consumed height.
        if (this.hidden) {
            this.consumedHeight = 0;
        } else if (this.accumulate && !this.hidden) {
            this.extraHeight = 0;
            // Any grid left over from accumulated sections still gets filler down to the section
            // bottom.
            if (this.locY + this.sectionHeight > this.maxBottom) {
                this.extraHeight = this.locY + this.sectionHeight - this.maxBottom;
            }

            this.shiftPending();
            // Cells pending from earlier accumulated sections are rendered instead of a plain
            // filler.
            if (this.lineBuilder.getItemCount() > 0) {
                this.renderContents();
                this.finished = true;
            } else {
                // sectionHeight already holds the largest accumulated height; when no grid was
                // rendered the filler covers that whole height.
                int fillerEnd = this.offsetY + this.sectionHeight;
                fillerHeight = this.sectionHeight;
                this.painter.addFiller(fillerEnd, fillerHeight, this.background);
                this.consumedHeight = this.sectionHeight;
                this.finished = true;
            }
        } else {
            // Plain empty section: one filler block spanning the full section height at the
            // current offset.
            int fillerEnd = this.offsetY + this.sectionHeight;
            fillerHeight = this.sectionHeight;
            this.painter.addFiller(fillerEnd, fillerHeight, this.background);
            this.consumedHeight = this.sectionHeight;
            this.finished = true;
        }

    }

    /** Adjusts pending cell coordinates relative to the current section offset. */
    private void shiftPending() {
        // The shift is the smaller of locY and minTop. Example: locY 5000 and a cell starting at
        // 4800 gives shift 4800, so the topmost cell lands at 0 instead of at -200.
        int shift = this.locY;
        if (this.minTop < this.locY) {
            shift -= this.locY - this.minTop;
        }

        int count = this.pending.size();
        Object scratch = null;

        for(int index = 0; index < count; ++index) {
            GridCell cell = (GridCell)this.pending.get(index);
            // Only vertical positions move; horizontal positions are already section-relative.
            cell.offset(0, -shift, false);
        }

    }

    /** Renders accumulated layout nodes into the painter and records consumed height. */
    private void renderContents() {
        if (0 == this.lineBuilder.getItemCount()) {
            CrystalAssert.check(false);
        } else {
            // Rendering is done only by the top-level layout, which owns the combined grid.
            CrystalAssert.check(this.parent == null);
            // The grid is arranged before placing it at offsetY, so its bounds below reflect the
            // final arranged size.
            this.lineBuilder.arrange(0);
            this.lineBuilder.setOrigin(0, this.offsetY);
            Bounds bounds = this.lineBuilder.getBounds();
            // The grid is painted over the full section width with the section background.
            this.painter.addGrid(this.lineBuilder, this.background, this.sectionWidth);
            if (this.extraHeight > 0) {
                // The filler ends below the grid plus the extra height; example: offsetY 0, grid
                // height 1500, extra 500 gives a 500-high filler ending at 2000.
                int fillerEnd = this.offsetY + bounds.getHeight() + this.extraHeight;
                this.painter.addFiller(fillerEnd, this.extraHeight, this.background);
            }

            // Reported to callers so they can advance the offset for the next section.
            this.consumedHeight = bounds.getHeight() + this.extraHeight;
        }
    }

    /** Adds an item to the grid and tracks pending cells and top/bottom limits. */
    private GridCell addLine(Bounds bounds, LayoutItem item) {
        // Every added line widens the extent, which layout later uses for the filler height and
        // shiftPending uses for the shift.
        if (bounds.getTop() < this.minTop) {
            this.minTop = bounds.getTop();
        }

        if (bounds.getBottom() > this.maxBottom) {
            this.maxBottom = bounds.getBottom();
        }

        ColourValue itemColour = ColourValue.NONE;
        if (null != item) {
            Object scratch = null;
            // Item colour comes from the object's adornments and stays NONE when it has none.
            IFCMAdornments adornments = item.info.getAdornments();
            if (adornments != null) {
                itemColour = ColourValue.of(adornments.getBackColour());
            }

            // The top-level layout lets an item's own colour win over the section background; a
            // nested layout falls back through item, section, border and fore colour.
            if (this.parent == null) {
                item.backColour = this.resolveColour(this.background, itemColour, false, (ColourValue)null, (ColourValue)null);
            } else {
                item.backColour = this.resolveColour(this.foreColour, this.boundaryColour, true, this.background, itemColour);
            }
        }

        Object scratch = null;
        // Suppressed items are still added as cells, but with the last argument false; they stay
        // in pending so allSuppressed can inspect them.
        GridCell cell = this.lineBuilder.addCell(bounds, item, !item.suppressed);
        // Only cells the grid actually returned are tracked for shifting, flushing and merging.
        if (null != cell) {
            this.pending.add(cell);
        }

        return cell;
    }

    /** Lays out every unrotated contained object in the current section. */
    private void layoutContainedObjects() {
        Object scratch = null;
        int counter = 0;

        // Objects are visited in content order, which is the order their cells are added to the
        // grid.
        for(int index = 0; index < this.objectCount; ++index) {
            IFCMObjectInfo info = this.contents.getContainedObjectByIndex(index);
            // Objects that are not report objects are treated as unrotated; any non-zero rotation
            // causes the object to be skipped entirely.
            int rotation = 0;
            if (info instanceof IFCMReportObject) {
                IFCMReportObject reportObject = (IFCMReportObject)info;
                rotation = reportObject.getObjectRotation();
            }

            if (0 == rotation) {
                this.layoutObject(info);
            }
        }

    }

    /** Dispatches an object according to its kind so individual handlers can lay it out. */
    private void layoutObject(IFCMObjectInfo info) {
        // Each object type code selects one handler; codes 1, 2 and 12 are skipped, and an
        // unlisted code trips the assertion without adding anything.
        switch (info.getObjectType().value()) {
            case 1:
            case 2:
            case 12:
                break;
            case 3:
                this.layoutGraphicObject(info);
                break;
            case 4:
            case 8:
                // The paragraph layouter is reset before each object so state from the previous
                // text object does not leak into the next one.
                this.textLayout.reset();
                this.textLayout.setObjectInfo(info);
                this.textLayout.layout();
                break;
            case 5:
            case 13:
                // Grid objects recurse back into layoutObject for their children.
                this.layoutGridObject(info);
                break;
            case 6:
                this.layoutFieldObject(info);
                break;
            case 7:
                this.layoutSubreport(info);
                break;
            case 9:
                this.skipObject(info);
                break;
            default:
                CrystalAssert.check(false);
        }

    }

    /** Lays out all grid labels and cells contained within a cross-tab object. */
    private void layoutGridObject(IFCMObjectInfo info) {
        IFCMGridObject gridObject = (IFCMGridObject)info;
        int firstIndex = 0;
        IFCMObjectInfo child = null;
        IFCMGridLabel label = null;
        IFCMGridCell cell = null;
        IFCMObjectContents childContents = null;
        int childCount = 0;
        int valueCellCount = gridObject.getValueGridCellCount();
        int labelCount = gridObject.getLabelCount();

        int index;
        int containedCount;
        // Labels are laid out before value cells, and each child goes through layoutObject, so
        // nested grids and subreports are handled recursively.
        for(index = 0; index < labelCount; ++index) {
            label = gridObject.getNthLabelByIndex(index);
            containedCount = label.getObjectContents().getContainedObjectCount();

            for(int childIndex = 0; childIndex < containedCount; ++childIndex) {
                child = label.getObjectContents().getContainedObjectByIndex(childIndex);
                this.layoutObject(child);
            }
        }

        for(index = 0; index < valueCellCount; ++index) {
            cell = gridObject.getNthValueGridCellByIndex(index);
            containedCount = cell.getObjectContents().getContainedObjectCount();

            for(int childIndex = 0; childIndex < containedCount; ++childIndex) {
                child = cell.getObjectContents().getContainedObjectByIndex(childIndex);
                this.layoutObject(child);
            }
        }

    }

    /** Lays out a field object, adjusting for suppression, alignment and vertical centering. */
    private void layoutFieldObject(IFCMObjectInfo info) {
        IFCMFieldObject fieldObject = (IFCMFieldObject)info;
        Object scratch = null;
        // A fresh Bounds is created for each object, so the adjustments below never change the
        // source object.
        Bounds bounds = this.createBounds(info);
        boolean suppressed = info.isSuppressed();
        AlignmentType horizontalAlignment = fieldObject.getHorizontalAlignment();
        AlignmentType verticalAlignment = fieldObject.getVerticalAlignment();
        int elementCount = 0;
        IFCMTextLine textLine = fieldObject.getTextLine();
        if (textLine != null) {
            elementCount = textLine.getElementCount();
        }

        if (elementCount > 0) {
            Object scratchElement = null;
            Object scratchFont = null;
            int textHeight = 0;
            // Text height is the largest font size on the line, or with fixed font size the
            // character ascent plus descent.
            if (false == this.initParams.getUseFixedFontSize()) {
                int largest = 0;

                for(int elementIndex = 0; elementIndex < elementCount; ++elementIndex) {
                    IFCMFontInfo font = textLine.getTextElementByIndex(elementIndex).getFont();
                    if (null != font) {
                        int fontSize = font.getFontSize();
                        if (textHeight < fontSize) {
                            textHeight = fontSize;
                        }
                    }
                }
            } else {
                textHeight = this.initParams.getCharAscent() + this.initParams.getCharDescent();
            }

            // The box is narrowed to the text height. Value 2 centres it: top 1000, bottom 1600,
            // text height 200 gives offset 200, so the box becomes 1200 to 1400. Value 8 keeps the
            // bottom and raises the top, and any other value keeps the top.
            switch (verticalAlignment.value()) {
                case 2:
                    int centerOffset = (bounds.getHeight() - textHeight) / 2;
                    bounds.setTop(bounds.getTop() + centerOffset);
                    bounds.setBottom(bounds.getTop() + textHeight);
                    break;
                case 8:
                    bounds.setTop(bounds.getBottom() - textHeight);
                    break;
                default:
                    bounds.setBottom(bounds.getTop() + textHeight);
            }
        } else if (suppressed) {
            bounds.setBottom(bounds.getTop() + 100);
        }

        // The size check runs after the height adjustment, so it tests the narrowed text box
        // rather than the original one.
        if (!this.fitsWithin(bounds)) {
            return;
        }

        // Items come from the shared pool and go back to it through flushItems or whatever
        // releases the grid cells.
        LayoutItem item = (LayoutItem)this.itemFactory.acquire();
        item.info = info;
        item.fieldObject = fieldObject;
        // Default alignment depends on the raw value type: numeric values are right-aligned and
        // all other values left-aligned.
        if (horizontalAlignment == AlignmentType.defaultAligned) {
            if (fieldObject.getRawValue().getValueType().isNumeric()) {
                item.alignment = AlignmentType.right;
            } else {
                item.alignment = AlignmentType.left;
            }
        } else {
            item.alignment = horizontalAlignment;
        }

        item.suppressed = suppressed;
        // The item keeps its own copy of the final bounds; the same bounds object is also passed
        // to addLine for the grid cell.
        item.bounds.copyFrom(bounds);
        this.addLine(bounds, item);
    }

    /** Lays out a graphic object and marks its grid cell as a graphic. */
    private void layoutGraphicObject(IFCMObjectInfo info) {
        // Graphic objects keep their full box; they are not narrowed or repositioned like fields.
        IFCMGraphicObject graphicObject = (IFCMGraphicObject)info;
        Bounds bounds = this.createBounds(info);
        if (!this.fitsWithin(bounds)) {
            return;
        }

        LayoutItem item = (LayoutItem)this.itemFactory.acquire();
        item.suppressed = info.isSuppressed();
        item.info = info;
        item.graphicObject = graphicObject;
        item.bounds.copyFrom(bounds);
        GridCell cell = this.addLine(bounds, item);
        // The cell is flagged as graphic only if the grid accepted it.
        if (null != cell) {
            cell.setGraphic(true);
        }
        Object scratch = null;
    }

    private void skipObject(IFCMObjectInfo info) {
    }

    /** Handles nested subreport objects by laying out each of their sections with a sub-layout. */
    private void layoutSubreport(IFCMObjectInfo info) {
        // One child layout is created lazily and reused for every section of every subreport in
        // this section.
        IFCMSubreportObject subreport = (IFCMSubreportObject)info;
        IFCMObjectContents pageContents = subreport.getPageContents();
        if (null == this.subLayout) {
            this.subLayout = new SectionLayout(this.initParams, this, this.itemFactory, this.lineBuilder);
        }

        ColourValue subreportColour = ColourValue.NONE;
        IFCMAdornments adornments = info.getAdornments();
        if (null != adornments) {
            subreportColour = ColourValue.of(adornments.getBackColour());
        }

        // Example: a subreport 8000 wide in a 10000-wide section is 80%, so its own colour becomes
        // the fore colour; at 75% or less the section background is used instead.
        float widthPercent = 100.0F * ((float)info.getSize().getWidth() / (float)this.sectionWidth);
        if (widthPercent > 75.0F) {
            this.subLayout.setForeColour(subreportColour);
        } else {
            this.subLayout.setForeColour(this.background);
        }

        // Set before the loop because reset in the loop keeps fore and border colours.
        this.subLayout.setBorderColour(subreportColour);
        int nestedTop = 0;
        int containedCount = pageContents.getContainedObjectCount();
        IFCMSection nestedSection = null;

        for(int index = 0; index < containedCount; ++index) {
            // Only section objects inside the subreport page are laid out; other contents are
            // ignored.
            if (pageContents.getContainedObjectByIndex(index) instanceof IFCMSection) {
                nestedSection = (IFCMSection)pageContents.getContainedObjectByIndex(index);
                nestedTop = nestedSection.getLocation().y;
                // reset drops the painter, so initSubLayout must run after it to hand the painter
                // back.
                this.subLayout.reset();
                this.initSubLayout();
                // The nested section is offset by its distance from this section's top. Example:
                // offsetY 0, locY 2000 and nested top 2600 give offset 600.
                this.subLayout.setOffsetY(this.offsetY + (nestedTop - this.locY));
                this.subLayout.layout(nestedSection);
                // Merging after each nested section moves its cells into this layout's pending
                // list, so shiftPending and flushItems here cover them.
                this.mergeSubLayout();
            }
        }

    }

    /** Copies configuration into the subreport layout before painting. */
    private void initSubLayout() {
        this.subLayout.setPainter(this.painter);
        // Hidden keeps the child from painting, and without accumulate it starts each section with
        // an empty pending list.
        this.subLayout.setHidden(true);
        this.subLayout.setAccumulate(false);
        // Seeding the child with the parent's extents lets it only widen them, so the merge below
        // keeps the overall range.
        this.subLayout.minTop = this.minTop;
        this.subLayout.maxBottom = this.maxBottom;
    }

    /** Merges pending cells/extremes from the subreport layout back into the parent. */
    private void mergeSubLayout() {
        if (this.subLayout.minTop < this.minTop) {
            this.minTop = this.subLayout.minTop;
        }

        if (this.subLayout.maxBottom > this.maxBottom) {
            this.maxBottom = this.subLayout.maxBottom;
        }

        int count = this.subLayout.pending.size();

        for(int index = 0; index < count; ++index) {
            this.pending.add(this.subLayout.pending.get(index));
        }

    }

    /** Creates a Bounds object (left/top/right/bottom) from object location and size. */
    private Bounds createBounds(IFCMObjectInfo info) {
        TwipPoint location = info.getLocation();
        TwipSize size = info.getSize();
        // Bounds run from the object's location to location plus size, in the same coordinates as
        // the section location.
        Bounds bounds = new Bounds(location.x, location.y, location.x + size.getWidth(), location.y + size.getHeight());
        return bounds;
    }

    /** Returns true when every pending grid cell corresponds to a suppressed object. */
    private boolean allSuppressed() {
        // Returns true for an empty pending list as well.
        int count = this.pending.size();
        Object scratchCell = null;
        Object scratchItem = null;

        for(int index = 0; index < count; ++index) {
            GridCell cell = (GridCell)this.pending.get(index);
            LayoutItem item = cell.getItem();
            if (!item.suppressed) {
                return false;
            }
        }

        return true;
    }

    /** Frees any pending items/cells and resets the object count. */
    private void flushItems() {
        int count = this.pending.size();
        Object scratch = null;

        for(int index = 0; index < count; ++index) {
            GridCell cell = (GridCell)this.pending.get(index);

            try {
                // A failure to release is only reported through the assertion; the cell is still
                // cleared and released below.
                this.itemFactory.release(cell.getItem());
            } catch (Exception e) {
                CrystalAssert.check(false);
            }

            // The item reference is cleared before the cell goes back to the grid, so a recycled
            // cell does not point at a pooled item.
            cell.setItem((LayoutItem)null);
            this.lineBuilder.releaseCell(cell);
        }

        this.pending.clear();
        // Zeroing the count puts the section in the empty state that layoutEmpty expects.
        this.objectCount = 0;
    }

    final boolean isFinished() {
        return this.finished;
    }

    final boolean fitsWithin(Bounds bounds) {
        // Both limits are inclusive, so a box exactly at the minimum size is laid out.
        return bounds.getWidth() >= this.minX && bounds.getHeight() >= this.minY;
    }

    final boolean hasParent() {
        return this.parent != null;
    }

    final void setAccumulate(boolean accumulate) {
        this.accumulate = accumulate;
    }

    final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    final int getConsumedHeight() {
        return this.consumedHeight;
    }

    final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    final void setMinX(int minX) {
        this.minX = minX;
    }

    final void setMinY(int minY) {
        this.minY = minY;
    }

    final void setPainter(DumpableContents painter) {
        this.painter = painter;
    }

    final void setOverrideColour(ColourValue overrideColour) {
        // Setting a colour also turns the override on; clearOverride or reset turns it off.
        this.overrideColour = overrideColour;
        this.hasOverride = true;
    }

    final void clearOverride() {
        this.overrideColour = ColourValue.NONE;
        this.hasOverride = false;
    }

    final void setForeColour(ColourValue foreColour) {
        this.foreColour = foreColour;
    }

    final void setBorderColour(ColourValue borderColour) {
        this.boundaryColour = borderColour;
    }

}

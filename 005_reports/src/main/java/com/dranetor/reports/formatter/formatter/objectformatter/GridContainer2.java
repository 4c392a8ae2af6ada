/*
 * Formats a cross-tab grid as one or more grid pieces laid side by side in a
 * FormattedGridContainer. formatObjects repeatedly builds SectionSettings for the remaining width
 * and formats a piece with a new GridObjectFormatter. Each piece is placed at the right edge of
 * what has been laid out, linked to the previous piece, and handed the previous formatter's cell
 * cache. The loop ends when a piece comes back marked, when no next area is reported, or when the
 * container width reaches the limit. Padding is then added and the last format state's flags are
 * copied onto this formatter, whose createObject returns the finished container.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.CrossTabBorders;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.GridSource;
import com.dranetor.reports.totaller.CrossTabGrid;

import java.util.Map;

import org.apache.log4j.Logger;

class GridContainer2 extends ObjectFormatterBase
{
    private final GridSection reportDefinitionFormat;
    private final FieldKey gridDefinition;
    private final PageKey dataField;
    private final CrossTabGrid gridSource;
    private FormatContext gridContext;
    private FormattedGridContainer container;
    /**
     * Same amount that applyPadding adds as the literal 20.
     */
    static final int DEFAULT_PADDING = 20;
    /**
     * Holds the width limit from getAvailableHeight, compared against the container's width on
     * each loop pass.
     */
    private int containerHeight;
    private static final Logger log;
    
    public GridContainer2(final GridSection reportDefinitionFormat, final FieldKey gridDefinition, final PageKey dataField, final SectionSettings areaDescription, final FormatContext gridContext, final GridSource gridSource) {
        super(areaDescription);
        this.container = null;
        this.containerHeight = 0;
        this.gridDefinition = gridDefinition;
        this.reportDefinitionFormat = reportDefinitionFormat;
        this.dataField = dataField;
        this.gridSource = (CrossTabGrid)gridSource;
        this.gridContext = gridContext;
    }
    
    @Override
    protected void formatObjects() throws FormatterException {
        if (this.gridSource != null) {
            this.container = new FormattedGridContainer(this.options.parentObject, this.options.startArea);
            FormatState3 positionInfo = null;
            FormatState2 section = null;
            FormatDocument previousGrid = null;
            ScreenPoint offset = null;
            TwipSize availableSpace = null;
            int top = 0;
            Map cellCache = null;
            this.containerHeight = this.getAvailableHeight();
            while (this.container.getSize().getWidth() < this.containerHeight) {
                section = null;
                // The first piece starts from the start area; later pieces start from the area the
                // previous piece reported as next.
                if (!(this.container.getChildCount() == 0)) {
                    section = this.currentArea;
                }
                else {
                    section = this.options.startArea;
                }
                offset = this.getPreviousOffset();
                // The width available is the limit minus the piece's x offset; the height is
                // always the full maximum height.
                availableSpace = new TwipSize(this.containerHeight - offset.x, this.options.getMaxHeight());
                top = this.nextGridTop();
                final SectionSettings settings = new SectionSettings(this.options.document, availableSpace, this.options.grouping, this.options.sectionFormat, this.options.pageLayout, this.options.parentObject, section, this.options.getSectionIndex(), this.options.unlimitedWidth, top, this.options.pageInfo);
                positionInfo = new FormatState3();
                final GridObjectFormatter gof = GridObjectFormatter.create(this.reportDefinitionFormat, this.gridDefinition, this.dataField, settings, this.gridContext, this.gridSource, cellCache);
                final FormatDocument format = (FormatDocument)gof.format(positionInfo);
                // A marked piece is dropped before it is added or linked.
                if (positionInfo.isMarked) {
                    break;
                }
                // Edges are copied before the piece is added, while the container is still empty,
                // so the first piece supplies them.
                this.copyClosedEdges(format);
                this.container.addChild(format);
                this.container.placeChild(format, offset);
                if (previousGrid != null) {
                    previousGrid.setNextGrid(format);
                }
                format.setPreviousGrid(previousGrid);
                // The container grows to the new piece's right and bottom edges.
                this.container.setSize(new TwipSize(offset.x + format.getSize().cx, offset.y + format.getSize().cy));
                if (this.container.getChildCount() == 1) {
                    // Only the first piece sets parentArea.
                    this.parentArea = positionInfo.parentArea;
                }
                previousGrid = format;
                this.currentArea = positionInfo.nextArea;
                if (this.currentArea == null) {
                    break;
                }
                // The cell cache is forwarded only when another iteration follows.
                cellCache = gof.getCellCache();
            }
            if (GridContainer2.log.isDebugEnabled()) {
                GridContainer2.log.debug((Object)("Formatted grids in container: " + this.container.getChildCount()));
            }
            applyPadding(this.container, this.reportDefinitionFormat);
            // Flags come from the last formatted state, including that of a marked piece that was
            // dropped.
            this.hasParent = positionInfo.hasParent;
            this.isMarked = positionInfo.isMarked;
        }
    }
    
    /**
     * The first piece's closed edges and edge info become the container's, except the right edge
     * when width is unlimited. Every later piece instead gets a new adornment built with four true
     * flags and the grid's condition formulas.
     */
    private void copyClosedEdges(final FormatDocument format) {
        if (this.container.getChildCount() == 0) {
            this.container.closedAtTop = format.closedAtTop;
            this.container.closedAtLeft = format.closedAtLeft;
            this.container.closedAtBottom = format.closedAtBottom;
            if (!this.options.unlimitedWidth) {
                this.container.closedAtRight = format.closedAtRight;
            }
            this.container.setEdgeInfo(format.getEdgeInfo(false));
        }
        else {
            format.setAdornment(new AdornmentProperties(true, true, true, true, this.reportDefinitionFormat.getConditionFormulas()));
        }
    }
    
    @Override
    protected AbstractFormattedObject createObject() {
        return this.container;
    }
    
    /**
     * Adds 20 to the height when the bottom cell border spacing is zero, and 20 to the width when
     * the right cell border spacing is zero; e.g. 1000 by 400 with neither spacing set becomes
     * 1020 by 420. The size is replaced only when something changed.
     */
    static void applyPadding(final FormattedGridContainer container, final GridSection gridDef) {
        int w = container.getSize().getWidth();
        int h = container.getSize().getHeight();
        if (gridDef.getSpacing(CrossTabBorders.BorderPosition.CELLS_BOTTOM_BORDER) == 0) {
            h += 20;
        }
        if (gridDef.getSpacing(CrossTabBorders.BorderPosition.CELLS_RIGHT_BORDER) == 0) {
            w += 20;
        }
        if (w != container.getSize().getWidth() || h != container.getSize().getHeight()) {
            container.setSize(new TwipSize(w, h));
        }
    }
    
    /**
     * For the first piece, a positive top offset is used as is; otherwise the page length is added
     * until the value is positive, e.g. -500 with a length of 1000 gives 500, and 0 gives 1000.
     * Later pieces assert that the grid is collapsible and start at the page length minus
     * FormatDocument.TOP_MARGIN.
     */
    private int nextGridTop() {
        if (this.container.getChildCount() == 0) {
            if (this.options.topOffset > 0) {
                return this.options.topOffset;
            }
            int top;
            for (top = this.options.topOffset; top <= 0; top += this.reportDefinitionFormat.getPageSetup().getLength()) {}
            return top;
        }
        else {
            CrystalAssert.check(this.reportDefinitionFormat.isCollapsible());
            final int top = this.reportDefinitionFormat.getPageSetup().getLength() - FormatDocument.TOP_MARGIN;
            return top;
        }
    }
    
    /**
     * x is the container width plus the current area's left edge, or 0 with no current area; y is
     * always 0.
     */
    private ScreenPoint getPreviousOffset() {
        int x = 0;
        final int y = 0;
        if (this.currentArea != null) {
            final int left = this.currentArea.getLeft();
            x = this.container.getSize().getWidth() + left;
        }
        return new ScreenPoint(x, y);
    }
    
    /**
     * Unlimited width yields Integer.MAX_VALUE, so the loop never stops on width. A positive
     * maximum width is used directly; otherwise the page length is added until the value is
     * positive, e.g. -200 with a length of 1000 gives 800.
     */
    private int getAvailableHeight() {
        if (this.options.unlimitedWidth) {
            return Integer.MAX_VALUE;
        }
        if (this.options.getMaxWidth() > 0) {
            return this.options.getMaxWidth();
        }
        int h;
        for (h = this.options.getMaxWidth(); h <= 0; h += this.reportDefinitionFormat.getPageSetup().getLength()) {}
        return h;
    }
    
    static {
        log = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");
    }
}

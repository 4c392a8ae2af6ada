/*
 * Lays out paragraphs of text into lines and splits those lines across pages; each formatted piece
 * shows cutHeight lines starting at line cutTop. format either builds a fresh layout, or receives
 * a CutState from the previous piece in topBorder and reuses that piece's paragraphs and layout.
 * cutAt then picks where the next piece starts and returns a new CutState for it. A piece cut
 * below its text draws no text, only what the superclass paints. Subclasses supply the paragraphs
 * and the top offset used when the object can grow.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Units;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.formatter.formatter.drawing.TextRenderer;
import com.dranetor.reports.reportdefinition.BooleanOptions;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.ParagraphDef;
import com.dranetor.reports.reportdefinition.ParagraphList;
import com.dranetor.reports.reportdefinition.ReportObject2;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Stack;

public abstract class CutTextObject extends FormatObject
{
    private ParagraphList paragraphs;
    /**
     * Line layout shared by every piece cut from the same text, passed along inside CutState.
     */
    private LayoutRunList layoutRuns;
    /**
     * Set when the cut lies past the last line. The getCut accessors then assert, because no line
     * range applies.
     */
    boolean cutBelowText;
    int topBorderWidth;
    /**
     * Index of the first line shown by this piece.
     */
    int cutTop;
    /**
     * Number of lines shown, counted from cutTop.
     */
    int cutHeight;
    
    protected CutTextObject(final FormatState cutPosition, final FormatState parent, final ReportObject2 reportObject, final FieldKey sourceField) throws FormatterException {
        super(cutPosition, parent, reportObject, sourceField);
    }
    
    public LayoutRunList getLayoutRuns() {
        return this.layoutRuns;
    }
    
    boolean isCutBelowText() {
        return this.cutBelowText;
    }
    
    public int getCutTop() {
        CrystalAssert.check(!this.cutBelowText, "Failed Assert: !cutBelowText");
        return this.cutTop;
    }
    
    public int getCutBottom() {
        CrystalAssert.check(!this.cutBelowText, "Failed Assert: !cutBelowText");
        return this.cutTop + this.cutHeight - 1;
    }
    
    public int getCutHeight() {
        CrystalAssert.check(!this.cutBelowText, "Failed Assert: !cutBelowText");
        return this.cutHeight;
    }
    
    public void format(final FieldKey sourceField, final boolean reformat, final List list) throws FormatterException {
        super.format(sourceField, reformat, list);
        // topBorder holds the continuation state when this piece follows a cut.
        if (this.topBorder != null) {
            final CutState cutState = (CutState)this.topBorder;
            this.paragraphs = cutState.paragraphs;
            this.layoutRuns = cutState.layoutRuns;
            this.cutBelowText = cutState.isLast;
            if (this.cutBelowText) {
                // A can-grow object may only have a piece below its text when that piece's height
                // is zero.
                CrystalAssert.check(!this.objectFormat.canGrow() || this.size.cy == 0, "Can-grow object cannot be cut below text");
                this.topBorderWidth = this.getTopBorderWidth();
            }
            else {
                this.cutTop = cutState.position;
                // The piece runs to the end of the text: with 10 lines and cutTop 4, it shows 6
                // lines.
                this.cutHeight = this.layoutRuns.getTotalCells() - this.cutTop;
                if (this.objectFormat.canGrow()) {
                    // Grows to the layout length remaining after the cut offset, but never
                    // shrinks.
                    final int grownHeight = this.layoutRuns.getLength() - this.topBorder.getPosition();
                    if (grownHeight > this.size.cy) {
                        this.size = new TwipSize(this.size.cx, grownHeight);
                    }
                }
            }
        }
        else {
            // Paragraphs are created once and kept across reformatting.
            if (this.paragraphs == null) {
                this.paragraphs = this.createParagraphs(sourceField);
            }
            if (this.paragraphs != null) {
                final ParagraphLayouter paragraphLayouter = new ParagraphLayouter(this.paragraphs);
                final ReportObject2 reportObject2 = (ReportObject2)this.getReportObject();
                int layoutWidth;
                // Rotated text is laid out along the object's height.
                if (this.objectFormat.getTextRotation() != 0) {
                    layoutWidth = reportObject2.getSize().cy;
                }
                else {
                    layoutWidth = reportObject2.getSize().cx;
                }
                int topOffset = 0;
                if (this.objectFormat.canGrow()) {
                    topOffset = this.getTopOffset();
                }
                paragraphLayouter.layoutText(layoutWidth, topOffset, this.objectFormat);
                this.layoutRuns = paragraphLayouter.getLayout();
                // A fresh layout shows all lines; cutTop keeps its value, which is 0 for a new
                // object.
                this.cutHeight = this.layoutRuns.getTotalCells();
                if (this.objectFormat.canGrow()) {
                    final int length = this.layoutRuns.getLength();
                    this.size = new TwipSize(this.size.cx, length);
                }
            }
            // Sets the width from the layout's maximum height, converted back from device units. A
            // non-positive value leaves the width unchanged.
            if (this.fitsWidthToText()) {
                final float maxHeight = this.getLayoutRuns().getMaxHeight();
                if (maxHeight > 0.0f) {
                    this.size = new TwipSize(Units.fromDeviceUnits(maxHeight), this.size.getHeight());
                }
            }
        }
    }
    
    /**
     * Returns the state for the next piece and shrinks this piece to what fits above cutPosition,
     * or returns null when no cut can be made here. A non-null result also marks this piece as
     * open at the bottom.
     */
    public FormatState cutAt(final int cutPosition, final boolean force) throws FormatterException {
        CrystalAssert.check(cutPosition <= this.getFullSize().getHeight(), "Failed Assert: cutPosition <= getFullSize().getHeight()");
        CutState cutState = null;
        if (this.cutBelowText) {
            cutState = CutState.belowText(this.topBorder, this.paragraphs, this.layoutRuns, cutPosition);
            this.size = new TwipSize(this.size.cx, cutPosition);
        }
        else {
            // Offset of this piece's first line within the whole layout; cutPosition is measured
            // from it.
            final int offsetAt = this.layoutRuns.getOffsetAt(this.cutTop, false);
            final int length = this.layoutRuns.getLength();
            // The rest of the text fits above the cut, so the next piece starts below the text.
            if (cutPosition >= length - offsetAt) {
                cutState = CutState.belowText(this.topBorder, this.paragraphs, this.layoutRuns, cutPosition);
                this.size = new TwipSize(this.size.cx, cutPosition);
            }
            else {
                // Line at the absolute cut offset. If it is not past cutTop, not even one line
                // fits and null is returned.
                final int lineIndex = this.layoutRuns.findLineIndex(offsetAt + cutPosition);
                if (lineIndex <= this.cutTop) {
                    return null;
                }
                if (lineIndex < this.layoutRuns.getTotalCells()) {
                    cutState = CutState.atPosition(this.topBorder, this.paragraphs, this.layoutRuns, lineIndex);
                    this.cutHeight = lineIndex - this.cutTop;
                    this.size = new TwipSize(this.size.cx, this.layoutRuns.getOffsetAt(lineIndex - 1, true) - offsetAt);
                }
                else if (offsetAt + this.size.cy > length) {
                    final int remaining = length - offsetAt;
                    cutState = CutState.belowText(this.topBorder, this.paragraphs, this.layoutRuns, remaining);
                    this.size = new TwipSize(this.size.cx, remaining);
                }
            }
        }
        if (cutState != null) {
            this.closedAtBottom = false;
        }
        return cutState;
    }
    
    public void paint(final Graphics2D graphics2D, final VisibilityState visibilityState) throws FormatterException {
        // Nothing is painted until format has produced a layout.
        if (this.layoutRuns == null) {
            return;
        }
        super.paint(graphics2D, visibilityState);
        if (!this.cutBelowText) {
            final Shape clip = graphics2D.getClip();
            // Clips to this piece's size so lines outside the cut stay hidden; the previous clip
            // is restored after drawing.
            graphics2D.clip(new Rectangle2D.Double(0.0, 0.0, Units.toDeviceUnits(this.size.cx), Units.toDeviceUnits(this.size.cy)));
            new TextRenderer(this.layoutRuns).drawText(graphics2D, this.size.cx, this.size.cy, this.cutTop, this.cutHeight);
            graphics2D.setClip(clip);
        }
    }
    
    public void collectEncapInfo(final FormatterContext formatterContext) throws EncapsulationException {
        super.collectEncapInfo(formatterContext);
        if (this.paragraphs != null) {
            this.registerFontColours(this.paragraphs, formatterContext);
        }
    }
    
    /**
     * Registers the font colour of every element of every paragraph so that encapsulation can find
     * their indices later.
     */
    private void registerFontColours(final ParagraphList list, final FormatterContext formatterContext) throws EncapsulationException {
        for (int size = list.size(), i = 0; i < size; ++i) {
            final ParagraphDef paragraph = list.getParagraph(i);
            for (int elementCount = paragraph.getElementCount(), j = 0; j < elementCount; ++j) {
                formatterContext.register(paragraph.getElement(j).getFontColourProperties());
            }
        }
    }
    
    protected abstract ParagraphList createParagraphs(final FieldKey fieldKey) throws FormatterException;
    
    public boolean search(final Stack stack, final BooleanOptions booleanOptions, final String text) {
        if (this.paragraphs != null) {
            return this.paragraphs.search(stack, booleanOptions, text);
        }
        return false;
    }
    
    /**
     * Offset of a line within this piece's current height, as reported by the layout.
     */
    public int getOffsetFor(final int line) {
        final TwipSize size = this.getSize();
        return this.getLayoutRuns().getOffsetInHeight(line, size.getHeight());
    }
    
    abstract int getTopOffset();
    
    /**
     * Continuation state handed to the next piece. Its anchor offset is where the next piece
     * begins, isLast marks a cut below the text, and position is the first line index or -1.
     */
    private static class CutState extends OffsetAnchor
    {
        public final ParagraphList paragraphs;
        public final LayoutRunList layoutRuns;
        public final int position;
        
        public static CutState atPosition(final FormatState parent, final ParagraphList paragraphs, final LayoutRunList layoutRuns, final int line) {
            // The anchor offset is the line's top offset in the layout.
            return new CutState(layoutRuns.getOffsetAt(line, false), parent, paragraphs, layoutRuns, false, line);
        }
        
        public static CutState belowText(final FormatState parent, final ParagraphList paragraphs, final LayoutRunList layoutRuns, final int cutPosition) {
            return new CutState(cutPosition, parent, paragraphs, layoutRuns, true, -1);
        }
        
        private CutState(final int cutPosition, final FormatState parent, final ParagraphList paragraphs, final LayoutRunList layoutRuns, final boolean isLast, final int position) {
            super(cutPosition, parent, isLast);
            this.paragraphs = paragraphs;
            this.layoutRuns = layoutRuns;
            this.position = position;
        }
    }
}

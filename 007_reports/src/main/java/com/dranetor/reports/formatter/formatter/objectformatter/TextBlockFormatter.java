/*
 * Lays out the text of a text object into lines and lets that object be split across page breaks.
 * On first formatting, format gets the text from the subclass's createCutLines, lays it out with
 * LineBuilder, and may grow the height or fit the width. cut then splits the layout at a vertical
 * position and returns a CutPart that records where the next piece resumes. When that next piece
 * is formatted, format reads the CutPart from continuedFrom and reuses the same text and layout,
 * either from a line offset or as a piece lying wholly below the text. paint draws only this
 * piece's own line range.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Units;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.collect.CollectorException;
import com.dranetor.reports.formatter.formatter.collect.ContentCollector;
import com.dranetor.reports.formatter.formatter.painting.LinePainter;
import com.dranetor.reports.reportdefinition.DataContext;
import com.dranetor.reports.reportdefinition.DefinitionElement;
import com.dranetor.reports.reportdefinition.ParagraphDefinition;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextObjectDefinition;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Stack;

public abstract class TextBlockFormatter extends FormattedObject
{
    /**
     * Text from createCutLines, or shared from the previous part when continuing; null means there
     * is nothing to lay out, paint or report.
     */
    private TextDefinition cutLines;
    private LineLayout layout;
    /**
     * True when this piece lies beneath the last text line, so it has no line range and paint
     * draws no lines; the offset getters assert that it is false.
     */
    boolean cutBelowText;
    int belowTextHeight;
    /**
     * Index of the first layout line this piece shows; cutHeight counts the lines from there.
     */
    int startOffset;
    int cutHeight;
    
    protected TextBlockFormatter(final FormatPosition formatPosition, final FormatPosition formatPosition2, final TextObjectDefinition definition, final DataContext dataContext) throws FormatterException {
        super(formatPosition, formatPosition2, definition, dataContext);
    }
    
    public LineLayout getLayout() {
        return this.layout;
    }
    
    boolean isCutBelowText() {
        return this.cutBelowText;
    }
    
    public int getStartOffset() {
        CrystalAssert.check(!this.cutBelowText, "Failed Assert: !cutBelowText");
        return this.startOffset;
    }
    
    /**
     * Inclusive index of the last shown line; for example startOffset 3 with cutHeight 4 gives 6.
     */
    public int getEndOffset() {
        CrystalAssert.check(!this.cutBelowText, "Failed Assert: !cutBelowText");
        return this.startOffset + this.cutHeight - 1;
    }
    
    public int getCutHeight() {
        CrystalAssert.check(!this.cutBelowText, "Failed Assert: !cutBelowText");
        return this.cutHeight;
    }
    
    @Override
    public void format(final DataContext dataContext, final boolean flag, final List list) throws FormatterException {
        super.format(dataContext, flag, list);
        if (this.continuedFrom != null) {
            // Continuation of an earlier cut: take over the text and layout of the previous part
            final CutPart cutPart = (CutPart)this.continuedFrom;
            this.cutLines = cutPart.cutLines;
            this.layout = cutPart.layout;
            this.cutBelowText = cutPart.cutBelowText;
            if (this.cutBelowText) {
                this.belowTextHeight = this.getCutOffset();
            }
            else {
                // The previous cut stored the line index where this piece starts, so every
                // remaining line belongs here until a later cut shortens cutHeight.
                this.startOffset = cutPart.offset;
                this.cutHeight = this.layout.getLineCount() - this.startOffset;
                if (properties.canGrow()) {
                    final int totalHeight = this.layout.getTotalHeight();
                    final int offset = this.continuedFrom.getOffset();
                    // Height is measured from the previous part's offset: a total of 5000 twips
                    // with offset 3000 needs 2000, and size is only ever enlarged here, never
                    // reduced.
                    if (totalHeight - offset > this.size.height) {
                        this.size = new TwipSize(this.size.width, totalHeight - offset);
                    }
                }
            }
        }
        else {
            // Text is created once, so a repeated format call reuses the existing cutLines.
            if (this.cutLines == null) {
                this.cutLines = this.createCutLines(dataContext);
            }
            if (this.cutLines != null) {
                final LineBuilder lineBuilder = new LineBuilder(this.cutLines);
                final TextObjectDefinition definition = (TextObjectDefinition)this.getDefinition();
                // Rotated text wraps against the defined height instead of the width, and top
                // padding enters the layout only when the object can grow.
                lineBuilder.build((properties.getRotation() != 0) ? definition.getSize().height : definition.getSize().width, properties.canGrow() ? this.topPadding() : 0, this.properties);
                this.layout = lineBuilder.getLayout();
                this.cutHeight = this.layout.getLineCount();
                if (properties.canGrow()) {
                    final int totalHeight = this.layout.getTotalHeight();
                    if (totalHeight > this.getDefinedSize().getHeight()) {
                        this.size = new TwipSize(this.size.width, totalHeight);
                    }
                }
            }
            // Width fitting sets the width to the widest laid-out line; a max width of 0 leaves
            // the width unchanged, and this only happens on first formatting.
            if (this.layout != null && this.isWidthFitted()) {
                final float maxWidth = this.getLayout().getMaxWidth();
                if (maxWidth > 0.0f) {
                    this.size = new TwipSize(Units.fromFloat(maxWidth), this.size.getHeight());
                }
            }
        }
    }
    
    /**
     * cutPosition is measured from the top of this piece; the result is the continuation part, or
     * null when no split is made.
     */
    public FormatPosition cut(final int cutPosition, final boolean flag) throws FormatterException {
        CrystalAssert.check(cutPosition <= this.getFullSize().getHeight(), "Failed Assert: cutPosition <= getFullSize().getHeight()");
        CutPart cutPart = null;
        if (this.cutBelowText) {
            cutPart = CutPart.createCutBelowText(this.continuedFrom, this.cutLines, this.layout, cutPosition);
            this.size = new TwipSize(this.size.width, cutPosition);
        }
        else {
            // top is where this piece's first line starts in the whole layout; for example a top
            // of 600 with totalHeight 2000 leaves 1400 of text, so cutPosition 1500 takes the
            // below-text branch.
            final int top = this.layout.getLinePosition(this.startOffset, false);
            final int totalHeight = this.layout.getTotalHeight();
            if (cutPosition >= totalHeight - top) {
                cutPart = CutPart.createCutBelowText(this.continuedFrom, this.cutLines, this.layout, cutPosition);
                this.size = new TwipSize(this.size.width, cutPosition);
            }
            else {
                // The cut falls inside the text: split at the line containing the cut position
                final int line = this.layout.getLineAt(top + cutPosition);
                // The cut falls inside this piece's first line, so no line could stay here and
                // null is returned without changing size.
                if (line <= this.startOffset) {
                    return null;
                }
                if (line < this.layout.getLineCount()) {
                    cutPart = CutPart.createAt(this.continuedFrom, this.cutLines, this.layout, line);
                    this.cutHeight = line - this.startOffset;
                    // This piece ends at the bottom of the last whole line above the cut line, and
                    // its size shrinks to that span.
                    final int lineBottom = this.layout.getLinePosition(line - 1, true);
                    this.size = new TwipSize(this.size.width, lineBottom - top);
                }
                else if (top + this.size.height > totalHeight) {
                    final int remaining = totalHeight - top;
                    cutPart = CutPart.createCutBelowText(this.continuedFrom, this.cutLines, this.layout, remaining);
                    this.size = new TwipSize(this.size.width, remaining);
                }
            }
        }
        if (cutPart != null) {
            // Any split marks that the object is no longer shown whole.
            this.fitsEntirely = false;
        }
        return cutPart;
    }
    
    @Override
    public void paint(final Graphics2D graphics2D, final FormatContext formatContext) throws FormatterException {
        // With no layout, the base painting is skipped as well.
        if (this.layout == null) {
            return;
        }
        super.paint(graphics2D, formatContext);
        if (!this.cutBelowText) {
            // Clipping to this piece's size hides lines beyond the cut, and restoring the saved
            // clip keeps later painting unrestricted.
            final Shape clip = graphics2D.getClip();
            graphics2D.clip(new Rectangle2D.Double(0.0, 0.0, Units.toDouble(this.size.width), Units.toDouble(this.size.height)));
            new LinePainter(this.layout).paint(graphics2D, this.size.width, this.size.height, this.startOffset, this.cutHeight);
            graphics2D.setClip(clip);
        }
    }
    
    @Override
    public void collectContent(final ContentCollector collector) throws CollectorException {
        super.collectContent(collector);
        // cutLines is shared with continuation parts, so each part reports the contents of the
        // whole text, not only its own lines.
        if (this.cutLines != null) {
            this.addTextLines(this.cutLines, collector);
        }
    }
    
    private void addTextLines(final TextDefinition text, final ContentCollector collector) throws CollectorException {
        // Adds the content of every element of every paragraph, in order.
        for (int paragraphCount = text.getParagraphCount(), i = 0; i < paragraphCount; ++i) {
            final ParagraphDefinition paragraph = text.getParagraph(i);
            for (int elementCount = paragraph.getElementCount(), j = 0; j < elementCount; ++j) {
                collector.add(paragraph.getElement(j).getContent());
            }
        }
    }
    
    protected abstract TextDefinition createCutLines(final DataContext p0) throws FormatterException;
    
    @Override
    public boolean containsReference(final Stack stack, final DefinitionElement element, final String s) {
        return this.cutLines != null && this.cutLines.containsReference(stack, element, s);
    }
    
    public int findLine(final int n) {
        // Delegates to the layout, limited by the defined height.
        return this.getLayout().findLine(n, this.getDefinedSize().getHeight());
    }
    
    /**
     * Used as the top padding of the layout only when the object can grow.
     */
    abstract int topPadding();
    
    /**
     * Hands the state needed to continue the text to the next piece: the shared text and layout
     * plus a starting line index, or -1 for a piece below the text.
     */
    private static class CutPart extends FormatSection
    {
        public final TextDefinition cutLines;
        public final LineLayout layout;
        public final int offset;
        
        public static CutPart createAt(final FormatPosition formatPosition, final TextDefinition text, final LineLayout lineLayout, final int n) {
            // The section position is the top of line n.
            return new CutPart(lineLayout.getLinePosition(n, false), formatPosition, text, lineLayout, false, n);
        }
        
        public static CutPart createCutBelowText(final FormatPosition formatPosition, final TextDefinition text, final LineLayout lineLayout, final int n) {
            // The section position is the given height, and no line index applies.
            return new CutPart(n, formatPosition, text, lineLayout, true, -1);
        }
        
        private CutPart(final int n, final FormatPosition formatPosition, final TextDefinition cutLines, final LineLayout layout, final boolean cutBelowText, final int offset) {
            super(n, formatPosition, cutBelowText);
            this.cutLines = cutLines;
            this.layout = layout;
            this.offset = offset;
        }
    }
}

/*
 * Decodes the typed records of a report page from TSLVRecord input and draws the page's boxes,
 * rounded boxes and lines. Each nested record class overrides read(rec, rpage). It reads its
 * fields in a fixed order, returns false when a read throws IOException, and hands its results to
 * the ReportPage: record codes, document settings, the current image index, or the adornment list.
 * Several readers treat running out of remaining bytes as the end of optional trailing parts and
 * return true early. Adornment keeps the parsed border, fill, shadow and shape settings, draws
 * them through Graphics2D with pixel conversion done by Twips, and offers an intersects test that
 * uses the same outer-edge arithmetic as drawBox.
 */
package com.torvevia.priterio.viewer.core;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * Holds the nested record readers and the Adornment type; each reader takes the page as a
 * parameter and writes what it decodes back through the page's setters.
 */
public class ReportPage extends EMWriter
{
    /**
     * reads a EPDebugInformation record and prints its contents
     */
    private static class DebugInfoRecord extends RecordBase
    {
        private DebugInfoRecord()
        {
            super();
        }

        /**
         * Reads all four fields before printing anything, so a failed read prints nothing and only
         * returns false.
         */
        @Override
        public boolean read(TSLVRecord rec, ReportPage rpage)
        {
            // The page's record code is set before any field is read, so it is set even when a
            // later read fails.
            rpage.setRecordCode(2144);
            try
            {
                // The fields must be read in this order: compressed short, compressed int, UTF-8
                // string, plain int.
                int printJobId = rec.readCompressedShort();
                int processId = rec.readCompressedInt();
                String dataDateTimeStamp = rec.readUTF8String();
                int debugRecordId = rec.readInt();
                System.out.println("EPDebugInformation:");
                System.out.println("    printJobID = " + printJobId);
                System.out.println("    processID = " + processId);
                System.out.println("    dataDateTimeStamp = " + dataDateTimeStamp);
                System.out.println("    debugRecordID = " + debugRecordId);
                return true;
            }
            catch (IOException ex)
            {
                return false;
            }
        }
    }

    /**
     * reads the document settings: group tree flag and zoom factor
     */
    private static class DocumentSettingsRecord extends RecordBase
    {
        private DocumentSettingsRecord()
        {
            super();
        }

        /**
         * Both fields are read before the document is touched, so an IOException leaves the group
         * tree flag and zoom factor unchanged.
         */
        @Override
        public boolean read(TSLVRecord rec, ReportPage rpage)
        {
            rpage.setRecordCode(1793);
            int flags;
            short zoomFactor;
            try
            {
                // Only bit 0 of this byte is used, as the group tree flag; other bits are read but
                // ignored.
                flags = rec.readUnsignedByte();
                // Read as a signed short and passed through unscaled; a stored value above 32767
                // arrives negative.
                zoomFactor = rec.readShort();
            }
            catch (IOException ex)
            {
                return false;
            }
            rpage.getDocument().setHasGroupTree((flags & 1) == 1);
            rpage.getDocument().setZoomFactor(zoomFactor);
            return true;
        }
    }

    /**
     * reads the index of the current image report
     */
    private static class ImageIndexRecord extends RecordBase
    {
        /**
         * Keeps the last index read; it is also passed straight to the page on each successful
         * read.
         */
        private int imageIndex;

        private ImageIndexRecord()
        {
            super();
        }

        /**
         * Unlike the other readers in this document, this one makes no setRecordCode call.
         */
        @Override
        public boolean read(TSLVRecord rec, ReportPage rpage)
        {
            try
            {
                imageIndex = rec.readCompressedShort();
            }
            catch (IOException ex)
            {
                return false;
            }
            rpage.setCurImageReport(imageIndex);
            return true;
        }
    }

    /**
     * Reads a field record whose base part is handled by BaseFieldRecord, followed by coordinates
     * and then optional parts that may be absent from the end of the record.
     */
    private static class ChartRecord2 extends BaseFieldRecord
    {
        private int x;
        private int y;

        private ChartRecord2()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord rec, ReportPage rpage)
        {
            // The inherited base part must be consumed first, since the fields below follow it in
            // the byte stream.
            if (!super.read(rec, rpage))
                return false;
            try
            {
                x = rec.readCompressedShort();
                y = rec.readCompressedShort();
                // A record that ends right after the coordinates counts as complete, and the
                // page's record code is not changed.
                if (rec.getNRemainingBytes() <= 0)
                    return true;
                title = rec.readUTF8String();
                toolTip = rec.readUTF8String();
                // The record code steps to 1793 once title and tool tip are read, and to 2048 once
                // the trailing block is read, so the last code set shows how far the record went.
                rpage.setRecordCode(1793);
                if (rec.getNRemainingBytes() <= 0)
                    return true;
                // fieldInfo and the flag byte must both be present once the record goes past the
                // tool tip; there is no remaining-bytes check between them.
                fieldInfo = rec.readCompressedInt();
                // Only bit 0 of the flag byte is kept, as optionFlag.
                optionFlag = (rec.readUnsignedByte() & 1) != 0;
                rpage.setRecordCode(2048);
                readFormat(rec, rpage);
                // The final result is whatever the inherited link check returns, after the format
                // has been read.
                if (isLinkValid(rec, rpage))
                    return true;
                return false;
            }
            catch (IOException ex)
            {
                return false;
            }
        }
    }

    /**
     * Same layout as ChartRecord2, but with DebugFlagRecord as the base part and aline in place of
     * fieldInfo.
     */
    private static class BoxRecord extends DebugFlagRecord
    {
        private int x;
        private int y;

        private BoxRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord rec, ReportPage rpage)
        {
            // The base record's fields come first in the stream, so they are read before the
            // coordinates.
            if (!super.read(rec, rpage))
                return false;
            try
            {
                x = rec.readCompressedShort();
                y = rec.readCompressedShort();
                // Ending after the coordinates is accepted as a complete record.
                if (rec.getNRemainingBytes() <= 0)
                    return true;
                title = rec.readUTF8String();
                toolTip = rec.readUTF8String();
                rpage.setRecordCode(1793);
                if (rec.getNRemainingBytes() <= 0)
                    return true;
                // Once past the tool tip, aline and the flag byte are required; a short record
                // then fails through IOException.
                aline = rec.readCompressedInt();
                optionFlag = (rec.readUnsignedByte() & 1) != 0;
                rpage.setRecordCode(2048);
                readFormat(rec, rpage);
                if (isLinkValid(rec, rpage))
                    return true;
                return false;
            }
            catch (IOException ex)
            {
                return false;
            }
        }
    }

    /**
     * Like BoxRecord but with no coordinates; it also accepts a record that ends after aline, and
     * it reads an alignment from the flag byte.
     */
    private static class BoxRecord2 extends DebugFlagRecord
    {
        private BoxRecord2()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord rec, ReportPage rpage)
        {
            if (!super.read(rec, rpage))
                return false;
            try
            {
                // A record holding only the base part is complete.
                if (rec.getNRemainingBytes() <= 0)
                    return true;
                title = rec.readUTF8String();
                toolTip = rec.readUTF8String();
                rpage.setRecordCode(1793);
                if (rec.getNRemainingBytes() <= 0)
                    return true;
                aline = rec.readCompressedInt();
                // Unlike BoxRecord, the record may stop after aline, before the flag byte.
                if (rec.getNRemainingBytes() <= 0)
                    return true;
                // Example: flags 0x05 gives optionFlag true and alignment (5 & 6) >> 1 = 2; the
                // alignment can only be 0 to 3.
                int flags = rec.readUnsignedByte();
                optionFlag = (flags & 1) != 0;
                // bits 1 and 2 of the flags byte
                int alignment = (flags & 6) >> 1;
                rpage.setRecordCode(2048);
                readFormat(rec, rpage);
                // If the link check fails, the method returns before applyAlignment, so no
                // alignment is applied.
                if (!isLinkValid(rec, rpage))
                    return false;
                // Alignment is applied last, after the format and link have been read.
                applyAlignment(alignment, rpage);
                return true;
            }
            catch (IOException ex)
            {
                return false;
            }
        }
    }

    /**
     * Declares no members, so it reads and behaves exactly as PlainRecord.
     */
    private static class ExtendedPlainRecord extends PlainRecord {}

    /**
     * a box, rounded box or line drawn on the page, with its border, fill and drop shadow
     */
    private static class Adornment extends RecordBase
    {
        /**
         * Border style codes, one per edge, matched against the LINE_STYLE constants: 0 none, 1
         * single, 2 double, 3 dashed, 4 dotted.
         */
        private int leftBorderStyle;
        private int rightBorderStyle;
        private int topBorderStyle;
        private int bottomBorderStyle;
        /**
         * Bits 0 and 1 of the flag byte are stored and exposed by getters but not used by the
         * drawing code here.
         */
        private boolean flagBit0;
        private boolean flagBit1;
        private boolean dropShadow;
        /**
         * Bit 3 of the flag byte; when set, each border with a nonzero style is pushed out by
         * borderOffset, and the fill edges move with it.
         */
        private boolean offsetBorders;
        private Color borderColor;
        private Color backgroundColor;
        private int lineThickness;
        /**
         * Only tested for zero: any nonzero fill style fills with the solid backgroundColor in the
         * drawing code here.
         */
        private int fillStyle;
        /**
         * Chooses the draw path: 1 is a rounded box, 2 is a line, and any other value, including
         * unknown ones, is a box.
         */
        private int shapeType;
        /**
         * Distance added outward to offset borders; it also spaces the two lines of a double
         * border, whether or not offsetBorders is set.
         */
        private int borderOffset;
        /**
         * Corner size for rounded boxes; it is zero unless the optional trailing part of the
         * record is present.
         */
        private int cornerWidth;
        private int cornerHeight;
        /**
         * These match the style values handled by the drawing switches: 1 and 2 are drawn solid, 3
         * dashed, 4 dotted, and anything else draws nothing.
         */
        public static final int LINE_STYLE_NONE = 0;
        public static final int LINE_STYLE_SINGLE = 1;
        public static final int LINE_STYLE_DOUBLE = 2;
        public static final int LINE_STYLE_DASHED = 3;
        public static final int LINE_STYLE_DOTTED = 4;
        public static final int FILL_STYLE_0 = 0;
        public static final int FILL_STYLE_1 = 1;
        public static final int FILL_STYLE_2 = 2;
        public static final int FILL_STYLE_3 = 3;
        public static final int FILL_STYLE_4 = 4;
        public static final int FILL_STYLE_5 = 5;
        public static final int FILL_STYLE_6 = 6;
        public static final int FILL_STYLE_7 = 7;
        /**
         * These match the cases of the draw switch.
         */
        public static final int SHAPE_BOX = 0;
        public static final int SHAPE_ROUNDED_BOX = 1;
        public static final int SHAPE_LINE = 2;
        /**
         * The drawing methods use these same values as literals: 40 for the shadow, 180 and 240
         * for dashes, 30 and 60 for dots, all in the same units as the coordinates.
         */
        private static final int SHADOW_SIZE = 40;
        private static final int DASH_PERIOD = 240;
        private static final int DASH_LENGTH = 180;
        private static final int DOT_PERIOD = 60;
        private static final int DOT_LENGTH = 30;

        private Adornment()
        {
            super();
        }

        public int getLeftBorderStyle()
        {
            return leftBorderStyle;
        }

        public int getRightBorderStyle()
        {
            return rightBorderStyle;
        }

        public int getTopBorderStyle()
        {
            return topBorderStyle;
        }

        public int getBottomBorderStyle()
        {
            return bottomBorderStyle;
        }

        public boolean isFlagBit0Set()
        {
            return flagBit0;
        }

        public boolean isFlagBit1Set()
        {
            return flagBit1;
        }

        public boolean hasDropShadow()
        {
            return dropShadow;
        }

        public Color getBorderColor()
        {
            return borderColor;
        }

        public Color getBackgroundColor()
        {
            return backgroundColor;
        }

        /**
         * returns the line thickness in twips, one pixel when none was given
         */
        public int getLineThickness(Twips twips)
        {
            if (lineThickness == 0)
                return twips.fromNPixels(1);
            return lineThickness;
        }

        /**
         * Reads the fixed part, then up to two optional trailing parts, and adds this object to
         * the page only if every read succeeded.
         */
        @Override
        public boolean read(TSLVRecord rec, ReportPage rpage)
        {
            try
            {
                leftBorderStyle = rec.readCompressedShort();
                rightBorderStyle = rec.readCompressedShort();
                topBorderStyle = rec.readCompressedShort();
                bottomBorderStyle = rec.readCompressedShort();
                // Bits 0 to 3 become flagBit0, flagBit1, dropShadow and offsetBorders; higher bits
                // are ignored.
                int flags = rec.readUnsignedByte();
                flagBit0 = (flags & 1) != 0;
                flagBit1 = (flags & 2) != 0;
                dropShadow = (flags & 4) != 0;
                offsetBorders = (flags & 8) != 0;
                borderColor = rec.readColour();
                backgroundColor = rec.readColour();
                lineThickness = rec.readCompressedInt();
                fillStyle = rec.readCompressedShort();
                shapeType = rec.readCompressedShort();
                borderOffset = rec.readCompressedInt();
                // These four compressed ints are read only to move past them; their values are
                // discarded.
                rec.readCompressedInt();
                rec.readCompressedInt();
                rec.readCompressedInt();
                rec.readCompressedInt();
                // The corner size is optional; when it is absent, cornerWidth and cornerHeight
                // stay zero, and rounded boxes are drawn with square corners.
                if (rec.getNRemainingBytes() > 0)
                {
                    cornerWidth = rec.readCompressedInt();
                    cornerHeight = rec.readCompressedInt();
                    rpage.setRecordCode(2048);
                    // One more optional int may follow; it is skipped, and its presence only
                    // changes the record code to 2128.
                    if (rec.getNRemainingBytes() > 0)
                    {
                        rec.readInt();
                        rpage.setRecordCode(2128);
                    }
                }
            }
            catch (IOException ex)
            {
                return false;
            }
            // The page receives this same object, so it must not be reused for another record
            // afterwards.
            rpage.addAdornment(this);
            return true;
        }

        /**
         * drawTop and drawBottom let a caller leave out the top or bottom edge, for example when a
         * box is split; the line shape ignores them.
         */
        public void draw(Graphics2D g2d, Twips twips, int x, int y, int width, int height, boolean drawTop, boolean drawBottom)
        {
            switch (shapeType)
            {
                case 1:
                    drawRoundedBox(g2d, twips, x, y, width, height, drawTop, drawBottom);
                    break;
                case 2:
                    drawLine(g2d, twips, x, y, width, height);
                    break;
                default:
                    drawBox(g2d, twips, x, y, width, height, drawTop, drawBottom);
                    break;
            }
        }

        private void drawBox(Graphics2D g2d, Twips twips, int x, int y, int width, int height, boolean drawTop, boolean drawBottom)
        {
            // Suppressing an edge only affects that edge's own line; the side lines still run
            // between corners computed from the record's top and bottom styles.
            int topStyle = topBorderStyle;
            if (!drawTop)
                topStyle = 0;
            int bottomStyle = this.bottomBorderStyle;
            if (!drawBottom)
                bottomStyle = 0;
            // snap the box to whole pixels
            int pixelX = twips.toNPixels(x);
            int pixelY = twips.toNPixels(y);
            int pixelWidth = twips.toNPixels(x + width) - pixelX;
            int pixelHeight = twips.toNPixels(y + height) - pixelY;
            int snappedX = twips.fromNPixels(pixelX);
            int snappedY = twips.fromNPixels(pixelY);
            int snappedWidth = twips.fromNPixels(pixelWidth);
            int snappedHeight = twips.fromNPixels(pixelHeight);
            // A null background or fill style 0 means no fill. The fill rectangle moves outward
            // only by borderOffset, and only on edges that have a border and when offsetBorders is
            // set.
            if (backgroundColor != null && fillStyle != 0)
            {
                int fillLeft = applyOffset(snappedX, leftBorderStyle, -borderOffset);
                int fillTop = applyOffset(snappedY, topStyle, -borderOffset);
                int fillRight = applyOffset(snappedX + snappedWidth, rightBorderStyle, borderOffset);
                int fillBottom = applyOffset(snappedY + snappedHeight, bottomStyle, borderOffset);
                int fillPixelX = twips.toNPixels(fillLeft);
                int fillPixelY = twips.toNPixels(fillTop);
                g2d.setColor(backgroundColor);
                g2d.fillRect(fillPixelX, fillPixelY, twips.toNPixels(fillRight) - fillPixelX,
                        twips.toNPixels(fillBottom) - fillPixelY);
            }
            // A thickness of zero becomes one pixel, so a box with borders never draws zero-width
            // lines.
            int thickness = getLineThickness(twips);
            // Each edge moves outward by the offset, if enabled, plus the thickness. A double
            // border's outer line moves out once more. Example with x=1000, offset 20, thickness
            // 15 and offsetBorders set: left=965, and outerLeft=930 when the style is double.
            int left = applyOffsetAndThickness(snappedX, leftBorderStyle, -borderOffset, -thickness);
            int outerLeft = applyDoubleLineOffset(left, leftBorderStyle, -borderOffset, -thickness);
            int top = applyOffsetAndThickness(snappedY, topBorderStyle, -borderOffset, -thickness);
            int outerTop = applyDoubleLineOffset(top, topBorderStyle, -borderOffset, -thickness);
            int right = applyOffsetAndThickness(snappedX + snappedWidth, rightBorderStyle, borderOffset, thickness);
            int outerRight = applyDoubleLineOffset(right, rightBorderStyle, borderOffset, thickness);
            int bottom = applyOffsetAndThickness(snappedY + snappedHeight, this.bottomBorderStyle, borderOffset, thickness);
            int outerBottom = applyDoubleLineOffset(bottom, this.bottomBorderStyle, borderOffset, thickness);
            // A null border colour skips every border line, and drawShadow then draws nothing
            // either.
            if (borderColor != null)
            {
                g2d.setColor(borderColor);
                if (leftBorderStyle != 0)
                {
                    drawVerticalLine(g2d, twips, left, top, bottom, leftBorderStyle, thickness, false);
                    // A double border draws a second line of the same thickness, further out at
                    // the outer position.
                    if (leftBorderStyle == 2)
                        drawVerticalLine(g2d, twips, outerLeft, outerTop, outerBottom, 2, thickness, false);
                }
                // Horizontal edges run from left to right, so they cover the corners where the
                // vertical lines meet them.
                if (topStyle != 0)
                {
                    drawHorizontalLine(g2d, twips, left, right, top, topStyle, thickness, false);
                    if (topStyle == 2)
                        drawHorizontalLine(g2d, twips, outerLeft, outerRight, outerTop, 2, thickness, false);
                }
                if (rightBorderStyle != 0)
                {
                    // alignToEnd puts the right line just inside its computed position, which lies
                    // thickness beyond the offset edge, so the line grows outward like the left
                    // one.
                    drawVerticalLine(g2d, twips, right, top, bottom, rightBorderStyle, thickness, true);
                    if (rightBorderStyle == 2)
                        drawVerticalLine(g2d, twips, outerRight, outerTop, outerBottom, 2, thickness, true);
                }
                if (bottomStyle != 0)
                {
                    drawHorizontalLine(g2d, twips, left, right, bottom, bottomStyle, thickness, true);
                    if (bottomStyle == 2)
                        drawHorizontalLine(g2d, twips, outerLeft, outerRight, outerBottom, 2, thickness, true);
                }
            }
            // The shadow is placed against the outermost border edges, so it sits outside double
            // borders too.
            if (dropShadow)
                drawShadow(g2d, twips, outerLeft, outerTop, outerRight - outerLeft, outerBottom - outerTop);
        }

        /**
         * draws a vertical line when the width is zero, otherwise a horizontal one
         */
        private void drawLine(Graphics2D g2d, Twips twips, int x, int y, int width, int height)
        {
            // Uses only the left style for vertical lines and the top style for horizontal ones; a
            // line gets no fill and no shadow.
            if (borderColor != null)
            {
                int thickness = getLineThickness(twips);
                g2d.setColor(borderColor);
                // Any nonzero width, negative included, draws a horizontal line; the height is
                // then ignored.
                if (width == 0)
                    drawVerticalLine(g2d, twips, x, y, y + height, leftBorderStyle, thickness, false);
                else
                    drawHorizontalLine(g2d, twips, x, x + width, y, topBorderStyle, thickness, false);
            }
        }

        /**
         * Uses leftBorderStyle for all four edges and corners. The fill and border are drawn at
         * the snapped pixel position with no border offset.
         */
        private void drawRoundedBox(Graphics2D g2d, Twips twips, int x, int y, int width, int height, boolean drawTop, boolean drawBottom)
        {
            int thickness = getLineThickness(twips);
            // The number of one-pixel rings used to build a solid border of this thickness; at
            // least one.
            int passes = Math.max(twips.toNPixels(thickness), 1);
            int pixelX = twips.toNPixels(x);
            int pixelY = twips.toNPixels(y);
            int pixelWidth = twips.toNPixels(x + width) - pixelX;
            int pixelHeight = twips.toNPixels(y + height) - pixelY;
            int snappedX = twips.fromNPixels(pixelX);
            int snappedY = twips.fromNPixels(pixelY);
            int snappedWidth = twips.fromNPixels(pixelWidth);
            int snappedHeight = twips.fromNPixels(pixelHeight);
            int arcWidth = 0;
            int arcHeight = 0;
            int radiusX = 0;
            int radiusY = 0;
            // The corner is clamped to the box size, and the radius is half the arc, snapped to
            // whole pixels. If either corner dimension is zero, the corners stay square.
            if (cornerWidth != 0 && cornerHeight != 0)
            {
                arcWidth = twips.toNPixels(Math.min(cornerWidth, snappedWidth));
                arcHeight = twips.toNPixels(Math.min(cornerHeight, snappedHeight));
                radiusX = twips.fromNPixels(arcWidth / 2);
                radiusY = twips.fromNPixels(arcHeight / 2);
            }
            if (backgroundColor != null && fillStyle != 0)
            {
                g2d.setColor(backgroundColor);
                if (arcWidth != 0 && arcHeight != 0)
                    g2d.fillRoundRect(pixelX, pixelY, pixelWidth, pixelHeight, arcWidth, arcHeight);
                else
                    g2d.fillRect(pixelX, pixelY, pixelWidth, pixelHeight);
            }
            int style = this.leftBorderStyle;
            if (borderColor != null && style != 0)
            {
                g2d.setColor(borderColor);
                // Solid or double borders with round corners are drawn as nested round rectangles.
                // Dashed and dotted ones, or any border with square corners, are built from
                // segments and separate corner arcs.
                if (arcWidth != 0 && arcHeight != 0 && style != 3 && style != 4)
                {
                    // solid rounded border: one ring per pixel of thickness
                    for (int pass = 0; pass < passes; pass++)
                    {
                        g2d.drawRoundRect(pixelX, pixelY, pixelWidth - 1, pixelHeight - 1, arcWidth, arcHeight);
                        // From the second ring on, four copies each shifted by one pixel fill the
                        // gaps that nested rings would otherwise leave at the curves.
                        if (pass > 0)
                        {
                            g2d.drawRoundRect(pixelX - 1, pixelY, pixelWidth, pixelHeight - 1, arcWidth, arcHeight);
                            g2d.drawRoundRect(pixelX, pixelY - 1, pixelWidth - 1, pixelHeight, arcWidth, arcHeight);
                            g2d.drawRoundRect(pixelX, pixelY, pixelWidth, pixelHeight - 1, arcWidth, arcHeight);
                            g2d.drawRoundRect(pixelX, pixelY, pixelWidth - 1, pixelHeight, arcWidth, arcHeight);
                        }
                        // Each pass moves one pixel inward on every side, so the rings stack
                        // toward the inside of the box.
                        pixelX++;
                        pixelY++;
                        pixelWidth -= 2;
                        pixelHeight -= 2;
                    }
                }
                else
                {
                    // Side lines are shortened by the corner radius only at the ends where a
                    // corner arc will be drawn.
                    int topInset = 0;
                    if (drawTop)
                        topInset = radiusY;
                    int bottomInset = 0;
                    if (drawBottom)
                        bottomInset = radiusY;
                    // The top and bottom lines are shortened by radiusX at each end, so they meet
                    // the arcs drawn below.
                    drawVerticalLine(g2d, twips, snappedX, snappedY + topInset, snappedY + snappedHeight - bottomInset, style, thickness,
                            false);
                    if (drawTop)
                        drawHorizontalLine(g2d, twips, snappedX + radiusX, snappedX + snappedWidth - radiusX, snappedY, style, thickness, false);
                    drawVerticalLine(g2d, twips, snappedX + snappedWidth, snappedY + topInset, snappedY + snappedHeight - bottomInset,
                            style, thickness, true);
                    if (drawBottom)
                        drawHorizontalLine(g2d, twips, snappedX + radiusX, snappedX + snappedWidth - radiusX, snappedY + snappedHeight, style,
                                thickness, true);
                    // Corner arcs are drawn only for the edges that are drawn, so an omitted top
                    // or bottom leaves open side ends.
                    if (arcWidth > 0 && arcHeight > 0)
                    {
                        if (drawTop)
                        {
                            drawArcCorner(g2d, twips, snappedX, snappedY, style, radiusX, radiusY, false, false);
                            drawArcCorner(g2d, twips, snappedX + snappedWidth, snappedY, style, radiusX, radiusY, true, false);
                        }
                        if (drawBottom)
                        {
                            drawArcCorner(g2d, twips, snappedX, snappedY + snappedHeight, style, radiusX, radiusY, false, true);
                            drawArcCorner(g2d, twips, snappedX + snappedWidth, snappedY + snappedHeight, style, radiusX, radiusY, true,
                                    true);
                        }
                    }
                }
            }
            // The shadow uses the snapped box edges, with no border offset or thickness.
            if (dropShadow)
                drawShadow(g2d, twips, snappedX, snappedY, snappedWidth, snappedHeight);
        }

        /**
         * draws a horizontal line from x1 to x2 at y; alignToEnd moves the line above y
         */
        static void drawHorizontalLine(Graphics2D g2d, Twips twips, int x1, int x2, int y, int style, int thickness, boolean alignToEnd)
        {
            // Both ends are snapped to whole pixels first, so dash positions are counted from a
            // pixel boundary.
            int pixelX = twips.toNPixels(x1);
            int pixelEnd = twips.toNPixels(x2);
            int pixelY = twips.toNPixels(y);
            int position = twips.fromNPixels(pixelX);
            int end = twips.fromNPixels(pixelEnd);
            switch (style)
            {
                case 1:
                case 2:
                    {
                        // Solid and double lines are thickness pixels tall, at least one. Dashed
                        // and dotted lines are always one pixel tall.
                        int lineWidth = Math.max(twips.toNPixels(thickness), 1);
                        if (alignToEnd)
                            pixelY -= lineWidth;
                        g2d.fillRect(pixelX, pixelY, pixelEnd - pixelX, lineWidth);
                        break;
                    }
                // Dashes are 180 long and start every 240. Example from 0 to 500: dashes at 0–180,
                // 240–420, and 480–500, where the last one is cut at the end.
                case 3:
                    if (alignToEnd)
                        pixelY--;
                    // Each dash is at least one pixel wide, so a short remainder still shows as a
                    // dot.
                    while (position < end)
                    {
                        g2d.fillRect(pixelX, pixelY,
                                Math.max(twips.toNPixels(Math.min(position + 180, end) - position), 1),
                                1);
                        position += 240;
                        pixelX = twips.toNPixels(position);
                    }
                    break;
                // Dots are 30 long and start every 60, and the last one is clipped at the end, in
                // the same way as the dashes.
                case 4:
                    if (alignToEnd)
                        pixelY--;
                    while (position < end)
                    {
                        g2d.fillRect(pixelX, pixelY,
                                Math.max(twips.toNPixels(Math.min(position + 30, end) - position), 1), 1);
                        position += 60;
                        pixelX = twips.toNPixels(position);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * draws a vertical line from y1 to y2 at x; alignToEnd moves the line left of x
         */
        static void drawVerticalLine(Graphics2D g2d, Twips twips, int x, int y1, int y2, int style, int thickness, boolean alignToEnd)
        {
            // The same as the horizontal version with the axes swapped; alignToEnd moves the line
            // one pixel, or one thickness, to the left of x.
            int pixelX = twips.toNPixels(x);
            int pixelY = twips.toNPixels(y1);
            int pixelEnd = twips.toNPixels(y2);
            int position = twips.fromNPixels(pixelY);
            int end = twips.fromNPixels(pixelEnd);
            switch (style)
            {
                case 1:
                case 2:
                    {
                        // For solid styles the line width comes from the thickness, while dashed
                        // and dotted lines stay one pixel wide.
                        int lineWidth = Math.max(twips.toNPixels(thickness), 1);
                        if (alignToEnd)
                            pixelX -= lineWidth;
                        g2d.fillRect(pixelX, pixelY, lineWidth, pixelEnd - pixelY);
                        break;
                    }
                // Dashes run down from the snapped y1: 180 long, starting every 240, each at least
                // one pixel tall.
                case 3:
                    if (alignToEnd)
                        pixelX--;
                    while (position < end)
                    {
                        g2d.fillRect(pixelX, pixelY, 1,
                                Math.max(twips.toNPixels(Math.min(position + 180, end) - position), 1));
                        position += 240;
                        pixelY = twips.toNPixels(position);
                    }
                    break;
                case 4:
                    if (alignToEnd)
                        pixelX--;
                    while (position < end)
                    {
                        g2d.fillRect(pixelX, pixelY, 1,
                                Math.max(twips.toNPixels(Math.min(position + 30, end) - position), 1));
                        position += 60;
                        pixelY = twips.toNPixels(position);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * draws one rounded corner; right and bottom select which corner of the box it is
         */
        static void drawArcCorner(Graphics2D g2d, Twips twips, int x, int y, int style, int radiusX, int radiusY, boolean right, boolean bottom)
        {
            // x and y are the corner point of the box; right and bottom move the arc's bounding
            // box to the left of and above that point.
            int arcWidth = twips.toNPixels(radiusX * 2);
            int arcHeight = twips.toNPixels(radiusY * 2);
            int pixelX = twips.toNPixels(x);
            if (right)
                pixelX -= arcWidth;
            int pixelY = twips.toNPixels(y);
            if (bottom)
                pixelY -= arcHeight;
            // Java angles run counter-clockwise from three o'clock, so 90 gives the top-left
            // quarter, 0 the top-right, 180 the bottom-left and 270 the bottom-right.
            int startAngle = right ? bottom ? 270 : 0 : bottom ? 180 : 90;
            switch (style)
            {
                case 1:
                case 2:
                    g2d.drawArc(pixelX, pixelY, arcWidth - 1, arcHeight - 1, startAngle, 90);
                    break;
                case 3:
                    // A dashed corner draws one 38-degree dash centred in the quarter, from 26 to
                    // 64 degrees past the start.
                    g2d.drawArc(pixelX, pixelY, arcWidth - 1, arcHeight - 1, startAngle + 26, 38);
                    break;
                case 4:
                    // A dotted corner draws four 8-degree dots starting at 11, 31, 51 and 71
                    // degrees past the start.
                    for (int dot = 0; dot < 4; dot++)
                        g2d.drawArc(pixelX, pixelY, arcWidth - 1, arcHeight - 1, startAngle + 11 + dot * 20, 8);
                    break;
                default:
                    break;
            }
        }

        /**
         * Used for the fill edges: it moves the edge only when that edge has a border and
         * offsetBorders is set; the thickness is not added.
         */
        private int applyOffset(int value, int style, int offset)
        {
            if (style != 0 && offsetBorders)
                value += offset;
            return value;
        }

        /**
         * The thickness is added for any edge with a border, even without offsetBorders; edges
         * with style 0 stay on the box edge.
         */
        private int applyOffsetAndThickness(int value, int style, int offset, int thickness)
        {
            if (style != 0)
            {
                if (offsetBorders)
                    value += offset;
                value += thickness;
            }
            return value;
        }

        /**
         * moves the position of the second line of a double border
         */
        private int applyDoubleLineOffset(int value, int style, int offset, int thickness)
        {
            // Only double borders get the second step. The offset is always added here, even when
            // offsetBorders is clear.
            if (style == 2)
                value += offset + thickness;
            return value;
        }

        /**
         * Draws a strip 40 tall under the box and a strip 40 wide along its right side, each
         * starting 40 in from the top-left corner, in the border colour.
         */
        private void drawShadow(Graphics2D g2d, Twips twips, int x, int y, int width, int height)
        {
            if (borderColor != null)
            {
                g2d.setColor(borderColor);
                g2d.fillRect(twips.toNPixels(x + 40), twips.toNPixels(y + height), twips.toNPixels(width),
                        twips.toNPixels(40));
                g2d.fillRect(twips.toNPixels(x + width), twips.toNPixels(y + 40), twips.toNPixels(40),
                        twips.toNPixels(height));
            }
        }

        /**
         * returns whether the drawn area, borders and shadow included, intersects the rectangle
         */
        public boolean intersects(Twips twips, int x, int y, int width, int height, Rectangle rectangle)
        {
            // Expands the area to the outer border edges exactly as drawBox computes them, but
            // without snapping to pixels.
            int thickness = getLineThickness(twips);
            // With no border colour, neither borders nor shadow are drawn, so the plain area is
            // tested.
            if (borderColor != null)
            {
                int outerLeft = applyDoubleLineOffset(applyOffsetAndThickness(x, leftBorderStyle, -borderOffset, -thickness),
                        leftBorderStyle, -borderOffset, -thickness);
                int outerTop = applyDoubleLineOffset(applyOffsetAndThickness(y, topBorderStyle, -borderOffset, -thickness),
                        topBorderStyle, -borderOffset, -thickness);
                int outerRight = applyDoubleLineOffset(applyOffsetAndThickness(x + width, rightBorderStyle, borderOffset, thickness),
                        rightBorderStyle, borderOffset, thickness);
                int outerBottom = applyDoubleLineOffset(applyOffsetAndThickness(y + height, bottomBorderStyle, borderOffset, thickness),
                        bottomBorderStyle, borderOffset, thickness);
                x = outerLeft;
                y = outerTop;
                width = outerRight - outerLeft;
                height = outerBottom - outerTop;
                // Adds the 40-unit shadow to the right and bottom, matching what drawShadow
                // paints.
                if (dropShadow)
                {
                    width += 40;
                    height += 40;
                }
            }
            // The edges are exclusive: an area whose right edge equals rectangle.x does not
            // intersect it.
            return y < rectangle.y + rectangle.height && y + height > rectangle.y && x < rectangle.x + rectangle.width
                    && x + width > rectangle.x;
        }
    }
}

/*
 * Parses a report page's binary records and draws the objects they describe, using private nested
 * record types that each read their own payload from a TSLVRecord through read(record, page). Each
 * read returns false when its parent read fails or an IOException occurs, and returns true when it
 * finishes or runs out of optional trailing bytes. Readers report progress to the enclosing page
 * through recordMark and register their results with it through calls such as addValueList,
 * addObject, setCurImageReport and setCurODSubreport. The page's current-subreport and
 * current-formatted-text slots link records to one another: ODSubreport.read fills them, and the
 * next ChartRecord.read consumes and clears them, so that pair must arrive in that order. The
 * drawing overrides convert twip positions to pixels through Twips. When the embedded page or
 * image they need is not available, they draw a grey placeholder instead.
 */
package com.torvevia.priterio.viewer.core;
import com.dranetor.Utilities.StringUtil;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.util.Vector;

public class ReportPage extends EMWriter
{
    private int counter = 0;

    private ODSubreport curODSubreport;

    private Vector disposables = new Vector();

    /**
     * Reads no payload. Its only effect is to record mark 0x920 on the page, and it always reports
     * success.
     */
    private static class MarkerRecord extends RecordBase
    {
        private MarkerRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            page.recordMark(0x920);
            return true;
        }
    }

    /**
     * Reads a count as a compressed short, that many compressed ints, and then one UTF-8 string.
     * For example, a count of 3 yields a three-element codes array followed by the text.
     */
    private static class GroupRecord extends RecordBase
    {
        private int codes[];
        private String text;

        private GroupRecord()
        {
            super();
        }

        public int[] getCodes()
        {
            return codes;
        }

        public String getText()
        {
            return text;
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            try
            {
                // A count of zero gives an empty codes array, but the trailing string is still
                // read.
                int n = record.readCompressedShort();
                codes = new int[n];
                for (int i = 0; i < n; i++)
                    codes[i] = record.readCompressedInt();
                text = record.readUTF8String();
            }
            catch (IOException e)
            {
                return false;
            }
            // Registration happens only after the whole payload parsed. An IOException returns
            // false without adding this list to the report.
            page.getCurReport().addValueList(this);
            return true;
        }
    }

    /**
     * After the base field data, each later group is optional. The record may end after the base
     * data, after title and tooltip, or after the flags, and each of these cases counts as
     * success.
     */
    private static class BoxRecord2 extends FieldRecordBase
    {
        private BoxRecord2()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                // An early return leaves title, toolTip, flags and hasBorder as the superclass
                // left them.
                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();
                toolTip = record.readUTF8String();

                // Mark 0x701 is recorded only once both the title and tooltip strings have been
                // read.
                page.recordMark(0x701);

                if (record.getNRemainingBytes() <= 0)
                    return true;

                flags = record.readCompressedInt();
                if (record.getNRemainingBytes() <= 0)
                    return true;

                // bit 0: border, bits 1-2: border style
                int borderFlags = record.readUnsignedByte();
                hasBorder = (borderFlags & 1) != 0;
                // Bits 1 and 2 are masked and shifted down. For example, a byte of 5 (binary 101)
                // gives hasBorder true and fillStyle (5 & 6) >> 1 = 2.
                int fillStyle = (borderFlags & 6) >> 1;

                page.recordMark(0x800);

                parseSubRecords(record, page);

                // A failed link check returns false before the border style is applied, so the
                // fill style is lost for this record.
                if (!validateLink(record, page))
                    return false;

                // The style is applied last, after the sub-records, so it sees everything
                // parseSubRecords set.
                applyBorderStyle(fillStyle, page);
                return true;
            }
            catch (IOException e)
            {
                return false;
            }
        }
    }

    /**
     * The subreport name is always read. The tooltip and caption follow only while bytes remain,
     * each preceded by its own length check and followed by a mark (0x701 and 0x850).
     */
    private static class SubreportRecord extends BorderFormat
    {
        private String subreportName;

        private SubreportRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                subreportName = record.readUTF8String();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                toolTip = record.readUTF8String();

                page.recordMark(0x701);

                if (record.getNRemainingBytes() <= 0)
                    return true;

                caption = record.readUTF8String();

                page.recordMark(0x850);
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

        public String getSubreportName()
        {
            return subreportName;
        }

        /**
         * When no tooltip was stored, builds one from FieldRecord2.toolTipSubreport, ": " and the
         * subreport name. It writes the result back into toolTip so later calls reuse it, and then
         * defers to the superclass getter.
         */
        @Override
        public String getToolTip()
        {
            if (toolTip == null || toolTip.length() == 0)
                toolTip = FieldRecord2.toolTipSubreport + ": " + subreportName;
            return super.getToolTip();
        }
    }

    /**
     * Records mark 0x920 before delegating the link check, so the mark is present whether or not
     * validation passes.
     */
    private static class ConditionalMarkerRecord extends ConditionalRecord
    {
        private ConditionalMarkerRecord()
        {
            super();
        }

        @Override
        boolean isLinkValid(TSLVRecord record, ReportPage page)
        {
            page.recordMark(0x920);
            return super.isLinkValid(record, page);
        }
    }

    /**
     * Reads no payload. It attaches itself as the font format of the page's current field format
     * and always reports success.
     */
    private static class FieldFormatFont extends RecordBase
    {
        private FieldFormatFont()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            page.getCurFieldFormat().setFontFormat(this);

            return true;
        }
    }

    /**
     * A page whose read also takes a trailing compressed short. LoadingPlaceholderRecord casts
     * owner pages to this type when it draws or searches an embedded page.
     */
    private static class PageNumberRecord extends Page
    {
        private int pageNumber;

        private PageNumberRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                pageNumber = record.readCompressedShort();
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Reads one compressed short and passes it to setCurImageReport. If the read fails, the page's
     * current image report is left unchanged.
     */
    private static class ImageIndexRecord extends RecordBase
    {
        private int imageIndex;

        private ImageIndexRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            try
            {
                imageIndex = record.readCompressedShort();
            }
            catch (IOException e)
            {
                return false;
            }

            page.setCurImageReport(imageIndex);

            return true;
        }
    }

    /**
     * Adds one flag byte after the box geometry: bit 0 selects fill and bit 1 selects outline. For
     * example, a byte of 2 gives an outline-only box.
     */
    private static class BorderedFilledBoxRecord extends BoxRecord3
    {
        private boolean filled;
        private boolean outlined;

        private BorderedFilledBoxRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            // super.read has already added this box to the current page. A failure reading the
            // flag byte therefore returns false with the box already listed.
            if (!super.read(record, page))
                return false;

            try
            {
                int flags = record.readUnsignedByte();
                filled = (flags & 1) != 0;
                outlined = (flags & 2) != 0;
            }
            catch (IOException e)
            {
                return false;
            }
            return true;
        }

        /**
         * Draws nothing when no adornment was resolved. Otherwise it offsets its own position by x
         * and y and passes its size and both flags to draw3.
         */
        @Override
        public void draw2(Graphics2D g, Twips twipsPerPixel, int x, int y, Rectangle clip)
        {
            if (getAdornment() == null)
                return;

            getAdornment().draw3(g, twipsPerPixel, x + getX(), y + getY(), getWidth(), getHeight(), filled, outlined);
        }
    }

    /**
     * Behaves like BorderedFilledBoxRecord but has no flag byte: its adornment is always drawn
     * both filled and outlined.
     */
    private static class DrawableRecord extends BoxRecord3
    {
        private DrawableRecord()
        {
            super();
        }

        @Override
        public void draw2(Graphics2D g, Twips twipsPerPixel, int x, int y, Rectangle clip)
        {
            if (getAdornment() == null)
                return;

            getAdornment().draw3(g, twipsPerPixel, x + getX(), y + getY(), getWidth(), getHeight(), true, true);
        }
    }

    /**
     * Reads a rectangle, then three indexes that resolve the border format (through the current
     * report), the object format and the adornment (through the page). The box adds itself to the
     * current page only when every field was read.
     */
    private static class BoxRecord3 extends RecordBase
    {
        private int left;
        private int top;
        private int width;
        private int height;
        private BorderFormat borderFormat;
        private ObjectFormat objectFormat;
        private Adornment adornment;

        private BoxRecord3()
        {
            super();
        }

        @Override
        public int getX()
        {
            return left;
        }

        @Override
        public int getY()
        {
            return top;
        }

        @Override
        public int getWidth()
        {
            return width;
        }

        @Override
        public int getHeight()
        {
            return height;
        }

        public BorderFormat getBorderFormat()
        {
            return borderFormat;
        }

        public ObjectFormat getObjectFormat()
        {
            return objectFormat;
        }

        public Adornment getAdornment()
        {
            return adornment;
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            try
            {
                left = record.readCompressedInt();
                top = record.readCompressedInt();
                // the record stores right and bottom edges
                width = record.readCompressedInt() - left;
                height = record.readCompressedInt() - top;
                borderFormat = page.getCurReport().getObject(record.readCompressedShort());
                objectFormat = page.getNthObjectFormat(record.readCompressedShort());
                adornment = page.getNthAdornment(record.readCompressedShort());
            }
            catch (IOException e)
            {
                return false;
            }

            page.getCurPage().addObject(this);

            return true;
        }
    }

    /**
     * A text object whose layout string is read with the object's font colour. When a subreport
     * record came just before it, this object takes over that record's formatted text and flags,
     * and draws with them instead.
     */
    private static class ChartRecord extends ObjectBase
    {
        private ExtendedRecord layout;
        private FormattedText formattedText;
        private int formatFlags;

        private ChartRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            // The mark is recorded right after the base read, before any of this record's strings,
            // so it appears even if a later read fails.
            page.recordMark(0x700);

            try
            {
                layout = new ExtendedRecord(record.readUTF8String(), fontColour);

                text = record.readUTF8String();
                // The title, tooltip and link check come as one optional group. There is no check
                // between title and tooltip, so a record holding only a title fails with an
                // IOException.
                if (record.getNRemainingBytes() > 0)
                {
                    title = record.readUTF8String();

                    toolTip = record.readUTF8String();

                    page.recordMark(0x701);

                    if (!validateLink(record, page))
                        return false;
                }
            }
            catch (IOException e)
            {
                return false;
            }

            // Picks up the formatted text and flags left by the preceding ODSubreport.read. Both
            // page slots are then cleared, so the next ChartRecord does not reuse them.
            ODSubreport od = page.getCurODSubreport();
            if (od != null)
            {
                formattedText = od.getFormattedText();
                // Sizes the formatted text to this object's box before it is drawn or searched.
                formattedText.setWidth(0, getWidth(), getHeight());
                formatFlags = od.getFlags();
                page.setCurODSubreport(null);
                page.setCurFormattedText(null);
            }

            return true;
        }

        @Override
        public void draw2(Graphics2D g, Twips twipsPerPixel, int x, int y, Rectangle clip)
        {
            // The base drawing runs first, so the text is painted on top of it.
            super.draw2(g, twipsPerPixel, x, y, clip);

            x += getX();
            y += getY();

            // Formatted text, when present, replaces the plain layout drawing entirely.
            if (formattedText != null)
            {
                formattedText.draw4(g, twipsPerPixel, 0, Integer.MAX_VALUE, formatFlags, x, y, getWidth(), getHeight(), 0);
                return;
            }

            FontMetrics fontMetrics = g.getFontMetrics(fontColour.toAwtFont(twipsPerPixel));
            int width = layout.measureWidth(g, twipsPerPixel);

            // The object format's value selects the horizontal alignment: 0 and 2 centre, 3
            // right-aligns, and any other value leaves the text at the left edge. For example, a
            // box 1440 wide with text 1000 wide shifts the text by 220 when centred and by 440
            // when right-aligned.
            switch (getObjectFormat().getHeight2())
            {
                case 0:
                case 2:
                    x += (getWidth() - width) / 2;
                    break;

                case 3:
                    x += getWidth() - width;
                    break;

                default:
                    break;
            }

            // The font height in pixels is converted back with fromNPixels, placing the baseline
            // one line below the box top.
            layout.drawText2(g, twipsPerPixel, x, y + twipsPerPixel.fromNPixels(fontMetrics.getHeight()));
        }

        /**
         * oi[0] counts how many matches remain to be skipped. Each match here either returns this
         * object's whole box (when oi[0] is 0) or decrements the count and returns null. For
         * example, with oi[0] = 1 the first matching object is skipped and the next one is
         * returned.
         */
        @Override
        public Rectangle findTextRect(String text, int[] oi, int x, int y)
        {
            x += getX();
            y += getY();
            if (formattedText != null)
            {
                return formattedText.findText(text, oi, x, y, getWidth(), getHeight());
            }
            // Non-breaking spaces are replaced before the case-insensitive search, so a query
            // typed with ordinary spaces can match.
            String t = StringUtil.replaceNonBreakingSpaces(layout.getText());
            if (StringUtil.indexOfIgnoreCase(t, text) >= 0)
            {
                if (oi[0] == 0)
                    return new Rectangle(x, y, getWidth(), getHeight());
                else
                    oi[0]--;
            }
            return null;
        }

        @Override
        public int getTypeCode(int x, int y)
        {
            return containsPoint(x, y) ? 6 : 0;
        }
    }

    /**
     * Records mark 0x900, resolves a report object by index, and reads optional trailing flags. It
     * then publishes itself and its own FormattedText as the page's current ones, where the
     * following ChartRecord collects them.
     */
    private static class ODSubreport extends RecordBase
    {
        private BorderFormat reportRef;
        private FormattedText formattedText = new FormattedText();
        private int flags;

        private ODSubreport()
        {
            super();
        }

        public BorderFormat getReportRef()
        {
            return reportRef;
        }

        public FormattedText getFormattedText()
        {
            return formattedText;
        }

        public int getFlags()
        {
            return flags;
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            page.recordMark(0x900);
            try
            {
                reportRef = page.getCurReport().getObject(record.readCompressedShort());
                if (record.getNRemainingBytes() > 0)
                    flags = record.readCompressedInt();
            }
            catch (IOException e)
            {
                return false;
            }
            // Publishing happens only after a successful read, so a failed record leaves the
            // previous slots untouched.
            page.setCurODSubreport(this);
            page.setCurFormattedText(formattedText);
            return true;
        }
    }

    /**
     * Stands in for embedded page pageIndex + 1 of its owner. It draws or searches that page when
     * the page exists and is visible, and otherwise shows a grey "loading" box.
     */
    private static class LoadingPlaceholderRecord extends ObjectBase
    {
        private CoreStrings strings;
        private int pageIndex;

        private LoadingPlaceholderRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            strings = page.getCoreStrings();

            try
            {
                pageIndex = record.readCompressedShort();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();

                toolTip = record.readUTF8String();

                text = record.readUTF8String();

                page.recordMark(0x701);

                if (!validateLink(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

        @Override
        public void draw2(Graphics2D g, Twips twipsPerPixel, int x, int y, Rectangle clip)
        {
            // The pixel width and height are differences of converted edges rather than converted
            // sizes, so the rectangle ends exactly on the pixel where the right and bottom edges
            // land.
            int x1 = twipsPerPixel.toNPixels(x + getX());
            int y1 = twipsPerPixel.toNPixels(y + getY());
            int x2 = twipsPerPixel.toNPixels(x + getX() + getWidth()) - x1;
            int y2 = twipsPerPixel.toNPixels(y + getY() + getHeight()) - y1;

            // The incoming clip is narrowed to this object's box, in the same coordinates as x and
            // y, before it is passed on.
            Rectangle r2 = clip.intersection(new Rectangle(x + getX(), y + getY(), getWidth(), getHeight()));

            // The bound check keeps the embedded page index inside the owner's page list. The cast
            // requires that page to be a PageNumberRecord.
            if (pageIndex + 1 < owner.getNPages())
            {
                PageNumberRecord embeddedPage = (PageNumberRecord) owner.getNthPage(pageIndex + 1);
                if (embeddedPage != null
                &&  embeddedPage.isVisible())
                {
                    super.draw2(g, twipsPerPixel, x, y, r2);

                    // The Graphics clip is saved and restored around the embedded page, so its
                    // drawing stays inside this box and later objects draw with the original clip.
                    Shape saveClip = g.getClip();
                    g.clipRect(x1, y1, x2, y2);
                    embeddedPage.draw2(g, twipsPerPixel, x + getX(), y + getY(), r2);
                    g.setClip(saveClip);
                    return;
                }
            }

            g.setColor(Color.lightGray);
            g.drawRect(x1, y1, x2, y2);
            // The placeholder font is a fixed 10-point italic Dialog, and the label is inset 5 and
            // 15 pixels from the box corner.
            g.setFont(new Font("Dialog", Font.ITALIC, 10));
            g.drawString(strings.loading, x1 + 5, y1 + 15);
        }

        /**
         * Searches only the visible embedded page, offset by this object's position. Otherwise it
         * returns null and leaves the oi count unchanged.
         */
        @Override
        public Rectangle findTextRect(String text, int[] oi, int x, int y)
        {
            if (pageIndex + 1 < owner.getNPages())
            {
                PageNumberRecord embeddedPage = (PageNumberRecord) owner.getNthPage(pageIndex + 1);
                if (embeddedPage != null
                &&  embeddedPage.isVisible())
                    return embeddedPage.findText(text, oi, x + getX(), y + getY());
            }
            return null;
        }

        @Override
        public int getTypeCode(int x, int y)
        {
            return containsPoint(x, y) ? 5 : 0;
        }
    }

    /**
     * Shared base for text-bearing objects. It keeps the owning page, the object index that was
     * current at read time, and a font colour resolved by index.
     */
    private static class ObjectBase extends FieldRecord2
    {
        private int objectIndex;
        ReportPage owner;
        FontColour fontColour;
        String text;

        private ObjectBase()
        {
            super();
        }

        public FontColour getFontColour()
        {
            return fontColour;
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage owner)
        {
            // The owner is stored before the base read, so it is set even when that read fails.
            this.owner = owner;
            if (!super.read(record, owner))
                return false;

            objectIndex = owner.getCurObjectIndex();
            try
            {
                fontColour = owner.getNthFontColour(record.readCompressedShort());
                return true;
            }
            catch (IOException e)
            {
                return false;
            }
        }

        @Override
        public int getTypeCode(int x, int y)
        {
            return containsPoint(x, y) ? 5 : 0;
        }

        public int getObjectIndex()
        {
            return objectIndex;
        }

        /**
         * An empty or null text falls back to the subreport name of reportObject, which must then
         * be a SubreportRecord or the cast throws ClassCastException.
         */
        public String getText()
        {
            if (text != null && text.length() > 0)
                return text;
            return ((SubreportRecord) reportObject).getSubreportName();
        }
    }

    /**
     * Consumes one optional short after the tooltip, so the link check that follows starts at the
     * right byte.
     */
    private static class ExtraDataImageRecord extends ImageObjectRecord
    {
        private ExtraDataImageRecord()
        {
            super();
        }

        @Override
        void loadExtra(TSLVRecord record, ReportPage page) throws IOException
        {
            if (record.getNRemainingBytes() > 0)
                record.readShort();
        }
    }

    /**
     * Adds nothing, so it reads and draws exactly as ImageObjectRecord does.
     */
    private static class HeaderRecord2 extends ImageObjectRecord
    {
        private HeaderRecord2()
        {
            super();
        }
    }

    /**
     * Adds nothing, so it reads and draws exactly as ImageObjectRecord does.
     */
    private static class FooterRecord2 extends ImageObjectRecord
    {
        private FooterRecord2()
        {
            super();
        }
    }

    /**
     * Records mark 0x700 only after the whole image-object read succeeded.
     */
    private static class LineRecord2 extends ImageObjectRecord
    {
        private LineRecord2()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            page.recordMark(0x700);

            return true;
        }

        /**
         * Reports type 4 only when the point is inside and the report object's alignment is 1. The
         * report object must be an AlignedTextRecord for the cast.
         */
        @Override
        public int getTypeCode(int x, int y)
        {
            int alignment = ((AlignedTextRecord) getReportObject()).getAlignment();
            return (containsPoint(x, y) && alignment == 1) ? 4 : 0;
        }
    }

    private static class LinkedImageRecord extends ImageObjectRecord
    {
        private LinkedImageRecord()
        {
            super();
        }

        /**
         * Reports type 3 only when the point is inside and the report object's link kind is 1. The
         * report object must be a LinkedImageObject for the cast.
         */
        @Override
        public int getTypeCode(int x, int y)
        {
            int linkKind = ((LinkedImageObject) getReportObject()).getLinkKind();
            return (containsPoint(x, y) && linkKind == 1) ? 3 : 0;
        }
    }

    /**
     * Captures the page's strings, current page and current report at read time, and draw2 uses
     * them later. pageIndex selects an entry through report.getProperty.
     */
    private static class ImageObjectRecord extends FieldRecord2
    {
        private CoreStrings strings;
        private int pageIndex;
        private Page page;
        private Report report;

        private ImageObjectRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            this.strings = page.getCoreStrings();
            this.page = page.getCurPage();
            this.report = page.getCurReport();

            try
            {
                pageIndex = record.readCompressedShort();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();

                toolTip = record.readUTF8String();

                // The mark follows title and tooltip. The loadExtra hook then runs before the link
                // check, so subclasses can consume extra bytes first.
                page.recordMark(0x701);

                loadExtra(record, page);

                if (!validateLink(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

        /**
         * Reads nothing by default. ExtraDataImageRecord overrides it.
         */
        void loadExtra(TSLVRecord record, ReportPage page) throws IOException
        {
        }

        @Override
        public void draw2(Graphics2D g, Twips twipsPerPixel, int x, int y, Rectangle clip)
        {
            // The base drawing and the image paint run only when the index is within
            // getPropertyCount and the entry is not null. Any other case falls through to the
            // placeholder.
            if (pageIndex < report.getPropertyCount())
            {
                ImageItem image = report.getProperty(pageIndex);
                if (image != null)
                {
                    super.draw2(g, twipsPerPixel, x, y, clip);

                    image.paint(g, twipsPerPixel, x + getX(), y + getY(), getWidth(), getHeight());
                    return;
                }
            }

            int x1 = twipsPerPixel.toNPixels(x + getX());
            int y1 = twipsPerPixel.toNPixels(y + getY());
            int x2 = twipsPerPixel.toNPixels(x + getX() + getWidth()) - x1;
            int y2 = twipsPerPixel.toNPixels(y + getY() + getHeight()) - y1;

            g.setColor(Color.lightGray);
            g.drawRect(x1, y1, x2, y2);
            g.setFont(new Font("Dialog", Font.ITALIC, 10));
            // The placeholder says "missing image" once the captured page reports it is printed,
            // and "loading" before that.
            g.drawString(page.isPrinted() ? strings.missingImage : strings.loading, x1 + 5, y1 + 15);
        }
    }

    /**
     * Adds an optional title and tooltip, then a link check, after the base field data. A record
     * that ends after the base data counts as success.
     */
    private static class TextRecord2 extends FieldRecord2
    {
        private TextRecord2()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();

                toolTip = record.readUTF8String();

                page.recordMark(0x701);

                if (!validateLink(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Always reads two offsets, then optional title and tooltip, then an optional group of format
     * index, border bit (bit 0), sub-records and link check.
     */
    private static class ChartRecord2 extends BaseFieldRecord
    {
        private int offsetX;
        private int offsetY;

        private ChartRecord2()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                offsetX = record.readCompressedShort();
                offsetY = record.readCompressedShort();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();

                toolTip = record.readUTF8String();

                page.recordMark(0x701);

                if (record.getNRemainingBytes() <= 0)
                    return true;

                formatIndex = record.readCompressedInt();
                hasBorder = (record.readUnsignedByte() & 1) != 0;

                page.recordMark(0x800);

                parseSubRecords(record, page);

                if (!validateLink(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }

    private static class DefaultObjectRecord extends BasicObjectRecord
    {
        private DefaultObjectRecord()
        {
            super();
        }
    }

    /**
     * Like ChartRecord2, but it reads two grid values first and stores the compressed int in flags
     * rather than formatIndex.
     */
    private static class BoxRecord extends FieldRecordBase
    {
        private int gridX;
        private int gridY;

        private BoxRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                gridX = record.readCompressedShort();
                gridY = record.readCompressedShort();
                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();
                toolTip = record.readUTF8String();

                page.recordMark(0x701);

                if (record.getNRemainingBytes() <= 0)
                    return true;

                flags = record.readCompressedInt();
                hasBorder = (record.readUnsignedByte() & 1) != 0;

                page.recordMark(0x800);

                parseSubRecords(record, page);
                if (!validateLink(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }
            return true;
        }
    }

    /**
     * After two crop values, the title and tooltip are each optional on their own. Sub-records and
     * the link check follow only when the tooltip is present.
     */
    private static class SizedRecord extends BorderedRecord
    {
        private int cropLeft;
        private int cropTop;

        private SizedRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                cropLeft = record.readCompressedShort();
                cropTop = record.readCompressedShort();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                title = record.readUTF8String();

                if (record.getNRemainingBytes() <= 0)
                    return true;

                toolTip = record.readUTF8String();

                page.recordMark(0x701);

                parseSubRecords(record, page);

                if (!validateLink(record, page))
                    return false;
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Declares no read override, so it behaves exactly as RecordBase does.
     */
    private static class BlankRecord extends RecordBase
    {
        private BlankRecord()
        {
            super();
        }
    }

    /**
     * Reads four compressed shorts and then an optional flag byte: bit 0 is leftEdge, bit 1 is
     * rightEdge and bit 2 is omitClosingEdge. Mark 0x700 is recorded only when that byte is
     * present.
     */
    private static class RectangleRecord extends CrossTabCellRecord2
    {
        private int left2;
        private int top2;
        private int right;
        private int bottom;
        private boolean leftEdge;
        private boolean rightEdge;
        private boolean omitClosingEdge;

        private RectangleRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                left2 = record.readCompressedShort();
                top2 = record.readCompressedShort();
                right = record.readCompressedShort();
                bottom = record.readCompressedShort();

                if (record.getNRemainingBytes() > 0)
                {
                    int flags = record.readUnsignedByte();
                    leftEdge = (flags & 1) != 0;
                    rightEdge = (flags & 2) != 0;
                    omitClosingEdge = (flags & 4) != 0;

                    page.recordMark(0x700);
                }
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }

        /**
         * With neither edge flag set, the superclass outline is drawn. Otherwise the lines are
         * drawn in black between pixel edges converted from twips.
         */
        @Override
        public void drawOutline(Graphics2D g, Twips twipsPerPixel, int x, int y)
        {
            if (!leftEdge && !rightEdge)
            {
                super.drawOutline(g, twipsPerPixel, x, y);
                return;
            }

            int x1 = x + getX();
            int x2 = twipsPerPixel.toNPixels(x1);
            int x3 = twipsPerPixel.toNPixels(x1 + getWidth());
            int y1 = y + getY();
            int y2 = twipsPerPixel.toNPixels(y1);
            int y3 = twipsPerPixel.toNPixels(y1 + getHeight());
            g.setColor(Color.black);
            // leftEdge draws the top and bottom lines plus the left side unless omitClosingEdge is
            // set. For example, flags 5 give only the top and bottom lines.
            if (leftEdge)
            {
                g.drawLine(x2, y2, x3, y2);
                g.drawLine(x2, y3, x3, y3);
                if (!omitClosingEdge)
                    g.drawLine(x2, y2, x2, y3);
            }
            else
            {
                // Reached only with rightEdge set: draws both vertical sides plus the top line
                // unless omitClosingEdge is set.
                g.drawLine(x2, y2, x2, y3);
                g.drawLine(x3, y2, x3, y3);
                if (!omitClosingEdge)
                    g.drawLine(x2, y2, x3, y2);
            }
        }
    }

    /**
     * Reads a line style, then an optional byte whose bit 0 sets flagged. Mark 0x701 is recorded
     * only when that byte exists.
     */
    private static class CrossTabLineRecord extends CrossTabCellRecord2
    {
        private int lineStyle;

        private CrossTabLineRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                lineStyle = record.readCompressedShort();

                if (record.getNRemainingBytes() > 0)
                {
                    flagged = (record.readUnsignedByte() & 1) != 0;

                    page.recordMark(0x701);
                }
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Same layout as CrossTabLineRecord, but the leading short is stored as borderStyle.
     */
    private static class CompactRecord extends CrossTabCellRecord2
    {
        private int borderStyle;

        private CompactRecord()
        {
            super();
        }

        @Override
        public boolean read(TSLVRecord record, ReportPage page)
        {
            if (!super.read(record, page))
                return false;

            try
            {
                borderStyle = record.readCompressedShort();

                if (record.getNRemainingBytes() > 0)
                {
                    flagged = (record.readUnsignedByte() & 1) != 0;

                    page.recordMark(0x701);
                }
            }
            catch (IOException e)
            {
                return false;
            }

            return true;
        }
    }
}

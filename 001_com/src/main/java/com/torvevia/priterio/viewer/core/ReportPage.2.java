/*
 * Parses the tagged records of a report page stream into page objects and draws some of them. Most
 * nested classes read one record kind from a TSLVRecord in read(record, page), raise the page's
 * format level through updatePEVersion, and on success hand the result to the page or to its
 * current report, section, cross-tab or image report. The read methods shown return false when
 * reading throws IOException. Positions and sizes stay in twips and become pixels only while
 * drawing, through Twips.toNPixels. Image records share one path: ImageItem reads the image id and
 * then a subclass payload, CachedImage decodes that payload lazily on first paint and keeps it
 * behind a SoftReference, and image updates call back into the page's updateObservers.
 */
package com.torvevia.priterio.viewer.core;
import com.dranetor.DIBitmap.DeviceIndependentBitmap;
import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Vector;

public class ReportPage extends EMWriter
{

    private boolean pageFlag;
    private Vector records = new Vector();
    private Vector objects = new Vector();
    private Vector entries = new Vector();
    private PageState pageState;
    private int counter = 0;

    // Prints the debug information record to standard output
    private static class DebugInfoRecord extends RecordBase
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            // The version is raised before any field is read, so it is raised even for a truncated
            // record. All four fields are read before anything is printed, so an IOException part
            // way through prints nothing and returns false.
            reportpage.updatePEVersion(2144);
            try
            {
                int i = tslvrecord.readCompressedShort();

                int j = tslvrecord.readCompressedInt();

                String debugInformation = tslvrecord.readUTF8String();

                int k = tslvrecord.readInt();

                System.out.println("EPDebugInformation:");
                System.out.println("    printJobID = " + i);
                System.out.println("    processID = " + j);
                System.out.println("    dataDateTimeStamp = " + debugInformation);
                System.out.println("    debugRecordID = " + k);

            }
            catch (IOException _ex)
            {
                return false;
            }
            return true;
        }

        private DebugInfoRecord()
        {
        }

    }

    private static class HeaderRecord extends RecordBase
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            // No fields are read from this record; it only raises the version level and reports
            // success.
            reportpage.updatePEVersion(2128);
            return true;
        }

        private HeaderRecord()
        {
        }

    }

    private static class BoxRecord extends DebugFlagRecord
    {

        private int gridX;
        private int gridY;

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            // The base class fields come first; if they fail, nothing below is read.
            if (!super.read(tslvrecord, reportpage))
            {
                return false;
            }
            try
            {
                gridX = tslvrecord.readCompressedShort();
                gridY = tslvrecord.readCompressedShort();
                // The record may end after the grid pair or after the two strings. Each check
                // returns success with the later fields left as they were, and the version is
                // raised only for the stages actually present. Once alignment is present, the flag
                // byte must follow it, because there is no check between them and a missing byte
                // throws IOException and returns false.
                if (tslvrecord.getNRemainingBytes() <= 0)
                {
                    return true;
                }
                title = tslvrecord.readUTF8String();
                toolTip = tslvrecord.readUTF8String();
                reportpage.updatePEVersion(1793);
                if (tslvrecord.getNRemainingBytes() <= 0)
                {
                    return true;
                }
                alignment = tslvrecord.readCompressedInt();
                // Only bit 0 of the flag byte is used here.
                hasBorder = (0x1 & tslvrecord.readUnsignedByte()) != 0;
                reportpage.updatePEVersion(2048);
                // parseRecord always runs before processRecord, and only the result of
                // processRecord decides whether the record counts as read.
                parseRecord(tslvrecord, reportpage);
                if (processRecord(tslvrecord, reportpage))
                {
                    return true;
                }
                return false;
            }
            catch (IOException _ex)
            {
                return false;
            }
        }

        private BoxRecord()
        {
        }

    }

    private static class BoxRecord2 extends DebugFlagRecord
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            if (!super.read(tslvrecord, reportpage))
            {
                return false;
            }
            try
            {
                // This variant has no grid pair, and each of its three optional stages has its own
                // end-of-record check, including one before the flag byte.
                if (tslvrecord.getNRemainingBytes() <= 0)
                {
                    return true;
                }
                title = tslvrecord.readUTF8String();
                toolTip = tslvrecord.readUTF8String();
                reportpage.updatePEVersion(1793);
                if (tslvrecord.getNRemainingBytes() <= 0)
                {
                    return true;
                }
                alignment = tslvrecord.readCompressedInt();
                if (tslvrecord.getNRemainingBytes() <= 0)
                {
                    return true;
                }
                int i = tslvrecord.readUnsignedByte();
                hasBorder = (0x1 & i) != 0;
                // Bits 1 and 2 of the flag byte give a value from 0 to 3. For example, a flag byte
                // of 0x05 sets hasBorder to true and gives (0x05 & 0x6) >> 1 = 2.
                int j = (0x6 & i) >> 1;
                reportpage.updatePEVersion(2048);
                parseRecord(tslvrecord, reportpage);
                if (!processRecord(tslvrecord, reportpage))
                {
                    return false;
                }
                // The alignment value is applied only after processRecord succeeds, so a record
                // that fails processing leaves alignment untouched.
                applyAlignment(j, reportpage);
                return true;
            }
            catch (IOException _ex)
            {
                return false;
            }
        }

        private BoxRecord2()
        {
        }

    }

    private static class FooterRecord extends BorderFormat
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            if (!super.read(tslvrecord, reportpage))
            {
                return false;
            }
            try
            {
                // One byte is consumed and discarded so that the optional subText starts at the
                // right offset. A record that ends after that byte still succeeds and keeps
                // subText unchanged.
                tslvrecord.readUnsignedByte();
                if (tslvrecord.getNRemainingBytes() > 0)
                {
                    subText = tslvrecord.readUTF8String();
                    reportpage.updatePEVersion(2128);
                }
                return true;
            }
            catch (IOException _ex)
            {
                return false;
            }
        }

        private FooterRecord()
        {
        }

    }

    private static class FormattedLineStartRecord extends FormattedLineRecord
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            // The version is raised before delegating, so it is raised even when the inherited
            // read then fails.
            reportpage.updatePEVersion(2304);
            return super.read(tslvrecord, reportpage);
        }

        private FormattedLineStartRecord()
        {
        }

    }

    private static class FormattedTextStartRecord extends FormattedText2
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            // As with the formatted line start, the version bump comes first and the inherited
            // read decides the result.
            reportpage.updatePEVersion(2304);
            return super.read(tslvrecord, reportpage);
        }

    }

    /**
     * A line segment laid over the current cross-tab, stored as a rectangle whose thinner side is
     * the line thickness. draw2 picks the orientation from that rectangle.
     */
    private static class RenderBlock extends RecordBase
    {

        private int left;

        @Override
        public int getX()
        {
            return left;

        }

        private int top;

        @Override
        public int getY()
        {
            return top;

        }

        private int width;

        @Override
        public int getWidth()
        {
            return width;

        }

        private int height;

        @Override
        public int getHeight()
        {
            return height;

        }

        private GridLine gridLine;

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(2048);
            // A current cross-tab must be set before this record is read, because its bounds are
            // needed for clipping and it receives the overlay.
            CrossTab crosstab = reportpage.getCurCrossTab();
            try
            {
                left = tslvrecord.readCompressedInt();
                top = tslvrecord.readCompressedInt();
                // The record stores right and bottom edges; subtracting left and top turns them
                // into a width and a height.
                width = tslvrecord.readCompressedInt() - left;
                height = tslvrecord.readCompressedInt() - top;
                // The grid line is looked up by index here, at read time, and draw2 uses the
                // GridLine returned then.
                gridLine = reportpage.getNthGridLine(tslvrecord.readCompressedShort());
                // Clips the block to the cross-tab's right and bottom edges. For example, with a
                // cross-tab at x 100 and width 500 (right edge 600), a block at left 550 and width
                // 100 ends at 650, so its width becomes 600 - 550 = 50. Left and top are never
                // clipped.
                if (left + width > crosstab.getX() + crosstab.getWidth())
                {
                    width = (crosstab.getX() + crosstab.getWidth()) - left;
                }
                if (top + height > crosstab.getY() + crosstab.getHeight())
                {
                    height = (crosstab.getY() + crosstab.getHeight()) - top;
                }
            }
            catch (IOException _ex)
            {
                return false;
            }
            // The overlay is added only after every field has been read and clipped.
            crosstab.addOverlay(this);
            return true;
        }

        @Override
        public void draw2(Graphics2D graphics2d, Twips twips, int i, int j, Rectangle rectangle)
        {
            graphics2d.setColor(gridLine.getColour());
            // The offsets i and j shift the block from cross-tab coordinates to drawing
            // coordinates, still in twips.
            int k = i + left;
            int l = j + top;
            if (twips.toNPixels(Math.min(width, height)) < 1)
            {
                int i1 = 1;
            }
            // A block narrower than it is tall becomes a vertical line whose thickness is the
            // width. Otherwise, including a square, it becomes a horizontal line whose thickness
            // is the height. For example, width 15 and height 2000 draw a vertical line from l to
            // l + 2000 that is 15 twips thick.
            if (width < height)
            {
                Adornment.drawVerticalLine(graphics2d, twips, k, l, l + height, gridLine.getLineStyle(), width,
                        false);
            }
            else
            {
                Adornment.drawHorizontalLine(graphics2d, twips, k, k + width, l, gridLine.getLineStyle(), height,
                        false);
            }
        }

        private RenderBlock()
        {
        }

    }

    private static class GridLine extends RecordBase
    {

        private int lineStyle;

        public int getLineStyle()
        {
            return lineStyle;
        }

        private Color colour;

        public Color getColour()
        {
            return colour;
        }

        public static final int STYLE_NONE = 0;
        public static final int STYLE_SOLID = 1;
        public static final int STYLE_DASHED = 2;
        public static final int STYLE_DOTTED = 3;
        public static final int STYLE_DOUBLE = 4;

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(2048);
            try
            {
                // Line style and colour are both read before the line is registered, so a partial
                // record never reaches addGridLine. The order of addGridLine calls is what
                // getNthGridLine later indexes into.
                lineStyle = tslvrecord.readCompressedShort();
                colour = tslvrecord.readColour();
            }
            catch (IOException _ex)
            {
                return false;
            }
            reportpage.addGridLine(this);
            return true;
        }

        private GridLine()
        {
        }

    }

    private static class BlankRecord extends RecordBase
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(2048);
            return true;
        }

        private BlankRecord()
        {
        }

    }

    private static class SectionFormatRecord extends FieldRecord2
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            if (!super.read(tslvrecord, reportpage))
            {
                return false;
            }
            // The version is raised only after the base fields have been read successfully; the
            // title and tooltip follow those fields in the record.
            reportpage.updatePEVersion(2048);
            try
            {
                title = tslvrecord.readUTF8String();
                toolTip = tslvrecord.readUTF8String();
                if (processRecord(tslvrecord, reportpage))
                {
                    return true;
                }
                return false;
            }
            catch (IOException _ex)
            {
                return false;
            }
        }

        private SectionFormatRecord()
        {
        }

    }

    private static class TextRecord extends BorderFormat
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            if (!super.read(tslvrecord, reportpage))
            {
                return false;
            }
            reportpage.updatePEVersion(2048);
            try
            {
                // subText can appear only after text, so a record with one string sets only text
                // and a record with none sets neither.
                if (tslvrecord.getNRemainingBytes() > 0)
                {
                    text = tslvrecord.readUTF8String();
                    if (tslvrecord.getNRemainingBytes() > 0)
                    {
                        subText = tslvrecord.readUTF8String();
                        reportpage.updatePEVersion(2128);
                    }
                }
                return true;
            }
            catch (IOException _ex)
            {
                return false;
            }
        }

        private TextRecord()
        {
        }

    }

    private static class LoadingPlaceholder extends FieldRecord2
    {

        private CoreStrings strings;

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(2048);
            strings = reportpage.getCoreStrings();
            try
            {
                // Resets the inherited state so the placeholder is always visible, not hidden, not
                // sortable, and has no format, adornment or report object, whatever values it held
                // before.
                hidden = false;
                sortable = false;
                visible = true;
                objectFormat = null;
                adornment = null;
                reportObject = null;
                left = tslvrecord.readCompressedInt();
                top = tslvrecord.readCompressedInt();
                // Unlike RenderBlock, this record stores width and height directly rather than
                // right and bottom edges.
                setWidth(tslvrecord.readCompressedInt());
                setHeight(tslvrecord.readCompressedInt());
                title = tslvrecord.readUTF8String();
            }
            catch (IOException _ex)
            {
                return false;
            }
            // The placeholder goes into the page's current section, which must be set when this
            // record is read.
            reportpage.getCurSection().addObject(this);
            return true;
        }

        @Override
        public void draw2(Graphics2D graphics2d, Twips twips, int i, int j, Rectangle rectangle)
        {
            // Both corners are converted to pixels separately and then subtracted, so edges shared
            // with neighbouring objects round to the same pixel.
            int k = twips.toNPixels(i + getX());
            int l = twips.toNPixels(j + getY());
            graphics2d.setColor(Color.lightGray);
            graphics2d.drawRect(k, l, twips.toNPixels(i + getX() + getWidth()) - k,
                    twips.toNPixels(j + getY() + getHeight()) - l);
            // Style 2 is Font.ITALIC. The label comes from the page's CoreStrings rather than from
            // the title read from the record, and is placed 5 pixels right of and 15 pixels below
            // the top-left corner.
            graphics2d.setFont(new Font("Dialog", 2, 10));
            graphics2d.drawString(strings.loading, k + 5, l + 15);
        }

        private LoadingPlaceholder()
        {
        }

    }

    private static class DocumentSettingsRecord extends RecordBase
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(1793);
            int i = 0;
            short word0 = 0;
            try
            {
                // Both values are read before either is applied, so a truncated record leaves the
                // document settings unchanged.
                i = tslvrecord.readUnsignedByte();
                word0 = tslvrecord.readShort();
            }
            catch (IOException _ex)
            {
                return false;
            }
            // Only bit 0 of the flag byte is tested; the zoom value is passed on as a signed
            // 16-bit number.
            reportpage.getDocument().setHasGroupTree((i & 0x1) == 1);
            reportpage.getDocument().setZoomFactor(word0);
            return true;
        }

        private DocumentSettingsRecord()
        {
        }

    }

    private static class PrinterInfo extends RecordBase
    {

        private String printerName;
        private String portName;
        private String paperSizeName;
        private boolean landscape;

        public boolean isLandscape()
        {
            return landscape;
        }

        private int paperWidth;

        public int getPaperWidth()
        {
            return paperWidth;
        }

        private int paperHeight;

        public int getPaperHeight()
        {
            return paperHeight;
        }

        private static final int ORIENTATION_LANDSCAPE = 1;

        private static final int ORIENTATION_PORTRAIT = 2;

        /**
         * Paper sizes in twips, indexed by the paper code read from the record. A null entry means
         * the table has no fixed size for that code, so read falls back to the size carried in the
         * record.
         */
        private static final Dimension PAPER_SIZES[] = {
                null,
                inchesToDimension(8.5D, 11D),
                inchesToDimension(8.5D, 11D),
                inchesToDimension(11D, 17D),
                inchesToDimension(17D, 11D),
                inchesToDimension(8.5D, 14D),
                inchesToDimension(5.5D, 8.5D),
                inchesToDimension(7.25D, 10.5D),
                cmToDimension(29.7D, 42D),
                cmToDimension(21D, 29.7D),
                cmToDimension(21D, 29.7D),
                cmToDimension(14.8D, 21D),
                cmToDimension(25D, 35.4D),
                cmToDimension(18.2D, 25.7D),
                inchesToDimension(8.5D, 13D),
                cmToDimension(21.5D, 27.5D),
                inchesToDimension(10D, 14D),
                inchesToDimension(11D, 17D),
                inchesToDimension(8.5D, 11D),
                inchesToDimension(3.875D, 8.875D),
                inchesToDimension(4.125D, 9.5D),
                inchesToDimension(4.5D, 10.375D),
                inchesToDimension(4.75D, 11D),
                inchesToDimension(5D, 11.5D),
                inchesToDimension(17D, 22D),
                inchesToDimension(22D, 34D),
                inchesToDimension(34D, 44D),
                cmToDimension(11D, 22D),
                cmToDimension(16.2D, 22.9D),
                cmToDimension(32.4D, 45.8D),
                cmToDimension(22.9D, 32.4D),
                cmToDimension(11.4D, 16.2D),
                cmToDimension(11.4D, 22.9D),
                cmToDimension(25D, 35.3D),
                cmToDimension(17.6D, 25D),
                cmToDimension(17.6D, 12.5D),
                cmToDimension(11D, 23D),
                inchesToDimension(3.875D, 7.5D),
                inchesToDimension(3.625D, 6.5D),
                inchesToDimension(14.875D, 11D),
                inchesToDimension(8.5D, 12D),
                inchesToDimension(8.5D, 13D),
                cmToDimension(25D, 35.3D),
                cmToDimension(10D, 14.8D),
                inchesToDimension(9D, 11D),
                inchesToDimension(10D, 11D),
                inchesToDimension(15D, 11D),
                cmToDimension(22D, 22D),
                null,
                null,
                inchesToDimension(9.5D, 15D),
                inchesToDimension(8.5D, 13D),
                inchesToDimension(11.69D, 18D),
                inchesToDimension(9.27D, 12.69D),
                inchesToDimension(8.5D, 11D),
                cmToDimension(21D, 29.7D),
                inchesToDimension(9.5D, 12D),
                cmToDimension(22.7D, 35.6D),
                cmToDimension(30.5D, 48.7D),
                inchesToDimension(8.5D, 12.69D),
                cmToDimension(21D, 33D),
                cmToDimension(14.8D, 21D),
                cmToDimension(18.2D, 25.7D),
                cmToDimension(32.2D, 44.5D),
                cmToDimension(17.4D, 23.5D),
                cmToDimension(20.1D, 27.6D),
                cmToDimension(42D, 59.4D),
                cmToDimension(29.7D, 42D),
                cmToDimension(32.2D, 44.5D),
                cmToDimension(20D, 14.8D),
                cmToDimension(10.5D, 14.8D),
                cmToDimension(24D, 33.2D),
                cmToDimension(21.6D, 27.7D),
                cmToDimension(12D, 23.5D),
                cmToDimension(9D, 20.5D),
                inchesToDimension(11D, 8.5D),
                cmToDimension(42D, 29.7D),
                cmToDimension(29.7D, 21D),
                cmToDimension(21D, 14.8D),
                cmToDimension(36.4D, 25.7D),
                cmToDimension(25.7D, 18.2D),
                cmToDimension(14.8D, 10D),
                cmToDimension(14.8D, 20D),
                cmToDimension(14.8D, 10.5D),
                cmToDimension(33.2D, 24D),
                cmToDimension(27.7D, 21.6D),
                cmToDimension(23.5D, 12D),
                cmToDimension(20.5D, 9D),
                cmToDimension(12.8D, 18.2D),
                cmToDimension(18.2D, 12.8D),
                inchesToDimension(12D, 11D),
                cmToDimension(10.5D, 23.5D),
                cmToDimension(23.5D, 10.5D),
                cmToDimension(14.6D, 21.5D),
                cmToDimension(97D, 15.1D),
                cmToDimension(97D, 15.1D),
                cmToDimension(10.2D, 16.5D),
                cmToDimension(10.2D, 17.6D),
                cmToDimension(12.5D, 17.6D),
                cmToDimension(11D, 20.8D),
                cmToDimension(11D, 22D),
                cmToDimension(12D, 23D),
                cmToDimension(16D, 23D),
                cmToDimension(12D, 30.9D),
                cmToDimension(22.9D, 32.4D),
                cmToDimension(32.4D, 45.8D),
                cmToDimension(21.5D, 14.6D),
                cmToDimension(15.1D, 97D),
                cmToDimension(15.1D, 97D),
                cmToDimension(16.5D, 10.2D),
                cmToDimension(17.6D, 10.2D),
                cmToDimension(17.6D, 12.5D),
                cmToDimension(20.8D, 11D),
                cmToDimension(22D, 11D),
                cmToDimension(23D, 12D),
                cmToDimension(23D, 16D),
                cmToDimension(30.9D, 12D),
                cmToDimension(32.4D, 22.9D),
                cmToDimension(45.8D, 32.4D) };

            @Override
            public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(1792);
            try
            {
                printerName = tslvrecord.readUTF8String();
                portName = tslvrecord.readUTF8String();
                paperSizeName = tslvrecord.readUTF8String();
                // Landscape is true only for the value 1, matching ORIENTATION_LANDSCAPE; 2 or any
                // other value counts as not landscape.
                landscape = tslvrecord.readUnsignedShort() == 1;
                int i = tslvrecord.readUnsignedShort();
                // Raw sizes are in hundredths of a centimetre: each unit is 566.929 / 100 twips.
                // For example, 2100 gives 2100 * 566.929 / 100 = 11905 twips, which is 21 cm.
                // Height is read before width.
                paperHeight = (int) ((((double) tslvrecord.readUnsignedShort()) * 566.92913385826772D) / 100D);
                paperWidth = (int) ((((double) tslvrecord.readUnsignedShort()) * 566.92913385826772D) / 100D);
                Dimension dimension = null;
                // A code outside the table or on a null entry uses the record's own width and
                // height when both are nonzero. Otherwise it uses the 8.5 by 11 inch size, 12240
                // by 15840 twips.
                if (i >= 0 && i < PAPER_SIZES.length)
                {
                    dimension = PAPER_SIZES[i];
                }
                if (dimension == null)
                {
                    if (paperWidth != 0 && paperHeight != 0)
                    {
                        dimension = new Dimension(paperWidth, paperHeight);
                    }
                    else
                    {
                        dimension = inchesToDimension(8.5D, 11D);
                    }
                }
                // The flag only decides which side of the chosen size becomes the width. When
                // landscape is set, width takes the smaller side and height the larger; otherwise
                // it is the reverse. The values read from the record are overwritten here in every
                // case.
                if (landscape)
                {
                    paperWidth = Math.min(dimension.width, dimension.height);
                    paperHeight = Math.max(dimension.width, dimension.height);
                }
                else
                {
                    paperWidth = Math.max(dimension.width, dimension.height);
                    paperHeight = Math.min(dimension.width, dimension.height);
                }
            }
            catch (IOException _ex)
            {
                return false;
            }
            // The printer information is handed to the page only after every field has been read.
            reportpage.setPrinterInformation(this);
            return true;
        }

        private static Dimension inchesToDimension(double d, double d1)
        {
            // Uses 1440 twips per inch and truncates; for example, 8.5 inches gives 12240.
            return new Dimension((int) (d * 1440D), (int) (d1 * 1440D));
        }

        private static Dimension cmToDimension(double d, double d1)
        {
            // 566.929 is 1440 / 2.54, the number of twips per centimetre. The result is truncated;
            // for example, 29.7 cm gives 16837.
            return new Dimension((int) (d * 566.92913385826772D), (int) (d1 * 566.92913385826772D));
        }

        private PrinterInfo()
        {
        }

    }

    private static class GroupRecord extends RecordBase
    {

        private int codes[];

        public int[] getCodes()
        {
            // Returns the stored array itself, so callers share it with this record.
            return codes;
        }

        private String text;

        public String getText()
        {
            return text;
        }

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            try
            {
                // A count comes first, then that many codes, then the text. A count of 0 gives an
                // empty array, and the text is still read.
                int i = tslvrecord.readCompressedShort();
                codes = new int[i];
                for (int j = 0; j < i; j++)
                {
                    codes[j] = tslvrecord.readCompressedInt();
                }
                text = tslvrecord.readUTF8String();
            }
            catch (IOException _ex)
            {
                return false;
            }
            // The list is added to the current report only after the whole record has parsed.
            reportpage.getCurReport().addValueList(this);
            return true;
        }

        private GroupRecord()
        {
        }

    }

    private static class PlaceholderRecord extends RecordBase
    {

        private PlaceholderRecord()
        {
        }

    }

    private static class SpacerRecord2 extends RecordBase
    {

        private SpacerRecord2()
        {
        }

    }

    private static class MetafileImage extends BitmapPlaceholder
    {

        @Override
        boolean readPayload(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            reportpage.updatePEVersion(2336);
            try
            {
                Object obj = null;
                // The payload is every remaining byte of the record. loaded takes the result of
                // canBeRendered, so getRenderable reports whether this metafile can be drawn.
                metafile = new Metafile(tslvrecord.readRemainingBytes());
                loaded = metafile.canBeRendered();
            }
            catch (IOException _ex)
            {
                return false;
            }
            return true;
        }

        /**
         * Writes the given bytes to the file at path s. Any exception is printed together with
         * this image's id and is not passed on.
         */
        private void saveImage(String s, byte abyte0[])
        {
            try
            {
                OutputStream outputstream = new FileOutputStream(s);
                outputstream.write(abyte0);
                outputstream.close();
            }
            catch (Exception _ex)
            {
                System.err.println("Exception saving image #" + imageId + ":");
                _ex.printStackTrace();
            }
        }

        private Metafile metafile;

        @Override
        public void paint(Graphics2D graphics2d, Twips twips, int i, int j, int k, int l)
        {
            int i1 = twips.toNPixels(i);
            int j1 = twips.toNPixels(j);
            // Width and height are computed as differences of converted corners, as in the other
            // draw methods, so rounding stays consistent with neighbours.
            int k1 = twips.toNPixels(i + k) - i1;
            int l1 = twips.toNPixels(j + l) - j1;
            if (metafile == null)
            {
                // While no metafile has been parsed, a light grey box labelled "Metafile" is drawn
                // in its place.
                graphics2d.setColor(Color.lightGray);
                graphics2d.drawRect(i1, j1, k1, l1);
                graphics2d.setFont(new Font("Dialog", 2, 10));
                graphics2d.drawString("Metafile", i1 + 5, j1 + 15);
            }
            else
            {
                // Draws on a copy of the graphics so the antialiasing hint does not reach the
                // caller's context; the copy is disposed in the finally block even if rendering
                // throws.
                Graphics2D graphics2d1 = (Graphics2D) graphics2d.create();
                graphics2d1.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                try
                {
                    metafile.renderAnisotropically(graphics2d1, new Rectangle(i1, j1, k1, l1));
                }
                catch (ThreadDeath threaddeath)
                {
                    throw threaddeath;
                }
                catch (Throwable throwable)
                {
                    System.err.println("Exception rendering metafile #" + imageId + ":");
                    throwable.printStackTrace();
                }
                finally
                {
                    graphics2d1.dispose();
                }
            }
        }

        private MetafileImage()
        {
        }

    }

    private static abstract class BitmapPlaceholder extends ImageItem
    {

        boolean loaded;

        public boolean getRenderable()
        {
            return loaded;
        }

        private BitmapPlaceholder()
        {
            // Starts as renderable; MetafileImage overwrites this from canBeRendered when it reads
            // its payload.
            loaded = true;
        }

    }

    /**
     * Reads and decodes exactly as ByteImage does and adds nothing to it.
     */
    private static class EmbeddedImageA extends ByteImage
    {

        private EmbeddedImageA()
        {
        }

    }

    /**
     * Also behaves exactly as ByteImage.
     */
    private static class EmbeddedImageB extends ByteImage
    {

        private EmbeddedImageB()
        {
        }

    }

    private static class ByteImage extends CachedImage
    {

        @Override
        protected Image loadImage()
        {
            // With no bytes there is nothing to decode. Because CachedImage does not cache a null
            // result, each paint tries again.
            if (imageBytes == null)
            {
                return null;
            }
            // Toolkit.createImage decodes asynchronously, so waitForImage blocks until decoding
            // ends. The size is read only afterwards, with this object as the observer.
            Image image = waitForImage(Toolkit.getDefaultToolkit().createImage(imageBytes));
            if (image != null)
            {
                imageWidth = image.getWidth(this);
                imageHeight = image.getHeight(this);
            }
            return image;
        }

        @Override
        boolean readPayload(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            // The encoded image is every remaining byte of the record.
            reportpage.updatePEVersion(2816);
            try
            {
                imageBytes = tslvrecord.readRemainingBytes();
            }
            catch (IOException _ex)
            {
                return false;
            }
            return true;
        }

        // Blocks until the image has fully loaded (0x20) or failed (0x80)
        private Image waitForImage(Image image)
        {
            // The observer wakes the waiting loop when ALLBITS (0x20) or ABORT (0x80) arrives;
            // 0xa0 is both flags together. It synchronizes on the same ByteImage monitor that the
            // loop holds, so a notify cannot land between checkImage and wait.
            ImageObserver imageobserver = new ImageObserver()
            {

                @Override
                public boolean imageUpdate(Image image1, int k, int l, int i1, int j1, int k1)
                {
                    synchronized (ByteImage.this)
                    {
                        if ((k & 0xa0) != 0)
                        {
                            ByteImage.this.notify();
                        }
                    }
                    return true;
                }

            };
            int i;
            // prepareImage returns true when the image is already fully prepared; in that case the
            // loop is skipped and only the final status check runs.
            if (!Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, imageobserver))
            {
                synchronized (this)
                {
                    do
                    {
                        i = Toolkit.getDefaultToolkit().checkImage(image, -1, -1, imageobserver);
                        if ((i & 0x20) != 0)
                        {
                            return image;
                        }
                        // When neither flag is set yet, the loop waits for the observer. An
                        // interrupt just leads to another status check.
                        if ((i & 0x80) == 0)
                        {
                            try
                            {
                                wait();
                            }
                            catch (InterruptedException _ex)
                            {
                            }
                            continue;
                        }
                        return null;
                    }
                    while (true);
                }
            }
            // After a successful prepareImage, the image is returned only if ALLBITS is set; any
            // other status gives null.
            if ((Toolkit.getDefaultToolkit().checkImage(image, -1, -1, imageobserver) & 0x20) != 0)
            {
                return image;
            }
            else
            {
                return null;
            }
        }

        /**
         * The encoded bytes are kept so that loadImage can rebuild the image after the soft cache
         * has been cleared.
         */
        private byte imageBytes[];

        private ByteImage()
        {
            imageBytes = null;
        }

    }

    private static class DibImage extends CachedImage
    {

        @Override
        protected Image loadImage()
        {
            try
            {
                if (imageData == null)
                {
                    return null;
                }
                // Width and height come from the parsed bitmap itself rather than from an image
                // observer. An IOException while parsing gives null, which is not cached, so the
                // next paint tries again.
                DeviceIndependentBitmap deviceindependentbitmap = new DeviceIndependentBitmap(imageData);
                if (deviceindependentbitmap == null)
                {
                    return null;
                }
                imageWidth = deviceindependentbitmap.getWidth();
                imageHeight = deviceindependentbitmap.getHeight();
                return deviceindependentbitmap.getImage();
            }
            catch (IOException _ex)
            {
                return null;
            }
        }

        @Override
        boolean readPayload(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            // Unlike ByteImage, this payload reader does not raise the version level.
            try
            {
                imageData = tslvrecord.readRemainingBytes();
            }
            catch (IOException _ex)
            {
                return false;
            }
            return true;
        }

        private byte imageData[];

        private DibImage()
        {
            imageData = null;
        }

    }

    private static abstract class CachedImage extends ImageItem
    {

        /**
         * The SoftReference lets the garbage collector drop the decoded image under memory
         * pressure. When that happens, the next call decodes it again from the bytes kept by the
         * subclass.
         */
        private Image fetchImage()
        {
            if (cachedImage != null)
            {
                Object obj = cachedImage.get();
                if (obj != null)
                {
                    return (Image) obj;
                }
            }
            Image image = loadImage();
            // Only a successful load replaces the cache entry; a null result leaves any earlier
            // empty reference in place.
            if (image != null)
            {
                cachedImage = new SoftReference(image);
            }
            return image;
        }

        protected abstract Image loadImage();

        @Override
        public void paint(Graphics2D graphics2d, Twips twips, int i, int j, int k, int l)
        {
            Image image = fetchImage();
            if (image != null)
            {
                int i1 = twips.toNPixels(i);
                int j1 = twips.toNPixels(j);
                int l1 = twips.toNPixels(i + k) - i1;
                int k1 = twips.toNPixels(j + l) - j1;
                // The current rendering hint is saved, treating null as the default, then switched
                // to quality for this draw and restored afterwards, so the caller's setting is
                // unchanged.
                Object obj1 = graphics2d.getRenderingHint(RenderingHints.KEY_RENDERING);
                if (obj1 == null)
                {
                    obj1 = RenderingHints.VALUE_RENDER_DEFAULT;
                }
                graphics2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                // Passing this object as the observer routes later image updates to
                // ImageItem.imageUpdate, which calls updateObservers once ALLBITS arrives.
                graphics2d.drawImage(image, i1, j1, l1, k1, this);
                graphics2d.setRenderingHint(RenderingHints.KEY_RENDERING, obj1);
            }
        }

        SoftReference cachedImage;

        /**
         * Width and height are set by loadImage and stay 0 until the first successful load.
         */
        int imageWidth;

        int imageHeight;

        private CachedImage()
        {
            cachedImage = null;
        }

    }

    private static abstract class ImageItem extends RecordBase implements ImageObserver
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            // The page and its current image report are captured at read time, so a current image
            // report must be set before any image record is read.
            page = reportpage;
            imageReport = page.getCurImageReport();
            try
            {
                // The id is read before the payload because the payload readers consume every
                // remaining byte.
                imageId = tslvrecord.readCompressedShort();
            }
            catch (IOException _ex)
            {
                return false;
            }
            if (!readPayload(tslvrecord, reportpage))
            {
                return false;
            }
            // After adding itself, the item checks whether the report now returns it for its id.
            // Observers are notified only when this item is the one registered under that id.
            imageReport.addProperty(this);
            if (imageReport.getProperty(imageId) == this)
            {
                page.updateObservers();
            }
            return true;
        }

        abstract boolean readPayload(TSLVRecord tslvrecord, ReportPage reportpage);

        public abstract void paint(Graphics2D graphics2d, Twips twips, int i, int j, int k, int l);

        public int getImageId()
        {
            return imageId;
        }

        @Override
        public boolean imageUpdate(Image image, int i, int j, int k, int l, int i1)
        {
            // Always returns true, so updates keep arriving; updateObservers is called only for
            // updates carrying ALLBITS.
            if ((i & 0x20) != 0)
            {
                page.updateObservers();
            }
            return true;
        }

        private Report imageReport;

        ReportPage page;

        int imageId;

        private ImageItem()
        {
        }

    }

    private static class BitmapEndRecord extends RecordBase
    {

        @Override
        public boolean read(TSLVRecord tslvrecord, ReportPage reportpage)
        {
            // The missing-bitmap check runs while the current image report is still set; only
            // after that is it cleared with -1.
            reportpage.checkIfMissingNeededBitmap(reportpage.getCurImageReport());
            reportpage.setCurImageReport(-1);
            return true;
        }

        private BitmapEndRecord()
        {
        }

    }
}

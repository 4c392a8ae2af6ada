/*
 * Parses the records of a report page stream into record objects, then draws and hit-tests the
 * page those records describe. Each record class reads its fields from a TSLVRecord in stream
 * order. It reads optional trailing fields only while bytes remain, and it reports a version
 * number to the owning ReportPage through updatePEVersion as each optional block is found. Parsed
 * results go back into the owning ReportPage or its document, which then notifies observers.
 * MainPageRecord keeps the page geometry in twips and answers drawing and point queries on its
 * sections after shifting coordinates by the left and top margins.
 */
package com.torvevia.priterio.viewer.core;
import com.torvevia.priterio.paragrapher.PFont;
import com.dranetor.Utilities.ColorUtil;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ReportPage extends EMWriter {
   private static final boolean DEBUG_DUMP = false;
   private ReportDocument document;
   private int pageNOffset;
   private ReportPage.MainPageRecord mainPage;
   private PrinterInfo printerInformation;
   private ReportPage.AreaRecord currentSection;
   private CrossTab curCrossTab;
   private Vector disposables = new Vector();
   private static final int DEFAULT_WIDTH = 225;
   private static final int DEFAULT_HEIGHT = 345;

   /**
    * Reads a diagnostics record and prints its four fields to standard output without storing
    * them; a record too short for any field makes read return false.
    */
   private static class DebugInfoRecord extends ReportPage.RecordBase {
      private DebugInfoRecord() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         // The version number is reported before any field is read, so it is recorded even when a
         // later read fails.
         document.updatePEVersion(2144);

         try {
            int printJobID = curRecord.readCompressedShort();
            int processID = curRecord.readCompressedInt();
            String dataDateTimeStamp = curRecord.readUTF8String();
            int debugRecordID = curRecord.readInt();
            System.out.println("EPDebugInformation:");
            System.out.println("    printJobID = " + printJobID);
            System.out.println("    processID = " + processID);
            System.out.println("    dataDateTimeStamp = " + dataDateTimeStamp);
            System.out.println("    debugRecordID = " + debugRecordID);
            return true;
         } catch (IOException e) {
            return false;
         }
      }
   }

   private static class DocumentInfoRecord extends ReportPage.RecordBase {
      private DocumentInfoRecord() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         document.updatePEVersion(2304);

         // The reads must follow the stored field order, because each read starts where the
         // previous one ended.
         try {
            String documentAuthor = curRecord.readUTF8String();
            String documentComments = curRecord.readUTF8String();
            int documentControlType = curRecord.readCompressedShort();
            String documentCategory = curRecord.readUTF8String();
            int documentPageCount = curRecord.readCompressedInt();
            String documentSubject = curRecord.readUTF8String();
            String documentTitle = curRecord.readUTF8String();
            int documentPrintDate = curRecord.readCompressedInt();
            int documentSavedDate = curRecord.readCompressedInt();
            return true;
         } catch (IOException e) {
            return false;
         }
      }
   }

   /**
    * Marker record with no payload: reading only reports a version number and always succeeds.
    */
   private static class PageMarkerRecord extends ReportPage.RecordBase {
      private PageMarkerRecord() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         document.updatePEVersion(2128);
         return true;
      }
   }

   /**
    * Another payload-free record; its read cannot fail.
    */
   private static class BlankRecord extends ReportPage.RecordBase {
      private BlankRecord() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         document.updatePEVersion(2048);
         return true;
      }
   }

   private static class DocumentSettingsRecord extends ReportPage.RecordBase {
      private DocumentSettingsRecord() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         document.updatePEVersion(1793);

         int documentOptions;
         short zoomFactor;
         try {
            // Only bit 0 of the options byte is used, and it turns the document's group tree on.
            // So 0x01 or 0x03 enable it and 0x02 leaves it off.
            documentOptions = curRecord.readUnsignedByte();
            zoomFactor = curRecord.readShort();
         } catch (IOException e) {
            return false;
         }

         // Settings reach the document only after both reads succeed, so a truncated record
         // changes neither value.
         document.getDocument().setHasGroupTree((documentOptions & 1) == 1);
         document.getDocument().setZoomFactor(zoomFactor);
         return true;
      }
   }

   /**
    * Extends the debug-flag record with up to three optional stages after the base fields: two
    * strings, a flags value, then a border/alignment byte followed by the rest of the payload.
    */
   private static class BoxRecord2 extends ReportPage.DebugFlagRecord {
      private BoxRecord2() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         if (!super.read(curRecord, document)) {
            return false;
         } else {
            try {
               // Each getNRemainingBytes check ends the read successfully at a stage boundary.
               // Records that stop after the base fields, the strings or the flags are still
               // accepted, and this read leaves the later members unset.
               if (curRecord.getNRemainingBytes() <= 0) {
                  return true;
               }

               this.primaryText = curRecord.readUTF8String();
               this.secondaryText = curRecord.readUTF8String();
               document.updatePEVersion(1793);
               if (curRecord.getNRemainingBytes() <= 0) {
                  return true;
               }

               this.flags = curRecord.readCompressedInt();
               if (curRecord.getNRemainingBytes() <= 0) {
                  return true;
               }

               // Bit 0 is the border flag and bits 1–2 hold an alignment from 0 to 3. For bits = 5
               // (binary 101), hasBorder is true and alignment is (5 & 6) >> 1 = 2.
               int bits = curRecord.readUnsignedByte();
               this.hasBorder = (bits & 1) != 0;
               int alignment = (bits & 6) >> 1;
               document.updatePEVersion(2048);
               // parseRecord consumes the remaining payload before the link check. A failed link
               // check rejects the whole record, and the alignment is then never applied.
               this.parseRecord(curRecord, document);
               if (!this.isLinkValid(curRecord, document)) {
                  return false;
               } else {
                  this.applyAlignment(alignment, document);
                  return true;
               }
            } catch (IOException e) {
               return false;
            }
         }
      }
   }

   /**
    * Holds a position offset and an extent and hands itself to the document's current field
    * format, so a current field format must exist when this record arrives.
    */
   private static class FieldFormatSizeRecord extends ReportPage.RecordBase {
      private int offsetX;
      private int offsetY;
      private int extent;

      private FieldFormatSizeRecord() {
         super();
      }

      public int getOffsetX() {
         return this.offsetX;
      }

      public int getOffsetY() {
         return this.offsetY;
      }

      public int getExtent() {
         return this.extent;
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         try {
            this.offsetX = curRecord.readCompressedInt();
            this.offsetY = curRecord.readCompressedInt();
            this.extent = curRecord.readCompressedInt();
            // When trailing bytes remain, offsetX is read again as a plain four-byte int that
            // replaces the compressed value read above; offsetY and extent keep their compressed
            // values.
            if (curRecord.getNRemainingBytes() > 0) {
               this.offsetX = curRecord.readInt();
               document.updatePEVersion(2128);
            }
         } catch (IOException e) {
            return false;
         }

         // The size is handed over only after all reads succeed, so a truncated record leaves the
         // current field format untouched.
         document.getCurFieldFormat().setSize(this);
         return true;
      }
   }

   /**
    * Declares no read of its own, so reading one behaves exactly as RecordBase does.
    */
   private static class FlashRecord extends ReportPage.RecordBase {
      private FlashRecord() {
         super();
      }
   }

   private static class ObjectFormat extends ReportPage.RecordBase {
      boolean keepTogether;
      boolean canShrink;
      boolean suppressBlank;
      boolean showBorder;
      private int height;
      private int width;
      public static final int ENUM_NONE = 0;
      public static final int ENUM_FIRST = 1;
      public static final int ENUM_SECOND = 2;
      public static final int ENUM_THIRD = 3;
      public static final int ENUM_FOURTH = 4;

      private ObjectFormat() {
         super();
      }

      public boolean isKeepTogether() {
         return this.keepTogether;
      }

      public boolean isSuppressBlank() {
         return this.suppressBlank;
      }

      public boolean isShowBorder() {
         return this.showBorder;
      }

      public int getHeight2() {
         return this.height;
      }

      public int getWidth2() {
         return this.width;
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         try {
            // canShrink and showBorder are stored inverted and are true when their bit is clear.
            // For bits = 0x09, keepTogether is true, canShrink true, suppressBlank false and
            // showBorder false.
            int bits = curRecord.readUnsignedByte();
            this.keepTogether = (bits & 1) != 0;
            this.canShrink = (bits & 2) == 0;
            this.suppressBlank = (bits & 4) != 0;
            this.showBorder = (bits & 8) == 0;
            // Height is required. Width and the block after it are optional, and each reports its
            // own version number when present.
            this.height = curRecord.readCompressedShort();
            if (curRecord.getNRemainingBytes() > 0) {
               this.width = curRecord.readCompressedShort();
               document.updatePEVersion(2048);
               if (curRecord.getNRemainingBytes() > 0) {
                  int enumeration = curRecord.readShort();
                  int newlyFormattedFrom = curRecord.readInt();
                  document.updatePEVersion(2128);
               }
            }
         } catch (IOException e) {
            return false;
         }

         // The format is registered only when every read succeeded; on IOException the document is
         // not touched.
         document.addObjectFormat(this);
         return true;
      }
   }

   private static class FontColour extends ReportPage.RecordBase {
      private PFont paragraphFont;
      private Color colour;

      private FontColour() {
         super();
      }

      public PFont getParagraphFont() {
         return this.paragraphFont;
      }

      /**
       * Delegates to the PFont built by read, so it needs a successful read first; before that
       * paragraphFont is null.
       */
      public Font toAwtFont(Twips twips) {
         return this.paragraphFont.getFont(twips);
      }

      public Color getColour() {
         return this.colour;
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         boolean underlined;
         int weight;
         int family;
         boolean strikethrough;
         try {
            int gdiCharset = curRecord.readInt();
            String charSet = curRecord.readUTF8String();
            String faceName = curRecord.readUTF8String();
            int charSetCode = curRecord.readUnsignedByte();
            // The low nibble is the font family and the high nibble the pitch, so a byte of 0x32
            // gives family 2 and pitch 3.
            int bits = curRecord.readUnsignedByte();
            family = bits & 15;
            int pitch = (bits & 240) >> 4;
            int size = curRecord.readInt();
            weight = curRecord.readCompressedInt();
            int escapement = curRecord.readCompressedInt();
            // Attribute bit 1 marks italic, bit 2 strikethrough and bit 3 underline. Attributes =
            // 10 (binary 1010) gives italic and underline without strikethrough.
            int attributes = curRecord.readInt();
            boolean italic = (attributes & 2) != 0;
            strikethrough = (attributes & 4) != 0;
            underlined = (attributes & 8) != 0;
            int charWeight = curRecord.readInt();
            // The colour is assigned before the optional reads and the PFont. A failure after this
            // point leaves colour set and paragraphFont unset, and that instance is never added to
            // the document.
            this.colour = curRecord.readColour();
            boolean isNewlyFormatted = false;
            // The optional tail is a flag byte whose bit 0 marks the font as newly formatted, then
            // a four-byte id; each part reports its own version number.
            if (curRecord.getNRemainingBytes() > 0) {
               isNewlyFormatted = (curRecord.readUnsignedByte() & 1) != 0;
               document.updatePEVersion(2048);
               if (curRecord.getNRemainingBytes() > 0) {
                  int fontFormatFixedID = curRecord.readInt();
                  document.updatePEVersion(2128);
               }
            }

            this.paragraphFont = new PFont(charSet, family, pitch, charSetCode, weight, charWeight, italic, strikethrough, underlined, isNewlyFormatted);
         } catch (IOException e) {
            return false;
         }

         document.addFontColour(this);
         return true;
      }
   }

   /**
    * Takes all behaviour from PageUpdateRecord, so reading one only marks the current page
    * visible.
    */
   private static class ChartRecord3 extends ReportPage.PageUpdateRecord {
      private ChartRecord3() {
         super();
      }
   }

   /**
    * Reads the base Page fields first and then a compressed page number; a failure in either
    * returns false.
    */
   private static class PageNumberRecord extends ReportPage.Page {
      private int pageNumber;

      private PageNumberRecord() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         if (!super.read(curRecord, document)) {
            return false;
         } else {
            try {
               this.pageNumber = curRecord.readCompressedShort();
               return true;
            } catch (IOException e) {
               return false;
            }
         }
      }
   }

   /**
    * Like the chart record, reading one only marks the current page visible and notifies
    * observers.
    */
   private static class LineRecord extends ReportPage.PageUpdateRecord {
      private LineRecord() {
         super();
      }
   }

   /**
    * The page record that carries the sheet geometry in twips: page size, margins, content size
    * per printed page and a clip block. It draws the sheet and resolves screen points to sections
    * and their objects.
    */
   private static class MainPageRecord extends ReportPage.Page {
      private CoreStrings strings;
      private ReportDocument document;
      private int width;
      private int height;
      private int left;
      private int top;
      private int rightMargin;
      private int bottomMargin;
      private int sectionIndex;
      private int order;
      private boolean wrapText;
      private boolean fitToPage;
      private boolean keepTogether;
      private boolean visible2;
      private int zoomLevel;
      private int contentWidth;
      private int contentHeight;
      private int clipRight;
      private int clipBottom;
      private int clipLeft;
      private int clipTop;
      private int clipRightMargin;
      private int clipBottomMargin;
      private boolean fitsExtent;
      private static final int SHADOW_LAYERS = 4;

      private MainPageRecord() {
         super();
      }

      @Override
      public int getWidth() {
         return this.width;
      }

      @Override
      public int getHeight() {
         return this.height;
      }

      public int getLeft() {
         return this.left;
      }

      public int getTop() {
         return this.top;
      }

      public int getRightMargin() {
         return this.rightMargin;
      }

      public int getBottomMargin() {
         return this.bottomMargin;
      }

      public int getSectionIndex() {
         return this.sectionIndex;
      }

      public int getOrder() {
         return this.order;
      }

      public boolean isWrapText() {
         return this.wrapText;
      }

      public boolean isFitToPage() {
         return this.fitToPage;
      }

      public boolean isKeepTogether() {
         return this.keepTogether;
      }

      public boolean isVisible2() {
         return this.visible2;
      }

      public int getContentWidth() {
         return this.contentWidth;
      }

      public int getContentHeight() {
         return this.contentHeight;
      }

      public int getClipRight() {
         return this.clipRight;
      }

      public int getClipBottom() {
         return this.clipBottom;
      }

      public int getClipTop() {
         return this.clipTop;
      }

      public int getClipLeft() {
         return this.clipLeft;
      }

      public int getClipBottomMargin() {
         return this.clipBottomMargin;
      }

      public int getClipRightMargin() {
         return this.clipRightMargin;
      }

      public boolean isFitsExtent() {
         return this.fitsExtent;
      }

      /**
       * Integer division of the total width by one printed page's content width, so width 24480
       * and contentWidth 12240 give 2. A contentWidth of 0 throws ArithmeticException.
       */
      public int getHorizontalPageCount() {
         return this.width / this.contentWidth;
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         if (!super.read(curRecord, document)) {
            return false;
         } else {
            // Cached so that drawing and the point queries can reach the loading label and the
            // current group without the ReportPage.
            this.strings = document.getCoreStrings();
            this.document = document.getDocument();

            try {
               this.width = curRecord.readCompressedInt();
               this.height = curRecord.readCompressedInt();
               this.left = curRecord.readCompressedInt();
               this.top = curRecord.readCompressedInt();
               this.rightMargin = curRecord.readCompressedInt();
               this.bottomMargin = curRecord.readCompressedInt();
               this.sectionIndex = curRecord.readCompressedInt();
               this.order = curRecord.readCompressedInt();
               // Despite its name, this byte is used as four flag bits: 1 wrap text, 2 fit to
               // page, 4 keep together, 8 visible2.
               int detailAreaSize = curRecord.readUnsignedByte();
               this.wrapText = (detailAreaSize & 1) != 0;
               this.fitToPage = (detailAreaSize & 2) != 0;
               this.keepTogether = (detailAreaSize & 4) != 0;
               this.visible2 = (detailAreaSize & 8) != 0;
               this.zoomLevel = curRecord.readCompressedShort();
               // The content size defaults to the full page size and is replaced only when the
               // optional pair follows.
               this.contentWidth = this.width;
               this.contentHeight = this.height;
               if (curRecord.getNRemainingBytes() > 0) {
                  this.contentWidth = curRecord.readCompressedInt();
                  this.contentHeight = curRecord.readCompressedInt();
                  document.updatePEVersion(1793);
               }

               // The four-byte extra-info size is optional. If reading it fails, the exception is
               // swallowed and parsing goes on with the clip block.
               try {
                  int pgExtraInfoSize = curRecord.readInt();
                  document.updatePEVersion(2816);
               } catch (IOException e) {
               }

               // Optional clip block. If any of its reads fails, the catch below derives every
               // clip value from the margins, overwriting values already read before the failure.
               try {
                  this.clipRight = curRecord.readCompressedInt();
                  this.clipBottom = curRecord.readCompressedInt();
                  this.clipLeft = curRecord.readCompressedInt();
                  this.clipTop = curRecord.readCompressedInt();
                  this.clipRightMargin = curRecord.readCompressedInt();
                  this.clipBottomMargin = curRecord.readCompressedInt();
                  this.fitsExtent = (curRecord.readUnsignedByte() & 1) != 0;
                  document.updatePEVersion(3072);
               } catch (IOException e) {
                  // No clip block in the record: derive it from the page margins
                  this.clipRight = this.left + this.contentWidth + this.rightMargin;
                  // For example, left 1440, contentWidth 12240 and rightMargin 1440 give clipRight
                  // 15120. Top 1440, contentHeight 15840 and bottomMargin 1440 give clipBottom
                  // 18720, so fitsExtent is true.
                  this.clipBottom = this.top + this.contentHeight + this.bottomMargin;
                  this.clipLeft = this.left;
                  this.clipTop = this.top;
                  this.clipRightMargin = this.rightMargin;
                  this.clipBottomMargin = this.bottomMargin;
                  this.fitsExtent = this.clipRight <= this.clipBottom;
               }
            } catch (IOException e) {
               return false;
            }

            // Only a record whose required fields all read becomes the main page and triggers the
            // observer update; an earlier failure has already returned false.
            document.setMainPage(this);
            document.updateObservers();
            return true;
         }
      }

      /**
       * Draws the sheet in order: shadow, white paper, black border, then the sections clipped to
       * the area inside the margins. If the page is not yet visible, it shows the loading label
       * instead of the sections.
       */
      @Override
      public void draw2(Graphics2D g2d, Twips twips, int xTwips, int yTwips, Rectangle clipTwips) {
         int xPixels = twips.toNPixels(xTwips);
         int yPixels = twips.toNPixels(yTwips);
         // The sheet spans both margins plus the page size, converted from twips to pixels.
         int widthPixels = twips.toNPixels(this.left + this.width + this.rightMargin);
         int heightPixels = twips.toNPixels(this.top + this.height + this.bottomMargin);
         g2d.setColor(ColorUtil.slightlyDarker(Color.gray));

         // drop shadow behind the page
         for(int i = 0; i < 4; ++i) {
            // Four outlines, each offset 4 pixels right and down and one pixel larger than the
            // last, form the shadow; the white fill drawn next covers their top-left part.
            g2d.drawRect(xPixels + 4, yPixels + 4, widthPixels - 4 + i, heightPixels - 4 + i);
         }

         g2d.setColor(Color.white);
         g2d.fillRect(xPixels, yPixels, widthPixels, heightPixels);
         g2d.setColor(Color.black);
         g2d.drawRect(xPixels, yPixels, widthPixels - 1, heightPixels - 1);
         int xOffsetTwips = xTwips + this.left;
         int yOffsetTwips = yTwips + this.top;
         // setClip replaces any clip the caller had and stays in force on g2d after this method
         // returns.
         g2d.setClip(xPixels + twips.toNPixels(this.left), yPixels + twips.toNPixels(this.top), widthPixels - twips.toNPixels(this.left + this.rightMargin), heightPixels - twips.toNPixels(this.top + this.bottomMargin));
         if (this.isVisible()) {
            // Sections receive coordinates already shifted by the left and top margins.
            super.draw2(g2d, twips, xOffsetTwips, yOffsetTwips, clipTwips);
         } else {
            g2d.setColor(Color.lightGray);
            // Style 2 is Font.ITALIC.
            g2d.setFont(new Font("Dialog", 2, 10));
            g2d.drawString(this.strings.loading, twips.toNPixels(xOffsetTwips) + 5, twips.toNPixels(yOffsetTwips) + 15);
         }

      }

      /**
       * Paints sort arrows over the visible page, only for sections that overlap the twips clip,
       * using the same margin offset as draw2.
       */
      public void drawSorted(Graphics2D g2d, Twips twips, int xTwips, int yTwips, SortSpecification sortSpec, Rectangle clipTwips) {
         int xOffsetTwips = xTwips + this.left;
         int yOffsetTwips = yTwips + this.top;
         if (this.isVisible()) {
            // Works on a copy so antialiasing does not leak into the caller's context; the finally
            // block disposes the copy even if a section throws.
            Graphics2D graphicsContext = (Graphics2D)g2d.create();
            graphicsContext.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            try {
               int count = this.sectionCount();

               for(int i = 0; i < count; ++i) {
                  ReportPage.AreaRecord section = this.getSection(i);
                  if (section.overlaps(twips, xOffsetTwips, yOffsetTwips, clipTwips)) {
                     section.renderSortArrows(graphicsContext, twips, xOffsetTwips, yOffsetTwips, sortSpec, clipTwips);
                  }
               }
            } finally {
               graphicsContext.dispose();
            }
         }

      }

      /**
       * Draws one horizontal slice of the page, one content width wide, for printing; pageIndex 0
       * is the leftmost slice.
       */
      public void drawPage(Graphics2D g2d, Twips twips, int xTwips, int yTwips, int pageIndex) {
         if (this.isVisible()) {
            // Clears any clip first. The translate and clipRect below are left on g2d, so the
            // caller should pass a context it can discard.
            g2d.setClip(null);
            // With contentWidth 12240, pageIndex 1 selects x from 12240 to 24480, and the
            // translate moves that slice's left edge onto xTwips.
            int clipX = this.contentWidth * pageIndex;
            int clipY = 0;
            int clipW = this.contentWidth;
            int clipH = this.contentHeight;
            g2d.translate(twips.toNPixels(xTwips - clipX), twips.toNPixels(yTwips));
            int clipXPixels = twips.toNPixels(clipX);
            // Widths are taken as the difference of two converted edges so that adjacent slices
            // meet without rounding gaps.
            int clipWPixels = twips.toNPixels(clipX + clipW) - clipXPixels;
            int clipHPixels = twips.toNPixels(clipY + clipH) - twips.toNPixels(clipY);
            g2d.clipRect(clipXPixels, 0, clipWPixels, clipHPixels);
            super.draw2(g2d, twips, 0, 0, new Rectangle(clipX, clipY, clipW, clipH));
         }
      }

      /**
       * Returns the bounds from the first section, in stored order, that finds the group, with the
       * margins passed in for offsetting; null when no section does.
       */
      public Rectangle findGroupBounds(ReportGroup group, boolean capable) {
         Enumeration e = this.getSections();

         Rectangle groupBounds;
         do {
            if (!e.hasMoreElements()) {
               return null;
            }

            ReportPage.AreaRecord section = (ReportPage.AreaRecord)e.nextElement();
            groupBounds = section.findGroupBounds(group, this.left, this.top, capable);
         } while(groupBounds == null);

         return groupBounds;
      }

      public Rectangle findTextBounds(String text, int[] pageNumber) {
         return super.findText(text, pageNumber, this.left, this.top);
      }

      public Rectangle getPageBounds(int absolutePageNumber) {
         return super.getSectionBounds(absolutePageNumber, this.left, this.top);
      }

      /**
       * Scans sections from last to first, so when sections overlap the later one wins. A section
       * that contains the point but has no sort spec there does not stop the scan.
       */
      public SortSpecification sortSpecAt(int xTwips, int yTwips) {
         int xSectionTwips = xTwips - this.left;
         int ySectionTwips = yTwips - this.top;
         int n = this.sectionCount();

         while(true) {
            --n;
            if (n < 0) {
               return null;
            }

            ReportPage.AreaRecord section = this.getSection(n);
            if (section.containsPoint(xSectionTwips, ySectionTwips)) {
               SortSpecification result = section.findSortSpecAt(xSectionTwips, ySectionTwips);
               if (result != null) {
                  return result;
               }
            }
         }
      }

      /**
       * Returns true as soon as any section, in stored order, reports the spec.
       */
      public boolean containsSortSpec(SortSpecification sortSpec) {
         int count = this.sectionCount();

         for(int i = 0; i < count; ++i) {
            if (this.getSection(i).containsSortSpec(sortSpec)) {
               return true;
            }
         }

         return false;
      }

      /**
       * Classifies the point by the first section, from last to first, that contains it and has an
       * object there. If no such object exists, it falls back to checking for any group section
       * outside the current group.
       */
      public int getHitType(int xTwips, int yTwips) {
         int[] currentLogicalGroupPath = null;
         if (this.document.getCurrentGroup() != null) {
            currentLogicalGroupPath = this.document.getCurrentGroup().getLogicalGroupPath();
         }

         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips)) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  int result = field.getTypeCode(xMainPageTwips - section.getX(), yMainPageTwips - section.getY());
                  // A type code of 1 is kept only in a group section whose logical group path
                  // differs from the current group's; otherwise it becomes 0. Other codes pass
                  // through unchanged, so code 1 inside the current group's own section yields 0.
                  return result != 1 || section.isGroupSection() && !GroupPathUtil.equals(section.getGroup().getLogicalGroupPath(), currentLogicalGroupPath) ? result : 0;
               }
            }
         }

         // Reached only when no section under the point has an object there. Any group section
         // under the point that is not the current group then yields 2.
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips) && section.isGroupSection() && !GroupPathUtil.equals(section.getGroup().getLogicalGroupPath(), currentLogicalGroupPath)) {
               return 2;
            }
         }

         return 0;
      }

      /**
       * Follows the same two passes as getHitType but returns the group itself, built from the
       * matching section's group name and logical path.
       */
      public ReportGroup groupAt(int xTwips, int yTwips) {
         int[] currentLogicalGroupPath = null;
         if (this.document.getCurrentGroup() != null) {
            currentLogicalGroupPath = this.document.getCurrentGroup().getLogicalGroupPath();
         }

         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips) && section.isGroupSection()) {
               // The first pass considers only group sections. Once an object is found there, the
               // answer is final: a group for a code 1 object outside the current group, otherwise
               // null without trying the second pass.
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  if (field.getTypeCode(xMainPageTwips - section.getX(), yMainPageTwips - section.getY()) == 1 && section.isGroupSection() && !GroupPathUtil.equals(section.getGroup().getLogicalGroupPath(), currentLogicalGroupPath)) {
                     return new ReportGroup(section.getGroup().getGroupName(), section.getGroup().getLogicalGroupPath(), this.document);
                  }

                  return null;
               }
            }
         }

         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips) && section.isGroupSection() && !GroupPathUtil.equals(section.getGroup().getLogicalGroupPath(), currentLogicalGroupPath)) {
               return new ReportGroup(section.getGroup().getGroupName(), section.getGroup().getLogicalGroupPath(), this.document);
            }
         }

         return null;
      }

      /**
       * The first object under the point, searching sections from last to first, decides the
       * result. Only type codes 5 and 6 produce a SubreportID; any other object returns null at
       * once.
       */
      public SubreportID subreportAt(int xTwips, int yTwips) {
         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips)) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  int result = field.getTypeCode(xMainPageTwips - section.getX(), yMainPageTwips - section.getY());
                  if (result == 5 || result == 6) {
                     // The casts require that fields reporting codes 5 or 6 are ObjectBase
                     // instances whose report object is a SubreportRecord. The point passed along
                     // is relative to the main page.
                     return new SubreportID(((SubreportRecord)field.getReportObject()).getSubreportName(), ((ObjectBase)field).getDisplayText(), this.sectionIndex, GroupPathUtil.getLogicalGroupPath(this.document.getCurrentGroup()), new Point(xMainPageTwips, yMainPageTwips), ((ObjectBase)field).getAlignment(), -1, this.document);
                  }

                  return null;
               }
            }
         }

         return null;
      }

      /**
       * textAt, hasContentAt and fieldNameAt share one lookup: the first section, from last to
       * first, that contains the point and has an object there. Sections with no object under the
       * point are skipped.
       */
      public String textAt(int xTwips, int yTwips) {
         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips)) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  return field.getText();
               }
            }
         }

         return null;
      }

      public boolean hasContentAt(int xTwips, int yTwips) {
         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips)) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  return field.hasContent();
               }
            }
         }

         return false;
      }

      public String fieldNameAt(int xTwips, int yTwips) {
         int xMainPageTwips = xTwips - this.left;
         int yMainPageTwips = yTwips - this.top;

         int i;
         ReportPage.AreaRecord section;
         for(i = this.sectionCount() - 1; i >= 0; --i) {
            section = this.getSection(i);
            if (section.containsPoint(xMainPageTwips, yMainPageTwips)) {
               FieldRecord2 field = section.findObjectAt(xMainPageTwips, yMainPageTwips);
               if (field != null) {
                  return field.getFieldName();
               }
            }
         }

         return null;
      }
   }

   /**
    * Has no payload. Reading it marks the current page visible and notifies observers, so a
    * current page must already exist; the read always succeeds.
    */
   private static class PageUpdateRecord extends ReportPage.RecordBase {
      private PageUpdateRecord() {
         super();
      }

      @Override
      public boolean read(TSLVRecord curRecord, ReportPage document) {
         document.getCurPage().setVisible(true);
         document.updateObservers();
         return true;
      }
   }
}

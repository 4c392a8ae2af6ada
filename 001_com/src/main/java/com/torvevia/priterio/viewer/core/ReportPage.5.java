/*
 * Parses a report page from a stream of tagged records and keeps the parsed structure ready to
 * draw, hit-test and search. Each nested record class reads its own fields from a TSLVRecord in
 * read(tlv, reportPage) and then updates state held by the page: the current report, section,
 * image report and formatted text, and a version value passed to updatePEVersion. An AreaRecord
 * becomes the current section, and each later FieldRecord2 read adds itself to that section, so
 * the order of records in the stream decides which section owns which field. Most reads return
 * false on an IOException, and optional trailing fields are read only while tlv still has bytes
 * left.
 */
package com.torvevia.priterio.viewer.core;
import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class ReportPage extends EMWriter {

   // ********************************** fieldFormats ***************************

   private Vector fieldFormats = new Vector<>();

   // ********************************** MarkerRecord ***************************

   private static class MarkerRecord extends RecordBase {
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         // The record has no payload, so its only effect is passing 0x920 to updatePEVersion.
         reportPage.updatePEVersion(0x920);
         return true;
      }
   }

   // ********************************** DebugInfoRecord ***************************

   private static class DebugInfoRecord extends RecordBase {
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         reportPage.updatePEVersion(0x860);
         try {
            // The four fields must be read in this order to stay aligned with the record layout; a
            // short record ends in the catch and returns false.
            int printJobID = tlv.readCompressedShort();
            int processID = tlv.readCompressedInt();
            String dataDateTimeStamp = tlv.readUTF8String();
            int debugRecordID = tlv.readInt();
            System.out.println("EPDebugInformation:");
            System.out.println("    printJobID = " + printJobID);
            System.out.println("    processID = " + processID);
            System.out.println("    dataDateTimeStamp = " + dataDateTimeStamp);
            System.out.println("    debugRecordID = " + debugRecordID);
            return true;
         } catch (IOException error) {
            return false;
         }
      }
   }


   // ********************************** DocumentInfoRecord ***************************

   private static class DocumentInfoRecord extends RecordBase {
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         reportPage.updatePEVersion(0x900);
         try {
            // Each value is read in its fixed order to move through the record, and an IOException
            // at any field makes read return false.
            String savedByUserID = tlv.readUTF8String();
            String savedByUserName = tlv.readUTF8String();
            int changedPageNumber = tlv.readCompressedShort();
            String databaseDLLName = tlv.readUTF8String();
            int dataDateSavedByCureentDLL = tlv.readCompressedInt();
            String databaseDLLFriendlyName = tlv.readUTF8String();
            String databaseDLLInternalVersion = tlv.readUTF8String();
            int dataDateSavedByCureentDB = tlv.readCompressedInt();
            int queryEngineVersion = tlv.readCompressedInt();
            return true;
         } catch (IOException error) {
            return false;
         }
      }
   }

   // ********************************** GroupRecord ***************************

   private static class GroupRecord extends RecordBase {
      /**
       * The group codes in stream order; AreaRecord.findGroupBounds compares a ReportGroup against
       * this array.
       */
      private int[] codes;
      private String text;

      public int[] getCodes() {
         return codes;
      }

      public String getText() {
         return text;
      }

      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         try {
            // The layout is a compressed count, that many compressed ints, then a UTF-8 text; a
            // count of 0 gives an empty array and only the text is read.
            int nCodes = tlv.readCompressedShort();
            codes = new int[nCodes];
            for (int i = 0 ; i < nCodes ; ++i)
               codes[i] = tlv.readCompressedInt();
            text = tlv.readUTF8String();
         } catch (IOException error) {
            return false;
         }
         // The group is registered with the current report only after every field has been read,
         // so a truncated record never reaches the value list that AreaRecord.read looks up.
         reportPage.getCurReport().addValueList(this);
         return true;
      }
   }

   // ********************************** ImageIndexRecord ***************************

   private static class ImageIndexRecord extends RecordBase {
      private int imageIndex;

      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         try {
            imageIndex = tlv.readCompressedShort();
         } catch (IOException error) {
            return false;
         }
         // Later records are attached using the image report chosen by this index.
         reportPage.setCurImageReport(imageIndex);
         return true;
      }
   }

   // ********************************** BoxRecord ***************************

   private static class BoxRecord extends DebugFlagRecord {
      private int gridX;
      private int gridY;

      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         // The superclass reads the leading part of the record first, so the grid values start
         // right after it.
         if (!super.read(tlv, reportPage))
            return false;
         try {
            gridX = tlv.readCompressedShort();
            gridY = tlv.readCompressedShort();
            // Shorter records end here and still count as complete; title and tooltip are read
            // only when bytes remain.
            if (tlv.getNRemainingBytes() <= 0)
               return true;
            title = tlv.readUTF8String();
            toolTip = tlv.readUTF8String();
            // updatePEVersion is called only when the tooltip part is present, so the value
            // reported reflects how many optional blocks the record carried.
            reportPage.updatePEVersion(0x701);
            if (tlv.getNRemainingBytes() <= 0)
               return true;
            alignment = tlv.readCompressedInt();
            // Only bit 0 of this byte is used, and it decides whether readFieldValue consumes a
            // value.
            hasBorder = (tlv.readUnsignedByte() & 0x01) != 0;
            reportPage.updatePEVersion(0x800);
            readFieldValue(tlv, reportPage);
            // A false result from readMarker means the nested marker record could not be read, and
            // the whole box read fails.
            if (!readMarker(tlv, reportPage))
               return false;
            return true;
         } catch (IOException error) {
            return false;
         }
      }
   }

   // ********************************** TextFieldRecord ***************************

   private static class TextFieldRecord extends BaseFieldRecord {

      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         // Leading fields, including the shared FieldRecord2 flags and bounds, come from the
         // superclass read before the optional tail below.
         if (!super.read(tlv, reportPage))
            return false;
         try {
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            title = tlv.readUTF8String();
            toolTip = tlv.readUTF8String();
            reportPage.updatePEVersion(0x701);
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            formatIndex = tlv.readCompressedInt();
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            // Bit 0 sets hasBorder and bits 1–2 give the sort type; for example flags 0x05 gives
            // hasBorder true and sortType (0x05 & 0x06) >> 1 = 2.
            int flags = tlv.readUnsignedByte();
            hasBorder = (flags & 0x01) != 0;
            int sortType = (flags & 0x06) >> 1;

            reportPage.updatePEVersion(0x800);
            readFieldValue(tlv, reportPage);
            if (!readMarker(tlv, reportPage))
               return false;
            // Sort specs are built last, after the value and marker, because they depend only on
            // the sort type and the report object and read nothing more from tlv.
            setSortSpecs(sortType, reportPage);
            return true;
         } catch (IOException error) {
            return false;
         }
      }

   }

   // ********************************** EmptyLinkRecord ***************************

   private static class EmptyLinkRecord extends DefaultRecordHandler {
   }

   // ********************************** DefaultRecordHandler ***************************

   /**
    * Reads a font colour and adds itself to the last paragraph of the current formatted text.
    */
   private static class DefaultRecordHandler extends RecordBase {
      /**
       * Looked up from the page's font colour table by the compressed index at the start of the
       * record.
       */
      FontColour fontColour;

      public DefaultRecordHandler() {
      }

      public DefaultRecordHandler(FontColour fontColour) {
         this.fontColour = fontColour;
      }

      public FontColour getFontColour() {
         return fontColour;
      }

      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         try {
            // The index is read before isLinkValid runs, so a subclass override sees tlv
            // positioned just after the colour.
            fontColour = reportPage.getNthFontColour(tlv.readCompressedShort());
         } catch (IOException error) {
            return false;
         }
         if (!isLinkValid(tlv, reportPage))
            return false;
         // A formatted text with at least one paragraph must already be current, since the handler
         // attaches itself to the last paragraph's container.
         FormattedText formattedText = reportPage.getCurFormattedText();
         Paragraph para = formattedText.getLastParagraph();
         para.getContainer().addFormattedElement(para, this);
         return true;
      }

      /**
       * Always true here, so every record that reaches this point is added; EmptyLinkRecord adds
       * no override and so keeps this behaviour.
       */
      boolean isLinkValid(TSLVRecord tlv, ReportPage reportPage) {
         return true;
      }
   }

   // ********************************** FieldRecord2 ***************************

   /**
    * A base class for field objects; holds the code common to its sub-classes.
    */
   private static class FieldRecord2 extends RecordBase {
      /**
       * leftEdge and rightEdge come from bits 0x01 and 0x02 of the first byte and decide whether
       * the adornment is drawn open on each side.
       */
      boolean leftEdge;
      boolean rightEdge;
      boolean clickable;
      boolean hasBorder;
      private boolean hasMarker;
      ObjectFormat objectFormat;
      Adornment adornment;
      BorderFormat reportObject;
      int left;
      int top;
      private int width;
      private int height;
      String title;

      String toolTip;
      private MarkerRecord marker;
      SortSpecification sortSpec;
      SortSpecification ascendingSpec;
      SortSpecification descendingSpec;

      public boolean isClickable() {
         // A field is clickable only when its flag bit 0x08 is set and either it has no object
         // format or that format has keep-together set.
         return clickable && (objectFormat == null || objectFormat.isKeepTogether());
      }

      public ObjectFormat getObjectFormat() {
         return objectFormat;
      }

      public Adornment getAdornment() {
         return adornment;
      }

      public BorderFormat getReportObject() {
         return reportObject;
      }

      @Override
      public int getX() {
         return left;
      }

      @Override
      public int getY() {
         return top;
      }

      @Override
      public int getWidth() {
         return width;
      }

      public void setWidth(int width) {
         this.width = width;
      }

      @Override
      public int getHeight() {
         return height;
      }

      public void setHeight(int height) {
         this.height = height;
      }

      /**
       * The point is in the same coordinates as left and top (section-relative when called from
       * AreaRecord.findObjectAt), and the right and bottom edges are excluded.
       */
      public boolean containsPoint(int x, int y) {
         x -= left;
         y -= top;
         return 0 <= x && x < width && 0 <= y && y < height;
      }

      /**
       * Only the arrow halves are tested: the upper half gives ascendingSpec, the lower half
       * descendingSpec, and a point outside the arrow gives null.
       */
      public SortSpecification getSortSpecAt(int xTwips, int yTwips) {
         if (hitsAscendingArrow(xTwips, yTwips))
            return ascendingSpec;
         if (hitsDescendingArrow(xTwips, yTwips))
            return descendingSpec;
         return null;
      }

      public boolean isSortSpec(SortSpecification sortSpec) {
         // Delegates to SortSpecification.equals so a null argument or a field with no sort spec
         // is handled there.
         return SortSpecification.equals(sortSpec, this.sortSpec);
      }

      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         try {
            // Flag bits: 0x01 left edge, 0x02 right edge, 0x04 bounds stored in the record, 0x08
            // clickable, 0x10 a nested marker follows.
            int combinedFlags = tlv.readUnsignedByte();

            leftEdge = (combinedFlags & 0x01) != 0;
            rightEdge = (combinedFlags & 0x02) != 0;
            boolean reportObjectDefinesBounds = (combinedFlags & 0x04) != 0;
            clickable = (combinedFlags & 0x08) != 0;
            hasMarker = (combinedFlags & 0x10) != 0;

            // The three compressed indexes come in the order object format, adornment, report
            // object; changing the order would misread every field after them.
            objectFormat = reportPage.getNthObjectFormat(tlv.readCompressedShort());
            adornment = reportPage.getNthAdornment(tlv.readCompressedShort());
            reportObject = reportPage.getCurReport().getObject(tlv.readCompressedShort());

            // The four compressed ints are read only when bit 0x04 is set, which keeps the stream
            // aligned for the subclass fields that follow.
            if (reportObjectDefinesBounds) {
               // the bounds are stored in the record itself
               left = tlv.readCompressedInt();
               top = tlv.readCompressedInt();
               width = tlv.readCompressedInt();
               height = tlv.readCompressedInt();
            } else {
               // object bounds reflect the current report object
               left = reportObject.getX();
               top = reportObject.getY();
               width = reportObject.getWidth();
               height = reportObject.getHeight();
            }
         } catch (java.io.IOException io) {
            return false;
         }
         // The field joins whichever section the most recent AreaRecord made current, so an
         // AreaRecord has to come before its fields in the stream.
         reportPage.getCurSection().addObject(this);
         return true;
      }

      protected void readFieldValue(TSLVRecord tlv, ReportPage reportPage) throws java.io.IOException {
         // the value is only read to skip over it
         if (hasBorder == false)
            return;
         // The data type code of the report object decides how many bytes are skipped: for example
         // codes 6 and 7 consume an 8-byte double, code 15 two ints, codes 11–13 a UTF-8 string,
         // and any code not listed consumes nothing.
         switch (((FieldRecord) getReportObject()).getDataTypeCode()) {
            case 0:
               tlv.readByte();
               break;
            case 1:
               tlv.readUnsignedByte();
               break;
            case 2:
               tlv.readShort();
               break;
            case 3:
               tlv.readUnsignedShort();
               break;
            case 4:
               tlv.readInt();
               break;
            case 5:
               tlv.readInt();
               break;
            case 6:
            case 7:
               tlv.readDouble();
               break;
            case 8:
               tlv.readShort();
               break;
            case 9:
            case 10:
               tlv.readInt();
               break;
            case 11:
            case 12:
            case 13:
               tlv.readUTF8String();
               break;
            case 15:
               tlv.readInt();
               tlv.readInt();
               break;
         }
         // This runs whenever a value was expected, even when the data type code matched no case.
         reportPage.updatePEVersion(0x800);
      }

      /**
       * Reads nothing unless the 0x10 flag bit was set in read; otherwise it returns true and
       * leaves tlv where it was.
       */
      protected boolean readMarker(TSLVRecord tlv, ReportPage reportPage) throws java.io.IOException {
         if (!hasMarker)
            return true;
         // The nested record is parsed through the page so it is handled like a top-level record
         // and then cast to MarkerRecord.
         marker = (MarkerRecord)reportPage.readNestedRecord(tlv);
         if (marker == null)
            return false;
         reportPage.updatePEVersion(0x920);
         return true;
      }

      protected void setSortSpecs(int sortType, ReportPage reportPage) throws java.io.IOException {
         // A sort type of 0 or a report object with no sort field leaves all three specs null,
         // which later suppresses the sort arrow entirely.
         if (sortType == 0 || getReportObject().sortField == null)
            return;

         reportPage.updatePEVersion(0xC00);

         // sortSpec keeps the field's own sort type, while ascendingSpec and descendingSpec are
         // derived from it with direction 1 and 2; the hit-test methods return these two exact
         // instances.
         sortSpec = new SortSpecification(getReportObject().sortField, sortType);
         ascendingSpec = new SortSpecification(sortSpec, 1);
         descendingSpec = new SortSpecification(sortSpec, 2);
      }

      /**
       * An empty or null title falls back to the report object's tooltip rather than this field's
       * own toolTip.
       */
      public String getTitle() {
         if (title == null || title.length() <= 0)
            return reportObject.getToolTip();
         else
            return title;
      }

      public boolean hasToolTip() {
         return toolTip != null && toolTip.length() != 0;
      }

      public String getToolTip() {
         return toolTip;
      }

      @Override
      public void draw2(Graphics2D draw2DContext, Twips twipsToPixelsConverter, int left, int top, Rectangle clipRect) {
         // Adornment position adds the section origin to the field offset; objectFormat is
         // dereferenced only when the matching edge flag is set, so fields with leftEdge or
         // rightEdge set and an adornment need a non-null object format.
         if (adornment != null)
            adornment.draw3(draw2DContext, twipsToPixelsConverter, left + this.left, top + this.top, width, height, !leftEdge || objectFormat.canShrink, !rightEdge || objectFormat.canShrink);
      }

      public void renderSortArrow(Graphics2D draw2DContext, Twips twipsToPixelsConverter, int left, int top,
                  SortSpecification sortSpecOfArrowClicked, Rectangle clipRect) {
         // Fields without a sort spec get null bounds here and paint no arrow.
         Rectangle sortArrowBounds = getSortArrowBounds();
         if (sortArrowBounds == null)
            return;  // no sort arrow to paint

         Metafile arrowImage = selectSortArrowImage(sortSpecOfArrowClicked);

         // Twips are converted at both edges and the pixel size is the difference, so rounding is
         // done the same way as for any neighbouring shape that shares an edge.
         int leftPixels = twipsToPixelsConverter.toNPixels(left + sortArrowBounds.x);
         int topPixels = twipsToPixelsConverter.toNPixels(top + sortArrowBounds.y);
         int widthPixels = twipsToPixelsConverter.toNPixels(left + sortArrowBounds.x + sortArrowBounds.width) - leftPixels;
         int heightPixels = twipsToPixelsConverter.toNPixels(top + sortArrowBounds.y + sortArrowBounds.height) - topPixels;

         Rectangle bounds = new Rectangle(leftPixels, topPixels, widthPixels, heightPixels);

         arrowImage.renderAnisotropically(draw2DContext, bounds);
      }

      /**
       * The argument is compared by reference with ascendingSpec and descendingSpec, so callers
       * must pass an instance obtained from getSortSpecAt or findSortSpecAt.
       */
      private Metafile selectSortArrowImage(SortSpecification sortSpecOfArrowClicked) {
         Metafile arrowImage;
         // When the field is already sorted ascending, the hover variant is shown only while the
         // other (descending) half is under the pointer; the descending branch mirrors this.
         if (sortSpec.isAscending()) {
            if (sortSpecOfArrowClicked == descendingSpec) {
               arrowImage = ascendingSelectedHoverImage;
            } else {
               arrowImage = ascendingSelectedImage;
            }
         } else if (sortSpec.isDescending()) {
            if (sortSpecOfArrowClicked == ascendingSpec) {
               arrowImage = descendingSelectedHoverImage;
            } else {
               arrowImage = descendingSelectedImage;
            }
         } else {
            // For a field that is not currently sorted either way, the hovered half picks its
            // hover image and no hover gives the neutral image.
            if (sortSpecOfArrowClicked == descendingSpec) {
               arrowImage = descendingHoverImage;
            } else if (sortSpecOfArrowClicked == ascendingSpec) {
               arrowImage = ascendingHoverImage;
            } else {
               arrowImage = noSortImage;
            }
         }
         return arrowImage;
      }

      /**
       * Returns null when there is no sort spec; otherwise returns section-relative bounds that
       * are computed once and cached.
       */
      private Rectangle getSortArrowBounds() {
         if (sortSpec == null)
            return null; // no arrow for unsortable fields

         // The bounds are built on first use from the field's size at that moment, so later
         // setWidth or setHeight calls do not move the arrow. Example: left 1000, top 500, width
         // 2000, height 400 gives x 3000, y 500, size 225 by 345, then centring adds (400 - 345) /
         // 2 = 27 for y 527.
         if (sortArrowBounds == null) {
            // the arrow sits just right of the field
            sortArrowBounds = new Rectangle(left + width, top, 225, 345);
            // the arrow is centred vertically unless the object format says otherwise
            boolean verticallyCentered = (objectFormat == null || objectFormat.getWidth2() == 0);
            // Centring applies when there is no object format or its getWidth2() is 0; otherwise
            // the arrow stays aligned with the field's top.
            if (verticallyCentered)
               sortArrowBounds.y += (height - sortArrowBounds.height) / 2;
         }
         return sortArrowBounds;
      }

      @Override
      public boolean overlaps(Twips twipsToPixelsConverter, int left, int top, Rectangle clipRect) {
         // Non-clickable fields report no overlap, so AreaRecord neither draws them nor paints
         // their sort arrow.
         if (!isClickable())
            return false;

         // Check if the object's rect intersects the clipping region. If there's
         // an adornment, we check using that adornment's boundary. Otherwise we
         // use the object's bounding rectangle.
         if (adornment == null) {
            if (super.overlaps(twipsToPixelsConverter, left, top, clipRect))
               return true;
         } else {
            if (adornment.intersects(twipsToPixelsConverter, left + this.left, top + this.top, width, height, clipRect))
               return true;
         }

         // Or if the sort arrow's rect intersects the clipping region
         Rectangle sortArrowBounds = getSortArrowBounds();
         if (sortArrowBounds == null) // no sort arrow
            return false;

         // The cached arrow bounds are section-relative, so the section origin is added to compare
         // them with the clip rectangle.
         int top0 = top + sortArrowBounds.y;
         int bottom0 = top0 + sortArrowBounds.height;
         int left0 = left + sortArrowBounds.x;
         int right0 = left0 + sortArrowBounds.width;

         int top1 = clipRect.y;
         int bottom1 = top1 + clipRect.height;
         int left1 = clipRect.x;
         int right1 = left1 + clipRect.width;

         // Strict comparisons mean rectangles that only share an edge do not overlap.
         return (top0 < bottom1 && bottom0 > top1 && left0 < right1 && right0 > left1);
      }

      /**
       * Coordinates must be section-relative, as AreaRecord.findSortSpecAt passes them; the test
       * covers the whole arrow, both halves together.
       */
      public boolean hitsSortArrow(int x, int y) {
         Rectangle sortArrowBounds = getSortArrowBounds();
         if (sortArrowBounds == null)
            return false;

         x -= sortArrowBounds.x;
         y -= sortArrowBounds.y;
         return 0 <= x && x < sortArrowBounds.width && 0 <= y && y < sortArrowBounds.height;
      }

      public boolean hitsAscendingArrow(int x, int y) {
         Rectangle sortArrowBounds = getSortArrowBounds();
         if (sortArrowBounds == null)
            return false;

         x -= sortArrowBounds.x;
         y -= sortArrowBounds.y;
         // The split uses integer division, so with a height of 345 the upper half is rows 0–171
         // and the lower half rows 172–344, and every row belongs to exactly one half.
         return 0 <= x && x < sortArrowBounds.width && 0 <= y && y < sortArrowBounds.height / 2;
      }

      public boolean hitsDescendingArrow(int x, int y) {
         Rectangle sortArrowBounds = getSortArrowBounds();
         if (sortArrowBounds == null)
            return false;

         x -= sortArrowBounds.x;
         y -= sortArrowBounds.y;
         return 0 <= x && x < sortArrowBounds.width && sortArrowBounds.height / 2 <= y && y < sortArrowBounds.height;
      }

      /**
       * Returns null here, so AreaRecord.findGroupBounds falls back to the whole section rectangle
       * unless a subclass overrides this.
       */
      public Rectangle findGroupBounds(ReportGroup group, int left,
                  int top) {
         return null;
      }

      /**
       * Returns null here, so AreaRecord.findText finds no match through a field unless a subclass
       * overrides this.
       */
      public Rectangle findTextRect(String text, int[] repeatCountArray,
                  int left, int top) {
         return null;
      }

      public int getTypeCode(int twipsX, int twipsY) {
         return 0;
      }

      // ********************************** metafiles displayed for the sort arrow ***************************

      private Rectangle sortArrowBounds;

      private static Metafile ascendingHoverImage;
      private static Metafile descendingHoverImage;
      private static Metafile ascendingSelectedImage;
      private static Metafile descendingSelectedImage;
      private static Metafile ascendingSelectedHoverImage;
      private static Metafile descendingSelectedHoverImage;
      private static Metafile noSortImage;

      /**
       * A failure while closing is ignored so that loading the next image still runs.
       */
      private static void closeQuietly(InputStream in) {
         if (in == null)
            return;
         try {
            in.close();
         } catch (IOException e) {
         }
      }

      static {
         // The seven arrow images are loaded once, when the class is initialised, from resources
         // located through E_Object's class loader.
         ClassLoader cl = E_Object.class.getClassLoader();
         InputStream is = null;
         // Each image has its own try block, so an IOException leaves just that image field null
         // and the other images still load.
         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_ascendingSortHover.emf");
            ascendingHoverImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_descendingSortHover.emf");
            descendingHoverImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_ascendingSortSelected.emf");
            ascendingSelectedImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_descendingSortSelected.emf");
            descendingSelectedImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_ascendingSortSelectedHover.emf");
            ascendingSelectedHoverImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_descendingSortSelectedHover.emf");
            descendingSelectedHoverImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }

         try {
            is = cl.getResourceAsStream("com/torvevia/priterio/viewer/core/Arrow_noSort.emf");
            noSortImage = new Metafile(new DataInputStream(is), 1);
         } catch (java.io.IOException e) {
         } finally {
            closeQuietly(is);
         }
      }
   }




   // ********************************** ClearSectionRecord ***************************

   private static class ClearSectionRecord extends RecordBase {
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         // Clearing the current section means a later AreaRecord has to set a new one before field
         // records attach to a section again.
         reportPage.setCurSection(null);
         return true;
      }
   }

   // ********************************** AreaRecord ***************************

   private static class AreaRecord extends RecordBase {
      /**
       * Bounds are in twips, relative to the parent page passed to the drawing and search methods.
       */
      private int left;
      private int top;
      private int width;
      private int height;
      private Color backColour;
      private int sectionType;
      /**
       * Holds bit 0x80 of the section type byte, which is removed from sectionType itself.
       */
      private boolean highBitSet;
      private GroupRecord group;

      public static final int FLAG_0 = 0x00;
      public static final int FLAG_1 = 0x01;
      public static final int FLAG_2 = 0x02;
      public static final int FLAG_4 = 0x04;
      public static final int FLAG_8 = 0x08;
      public static final int FLAG_16 = 0x10;
      public static final int FLAG_32 = 0x20;
      public static final int FLAG_64 = 0x40;
      public static final int FLAG_128 = 0x80;

      /**
       * Fields added by FieldRecord2.read in stream order; drawing walks them first to last, while
       * hit tests walk last to first so the most recently drawn field wins.
       */
      private Vector objects = new Vector();

      @Override
      public int getX() {
         return left;
      }

      @Override
      public int getY() {
         return top;
      }

      @Override
      public int getWidth() {
         return width;
      }

      @Override
      public int getHeight() {
         return height;
      }

      public Color getBackColour() {
         return backColour;
      }

      public GroupRecord getGroup() {
         return group;
      }

      public boolean containsPoint(int x, int y) {
         x -= left;
         y -= top;
         return 0 <= x && x < width && 0 <= y && y < height;
      }

      public int getSectionType() {
         return sectionType;
      }

      public boolean isGroupSection() {
         // True when bit 0 or bit 1 is set, so type 3 also counts, although read fetches a group
         // only for types exactly 1 and 2.
         return (sectionType & 0x01) != 0 ||
                     (sectionType & 0x02) != 0;
      }

      public void addObject(FieldRecord2 object) {
         objects.addElement(object);
      }

      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         try {
            left = tlv.readCompressedInt();
            top = tlv.readCompressedInt();
            width = tlv.readCompressedInt();
            height = tlv.readCompressedInt();
            // After the colour, the type byte is split: for example 0x81 gives highBitSet true and
            // sectionType 1, which then reads a group index.
            backColour = tlv.readColour();
            sectionType = tlv.readUnsignedByte();
            highBitSet = (sectionType & 0x80) != 0;
            sectionType = sectionType & ~0x80;

            // retrieve group specs
            if (sectionType == 0x01 || sectionType == 0x02) {
               group = reportPage.getCurReport().getValueList(tlv.readCompressedShort());
            }

            // The optional tail is nested so each field is read only when bytes remain; the index,
            // start page and end page values are consumed to reach the flags byte, and each level
            // reached passes a larger value to updatePEVersion.
            if (tlv.getNRemainingBytes() > 0) {
               int index = tlv.readCompressedShort();
               if (tlv.getNRemainingBytes() > 0) {
                  int startPage = tlv.readCompressedShort();
                  reportPage.updatePEVersion(0x850);

                  if (tlv.getNRemainingBytes() > 0) {
                     int endPageN = tlv.readCompressedShort();
                     reportPage.updatePEVersion(0x920);

                     if (tlv.getNRemainingBytes() > 0) {
                        int flags = tlv.readUnsignedByte();
                        // Flag bit 1 means a group index follows and replaces any group read above
                        // for type 1 or 2.
                        if ((flags & 1) != 0)
                           group = reportPage.getCurReport().getValueList(tlv.readCompressedShort());
                        reportPage.updatePEVersion(0xB00);
                     }
                  }
               }
            }
         } catch (java.io.IOException io) {
            return false;
         }

         // The section is added to the current page and made current, so field records that follow
         // attach to it.
         reportPage.getCurPage().addSection(this);
         reportPage.setCurSection(this);
         return true;
      }

      @Override
      public void draw2(Graphics2D draw2DContext, Twips twipsToPixelsConverter, int parentLeft, int parentTop, Rectangle clipRect) {
         // Fields store offsets relative to the section, so the section origin is added once here
         // and passed down.
         int myLeft = parentLeft + left;
         int myTop = parentTop + top;

         Enumeration elements = objects.elements();
         while (elements.hasMoreElements()) {
            FieldRecord2 object = (FieldRecord2)elements.nextElement();
            // Fields outside the clip rectangle, or not clickable, are skipped before drawing.
            if (object.overlaps(twipsToPixelsConverter, myLeft, myTop, clipRect))
               object.draw2(draw2DContext, twipsToPixelsConverter, myLeft, myTop, clipRect);
         }
      }

      public void fillBackground(Graphics2D draw2DContext, Twips twipsToPixelsConverter, int parentLeft, int parentTop) {
         // A null colour leaves the area unpainted so whatever lies behind shows through.
         if (backColour == null)
            return;

         int leftPixels = twipsToPixelsConverter.toNPixels(parentLeft + left);
         int topPixels = twipsToPixelsConverter.toNPixels(parentTop + top);
         // Width and height are taken as differences of converted edges, matching the rounding
         // used for the sort arrows.
         int widthPixels = twipsToPixelsConverter.toNPixels(parentLeft + left + width) - leftPixels;
         int heightPixels = twipsToPixelsConverter.toNPixels(parentTop + top + height) - topPixels;

         // The colour is set on the shared Graphics2D and stays set after this call returns.
         draw2DContext.setColor(backColour);
         draw2DContext.fillRect(leftPixels, topPixels, widthPixels, heightPixels);
      }

      /**
       * Uses the same overlap filter as draw2, so only clickable fields inside the clip get their
       * arrows painted.
       */
      public void renderSortArrows(Graphics2D draw2DContext, Twips twipsToPixelsConverter, int parentLeft, int parentTop,
                  SortSpecification sortSpecOfArrowClicked, Rectangle clipRect) {
         int myLeft = parentLeft + left;
         int myTop = parentTop + top;

         Enumeration elements = objects.elements();
         while (elements.hasMoreElements()) {
            FieldRecord2 object = (FieldRecord2)elements.nextElement();
            if (object.overlaps(twipsToPixelsConverter, myLeft, myTop, clipRect))
               object.renderSortArrow(draw2DContext, twipsToPixelsConverter, myLeft, myTop, sortSpecOfArrowClicked, clipRect);
         }
      }

      /**
       * When distinguishHeaderAndFooter is true, only sections of type 1 can match; the group must
       * compare equal to this section's codes.
       */
      public Rectangle findGroupBounds(ReportGroup group, int parentLeft, int parentTop, boolean distinguishHeaderAndFooter) {
         if (this.group == null)
            return null;
         if (distinguishHeaderAndFooter && sectionType != 1)
            return null;
         if (group.compareTo(this.group.getCodes()) != 0)
            return null;

         int myLeft = parentLeft + left;
         int myTop = parentTop + top;
         // Searching from the last field lets the most recently added field supply bounds first;
         // if none does, the whole section rectangle is returned with the parent offset applied.
         for (int i = objects.size() - 1; i >= 0; --i) {
            FieldRecord2 object = (FieldRecord2)objects.elementAt(i);
            Rectangle bounds = object.findGroupBounds(group, myLeft, myTop);
            if (bounds != null)
               return bounds;
         }
         return new Rectangle(myLeft, myTop, width, height);
      }

      /**
       * repeatCountArray[0] counts matches still to skip and is decremented in place, so a caller
       * can carry it across sections: a value of 2 returns the third match found.
       */
      public Rectangle findText(String text, int[] repeatCountArray, int parentLeft, int parentTop) {
         int myLeft = parentLeft + left;
         int myTop = parentTop + top;
         Enumeration elements = objects.elements();
         while (elements.hasMoreElements()) {
            FieldRecord2 object = (FieldRecord2)elements.nextElement();
            Rectangle rect = object.findTextRect(text, repeatCountArray, myLeft, myTop);
            if (rect != null) {
               if (repeatCountArray[0] == 0)
                  return rect;
               --repeatCountArray[0];
            }
         }
         return null;
      }

      /**
       * Returns null if the point falls outside the section's boundary.
       */
      public FieldRecord2 findObjectAt(int x, int y) {
         if (!containsPoint(x, y))
            return null;
         x -= left;
         y -= top;
         // x and y are now section-relative, matching the fields' own left and top; the reverse
         // walk returns the topmost field under the point.
         for (int i = objects.size() - 1; i >= 0; --i) {
            FieldRecord2 object = (FieldRecord2)objects.elementAt(i);
            if (object.containsPoint(x, y))
               return object;
         }
         return null;
      }

      /**
       * @return SortSpecification, which may be null, or null if the point
       * falls outside the section's boundary.
       */
      public SortSpecification findSortSpecAt(int x, int y) {
         if (!containsPoint(x, y))
            return null;

         x -= left;
         y -= top;
         for (int i = objects.size() - 1; i >= 0; --i) {
            FieldRecord2 object = (FieldRecord2)objects.elementAt(i);
            // The first field whose arrow holds the point decides the result, even if a field
            // further down also has an arrow there.
            if (object.hitsSortArrow(x, y))
               return object.getSortSpecAt(x, y);
         }

         return null;
      }

      /**
       * Used to tell whether any field in this section carries the given sort spec; it stops at
       * the first match.
       */
      public boolean containsSortSpec(SortSpecification sortSpec) {
         Enumeration elements = objects.elements();
         // find an object
         while (elements.hasMoreElements()) {
            if (((FieldRecord2)elements.nextElement()).isSortSpec(sortSpec))
               return true;
         }
         return false;
      }


   }

   // ********************************** TitledSectionRecord ***************************

   private static class TitledSectionRecord extends BorderFormat {
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         // The border fields come first, then an optional tooltip and an optional caption, each
         // read only while bytes remain.
         if (!super.read(tlv, reportPage))
            return false;
         try {
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            toolTip = tlv.readUTF8String();
            reportPage.updatePEVersion(0x701);
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            caption = tlv.readUTF8String();
            reportPage.updatePEVersion(0x850);

            return true;
         } catch (java.io.IOException io) {
            return false;
         }
      }

      @Override
      public String getToolTip() {
         // An empty tooltip is replaced with FieldRecord2's shared default and stored, so every
         // later call sees the default too.
         if (toolTip == null || toolTip.length() == 0)
            toolTip = FieldRecord2.toolTipOLEObject;
         return super.getToolTip();
      }
   }

   // ********************************** FooterRecord ***************************

   private static class FooterRecord extends BorderFormat {
      @Override
      public boolean read(TSLVRecord tlv, ReportPage reportPage) {
         if (!super.read(tlv, reportPage))
            return false;
         try {
            // One byte is consumed before the optional caption so the caption is read from the
            // right offset.
            int width = tlv.readUnsignedByte();
            if (tlv.getNRemainingBytes() <= 0)
               return true;

            caption = tlv.readUTF8String();
            reportPage.updatePEVersion(0x850);
         } catch (java.io.IOException io) {
            return false;
         }
         return true;
      }
   }



}

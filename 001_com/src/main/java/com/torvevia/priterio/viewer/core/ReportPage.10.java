/*
 * Reads a tagged, length-prefixed record stream into report, page and formatted-text structures,
 * then draws and searches the resulting pages. RecordBase.createRecord turns a tag number into a
 * record object, and each record's read pulls its fields from a TSLVRecord in a fixed order. A
 * record then either notes a type code on the ReportPage or registers itself through addPage,
 * addReport or the current report's addValueList. Page keeps its sections and objects and paints
 * them in layers clipped to the visible rectangle. FormattedText joins its paragraphs into one
 * PFormattedText when first asked, and builds plain text for case-insensitive search. Both
 * searches share a one-element int array as a countdown of matches still to skip.
 */
package com.torvevia.priterio.viewer.core;

import com.torvevia.priterio.paragrapher.PFormattedText;
import com.dranetor.Utilities.StringUtil;
import com.dranetor.Utilities.Twips;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parse state lives in these fields, and the nested record classes reach it through the ReportPage
 * handed to each read call instead of keeping their own links.
 */
public class ReportPage extends EMWriter
{
   private static final boolean DEBUG = false;
   private ReportDocument document;
   private Vector formattedTexts = new Vector();
   private Vector lineObjects = new Vector();
   private Vector objectFormats = new Vector();
   private Vector fieldFormats = new Vector();
   private Vector fieldFormats2 = new Vector();
   private Vector adornments = new Vector();
   private Vector fieldList = new Vector();
   /**
    * Context fields for the record now being filled; records read later attach to whatever these
    * point at, so records must arrive in the order the stream nests them.
    */
   private AreaRecord currentSection;
   private ODSubreport curODSubreport;
   private FormattedText curFormattedText;
   private Report curReport;
   private boolean loaded;
   private Vector pageList = new Vector();
   private int counter = 0;

   private static class MarkerRecord extends RecordBase
   {
      private MarkerRecord() {
         super();
      }

      /**
       * Consumes no bytes and always succeeds; only the type code is noted.
       */
      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         reportPage.setRecordType(2336);
         return true;
      }
   }

   private static class DebugInfoRecord extends RecordBase
   {
      private DebugInfoRecord() {
         super();
      }

      /**
       * Reads a short, an int, a string and an int in that order and prints them to standard
       * output; a stream that ends early gives false instead of an exception.
       */
      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         reportPage.setRecordType(2144);
         try {
            final int compressedShort = tslvRecord.readCompressedShort();
            final int compressedInt = tslvRecord.readCompressedInt();
            final String utf8String = tslvRecord.readUTF8String();
            final int int1 = tslvRecord.readInt();
            System.out.println("EPDebugInformation:");
            System.out.println("    printJobID = " + compressedShort);
            System.out.println("    processID = " + compressedInt);
            System.out.println("    dataDateTimeStamp = " + utf8String);
            System.out.println("    debugRecordID = " + int1);
            return true;
         }
         catch (IOException obj) {
            return false;
         }
      }
   }

   private static class DocumentInfoRecord extends RecordBase
   {
      private DocumentInfoRecord() {
         super();
      }

      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         // The reads must keep this exact sequence of types, because each one advances the stream
         // and a wrong type would misalign every later field.
         reportPage.setRecordType(2304);
         try {
            // The values are read only to move past them.
            tslvRecord.readUTF8String();
            tslvRecord.readUTF8String();
            tslvRecord.readCompressedShort();
            tslvRecord.readUTF8String();
            tslvRecord.readCompressedInt();
            tslvRecord.readUTF8String();
            tslvRecord.readUTF8String();
            tslvRecord.readCompressedInt();
            tslvRecord.readCompressedInt();
            return true;
         }
         catch (IOException obj) {
            return false;
         }
      }
   }

   private static class GroupRecord extends RecordBase
   {
      private int[] codes;
      private String text;

      private GroupRecord() {
         super();
      }

      public int[] getCodes() {
         return this.codes;
      }

      public String getText() {
         return this.text;
      }

      /**
       * Layout is a count, then that many compressed ints, then one string; for example a count of
       * 3 yields a three-element codes array, and a count of 0 yields an empty array before the
       * text.
       */
      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         try {
            final int compressedShort = tslvRecord.readCompressedShort();
            this.codes = new int[compressedShort];
            for (int i = 0; i < compressedShort; ++i) {
               this.codes[i] = tslvRecord.readCompressedInt();
            }
            this.text = tslvRecord.readUTF8String();
         }
         catch (IOException obj) {
            return false;
         }
         // Only reached after every field read succeeded, so a short record adds nothing to the
         // current report.
         reportPage.getCurReport().addValueList(this);
         return true;
      }
   }

   /**
    * Keeps the default read, which accepts the record without consuming any bytes.
    */
   private static class PlaceholderRecord extends RecordBase
   {
      private PlaceholderRecord() {
         super();
      }
   }

   /**
    * A box whose fill and outline are each switched on or off by the record rather than fixed.
    */
   private static class BorderedFilledBoxRecord extends BoxRecord3
   {
      private boolean filled;
      private boolean outlined;

      private BorderedFilledBoxRecord() {
         super();
      }

      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         // The base box fields come first in the record, so the flag byte is read only after they
         // succeed.
         if (!super.read(tslvRecord, reportPage)) {
            return false;
         }
         try {
            // Bit 0 turns on filling and bit 1 turns on outlining; a byte of 3 gives both, 2 gives
            // outline only, 0 gives neither.
            final int n = tslvRecord.readUnsignedByte();
            this.filled = ((n & 0x1) != 0x0);
            this.outlined = ((n & 0x2) != 0x0);
            return true;
         }
         catch (IOException ex) {
            return false;
         }
      }

      /**
       * n and n2 are the parent origin, added to the box position so the adornment lands at
       * absolute coordinates; nothing is drawn when no adornment was set.
       */
      @Override
      public void draw2(final Graphics2D graphics2D, final Twips twips, final int n, final int n2, final Rectangle rectangle) {
         if (this.getAdornment() != null) {
            this.getAdornment().draw3(graphics2D, twips, n + this.getX(), n2 + this.getY(), this.getWidth(), this.getHeight(), this.filled, this.outlined);
         }
      }
   }

   private static class DrawableRecord extends BoxRecord3
   {
      private DrawableRecord() {
         super();
      }

      /**
       * Same as the bordered box but always filled and outlined.
       */
      @Override
      public void draw2(final Graphics2D graphics2D, final Twips twips, final int n, final int n2, final Rectangle rectangle) {
         if (this.getAdornment() != null) {
            this.getAdornment().draw3(graphics2D, twips, n + this.getX(), n2 + this.getY(), this.getWidth(), this.getHeight(), true, true);
         }
      }
   }

   private static class OleInstanceRecord extends ImageInstanceRecord
   {
      private OleInstanceRecord() {
         super();
      }

      /**
       * The trailing short is optional: it is consumed only when bytes remain, so records that
       * stop before it still load.
       */
      @Override
      void loadExtra(final TSLVRecord tslvRecord, final ReportPage reportPage) throws IOException {
         if (tslvRecord.getNRemainingBytes() > 0) {
            tslvRecord.readShort();
         }
      }
   }

   private static class BoxRecord2 extends DebugFlagRecord
   {
      private BoxRecord2() {
         super();
      }

      /**
       * Reads the base fields, then up to three optional trailing groups; each step raises the
       * noted record type, so the last type set shows how far the record went.
       */
      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         if (!super.read(tslvRecord, reportPage)) {
            return false;
         }
         try {
            // Each trailing group is optional; stop once the record runs out of bytes.
            if (tslvRecord.getNRemainingBytes() <= 0) {
               return true;
            }
            this.primaryText = tslvRecord.readUTF8String();
            this.secondaryText = tslvRecord.readUTF8String();
            reportPage.setRecordType(1793);
            if (tslvRecord.getNRemainingBytes() <= 0) {
               return true;
            }
            this.flags = tslvRecord.readCompressedInt();
            if (tslvRecord.getNRemainingBytes() <= 0) {
               return true;
            }
            // Bit 0 is the border flag and bits 1 to 2 the alignment, 0 to 3; a byte of 0x05 gives
            // hasBorder true and alignment 2.
            final int n = tslvRecord.readUnsignedByte();
            this.hasBorder = ((n & 0x1) != 0x0);
            final int alignment = (n & 0x6) >> 1;
            reportPage.setRecordType(2048);
            this.readOptionalFields(tslvRecord, reportPage);
            if (!this.readAdornment(tslvRecord, reportPage)) {
               return false;
            }
            // The alignment is worked out before the optional fields but applied only after the
            // adornment read succeeds, so a failed adornment leaves alignment unset.
            this.setAlignment(alignment, reportPage);
            return true;
         }
         catch (IOException obj) {
            return false;
         }
      }
   }

   /**
    * Adds nothing to DefaultRecordHandler; the tag only selects that behaviour.
    */
   private static class ConditionalRecord extends DefaultRecordHandler
   {
   }

   /**
    * One page's content: sections and box objects, added in stream order and drawn in layers.
    */
   private static class Page extends RecordBase
   {
      private boolean visible;
      private boolean printed;
      private Vector sections;
      private Vector objects;

      private Page() {
         super();
         this.sections = new Vector();
         this.objects = new Vector();
      }

      public Enumeration getObjects() {
         return this.objects.elements();
      }

      public boolean isVisible() {
         return this.visible;
      }

      public void setVisible(final boolean visible) {
         this.visible = visible;
      }

      public boolean isPrinted() {
         return this.printed;
      }

      public void setPrinted(final boolean printed) {
         this.printed = printed;
      }

      public void addSection(final AreaRecord areaRecord) {
         this.sections.addElement(areaRecord);
      }

      public int sectionCount() {
         return this.sections.size();
      }

      public AreaRecord getSection(final int n) {
         return (AreaRecord)this.sections.elementAt(n);
      }

      public Enumeration getSections() {
         return this.sections.elements();
      }

      public void addObject(final BoxRecord3 boxRecord) {
         this.objects.addElement(boxRecord);
      }

      /**
       * Consumes no bytes; the page only registers itself, and sections and objects are attached
       * afterwards through addSection and addObject.
       */
      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         reportPage.addPage(this);
         return true;
      }

      /**
       * Paints in four passes so later layers cover earlier ones: section backgrounds, then
       * bordered boxes, then drawable boxes, then section contents; objects of other types in the
       * list are not drawn here, and each pass skips anything outside the visible rectangle.
       */
      @Override
      public void draw2(final Graphics2D graphics2D, final Twips twips, final int n, final int n2, final Rectangle rectangle) {
         AffineTransform transform = null;
         Object renderingHint = null;
         final int zoomFactor = twips.getZoomFactor();
         // Below 100% the page is drawn at full size through a scaled, antialiased transform.
         if (zoomFactor < 100) {
            transform = graphics2D.getTransform();
            graphics2D.scale(zoomFactor / 100.0, zoomFactor / 100.0);
            twips.setZoomFactor(100);
            renderingHint = graphics2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         }
         final Enumeration<AreaRecord> elements = this.sections.elements();
         while (elements.hasMoreElements()) {
            final AreaRecord o = elements.nextElement();
            if (o.overlaps(twips, n, n2, rectangle)) {
               o.fillBackground(graphics2D, twips, n, n2);
            }
         }
         final Enumeration<BoxRecord3> elements2 = this.objects.elements();
         while (elements2.hasMoreElements()) {
            final BoxRecord3 o2 = elements2.nextElement();
            if (o2 instanceof BorderedFilledBoxRecord && o2.overlaps(twips, n, n2, rectangle)) {
               o2.draw2(graphics2D, twips, n, n2, rectangle);
            }
         }
         final Enumeration<BoxRecord3> elements3 = this.objects.elements();
         while (elements3.hasMoreElements()) {
            final BoxRecord3 o3 = elements3.nextElement();
            if (o3 instanceof DrawableRecord && o3.overlaps(twips, n, n2, rectangle)) {
               o3.draw2(graphics2D, twips, n, n2, rectangle);
            }
         }
         final Enumeration<AreaRecord> elements4 = this.sections.elements();
         while (elements4.hasMoreElements()) {
            final AreaRecord areaRecord = elements4.nextElement();
            if (areaRecord.overlaps(twips, n, n2, rectangle)) {
               areaRecord.draw2(graphics2D, twips, n, n2, rectangle);
            }
         }
         // Puts back the saved transform, the caller's zoom factor and any earlier antialiasing
         // hint so the caller's Graphics2D and Twips are left as they were.
         if (transform != null) {
            graphics2D.setTransform(transform);
            twips.setZoomFactor(zoomFactor);
            if (renderingHint != null) {
               graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
            }
         }
      }

      /**
       * array[0] counts matching sections still to skip: a section that returns a rectangle is the
       * answer when the count is 0, otherwise the count drops by one and the search goes on; with
       * array[0] = 2 the third matching section wins, and null means the count ran past this page.
       */
      public Rectangle findText(final String s, final int[] array, final int n, final int n2) {
         final Enumeration<AreaRecord> sections = this.getSections();
         while (sections.hasMoreElements()) {
            final Rectangle text = sections.nextElement().findText(s, array, n, n2);
            if (text != null) {
               if (array[0] == 0) {
                  return text;
               }
               array[0]--;
            }
         }
         return null;
      }

      /**
       * Offsets the section's own box by the page origin; a section at (100, 200) sized 50 by 60
       * with origin (10, 20) gives (110, 220, 50, 60).
       */
      public Rectangle getSectionBounds(final int n, final int n2, final int n3) {
         final AreaRecord section = this.getSection(n);
         return new Rectangle(n2 + section.getX(), n3 + section.getY(), section.getWidth(), section.getHeight());
      }
   }

   /**
    * Boundary markers with the default read: no bytes consumed, always accepted.
    */
   private static class ReportObjectsEndRecord extends RecordBase
   {
      private ReportObjectsEndRecord() {
         super();
      }
   }

   private static class ReportObjectsStartRecord extends RecordBase
   {
      private ReportObjectsStartRecord() {
         super();
      }
   }

   private static class SubreportEndRecord extends RecordBase
   {
      private SubreportEndRecord() {
         super();
      }
   }

   /**
    * Extends Report, so it reads a width and height and registers as a report like the main report
    * start.
    */
   private static class ColumnRecord extends Report
   {
      private ColumnRecord() {
         super();
      }
   }

   private static class MainReportEndRecord extends RecordBase
   {
      private MainReportEndRecord() {
         super();
      }
   }

   private static class MainReportStartRecord extends Report
   {
      private MainReportStartRecord() {
         super();
      }
   }

   /**
    * Report-level container for field objects, value lists from GroupRecord and image properties.
    */
   private static class Report extends RecordBase
   {
      private int width;
      private int height;
      private Vector objects;
      private Vector valueLists;
      private SlotTable properties;

      private Report() {
         super();
         this.objects = new Vector();
         this.valueLists = new Vector();
         this.properties = new SlotTable();
      }

      public void addObject(final BorderFormat borderFormat) {
         this.objects.addElement(borderFormat);
      }

      public int getObjectCount() {
         return this.objects.size();
      }

      public BorderFormat getObject(final int n) {
         return (BorderFormat) this.objects.elementAt(n);
      }

      public void addValueList(final GroupRecord groupRecord) {
         this.valueLists.addElement(groupRecord);
      }

      public int getValueListCount() {
         return this.valueLists.size();
      }

      public GroupRecord getValueList(final int n) {
         return (GroupRecord) this.valueLists.elementAt(n);
      }

      public int getPropertyCount() {
         return this.properties.size();
      }

      public void addProperty(final ImageItem imageItem) {
         this.properties.add(imageItem);
      }

      public ImageItem getProperty(final int n) {
         return this.properties.itemAt(n);
      }

      /**
       * Width then height are read as compressed shorts; the report registers only after both
       * reads succeed, so a short record leaves no half-read report behind.
       */
      @Override
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         try {
            this.width = tslvRecord.readCompressedShort();
            this.height = tslvRecord.readCompressedShort();
         }
         catch (IOException obj) {
            return false;
         }
         reportPage.addReport(this);
         return true;
      }

      /**
       * Fills the shared table with one entry per field name, keeping only FieldRecords that are
       * displayable or carry a value type; a name already present is skipped, so the first report
       * or object seen for a name wins, and since Hashtable refuses null, a null name or info
       * would throw NullPointerException.
       */
      public void collectNamedValues(final Hashtable hashtable) {
         final Enumeration<BorderFormat> elements = this.objects.elements();
         while (elements.hasMoreElements()) {
            final BorderFormat object = elements.nextElement();
            if (!(object instanceof FieldRecord)) {
               continue;
            }
            final FieldRecord fieldRecord = (FieldRecord)object;
            if (!fieldRecord.isDisplayable() && !fieldRecord.hasValueType()) {
               continue;
            }
            if (hashtable.containsKey(fieldRecord.getFieldName())) {
               continue;
            }
            hashtable.put(fieldRecord.getFieldName(), fieldRecord.toFieldInfo());
         }
      }
   }

   private static class GlobalInformationEndRecord extends RecordBase
   {
      private GlobalInformationEndRecord() {
         super();
      }
   }

   private static class GlobalInformationStartRecord extends RecordBase
   {
      private GlobalInformationStartRecord() {
         super();
      }
   }

   /**
    * Paragraphs of one block of formatted text, turned into a PFormattedText for drawing.
    */
   private static class FormattedText
   {
      private PFormattedText formattedText;
      private int totalWidth;
      private Vector paragraphs;

      private FormattedText() {
         this.paragraphs = new Vector();
      }

      /**
       * The width and paragraphs are copied only on the first call, so paragraphs added or width
       * changes made afterwards do not reach the cached text.
       */
      public PFormattedText getFormattedText() {
         // Built lazily from the paragraphs on first use.
         if (this.formattedText == null) {
            this.formattedText = new PFormattedText();
            this.formattedText.setTotalWidth(this.totalWidth);
            final int count = this.getParagraphCount();
            for (int i = 0; i < count; ++i) {
               this.formattedText.addParagraph(this.getParagraph(i).getFormattedParagraph());
            }
         }
         return this.formattedText;
      }

      /**
       * Picks n2 when n is 0 and n3 otherwise; setWidth(0, 500, 800) stores 500, setWidth(1, 500,
       * 800) stores 800.
       */
      public void setWidth(final int n, final int n2, final int n3) {
         this.totalWidth = ((n == 0) ? n2 : n3);
      }

      public void addParagraph(final FormattedText2 formattedText2) {
         this.paragraphs.addElement(formattedText2);
      }

      /**
       * Vector.lastElement throws NoSuchElementException when no paragraph has been added.
       */
      public FormattedText2 getLastParagraph() {
         return (FormattedText2) this.paragraphs.lastElement();
      }

      public int getParagraphCount() {
         return this.paragraphs.size();
      }

      public FormattedText2 getParagraph(final int n) {
         return (FormattedText2) this.paragraphs.elementAt(n);
      }

      /**
       * The box n4, n5, n6, n7 is in twips; pixel width and height come from converting both edges
       * and subtracting, so the far edge lands where a direct conversion of that edge would.
       */
      public void draw4(final Graphics2D graphics2D, final Twips twips, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
         final Shape clip = graphics2D.getClip();
         final int pixelX = twips.toNPixels(n4);
         final int n9 = twips.toNPixels(n4 + n6) - pixelX;
         final int pixelY = twips.toNPixels(n5);
         final int n10 = twips.toNPixels(n5 + n7) - pixelY;
         ClipPainter clipPainter = null;
         // clipRect intersects with the current clip, so the text can never draw outside what the
         // caller already allowed.
         if (n8 == 0) {
            graphics2D.clipRect(pixelX, pixelY, n9 * 2, n10);
         }
         else {
            // A non-zero n8 doubles the height instead of the width and hands n8 with the pixel
            // box to a ClipPainter, which is ended after the text is drawn.
            graphics2D.clipRect(pixelX, pixelY, n9, n10 * 2);
            clipPainter = new ClipPainter(graphics2D, n8, pixelX, pixelY, n9, n10);
            final int n11 = 0;
            final int n12 = n6;
            final int n13 = n7;
            final int n14 = n12;
         }
         this.getFormattedText().draw(graphics2D, twips, n, n2, n3, n4, n5);
         if (clipPainter != null) {
            clipPainter.end(graphics2D);
         }
         // Restoring the saved clip keeps this box's clip from cutting off drawing that follows.
         graphics2D.setClip(clip);
      }

      /**
       * Non-breaking spaces are turned into ordinary ones before a case-insensitive search; a hit
       * returns the given box n, n2, n3, n4 whatever the match position, using the same skip
       * countdown in array[0] as the page search.
       */
      public Rectangle findText(final String s, final int[] array, final int n, final int n2, final int n3, final int n4) {
         final String replaceNonBreakingSpaces = StringUtil.replaceNonBreakingSpaces(this.getPlainText());
         if (StringUtil.indexOfIgnoreCase(replaceNonBreakingSpaces, s) >= 0) {
            if (array[0] == 0) {
               return new Rectangle(n, n2, n3, n4);
            }
            array[0]--;
         }
         return null;
      }

      /**
       * Walks paragraphs, lines and tab units in order and returns the font colour of the first
       * text element in the first non-empty tab unit; null when no text element exists.
       */
      public FontColour getFirstTarget() {
         final int count = this.getParagraphCount();
         for (int i = 0; i < count; ++i) {
            final FormattedText2 paragraph = this.getParagraph(i);
            final int lineCount = paragraph.getLineCount();
            for (int j = 0; j < lineCount; ++j) {
               final FormattedLineRecord line = paragraph.getLine(j);
               final int tabUnitCount = line.getTabUnitCount();
               for (int k = 0; k < tabUnitCount; ++k) {
                  final FormattedTabRecord tabUnit = line.getTabUnit(k);
                  if (tabUnit.getTextElementCount() > 0) {
                     return tabUnit.getTextElementAt(0).getFontColour();
                  }
               }
            }
         }
         return null;
      }

      /**
       * Lines, including lines in different paragraphs, are joined with one space, tab units
       * within a line with one space, and text elements with none; a line "ab" followed by a line
       * of tab units "c" and "d" gives "ab c d", with no leading space.
       */
      public String getPlainText() {
         final StringBuffer sb = new StringBuffer();
         String s = "";
         final int count = this.getParagraphCount();
         for (int i = 0; i < count; ++i) {
            final FormattedText2 paragraph = this.getParagraph(i);
            final int lineCount = paragraph.getLineCount();
            for (int j = 0; j < lineCount; ++j) {
               sb.append(s);
               s = " ";
               final FormattedLineRecord line = paragraph.getLine(j);
               String s2 = "";
               final int unitCount = line.getTabUnitCount();
               for (int k = 0; k < unitCount; ++k) {
                  sb.append(s2);
                  s2 = " ";
                  final FormattedTabRecord tabUnit = line.getTabUnit(k);
                  final int textElementCount = tabUnit.getTextElementCount();
                  for (int l = 0; l < textElementCount; ++l) {
                     sb.append(tabUnit.getTextElementAt(l).getText());
                  }
               }
            }
         }
         return sb.toString();
      }
   }

   private static class FlashRecord extends RecordBase
   {
      private FlashRecord() {
         super();
      }
   }

   /**
    * Base for every record: a default read and draw that do nothing, and geometry that is zero
    * unless a subclass overrides it.
    */
   private static class RecordBase extends E_Object
   {
      private static final int MIN_TAG = 0;
      private static final int MAX_TAG = 399;
      private static final String[] TAG_NAMES;

      /**
       * Returns the table name for a tag, or null outside the table; getClassName(1) is
       * "EPGlobalInformationStart" and getClassName(-1) is null.
       */
      public static String getClassName(final int n) {
         if (0 <= n && n - 0 < TAG_NAMES.length) {
            return TAG_NAMES[n - 0];
         }
         return null;
      }

      // Creates the record object for a tag; unknown tags give null.
      public static RecordBase createRecord(final int tag) {
         // Tag 0 and tags past 117 give null, and tags 109 to 117 all share FlashRecord.
         switch (tag) {
            case 0:
               return null;
            case 1:
               return new GlobalInformationStartRecord();
            case 2:
               return new GlobalInformationEndRecord();
            case 3:
               return new MainReportStartRecord();
            case 4:
               return new MainReportEndRecord();
            case 5:
               return new ColumnRecord();
            case 6:
               return new SubreportEndRecord();
            case 7:
               return new ReportObjectsStartRecord();
            case 8:
               return new ReportObjectsEndRecord();
            case 9:
               return new MainPageRecord();
            case 10:
               return new LineRecord();
            case 11:
               return new PageNumberRecord();
            case 12:
               return new ChartRecord3();
            case 13:
               return new FontColour();
            case 14:
               return new ObjectFormat();
            case 15:
               return new Adornment();
            case 16:
               return new FieldFormat();
            case 17:
               return new EmptyRecord();
            case 18:
               return new FieldFormatNumberRecord();
            case 19:
               return new FieldFormatVisibleRecord();
            case 20:
               return new FieldFormatAlignRecord();
            case 21:
               return new FieldFormatSizeRecord();
            case 22:
               return new FieldFormatTextRecord();
            case 23:
               return new FieldFormatColorRecord();
            case 24:
               return new FieldFormatBorderRecord();
            case 25:
               return new FieldFormatFont();
            case 26:
               return new FieldRecord();
            case 27:
               return new TextBoxRecord();
            case 28:
               return new FormattedTextSectionRecord();
            case 29:
               return new FormattedTextEnd();
            case 30:
               return new FormattedText2();
            case 31:
               return new EmptyRecordBase();
            case 32:
               return new FormattedLineRecord();
            case 33:
               return new FormattedTextEndBaseRecord();
            case 34:
               return new ObjectRecord();
            case 35:
               return new ExtendedRecord();
            case 36:
               return new EmptyLinkRecord();
            case 37:
               return new ConditionalRecord();
            case 38:
               return new CrossTabRecord();
            case 39:
               return new TextLabelRecord();
            case 40:
               return new ArrowFormat();
            case 41:
               return new BlobFieldRecord();
            case 42:
               return new SubreportRecord();
            case 43:
               return new CaptionRecord();
            case 44:
               return new FooterRecord();
            case 45:
               return new TitledSectionRecord();
            case 46:
               return new AreaRecord();
            case 47:
               return new ClearSectionRecord();
            case 48:
               return new SimpleFieldRecord();
            case 49:
               return new BoxRecord2();
            case 50:
               return new ClearTextRecord();
            case 51:
               return new TextFieldRecord();
            case 52:
               return new CrossTabInstanceRecord();
            case 53:
               return new CrossTabSectionRecord();
            case 54:
               return new CrossTabLineRecord();
            case 55:
               return new CompactRecord();
            case 56:
               return new RectangleRecord();
            case 57:
               return new BlankPageRecord();
            case 58:
               return new SizedRecord();
            case 59:
               return new BoxRecord();
            case 60:
               return new BitmapRecord();
            case 61:
               return new ChartRecord2();
            case 62:
               return new TextRecord2();
            case 63:
               return new ArrowRecord();
            case 64:
               return new FooterRecord2();
            case 65:
               return new HeaderRecord2();
            case 66:
               return new LoadingPlaceholderRecord();
            case 67:
               return new DrawableRecord();
            case 68:
               return new BorderedFilledBoxRecord();
            case 69:
               return new OleInstanceRecord();
            case 70:
               return new ImageIndexRecord();
            case 71:
               return new BitmapEndRecord();
            case 72:
               return new DibImage();
            case 73:
               return new EmbeddedImageB();
            case 74:
               return new SpacerRecord2();
            case 75:
               return new PlaceholderRecord();
            case 76:
               return new GroupRecord();
            case 77:
               return new EmbeddedImageA();
            case 78:
               return new AlignedTextRecord();
            case 79:
               return new LineRecord2();
            case 80:
               return new ChartRecord();
            case 81:
               return new PrinterInfo();
            case 82:
               return new DocumentSettingsRecord();
            case 83:
               return new LoadingPlaceholder();
            case 84:
               return new TextRecord();
            case 85:
               return new SectionFormatRecord();
            case 86:
               return new BlankRecord();
            case 87:
               return new GridLine();
            case 88:
               return new CrossTabCellRecord();
            case 89:
               return new PageMarkerRecord();
            case 90:
               return new HeaderRecord();
            case 91:
               return new FooterRecord3();
            case 92:
               return new SeparatorRecord();
            case 93:
               return new SpacerRecord();
            case 94:
               return new DocumentInfoRecord();
            case 95:
               return new FormattedTabRecord();
            case 96:
               return new ODSubreport();
            case 97:
               return new FormattedTextStartRecord();
            case 98:
               return new FormattedBlockStartRecord();
            case 99:
               return new FormattedLineStartRecord();
            case 100:
               return new FormattedTextEndRecord();
            case 101:
               return new FormattedTabStartRecord();
            case 102:
               return new TabStopRecord();
            case 103:
               return new TextElementRecord();
            case 104:
               return new TextRunRecord();
            case 105:
               return new DebugInfoRecord();
            case 106:
               return new MetafileImage();
            case 107:
               return new MarkerRecord();
            case 108:
               return new ConditionalMarkerRecord();
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
               return new FlashRecord();
            default:
               return null;
         }
      }

      /**
       * Accepts any record without reading, so tags that only mark a position need no override.
       */
      public boolean read(final TSLVRecord tslvRecord, final ReportPage reportPage) {
         return true;
      }

      public void draw2(final Graphics2D graphics2D, final Twips twips, final int n, final int n2, final Rectangle rectangle) {
      }

      /**
       * Strict rectangle intersection after offsetting by n, n2: boxes that only touch do not
       * overlap, so a record at x 0 with width 50 against a visible area starting at x 50 gives 50
       * > 50, false.
       */
      public boolean overlaps(final Twips twips, final int n, final int n2, final Rectangle visibleBounds) {
         return n2 + this.getY() < visibleBounds.y + visibleBounds.height && n2 + this.getY() + this.getHeight() > visibleBounds.y && n + this.getX() < visibleBounds.x + visibleBounds.width && n + this.getX() + this.getWidth() > visibleBounds.x;
      }

      /**
       * With zero geometry, overlaps holds only when the origin point lies strictly inside the
       * visible area; at origin 0 against a visible area starting at 0, 0 > 0 fails and nothing is
       * drawn.
       */
      public int getX() {
         return 0;
      }

      public int getY() {
         return 0;
      }

      public int getWidth() {
         return 0;
      }

      public int getHeight() {
         return 0;
      }

      static {
         // Index equals tag number, starting at tag 0, which has no name.
         TAG_NAMES = new String[] { null, "EPGlobalInformationStart", "EPGlobalInformationEnd", "EPMainReportStart", "EPMainReportEnd", "EPSubreportStart", "EPSubreportEnd", "EPReportObjectsStart", "EPReportObjectsEnd", "EPPageStart", "EPPageEnd", "EPSubreportPageStart", "EPSubreportPageEnd", "EPFontColour", "EPObjectFormat", "EPAdornment", "EPFieldFormatStart", "EPFieldFormatEnd", "EPCommonFieldFormat", "EPNumericFormat", "EPCurrencyFormat", "EPStringFormat", "EPDateFormat", "EPTimeFormat", "EPDateTimeFormat", "EPBooleanFormat", "EPField", "EPText", "EPStaticTextStart", "EPStaticTextEnd", "EPParagraphStart", "EPParagraphEnd", "EPLineStart", "EPLineEnd", "EPTabStop", "EPTextElement", "EPTabElement", "EPLineEndElement", "EPCrossTab", "EPGraphic", "EPChart", "EPBlobField", "EPSubreport", "EPLine", "EPBox", "EPOLE", "EPSectionStart", "EPSectionEnd", "EPFieldInstance", "EPFormattedTextInstanceStart", "EPFormattedTextInstanceEnd", "EPStaticTextInstance", "EPCrossTabInstanceStart", "EPCrossTabInstanceEnd", "EPCrossTabRow", "EPCrossTabColumn", "EPCrossTabRCLabelStart", "EPCrossTabRCLabelEnd", "EPFieldInCTInstance", "EPFormattedTextInCTInstanceStart", "EPFormattedTextInCTInstanceEnd", "EPStaticTextInCTInstance", "EPGraphicInstance", "EPChartInstance", "EPBlobFieldBitmapInstance", "EPBlobFieldOLEInstance", "EPSubreportInstance", "EPLineInstance", "EPBoxInstance", "EPOLEInstance", "EPImageBlockStart", "EPImageBlockEnd", "EPDIB", "EPJPEG", "EPTotallerNodeIDsStart", "EPTotallerNodeIDsEnd", "EPTotallerNodeID", "EPPNG", "EPMap", "EPMapInstance", "EPOnDemandSubreportInstanceEnd", "EPPrinterInformation", "EPReportOptions", "EPPlaceholder", "EPOLAPSectHead", "EPOLAPSectHeadInstanceStart", "EPOLAPSectHeadInstanceEnd", "EPGridLine", "EPGridLineInstance", "EPSectionObjectsStart", "EPSectionObjectsEnd", "EPSectionObject", "EPSectionOptionsInstance", "EPStyleSheetName", "EPViewContext", "EPTabUnit", "EPOnDemandSubreportInstanceStart", "EPODParagraphStart", "EPODParagraphEnd", "EPODLineStart", "EPODLineEnd", "EPODTabUnit", "EPODTabStop", "EPODTextElement", "EPODTabElement", "EPDebugInformation", "EPEnhancedMetafile", "EPReportPartBookmark", "EPODLineEndElement", "EPFlash", "EPFlashBlockStart", "EPFlashBlockEnd", "EPFlashInstance", "EPSWF", "EPFlashStart", "EPFlashEnd", "EPFlashInstanceStart", "EPFlashInstanceEnd" };
      }
   }
}

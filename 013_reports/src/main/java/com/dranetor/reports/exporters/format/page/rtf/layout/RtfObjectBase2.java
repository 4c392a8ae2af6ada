/*
 * Base for RTF drawing objects that gather shape properties as name/value strings and then emit
 * them as one RTF shape group. Subclasses fill the properties from report adornments through
 * loadFill, loadAdornments, applyFillType and applyDropShadow, and from the report-object
 * callbacks. writeShape then emits the position keywords, the z-order and wrap flags, and every
 * stored property. Binary values stay out of the Properties table: the table holds a marker key,
 * the bytes sit in the blobs map, and writeShapeProperties swaps them back in as hex at write
 * time. reset returns an instance to its constructor state so it can be reused.
 */
package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.UnitUtil;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.style.BorderStyle;
import com.dranetor.reports.exporters.codec.ByteUtils;
import com.dranetor.reports.exporters.codec.ByteUtils.BytePreview;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public abstract class RtfObjectBase2 extends RtfObjectBase {
   public static final int MIN_SHAPE_WIDTH = 3750;
   public static final int MAX_SHAPE_WIDTH = 10800;
   public static final float SCALE_FACTOR = 2.88F;
   /**
    * Scratch buffer reused by buildPosition; it is emptied on each call, so only the returned
    * String stays valid.
    */
   protected final StringBuffer buffer = new StringBuffer();
   protected final ObjectKind shapeType;
   private boolean hyperlinkSet;
   private boolean shadowEnabled;
   /**
    * Same text that buildPosition passes inline to the context formatter; the four integers fill
    * in as left, top, bottom, right.
    */
   protected static final String POSITION_FORMAT = "\\shpleft%i\\shptop%i\\shpbottom%i\\shpright%i\\shpbxpage\\shpbypage";
   protected static final String FLAGS_FORMAT = "\\shpfblwtxt1\\shpwrk0\\shpwr3\\shpfhdr0";
   /**
    * A negative value makes buildZOrder emit nothing. The constructor and reset both set it to 2.
    */
   protected int zOrder = -1;
   protected static final String Z_ORDER_PREFIX = "\\shpz";
   /**
    * Shape properties keyed by PropertyName.toString(). Values are either literal RTF text or a
    * blob key that starts with BLOB_MARKER.
    */
   protected Properties properties = new Properties();
   /**
    * Holds a BytePreview under each BLOB_MARKER+n key and a String under each header or footer key
    * with the same n. Because of these mixed value types, reset and writeBlobProperty2 cast by key
    * prefix.
    */
   protected Map blobs = new TreeMap();
   protected final String BLOB_MARKER = "#@@BLOB@@#";
   protected final String BLOB_HEADER_MARKER = "#@@BLOB_HEADER@@#";
   protected final String BLOB_FOOTER_MARKER = "#@@BLOB_FOOTER@@#";

   /**
    * The defaults set here must match the ones reset restores: z-order 2, the shapeType code and
    * fBehindDocument "1".
    */
   public RtfObjectBase2(RtfPage rtfPage, ObjectKind shapeType) {
      super(rtfPage);
      this.shapeType = shapeType;
      this.shadowEnabled = false;
      this.hyperlinkSet = false;
      this.setZOrder(2);
      this.setProperty(RtfObjectBase2.PropertyName.SHAPE_TYPE, Integer.toString(shapeType.getValue()));
      this.setProperty(RtfObjectBase2.PropertyName.BEHIND_DOCUMENT, "1");
   }

   /**
    * Returns the flag that onReportObject sets. It is true once that callback has run, even when
    * the report object had no hyperlink text.
    */
   public boolean isCellBased() {
      return this.hyperlinkSet;
   }

   public boolean isShadowEnabled() {
      return this.shadowEnabled;
   }

   /**
    * Computes bottom and right from the size. For example, left 100, top 200, width 300 and height
    * 50 give shpleft100, shptop200, shpbottom250 and shpright400, followed by the page-relative
    * anchors.
    */
   protected String buildPosition() {
      this.buffer.delete(0, this.buffer.length());
      this.getExporter().getContext().format(this.buffer, "\\shpleft%i\\shptop%i\\shpbottom%i\\shpright%i\\shpbxpage\\shpbypage", this.getExporter().getContextFormat().createValues().add(this.getLeft()).add(this.getTop()).add(this.getTop() + this.getHeight()).add(this.getLeft() + this.getWidth()));
      return this.buffer.toString();
   }

   /**
    * The z-order keyword comes first, then the fixed wrap and placement flags. This is the string
    * writeShape writes right after the position.
    */
   protected String buildFlags() {
      StringBuffer s = new StringBuffer();
      s.append(this.buildZOrder());
      s.append("\\shpfblwtxt1\\shpwrk0\\shpwr3\\shpfhdr0");
      return s.toString();
   }

   public int getZOrder() {
      return this.zOrder;
   }

   public void setZOrder(int order) {
      this.zOrder = order;
   }

   /**
    * For example, a z-order of 2 yields "\shpz2", while -1 yields an empty string so no keyword is
    * written.
    */
   protected String buildZOrder() {
      if (this.zOrder < 0) {
         return "";
      } else {
         String retValue = new String(new StringBuffer().append("\\shpz").append(this.zOrder).toString());
         return retValue;
      }
   }

   /**
    * Releases blob bytes, then clears both maps and puts back the constructor defaults, so a
    * reused instance carries no properties from the previous object.
    */
   public void reset() {
      this.properties.clear();
      if (this.blobs.size() > 0) {
         for (String key : (Set<String>) this.blobs.keySet()) {
            // Only blob entries hold BytePreview objects. Header and footer entries are Strings
            // and would fail the cast, so they are skipped.
            if (key.startsWith("#@@BLOB@@#")) {
               BytePreview value = (BytePreview)this.blobs.get(key);
               if (null != value) {
                  value.clearData();
               }
            }
         }

         this.blobs.clear();
      }

      this.shadowEnabled = false;
      this.hyperlinkSet = false;
      this.setZOrder(2);
      this.setProperty(RtfObjectBase2.PropertyName.SHAPE_TYPE, Integer.toString(this.shapeType.getValue()));
      this.setProperty(RtfObjectBase2.PropertyName.BEHIND_DOCUMENT, "1");
   }

   /**
    * Overwrites any earlier value for the same name, so the last call for a property wins.
    */
   protected void setProperty(PropertyName name, String value) {
      if (this.getLogger().isEnabled(LogLevel.DEBUG)) {
         this.getLogger().logDebugMessage(this.getOptions().newLogBuffer().append("property:").append(name.toString()).append(" value:").append(value));
      }

      this.properties.setProperty(name.toString(), value);
   }

   /**
    * Uses the map size before insertion as a shared index n for the blob, header and footer keys,
    * so writeBlobProperty2 can rebuild all three from the blob key. A first call creates keys with
    * index 0; if it also stores a header and a footer, the next call gets index 3.
    */
   protected void setBlobProperty(PropertyName name, String blobHeader, byte[] value, String blobFooter) {
      int size = this.blobs.size();
      if (this.getLogger().isEnabled(LogLevel.DEBUG)) {
         this.getOptions().newLogBuffer().append("property:").append(name.toString());
         if (null != value) {
            this.getOptions().getLogBuffer().append(" valueLength:").append(value.length);
         }

         this.getLogger().logDebugMessage(this.getOptions().getLogBuffer());
      }

      // The property value is the marker key rather than the bytes; writeShapeProperties
      // recognises it by the prefix.
      String blobKey = new String(new StringBuffer().append("#@@BLOB@@#").append(size).toString());
      this.properties.setProperty(name.toString(), blobKey);
      this.blobs.put(blobKey, new BytePreview(value));
      String str;
      if (null != blobHeader) {
         str = new String(new StringBuffer().append("#@@BLOB_HEADER@@#").append(size).toString());
         this.blobs.put(str, blobHeader);
      }

      if (null != blobFooter) {
         str = new String(new StringBuffer().append("#@@BLOB_FOOTER@@#").append(size).toString());
         this.blobs.put(str, blobFooter);
      }

   }

   /**
    * Same as setBlobProperty but stores no header or footer, so only the blob is written between
    * the value keyword and the group ends.
    */
   protected void setBlobData(PropertyName name, byte[] value) {
      if (this.getLogger().isEnabled(LogLevel.DEBUG)) {
         this.getOptions().newLogBuffer().append("property:").append(name.toString());
         if (null != value) {
            this.getOptions().getLogBuffer().append(" valueLength:").append(value.length);
         }

         this.getLogger().logDebugMessage(this.getOptions().getLogBuffer());
      }

      String blobKey = new String(new StringBuffer().append("#@@BLOB@@#").append(this.blobs.size()).toString());
      this.properties.setProperty(name.toString(), blobKey);
      this.blobs.put(blobKey, new BytePreview(value));
   }

   protected String getProperty(PropertyName name) {
      return this.properties.getProperty(name.toString());
   }

   protected void removeProperty(PropertyName name) {
      this.properties.remove(name.toString());
   }

   /**
    * Properties enumerates in hash-table order, not in the order setProperty was called, so the
    * output order of shape properties is not fixed.
    */
   protected void writeShapeProperties(RtfWriter2 writer) throws IOException {
      Enumeration propertyNames = this.properties.propertyNames();
      this.getLogger().logInfo("writeShapeProperties");

      while(propertyNames.hasMoreElements()) {
         String name = (String)propertyNames.nextElement();
         String value = this.properties.getProperty(name);
         if (this.getLogger().isEnabled(LogLevel.DEBUG)) {
            this.getLogger().logDebugMessage(this.getOptions().newLogBuffer().append(name).append(" : ").append(value));
         }

         // Any value that begins with the blob marker is handed to the blob writer, which parses
         // the number after the prefix as the blob index.
         if (value.startsWith("#@@BLOB@@#")) {
            this.writeBlobProperty2(writer, name, value);
         } else {
            this.writePlainProperty(writer, name, value);
         }
      }

   }

   /**
    * A property whose name or value is null or empty writes nothing at all, so setting a property
    * to "" drops it from the output.
    */
   protected void writePlainProperty(RtfWriter2 writer, String name, String value) throws IOException {
      if (null != name && 0 != name.length()) {
         if (null != value && 0 != value.length()) {
            writer.writeSpecial("\\sp");
            writer.writeSpecial("\\sn");
            writer.writeKeyword(name);
            writer.writeSpecial("\\sv");
            writer.writeKeyword(value);
            writer.endGroup();
         }
      }
   }

   protected void writeBlobProperty2(RtfWriter2 writer, String name, String value) throws IOException {
      if (null != name && 0 != name.length()) {
         this.getLogger().logInfo("writeBlobProperty()");
         writer.writeSpecial("\\sp");
         writer.writeSpecial("\\sn");
         writer.writeKeyword(name);
         writer.writeSpecial("\\sv");
         // Strips the marker to recover n, for example 3 from the marker followed by "3", then
         // looks up the matching header, footer and byte data.
         int blobIndex = Integer.parseInt(value.substring("#@@BLOB@@#".length()));
         String blobHeader = (String)this.blobs.get(new String(new StringBuffer().append("#@@BLOB_HEADER@@#").append(blobIndex).toString()));
         String blobFooter = (String)this.blobs.get(new String(new StringBuffer().append("#@@BLOB_FOOTER@@#").append(blobIndex).toString()));
         BytePreview blob = (BytePreview)this.blobs.get(value);
         if (null != blobHeader) {
            writer.writeString(blobHeader);
         }

         byte[] data = blob.getData();
         if (this.getLogger().isEnabled(LogLevel.DEBUG)) {
            StringBuffer msg = this.getOptions().newLogBuffer();
            msg.append(" name:").append(name).append(" value:").append(value);
            if (null != blobHeader) {
               msg.append(" blobHeader:").append(blobHeader);
            }

            if (null != blobFooter) {
               msg.append(" blobFooter:").append(blobFooter);
            }

            msg.append(" data length:").append(data.length);
            this.getLogger().logDebugMessage(msg);
         }

         // When the writer is also a java.io.Writer, the bytes are streamed as hex in one call.
         // Otherwise they are hex-encoded in slices and written as Strings.
         if (!(writer instanceof Writer)) {
            int bufferSize = 1024;
            StringBuffer block = new StringBuffer(bufferSize * 2);
            int length = data.length;

            int offset;
            // Walks the data in slices of at most 1024 bytes. For example, 2500 bytes are written
            // as 1024, 1024 and 452, with offset advancing by each slice length and length falling
            // to 0.
            for(offset = 0; length > 0; offset += bufferSize) {
               if (length > bufferSize) {
                  bufferSize = 1024;
               } else {
                  bufferSize = length;
               }

               ByteUtils.appendHex(data, offset, bufferSize, block);
               writer.writeString(block.toString());
               length -= bufferSize;
               // Empties the block so the next slice does not repeat earlier hex.
               block.delete(0, block.length());
            }
         } else {
            ByteUtils.writeHex(data, (Writer)writer);
         }

         if (null != blobFooter) {
            writer.writeString(blobFooter);
         }

         writer.endGroup();
         writer.endGroup();
      }
   }

   /**
    * Works from the fill colour that super.loadFill sets. With no colour, the shape is marked
    * unfilled and the fill colour and type properties are left unset.
    */
   protected void loadFill(IFCMAdornments adornments) {
      super.loadFill(adornments);
      if (null != this.getFillColor()) {
         this.setProperty(RtfObjectBase2.PropertyName.FILL_COLOR, RtfUtil.colorValue(this.getFillColor()));
         this.setProperty(RtfObjectBase2.PropertyName.FILL_TYPE, "0");
         this.setProperty(RtfObjectBase2.PropertyName.FILLED, "1");
      } else {
         this.setProperty(RtfObjectBase2.PropertyName.FILLED, "0");
      }

   }

   /**
    * The report object is not forwarded; the superclass receives null in its place.
    */
   protected void loadAdornments(IFCMAdornments adornments, IFCMReportObject reportObject) {
      super.loadAdornments(adornments, (IFCMReportObject)null);
      Color color = this.getBorderColor();
      // The returned index is discarded; the call runs only for its effect on the options.
      this.getOptions().getColorIndex(color);
      // A line shape always gets line properties so it is drawn even without borders; other shapes
      // get them only when borders exist.
      if (this.hasBorders() || this.shapeType == RtfObjectBase2.ObjectKind.LINE) {
         this.setProperty(RtfObjectBase2.PropertyName.LINE, "1");
         this.setProperty(RtfObjectBase2.PropertyName.LINE_COLOR, RtfUtil.colorValue(color));
         int borderWidth = UnitUtil.toInt(this.getBorderWidth());
         this.setProperty(RtfObjectBase2.PropertyName.LINE_WIDTH, (new Integer(borderWidth)).toString());
      }

   }

   /**
    * Maps style codes 0 to 4 onto line properties. Code 0 turns the line off; 1 and 2 set the line
    * style only; 3 and 4 set style 0 with dashing 7 or 2. Any other code changes nothing.
    */
   protected void applyFillType(BorderStyle style) {
      switch (style.getStyle()) {
         case 0:
            this.setProperty(RtfObjectBase2.PropertyName.LINE, "0");
            break;
         case 1:
            this.setProperty(RtfObjectBase2.PropertyName.LINE_STYLE, "0");
            break;
         case 2:
            this.setProperty(RtfObjectBase2.PropertyName.LINE_STYLE, "1");
            break;
         case 3:
            this.setProperty(RtfObjectBase2.PropertyName.LINE_STYLE, "0");
            this.setProperty(RtfObjectBase2.PropertyName.LINE_DASHING, "7");
            break;
         case 4:
            this.setProperty(RtfObjectBase2.PropertyName.LINE_STYLE, "0");
            this.setProperty(RtfObjectBase2.PropertyName.LINE_DASHING, "2");
      }

   }

   /**
    * Does nothing when there is no drop shadow, and does not clear shadow properties set earlier.
    * Offsets are shadow width and height converted with UnitUtil.toInt, and the shadow colour is
    * the fore colour.
    */
   protected void applyDropShadow(IFCMAdornments adornments) {
      if (adornments.hasDropShadow()) {
         this.setProperty(RtfObjectBase2.PropertyName.SHADOW, "1");
         int shadowWidth = UnitUtil.toInt(adornments.getDropShadowWidth());
         this.setProperty(RtfObjectBase2.PropertyName.SHADOW_OFFSET_X, (new Integer(shadowWidth)).toString());
         shadowWidth = UnitUtil.toInt(adornments.getDropShadowHeight());
         this.setProperty(RtfObjectBase2.PropertyName.SHADOW_OFFSET_Y, (new Integer(shadowWidth)).toString());
         Color foreColour = adornments.getForeColour();
         this.getOptions().getColorIndex(foreColour);
         this.setProperty(RtfObjectBase2.PropertyName.SHADOW_COLOR, RtfUtil.colorValue(foreColour));
         this.shadowEnabled = true;
      }

   }

   public void onReportObject(IFCMReportObject reportObject) {
      String hyperlinkText = reportObject.getHyperlinkText();
      if (null != hyperlinkText && 0 != hyperlinkText.length()) {
         // The same text is used for both the hyperlink friendly name and the source. For example,
         // "x" gives {\*\hl {\hlfr x}{\hlsrc x}}.
         String hyperlink = new String(new StringBuffer().append("{\\*\\hl {\\hlfr ").append(hyperlinkText).append("}{\\hlsrc ").append(hyperlinkText).append("}}").toString());
         this.setProperty(RtfObjectBase2.PropertyName.SHAPE_IHL, hyperlink);
         this.setProperty(RtfObjectBase2.PropertyName.IS_BUTTON, "1");
      }

      // Set outside the check above, so it is true after every call, with or without a hyperlink.
      this.hyperlinkSet = true;
   }

   /**
    * The tooltip is stored only when non-empty; an empty text leaves any earlier tooltip property
    * in place.
    */
   public void onReportObjectEnd(IFCMReportObject reportObject) {
      String toolTipText = reportObject.getToolTipText();
      if (null != toolTipText && 0 != toolTipText.length()) {
         this.setProperty(RtfObjectBase2.PropertyName.TOOLTIP, toolTipText);
      }

   }

   public boolean needsPadding() {
      return false;
   }

   /**
    * Writes the shape group in a fixed order: the shape and instance keywords, the position, the
    * flags, all properties, and then two group closes to match the two opening keywords.
    */
   protected void writeShape(RtfWriter2 writer) throws IOException {
      this.getLogger().logInfo("ShapeObject:outputDrawingObjectToRTFWriter()");
      writer.writeSpecial("\\shp");
      writer.writeSpecial("\\*\\shpinst");
      writer.writeInteger(this.buildPosition());
      writer.writeInteger(this.buildFlags());
      this.writeShapeProperties(writer);
      writer.endGroup();
      writer.endGroup();
   }

   /**
    * Closed set of shape property names. Each constant pairs a numeric index with the RTF property
    * name that toString returns and that is used as the key in the properties table.
    */
   public static final class PropertyName {
      public static final int SHAPE_TYPE_INDEX = 1;
      public static final int FILL_COLOR_INDEX = 2;
      public static final int FILL_TYPE_INDEX = 3;
      public static final int LINE_COLOR_INDEX = 4;
      public static final int FILLED_INDEX = 5;
      public static final int LINE_INDEX = 6;
      public static final int BEHIND_DOCUMENT_INDEX = 7;
      public static final int LINE_WIDTH_INDEX = 8;
      public static final int LINE_STYLE_INDEX = 9;
      public static final int LINE_DASHING_INDEX = 10;
      public static final int SHADOW_COLOR_INDEX = 11;
      public static final int SHADOW_OFFSET_X_INDEX = 12;
      public static final int SHADOW_OFFSET_Y_INDEX = 13;
      public static final int SHADOW_INDEX = 14;
      public static final int ADJUST_VALUE_INDEX = 15;
      public static final int SHAPE_IHL_INDEX = 16;
      public static final int TOOLTIP_INDEX = 17;
      public static final int IS_BUTTON_INDEX = 18;
      public static final int PIB_INDEX = 19;
      public static final int CROP_TOP_INDEX = 20;
      public static final int CROP_BOTTOM_INDEX = 21;
      public static final int CROP_LEFT_INDEX = 22;
      public static final int CROP_RIGHT_INDEX = 23;
      public static final PropertyName SHAPE_TYPE = new PropertyName(1);
      public static final PropertyName FILL_COLOR = new PropertyName(2);
      public static final PropertyName FILL_TYPE = new PropertyName(3);
      public static final PropertyName LINE_COLOR = new PropertyName(4);
      public static final PropertyName FILLED = new PropertyName(5);
      public static final PropertyName LINE = new PropertyName(6);
      public static final PropertyName BEHIND_DOCUMENT = new PropertyName(7);
      public static final PropertyName LINE_WIDTH = new PropertyName(8);
      public static final PropertyName LINE_STYLE = new PropertyName(9);
      public static final PropertyName LINE_DASHING = new PropertyName(10);
      public static final PropertyName SHADOW_COLOR = new PropertyName(11);
      public static final PropertyName SHADOW_OFFSET_X = new PropertyName(12);
      public static final PropertyName SHADOW_OFFSET_Y = new PropertyName(13);
      public static final PropertyName SHADOW = new PropertyName(14);
      public static final PropertyName ADJUST_VALUE = new PropertyName(15);
      public static final PropertyName SHAPE_IHL = new PropertyName(16);
      public static final PropertyName TOOLTIP = new PropertyName(17);
      public static final PropertyName IS_BUTTON = new PropertyName(18);
      public static final PropertyName PIB = new PropertyName(19);
      public static final PropertyName CROP_TOP = new PropertyName(20);
      public static final PropertyName CROP_BOTTOM = new PropertyName(21);
      public static final PropertyName CROP_LEFT = new PropertyName(22);
      public static final PropertyName CROP_RIGHT = new PropertyName(23);
      private final int index;

      private PropertyName(int index) {
         this.index = index;
      }

      public int getIndex() {
         return this.index;
      }

      /**
       * Accepts only indexes 1 to 23; any other value throws IndexOutOfBoundsException.
       */
      public static final PropertyName fromIndex(int index) {
         switch (index) {
            case 1:
               return SHAPE_TYPE;
            case 2:
               return FILL_COLOR;
            case 3:
               return FILL_TYPE;
            case 4:
               return LINE_COLOR;
            case 5:
               return FILLED;
            case 6:
               return LINE;
            case 7:
               return BEHIND_DOCUMENT;
            case 8:
               return LINE_WIDTH;
            case 9:
               return LINE_STYLE;
            case 10:
               return LINE_DASHING;
            case 11:
               return SHADOW_COLOR;
            case 12:
               return SHADOW_OFFSET_X;
            case 13:
               return SHADOW_OFFSET_Y;
            case 14:
               return SHADOW;
            case 15:
               return ADJUST_VALUE;
            case 16:
               return SHAPE_IHL;
            case 17:
               return TOOLTIP;
            case 18:
               return IS_BUTTON;
            case 19:
               return PIB;
            case 20:
               return CROP_TOP;
            case 21:
               return CROP_BOTTOM;
            case 22:
               return CROP_LEFT;
            case 23:
               return CROP_RIGHT;
            default:
               throw new IndexOutOfBoundsException("invalid enum index");
         }
      }

      /**
       * An index outside the known set yields "unknown", but the private constructor is only
       * called with the constants above.
       */
      public final String toString() {
         switch (this.index) {
            case 1:
               return "shapeType";
            case 2:
               return "fillColor";
            case 3:
               return "fillType";
            case 4:
               return "lineColor";
            case 5:
               return "fFilled";
            case 6:
               return "fLine";
            case 7:
               return "fBehindDocument";
            case 8:
               return "lineWidth";
            case 9:
               return "lineStyle";
            case 10:
               return "lineDashing";
            case 11:
               return "shadowColor";
            case 12:
               return "shadowOffsetX";
            case 13:
               return "shadowOffsetY";
            case 14:
               return "fShadow";
            case 15:
               return "adjustValue";
            case 16:
               return "pihlShape";
            case 17:
               return "wzTooltip";
            case 18:
               return "fIsButton";
            case 19:
               return "pib";
            case 20:
               return "cropFromTop";
            case 21:
               return "cropFromBottom";
            case 22:
               return "cropFromLeft";
            case 23:
               return "cropFromRight";
            default:
               return "unknown";
         }
      }
   }

   /**
    * Shape kinds whose numeric value is written as the shapeType property in the constructor and
    * reset.
    */
   public static final class ObjectKind {
      public static final ObjectKind USER_DEFINED = new ObjectKind(0);
      public static final ObjectKind RECTANGLE = new ObjectKind(1);
      public static final ObjectKind ROUND_RECT = new ObjectKind(2);
      public static final ObjectKind OVAL = new ObjectKind(3);
      public static final ObjectKind LINE = new ObjectKind(20);
      public static final ObjectKind PICTURE = new ObjectKind(75);
      public static final int USER_DEFINED_VALUE = 0;
      public static final int RECTANGLE_VALUE = 1;
      public static final int ROUND_RECT_VALUE = 2;
      public static final int OVAL_VALUE = 3;
      public static final int LINE_VALUE = 20;
      public static final int PICTURE_VALUE = 75;
      private final int value;

      private ObjectKind(int value) {
         this.value = value;
      }

      public int getValue() {
         return this.value;
      }

      /**
       * Accepts only 0, 1, 2, 3, 20 and 75; any other value throws IndexOutOfBoundsException.
       */
      public static final ObjectKind fromValue(int value) {
         switch (value) {
            case 0:
               return USER_DEFINED;
            case 1:
               return RECTANGLE;
            case 2:
               return ROUND_RECT;
            case 3:
               return OVAL;
            case 20:
               return LINE;
            case 75:
               return PICTURE;
            default:
               throw new IndexOutOfBoundsException("Invalid shapetype index");
         }
      }

      public final String toString() {
         switch (this.value) {
            case 0:
               return "userdef";
            case 1:
               return "rectangle";
            case 2:
               return "roundRect";
            case 3:
               return "oval";
            case 20:
               return "line";
            case 75:
               return "picture";
            default:
               return "unknown";
         }
      }
   }
}

/*
 * Holds the picture-specific state of a report object (a picture format plus an original width and
 * height) and carries it through copying, comparison and XML save and load. The setters do not
 * assign directly: each wraps the assignment in an IChange and passes it to the inherited
 * controllableMixin.makeChange. XML parsing through createMember and readElement, and
 * enumerateMembers, write the fields directly instead. getPictureFormat creates a PictureFormat on
 * demand and propagates the controller to it, so it never returns null. The scaling getters divide
 * the object's current width or height by its original size less any cropping, and read cropping
 * only when a picture format exists.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class GraphicObject extends ReportObject implements IGraphicObject, IClone {
   /**
    * Stays null until it is set, parsed or created by getPictureFormat. saveContents and the
    * scaling getters read this field directly, so they see null if the format was never created.
    */
   private IPictureFormat pictureFormat = null;
   private int originalWidth = 0;
   private int originalHeight = 0;

   /**
    * Every new instance starts as the picture kind with both original dimensions at 1440, set
    * through the change-routing setters.
    */
   public GraphicObject() {
      this.setKind(ReportObjectKind.picture);
      this.setOriginalWidth(1440);
      this.setOriginalHeight(1440);
   }

   public Object clone(boolean flag) {
      return null;
   }

   /**
    * Inherited state is copied before the type check, so a target that is not an IGraphicObject is
    * partly written before the ClassCastException. If flag is true and a format exists, it is
    * copied into the target's own format when CloneUtil allows, and otherwise a clone is assigned.
    * In every other case the target gets this same reference, which may be null.
    */
   public void copyTo(Object obj, boolean flag) {
      super.copyTo(obj, flag);
      if (!(obj instanceof IGraphicObject)) {
         throw new ClassCastException();
      } else {
         IGraphicObject graphic = (IGraphicObject)obj;
         graphic.setOriginalWidth(this.originalWidth);
         graphic.setOriginalHeight(this.originalHeight);
         if (this.pictureFormat != null && flag) {
            // On a GraphicObject target, getPictureFormat creates a format first if the target had
            // none.
            if (CloneUtil.canCopyTo(this.pictureFormat, graphic.getPictureFormat())) {
               this.pictureFormat.copyTo(graphic.getPictureFormat(), true);
            } else {
               graphic.setPictureFormat((IPictureFormat)this.pictureFormat.clone(flag));
            }
         } else {
            graphic.setPictureFormat(this.pictureFormat);
         }

      }
   }

   @Override
   boolean isMarginAdjusted() {
      return false;
   }

   /**
    * Only the PictureFormat element is handled here. The factory builds the object from the
    * attributes, and a non-null result becomes this object's format. Every other name goes to the
    * superclass. The created member is returned either way.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map surrogateSFIDMap, boolean[] shouldIgnoreCloseTag) {
      Object member = null;
      if (name.equals("PictureFormat")) {
         member = ClassFactory.createObject(attributes, xmlSerializationContext, shouldIgnoreCloseTag);
         if (member != null) {
            this.pictureFormat = (IPictureFormat)member;
         }
         return member;
      } else {
         return super.createMember(name, attributes, xmlSerializationContext, surrogateSFIDMap, shouldIgnoreCloseTag);
      }
   }

   public void endElement(String name, Map map) {
   }

   public IPictureFormat getPictureFormat() {
      if (null == this.pictureFormat) {
         this.pictureFormat = new PictureFormat();
         this.controllableMixin.propagateController(this.pictureFormat);
      }

      return this.pictureFormat;
   }

   public int getOriginalWidth() {
      return this.originalWidth;
   }

   public int getOriginalHeight() {
      return this.originalHeight;
   }

   /**
    * Returns false for null or non-IGraphicObject input. Otherwise it requires inherited content,
    * matching picture formats and equal original sizes. Calling getPictureFormat on this object
    * creates a default format if none existed, so an unset format is compared as a fresh
    * PictureFormat.
    */
   public boolean hasContent(Object obj) {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof IGraphicObject)) {
         return false;
      } else {
         IGraphicObject graphic = (IGraphicObject)obj;
         if (!super.hasContent(obj)) {
            return false;
         } else if (!CloneUtil.hasContent(this.getPictureFormat(), graphic.getPictureFormat())) {
            return false;
         } else if (this.originalWidth != graphic.getOriginalWidth()) {
            return false;
         } else {
            return this.originalHeight == graphic.getOriginalHeight();
         }
      }
   }

   /**
    * The superclass sees every element first. This method adds parsing of the two original-size
    * elements as ints and ignores other names.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      super.readElement(name, value, attributes, map);
      if (name.equals("OriginalWidth")) {
         this.originalWidth = XMLConverter.getInt(value);
      } else if (name.equals("OriginalHeight")) {
         this.originalHeight = XMLConverter.getInt(value);
      }

   }

   /**
    * Top-level form. It wraps the contents in a fixed root element whose header attributes come
    * from the runtime class name, so each subclass writes its own class name.
    */
   public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartElement("PriteRio.GraphicObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement("PriteRio.GraphicObject");
   }

   /**
    * Nested form: writes the same contents under the element name the caller supplies.
    */
   public void save(XMLWriter xmlWriter, String name, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartObjectElement(name, "2", this, xmlSerializationContext);
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(name);
   }

   /**
    * Element order is inherited contents, then PictureFormat, OriginalWidth and OriginalHeight,
    * the last two matching the names readElement parses. The raw field is written, so a format
    * that was never created is passed as null.
    */
   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      super.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeObjectElement((IXMLSerializable)this.pictureFormat, "PictureFormat", xmlSerializationContext);
      xmlWriter.writeIntElement("OriginalWidth", this.originalWidth, (java.util.Properties)null);
      xmlWriter.writeIntElement("OriginalHeight", this.originalHeight, (java.util.Properties)null);
   }

   /**
    * The anonymous IChange captures the final parameter, and the mixin decides when run performs
    * the assignment.
    */
   public void setPictureFormat(final IPictureFormat format) {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            GraphicObject.this.pictureFormat = format;
         }
      });
   }

   public void setOriginalWidth(final int width) {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            GraphicObject.this.originalWidth = width;
         }
      });
   }

   public void setOriginalHeight(final int height) {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            GraphicObject.this.originalHeight = height;
         }
      });
   }

   public void startElement(String name, Map map, Attributes attributes) {
   }

   /**
    * Returns width divided by the cropped original width. It returns 0.0 when the original width
    * is not positive or when cropping leaves no positive width. Example: original 1440 with left
    * and right crops of 120 each leaves 1200, so a width of 600 gives 0.5.
    */
   public double getXscaling() {
      double result = 0.0D;
      int origW;
      if ((origW = this.originalWidth) > 0) {
         int leftCrop = this.pictureFormat == null ? 0 : this.pictureFormat.getLeftCropping();
         int rightCrop = this.pictureFormat == null ? 0 : this.pictureFormat.getRightCropping();
         int final_w = 0;
         if ((final_w = origW - leftCrop - rightCrop) > 0) {
            result = (double)this.getWidth() / (double)final_w;
         }
      }

      return result;
   }

   /**
    * Same rule vertically. Example: original 1440 with a top crop of 440 and no bottom crop leaves
    * 1000, so a height of 2000 gives 2.0.
    */
   public double getYscaling() {
      double result = 0.0D;
      int origH;
      if ((origH = this.originalHeight) > 0) {
         int topCrop = null == this.pictureFormat ? 0 : this.pictureFormat.getTopCropping();
         int bottomCrop = null == this.pictureFormat ? 0 : this.pictureFormat.getBottomCropping();
         int final_h = 0;
         if ((final_h = origH - topCrop - bottomCrop) > 0) {
            result = (double)this.getHeight() / (double)final_h;
         }
      }

      return result;
   }

   /**
    * The visitor's return value is stored back, so a visitor can replace the picture format or
    * clear it.
    */
   public void enumerateMembers(IMemberVisitor visitor) {
      super.enumerateMembers(visitor);
      this.pictureFormat = visitor.visit(this.pictureFormat, true);
   }
}

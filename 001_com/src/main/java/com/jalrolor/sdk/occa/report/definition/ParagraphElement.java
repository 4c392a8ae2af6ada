/*
 * Represents one run inside a paragraph, holding its kind and font colour, and is the base that
 * the field and text element classes extend. Those subclasses call copyTo, readElement,
 * saveContents and hasContent here first and then handle their own members. As a result, Kind and
 * FontColor lead their serialized output.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParagraphElement implements IParagraphElement, IClone, IXMLSerializable
{
   private IFontColor fontColor = null;
   /**
    * Starts as invalid until setKind, copyTo or a parsed Kind element changes it.
    */
   private ParagraphElementKind kind;

   public ParagraphElement() {
      this.kind = ParagraphElementKind.invalid;
   }

   public Object clone(boolean deep)
   {
      ParagraphElement other = new ParagraphElement();
      this.copyTo(other, deep);
      return other;
   }

   /**
    * Shares the colour instance when deep is false or the colour is null, and clones it otherwise.
    * Subclasses call this first, so these null and type checks run before theirs.
    */
   public void copyTo(Object to, boolean deep)
   {
      if (to == null) {
         throw new NullPointerException();
      } else if (!(to instanceof IParagraphElement)) {
         throw new ClassCastException();
      } else {
         IParagraphElement pe = (IParagraphElement)to;
         pe.setKind(this.kind);
         if (this.fontColor == null || !deep) {
            pe.setFontColor(this.fontColor);
         } else {
            pe.setFontColor((IFontColor)this.fontColor.clone(deep));
         }

      }
   }

   /**
    * Builds a child object for any tag but keeps it only for FontColor; other tags' objects are
    * returned without being stored. Subclasses delegate the tags they don't handle to this method.
    */
   public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map param, boolean[] Cancel)
   {
      Object obj = ClassFactory.createObject(attributes, context, Cancel);
      if (tag.equals("FontColor") && obj != null) {
         this.fontColor = (IFontColor)obj;
      }

      return obj;
   }

   public void endElement(String tag, Map param)
   {
   }

   /**
    * On first read, creates a default colour whose font is set to not bold, weight 700 and size
    * 10. Paragraph.getFontColor reports this default when its first element had no colour.
    */
   public IFontColor getFontColor()
   {
      if (this.fontColor == null) {
         IFont font = null;
         this.fontColor = new FontColor();
         font = this.fontColor.getIFont();
         font.setBold(false);
         font.setWeight(700);
         font.setSize(10.0F);
      }

      return this.fontColor;
   }

   public ParagraphElementKind getKind()
   {
      return this.kind;
   }

   /**
    * Kinds are compared by numeric code, then colours through the lazy getter, which creates
    * defaults on both objects when they are missing.
    */
   public boolean hasContent(Object obj)
   {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof IParagraphElement)) {
         return false;
      } else {
         IParagraphElement other = (IParagraphElement)obj;
         if (this.kind.value() != other.getKind().value()) {
            return false;
         } else if (!CloneUtil.hasContent(this.getFontColor(), other.getFontColor())) {
            return false;
         } else {
            return true;
         }
      }
   }

   public void readElement(String tag, String value, Attributes attributes, Map param)
   {
      if (tag.equals("Kind")) {
         this.kind = ParagraphElementKind.from_string(value);
      }

   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      String className = "PriteRio.ParagraphElement";
      String shortName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      Properties header = XMLSerializationHelper.getHeaderAttributes(shortName);
      writer.writeStartElement(className, header);
      this.saveContents(writer, context);
      writer.writeEndElement(className);
   }

   public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(tag, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   /**
    * Writes the raw colour field, so an element whose colour was never read or set passes null to
    * the writer rather than the 10-point default.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeEnumElement("Kind", this.kind, (Properties)null);
      writer.writeObjectElement((IXMLSerializable)this.fontColor, "FontColor", context);
   }

   public void setFontColor(IFontColor fontColor)
   {
      this.fontColor = fontColor;
   }

   /**
    * Rejecting null keeps kind non-null for the value() call in hasContent and for saving.
    */
   public void setKind(ParagraphElementKind kind)
   {
      if (kind == null) {
         throw new IllegalArgumentException();
      } else {
         this.kind = kind;
      }
   }

   public void startElement(String tag, Map param, Attributes attributes)
   {
   }
}

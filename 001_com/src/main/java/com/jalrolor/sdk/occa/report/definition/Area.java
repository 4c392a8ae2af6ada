/*
 * Holds one report area (a name, a kind, its sections and its format) and reads and writes it as
 * XML. Parsing goes through createMember for the nested Sections and Format objects and through
 * readElement for the text values. pairType carries the AreaPairType value until AreaType arrives.
 * Writing runs through saveContents, either inside a standalone root element or as a named element
 * that registers the object's id in the context. Sections and format are created lazily by their
 * getters, so copyTo and hasContent can give this object defaults when they were unset.
 */
package com.jalrolor.sdk.occa.report.definition;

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
import java.util.Properties;

import org.xml.sax.Attributes;

public class Area implements IArea, IClone, IXMLSerializable {
   private Sections sections = null;
   private IAreaFormat format = null;
   private String name = null;
   private AreaSectionKind kind;
   /**
    * Holds the AreaPairType text only between that element and AreaType. readElement clears it
    * once the kind is decoded.
    */
   private String pairType;

   public Area(IArea source) {
      this.kind = AreaSectionKind.invalid;
      this.pairType = null;
      source.copyTo(this, true);
   }

   public Area() {
      this.kind = AreaSectionKind.invalid;
      this.pairType = null;
   }

   public Object clone(boolean deep) {
      Area copy = new Area();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Name and kind are copied as values. With deep set, sections and format are cloned; otherwise
    * the target receives the same instances. Going through the getters means a missing sections or
    * format is first created here rather than passed on as null.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IArea)) {
         throw new ClassCastException();
      } else {
         IArea area = (IArea)target;
         area.setName(this.name);
         area.setKind(this.kind);
         if (deep) {
            area.setSections((Sections)this.getSections().clone(deep));
            area.setFormat((IAreaFormat)this.getFormat().clone(deep));
         } else {
            area.setSections(this.getSections());
            area.setFormat(this.getFormat());
         }

      }
   }

   /**
    * The member is created from the attributes for any element name, but it is only kept when the
    * name is Sections or Format. It is returned in every case.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = ClassFactory.createObject(attributes, context, created);
      if (elementName.equals("Sections")) {
         if (member != null) {
            this.sections = (Sections)member;
         }
      } else if (elementName.equals("Format") && member != null) {
         this.format = (IAreaFormat)member;
      }

      return member;
   }

   public void endElement(String elementName, Map map) {
   }

   public IAreaFormat getFormat() {
      if (this.format == null) {
         this.format = new AreaFormat();
      }

      return this.format;
   }

   public AreaSectionKind getKind() {
      return this.kind;
   }

   public String getName() {
      return this.name;
   }

   public Sections getSections() {
      if (this.sections == null) {
         this.sections = new Sections();
      }

      return this.sections;
   }

   /**
    * Kinds are compared by identity, which works because AreaSectionKind values are singletons.
    * Names match ignoring case, so "Detail" and "detail" count as equal. Both sides' getters are
    * used, so comparing lazily creates empty sections and format on either area.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IArea)) {
         return false;
      } else {
         IArea area = (IArea)other;
         if (this.kind != area.getKind()) {
            return false;
         } else if (!CloneUtil.equalStringsIgnoreCase(this.name, area.getName())) {
            return false;
         } else if (!CloneUtil.hasContent(this.getSections(), area.getSections())) {
            return false;
         } else {
            return CloneUtil.hasContent(this.getFormat(), area.getFormat());
         }
      }
   }

   /**
    * AreaPairType must be read before AreaType. The helper combines both into a kind and then
    * pairType is reset, so an AreaType with no preceding pair type is decoded with null.
    */
   public void readElement(String elementName, String value, Attributes attributes, Map map) {
      if (elementName.equals("Name")) {
         this.name = value;
      } else if (elementName.equals("AreaPairType")) {
         this.pairType = value;
      } else if (elementName.equals("AreaType")) {
         this.kind = XMLSerializationHelper.readAreaSectionKind(this.pairType, value, attributes);
         this.pairType = null;
      }

   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.Area", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.Area");
   }

   /**
    * The object id comes from the context and is recorded there against this area before writing.
    * It is emitted as the id attribute, together with an xsi:type naming the runtime class.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      Properties properties = new Properties();
      properties.setProperty("xsi:type", XMLConverter.getXMLFromClassName(this.getClass().getName()));
      int objectId = context.getObjectID(this);
      context.setObject(objectId, this);
      properties.setProperty("id", String.valueOf(objectId));
      properties.setProperty("xmlns:crs", "urn:crystal-reports:schemas");
      writer.writeStartElement(elementName, properties);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Reads the fields directly rather than through the getters, so an unset sections or format is
    * handed to the writer as null instead of being created.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      IXMLSerializable member = this.sections;
      writer.writeObjectElement(member, "Sections", context);
      writer.writeTextElement("Name", this.name, (Properties)null);
      XMLSerializationHelper.writeAreaSectionKind(writer, this.kind, context);
      member = (IXMLSerializable)this.format;
      writer.writeObjectElement(member, "Format", context);
   }

   public void setFormat(IAreaFormat format) {
      this.format = format;
   }

   /**
    * Null is rejected, so kind only ever holds one of the AreaSectionKind constants.
    */
   public void setKind(AreaSectionKind kind) {
      if (kind == null) {
         throw new IllegalArgumentException();
      } else {
         this.kind = kind;
      }
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setSections(Sections sections) {
      this.sections = sections;
   }

   public void startElement(String elementName, Map map, Attributes attributes) {
   }
}

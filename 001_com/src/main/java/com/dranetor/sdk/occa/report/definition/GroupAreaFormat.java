/*
 * Extends area formatting with two group flags, repeat group header and keep group together, both
 * false by default. It carries the flags through cloning, copying, value comparison and XML.
 * Setters route writes through controllableMixin.makeChange. copyTo writes through the target's
 * setters, and readElement assigns the fields directly. saveContents writes the flags under the
 * same element names readElement looks for, so a saved object reads back with the same values.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class GroupAreaFormat extends AreaFormat implements IGroupAreaFormat, IClone {
   private boolean enableRepeatGroupHeader = false;
   private boolean enableKeepGroupTogether = false;

   /**
    * Copy constructor: the source pushes its state into this new instance through its own copyTo
    * with flag true.
    */
   public GroupAreaFormat(IGroupAreaFormat format) {
      format.copyTo(this, true);
   }

   public GroupAreaFormat() {
   }

   /**
    * Builds a default instance and copies into it, passing flag through to the inherited copy.
    */
   public Object clone(boolean flag) {
      GroupAreaFormat result = new GroupAreaFormat();
      this.copyTo(result, flag);
      return result;
   }

   /**
    * The superclass copy runs before the type check, so a target that is not an IGroupAreaFormat
    * receives the inherited state and then gets a ClassCastException.
    */
   public void copyTo(Object obj, boolean flag) {
      super.copyTo(obj, flag);
      if (!(obj instanceof IGroupAreaFormat)) {
         throw new ClassCastException();
      } else {
         IGroupAreaFormat group = (IGroupAreaFormat)obj;
         group.setEnableRepeatGroupHeader(this.enableRepeatGroupHeader);
         group.setEnableKeepGroupTogether(this.enableKeepGroupTogether);
      }
   }

   /**
    * Adds no members of its own and delegates every name.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map surrogateSFIDMap, boolean[] shouldIgnoreCloseTag) {
      return super.createMember(name, attributes, xmlSerializationContext, surrogateSFIDMap, shouldIgnoreCloseTag);
   }

   public void endElement(String name, Map map) {
   }

   public boolean getEnableKeepGroupTogether() {
      return this.enableKeepGroupTogether;
   }

   public boolean getEnableRepeatGroupHeader() {
      return this.enableRepeatGroupHeader;
   }

   /**
    * Returns false for null or another type. Otherwise the inherited content and both flags must
    * match.
    */
   public boolean hasContent(Object obj) {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof IGroupAreaFormat)) {
         return false;
      } else {
         IGroupAreaFormat group = (IGroupAreaFormat)obj;
         if (!super.hasContent(obj)) {
            return false;
         } else if (this.enableRepeatGroupHeader != group.getEnableRepeatGroupHeader()) {
            return false;
         } else {
            return this.enableKeepGroupTogether == group.getEnableKeepGroupTogether();
         }
      }
   }

   /**
    * Both flags are parsed with XMLConverter.getBooleanValue. Other names are left alone, since
    * the superclass has already seen them.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      super.readElement(name, value, attributes, map);
      if (name.equals("RepeatGroupHeader")) {
         this.enableRepeatGroupHeader = XMLConverter.getBooleanValue(value);
      } else if (name.equals("KeepGroupTogether")) {
         this.enableKeepGroupTogether = XMLConverter.getBooleanValue(value);
      }

   }

   /**
    * The root element name is fixed, and the header attributes are derived from the runtime class
    * name.
    */
   public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartElement("PriteRio.GroupAreaFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement("PriteRio.GroupAreaFormat");
   }

   public void save(XMLWriter xmlWriter, String name, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartObjectElement(name, "2", this, xmlSerializationContext);
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(name);
   }

   /**
    * Inherited contents come first, then RepeatGroupHeader and KeepGroupTogether.
    */
   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      super.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeBooleanElement("RepeatGroupHeader", this.enableRepeatGroupHeader, (java.util.Properties)null);
      xmlWriter.writeBooleanElement("KeepGroupTogether", this.enableKeepGroupTogether, (java.util.Properties)null);
   }

   /**
    * The assignment runs inside an IChange handed to makeChange, the same pattern the other setter
    * uses.
    */
   public void setEnableKeepGroupTogether(final boolean enable) {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            GroupAreaFormat.this.enableKeepGroupTogether = enable;
         }
      });
   }

   public void setEnableRepeatGroupHeader(final boolean enable) {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            GroupAreaFormat.this.enableRepeatGroupHeader = enable;
         }
      });
   }

   public void startElement(String name, Map map, Attributes attributes) {
   }
}

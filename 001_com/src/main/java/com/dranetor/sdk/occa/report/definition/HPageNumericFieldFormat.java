/*
 * Extends numeric field formatting with a suppress flag and optional prefix and suffix strings. It
 * carries them through cloning, copying, value comparison and XML. The setters here assign fields
 * directly, with no change mixin involved. The prefix and suffix start as null, and both
 * comparison and XML output allow them to stay null.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class HPageNumericFieldFormat extends NumericFieldFormat implements IHPageNumericFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions {
   private boolean suppressIfNoHPage = false;
   private String hPagePrefix = null;
   private String hPageSuffix = null;

   public HPageNumericFieldFormat() {
   }

   /**
    * Copy constructor: the source fills this new instance through its own copyTo with flag true.
    */
   public HPageNumericFieldFormat(IHPageNumericFieldFormat format) {
      format.copyTo(this, true);
   }

   /**
    * Inherited state is copied before the type check, so a wrong target is partly written before
    * the ClassCastException. The prefix and suffix strings are assigned by reference.
    */
   public void copyTo(Object obj, boolean flag) {
      super.copyTo(obj, flag);
      if (!(obj instanceof IHPageNumericFieldFormat)) {
         throw new ClassCastException();
      } else {
         IHPageNumericFieldFormat format = (IHPageNumericFieldFormat)obj;
         format.setSuppressIfNoHPage(this.suppressIfNoHPage);
         format.setHPagePrefix(this.hPagePrefix);
         format.setHPageSuffix(this.hPageSuffix);
      }
   }

   public boolean getSuppressIfNoHPage() {
      return this.suppressIfNoHPage;
   }

   public String getHPagePrefix() {
      return this.hPagePrefix;
   }

   public String getHPageSuffix() {
      return this.hPageSuffix;
   }

   /**
    * Creates a default instance and copies into it, passing flag through to the superclass copy.
    */
   public Object clone(boolean flag) {
      HPageNumericFieldFormat result = new HPageNumericFieldFormat();
      this.copyTo(result, flag);
      return result;
   }

   /**
    * A null argument fails the instanceof test and yields false. Otherwise the inherited content
    * and the flag must match, and the prefix and suffix are compared with CloneUtil.equalStrings.
    */
   public boolean hasContent(Object obj) {
      if (!(obj instanceof IHPageNumericFieldFormat)) {
         return false;
      } else if (!super.hasContent(obj)) {
         return false;
      } else {
         IHPageNumericFieldFormat format = (IHPageNumericFieldFormat)obj;
         if (this.suppressIfNoHPage != format.getSuppressIfNoHPage()) {
            return false;
         } else if (!CloneUtil.equalStrings(this.hPagePrefix, format.getHPagePrefix())) {
            return false;
         } else {
            return CloneUtil.equalStrings(this.hPageSuffix, format.getHPageSuffix());
         }
      }
   }

   /**
    * A plain field assignment with no change notification. The two setters below work the same
    * way.
    */
   public void setSuppressIfNoHPage(final boolean suppress) {
      this.suppressIfNoHPage = suppress;
   }

   public void setHPagePrefix(final String prefix) {
      this.hPagePrefix = prefix;
   }

   public void setHPageSuffix(final String suffix) {
      this.hPageSuffix = suffix;
   }

   /**
    * The flag is parsed as a boolean. HPagePrefix and HPageSuffix take the raw element text
    * unconverted.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      super.readElement(name, value, attributes, map);
      if (name.equals("SuppressIfNoHPage")) {
         this.suppressIfNoHPage = XMLConverter.getBooleanValue(value);
      } else if (name.equals("HPagePrefix")) {
         this.hPagePrefix = value;
      } else if (name.equals("HPageSuffix")) {
         this.hPageSuffix = value;
      }

   }

   public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartElement("PriteRio.HPageNumericFieldFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement("PriteRio.HPageNumericFieldFormat");
   }

   public void save(XMLWriter xmlWriter, String name, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartObjectElement(name, "2", this, xmlSerializationContext);
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(name);
   }

   /**
    * Written in order: inherited contents, SuppressIfNoHPage, HPagePrefix, HPageSuffix. The prefix
    * and suffix are passed as they are, possibly null.
    */
   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      super.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeBooleanElement("SuppressIfNoHPage", this.suppressIfNoHPage, (java.util.Properties)null);
      xmlWriter.writeTextElement("HPagePrefix", this.hPagePrefix, (java.util.Properties)null);
      xmlWriter.writeTextElement("HPageSuffix", this.hPageSuffix, (java.util.Properties)null);
   }
}

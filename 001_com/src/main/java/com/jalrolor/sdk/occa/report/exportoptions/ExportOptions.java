/*
 * Pairs a chosen export format with that format's own options object and a use-default flag. The
 * format options are held as a plain Object: copyTo shares or clones it depending on deep,
 * hasContent hands it to CloneUtil.hasContent, and XML reading and writing treat it as a nested
 * member under the ExportOptions element name. The use-default flag is copied and compared only
 * when the other object is this concrete class.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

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

public class ExportOptions implements IExportOptions, IClone, IXMLSerializable {
   /**
    * Starts as PDF in both constructors, and the setter refuses null.
    */
   private ReportExportFormat exportFormatType;
   /**
    * Null means no format options; a deep copy needs an IClone here and saving casts it to
    * IXMLSerializable.
    */
   private Object formatOptions;
   private boolean useDefault;
   private static final String CRYSTAL_EXPORT_OPTIONS_ELEMENT = "PriteRio.ExportOptions";
   private static final String EXPORT_FORMAT_ELEMENT = "ExportFormat";
   private static final String USE_DEFAULT_ELEMENT = "UseDefault";
   private static final String EXPORT_OPTIONS_ELEMENT = "ExportOptions";

   /**
    * The PDF, null and false defaults are set first, then the source's copyTo fills this object; a
    * null argument throws NullPointerException.
    */
   public ExportOptions(IExportOptions options) {
      this.exportFormatType = ReportExportFormat.PDF;
      this.formatOptions = null;
      this.useDefault = false;
      options.copyTo(this, true);
   }

   public ExportOptions() {
      this.exportFormatType = ReportExportFormat.PDF;
      this.formatOptions = null;
      this.useDefault = false;
   }

   public Object clone(boolean deep) {
      ExportOptions copy = new ExportOptions();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * The format type goes through the target's setter, so a null type is rejected there. With deep
    * true and non-null options, the target gets a new object from IClone.clone(deep), and an
    * options object that is not an IClone throws ClassCastException. Otherwise the same reference
    * is shared, so changes made through either side show in both.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IExportOptions)) {
         throw new ClassCastException();
      } else {
         IExportOptions options = (IExportOptions)target;
         options.setExportFormatType(this.exportFormatType);
         if (options instanceof ExportOptions) {
            ((ExportOptions)options).setUseDefault(this.useDefault);
         }

         if (this.formatOptions != null && deep) {
            options.setFormatOptions(((IClone)this.formatOptions).clone(deep));
         } else {
            options.setFormatOptions(this.formatOptions);
         }

      }
   }

   public ReportExportFormat getExportFormatType() {
      return this.exportFormatType;
   }

   public Object getFormatOptions() {
      return this.formatOptions;
   }

   /**
    * Compares the format type by reference, compares useDefault only when other is an
    * ExportOptions, and leaves the format options to CloneUtil.hasContent.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IExportOptions)) {
         return false;
      } else {
         IExportOptions options = (IExportOptions)other;
         if (this.exportFormatType != options.getExportFormatType()) {
            return false;
         } else {
            if (options instanceof ExportOptions) {
               ExportOptions exportOptions = (ExportOptions)options;
               if (this.useDefault != exportOptions.getUseDefault()) {
                  return false;
               }
            }

            return CloneUtil.hasContent(this.formatOptions, options.getFormatOptions());
         }
      }
   }

   public void setExportFormatType(ReportExportFormat exportFormatType) {
      if (exportFormatType == null) {
         throw new IllegalArgumentException();
      } else {
         this.exportFormatType = exportFormatType;
      }
   }

   public void setFormatOptions(Object formatOptions) {
      this.formatOptions = formatOptions;
   }

   public boolean getUseDefault() {
      return this.useDefault;
   }

   public void setUseDefault(boolean useDefault) {
      this.useDefault = useDefault;
   }

   /**
    * ClassFactory.createObject builds a member from the attributes for any name, but only a child
    * named ExportOptions becomes formatOptions; the created object is returned either way.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = ClassFactory.createObject(attributes, context, created);
      if (name.equals("ExportOptions")) {
         this.formatOptions = member;
      }

      return member;
   }

   public void startElement(String name, Map map, Attributes attributes) {
   }

   public void endElement(String name, Map map) {
   }

   /**
    * Format text is turned back into a constant by ReportExportFormat.from_string; names other
    * than these two are ignored.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      if (name.equals("ExportFormat")) {
         this.exportFormatType = ReportExportFormat.from_string(value);
      } else if (name.equals("UseDefault")) {
         this.useDefault = XMLConverter.getBooleanValue(value);
      }

   }

   /**
    * Writes a fixed element name, while the header attributes come from the class-derived name.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.ExportOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.ExportOptions");
   }

   public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(name, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(name);
   }

   /**
    * The format is written as its toString text, which readElement passes to from_string. The
    * options go out as a nested element named ExportOptions, the name createMember checks.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeTextElement("ExportFormat", this.exportFormatType.toString(), null);
      writer.writeBooleanElement("UseDefault", this.useDefault, null);
      writer.writeObjectElement((IXMLSerializable)this.formatOptions, "ExportOptions", context);
   }
}

/*
 * Holds the settings for character-separated text export: a delimiter string, a separator string,
 * two flags for keeping number and date formatting, an export mode, and section options for report
 * and group sections. The constructors give every option a default, the copy constructor then lets
 * a source overwrite them through copyTo, and clone fills a fresh default instance the same way.
 * saveContents writes the seven values as XML elements and readElement reads them back by element
 * name, while the two save overloads decide the enclosing element. hasContent compares two option
 * sets value by value.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CharacterSeparatedValuesExportFormatOptions implements ICharacterSeparatedValuesExportFormatOptions, IClone, IXMLSerializable {
   /**
    * Defaults to a single double-quote character.
    */
   private String m_Delimiter = "\"";
   /**
    * Defaults to a single comma.
    */
   private String m_Separator = ",";
   /**
    * Both formatting flags default to true.
    */
   private boolean m_PreserveNumberFormatting = true;
   private boolean m_PreserveDateFormatting = true;
   /**
    * The three enum fields have no initializer. Every constructor assigns them, to standardMode
    * and export, before anything else runs.
    */
   private ICharacterSeparatedValuesExportFormatOptions.ExportMode m_exportMode;
   private ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption m_reportSectionsOption;
   private ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption m_groupSectionsOption;
   /**
    * Each XML_TAG_ constant holds one of the seven element names that saveContents writes and
    * readElement matches.
    */
   private static final String XML_TAG_DEL = "Delimiter";
   private static final String XML_TAG_SEP = "Separator";
   private static final String XML_TAG_NUMBERFORMAT = "PreserveNumberFormatting";
   private static final String XML_TAG_DATEFORMAT = "PreserveDateFormatting";
   private static final String XML_TAG_EXPORTMODE = "ExportMode";
   private static final String XML_TAG_REPORTSECTIONSOPTION = "ReportSectionsOption";
   private static final String XML_TAG_GROUPSECTIONSOPTION = "GroupSectionsOption";

   public CharacterSeparatedValuesExportFormatOptions() {
      this.m_exportMode = ICharacterSeparatedValuesExportFormatOptions.ExportMode.standardMode;
      this.m_reportSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export;
      this.m_groupSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export;
   }

   /**
    * The defaults are assigned before source.copyTo runs, so any option the source's copyTo does
    * not set keeps its default value.
    */
   public CharacterSeparatedValuesExportFormatOptions(ICharacterSeparatedValuesExportFormatOptions source) {
      this.m_exportMode = ICharacterSeparatedValuesExportFormatOptions.ExportMode.standardMode;
      this.m_reportSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export;
      this.m_groupSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export;
      source.copyTo(this, true);
   }

   public void setDelimiter(String delimiter) {
      this.m_Delimiter = delimiter;
   }

   public String getDelimiter() {
      return this.m_Delimiter;
   }

   public void setSeparator(String separator) {
      this.m_Separator = separator;
   }

   public String getSeparator() {
      return this.m_Separator;
   }

   public void setPreserveNumberFormatting(boolean preserveNumberFormatting) {
      this.m_PreserveNumberFormatting = preserveNumberFormatting;
   }

   public boolean getPreserveNumberFormatting() {
      return this.m_PreserveNumberFormatting;
   }

   public void setPreserveDateFormatting(boolean preserveDateFormatting) {
      this.m_PreserveDateFormatting = preserveDateFormatting;
   }

   public boolean getPreserveDateFormatting() {
      return this.m_PreserveDateFormatting;
   }

   public ICharacterSeparatedValuesExportFormatOptions.ExportMode getExportMode() {
      return this.m_exportMode;
   }

   public void setExportMode(ICharacterSeparatedValuesExportFormatOptions.ExportMode exportMode) {
      this.m_exportMode = exportMode;
   }

   public ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption getReportSectionsOption() {
      return this.m_reportSectionsOption;
   }

   public void setReportSectionsOption(ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption reportSectionsOption) {
      this.m_reportSectionsOption = reportSectionsOption;
   }

   public ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption getGroupSectionsOption() {
      return this.m_groupSectionsOption;
   }

   public void setGroupSectionsOption(ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption groupSectionsOption) {
      this.m_groupSectionsOption = groupSectionsOption;
   }

   /**
    * The copy starts from a default-constructed instance and copyTo then overwrites all seven
    * options. Its type is always this exact class.
    */
   public Object clone(boolean deep) {
      ICharacterSeparatedValuesExportFormatOptions copy = new CharacterSeparatedValuesExportFormatOptions();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * A null target throws NullPointerException and a target that is not an
    * ICharacterSeparatedValuesExportFormatOptions throws ClassCastException. Otherwise the seven
    * options pass through the target's setters in field order.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof ICharacterSeparatedValuesExportFormatOptions)) {
         throw new ClassCastException();
      } else {
         ICharacterSeparatedValuesExportFormatOptions options = (ICharacterSeparatedValuesExportFormatOptions)target;
         options.setDelimiter(this.m_Delimiter);
         options.setSeparator(this.m_Separator);
         options.setPreserveNumberFormatting(this.m_PreserveNumberFormatting);
         options.setPreserveDateFormatting(this.m_PreserveDateFormatting);
         options.setExportMode(this.m_exportMode);
         options.setReportSectionsOption(this.m_reportSectionsOption);
         options.setGroupSectionsOption(this.m_groupSectionsOption);
      }
   }

   /**
    * Returns null because these options have no child objects; every value arrives as element text
    * through readElement.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map objects, boolean[] created) {
      return null;
   }

   public void startElement(String elementName, Map objects, Attributes attributes) {
   }

   public void endElement(String elementName, Map objects) {
   }

   /**
    * Names are matched exactly and unknown elements are ignored, so an option missing from the XML
    * keeps its constructor default. The booleans are parsed through XMLConverter.getBooleanValue
    * and the enums through each enum's from_string.
    */
   public void readElement(String elementName, String value, Attributes attributes, Map objects) {
      if (elementName.equals("Delimiter")) {
         this.m_Delimiter = value;
      } else if (elementName.equals("Separator")) {
         this.m_Separator = value;
      } else if (elementName.equals("PreserveNumberFormatting")) {
         this.m_PreserveNumberFormatting = XMLConverter.getBooleanValue(value);
      } else if (elementName.equals("PreserveDateFormatting")) {
         this.m_PreserveDateFormatting = XMLConverter.getBooleanValue(value);
      } else if (elementName.equals("ExportMode")) {
         this.m_exportMode = ICharacterSeparatedValuesExportFormatOptions.ExportMode.from_string(value);
      } else if (elementName.equals("ReportSectionsOption")) {
         this.m_reportSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.from_string(value);
      } else if (elementName.equals("GroupSectionsOption")) {
         this.m_groupSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.from_string(value);
      }

   }

   /**
    * Nested form: the caller names the element, and this object and the fixed "2" go to
    * writeStartObjectElement.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Here the root element name is derived from the runtime class name and used for the start tag,
    * the header attributes and the end tag alike. A subclass therefore writes under its own
    * converted name instead of a fixed string.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String xmlName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      writer.writeStartElement(xmlName, XMLSerializationHelper.getHeaderAttributes(xmlName));
      this.saveContents(writer, context);
      writer.writeEndElement(xmlName);
   }

   /**
    * Element order follows the field order. Enums go through writeEnumElement so that each
    * from_string call in readElement can turn the text back into a value.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeTextElement("Delimiter", this.m_Delimiter, null);
      writer.writeTextElement("Separator", this.m_Separator, null);
      writer.writeBooleanElement("PreserveNumberFormatting", this.m_PreserveNumberFormatting, null);
      writer.writeBooleanElement("PreserveDateFormatting", this.m_PreserveDateFormatting, null);
      writer.writeEnumElement("ExportMode", this.m_exportMode, null);
      writer.writeEnumElement("ReportSectionsOption", this.m_reportSectionsOption, null);
      writer.writeEnumElement("GroupSectionsOption", this.m_groupSectionsOption, null);
   }

   /**
    * Returns false for null or for a non-matching type. Otherwise the delimiter and separator are
    * compared with String.equals, the flags directly, and the three enums by their value()
    * numbers. It calls methods on this object's delimiter, separator and enums and on the other's
    * enum getters, so all of these must be non-null here. Example: two default-constructed
    * instances agree on "\"", ",", true, true and the default enum values, so the result is true.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof ICharacterSeparatedValuesExportFormatOptions)) {
         return false;
      } else {
         ICharacterSeparatedValuesExportFormatOptions options = (ICharacterSeparatedValuesExportFormatOptions)other;
         if (!this.m_Delimiter.equals(options.getDelimiter())) {
            return false;
         } else if (!this.m_Separator.equals(options.getSeparator())) {
            return false;
         } else if (this.m_PreserveDateFormatting != options.getPreserveDateFormatting()) {
            return false;
         } else if (this.m_PreserveNumberFormatting != options.getPreserveNumberFormatting()) {
            return false;
         } else if (this.m_exportMode.value() != options.getExportMode().value()) {
            return false;
         } else if (this.m_reportSectionsOption.value() != options.getReportSectionsOption().value()) {
            return false;
         } else {
            return this.m_groupSectionsOption.value() == options.getGroupSectionsOption().value();
         }
      }
   }
}

/*
 * Holds the options for a character-separated-values export (quote delimiter, field separator, two
 * formatting flags and three enum choices) and converts them to and from XML. The constructors
 * establish the defaults, and copyTo copies values through the target's setters; the copy
 * constructor and clone both rely on it. saveContents writes one element per option, and both save
 * overloads wrap it. readElement maps those same element names back onto the fields. hasContent
 * compares every option with another instance and stops at the first difference.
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
import java.util.Objects;

import org.xml.sax.Attributes;

public class CharacterSeparatedValuesExportFormatOptions implements ICharacterSeparatedValuesExportFormatOptions, IClone, IXMLSerializable {
    /**
     * The defaults are a double-quote character as delimiter and a comma as separator, with both
     * preserve-formatting flags on.
     */
    private String delimiter = "\"";
    private String separator = ",";
    private boolean preserveNumberFormatting = true;
    private boolean preserveDateFormatting = true;
    /**
     * The three enum options get their defaults in each constructor rather than here, so a changed
     * default must be edited in both constructors.
     */
    private ICharacterSeparatedValuesExportFormatOptions.ExportMode exportMode;
    private ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption reportSectionsOption;
    private ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption groupSectionsOption;
    private static final String delimiterKey = "Delimiter";
    private static final String separatorKey = "Separator";
    private static final String preserveNumberFormattingKey = "PreserveNumberFormatting";
    private static final String preserveDateFormattingKey = "PreserveDateFormatting";
    private static final String exportModeKey = "ExportMode";
    private static final String reportSectionsOptionKey = "ReportSectionsOption";
    private static final String groupSectionsOptionKey = "GroupSectionsOption";

    public CharacterSeparatedValuesExportFormatOptions() {
        this.exportMode = ICharacterSeparatedValuesExportFormatOptions.ExportMode.standardMode;
        this.reportSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export;
        this.groupSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export;
    }

    /**
     * Sets the enum defaults first, so any field the source's copyTo does not assign keeps a valid
     * value. The source then copies itself into this new object.
     */
    public CharacterSeparatedValuesExportFormatOptions(ICharacterSeparatedValuesExportFormatOptions options) {
        this.exportMode = ICharacterSeparatedValuesExportFormatOptions.ExportMode.standardMode;
        this.reportSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export;
        this.groupSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export;
        options.copyTo(this, true);
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getDelimiter() {
        return this.delimiter;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String getSeparator() {
        return this.separator;
    }

    public void setPreserveNumberFormatting(boolean preserveNumberFormatting) {
        this.preserveNumberFormatting = preserveNumberFormatting;
    }

    public boolean getPreserveNumberFormatting() {
        return this.preserveNumberFormatting;
    }

    public void setPreserveDateFormatting(boolean preserveDateFormatting) {
        this.preserveDateFormatting = preserveDateFormatting;
    }

    public boolean getPreserveDateFormatting() {
        return this.preserveDateFormatting;
    }

    public ICharacterSeparatedValuesExportFormatOptions.ExportMode getExportMode() {
        return this.exportMode;
    }

    public void setExportMode(ICharacterSeparatedValuesExportFormatOptions.ExportMode exportMode) {
        this.exportMode = exportMode;
    }

    public ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption getReportSectionsOption() {
        return this.reportSectionsOption;
    }

    public void setReportSectionsOption(ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption reportSectionsOption) {
        this.reportSectionsOption = reportSectionsOption;
    }

    public ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption getGroupSectionsOption() {
        return this.groupSectionsOption;
    }

    public void setGroupSectionsOption(ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption groupSectionsOption) {
        this.groupSectionsOption = groupSectionsOption;
    }

    /**
     * Starts from a default instance and overwrites all seven options through copyTo, so the clone
     * never depends on the defaults.
     */
    public Object clone(boolean deep) {
        CharacterSeparatedValuesExportFormatOptions options = new CharacterSeparatedValuesExportFormatOptions();
        this.copyTo(options, deep);
        return options;
    }

    /**
     * Accepts any implementation of the options interface, because only its setters are used. A
     * null target raises NullPointerException and an object of another type raises
     * ClassCastException. The order of the setter calls carries no meaning; each call sets one
     * independent option.
     */
    public void copyTo(Object target, boolean deep) {
        if (target == null) {
            throw new NullPointerException();
        } else if (!(target instanceof ICharacterSeparatedValuesExportFormatOptions)) {
            throw new ClassCastException();
        } else {
            ICharacterSeparatedValuesExportFormatOptions options = (ICharacterSeparatedValuesExportFormatOptions)target;
            options.setDelimiter(this.delimiter);
            options.setSeparator(this.separator);
            options.setPreserveNumberFormatting(this.preserveNumberFormatting);
            options.setPreserveDateFormatting(this.preserveDateFormatting);
            options.setExportMode(this.exportMode);
            options.setReportSectionsOption(this.reportSectionsOption);
            options.setGroupSectionsOption(this.groupSectionsOption);
        }
    }

    /**
     * Returns false for null or a foreign type instead of throwing. It then checks the two
     * strings, the two flags and the three enums in turn, returning false at the first mismatch.
     * For example, two default instances where one has separator ";" fail at the separator check.
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof ICharacterSeparatedValuesExportFormatOptions)) {
            return false;
        } else {
            ICharacterSeparatedValuesExportFormatOptions options = (ICharacterSeparatedValuesExportFormatOptions)other;
            // A null delimiter equals only a null delimiter; setDelimiter and
            // readElement both accept null. The same holds for the separator below.
            if (!Objects.equals(this.delimiter, options.getDelimiter())) {
                return false;
            } else if (!Objects.equals(this.separator, options.getSeparator())) {
                return false;
            } else if (this.preserveDateFormatting != options.getPreserveDateFormatting()) {
                return false;
            } else if (this.preserveNumberFormatting != options.getPreserveNumberFormatting()) {
                return false;
            } else if (this.exportMode.value() != options.getExportMode().value()) {
                return false;
            } else if (this.reportSectionsOption.value() != options.getReportSectionsOption().value()) {
                return false;
            } else {
                return this.groupSectionsOption.value() == options.getGroupSectionsOption().value();
            }
        }
    }

    public void startElement(String name, Map objects, Attributes attributes) {
    }

    /**
     * Each name here must equal the one saveContents writes, or that option falls back to its
     * default after a round trip. Unrecognised elements are ignored.
     */
    public void readElement(String name, String value, Attributes attributes, Map objects) {
        if (name.equals("Delimiter")) {
            this.delimiter = value;
        } else if (name.equals("Separator")) {
            this.separator = value;
        } else if (name.equals("PreserveNumberFormatting")) {
            this.preserveNumberFormatting = XMLConverter.getBooleanValue(value);
        } else if (name.equals("PreserveDateFormatting")) {
            this.preserveDateFormatting = XMLConverter.getBooleanValue(value);
        } else if (name.equals("ExportMode")) {
            // Enum text is turned back into a constant by from_string, the counterpart of the
            // writeEnumElement calls in saveContents.
            this.exportMode = ICharacterSeparatedValuesExportFormatOptions.ExportMode.from_string(value);
        } else if (name.equals("ReportSectionsOption")) {
            this.reportSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.from_string(value);
        } else if (name.equals("GroupSectionsOption")) {
            this.groupSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.from_string(value);
        }

    }

    /**
     * The options are all flat elements, so no child object is ever created and the start and end
     * callbacks stay empty.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map objects, boolean[] createdByThis) {
        return null;
    }

    public void endElement(String name, Map objects) {
    }

    /**
     * Uses the XML form of the runtime class name both as the element name and as the source of
     * its header attributes.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        String xmlFromClassName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement(xmlFromClassName, XMLSerializationHelper.getHeaderAttributes(xmlFromClassName));
        this.saveContents(writer, context);
        writer.writeEndElement(xmlFromClassName);
    }

    /**
     * Writes under the caller's element name, passing version "2" to writeStartObjectElement.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
        String version = "2";
        writer.writeStartObjectElement(elementName, version, this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes text elements for the two strings, boolean elements for the flags and enum elements
     * for the three modes, in that order.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeTextElement("Delimiter", this.delimiter, null);
        writer.writeTextElement("Separator", this.separator, null);
        writer.writeBooleanElement("PreserveNumberFormatting", this.preserveNumberFormatting, null);
        writer.writeBooleanElement("PreserveDateFormatting", this.preserveDateFormatting, null);
        writer.writeEnumElement("ExportMode", this.exportMode, null);
        writer.writeEnumElement("ReportSectionsOption", this.reportSectionsOption, null);
        writer.writeEnumElement("GroupSectionsOption", this.groupSectionsOption, null);
    }
}

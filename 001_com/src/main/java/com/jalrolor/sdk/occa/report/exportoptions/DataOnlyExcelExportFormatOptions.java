/*
 * Holds the settings for a data-only spreadsheet export: column width handling, the base area and
 * group number, and eight on/off switches for headers, images, layout and outlines. Defaults come
 * partly from field initializers and partly from the constructors. copyTo then moves all twelve
 * values through the target's setters and is the base of both the copy constructor and clone.
 * saveContents writes one XML element per setting, both save overloads wrap it, and readElement
 * reads them back by name. hasContent compares the twelve values in sequence and reports whether
 * another instance matches.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DataOnlyExcelExportFormatOptions implements IDataOnlyExcelExportFormatOptions, IClone, IXMLSerializable {
    /**
     * These three defaults come from initializers and are set before either constructor body runs,
     * so both constructors share them without repeating them.
     */
    private boolean exportObjectFormatting = false;
    private boolean useConstantColWidth = false;
    /**
     * The column width defaults to 720. It is written and read as a plain int, and no unit or
     * range is applied in this class.
     */
    private int constantColWidth = 720;
    /**
     * The remaining nine fields get their defaults in the constructors; both constructors assign
     * the same values, so a changed default must be edited in both.
     */
    private AreaSectionKind baseAreaType;
    private int baseAreaGroupNumber;
    private boolean exportPageHeaderAndFooter;
    private boolean exportImages;
    private boolean maintainRelativeObjectPosition;
    private boolean useWorksheetFunctionsForSummaries;
    private boolean maintainColumnAlignment;
    private boolean simplifyPageHeaders;
    private boolean showGroupOutlines;
    private static final String exportObjectFormattingKey = "ExportObjectFormatting";
    private static final String useConstantColWidthKey = "UseConstantColWidth";
    private static final String constantColWidthKey = "ConstantColWidth";
    private static final String baseAreaTypeKey = "BaseAreaType";
    private static final String baseAreaGroupNumberKey = "BaseAreaGroupNumber";
    private static final String exportPageHeaderAndFooterKey = "ExportPageHeaderAndFooter";
    private static final String exportImagesKey = "ExportImages";
    private static final String maintainRelativeObjectPositionKey = "MaintainRelativeObjectPosition";
    private static final String useWorksheetFunctionsForSummariesKey = "UseWorksheetFunctionsForSummaries";
    private static final String maintainColumnAlignmentKey = "MaintainColumnAlignment";
    private static final String simplifyPageHeadersKey = "SimplifyPageHeaders";
    private static final String showGroupOutlinesKey = "ShowGroupOutlines";

    /**
     * The defaults are wholeReport with group number 1, with page header and footer export and
     * simplified page headers on and the other five switches off.
     */
    public DataOnlyExcelExportFormatOptions() {
        this.baseAreaType = AreaSectionKind.wholeReport;
        this.baseAreaGroupNumber = 1;
        this.exportPageHeaderAndFooter = true;
        this.exportImages = false;
        this.maintainRelativeObjectPosition = false;
        this.useWorksheetFunctionsForSummaries = false;
        this.maintainColumnAlignment = false;
        this.simplifyPageHeaders = true;
        this.showGroupOutlines = false;
    }

    /**
     * Sets the same defaults as the no-argument constructor, then lets the source copy itself in.
     * A field the source's copyTo does not assign therefore keeps its default, and a null source
     * throws NullPointerException at the call.
     */
    public DataOnlyExcelExportFormatOptions(IDataOnlyExcelExportFormatOptions options) {
        this.baseAreaType = AreaSectionKind.wholeReport;
        this.baseAreaGroupNumber = 1;
        this.exportPageHeaderAndFooter = true;
        this.exportImages = false;
        this.maintainRelativeObjectPosition = false;
        this.useWorksheetFunctionsForSummaries = false;
        this.maintainColumnAlignment = false;
        this.simplifyPageHeaders = true;
        this.showGroupOutlines = false;
        options.copyTo(this, true);
    }

    public int getBaseAreaGroupNumber() {
        return this.baseAreaGroupNumber;
    }

    public int getConstantColWidth() {
        return this.constantColWidth;
    }

    public AreaSectionKind getBaseAreaType() {
        return this.baseAreaType;
    }

    public boolean getExportObjectFormatting() {
        return this.exportObjectFormatting;
    }

    public boolean getUseConstantColWidth() {
        return this.useConstantColWidth;
    }

    public boolean getExportPageHeaderAndFooter() {
        return this.exportPageHeaderAndFooter;
    }

    public boolean getExportImages() {
        return this.exportImages;
    }

    public boolean getMaintainRelativeObjectPosition() {
        return this.maintainRelativeObjectPosition;
    }

    public boolean getUseWorksheetFunctionsForSummaries() {
        return this.useWorksheetFunctionsForSummaries;
    }

    public boolean getMaintainColumnAlignment() {
        return this.maintainColumnAlignment;
    }

    public boolean getSimplifyPageHeaders() {
        return this.simplifyPageHeaders;
    }

    /**
     * Any int is stored as given; nothing here checks that the group number is positive or fits
     * the report.
     */
    public void setBaseAreaGroupNumber(int baseAreaGroupNumber) {
        this.baseAreaGroupNumber = baseAreaGroupNumber;
    }

    /**
     * Stored without checks, so zero or negative widths pass through to copyTo and saveContents
     * unchanged.
     */
    public void setConstantColWidth(int constantColWidth) {
        this.constantColWidth = constantColWidth;
    }

    public void setBaseAreaType(AreaSectionKind baseAreaType) {
        this.baseAreaType = baseAreaType;
    }

    public void setExportObjectFormatting(boolean exportObjectFormatting) {
        this.exportObjectFormatting = exportObjectFormatting;
    }

    public void setUseConstantColWidth(boolean useConstantColWidth) {
        this.useConstantColWidth = useConstantColWidth;
    }

    public void setExportPageHeaderAndFooter(boolean exportPageHeaderAndFooter) {
        this.exportPageHeaderAndFooter = exportPageHeaderAndFooter;
    }

    public void setExportImages(boolean exportImages) {
        this.exportImages = exportImages;
    }

    public void setMaintainRelativeObjectPosition(boolean maintainRelativeObjectPosition) {
        this.maintainRelativeObjectPosition = maintainRelativeObjectPosition;
    }

    public void setUseWorksheetFunctionsForSummaries(boolean useWorksheetFunctionsForSummaries) {
        this.useWorksheetFunctionsForSummaries = useWorksheetFunctionsForSummaries;
    }

    public void setMaintainColumnAlignment(boolean maintainColumnAlignment) {
        this.maintainColumnAlignment = maintainColumnAlignment;
    }

    public void setSimplifyPageHeaders(boolean simplifyPageHeaders) {
        this.simplifyPageHeaders = simplifyPageHeaders;
    }

    /**
     * Begins from a default instance, but copyTo overwrites all twelve settings, so the result
     * matches this object whatever the defaults are.
     */
    public Object clone(boolean deep) {
        DataOnlyExcelExportFormatOptions options = new DataOnlyExcelExportFormatOptions();
        this.copyTo(options, deep);
        return options;
    }

    /**
     * Works with any implementation of the interface, since it uses only setters. A null target
     * gives NullPointerException and a foreign type gives ClassCastException. Each setter sets one
     * independent value, so the order of the calls has no effect.
     */
    public void copyTo(Object target, boolean deep) {
        if (target == null) {
            throw new NullPointerException();
        } else if (!(target instanceof IDataOnlyExcelExportFormatOptions)) {
            throw new ClassCastException();
        } else {
            IDataOnlyExcelExportFormatOptions options = (IDataOnlyExcelExportFormatOptions)target;
            options.setBaseAreaGroupNumber(this.baseAreaGroupNumber);
            options.setBaseAreaType(this.baseAreaType);
            options.setConstantColWidth(this.constantColWidth);
            options.setExportObjectFormatting(this.exportObjectFormatting);
            options.setUseConstantColWidth(this.useConstantColWidth);
            options.setExportPageHeaderAndFooter(this.exportPageHeaderAndFooter);
            options.setExportImages(this.exportImages);
            options.setMaintainRelativeObjectPosition(this.maintainRelativeObjectPosition);
            options.setUseWorksheetFunctionsForSummaries(this.useWorksheetFunctionsForSummaries);
            options.setMaintainColumnAlignment(this.maintainColumnAlignment);
            options.setSimplifyPageHeaders(this.simplifyPageHeaders);
            // showGroupOutlines is copied like the rest, although its accessors come last in the
            // class.
            options.setShowGroupOutlines(this.showGroupOutlines);
        }
    }

    /**
     * Returns false for null or a foreign type rather than throwing, and otherwise stops at the
     * first differing setting. For example, two default instances where one has constantColWidth
     * 1440 pass the first three checks and fail at the width check.
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof IDataOnlyExcelExportFormatOptions)) {
            return false;
        } else {
            IDataOnlyExcelExportFormatOptions options = (IDataOnlyExcelExportFormatOptions)other;
            if (this.exportObjectFormatting != options.getExportObjectFormatting()) {
                return false;
            } else if (this.baseAreaGroupNumber != options.getBaseAreaGroupNumber()) {
                return false;
            } else if (this.baseAreaType != options.getBaseAreaType()) {
                return false;
            } else if (this.constantColWidth != options.getConstantColWidth()) {
                return false;
            } else if (this.useConstantColWidth != options.getUseConstantColWidth()) {
                return false;
            } else if (this.exportPageHeaderAndFooter != options.getExportPageHeaderAndFooter()) {
                return false;
            } else if (this.exportImages != options.getExportImages()) {
                return false;
            } else if (this.maintainRelativeObjectPosition != options.getMaintainRelativeObjectPosition()) {
                return false;
            } else if (this.useWorksheetFunctionsForSummaries != options.getUseWorksheetFunctionsForSummaries()) {
                return false;
            } else if (this.maintainColumnAlignment != options.getMaintainColumnAlignment()) {
                return false;
            } else if (this.simplifyPageHeaders != options.getSimplifyPageHeaders()) {
                return false;
            } else {
                return this.showGroupOutlines == options.getShowGroupOutlines();
            }
        }
    }

    public void startElement(String name, Map objects, Attributes attributes) {
    }

    /**
     * The names must match those written by saveContents, or a saved setting reverts to its
     * default after a round trip. Unknown names are skipped, and the order of elements does not
     * matter.
     */
    public void readElement(String name, String value, Attributes attributes, Map objects) {
        if (name.equals("BaseAreaGroupNumber")) {
            // Both int settings are parsed from element text with XMLConverter.getInt and the
            // booleans with getBooleanValue, the counterparts of writeIntElement and
            // writeBooleanElement.
            this.baseAreaGroupNumber = XMLConverter.getInt(value);
        } else if (name.equals("BaseAreaType")) {
            // The area kind is rebuilt from its text form with from_string, matching
            // writeEnumElement on the writing side.
            this.baseAreaType = AreaSectionKind.from_string(value);
        } else if (name.equals("ConstantColWidth")) {
            this.constantColWidth = XMLConverter.getInt(value);
        } else if (name.equals("ExportObjectFormatting")) {
            this.exportObjectFormatting = XMLConverter.getBooleanValue(value);
        } else if (name.equals("UseConstantColWidth")) {
            this.useConstantColWidth = XMLConverter.getBooleanValue(value);
        } else if (name.equals("ExportPageHeaderAndFooter")) {
            this.exportPageHeaderAndFooter = XMLConverter.getBooleanValue(value);
        } else if (name.equals("ExportImages")) {
            this.exportImages = XMLConverter.getBooleanValue(value);
        } else if (name.equals("MaintainRelativeObjectPosition")) {
            this.maintainRelativeObjectPosition = XMLConverter.getBooleanValue(value);
        } else if (name.equals("UseWorksheetFunctionsForSummaries")) {
            this.useWorksheetFunctionsForSummaries = XMLConverter.getBooleanValue(value);
        } else if (name.equals("MaintainColumnAlignment")) {
            this.maintainColumnAlignment = XMLConverter.getBooleanValue(value);
        } else if (name.equals("SimplifyPageHeaders")) {
            this.simplifyPageHeaders = XMLConverter.getBooleanValue(value);
        } else if (name.equals("ShowGroupOutlines")) {
            this.showGroupOutlines = XMLConverter.getBooleanValue(value);
        }

    }

    /**
     * All settings are flat elements handled by readElement, so no nested object is created and
     * the start and end callbacks are empty.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map objects, boolean[] createdByThis) {
        return null;
    }

    public void endElement(String name, Map objects) {
    }

    /**
     * Derives one XML name from the runtime class name and uses it both for the element and for
     * the header attributes.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        String xmlFromClassName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement(xmlFromClassName, XMLSerializationHelper.getHeaderAttributes(xmlFromClassName));
        this.saveContents(writer, context);
        writer.writeEndElement(xmlFromClassName);
    }

    /**
     * Writes under the caller's element name with version "2", then the same contents as the other
     * overload.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
        String version = "2";
        writer.writeStartObjectElement(elementName, version, this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes two int elements, one enum element and nine boolean elements in a fixed order; a
     * setting added here also needs a branch in readElement.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeIntElement("BaseAreaGroupNumber", this.baseAreaGroupNumber, null);
        writer.writeEnumElement("BaseAreaType", this.baseAreaType, null);
        writer.writeIntElement("ConstantColWidth", this.constantColWidth, null);
        writer.writeBooleanElement("ExportObjectFormatting", this.exportObjectFormatting, null);
        writer.writeBooleanElement("UseConstantColWidth", this.useConstantColWidth, null);
        writer.writeBooleanElement("ExportPageHeaderAndFooter", this.exportPageHeaderAndFooter, null);
        writer.writeBooleanElement("ExportImages", this.exportImages, null);
        writer.writeBooleanElement("MaintainRelativeObjectPosition", this.maintainRelativeObjectPosition, null);
        writer.writeBooleanElement("UseWorksheetFunctionsForSummaries", this.useWorksheetFunctionsForSummaries, null);
        writer.writeBooleanElement("MaintainColumnAlignment", this.maintainColumnAlignment, null);
        writer.writeBooleanElement("SimplifyPageHeaders", this.simplifyPageHeaders, null);
        writer.writeBooleanElement("ShowGroupOutlines", this.showGroupOutlines, null);
    }

    /**
     * These accessors belong to the same set of twelve settings; copyTo, hasContent, readElement
     * and saveContents all include showGroupOutlines.
     */
    public boolean getShowGroupOutlines() {
        return this.showGroupOutlines;
    }

    public void setShowGroupOutlines(boolean showGroupOutlines) {
        this.showGroupOutlines = showGroupOutlines;
    }
}

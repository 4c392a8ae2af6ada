/*
 * Holds the settings for a page-based Excel export: column headings, fixed column width, base area
 * type and group number, page-area pairing, gridlines, relative object positions, page breaks and
 * date conversion. Each of the ten fields moves through the same paths: copyTo and clone, the
 * hasContent comparison, and XML saving and reading. Each path runs the parent's step first. The
 * element names that saveContents writes are the names readElement checks, so a saved object reads
 * back field for field. The two enum-like setters reject null with IllegalArgumentException.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ExcelExportFormatOptions
    extends PageBasedExportFormatOptions
    implements IExcelExportFormatOptions {
    /**
     * These initializers and the constructor assignments below give the defaults a clone starts
     * from before copyTo overwrites them; column headings are on by default.
     */
    private boolean excelTabHasColumnHeadings = true;
    private boolean useConstantColWidth = false;
    /**
     * Stored, copied and saved as a plain int with no range check; 720 is only the starting value.
     */
    private int constantColWidth = 720;
    /**
     * Set to wholeReport and group 1 by both constructors, so neither is left null or zero unless
     * later set that way.
     */
    private AreaSectionKind baseAreaType;
    private int baseAreaGroupNumber;
    private ExportPageAreaPairKind exportPageAreaPairType;
    private boolean showGridlines;
    private boolean maintainRelativeObjectPosition;
    private boolean exportPageBreaks;
    private boolean convertDatesToStrings;
    private static final String EXCEL_TAB_HEADINGS_ELEMENT = "ExcelTabHasColumnHeadings";
    private static final String USE_CONSTANT_COL_WIDTH_ELEMENT = "UseConstantColWidth";
    private static final String CONSTANT_COL_WIDTH_ELEMENT = "ConstantColWidth";
    private static final String BASE_AREA_TYPE_ELEMENT = "BaseAreaType";
    private static final String BASE_AREA_GROUP_NUMBER_ELEMENT = "BaseAreaGroupNumber";
    private static final String EXPORT_PAGE_AREA_PAIR_TYPE_ELEMENT = "ExportPageAreaPairType";
    private static final String SHOW_GRIDLINES_ELEMENT = "ShowGridlines";
    private static final String MAINTAIN_RELATIVE_POSITION_ELEMENT = "MaintainRelativeObjectPosition";
    private static final String EXPORT_PAGE_BREAKS_ELEMENT = "ExportPageBreaks";
    private static final String CONVERT_DATES_ELEMENT = "ConvertDatesToStrings";

    /**
     * Defaults are assigned before the source's copyTo runs, so any field that copyTo leaves alone
     * keeps its default; a null options argument throws NullPointerException.
     */
    public ExcelExportFormatOptions(IExcelExportFormatOptions options) {
        this.baseAreaType = AreaSectionKind.wholeReport;
        this.baseAreaGroupNumber = 1;
        this.exportPageAreaPairType = ExportPageAreaPairKind.oncePerReport;
        this.showGridlines = false;
        this.maintainRelativeObjectPosition = false;
        this.exportPageBreaks = false;
        this.convertDatesToStrings = false;
        options.copyTo(this, true);
    }

    /**
     * Both constructors repeat the same seven assignments, so a new field needs its default in
     * each of them.
     */
    public ExcelExportFormatOptions() {
        this.baseAreaType = AreaSectionKind.wholeReport;
        this.baseAreaGroupNumber = 1;
        this.exportPageAreaPairType = ExportPageAreaPairKind.oncePerReport;
        this.showGridlines = false;
        this.maintainRelativeObjectPosition = false;
        this.exportPageBreaks = false;
        this.convertDatesToStrings = false;
    }

    /**
     * Starts from a default instance, so the clone holds exactly what copyTo writes, and deep is
     * only passed through.
     */
    public Object clone(boolean deep) {
        ExcelExportFormatOptions copy = new ExcelExportFormatOptions();
        this.copyTo(copy, deep);
        return copy;
    }

    /**
     * A null target throws NullPointerException and a non-Excel target throws ClassCastException,
     * both before any write. After the parent copy, every field goes through the target's setters
     * rather than direct assignment, so the target's own checks apply, such as the null guards on
     * the two enum-like setters. The values are ints, booleans and references passed as they are,
     * so deep makes no difference at this level.
     */
    public void copyTo(Object target, boolean deep) {
        if (target == null) {
            throw new NullPointerException();
        } else if (!(target instanceof IExcelExportFormatOptions)) {
            throw new ClassCastException();
        } else {
            super.copyTo(target, deep);
            IExcelExportFormatOptions options = (IExcelExportFormatOptions)target;
            options.setBaseAreaGroupNumber(this.baseAreaGroupNumber);
            options.setBaseAreaType(this.baseAreaType);
            options.setConstantColWidth(this.constantColWidth);
            options.setExcelTabHasColumnHeadings(this.excelTabHasColumnHeadings);
            options.setUseConstantColWidth(this.useConstantColWidth);
            options.setExportPageAreaPairType(this.exportPageAreaPairType);
            options.setShowGridlines(this.showGridlines);
            options.setMaintainRelativeObjectPosition(this.maintainRelativeObjectPosition);
            options.setExportPageBreaks(this.exportPageBreaks);
            options.setConvertDatesToStrings(this.convertDatesToStrings);
        }
    }

    /**
     * Returns null, so reading XML creates no child objects for this class.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
        return null;
    }

    public void endElement(String name, Map map) {
    }

    public int getBaseAreaGroupNumber() {
        return this.baseAreaGroupNumber;
    }

    public AreaSectionKind getBaseAreaType() {
        return this.baseAreaType;
    }

    public int getConstantColWidth() {
        return this.constantColWidth;
    }

    public boolean getExcelTabHasColumnHeadings() {
        return this.excelTabHasColumnHeadings;
    }

    public boolean getUseConstantColWidth() {
        return this.useConstantColWidth;
    }

    /**
     * Value comparison: it returns false for null, for a non-Excel object or for a parent
     * mismatch, and otherwise false at the first differing field. The enum-like fields are
     * compared by reference, which for ExportPageAreaPairKind equals a value comparison because
     * only its three shared instances can exist.
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof IExcelExportFormatOptions)) {
            return false;
        } else if (!super.hasContent(other)) {
            return false;
        } else {
            IExcelExportFormatOptions options = (IExcelExportFormatOptions)other;
            if (this.excelTabHasColumnHeadings != options.getExcelTabHasColumnHeadings()) {
                return false;
            } else if (this.baseAreaGroupNumber != options.getBaseAreaGroupNumber()) {
                return false;
            } else if (this.baseAreaType != options.getBaseAreaType()) {
                return false;
            } else if (this.constantColWidth != options.getConstantColWidth()) {
                return false;
            } else if (this.useConstantColWidth != options.getUseConstantColWidth()) {
                return false;
            } else if (this.exportPageAreaPairType != options.getExportPageAreaPairType()) {
                return false;
            } else if (this.showGridlines != options.getShowGridlines()) {
                return false;
            } else if (this.maintainRelativeObjectPosition != options.getMaintainRelativeObjectPosition()) {
                return false;
            } else if (this.exportPageBreaks != options.getExportPageBreaks()) {
                return false;
            } else if (this.convertDatesToStrings != options.getConvertDatesToStrings()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The parent reads each element first; then at most one field changes, chosen by name, and
     * unmatched names are ignored here. For example, "ForEachPage" under ExportPageAreaPairType
     * sets forEachPage, while unknown text makes from_string throw IndexOutOfBoundsException and
     * stops the read.
     */
    public void readElement(String name, String value, Attributes attributes, Map map) {
        super.readElement(name, value, attributes, map);
        if (name.equals("BaseAreaGroupNumber")) {
            this.baseAreaGroupNumber = XMLConverter.getInt(value);
        } else if (name.equals("BaseAreaType")) {
            this.baseAreaType = AreaSectionKind.from_string(value);
        } else if (name.equals("ConstantColWidth")) {
            this.constantColWidth = XMLConverter.getInt(value);
        } else if (name.equals("ExcelTabHasColumnHeadings")) {
            this.excelTabHasColumnHeadings = XMLConverter.getBooleanValue(value);
        } else if (name.equals("UseConstantColWidth")) {
            this.useConstantColWidth = XMLConverter.getBooleanValue(value);
        } else if (name.equals("ExportPageAreaPairType")) {
            this.exportPageAreaPairType = ExportPageAreaPairKind.from_string(value);
        } else if (name.equals("ShowGridlines")) {
            this.showGridlines = XMLConverter.getBooleanValue(value);
        } else if (name.equals("MaintainRelativeObjectPosition")) {
            this.maintainRelativeObjectPosition = XMLConverter.getBooleanValue(value);
        } else if (name.equals("ExportPageBreaks")) {
            this.exportPageBreaks = XMLConverter.getBooleanValue(value);
        } else if (name.equals("ConvertDatesToStrings")) {
            this.convertDatesToStrings = XMLConverter.getBooleanValue(value);
        }

    }

    /**
     * Root form: the element name is derived from the runtime class name, and header attributes
     * are added for that name.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        String elementName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(elementName));
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Nested form for use as a member of another object: the caller gives the element name, and
     * the literal "2" and this object are passed to writeStartObjectElement.
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(name);
    }

    /**
     * Parent elements are written first, then each field once; readElement picks fields by name,
     * so this order only shapes the output layout.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        super.saveContents(writer, context);
        writer.writeIntElement("BaseAreaGroupNumber", this.baseAreaGroupNumber, null);
        writer.writeEnumElement("BaseAreaType", this.baseAreaType, null);
        writer.writeIntElement("ConstantColWidth", this.constantColWidth, null);
        writer.writeBooleanElement("ExcelTabHasColumnHeadings", this.excelTabHasColumnHeadings, null);
        writer.writeBooleanElement("UseConstantColWidth", this.useConstantColWidth, null);
        writer.writeEnumElement("ExportPageAreaPairType", this.exportPageAreaPairType, null);
        writer.writeBooleanElement("ShowGridlines", this.showGridlines, null);
        writer.writeBooleanElement("MaintainRelativeObjectPosition", this.maintainRelativeObjectPosition, null);
        writer.writeBooleanElement("ExportPageBreaks", this.exportPageBreaks, null);
        writer.writeBooleanElement("ConvertDatesToStrings", this.convertDatesToStrings, null);
    }

    public void setBaseAreaGroupNumber(int baseAreaGroupNumber) {
        this.baseAreaGroupNumber = baseAreaGroupNumber;
    }

    /**
     * Null throws IllegalArgumentException and keeps the old value; copyTo also goes through this
     * setter, so copies are checked too.
     */
    public void setBaseAreaType(AreaSectionKind baseAreaType) {
        if (baseAreaType == null) {
            throw new IllegalArgumentException();
        } else {
            this.baseAreaType = baseAreaType;
        }
    }

    /**
     * No range check, so zero or negative widths are stored as given.
     */
    public void setConstantColWidth(int constantColWidth) {
        this.constantColWidth = constantColWidth;
    }

    public void setExcelTabHasColumnHeadings(boolean excelTabHasColumnHeadings) {
        this.excelTabHasColumnHeadings = excelTabHasColumnHeadings;
    }

    public void setUseConstantColWidth(boolean useConstantColWidth) {
        this.useConstantColWidth = useConstantColWidth;
    }

    public void startElement(String name, Map map, Attributes attributes) {
    }

    public ExportPageAreaPairKind getExportPageAreaPairType() {
        return this.exportPageAreaPairType;
    }

    public boolean getShowGridlines() {
        return this.showGridlines;
    }

    public boolean getMaintainRelativeObjectPosition() {
        return this.maintainRelativeObjectPosition;
    }

    /**
     * Same null guard as setBaseAreaType: null throws IllegalArgumentException and leaves the
     * current pairing in place.
     */
    public void setExportPageAreaPairType(ExportPageAreaPairKind exportPageAreaPairType) {
        if (exportPageAreaPairType == null) {
            throw new IllegalArgumentException();
        } else {
            this.exportPageAreaPairType = exportPageAreaPairType;
        }
    }

    public void setShowGridlines(boolean showGridlines) {
        this.showGridlines = showGridlines;
    }

    public void setMaintainRelativeObjectPosition(boolean maintainRelativeObjectPosition) {
        this.maintainRelativeObjectPosition = maintainRelativeObjectPosition;
    }

    public boolean getConvertDatesToStrings() {
        return this.convertDatesToStrings;
    }

    public boolean getExportPageBreaks() {
        return this.exportPageBreaks;
    }

    public void setConvertDatesToStrings(boolean convertDatesToStrings) {
        this.convertDatesToStrings = convertDatesToStrings;
    }

    public void setExportPageBreaks(boolean exportPageBreaks) {
        this.exportPageBreaks = exportPageBreaks;
    }
}

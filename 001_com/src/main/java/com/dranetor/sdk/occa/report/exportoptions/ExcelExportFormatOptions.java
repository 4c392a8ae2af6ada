/*
 * Holds the settings for a page-based Excel export, and copies, compares and serializes them.
 * copyTo first lets the page-based parent copy its own settings, then pushes each local value
 * through the target's interface setters; clone builds a fresh default instance and fills it the
 * same way. hasContent checks the parent's values, then the local fields one at a time, and
 * returns false at the first difference. saveContents writes the parent's elements before its own.
 * readElement passes every tag to the parent before matching the local tags, so each class handles
 * only the tags it knows.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ExcelExportFormatOptions
  extends PageBasedExportFormatOptions
  implements IExcelExportFormatOptions
{
  /**
   * The defaults below apply to any instance made with the no-argument constructor until a setter,
   * copyTo or readElement replaces them.
   */
  private boolean excelTabHasColumnHeadings = true;
  private boolean useConstantColWidth = false;
  private int constantColWidth = 720;
  /**
   * setBaseAreaType rejects null, so no public setter call can leave this field empty.
   */
  private AreaSectionKind baseAreaType = AreaSectionKind.wholeReport;
  private int baseAreaGroupNumber = 1;
  /**
   * setExportPageAreaPairType rejects null, and ExportPageAreaPairKind.from_string either returns
   * one of its three constants or throws, so readElement cannot store null here either.
   */
  private ExportPageAreaPairKind exportPageAreaPairType = ExportPageAreaPairKind.oncePerReport;
  private boolean showGridlines = false;
  private boolean maintainRelativeObjectPosition = false;
  private boolean exportPageBreaks = false;
  

  private boolean convertDatesToStrings = false;
  private boolean chartResolutionHigh = true;
  /**
   * saveContents and readElement spell out these same element names as literals, so renaming an
   * element means changing it in both methods as well as here.
   */
  private static final String EXCEL_TAB_HAS_COLUMN_HEADINGS = "ExcelTabHasColumnHeadings";
  private static final String USE_CONSTANT_COL_WIDTH = "UseConstantColWidth";
  private static final String CONSTANT_COL_WIDTH = "ConstantColWidth";
  private static final String BASE_AREA_TYPE = "BaseAreaType";
  private static final String BASE_AREA_GROUP_NUMBER = "BaseAreaGroupNumber";
  private static final String EXPORT_PAGE_AREA_PAIR_TYPE = "ExportPageAreaPairType";
  private static final String SHOW_GRIDLINES = "ShowGridlines";
  private static final String MAINTAIN_RELATIVE_OBJECT_POSITION = "MaintainRelativeObjectPosition";
  private static final String EXPORT_PAGE_BREAKS = "ExportPageBreaks";
  private static final String CONVERT_DATES_TO_STRINGS = "ConvertDatesToStrings";
  
  public ExcelExportFormatOptions() {}
  
  /**
   * Fills the new instance by asking parent to deep-copy itself into it; a null parent fails with
   * NullPointerException before any field is set.
   */
  public ExcelExportFormatOptions(IExcelExportFormatOptions parent)
  {
    parent.copyTo(this, true);
  }
  





  /**
   * Starts from a default instance and overwrites every field copyTo handles; deep is passed on to
   * the parent's copy.
   */
  public Object clone(boolean deep)
  {
    ExcelExportFormatOptions obj = new ExcelExportFormatOptions();
    copyTo(obj, deep);
    return obj;
  }
  
  /**
   * Both checks run before anything is written, so a null or wrong-typed target is left untouched
   * and gets NullPointerException or ClassCastException.
   */
  public void copyTo(Object toCopy, boolean deep)
  {
    if (toCopy == null) {
      throw new NullPointerException();
    }
    
    if (!(toCopy instanceof IExcelExportFormatOptions))
    {
      throw new ClassCastException();
    }
    



    // The parent copies its settings first; the setters below then go through the target's
    // interface, so any IExcelExportFormatOptions implementation can receive the values.
    super.copyTo(toCopy, deep);
    IExcelExportFormatOptions myObj = (IExcelExportFormatOptions)toCopy;
    

    myObj.setBaseAreaGroupNumber(baseAreaGroupNumber);
    myObj.setBaseAreaType(baseAreaType);
    myObj.setConstantColWidth(constantColWidth);
    myObj.setExcelTabHasColumnHeadings(excelTabHasColumnHeadings);
    myObj.setUseConstantColWidth(useConstantColWidth);
    myObj.setExportPageAreaPairType(exportPageAreaPairType);
    myObj.setShowGridlines(showGridlines);
    myObj.setMaintainRelativeObjectPosition(maintainRelativeObjectPosition);
    myObj.setExportPageBreaks(exportPageBreaks);
    myObj.setConvertDatesToStrings(convertDatesToStrings);
    myObj.setChartResolutionHigh(chartResolutionHigh);
  }
  




  /**
   * Returns null for every tag; values arrive as plain text through readElement, and no nested
   * member object is built.
   */
  public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map outgoingArguments, boolean[] ret)
  {
    return null;
  }
  
  public int getBaseAreaGroupNumber()
  {
    return baseAreaGroupNumber;
  }
  
  public AreaSectionKind getBaseAreaType()
  {
    return baseAreaType;
  }
  
  public int getConstantColWidth()
  {
    return constantColWidth;
  }
  
  public boolean getExcelTabHasColumnHeadings()
  {
    return excelTabHasColumnHeadings;
  }
  
  public boolean getUseConstantColWidth()
  {
    return useConstantColWidth;
  }
  



  /**
   * Compares by value, not identity: a null or non-Excel argument gives false, then the parent's
   * settings must match, then each local field in turn. Two default instances that differ only in
   * showGridlines return false at that check.
   */
  public boolean hasContent(Object toCompare)
  {
    if (toCompare == null) {
      return false;
    }
    
    if (!(toCompare instanceof IExcelExportFormatOptions))
    {
      return false;
    }
    
    if (!super.hasContent(toCompare))
    {
      return false;
    }
    



    IExcelExportFormatOptions myObj = (IExcelExportFormatOptions)toCompare;
    

    if (excelTabHasColumnHeadings != myObj.getExcelTabHasColumnHeadings()) {
      return false;
    }
    if (baseAreaGroupNumber != myObj.getBaseAreaGroupNumber()) {
      return false;
    }
    if (baseAreaType != myObj.getBaseAreaType()) {
      return false;
    }
    if (constantColWidth != myObj.getConstantColWidth()) {
      return false;
    }
    if (useConstantColWidth != myObj.getUseConstantColWidth()) {
      return false;
    }
    // Reference comparison is enough here because ExportPageAreaPairKind has a private
    // constructor, and every one of its lookups returns one of its three shared constants.
    if (exportPageAreaPairType != myObj.getExportPageAreaPairType()) {
      return false;
    }
    if (showGridlines != myObj.getShowGridlines()) {
      return false;
    }
    if (maintainRelativeObjectPosition != myObj.getMaintainRelativeObjectPosition()) {
      return false;
    }
    if (exportPageBreaks != myObj.getExportPageBreaks()) {
      return false;
    }
    if (convertDatesToStrings != myObj.getConvertDatesToStrings()) {
      return false;
    }
    return true;
  }
  






  /**
   * The parent sees the tag first, and tags that match none of the names below are ignored here.
   * For tag ExportPageAreaPairType with text ForEachPage, the field becomes forEachPage; unknown
   * enum text makes from_string throw IndexOutOfBoundsException.
   */
  public void readElement(String tag, String value, Attributes attributes, Map incomingArguments)
  {
    super.readElement(tag, value, attributes, incomingArguments);
    
    if (tag.equals("BaseAreaGroupNumber")) {
      baseAreaGroupNumber = XMLConverter.getInt(value);
    } else if (tag.equals("BaseAreaType")) {
      baseAreaType = AreaSectionKind.from_string(value);
    } else if (tag.equals("ConstantColWidth")) {
      constantColWidth = XMLConverter.getInt(value);
    } else if (tag.equals("ExcelTabHasColumnHeadings")) {
      excelTabHasColumnHeadings = XMLConverter.getBooleanValue(value);
    } else if (tag.equals("UseConstantColWidth")) {
      useConstantColWidth = XMLConverter.getBooleanValue(value);
    } else if (tag.equals("ExportPageAreaPairType")) {
      exportPageAreaPairType = ExportPageAreaPairKind.from_string(value);
    } else if (tag.equals("ShowGridlines")) {
      showGridlines = XMLConverter.getBooleanValue(value);
    } else if (tag.equals("MaintainRelativeObjectPosition")) {
      maintainRelativeObjectPosition = XMLConverter.getBooleanValue(value);
    } else if (tag.equals("ExportPageBreaks")) {
      exportPageBreaks = XMLConverter.getBooleanValue(value);
    } else if (tag.equals("ConvertDatesToStrings")) {
      convertDatesToStrings = XMLConverter.getBooleanValue(value);
    }
  }
  





  /**
   * Writes a standalone root element whose name is derived from the runtime class name, so a
   * subclass gets its own tag, then wraps the body from saveContents.
   */
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    String tag = XMLConverter.getXMLFromClassName(getClass().getName());
    writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(tag));
    saveContents(writer, context);
    writer.writeEndElement(tag);
  }
  




  /**
   * Writes this object as a child element under the caller's tag, around the same body that
   * saveContents produces.
   */
  public void save(XMLWriter writer, String tag, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(tag, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(tag);
  }
  



  /**
   * The parent's elements come first, then the ten local values in a fixed order; readElement
   * matches by tag name, so it does not depend on that order.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    super.saveContents(writer, context);
    
    writer.writeIntElement("BaseAreaGroupNumber", baseAreaGroupNumber, null);
    writer.writeEnumElement("BaseAreaType", baseAreaType, null);
    writer.writeIntElement("ConstantColWidth", constantColWidth, null);
    writer.writeBooleanElement("ExcelTabHasColumnHeadings", excelTabHasColumnHeadings, null);
    writer.writeBooleanElement("UseConstantColWidth", useConstantColWidth, null);
    writer.writeEnumElement("ExportPageAreaPairType", exportPageAreaPairType, null);
    writer.writeBooleanElement("ShowGridlines", showGridlines, null);
    writer.writeBooleanElement("MaintainRelativeObjectPosition", maintainRelativeObjectPosition, null);
    writer.writeBooleanElement("ExportPageBreaks", exportPageBreaks, null);
    writer.writeBooleanElement("ConvertDatesToStrings", convertDatesToStrings, null);
  }
  
  public void setBaseAreaGroupNumber(int baseAreaGroupNumber)
  {
    this.baseAreaGroupNumber = baseAreaGroupNumber;
  }
  
  /**
   * Throws IllegalArgumentException on null, so writeEnumElement in saveContents and the
   * comparison in hasContent always see a real constant.
   */
  public void setBaseAreaType(AreaSectionKind baseAreaType) {
    if (baseAreaType == null) {
      throw new IllegalArgumentException();
    }
    this.baseAreaType = baseAreaType;
  }
  
  public void setConstantColWidth(int constantColWidth) {
    this.constantColWidth = constantColWidth;
  }
  
  public void setExcelTabHasColumnHeadings(boolean excelTabHasColumnHeadings) {
    this.excelTabHasColumnHeadings = excelTabHasColumnHeadings;
  }
  
  public void setUseConstantColWidth(boolean useConstantColWidth) {
    this.useConstantColWidth = useConstantColWidth;
  }
  
  /**
   * Nothing is needed at element boundaries because every value arrives in readElement.
   */
  public void startElement(String tag, Map outgoingArguments, Attributes attributes) {}
  
  public void endElement(String s, Map outgoingArguments) {}
  
  public ExportPageAreaPairKind getExportPageAreaPairType()
  {
    return exportPageAreaPairType;
  }
  
  public boolean getShowGridlines() {
    return showGridlines;
  }
  
  public boolean getMaintainRelativeObjectPosition() {
    return maintainRelativeObjectPosition;
  }
  
  /**
   * Null is rejected for the same reason as in setBaseAreaType.
   */
  public void setExportPageAreaPairType(ExportPageAreaPairKind exportPageAreaPairType)
  {
    if (exportPageAreaPairType == null) {
      throw new IllegalArgumentException();
    }
    this.exportPageAreaPairType = exportPageAreaPairType;
  }
  
  public void setShowGridlines(boolean showGridlines)
  {
    this.showGridlines = showGridlines;
  }
  
  public void setMaintainRelativeObjectPosition(boolean maintainRelativeObjectPosition)
  {
    this.maintainRelativeObjectPosition = maintainRelativeObjectPosition;
  }
  
  public boolean getConvertDatesToStrings() {
    return convertDatesToStrings;
  }
  
  public boolean getExportPageBreaks() {
    return exportPageBreaks;
  }
  
  public void setConvertDatesToStrings(boolean convertDatesToStrings) {
    this.convertDatesToStrings = convertDatesToStrings;
  }
  
  public void setExportPageBreaks(boolean exportPageBreaks) {
    this.exportPageBreaks = exportPageBreaks;
  }
  


  public boolean getChartResolutionHigh()
  {
    return chartResolutionHigh;
  }
  


  public void setChartResolutionHigh(boolean chartResolutionHigh)
  {
    this.chartResolutionHigh = chartResolutionHigh;
  }
}

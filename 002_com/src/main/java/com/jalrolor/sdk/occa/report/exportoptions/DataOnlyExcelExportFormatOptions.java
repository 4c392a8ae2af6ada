/*
 * Holds the settings for a data-only Excel export and moves them between objects and XML. Values
 * start at the defaults in the field initializers and change through the setters. copyTo copies
 * them to another options object, and both clone and the copy constructor rely on it. hasContent
 * compares them field by field. saveContents writes one element per setting, and both save
 * overloads wrap it in an enclosing element; readElement restores each field from an element with
 * the same name.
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

public class DataOnlyExcelExportFormatOptions
  implements IDataOnlyExcelExportFormatOptions, IClone, IXMLSerializable
{
  private boolean m_ExportObjectFormatting = false;
  private boolean m_UseConstantColWidth = false;
  /**
   * The default width is 720. Setters, copyTo, hasContent and the XML code all carry it as a plain
   * int with no range check.
   */
  private int m_ConstantColWidth = 720;
  /**
   * A new object starts with the whole-report area kind; readElement replaces it with whatever
   * AreaSectionKind.from_string returns for the stored text.
   */
  private AreaSectionKind m_BaseAreaType = 
    AreaSectionKind.wholeReport;
  /**
   * The group number starts at 1, and neither the setter nor readElement checks its range.
   */
  private int m_BaseAreaGroupNumber = 1;
  /**
   * Page header and footer export defaults to true, as does SimplifyPageHeaders; every other flag
   * defaults to false.
   */
  private boolean m_ExportPageHeaderAndFooter = true;
  private boolean m_ExportImages = false;
  private boolean m_MaintainRelativeObjectPosition = false;
  private boolean m_UseWorksheetFunctionsForSummaries = false;
  private boolean m_MaintainColumnAlignment = false;
  private boolean m_SimplifyPageHeaders = true;
  private boolean m_ShowGroupOutlines = false;
  private static final String XML_TAG_OBJECTFORMAT = "ExportObjectFormatting";
  private static final String XML_TAG_USECOLWIDTH = "UseConstantColWidth";
  private static final String XML_TAG_CONSTANTCOLWIDTH = "ConstantColWidth";
  private static final String XML_TAG_AREATYPE = "BaseAreaType";
  private static final String XML_TAG_GROUPNUMBER = "BaseAreaGroupNumber";
  private static final String XML_TAG_PAGEHEADERANDFOOTER = "ExportPageHeaderAndFooter";
  private static final String XML_TAG_IMAGE = "ExportImages";
  private static final String XML_TAG_POSITION = "MaintainRelativeObjectPosition";
  private static final String XML_TAG_SUMMARY = "UseWorksheetFunctionsForSummaries";
  private static final String XML_TAG_COLALIGNMENT = "MaintainColumnAlignment";
  private static final String XML_TAG_HEADER = "SimplifyPageHeaders";
  private static final String XML_TAG_SHOWGROUPOUTLINES = "ShowGroupOutlines";
  
  public int getBaseAreaGroupNumber()
  {
    return this.m_BaseAreaGroupNumber;
  }
  
  public int getConstantColWidth()
  {
    return this.m_ConstantColWidth;
  }
  
  public AreaSectionKind getBaseAreaType()
  {
    return this.m_BaseAreaType;
  }
  
  public boolean getExportObjectFormatting()
  {
    return this.m_ExportObjectFormatting;
  }
  
  public boolean getUseConstantColWidth()
  {
    return this.m_UseConstantColWidth;
  }
  
  public boolean getExportPageHeaderAndFooter()
  {
    return this.m_ExportPageHeaderAndFooter;
  }
  
  public boolean getExportImages()
  {
    return this.m_ExportImages;
  }
  
  public boolean getMaintainRelativeObjectPosition()
  {
    return this.m_MaintainRelativeObjectPosition;
  }
  
  public boolean getUseWorksheetFunctionsForSummaries()
  {
    return this.m_UseWorksheetFunctionsForSummaries;
  }
  
  public boolean getMaintainColumnAlignment()
  {
    return this.m_MaintainColumnAlignment;
  }
  
  public boolean getSimplifyPageHeaders()
  {
    return this.m_SimplifyPageHeaders;
  }
  
  public void setBaseAreaGroupNumber(int Number)
  {
    this.m_BaseAreaGroupNumber = Number;
  }
  
  public void setConstantColWidth(int Width)
  {
    this.m_ConstantColWidth = Width;
  }
  
  public void setBaseAreaType(AreaSectionKind Type)
  {
    this.m_BaseAreaType = Type;
  }
  
  public void setExportObjectFormatting(boolean Setting)
  {
    this.m_ExportObjectFormatting = Setting;
  }
  
  public void setUseConstantColWidth(boolean Setting)
  {
    this.m_UseConstantColWidth = Setting;
  }
  
  public void setExportPageHeaderAndFooter(boolean Setting)
  {
    this.m_ExportPageHeaderAndFooter = Setting;
  }
  
  public void setExportImages(boolean Setting)
  {
    this.m_ExportImages = Setting;
  }
  
  public void setMaintainRelativeObjectPosition(boolean Setting)
  {
    this.m_MaintainRelativeObjectPosition = Setting;
  }
  
  public void setUseWorksheetFunctionsForSummaries(boolean Setting)
  {
    this.m_UseWorksheetFunctionsForSummaries = Setting;
  }
  
  public void setMaintainColumnAlignment(boolean Setting)
  {
    this.m_MaintainColumnAlignment = Setting;
  }
  
  public void setSimplifyPageHeaders(boolean Setting)
  {
    this.m_SimplifyPageHeaders = Setting;
  }
  
  /**
   * The source's copyTo fills this object, so which fields get set depends on the source's
   * implementation; a null source throws NullPointerException at this call.
   */
  public DataOnlyExcelExportFormatOptions(IDataOnlyExcelExportFormatOptions options)
  {
    options.copyTo(this, true);
  }
  
  public DataOnlyExcelExportFormatOptions() {}
  
  /**
   * Starts from a default instance and lets copyTo overwrite all twelve settings. They are all
   * ints, booleans or the area kind, and copyTo never reads the deep flag, so deep and shallow
   * clones come out the same.
   */
  public Object clone(boolean deep)
  {
    IDataOnlyExcelExportFormatOptions target = new DataOnlyExcelExportFormatOptions();
    copyTo(target, deep);
    return target;
  }
  
  public void copyTo(Object target, boolean deep)
  {
    // Both checks throw before any setter runs, so a null or wrong-type target is left untouched.
    if (target == null) {
      throw new NullPointerException();
    }
    if (!(target instanceof IDataOnlyExcelExportFormatOptions)) {
      throw new ClassCastException();
    }
    IDataOnlyExcelExportFormatOptions excelopt = (IDataOnlyExcelExportFormatOptions)target;
    // Writes through the interface setters rather than fields, so any implementation of the
    // interface can receive the copy; all twelve settings are written, ShowGroupOutlines last.
    excelopt.setBaseAreaGroupNumber(this.m_BaseAreaGroupNumber);
    excelopt.setBaseAreaType(this.m_BaseAreaType);
    excelopt.setConstantColWidth(this.m_ConstantColWidth);
    excelopt.setExportObjectFormatting(this.m_ExportObjectFormatting);
    excelopt.setUseConstantColWidth(this.m_UseConstantColWidth);
    excelopt.setExportPageHeaderAndFooter(this.m_ExportPageHeaderAndFooter);
    excelopt.setExportImages(this.m_ExportImages);
    excelopt.setMaintainRelativeObjectPosition(this.m_MaintainRelativeObjectPosition);
    excelopt.setUseWorksheetFunctionsForSummaries(this.m_UseWorksheetFunctionsForSummaries);
    excelopt.setMaintainColumnAlignment(this.m_MaintainColumnAlignment);
    excelopt.setSimplifyPageHeaders(this.m_SimplifyPageHeaders);
    excelopt.setShowGroupOutlines(this.m_ShowGroupOutlines);
  }
  
  // True only when every option of the target matches this one.
  public boolean hasContent(Object target)
  {
    // bhascontent never changes, so reaching the end means all twelve settings matched. A null or
    // non-options target returns false rather than throwing as copyTo does. For example, a target
    // that differs only by ConstantColWidth 360 against 720 returns false at that check.
    boolean bhascontent = true;
    if (target == null) {
      return false;
    }
    if (!(target instanceof IDataOnlyExcelExportFormatOptions)) {
      return false;
    }
    IDataOnlyExcelExportFormatOptions excelopt = (IDataOnlyExcelExportFormatOptions)target;
    if (this.m_ExportObjectFormatting != excelopt.getExportObjectFormatting()) {
      return false;
    }
    if (this.m_BaseAreaGroupNumber != excelopt.getBaseAreaGroupNumber()) {
      return false;
    }
    if (this.m_BaseAreaType != excelopt.getBaseAreaType()) {
      return false;
    }
    if (this.m_ConstantColWidth != excelopt.getConstantColWidth()) {
      return false;
    }
    if (this.m_UseConstantColWidth != excelopt.getUseConstantColWidth()) {
      return false;
    }
    if (this.m_ExportPageHeaderAndFooter != excelopt.getExportPageHeaderAndFooter()) {
      return false;
    }
    if (this.m_ExportImages != excelopt.getExportImages()) {
      return false;
    }
    if (this.m_MaintainRelativeObjectPosition != excelopt.getMaintainRelativeObjectPosition()) {
      return false;
    }
    if (this.m_UseWorksheetFunctionsForSummaries != excelopt.getUseWorksheetFunctionsForSummaries()) {
      return false;
    }
    if (this.m_MaintainColumnAlignment != excelopt.getMaintainColumnAlignment()) {
      return false;
    }
    if (this.m_SimplifyPageHeaders != excelopt.getSimplifyPageHeaders()) {
      return false;
    }
    if (this.m_ShowGroupOutlines != excelopt.getShowGroupOutlines()) {
      return false;
    }
    return bhascontent;
  }
  
  /**
   * Returns null because this object has no nested child objects; every setting arrives as element
   * text through readElement.
   */
  public Object createMember(String name, Attributes attributes, XMLSerializationContext ctx, Map fixups, boolean[] isNonNull)
  {
    return null;
  }
  
  public void endElement(String name, Map objectIDHash) {}
  
  /**
   * The names matched here are the ones saveContents writes, so a saved object can be read back.
   * An unrecognised name falls through every branch and leaves all fields unchanged.
   */
  public void readElement(String elemName, String value, Attributes attributes, Map objectIDHash)
  {
    if (elemName.equals("BaseAreaGroupNumber")) {
      this.m_BaseAreaGroupNumber = XMLConverter.getInt(value);
    } else if (elemName.equals("BaseAreaType")) {
      // The area kind is read back from text with AreaSectionKind.from_string, the counterpart of
      // writeEnumElement in saveContents.
      this.m_BaseAreaType = AreaSectionKind.from_string(value);
    } else if (elemName.equals("ConstantColWidth")) {
      this.m_ConstantColWidth = XMLConverter.getInt(value);
    } else if (elemName.equals("ExportObjectFormatting")) {
      this.m_ExportObjectFormatting = XMLConverter.getBooleanValue(value);
    } else if (elemName.equals("UseConstantColWidth")) {
      this.m_UseConstantColWidth = XMLConverter.getBooleanValue(value);
    } else if (elemName.equals("ExportPageHeaderAndFooter")) {
      this.m_ExportPageHeaderAndFooter = XMLConverter.getBooleanValue(value);
    } else if (elemName.equals("ExportImages")) {
      this.m_ExportImages = XMLConverter.getBooleanValue(value);
    } else if (elemName.equals("MaintainRelativeObjectPosition")) {
      this.m_MaintainRelativeObjectPosition = XMLConverter.getBooleanValue(value);
    } else if (elemName.equals("UseWorksheetFunctionsForSummaries")) {
      this.m_UseWorksheetFunctionsForSummaries = XMLConverter.getBooleanValue(value);
    } else if (elemName.equals("MaintainColumnAlignment")) {
      this.m_MaintainColumnAlignment = XMLConverter.getBooleanValue(value);
    } else if (elemName.equals("SimplifyPageHeaders")) {
      this.m_SimplifyPageHeaders = XMLConverter.getBooleanValue(value);
    } else if (elemName.equals("ShowGroupOutlines")) {
      this.m_ShowGroupOutlines = XMLConverter.getBooleanValue(value);
    }
  }
  
  /**
   * Writes a standalone element named after the runtime class, so a subclass instance is saved
   * under its own name; the body comes from saveContents.
   */
  public void save(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    String name = XMLConverter.getXMLFromClassName(getClass().getName());
    Attributes attrs = XMLSerializationHelper.getHeaderAttributes(name);
    writer.writeStartElement(name, attrs);
    saveContents(writer, ctx);
    writer.writeEndElement(name);
  }
  
  /**
   * Used when this object is nested in another: the caller supplies the element name, and the
   * start tag is written by writeStartObjectElement with this object and the context.
   */
  public void save(XMLWriter writer, String elementName, XMLSerializationContext ctx)
    throws IOException
  {
    writer.writeStartObjectElement(elementName, "2", this, ctx);
    saveContents(writer, ctx);
    writer.writeEndElement(elementName);
  }
  
  /**
   * Writes the settings in a fixed order, but readElement matches by name, so the order is not
   * needed to read them back.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    writer.writeIntElement("BaseAreaGroupNumber", this.m_BaseAreaGroupNumber, null);
    writer.writeEnumElement("BaseAreaType", this.m_BaseAreaType, null);
    writer.writeIntElement("ConstantColWidth", this.m_ConstantColWidth, null);
    writer.writeBooleanElement("ExportObjectFormatting", this.m_ExportObjectFormatting, null);
    writer.writeBooleanElement("UseConstantColWidth", this.m_UseConstantColWidth, null);
    writer.writeBooleanElement("ExportPageHeaderAndFooter", this.m_ExportPageHeaderAndFooter, null);
    writer.writeBooleanElement("ExportImages", this.m_ExportImages, null);
    writer.writeBooleanElement("MaintainRelativeObjectPosition", this.m_MaintainRelativeObjectPosition, null);
    writer.writeBooleanElement("UseWorksheetFunctionsForSummaries", this.m_UseWorksheetFunctionsForSummaries, null);
    writer.writeBooleanElement("MaintainColumnAlignment", this.m_MaintainColumnAlignment, null);
    writer.writeBooleanElement("SimplifyPageHeaders", this.m_SimplifyPageHeaders, null);
    writer.writeBooleanElement("ShowGroupOutlines", this.m_ShowGroupOutlines, null);
  }
  
  public void startElement(String elemName, Map objectIDHash, Attributes attributes) {}
  
  /**
   * ShowGroupOutlines takes part in copyTo, hasContent, readElement and saveContents like the
   * other settings, even though its accessors sit at the end of the class.
   */
  public boolean getShowGroupOutlines()
  {
    return this.m_ShowGroupOutlines;
  }
  
  public void setShowGroupOutlines(boolean Setting)
  {
    this.m_ShowGroupOutlines = Setting;
  }
}

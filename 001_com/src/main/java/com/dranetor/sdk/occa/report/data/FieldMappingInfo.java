/*
 * Holds one field mapping: a source field name, a target field name, a report name and the target
 * connection info. Data arrives through the constructors, setters, copyTo or the XML callbacks;
 * readElement takes the three text elements and createMember takes the TargetTable child.
 * saveContents writes RptName, SourceField, TargetField and TargetTable, the same tags the read
 * callbacks accept, so a saved object reads back into the same fields. The setters assign
 * directly, with no change tracking.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldMappingInfo implements IXMLSerializable, IFieldMappingInfo, IClone
{

  /**
   * Resets the defaults, then copies from obj with useRefs true, so a non-null connection info is
   * cloned rather than shared.
   */
  public FieldMappingInfo(IFieldMappingInfo obj)
  {
    // reportName starts as an empty string while the other three fields start as null.
    reportName = "";
    sourceField = null;
    targetField = null;
    targetConnectionInfo = null;
    obj.copyTo(this, true);
  }

  /**
   * Only source and target are set; reportName stays empty and the connection info stays null.
   */
  public FieldMappingInfo(String inSourceField, String inTargetField)
  {
    reportName = "";
    sourceField = null;
    targetField = null;
    targetConnectionInfo = null;
    sourceField = inSourceField;
    targetField = inTargetField;
  }

  public FieldMappingInfo()
  {
    reportName = "";
    sourceField = null;
    targetField = null;
    targetConnectionInfo = null;
  }

  public String getSourceField()
  {
    return sourceField;
  }

  public void setSourceField(String sourceField)
  {
    this.sourceField = sourceField;
  }

  public String getTargetField()
  {
    return targetField;
  }

  public void setTargetField(String targetField)
  {
    this.targetField = targetField;
  }

  public IConnectionInfo getTargetConnectionInfo()
  {
    return targetConnectionInfo;
  }

  public void setTargetConnectionInfo(IConnectionInfo targetConnectionInfo)
  {
    this.targetConnectionInfo = targetConnectionInfo;
  }

  public Object clone(boolean useRefs)
  {
    FieldMappingInfo obj = new FieldMappingInfo();
    copyTo(obj, useRefs);
    return obj;
  }

  /**
   * Strings are passed by reference. The connection info is cloned only when useRefs is true and
   * it is non-null; otherwise it is shared. A null obj throws NullPointerException and a wrong
   * type throws ClassCastException.
   */
  public void copyTo(Object obj, boolean useRefs)
  {
    if(obj == null)
      throw new NullPointerException();
    if(!(obj instanceof IFieldMappingInfo))
      throw new ClassCastException();
    IFieldMappingInfo dest = (IFieldMappingInfo)obj;
    dest.setReportName(reportName);
    dest.setSourceField(sourceField);
    dest.setTargetField(targetField);
    if(targetConnectionInfo != null && useRefs)
      dest.setTargetConnectionInfo((IConnectionInfo)targetConnectionInfo
          .clone(useRefs));
    else
      dest.setTargetConnectionInfo(targetConnectionInfo);
  }

  /**
   * Unlike FieldLink, the assignment happens even when the factory returns null, so such a
   * TargetTable element sets the connection info to null.
   */
  public Object createMember(String name, Attributes atts,
      XMLSerializationContext context, Map namespaceMap, boolean outerElement[])
  {
    Object member = ClassFactory.createObject(atts, context, outerElement);
    if(name.equals("TargetTable"))
    {
      targetConnectionInfo = (IConnectionInfo)member;
    }
    return member;
  }

  public void endElement(String s, Map map)
  {
  }

  /**
   * Compares the three strings with CloneUtil.equalStrings and the connection info with
   * CloneUtil.hasContent. Returns false for null or a non-IFieldMappingInfo.
   */
  public boolean hasContent(Object obj)
  {
    if(obj == null)
      return false;
    if(!(obj instanceof IFieldMappingInfo))
      return false;
    IFieldMappingInfo source = (IFieldMappingInfo)obj;
    if(!CloneUtil.equalStrings(reportName, source.getReportName()))
      return false;
    if(!CloneUtil.equalStrings(sourceField, source.getSourceField()))
      return false;
    if(!CloneUtil.equalStrings(targetField, source.getTargetField()))
      return false;
    if(!CloneUtil.hasContent(getTargetConnectionInfo(), source
        .getTargetConnectionInfo()))
      return false;
    else
      return true;
  }

  /**
   * Unknown element names are ignored and each value is stored exactly as read.
   */
  public void readElement(String name, String value, Attributes atts, Map map_)
  {
    if(name.equals("SourceField"))
      sourceField = value;
    else if(name.equals("TargetField"))
      targetField = value;
    else if(name.equals("RptName"))
      reportName = value;
  }

  public void save(XMLWriter writer, XMLSerializationContext context)
      throws IOException
  {
    String xmlName = XMLConverter.getXMLFromClassName(getClass().getName());
    java.util.Properties headerAtts = XMLSerializationHelper
        .getHeaderAttributes(xmlName);
    writer.writeStartElement("PriteRio.FieldMappingInfo", headerAtts);
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.FieldMappingInfo");
  }

  public void save(XMLWriter writer, String name, XMLSerializationContext context)
      throws IOException
  {
    writer.writeStartObjectElement(name, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(name);
  }

  public void saveContents(XMLWriter writer, XMLSerializationContext context)
      throws IOException
  {
    // The three strings are written as text elements and the connection info as TargetTable,
    // matching what readElement and createMember accept.
    writer.writeTextElement("RptName", reportName, null);
    writer.writeTextElement("SourceField", sourceField, null);
    writer.writeTextElement("TargetField", targetField, null);
    writer.writeObjectElement((IXMLSerializable)targetConnectionInfo,
        "TargetTable", context);
  }

  public void startElement(String s, Map map, Attributes attributes)
  {
  }

  public String getReportName()
  {
    return reportName;
  }

  public void setReportName(String reportName)
  {
    this.reportName = reportName;
  }

  private String reportName;
  private String sourceField;
  private String targetField;
  private IConnectionInfo targetConnectionInfo;
  /**
   * These constants repeat the literals used in the save and read methods, which use the literals
   * directly, so editing a constant alone changes no behavior.
   */
  private static final String xmlElementName = "PriteRio.FieldMappingInfo";
  private static final String reportNameTag = "RptName";
  private static final String sourceFieldTag = "SourceField";
  private static final String targetFieldTag = "TargetField";
  private static final String targetTableTag = "TargetTable";
}

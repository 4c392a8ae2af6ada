/*
 * Holds one field mapping made of a report name, a source field, a target field and target
 * connection info, with copying, comparison and XML reading and writing. clone and the copy
 * constructor both go through copyTo, which copies the three strings and either clones or shares
 * the connection info depending on deep. The XML form is four child elements written by
 * saveContents in a fixed order. readElement takes back the three text elements and createMember
 * the connection info, so a saved instance reads back with the same values.
 */
package com.jalrolor.sdk.occa.report.data;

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

public class FieldMappingInfo
   implements IXMLSerializable, IFieldMappingInfo, IClone
{
   public FieldMappingInfo()
   {
   }
   
   public FieldMappingInfo(String sourceField, String targetField)
   {
      this.sourceField = sourceField;
      this.targetField = targetField;
   }
   
   /**
    * Fills this instance through the argument's copyTo with deep set to true.
    */
   public FieldMappingInfo(IFieldMappingInfo other)
   {
      other.copyTo(this, true);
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

   public void setTargetConnectionInfo(IConnectionInfo targetTable)
   {
      this.targetConnectionInfo = targetTable;
   }

   public Object clone(boolean deep)
   {
      IFieldMappingInfo iFieldMappingInfo = new FieldMappingInfo();
      copyTo(iFieldMappingInfo, deep);
      return iFieldMappingInfo;
   }

   /**
    * Any IFieldMappingInfo is accepted as the target, and every field is set through its setters.
    * Null throws NullPointerException and other types throw ClassCastException.
    */
   public void copyTo(Object object, boolean deep)
   {
      if (object == null)
         throw new NullPointerException();
      if (!(object instanceof IFieldMappingInfo))
         throw new ClassCastException();
      IFieldMappingInfo iFieldMappingInfo = (IFieldMappingInfo)object;
      iFieldMappingInfo.setReportName(reportName);
      iFieldMappingInfo.setSourceField(sourceField);
      iFieldMappingInfo.setTargetField(targetField);
      // A deep copy clones the connection info when it is present; a shallow copy, or a null
      // value, hands over the same reference.
      if (null != targetConnectionInfo && deep)
         iFieldMappingInfo.setTargetConnectionInfo((IConnectionInfo)targetConnectionInfo.clone(deep));
      else
         iFieldMappingInfo.setTargetConnectionInfo(targetConnectionInfo);
   }

   public void startElement(String memberName, Map memberMap, Attributes attributes)
   {
   }

   /**
    * The connection info is stored from the element named TargetTable. Other members are built and
    * returned but not kept here.
    */
   public Object createMember(String memberName, Attributes attributes, XMLSerializationContext context, Map cleanUpMap, boolean[] isFullyLoaded)
   {
      Object member = ClassFactory.createObject(attributes, context, isFullyLoaded);
      if (memberName.equals(targetTableElement))
         targetConnectionInfo = (IConnectionInfo)member;
      return member;
   }

   public void endElement(String memberName, Map cleanUpMap)
   {
   }

   /**
    * Returns true only if the argument is an IFieldMappingInfo and the report name, source field,
    * target field and connection info all pass the CloneUtil checks. The first check that fails
    * returns false.
    */
   public boolean hasContent(Object o)
   {
      if (o == null)
         return false;
      if (!(o instanceof IFieldMappingInfo))
         return false;
      IFieldMappingInfo iFieldMappingInfo = (IFieldMappingInfo)o;
      if (!CloneUtil.equalStrings(reportName, iFieldMappingInfo.getReportName()))
         return false;
      if (!CloneUtil.equalStrings(sourceField, iFieldMappingInfo.getSourceField()))
         return false;
      if (!CloneUtil.equalStrings(targetField, iFieldMappingInfo.getTargetField()))
         return false;
      if (!CloneUtil.hasContent(getTargetConnectionInfo(), iFieldMappingInfo.getTargetConnectionInfo()))
         return false;
      return true;
   }

   public void readElement(String memberName, String text, Attributes attributes, Map cleanUpMap)
   {
      // Text elements with any other name are ignored, so unknown children leave the fields
      // unchanged.
      if (memberName.equals(sourceFieldElement))
         sourceField = text;
      else if (memberName.equals(targetFieldElement))
         targetField = text;
      else if (memberName.equals(reportNameElement))
         reportName = text;
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // The root element uses the fixed classElement name, while the header attributes are built
      // from the name derived from this class.
      writer.writeStartElement(classElement, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(writer, context);
      writer.writeEndElement(classElement);
   }

   public void save(XMLWriter writer, String memberName, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(memberName, String.valueOf(2), this, context);
      saveContents(writer, context);
      writer.writeEndElement(memberName);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // These element names must match the ones tested in readElement and createMember, or the
      // values are lost on reading.
      writer.writeTextElement(reportNameElement, reportName, null);
      writer.writeTextElement(sourceFieldElement, sourceField, null);
      writer.writeTextElement(targetFieldElement, targetField, null);
      writer.writeObjectElement((IXMLSerializable)targetConnectionInfo, targetTableElement, context);
   }

   public String getReportName()
   {
      return reportName;
   }

   public void setReportName(String reportName)
   {
      this.reportName = reportName;
   }

   private String reportName = ""; //$NON-NLS-1$
   private String sourceField = null;
   private String targetField = null;
   private IConnectionInfo targetConnectionInfo = null;

   private static final String classElement = "PriteRio.FieldMappingInfo"; //$NON-NLS-1$
   private static final String reportNameElement = "RptName"; //$NON-NLS-1$
   private static final String sourceFieldElement = "SourceField"; //$NON-NLS-1$
   private static final String targetFieldElement = "TargetField"; //$NON-NLS-1$
   private static final String targetTableElement = "TargetTable"; //$NON-NLS-1$

}

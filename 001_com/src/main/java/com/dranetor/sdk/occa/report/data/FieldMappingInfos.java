/*
 * Ordered list of field mappings built on ReportSDKVector. It is filled from FieldMappingInfo
 * child elements during XML reading and written back as one such element per entry. The copy
 * constructor fills it from another list through copyTo with useRefs true.
 */
package com.dranetor.sdk.occa.report.data;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldMappingInfos
  extends ReportSDKVector<IFieldMappingInfo>
  implements IClone, IXMLSerializable 
{

    public FieldMappingInfos(FieldMappingInfos obj) {
        obj.copyTo(this, true);
    }

    public FieldMappingInfos() {
          
    }
   public Object createMember(String name, Attributes atts, XMLSerializationContext context,
                              Map namespaceMap, boolean outerElement[])
   {
      Object member = ClassFactory.createObject(atts, context, outerElement);
      // Only FieldMappingInfo elements whose created member is non-null are appended, in document
      // order.
      if(name.equals("FieldMappingInfo") && member != null)
              add((IFieldMappingInfo)member);
      return member;
   }

   public void endElement(String s, Map map) {
   }

   public IFieldMappingInfo getFieldMappingInfo(int index) {
       return get(index);
   }

   public void readElement(String s, String s1, Attributes attributes, Map map)
   {
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String xmlName = XMLConverter.getXMLFromClassName(getClass().getName());
      Properties headerAtts = XMLSerializationHelper.getHeaderAttributes(xmlName);
      // Unlike FieldLinks, the root element name is the converted class name, not a fixed literal.
      writer.writeStartElement(xmlName, headerAtts);
      saveContents(writer, context);
      writer.writeEndElement(xmlName);
   }

   public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(name, "2", this, context);
      saveContents(writer, context);
      writer.writeEndElement(name);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // Each entry goes through writeObjectElement under the name FieldMappingInfo, which
      // createMember matches; FieldLinks instead calls save on each entry.
      int count = size();
      for(int i = 0; i < count; i++)
         writer.writeObjectElement((IXMLSerializable)get(i), "FieldMappingInfo", context);

   }

   public void startElement(String s, Map map, Attributes attributes) {
   }

   /**
    * Holds the same text as the literal used in createMember and saveContents, which both use the
    * literal directly.
    */
   private final String elementName = "FieldMappingInfo";
}

/*
 * Keeps an ordered list of field mapping infos and serializes it as one FieldMappingInfo element
 * per entry. The two add overrides take only non-null IFieldMappingInfo objects, which the casts
 * in getFieldMappingInfo and saveContents depend on. During parsing, createMember appends each
 * non-null entry in document order after any entries already held.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldMappingInfos 
   extends ReportSDKVector
   implements IClone, IXMLSerializable
{
   /**
    * Fills this new list by calling the other list's copyTo with deep set to true.
    */
   public FieldMappingInfos(FieldMappingInfos other)
   {
      other.copyTo(this, true);
   }
   
   public FieldMappingInfos()
   {
   }
   
   public Object createMember(String memberName, Attributes attributes, XMLSerializationContext context, Map cleanUpMap, boolean[] isFullyLoaded)
   {
      Object member = ClassFactory.createObject(attributes, context, isFullyLoaded);
      // Only FieldMappingInfo elements are added, and a null from ClassFactory is skipped so add
      // never receives it.
      if (memberName.equals(infoElement) && member != null)
         add(member);
      return member;
   }

   public void endElement(String memberName, Map cleanUpMap)
   {
   }

   public IFieldMappingInfo getFieldMappingInfo(int index)
   {
      return (IFieldMappingInfo)get(index);
   }

   public void readElement(String memberName, String text, Attributes attributes, Map cleanUpMap)
   {
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      String elementName = XMLConverter.getXMLFromClassName(getClass().getName());
      writer.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(elementName));
      saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   public void save(XMLWriter writer, String memberName, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(memberName, String.valueOf(2), this, context);
      saveContents(writer, context);
      writer.writeEndElement(memberName);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      int length = size();
      // Each entry is written in index order under the same element name that createMember looks
      // for, so a round trip keeps the order.
      for (int index = 0; index < length; index++)
         writer.writeObjectElement((IXMLSerializable)getFieldMappingInfo(index), infoElement, context);
   }

   public void startElement(String memberName, Map cleanUpMap, Attributes attributes)
   {
   }
   
   /**
    * Rejects null with NullPointerException and a non-IFieldMappingInfo with ClassCastException
    * before appending.
    */
   public boolean add(Object o)
   {
      if (o == null)
         throw new NullPointerException();
      if (!(o instanceof IFieldMappingInfo))
         throw new ClassCastException();
      return super.add(o);
   }
   
   /**
    * Applies the same null and type checks as add(Object), then inserts at index.
    */
   public void add(int index, Object element)
   {
      if (element == null)
         throw new NullPointerException();
      if (!(element instanceof IFieldMappingInfo))
         throw new ClassCastException();
      super.add(index, element);
   }

   private final String infoElement = "FieldMappingInfo"; //$NON-NLS-1$
}

/*
 * Keeps an ordered list of report objects and reads and writes it as repeated ReportObject child
 * elements. The add overrides admit only non-null IReportObject values. createMember feeds each
 * parsed ReportObject element through add, and saveContents writes the entries back in index order
 * under that same element name, so a saved list loads back in the same order.
 */
package com.jalrolor.sdk.occa.report.definition;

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

public class ReportObjects extends ReportSDKVector
   implements IClone, IXMLSerializable
{
   /**
    * Deep-copies the source list through its copyTo.
    */
   public ReportObjects(ReportObjects reportobjects)
   {
      reportobjects.copyTo(this, true);
   }

   public ReportObjects()
   {
   }

   /**
    * A child built for any other element name, or a null factory result, is returned to the caller
    * but not added.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flags[])
   {
      Object member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
      if(elementName.equals("ReportObject") && member != null)
         add(member);
      return member;
   }

   public void endElement(String elementName, Map map)
   {
   }

   /**
    * The cast succeeds for every entry that add accepted; a slot padded by setSize returns null.
    */
   public IReportObject getReportObject(int index)
   {
      return (IReportObject)get(index);
   }

   public void readElement(String elementName, String value, Attributes attributes, Map map)
   {
   }

   public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
      throws IOException
   {
      xmlwriter.writeStartElement("PriteRio.ReportObjects", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(xmlwriter, xmlserializationcontext);
      xmlwriter.writeEndElement("PriteRio.ReportObjects");
   }

   public void save(XMLWriter xmlwriter, String elementName, XMLSerializationContext xmlserializationcontext)
      throws IOException
   {
      xmlwriter.writeStartObjectElement(elementName, "2", this, xmlserializationcontext);
      saveContents(xmlwriter, xmlserializationcontext);
      xmlwriter.writeEndElement(elementName);
   }

   public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
      throws IOException
   {
      int count = size();
      for(int j = 0; j < count; j++)
         xmlwriter.writeObjectElement((IXMLSerializable)getReportObject(j), "ReportObject", xmlserializationcontext);

   }

   public void startElement(String elementName, Map map, Attributes attributes)
   {
   }

   /**
    * Null or non-IReportObject elements throw before reaching the list, so entries added this way
    * always cast cleanly in getReportObject.
    */
   public boolean add(Object element)
   {
      if(element == null)
         throw new NullPointerException();
      if(!(element instanceof IReportObject))
         throw new ClassCastException();
      return super.add(element);
   }

   public void add(int index, Object element)
   {
      if(element == null)
         throw new NullPointerException();
      if(!(element instanceof IReportObject))
         throw new ClassCastException();
      super.add(index, element);
   }

   // Pads with null entries, bypassing the element checks of add.
   void setSize(int newSize)
   {
      // Grows capacity once, then appends nulls until newSize is reached. A newSize at or below
      // the current size changes nothing, so the list never shrinks.
      super.ensureCapacity(newSize);
      for(; size() < newSize; super.add(null));
   }
}

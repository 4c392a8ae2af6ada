/*
 * A vector of totaller nodes that accepts only non-null ITotallerNode elements and serializes
 * itself as a sequence of TotallerNode child elements. When XML is read, createMember builds each
 * TotallerNode child through ClassFactory and appends it in document order. saveContents writes
 * them back in index order, so a save and reload keeps the same order.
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

public class TotallerNodes extends ReportSDKVector
   implements IClone, IXMLSerializable
{
   /**
    * The source copies itself into this new list with a deep copy.
    */
   public TotallerNodes(TotallerNodes source)
   {
      source.copyTo(this, true);
   }

   public TotallerNodes()
   {
   }

   /**
    * Objects built for any other tag, and null results, are returned to the caller but not added
    * to the list.
    */
   public Object createMember(String tagName, Attributes attrs, XMLSerializationContext context, Map extra, boolean[] successful)
   {
      Object obj = ClassFactory.createObject(attrs, context, successful);
      if(tagName.equals("TotallerNode") && obj != null)
      {
         this.add(obj);
      }
      return obj;
   }

   public void endElement(String tagName, Map extra)
   {
   }

   public ITotallerNode getTotallerNode(int index)
   {
      return (ITotallerNode)this.get(index);
   }

   public void readElement(String tagName, String data, Attributes attrs, Map extra)
   {
   }

   public void save(XMLWriter output, XMLSerializationContext context) throws IOException
   {
      String fullName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      output.writeStartElement("PriteRio.TotallerNodes", XMLSerializationHelper.getHeaderAttributes(fullName));
      this.saveContents(output, context);
      output.writeEndElement("PriteRio.TotallerNodes");
   }

   public void save(XMLWriter output, String element, XMLSerializationContext context) throws IOException
   {
      output.writeStartObjectElement(element, "2", this, context);
      this.saveContents(output, context);
      output.writeEndElement(element);
   }

   /**
    * Each element is cast to IXMLSerializable, since add checks only for ITotallerNode; an element
    * without that interface throws ClassCastException here.
    */
   public void saveContents(XMLWriter output, XMLSerializationContext context) throws IOException
   {
      int count = this.size();
      for(int i = 0; i < count; i++)
      {
         ((IXMLSerializable)this.getTotallerNode(i)).save(output, "TotallerNode", context);
      }
   }

   public void startElement(String tagName, Map extra, Attributes attrs)
   {
   }

   /**
    * Rejects null with NullPointerException and any object that is not an ITotallerNode with
    * ClassCastException, so the list holds only nodes.
    */
   public boolean add(Object o)
   {
      if(o == null)
      {
         throw new NullPointerException();
      }
      else if(!(o instanceof ITotallerNode))
      {
         throw new ClassCastException();
      }
      else
      {
         return super.add(o);
      }
   }

   /**
    * Applies the same checks as add before inserting at index.
    */
   public void add(int index, Object o)
   {
      if(o == null)
      {
         throw new NullPointerException();
      }
      else if(!(o instanceof ITotallerNode))
      {
         throw new ClassCastException();
      }
      else
      {
         super.add(index, o);
      }
   }
}

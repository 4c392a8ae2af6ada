/*
 * Ordered list of ISubreportLink objects built on ReportSDKVector, saved to and loaded from XML.
 * Each element is written as a child named Link. While parsing, createMember builds each Link
 * object and appends it at once, before that object's own elements are read. The controller add
 * and remove hooks only assert false.
 */
package com.dranetor.sdk.occa.report.definition;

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

public class SubreportLinks extends ReportSDKVector<ISubreportLink> implements IClone, IXMLSerializable
{

   public SubreportLinks()
   {
   }


   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map mapOfObjectsSeen, boolean[] newlyCreated)
   {
      // An object is created from the attributes for every child name, but only Link children are
      // appended. The object is returned in all cases so the parser can fill it.
      Object obj = ClassFactory.createObject( attributes, context, newlyCreated );

      if ( name.equals( "Link" ) )
      {
         if ( obj != null )
         {
            this.add((ISubreportLink) obj);
         }
      }
      return obj;
   }

   public void endElement(String name, Map mapOfObjectsSeen)
   {
   }


   /**
    * Delegates to the inherited get with the same index.
    */
   public ISubreportLink getSubreportLink (int index)
   {
      return this.get(index);
   }


   public void readElement(String name, String value, Attributes attributes, Map mapOfObjectsSeen)
   {
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeStartElement( CLASS_NAME, XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
      saveContents(writer, context);
      writer.writeEndElement( CLASS_NAME );
   }

   public void save(XMLWriter writer, String childName, XMLSerializationContext context) throws IOException
   {
      // The String constant holds "2", the same value SubreportLink passes here literally.
      writer.writeStartObjectElement( childName, String, this, context );
      saveContents(writer, context);
      writer.writeEndElement( childName );
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // The size is read once before the loop. Each element must also implement IXMLSerializable,
      // or the cast throws ClassCastException.
      int size = this.size();
      for (int i = 0; i < size; i++)
      {
         IXMLSerializable member = (IXMLSerializable) this.get(i);
         member.save(writer, "Link", context);
      }

   }


   public void startElement(String name, Map mapOfObjectsSeen, Attributes attributes)
   {
   }

   private static final String CLASS_NAME = "PriteRio.SubreportLinks";
   private static final String String = "2";

   /**
    * With assertions enabled any controller add throws AssertionError; otherwise nothing is added.
    */
   protected void doControllerAdd(int index, ISubreportLink info)
   {
      assert false : "not directly controllable";
   }

   /**
    * Same as doControllerAdd: an AssertionError with assertions enabled, otherwise nothing is
    * removed.
    */
   protected void doControllerRemove(int index)
   {
      assert false : "not directly controllable";
   }

   public boolean isDirectlyControllable()
   {
      return false;
   }
}

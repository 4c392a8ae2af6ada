/*
 * Describes the removal of one object at a position, as XML that the request layer sends and reads
 * back. readElement fills the base ID and Options and then Position, and createMember supplies the
 * object from its child element. Saving writes the base fields, then Position, then the object.
 * getReqObject never returns null, while the stored field may stay null.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>
 * Request to remove an object
 * </p>
 *  
 */
public class RemoveObjectRequest extends RequestBase
{
   /**
    * Typed as Object for the setter, but saveContents casts it to IXMLSerializable, so anything
    * set here must implement that interface before saving.
    */
   private Object reqObject = null;

   /**
    * Stays 0 unless setPosition or a Position element supplies a value.
    */
   private int position = 0;

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#createMember(java.lang.String, org.xml.sax.Attributes, com.dranetor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
    */
   @Override
   public Object createMember(String s, Attributes attributes,
         XMLSerializationContext xmlcontext, Map hashmap, boolean[] aflag)
   {
      // Every child object element is built through the class factory, but only one named
      // "ReqObject" is kept, and only when creation succeeded; a null result leaves any earlier
      // object in place.
      Object obj = ClassFactory.createObject(attributes, xmlcontext, aflag);

      if (s.equals("ReqObject") && obj != null)
      {
         reqObject = obj;
      }
      // The built object is returned whatever its element name, so the parser can go on filling
      // it.
      return obj;
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#endElement(java.lang.String, java.util.Map)
    */
   @Override
   public void endElement(String s, Map hashmap)
   {
   }

   public int getPosition()
   {
      return position;
   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.RequestBase#getReqObject()
    */
   @Override
   public Object getReqObject()
   {
      // Never returns null: a plain Object is returned as a placeholder, but not stored, so a
      // later save does not meet it.
      if (reqObject == null)
      {
         return new Object();
      }
      return reqObject;
   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.RequestBase#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
    */
   @Override
   public void readElement(String str, String s1, Attributes attributes, Map map)
   {
      // The base fields are read first; an ID or Options element is handled there and then fails
      // the Position test here.
      super.readElement(str, s1, attributes, map);
      if (str.equals("Position"))
      {
         position = XMLConverter.getInt(s1);
      }
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
    */
   @Override
   public void save( XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext ) throws IOException
   {
     // Standalone form: fixed element name, with header attributes derived from this class's name.
     xmlwriter.writeStartElement ( "CrystalAnalysis.RemoveObjectRequest", XMLSerializationHelper.getHeaderAttributes ( XMLConverter.getXMLFromClassName ( getClass ( ).getName ( ) ) ) );
     saveContents ( xmlwriter, xmlserializationcontext );
     xmlwriter.writeEndElement ( "CrystalAnalysis.RemoveObjectRequest" );
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext)
    */
   @Override
   public void save(XMLWriter xmlwriter, String str,
         XMLSerializationContext xmlserializationcontext) throws IOException
   {
      // Nested form under the element name the caller gives.
      xmlwriter.writeStartObjectElement(str, "2", this, xmlserializationcontext);
      saveContents(xmlwriter, xmlserializationcontext);
      xmlwriter.writeEndElement(str);
   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.RequestBase#saveContents(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
    */
   @Override
   public void saveContents(XMLWriter xmlwriter,
         XMLSerializationContext xmlserializationcontext) throws IOException
   {
      // Field order in the output: ID, Options, Position, ReqObject.
      super.saveContents(xmlwriter, xmlserializationcontext);
      xmlwriter.writeIntElement("Position", position, null);
      // The field is used directly rather than getReqObject, so the placeholder Object never
      // reaches the writer, and a null field is passed on as null.
      xmlwriter.writeObjectElement((IXMLSerializable) reqObject, "ReqObject",
            xmlserializationcontext);
   }

   public void setPosition(int position)
   {
      this.position = position;
   }

   public void setReqObject(Object obj)
   {
      reqObject = obj;
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
    */
   @Override
   public void startElement(String s, Map hashmap, Attributes attributes)
   {
   }

}

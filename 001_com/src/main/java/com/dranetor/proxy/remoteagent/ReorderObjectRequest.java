/*
 * Describes moving one object from a source position to a target position, as XML that the request
 * layer sends and reads back. readElement fills the base ID and Options, the two positions and the
 * object name, and createMember supplies the object itself. Saving writes these back in a fixed
 * order. The object getter never returns null, while the field may stay null.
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
 * Request to reorder an object
 * </p>
 */
public class ReorderObjectRequest extends RequestBase
{
   /**
    * The same rules apply here as in RemoveObjectRequest: it is cast to IXMLSerializable on save,
    * and get returns a placeholder, not stored, when it is unset.
    */
   private Object reqObject = null;

   /**
    * Free text written as its own element; null until set through the setter or a ReqObjectName
    * element.
    */
   private String reqObjectName = null;

   /**
    * Both positions start at 0; in XML they appear as SourcePos and TargetPos, not under the field
    * names.
    */
   private int sourcePosition = 0;

   private int targetPosition = 0;

   @Override
   public Object createMember(String s, Attributes attributes,
         XMLSerializationContext xmlcontext, Map hashmap, boolean[] aflag)
   {
      // As in the remove request, each child object is built through the class factory but kept
      // only when it is named "ReqObject" and not null.
      Object obj = ClassFactory.createObject(attributes, xmlcontext, aflag);

      if (s.equals("ReqObject") && obj != null)
      {
         reqObject = obj;
      }
      // Returned regardless of name, so the parser can fill whatever was created.
      return obj;
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#endElement(java.lang.String, java.util.Map)
    */
   @Override
   public void endElement(String s, Map hashmap)
   {
   }

   @Override
   public Object getReqObject()
   {
      // Never returns null; the placeholder Object is not stored, so it is never serialized.
      if (reqObject == null)
      {
         return new Object();
      }
      return reqObject;
   }

   public String getReqObjectName()
   {
      return reqObjectName;
   }

   public int getSourcePosition()
   {
      return sourcePosition;
   }

   public int getTargetPosition()
   {
      return targetPosition;
   }

   /* (non-Javadoc)
    * @see com.dranetor.proxy.remoteagent.RequestBase#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
    */
   @Override
   public void readElement(String str, String s1, Attributes attributes, Map map)
   {
      // The base class reads ID and Options first; the branches here then test for the names
      // specific to this request.
      super.readElement(str, s1, attributes, map);
      if (str.equals("SourcePos"))
      {
         sourcePosition = XMLConverter.getInt(s1);
      }
      else if (str.equals("TargetPos"))
      {
         targetPosition = XMLConverter.getInt(s1);
      }
      else if (str.equals("ReqObjectName"))
      {
         reqObjectName = s1;
      }
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
    */
   @Override
   public void save( XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext ) throws IOException
   {
        // Standalone form: fixed element name, with header attributes derived from the class name.
        xmlwriter.writeStartElement ( "CrystalAnalysis.ReorderObjectRequest", XMLSerializationHelper.getHeaderAttributes ( XMLConverter.getXMLFromClassName ( getClass ( ).getName ( ) ) ) );
        saveContents ( xmlwriter, xmlserializationcontext );
        xmlwriter.writeEndElement ( "CrystalAnalysis.ReorderObjectRequest" );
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

   @Override
   public void saveContents(XMLWriter xmlwriter,
         XMLSerializationContext xmlserializationcontext) throws IOException
   {
      // Output order: ID, Options, SourcePos, TargetPos, ReqObject, ReqObjectName. Both positions
      // are written even while still 0.
      super.saveContents(xmlwriter, xmlserializationcontext);
      xmlwriter.writeIntElement("SourcePos", sourcePosition, null);
      xmlwriter.writeIntElement("TargetPos", targetPosition, null);
      xmlwriter.writeObjectElement((IXMLSerializable) reqObject, "ReqObject",
            xmlserializationcontext);
      xmlwriter.writeTextElement("ReqObjectName", reqObjectName, null);
   }

   public void setReqObject(Object obj)
   {
      reqObject = obj;
   }

   public void setReqObjectName(String s)
   {
      reqObjectName = s;
   }

   public void setSourcePosition(int position)
   {
      sourcePosition = position;
   }

   public void setTargetPosition(int position)
   {
      targetPosition = position;
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
    */
   @Override
   public void startElement(String s, Map hashmap, Attributes attributes)
   {
   }

}

/*
 * Base of the XML-serialisable requests: it holds a numeric request id and an options value, reads
 * them from ID and Options elements, and writes them in that order. Subclasses call
 * super.readElement and super.saveContents before handling their own fields. They also override
 * both save methods to wrap the output in an element.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>
 * The base class of all requests that need to be sent to Report Server.
 * </p>
 *  
 */
public abstract class RequestBase implements IXMLSerializable
{
   /**
    * -1 until setID or an ID element supplies a value; getID converts it through
    * RequestID.from_int on each call.
    */
   private int id = -1;

   /**
    * Stays 0 unless setOptions or an Options element sets it; passed on as the options argument
    * when a request is sent.
    */
   private int options = 0;

   @Override
   public Object createMember(String s, Attributes attributes,
         XMLSerializationContext xmlcontext, Map hashmap, boolean[] aflag)
   {
      // No child objects by default; subclasses that hold an object member override this.
      return null;
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#endElement(java.lang.String, java.util.Map)
    */
   @Override
   public void endElement(String s, Map hashmap)
   {

   }

   public RequestID getID()
   {
      return RequestID.from_int(id);
   }

   public int getIDValue()
   {
      // The raw stored number, without the conversion getID performs.
      return id;
   }

   public int getOptions()
   {
      return options;
   }

   public Object getReqObject()
   {
      return null; // by default, returns null.
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
    */
   @Override
   public void readElement(String str, String value, Attributes attributes,
         Map map)
   {
      // Unrecognised names are ignored, so subclasses can test for their own names after calling
      // this.
      if (str.equals("ID"))
      {
         id = XMLConverter.getInt(value);
      } else if (str.equals("Options"))
      {
         options = XMLConverter.getInt(value);
      }
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
    */
   @Override
   public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
         throws IOException
   {

   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext)
    */
   @Override
   public void save(XMLWriter xmlwriter, String str,
         XMLSerializationContext xmlserializationcontext) throws IOException
   {
      // Writes the fields with no enclosing element; the caller-given name is not used here.
      saveContents(xmlwriter, xmlserializationcontext);
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#saveContents(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
    */
   @Override
   public void saveContents(XMLWriter xmlwriter,
         XMLSerializationContext xmlserializationcontext) throws IOException
   {
      xmlwriter.writeIntElement("ID", id, null);
      xmlwriter.writeIntElement("Options", options, null);
   }

   public void setID(RequestID id)
   {
      // Stores only the number; a null id throws NullPointerException here.
      this.id = id.value();
   }

   public void setID(int id)
   {
      this.id = id;
   }

   public void setOptions(int options)
   {
      this.options = options;
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
    */
   @Override
   public void startElement(String str, Map map, Attributes attributes)
   {

   }
}

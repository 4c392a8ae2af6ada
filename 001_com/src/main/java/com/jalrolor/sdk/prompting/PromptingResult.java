/*
 * Holds the outcome of a prompting request, which is an integer status, a context handle string,
 * and optional render-result and resolve-units objects, and moves it to and from XML. On load,
 * readElement takes the Status and ContextHandle text children and createMember takes the
 * RenderResult and ResolveUnits object children, each filling the matching field. Tags not listed
 * here are ignored. On save, either save overload writes an enclosing element and then calls
 * saveContents, so both paths write the same body.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingResult implements IPromptingResult, IXMLSerializable
{
   private static final String PROMPTING_RESULT_TAG = "PromptingResult";
   private static final String STATUS_TAG = "Status";
   private static final String CONTEXT_HANDLE_TAG = "ContextHandle";
   private static final String RENDER_RESULT_TAG = "RenderResult";
   private static final String RESOLVE_UNITS_TAG = "ResolveUnits";


   /**
    * Starts at 0, and saveContents writes 0 if no Status was read or set.
    */
   private int status = 0;
   /**
    * Starts null and is passed unchanged to writeTextElement on save.
    */
   private String contextHandle;
   /**
    * Stays null until set or read, and is passed to writeObjectElement even when null.
    */
   private IPromptingRenderResult renderResult = null;
   private IPromptingResolveUnits resolveUnits = null;


   public int getStatus()
   {
      return status;
   }

   public void setStatus(int lStatus)
   {
      status = lStatus;
   }

   public String getContextHandle()
   {
      return contextHandle;
   }

   public void setContextHandle(String cHandle)
   {
      contextHandle = cHandle;
   }


   public IPromptingRenderResult getRenderResult()
   {
      return renderResult;
   }

   public void setRenderResult(IPromptingRenderResult prRenderResult)
   {
      renderResult = prRenderResult;
   }

   public IPromptingResolveUnits getResolveUnits()
   {
      return resolveUnits;
   }

   public void setResolveUnits(IPromptingResolveUnits prResolveUnits)
   {
      resolveUnits = prResolveUnits;
   }


   /**
    * The child is built by ClassFactory.createObject from the attributes before the tag is
    * checked, so an object is made and returned even for tags this class does not keep. Only
    * RenderResult and ResolveUnits are stored. A child of the wrong type throws
    * ClassCastException, and a null child sets the field to null.
    */
   public Object createMember(String strTag, Attributes attributes, XMLSerializationContext context, Map mapChildren, boolean[] boolArray)
   {
      Object child = com.jalrolor.xml.serialization.ClassFactory.createObject(attributes, context, boolArray);
      if (strTag.equals(RENDER_RESULT_TAG))
      {
         renderResult = (IPromptingRenderResult)child;
      }
      else if (strTag.equals(RESOLVE_UNITS_TAG))
      {
         resolveUnits = (IPromptingResolveUnits)child;
      }
      return child;
   }

   public void endElement(String strElement, Map mapChars)
   {
   }

   /**
    * Status is parsed with XMLConverter.getInt, while ContextHandle keeps the raw text. Any other
    * element leaves the object unchanged.
    */
   public void readElement(String strElement, String contents, Attributes attributes, Map mapChars)
   {
      if (strElement.equals(STATUS_TAG))
      {
         status = XMLConverter.getInt(contents);
      }
      else if (strElement.equals(CONTEXT_HANDLE_TAG))
      {
         contextHandle = contents;
      }
   }

   /**
    * Writes a standalone PromptingResult element. Its header attributes come from the XML name
    * derived from the runtime class name, so a subclass gets its own header but keeps this tag.
    */
   public void save(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartElement(PROMPTING_RESULT_TAG, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(writer,context );
      writer.writeEndElement(PROMPTING_RESULT_TAG);
   }

   /**
    * Used when this object is nested under a parent. The caller chooses the tag, and
    * writeStartObjectElement gets this object and the context along with the same "2" argument
    * every class here passes.
    */
   public void save(XMLWriter writer, String tag, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartObjectElement(tag, "2", this, context);
      saveContents(writer,context );
      writer.writeEndElement(tag);
   }

   /**
    * Children are written in the order Status, ContextHandle, RenderResult, ResolveUnits. The two
    * object fields are cast to IXMLSerializable, so anything stored through the setters must
    * implement it or saving throws ClassCastException.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      // save status
      writer.writeIntElement(STATUS_TAG, status, null);

      // save context handle
      writer.writeTextElement(CONTEXT_HANDLE_TAG, contextHandle, null);

      // save render result
      writer.writeObjectElement((IXMLSerializable)renderResult, RENDER_RESULT_TAG, context);

      // save resolved units
      writer.writeObjectElement((IXMLSerializable)resolveUnits, RESOLVE_UNITS_TAG, context);
   }

   public void startElement(String strTag, Map map, Attributes attributes)
   {
   }

}

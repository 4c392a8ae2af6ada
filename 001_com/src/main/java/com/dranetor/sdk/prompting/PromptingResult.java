/*
 * Carries the outcome of a prompting call and serializes it to and from XML: an integer status, a
 * context handle string, a render result and a set of resolve units. Simple values arrive through
 * readElement, with Status parsed as an int. The two nested objects arrive through createMember,
 * keyed by their tags. Both save overloads write the same children through saveContents and differ
 * only in how the outer element is opened.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingResult implements IPromptingResult, IXMLSerializable {
   public int getStatus() {
      return this.m_status;
   }

   public void setStatus(int status) {
      this.m_status = status;
   }

   public String getContextHandle() {
      return this.m_contextHandle;
   }

   public void setContextHandle(String contextHandle) {
      this.m_contextHandle = contextHandle;
   }

   public IPromptingRenderResult getRenderResult() {
      return this.m_renderResult;
   }

   public void setRenderResult(IPromptingRenderResult renderResult) {
      this.m_renderResult = renderResult;
   }

   public IPromptingResolveUnits getResolveUnits() {
      return this.m_resolveUnits;
   }

   public void setResolveUnits(IPromptingResolveUnits resolveUnits) {
      this.m_resolveUnits = resolveUnits;
   }

   /**
    * The factory-built object is returned whatever the tag. Only RenderResult and ResolveUnits are
    * kept, and a null object under either tag clears that field.
    */
   public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map map, boolean[] tempOut_Bool) {
      Object obj = ClassFactory.createObject(attributes, xmlSerializationContext, tempOut_Bool);
      if (s.equals("RenderResult")) {
         this.m_renderResult = (IPromptingRenderResult)obj;
      } else if (s.equals("ResolveUnits")) {
         this.m_resolveUnits = (IPromptingResolveUnits)obj;
      }

      return obj;
   }

   public void startElement(String s, Map map, Attributes attributes) {
   }

   public void endElement(String s, Map map) {
   }

   /**
    * Status goes through XMLConverter.getInt. The status stays 0 until a Status element is read or
    * setStatus is called.
    */
   public void readElement(String s, String s2, Attributes attributes, Map map) {
      if (s.equals("Status")) {
         this.m_status = XMLConverter.getInt(s2);
      } else if (s.equals("ContextHandle")) {
         this.m_contextHandle = s2;
      }

   }

   /**
    * The root element is always PromptingResult; the class-derived string only appears in the
    * header attributes.
    */
   public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      String s = XMLConverter.getXMLFromClassName(this.getClass().getName());
      xmlWriter.writeStartElement(this.ROOT_TAG, XMLSerializationHelper.getHeaderAttributes(s));
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(this.ROOT_TAG);
   }

   public void save(XMLWriter xmlWriter, String s, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(s);
   }

   /**
    * Status is written as an int element and the two objects through writeObjectElement. The tags
    * match the ones that readElement and createMember test, so a saved result reads back into the
    * same fields.
    */
   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeIntElement("Status", this.m_status, null);
      xmlWriter.writeTextElement("ContextHandle", this.m_contextHandle, null);
      xmlWriter.writeObjectElement((IXMLSerializable)this.m_renderResult, "RenderResult", xmlSerializationContext);
      xmlWriter.writeObjectElement((IXMLSerializable)this.m_resolveUnits, "ResolveUnits", xmlSerializationContext);
   }

   private static final String ROOT_TAG = "PromptingResult";
   private static final String STATUS_TAG = "Status";
   private static final String CONTEXT_HANDLE_TAG = "ContextHandle";
   private static final String RENDER_RESULT_TAG = "RenderResult";
   private static final String RESOLVE_UNITS_TAG = "ResolveUnits";
   private int m_status = 0;
   private String m_contextHandle = null;
   private IPromptingRenderResult m_renderResult = null;
   private IPromptingResolveUnits m_resolveUnits = null;
}

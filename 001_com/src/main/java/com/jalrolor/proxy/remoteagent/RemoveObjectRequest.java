/*
 * Serializable request that carries an integer Position and a nested object, on top of the fields
 * handled by RequestBase. During parsing, readElement lets the base class see each element first
 * and then picks up Position. createMember builds nested objects through ClassFactory and keeps
 * the one named ReqObject. Saving writes the base content, then Position, then the object, inside
 * either a fixed root element or an element named by the caller.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RemoveObjectRequest extends RequestBase {
   private Object reqObject;
   private int position;

   @Override
   public Object createMember(String name, Attributes attrs, XMLSerializationContext context, Map objs, boolean[] createdObj) {
      Object rv = ClassFactory.createObject(attrs, context, createdObj);
      // Each nested element's object is created and handed back to the parser, but only ReqObject
      // is stored here; a null result leaves any earlier object in place.
      if (name.equals("ReqObject") && rv != null) {
         this.reqObject = rv;
      }

      return rv;
   }

   @Override
   public void endElement(String name, Map objs) {
   }

   public int getPosition() {
      return this.position;
   }

   public Object getReqObject() {
      // Never returns null: a missing object is replaced by a plain Object, which is not kept.
      if (this.reqObject == null) {
         return new Object();
      }

      return this.reqObject;
   }

   @Override
   public void readElement(String name, String value, Attributes attrs, Map objs) {
      // The base class receives every element, including Position, before this class checks for
      // it.
      super.readElement(name, value, attrs, objs);
      if (name.equals("Position")) {
         this.position = XMLConverter.getInt(value);
      }

   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // The root element name is fixed, while the header attributes follow the runtime class name.
      writer.writeStartElement("CrystalAnalysis.RemoveObjectRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("CrystalAnalysis.RemoveObjectRequest");
   }

   @Override
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      super.saveContents(writer, context);
      writer.writeIntElement("Position", this.position, null);
      // The stored object is cast to IXMLSerializable here, so setReqObject must be given such an
      // object for saving to succeed.
      writer.writeObjectElement((IXMLSerializable)this.reqObject, "ReqObject", context);
   }

   public void setPosition(int newPos) {
      this.position = newPos;
   }

   public void setReqObject(Object obj) {
      this.reqObject = obj;
   }

   @Override
   public void startElement(String name, Map objs, Attributes attrs) {
   }
}

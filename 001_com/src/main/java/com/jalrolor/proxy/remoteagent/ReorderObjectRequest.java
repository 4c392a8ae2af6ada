/*
 * Serializable request that carries source and target positions, a nested object and the object's
 * name, on top of the fields handled by RequestBase. During parsing, readElement lets the base
 * class see each element first and then picks up SourcePos, TargetPos and ReqObjectName.
 * createMember builds nested objects through ClassFactory and keeps the one named ReqObject.
 * Saving writes the base content followed by these four elements, inside either a fixed root
 * element or an element named by the caller.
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

public class ReorderObjectRequest extends RequestBase {
   private Object reqObject;
   private String reqObjectName;
   private int sourcePosition;
   private int targetPosition;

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

   public Object getReqObject() {
      // Never returns null: a missing object is replaced by a plain Object, which is not kept.
      if (this.reqObject == null) {
         return new Object();
      }

      return this.reqObject;
   }

   /**
    * Returns null until a name is set or read.
    */
   public String getReqObjectName() {
      return this.reqObjectName;
   }

   public int getSourcePosition() {
      return this.sourcePosition;
   }

   public int getTargetPosition() {
      return this.targetPosition;
   }

   @Override
   public void readElement(String name, String value, Attributes attrs, Map objs) {
      // The base class receives every element before this class checks for its own three names.
      super.readElement(name, value, attrs, objs);
      if (name.equals("SourcePos")) {
         this.sourcePosition = XMLConverter.getInt(value);
      } else if (name.equals("TargetPos")) {
         this.targetPosition = XMLConverter.getInt(value);
      } else if (name.equals("ReqObjectName")) {
         this.reqObjectName = value;
      }

   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // The root element name is fixed, while the header attributes follow the runtime class name.
      writer.writeStartElement("CrystalAnalysis.ReorderObjectRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("CrystalAnalysis.ReorderObjectRequest");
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
      // Written in the order SourcePos, TargetPos, ReqObject, ReqObjectName; readElement accepts
      // the scalar elements in any order.
      writer.writeIntElement("SourcePos", this.sourcePosition, null);
      writer.writeIntElement("TargetPos", this.targetPosition, null);
      // The stored object is cast to IXMLSerializable here, so setReqObject must be given such an
      // object for saving to succeed.
      writer.writeObjectElement((IXMLSerializable)this.reqObject, "ReqObject", context);
      writer.writeTextElement("ReqObjectName", this.reqObjectName, null);
   }

   public void setReqObject(Object obj) {
      this.reqObject = obj;
   }

   public void setReqObjectName(String obj) {
      this.reqObjectName = obj;
   }

   public void setSourcePosition(int newSourcePos) {
      this.sourcePosition = newSourcePos;
   }

   public void setTargetPosition(int newPos) {
      this.targetPosition = newPos;
   }

   @Override
   public void startElement(String name, Map objs, Attributes attrs) {
   }
}

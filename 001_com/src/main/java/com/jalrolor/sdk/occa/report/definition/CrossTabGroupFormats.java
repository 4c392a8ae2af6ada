/*
 * Holds an ordered list of cross-tab group formats that accepts only ICrossTabGroupFormat
 * elements, and reads and writes that list as XML. The add overrides enforce the element type that
 * the cast in getCrossTabGroupFormat relies on. createMember appends each object restored from a
 * CrossTabGroupFormat tag, and saveContents writes every element back under that same tag, so
 * saving and reading again keeps the order.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabGroupFormats extends ReportSDKVector implements IXMLSerializable {
   private static final String crossTabGroupFormatKey = "CrossTabGroupFormat";

   /**
    * Builds a list of count new CrossTabGroupFormat objects, each constructed with column_count;
    * createFormats(3, 2) gives three elements each built with 2, and a count of zero or less gives
    * an empty list.
    */
   static CrossTabGroupFormats createFormats(int count, int column_count) {
      CrossTabGroupFormats format = new CrossTabGroupFormats();

      for(int index = 0; index < count; ++index) {
         format.add(new CrossTabGroupFormat(column_count));
      }

      return format;
   }

   public CrossTabGroupFormats() {
   }

   public ICrossTabGroupFormat getCrossTabGroupFormat(int index) {
      return (ICrossTabGroupFormat)this.get(index);
   }

   /**
    * Null is refused with NullPointerException before the type test, and any other value that is
    * not an ICrossTabGroupFormat with ClassCastException; otherwise the base list decides the
    * result.
    */
   public boolean add(Object obj) {
      if (obj == null) {
         throw new NullPointerException();
      } else if (!(obj instanceof ICrossTabGroupFormat)) {
         throw new ClassCastException();
      } else {
         return super.add(obj);
      }
   }

   public void add(int index, Object obj) {
      if (obj == null) {
         throw new NullPointerException();
      } else if (!(obj instanceof ICrossTabGroupFormat)) {
         throw new ClassCastException();
      } else {
         super.add(index, obj);
      }
   }

   /**
    * The factory builds an object from the attributes whatever the tag, but the object is appended
    * only for a CrossTabGroupFormat tag and only when it is not null; the object, or null, is
    * returned either way.
    */
   public Object createMember(String tag_name, Attributes attribs, XMLSerializationContext context, Map dictionary, boolean[] prevent_cachingFlag) {
      Object xml_object = null;
      xml_object = ClassFactory.createObject(attribs, context, prevent_cachingFlag);
      if (tag_name.equals("CrossTabGroupFormat") && xml_object != null) {
         this.add(xml_object);
      }

      return xml_object;
   }

   public void endElement(String tag_name, Map dictionary) {
   }

   public void readElement(String tag_name, String tag_value, Attributes attribs, Map dictionary) {
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String tagName = "PriteRio.CrossTabGroupFormats";
      String xmlName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      writer.writeStartElement(tagName, XMLSerializationHelper.getHeaderAttributes(xmlName));
      this.saveContents(writer, context);
      writer.writeEndElement(tagName);
   }

   public void save(XMLWriter writer, String parent_node_name, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(parent_node_name, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(parent_node_name);
   }

   /**
    * Writes the elements in index order; an element that does not implement IXMLSerializable makes
    * the cast throw ClassCastException, and an empty list writes no child element.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      int iCount = this.size();

      for(int iIndex = 0; iIndex < iCount; ++iIndex) {
         ((IXMLSerializable)this.getCrossTabGroupFormat(iIndex)).save(writer, "CrossTabGroupFormat", context);
      }

   }

   public void startElement(String tag_name, Map dictionary, Attributes attribs) {
   }
}

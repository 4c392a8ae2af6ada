/*
 * Ordered list of field links built on ReportSDKVector. It is filled from FieldLink child elements
 * during XML reading and written back as one FieldLink element per entry. find locates a link by
 * its two field names. The controller add and remove hooks only assert, and isDirectlyControllable
 * returns false.
 */
package com.dranetor.sdk.occa.report.data;

import java.util.Properties;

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

public class FieldLinks
  extends ReportSDKVector<IFieldLink>
  implements IXMLSerializable, IClone {

    /**
     * Fills the new list from obj through copyTo with useRefs true.
     */
    public FieldLinks(FieldLinks obj) {
        obj.copyTo(this, true);
    }

    public FieldLinks() {
    }

   public Object createMember(String name, Attributes atts, XMLSerializationContext context,
                              Map namespaceMap, boolean outerElement[])
   {
      Object member = ClassFactory.createObject(atts, context, outerElement);
      // Only FieldLink elements whose created member is non-null are appended, in document order.
      if(name.equals("FieldLink") && member != null)
              add((IFieldLink)member);
      return member;
   }

   public void endElement(String s, Map map) {
   }

   /**
    * Returns the index of the first link whose from and to names both match ignoring case, or -1.
    * For example, with links [A→B, a→b], find("A", "b") returns 0. Null arguments return -1 at
    * once, and null entries or links with a null name are skipped.
    */
   public int find(String fromFieldName, String toFieldName) {
       if(fromFieldName == null || toFieldName == null)
           return -1;
       for(int i = 0; i < size(); i++) {
           IFieldLink next = get(i);
           if(next == null)
               continue;
           String fromName = next.getFromField().getName();
           String toName = next.getToField().getName();
           if(fromName == null || toName == null)
               continue;
           if(fromName.equalsIgnoreCase(fromFieldName) && toName.equalsIgnoreCase(toFieldName))
               return i;
       }

       return -1;
   }

   public IFieldLink getFieldLink(int index) {
       return get(index);
   }

   public void readElement(String s, String s1, Attributes attributes, Map map)
   {
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String xmlName = XMLConverter.getXMLFromClassName(getClass().getName());
      Properties headerAtts = XMLSerializationHelper.getHeaderAttributes(xmlName);
      writer.writeStartElement("PriteRio.FieldLinks", headerAtts);
      saveContents(writer, context);
      writer.writeEndElement("PriteRio.FieldLinks");
   }

   public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(name, "2", this, context);
      saveContents(writer, context);
      writer.writeEndElement(name);
   }

   /**
    * Each entry is saved under the element name FieldLink, which is the name createMember matches
    * on reading; entries must implement IXMLSerializable.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      int count = size();
      for(int i = 0; i < count; i++)
         ((IXMLSerializable)get(i)).save(writer, "FieldLink", context);

   }

   public void startElement(String s, Map map, Attributes attributes) {
   }

   /**
    * Both controller hooks only assert, since the list reports itself as not directly
    * controllable.
    */
   protected void doControllerAdd(int index, IFieldLink link) {
      assert false : "not directly controllable";
   }

   protected void doControllerRemove(int index) {
      assert false : "not directly controllable";
   }

   public boolean isDirectlyControllable() {
      return false;
   }
}

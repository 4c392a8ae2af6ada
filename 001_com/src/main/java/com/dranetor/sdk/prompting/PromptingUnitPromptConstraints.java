/*
 * Keeps an ordered list of per-prompt constraints, with lookup by prompt name and with XML reading
 * and writing. Each Constraint child read through createMember is appended to the list.
 * saveContents writes every entry back under the Constraint tag with no wrapper element, so
 * entries are read back in the order they were written.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingUnitPromptConstraints extends ReportSDKVector<IPromptingUnitPromptConstraint> implements IPromptingUnitPromptConstraints, IXMLSerializable {
   /**
    * A null name and a null prompt name both compare as the empty string, so find(null) returns
    * the first entry whose prompt name is null or empty. The comparison is exact and
    * case-sensitive, and the first match wins over any later duplicate.
    */
   public IPromptingUnitPromptConstraint find(String name) {
      if (name == null) {
         name = "";
      }

      int n = this.size();

      for(int i = 0; i < n; ++i) {
         IPromptingUnitPromptConstraint pRet = this.get(i);
         // Null entries are skipped, so entries after them are still checked.
         if (pRet == null) {
            continue;
         }

         String pn = pRet.getPromptName();
         if (pn == null) {
            pn = "";
         }

         if (pn.equals(name)) {
            return pRet;
         }
      }

      return null;
   }

   public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map map, boolean[] tempOut_Bool) {
      Object obj = ClassFactory.createObject(attributes, xmlSerializationContext, tempOut_Bool);
      // A null factory result is not appended, so reading never adds a null entry to the list.
      if (s.equals("Constraint") && obj != null) {
         this.add((IPromptingUnitPromptConstraint)obj);
      }

      return obj;
   }

   public void startElement(String s, Map map, Attributes attributes) {
   }

   public void endElement(String s, Map map) {
   }

   /**
    * A list has no simple child values, so text elements are ignored.
    */
   public void readElement(String s, String s2, Attributes attributes, Map map) {
   }

   public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      String s = XMLConverter.getXMLFromClassName(this.getClass().getName());
      xmlWriter.writeStartElement(ROOT_TAG, XMLSerializationHelper.getHeaderAttributes(s));
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(ROOT_TAG);
   }

   public void save(XMLWriter xmlWriter, String s, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(s);
   }

   /**
    * Each entry is cast to IXMLSerializable, so every element must be non-null and serializable.
    * An empty list writes no children at all.
    */
   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      int i = this.size();

      for(int j = 0; j < i; ++j) {
         IXMLSerializable ixmlserializable = (IXMLSerializable)this.get(j);
         ixmlserializable.save(xmlWriter, "Constraint", xmlSerializationContext);
      }

   }

   private static final String ROOT_TAG = "PromptingUnitPromptConstraints";
   private static final String CONSTRAINT_TAG = "Constraint";
}

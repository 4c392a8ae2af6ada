/*
 * Keeps an ordered list of formula errors, accepts only IFormulaError elements, and reads and
 * writes the list as XML. Both add overloads reject null and other types before storing, which
 * lets getFormulaError and saveContents cast each element without checks. On save, each error is
 * written in index order under a FormulaError element. While parsing, createMember adds each
 * object built for a FormulaError element, so a saved list reads back in the same order.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IFormulaError;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaErrors extends ReportSDKVector implements IClone, IXMLSerializable {
   /**
    * Delegates to the source list's copyTo with deep set to true; a null source throws
    * NullPointerException.
    */
   public FormulaErrors(FormulaErrors errors) {
      errors.copyTo(this, true);
   }

   public FormulaErrors() {
   }

   public boolean add(Object element) {
      if (element == null) {
         throw new NullPointerException();
      } else if (!(element instanceof IFormulaError)) {
         throw new ClassCastException();
      } else {
         return super.add(element);
      }
   }

   public void add(int index, Object element) {
      if (element == null) {
         throw new NullPointerException();
      } else if (!(element instanceof IFormulaError)) {
         throw new ClassCastException();
      } else {
         super.add(index, element);
      }
   }

   /**
    * ClassFactory builds the object from the element's attributes for every element name. It is
    * added to the list only when the name is FormulaError and the object is non-null, and it is
    * returned either way.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
      Object member = ClassFactory.createObject(attributes, context, flags);
      if (elementName.equals("FormulaError")) {
         if (member != null) {
            this.add(member);
         }
      }

      return member;
   }

   public void endElement(String elementName, Map map) {
   }

   public IFormulaError getFormulaError(int index) {
      return (IFormulaError)this.get(index);
   }

   public void readElement(String elementName, String value, Attributes attributes, Map map) {
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // The element name here is a fixed literal, while the header attributes are computed from
      // the name derived from the class name; the end element uses the same literal.
      writer.writeStartElement("PriteRio.FormulaErrors", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.FormulaErrors");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      int size = this.size();

      // Each element must also implement IXMLSerializable or this cast throws ClassCastException;
      // an empty list writes no child elements.
      for(int i = 0; i < size; ++i) {
         ((IXMLSerializable)this.getFormulaError(i)).save(writer, "FormulaError", context);
      }

   }

   public void startElement(String elementName, Map map, Attributes attributes) {
   }
}

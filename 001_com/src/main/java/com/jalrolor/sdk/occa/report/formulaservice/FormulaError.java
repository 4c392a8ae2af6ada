/*
 * Holds one formula error as a message plus start and end locations, and copies, compares, reads
 * and writes these values as XML. The values arrive through the setters, through copyTo from
 * another IFormulaError, or one element at a time through readElement while parsing. saveContents
 * writes the same three element names that readElement recognizes, so a saved error reads back
 * with the same values. The two save methods differ only in the enclosing element: one takes a
 * name from the caller, the other derives it from the class name.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IFormulaError;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaError implements IFormulaError, IClone, IXMLSerializable {
   private static final String startPositionTag = "StartPosition";
   private static final String endPositionTag = "EndPosition";
   private static final String errorMessageTag = "ErrorMessage";
   private String errorMessage = null;
   /**
    * Both locations start at -1 and keep that value until a setter, copyTo or readElement assigns
    * them.
    */
   private int startLocation = -1;
   private int endLocation = -1;

   /**
    * Delegates to the field's own copyTo with deep set to true, so the given field decides what is
    * written into this error; a null field throws NullPointerException.
    */
   public FormulaError(IFormulaField field) {
      field.copyTo(this, true);
   }

   public FormulaError() {
   }

   public String getErrorMessage() {
      return this.errorMessage;
   }

   public int getStartLocation() {
      return this.startLocation;
   }

   public int getEndLocation() {
      return this.endLocation;
   }

   public void setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
   }

   public void setStartLocation(int startLocation) {
      this.startLocation = startLocation;
   }

   public void setEndLocation(int endLocation) {
      this.endLocation = endLocation;
   }

   public Object clone(boolean deep) {
      FormulaError copy = new FormulaError();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * A null target throws NullPointerException and a target that is not an IFormulaError throws
    * ClassCastException; otherwise all three values go through the target's setters. The deep flag
    * is not read, because the values are two ints and one String reference.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IFormulaError)) {
         throw new ClassCastException();
      } else {
         IFormulaError error = (IFormulaError)target;
         error.setStartLocation(this.startLocation);
         error.setEndLocation(this.endLocation);
         error.setErrorMessage(this.errorMessage);
      }
   }

   /**
    * Returns true only when both locations match exactly and the messages match under
    * CloneUtil.equalStrings; null or a non-IFormulaError yields false rather than an exception.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IFormulaError)) {
         return false;
      } else {
         IFormulaError error = (IFormulaError)other;
         if (this.startLocation != error.getStartLocation()) {
            return false;
         } else if (this.endLocation != error.getEndLocation()) {
            return false;
         } else {
            return CloneUtil.equalStrings(this.errorMessage, error.getErrorMessage());
         }
      }
   }

   /**
    * Returns null because an error has no nested objects; all of its content comes through
    * readElement.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
      return null;
   }

   public void endElement(String elementName, Map map) {
   }

   /**
    * Element names other than the three that saveContents writes are ignored. For example, an
    * EndPosition element with text 12 sets endLocation through XMLConverter.getInt and leaves the
    * other two values untouched.
    */
   public void readElement(String elementName, String value, Attributes attributes, Map map) {
      if (elementName.equals("StartPosition")) {
         this.startLocation = XMLConverter.getInt(value);
      } else if (elementName.equals("EndPosition")) {
         this.endLocation = XMLConverter.getInt(value);
      } else if (elementName.equals("ErrorMessage")) {
         this.errorMessage = value;
      }

   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String xmlName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      writer.writeStartElement(xmlName, XMLSerializationHelper.getHeaderAttributes(xmlName));
      this.saveContents(writer, context);
      writer.writeEndElement(xmlName);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeIntElement("StartPosition", this.startLocation, null);
      writer.writeIntElement("EndPosition", this.endLocation, null);
      writer.writeTextElement("ErrorMessage", this.errorMessage, null);
   }

   public void startElement(String elementName, Map map, Attributes attributes) {
   }
}

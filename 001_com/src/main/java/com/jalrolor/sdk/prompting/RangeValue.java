/*
 * Holds one range for a prompting value: optional lower and upper bound strings, a bound type for
 * each side, and a null flag. A range is filled in one of three ways: through its setters, by
 * copyTo or clone from another IRangeValue, or by the XML reader calling readElement once per
 * child element. saveContents writes the same five child element names that readElement
 * recognizes. hasContent compares two ranges on exactly the fields that copyTo transfers.
 */
package com.jalrolor.sdk.prompting;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RangeValue implements IRangeValue, IXMLSerializable, IClone {
   private static final String rangeValueTag = "RangeValue";
   private static final String isNullTag = "IsNull";
   private static final String lowerBoundTag = "LBound";
   private static final String upperBoundTag = "UBound";
   private static final String lowerBoundTypeTag = "LBoundType";
   private static final String upperBoundTypeTag = "UBoundType";
   private boolean isNull = false;
   private String lowerBound = null;
   private String upperBound = null;
   private RangeValueBoundType upperBoundType;
   private RangeValueBoundType lowerBoundType;

   /**
    * Both bound types start as noBound rather than null, so each side has a defined type before
    * any setter or readElement runs.
    */
   public RangeValue() {
      this.upperBoundType = RangeValueBoundType.noBound;
      this.lowerBoundType = RangeValueBoundType.noBound;
   }

   public boolean getIsNull() {
      return this.isNull;
   }

   public void setIsNull(boolean isNull) {
      this.isNull = isNull;
   }

   public String getLowerBound() {
      return this.lowerBound;
   }

   public void setLowerBound(String lowerBound) {
      this.lowerBound = lowerBound;
   }

   public String getUpperBound() {
      return this.upperBound;
   }

   public void setUpperBound(String upperBound) {
      this.upperBound = upperBound;
   }

   public RangeValueBoundType getUpperBoundType() {
      return this.upperBoundType;
   }

   public void setUpperBoundType(RangeValueBoundType upperBoundType) {
      this.upperBoundType = upperBoundType;
   }

   public RangeValueBoundType getLowerBoundType() {
      return this.lowerBoundType;
   }

   public void setLowerBoundType(RangeValueBoundType lowerBoundType) {
      this.lowerBoundType = lowerBoundType;
   }

   /**
    * The deep flag is passed on to copyTo, where it changes nothing. Every field is a boolean, a
    * String or one of the shared RangeValueBoundType constants, so the copy is the same either
    * way.
    */
   public Object clone(boolean deep) {
      IRangeValue copy = new RangeValue();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Accepts any IRangeValue, not only RangeValue, and writes to it through its setters. A null
    * target throws NullPointerException, and a target of any other type throws ClassCastException,
    * before anything is written.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IRangeValue)) {
         throw new ClassCastException();
      } else {
         IRangeValue value = (IRangeValue)target;
         value.setIsNull(this.isNull);
         value.setLowerBound(this.lowerBound);
         value.setUpperBound(this.upperBound);
         value.setLowerBoundType(this.lowerBoundType);
         value.setUpperBoundType(this.upperBoundType);
      }
   }

   /**
    * Compares field by field and returns false at the first difference. Bound strings go through
    * CloneUtil.equalStrings. Bound types are compared by reference, which works because
    * RangeValueBoundType has only its three static instances. For example, two ranges that differ
    * only in a lower bound type of exclusive versus inclusive return false at that step.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IRangeValue)) {
         return false;
      } else {
         IRangeValue value = (IRangeValue)other;
         if (this.isNull != value.getIsNull()) {
            return false;
         } else if (!CloneUtil.equalStrings(this.lowerBound, value.getLowerBound())) {
            return false;
         } else if (!CloneUtil.equalStrings(this.upperBound, value.getUpperBound())) {
            return false;
         } else if (this.lowerBoundType != value.getLowerBoundType()) {
            return false;
         } else {
            return this.upperBoundType == value.getUpperBoundType();
         }
      }
   }

   public void startElement(String name, Map map, Attributes attributes) {
   }

   public void endElement(String name, Map map) {
   }

   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      return null;
   }

   /**
    * Child elements with other names are ignored. The bound types are parsed with from_string, so
    * any text other than Unbounded, Exclusive or Inclusive throws IndexOutOfBoundsException, and a
    * null value throws NullPointerException there.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      if (name.equals("IsNull")) {
         this.isNull = XMLConverter.getBoolean(value);
      } else if (name.equals("LBound")) {
         this.lowerBound = value;
      } else if (name.equals("UBound")) {
         this.upperBound = value;
      } else if (name.equals("LBoundType")) {
         this.lowerBoundType = RangeValueBoundType.from_string(value);
      } else if (name.equals("UBoundType")) {
         this.upperBoundType = RangeValueBoundType.from_string(value);
      }

   }

   /**
    * Writes the object under its own RangeValue tag, with header attributes built from the runtime
    * class name.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("RangeValue", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("RangeValue");
   }

   /**
    * Writes the object under an element name chosen by the caller, as a container does for each
    * nested item.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Writes the elements in the order IsNull, LBound, UBound, LBoundType, UBoundType. readElement
    * expects the two type elements in the text form that from_string accepts.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeBooleanElement("IsNull", this.isNull, (Properties)null);
      writer.writeTextElement("LBound", this.lowerBound, (Properties)null);
      writer.writeTextElement("UBound", this.upperBound, (Properties)null);
      writer.writeEnumElement("LBoundType", this.lowerBoundType, (Properties)null);
      writer.writeEnumElement("UBoundType", this.upperBoundType, (Properties)null);
   }
}

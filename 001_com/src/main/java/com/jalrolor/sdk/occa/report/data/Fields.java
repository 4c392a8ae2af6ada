/*
 * A list that holds only IField elements, enforced by the overridden add methods, and can be read
 * from and written to XML. Each element is saved as a nested "Field" element, and createMember
 * adds each "Field" element back while the list is loaded. find and findField look an element up
 * by its display name, compared without regard to case.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVectorInternal;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class Fields extends ReportSDKVectorInternal implements IXMLSerializable, IClone {
   public Fields(Fields original) {
      // Fills the new list by having the source copy itself into it, with the deep flag set.
      original.copyTo(this, true);
   }

   public Fields() {
   }

   @Override
   public Object createMember(String tagName, Attributes attributes, XMLSerializationContext context, Map parameter, boolean[] isNestedElementPresent) {
      Object member = ClassFactory.createObject(attributes, context, isNestedElementPresent);
      // Only "Field" tags add elements; other tags still get the created object returned but leave
      // the list unchanged.
      if (tagName.equals("Field") && member != null) {
         this.add(member);
      }

      return member;
   }

   @Override
   public void endElement(String tagName, Map parameter) {
   }

   /**
    * Returns the index of the first element whose display name matches, or -1 if none does. With
    * duplicate names, later matches are never reached.
    */
   public int find(String name, FieldDisplayNameType displayNameType, Locale locale) {
      int foundIndex = -1;
      int count = this.size();

      for(int i = 0; i < count; ++i) {
         String displayName = this.getField(i).getDisplayName(displayNameType, locale);
         // An element whose display name is null is skipped instead of throwing.
         if (displayName != null && displayName.equalsIgnoreCase(name)) {
            foundIndex = i;
            break;
         }
      }

      return foundIndex;
   }

   public IField findField(String name, FieldDisplayNameType displayNameType, Locale locale) {
      int index = this.find(name, displayNameType, locale);
      if (index < 0) {
         return null;
      } else {
         return this.getField(index);
      }
   }

   public IField getField(int index) {
      return (IField)this.get(index);
   }

   @Override
   public void readElement(String tagName, String value, Attributes attributes, Map parameter) {
   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.Fields", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.Fields");
   }

   @Override
   public void save(XMLWriter writer, String tagName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(tagName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(tagName);
   }

   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // The write order follows list order, so a load through createMember rebuilds the elements
      // in the same order.
      int count = this.size();

      for(int i = 0; i < count; ++i) {
         writer.writeObjectElement((IXMLSerializable)this.getField(i), "Field", context);
      }

   }

   @Override
   public void startElement(String tagName, Map parameter, Attributes attributes) {
   }

   @Override
   public boolean add(Object element) {
      // Both add forms apply the same check: null raises NullPointerException and any non-IField
      // raises ClassCastException, which is what lets getField cast without checking.
      if (element == null) {
         throw new NullPointerException();
      } else if (!(element instanceof IField)) {
         throw new ClassCastException();
      } else {
         return super.add(element);
      }
   }

   @Override
   public void add(int index, Object element) {
      if (element == null) {
         throw new NullPointerException();
      } else if (!(element instanceof IField)) {
         throw new ClassCastException();
      } else {
         super.add(index, element);
      }
   }
}

/*
 * Keeps an ordered list of directory items and writes it to XML as one Item element per entry.
 * Reading it back appends each Item object in turn. The list storage comes from ReportSDKVector;
 * this class adds the XML handling and a typed accessor.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;

public class DirectoryItems extends com.dranetor.sdk.occa.report.lib.ReportSDKVector<IDirectoryItem>
    implements IClone, IXMLSerializable {

  /**
   * Fills this list through from's copyTo with deep set; a null from throws NullPointerException.
   */
  public DirectoryItems (DirectoryItems from) {
      from.copyTo(this, true);
  }
  public DirectoryItems () {

  }

  /**
   * Only non-null objects built for an Item element are appended, in arrival order, which keeps
   * the saved order. The object is returned whatever the name.
   */
  public Object createMember(java.lang.String name, org.xml.sax.Attributes attributes, XMLSerializationContext serializationContext,    java.util.Map  unknownAttributes, boolean[] hasNullID) {
     Object result = ClassFactory.createObject(attributes, serializationContext, hasNullID);
     if ( (name.equals("Item")) && (result != null) ) {
        add ((IDirectoryItem)result);
     }
     return result;
  }
  public void   endElement(java.lang.String name, java.util.Map unknownAttributes) {
  }
  /**
   * Empty because the list holds no text values; each entry arrives as an object through
   * createMember.
   */
  public void   readElement(java.lang.String name, java.lang.String content, org.xml.sax.Attributes attributes, java.util.Map unknownAttributes) {
  }
  public void   save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
     writer.writeStartElement("PriteRio.DirectoryItems", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
     saveContents(writer, serializationContext);
     writer.writeEndElement("PriteRio.DirectoryItems");
  }
  public void   save(XMLWriter writer, String tag, XMLSerializationContext serializationContext) throws IOException {
     writer.writeStartObjectElement(tag, "2", this, serializationContext);
     saveContents(writer, serializationContext);
     writer.writeEndElement(tag);
  }
  /**
   * Each entry is cast to IXMLSerializable and saved under the Item tag, so every element must
   * implement that interface or a ClassCastException stops the write. An empty list writes no
   * children.
   */
  public void   saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException {
     int size = size();
     for (int i=0; i < size; i++) {
         ((IXMLSerializable)get(i)).save(writer, "Item", serializationContext);
     }
  }
  public void   startElement(java.lang.String tag, java.util.Map unknownAttributes, org.xml.sax.Attributes attributes) {
  }

  public IDirectoryItem getDirectoryItem(int index) {
      return get(index);
  }

}

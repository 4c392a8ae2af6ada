/*
 * Represents one node of a field tree: an IField with a name, description and sort order, linked
 * to a sibling node and a child node. Reading takes the field, sibling and child as factory-built
 * objects through createMember and the text values through readElement. saveContents writes this
 * node, then recurses into the child subtree before the sibling chain, so saving one node writes
 * everything reachable from it. deepClone copies the same reachable nodes.
 */
package com.renrotor.reports.xicrlov;

import com.renrotor.lov.SortOrder;
import com.jalrolor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Serialized as Name, Desc, Field, Child, Sibling and SortOrder; the sort order is stored as a name and
 * kept as an int.
 */
public class XILOVField
  implements IXILOVField
{
  /**
   * These names appear again as literals in createMember, readElement and the save methods, so a
   * rename must change every place to keep reading and writing in step.
   */
  private static final String fieldElementKey = "Field";
  private static final String nameKey = "Name";
  private static final String descKey = "Desc";
  private static final String fieldKey = "Field";
  private static final String siblingKey = "Sibling";
  private static final String childKey = "Child";
  private static final String sortOrderKey = "SortOrder";
  String name = "";
  String description = "";
  IField field;
  IXILOVField sibling;
  IXILOVField child;
  /**
   * New nodes start with the int that SortOrder.toInt gives for Ascending.
   */
  int sortOrder = SortOrder.toInt("Ascending");

  public String getName()
  {
    return this.name;
  }

  public void putName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return this.description;
  }

  public void putDescription(String description) {
    this.description = description;
  }

  public IField getField() {
    return this.field;
  }

  public void putField(IField field) {
    this.field = field;
  }

  public IXILOVField getSibling() {
    return this.sibling;
  }

  public void putSibling(IXILOVField sibling) {
    this.sibling = sibling;
  }

  public IXILOVField getChild() {
    return this.child;
  }

  public void putChild(IXILOVField child) {
    this.child = child;
  }

  public int getSortOrder() {
    return this.sortOrder;
  }

  public void putSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map properties, boolean[] isRef)
  {
    Object member = ClassFactory.createObject(attributes, context, isRef);
    // Objects under any other element name are returned without being stored. Each cast throws
    // ClassCastException when the built object has the wrong type.
    if (elementName.equals("Field"))
    {
      this.field = ((IField)member);
    }
    else if (elementName.equals("Sibling")) {
      if (this.sibling == null)
        this.sibling = new XILOVField();
      this.sibling = ((IXILOVField)member);
    }
    else if (elementName.equals("Child")) {
      this.child = ((IXILOVField)member);
    }
    return member;
  }

  public void startElement(String elementName, Map properties, Attributes attributes)
  {
  }

  public void endElement(String elementName, Map properties)
  {
  }

  public void readElement(String elementName, String value, Attributes attributes, Map properties)
  {
    // Name, Desc and SortOrder are the only text elements. The SortOrder name goes through
    // SortOrder.toInt, the reverse of the intToString call in saveContents.
    if (elementName.equals("Name")) {
      this.name = value;
    } else if (elementName.equals("Desc"))
      this.description = value;
    else if (elementName.equals("SortOrder"))
      this.sortOrder = SortOrder.toInt(value);
  }

  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    String str = XMLConverter.getXMLFromClassName(getClass().getName());
    writer.writeStartElement("Field", SerializationHelper.createTypeProperties(str));
    saveContents(writer, context);
    writer.writeEndElement("Field");
  }

  public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
  {
    writer.writeStartObjectElement(elementName, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(elementName);
  }

  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    writer.writeTextElement("Name", this.name, null);
    // The field is then cast to DBField and saved, so field must be a non-null DBField at save
    // time.
    writer.writeTextElement("Desc", this.description, null);
    ((DBField)this.field).save(writer, "Field", context);

    // The child subtree goes out before the sibling, and each save recurses, so a chain of n
    // children or siblings nests n elements deep.
    IXILOVField node = getChild();
    if (node != null) {
      node.save(writer, "Child", context);
    }
    node = getSibling();
    if (node != null) {
      node.save(writer, "Sibling", context);
    }

    writer.writeTextElement("SortOrder", SortOrder.intToString(this.sortOrder), null);
  }

  /**
   * The field is shared; sibling and child nodes of this class are cloned, so the subtree is
   * duplicated.
   */
  public Object deepClone()
  {
    // For a root with child C and sibling S, the copy gets fresh nodes for C and S, while all
    // three copies point at the same IField objects as the originals.
    XILOVField copy = new XILOVField();
    copy.name = this.name;
    copy.description = this.description;
    copy.field = this.field;
    // A node of another IXILOVField class is not cloned, and the copy holds the same reference.
    copy.sibling = (this.sibling instanceof XILOVField) ? (IXILOVField)((XILOVField)this.sibling).deepClone() : this.sibling;
    copy.child = (this.child instanceof XILOVField) ? (IXILOVField)((XILOVField)this.child).deepClone() : this.child;
    copy.sortOrder = this.sortOrder;
    return copy;
  }
}

/*
 * Represents one node of an LOV schema tree. Each node has a name, a description, a report field
 * and a sort order, and links to a child node and a sibling node. Loading goes through XML
 * callbacks: createMember stores the nested Field, Sibling and Child objects, and readElement
 * takes the Name, Desc and SortOrder text. saveContents writes the same members back and saves the
 * child and sibling through their own save. Saving and deepClone therefore both walk the whole
 * subtree below a node.
 */
package com.torvevia.reports.xicrlov;

import com.torvevia.lov.SortOrder;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class XILOVField
  implements IXILOVField
{
  private static
    final String FIELD_ELEMENT = "Field";
  private static
    final String NAME_ELEMENT = "Name";
  private static
    final String DESC_ELEMENT = "Desc";
  private static
    final String FIELD_TAG = "Field";
  private static
    final String SIBLING_ELEMENT = "Sibling";
  private static
    final String CHILD_ELEMENT = "Child";
  private static
    final String SORT_ORDER_ELEMENT = "SortOrder";

  String name
    = "";
  String description
    = "";
  IField field;
  IXILOVField sibling;
  IXILOVField child;

  /**
   * The default is the integer SortOrder gives for "Ascending". readElement replaces it when a
   * SortOrder element is present.
   */
  int sortOrder = SortOrder.toInt("Ascending");

  public XILOVField() {}

  public String getName()
  {
    return this.name;
  }

  public void putName(String n)
  {
    this.name = n;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void putDescription(String d)
  {
    this.description = d;
  }

  public IField getField()
  {
    return this.field;
  }

  public void putField(IField field)
  {
    this.field = field;
  }

  public IXILOVField getSibling()
  {
    return this.sibling;
  }

  public void putSibling(IXILOVField node)
  {
    this.sibling = node;
  }
  public IXILOVField getChild()
  {
    return this.child;
  }

  public void putChild(IXILOVField node)
  {
    this.child = node;
  }

  public int getSortOrder() {
    return this.sortOrder;
  }

  public void putSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  /**************** Start XMLSerialization implementation ******************/

  public Object createMember(String memberName, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map map, boolean[] booleans)
  {
    // The member object is built from the element attributes before dispatching on its name.
    // Members with other names are returned but not kept.
    Object memberObj = ClassFactory.createObject(attributes, xmlSerializationContext, booleans);

    // A Field member is the node's report field, not a tree node. Nested nodes arrive only as
    // Sibling or Child.
    if (memberName.equals("Field"))
    {
      this.field = ((IField)memberObj);
    } else if (memberName.equals("Sibling")) {
      if (this.sibling == null)
        this.sibling = new XILOVField();
      this.sibling = ((IXILOVField)memberObj);
    } else if (memberName.equals("Child"))
    {
      this.child = ((IXILOVField)memberObj);
    }
    return memberObj;
  }

  public void endElement(String s, Map map)
  {
  }

  /**
   * Desc is read here and written by saveContents, so descriptions survive save and load.
   */
  public void readElement(String memberName, String member, Attributes attributes, Map helper)
  {
    if (memberName.equals("Name"))
    {
      this.name = member;
    }
    else if (memberName.equals("Desc"))
    {
      this.description = member;
    }
    else if (memberName.equals("SortOrder")) {
      // The text is converted with SortOrder.toInt, the reverse of the intToString call in
      // saveContents, so the value survives a save and load.
      this.sortOrder = SortOrder.toInt(member);
    }
  }

  public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext)
    throws IOException
  {
    // Writes a fixed Field root element with class header attributes. The tagged overload instead
    // lets the parent choose the tag, which is how Child and Sibling nodes are written.
    xmlWriter.writeStartElement("Field", SerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

    saveContents(xmlWriter, xmlSerializationContext);
    xmlWriter.writeEndElement("Field");
  }

  public void save(XMLWriter xmlWriter, String tag, XMLSerializationContext xmlSerializationContext) throws IOException
  {
    xmlWriter.writeStartObjectElement(tag, "2", this, xmlSerializationContext);
    saveContents(xmlWriter, xmlSerializationContext);
    xmlWriter.writeEndElement(tag);
  }

  /**
   * The order is Name, Desc, the report field, Child, Sibling, then SortOrder. The field must be a
   * DBField for the cast to succeed. For example, if root A has child B and B has sibling C, then
   * A's Child element holds B, and B's body holds a Sibling element for C.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext xmlcontext) throws IOException {
    writer.writeTextElement("Name", this.name, null);
    writer.writeTextElement("Desc", this.description, null);
    ((DBField)this.field).save(writer, "Field", xmlcontext);

    // Child and sibling are optional, and a null link writes no element. A non-null link is saved
    // with its own save, which recurses into its own child and sibling.
    IXILOVField child = getChild();
    if (child != null) {
      child.save(writer, "Child", xmlcontext);
    }

    IXILOVField sibling = getSibling();
    if (sibling != null) {
      sibling.save(writer, "Sibling", xmlcontext);
    }

    // The sort order is written as text, using the same SortOrder mapping that readElement uses.
    String val = SortOrder.intToString(this.sortOrder);
    writer.writeTextElement("SortOrder", val, null);
  }
  public void startElement(String s, Map map, Attributes attributes)
  {
  }

  /****************** End XMLSerialization implementation ******************/

  /************************ Start IClone Support****************************/

  public Object deepClone()
  {
    // Field is shared; child and sibling nodes of this class are cloned, so the subtree is duplicated.
    XILOVField clonedObject = new XILOVField();
    clonedObject.name = this.name;
    clonedObject.description = this.description;
    clonedObject.field = this.field;
    clonedObject.sibling = (this.sibling instanceof XILOVField) ? (IXILOVField)((XILOVField)this.sibling).deepClone() : this.sibling;
    clonedObject.child = (this.child instanceof XILOVField) ? (IXILOVField)((XILOVField)this.child).deepClone() : this.child;
    clonedObject.sortOrder = this.sortOrder;

    return clonedObject;
  }

  /****************** End IClone Support******************************/
}

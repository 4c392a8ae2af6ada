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
   * Defaults to ascending when no SortOrder element is present.
   */
  int sortOrder = SortOrder.toInt("Ascending");

  public String getName()
  {
    return this.name;
  }

  public void putName(String paramString) {
    this.name = paramString;
  }

  public String getDescription() {
    return this.description;
  }

  public void putDescription(String paramString) {
    this.description = paramString;
  }

  public IField getField() {
    return this.field;
  }

  public void putField(IField paramIField) {
    this.field = paramIField;
  }

  public IXILOVField getSibling() {
    return this.sibling;
  }

  public void putSibling(IXILOVField paramIXILOVField) {
    this.sibling = paramIXILOVField;
  }

  public IXILOVField getChild() {
    return this.child;
  }

  public void putChild(IXILOVField paramIXILOVField) {
    this.child = paramIXILOVField;
  }

  public int getSortOrder() {
    return this.sortOrder;
  }

  public void putSortOrder(int paramInt) {
    this.sortOrder = paramInt;
  }

  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    Object localObject = ClassFactory.createObject(paramAttributes, paramXMLSerializationContext, paramArrayOfBoolean);
    if (paramString.equals("Field"))
    {
      this.field = ((IField)localObject);
    }
    else if (paramString.equals("Sibling")) {
      // The placeholder is replaced at once by the factory object, which can be null.
      if (this.sibling == null)
        this.sibling = new XILOVField();
      this.sibling = ((IXILOVField)localObject);
    }
    else if (paramString.equals("Child")) {
      this.child = ((IXILOVField)localObject);
    }
    return localObject;
  }

  public void startElement(String paramString, Map paramMap, Attributes paramAttributes)
  {
  }

  public void endElement(String paramString, Map paramMap)
  {
  }

  /**
   * The sort order name is converted with SortOrder.toInt, matching intToString in saveContents.
   */
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap)
  {
    if (paramString1.equals("Name")) {
      this.name = paramString2;
    } else if (paramString1.equals("Desc"))
      this.description = paramString2;
    else if (paramString1.equals("SortOrder"))
      this.sortOrder = SortOrder.toInt(paramString2);
  }

  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    String str = XMLConverter.getXMLFromClassName(getClass().getName());
    paramXMLWriter.writeStartElement("Field", SerializationHelper.createTypeProperties(str));
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement("Field");
  }

  public void save(XMLWriter paramXMLWriter, String paramString, XMLSerializationContext paramXMLSerializationContext) throws IOException
  {
    paramXMLWriter.writeStartObjectElement(paramString, "2", this, paramXMLSerializationContext);
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement(paramString);
  }

  /**
   * The field must be a DBField, or the cast throws. Child is written before Sibling, and both
   * recurse down the tree.
   */
  public void saveContents(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext) throws IOException
  {
    paramXMLWriter.writeTextElement("Name", this.name, null);
    paramXMLWriter.writeTextElement("Desc", this.description, null);
    ((DBField)this.field).save(paramXMLWriter, "Field", paramXMLSerializationContext);

    IXILOVField localIXILOVField = getChild();
    if (localIXILOVField != null) {
      localIXILOVField.save(paramXMLWriter, "Child", paramXMLSerializationContext);
    }
    localIXILOVField = getSibling();
    if (localIXILOVField != null) {
      localIXILOVField.save(paramXMLWriter, "Sibling", paramXMLSerializationContext);
    }

    paramXMLWriter.writeTextElement("SortOrder", SortOrder.intToString(this.sortOrder), null);
  }

  /**
   * The field is shared; sibling and child nodes of this class are cloned, so the subtree is
   * duplicated.
   */
  public Object deepClone()
  {
    XILOVField localXILOVField = new XILOVField();
    localXILOVField.name = this.name;
    localXILOVField.description = this.description;
    localXILOVField.field = this.field;
    localXILOVField.sibling = (this.sibling instanceof XILOVField) ? (IXILOVField)((XILOVField)this.sibling).deepClone() : this.sibling;
    localXILOVField.child = (this.child instanceof XILOVField) ? (IXILOVField)((XILOVField)this.child).deepClone() : this.child;
    localXILOVField.sortOrder = this.sortOrder;
    return localXILOVField;
  }
}

/*
 * Holds a LOV data source as a name, a tree of IXILOVField levels and one query definition, and
 * moves it to and from XML. toXIILOVDataSource walks the child chain from the schema root and
 * makes one ReportLOVObject per level. Each object shares the query definition, carries its
 * level's field plus its sibling chain's fields, and depends on the object above it. Reading fills
 * the schema and definition through createMember and the name through readElement.
 */
package com.renrotor.reports.xicrlov;

import com.renrotor.lov.ILOVDataSource;
import com.renrotor.lov.LOVDataSource;
import com.renrotor.lov.LOVField;
import com.renrotor.lov.SortOrder;
import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.renrotor.reports.crlov.ReportLOVDataSource;
import com.renrotor.reports.crlov.ReportLOVObject;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IQueryDefinition;
import com.jalrolor.sdk.occa.report.data.QueryDefinition;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class XILOVDataSource
  implements IXILOVDataSource
{
  /**
   * These names appear again as literals in createMember, readElement and the save methods, so a
   * rename has to change each place.
   */
  private static final String reportLovDataSourceKey = "ReportLOVDataSource";
  private static final String nameKey = "Name";
  private static final String fieldKey = "Field";
  private static final String queryDefinitionKey = "QueryDefinition";
  String name = "";
  String description = "";
  IXILOVField schema;
  IQueryDefinition definition;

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

  public IXILOVField getSchema() {
    return this.schema;
  }

  public void putSchema(IXILOVField schema) {
    this.schema = schema;
  }

  public Object getDefinition() {
    return this.definition;
  }

  public void putDefinition(Object definition) {
    // The untyped argument is cast, so anything that is not an IQueryDefinition throws
    // ClassCastException, while null passes through.
    this.definition = ((IQueryDefinition)definition);
  }

  public IXILOVDataSource toXILOVDataSource()
  {
    return this;
  }

  public ILOVDataSource toXIILOVDataSource()
  {
    LOVDataSource dataSource = new ReportLOVDataSource();
    dataSource.setName(this.name);

    ClonableList lovObjects = new ClonableList();

    UUID parentId = null;

    // Each child level becomes one LOV object that depends on the object of the level above it.
    IXILOVField level = this.schema;
    // For a root A whose child is B and whose sibling is S, the loop first makes object A, holding
    // field A and sibling fields [S]. It then makes object B, holding field B and dependent CUIDs
    // [A's object ID], and stops. S's own child link is not followed.
    while (level != null)
    {
      ReportLOVObject lovObject = new ReportLOVObject();
      lovObject.setName(level.getName());
      lovObject.setQueryDefinition(this.definition);
      lovObject.setSortOrder(SortOrder.fromInt(level.getSortOrder()));

      UUID objectId = lovObject.getObjectID();
      ClonableList dependentCuids = new ClonableList();
      // The top level has no parent, so setDependentCuids is called only from the second level
      // down, each time with a one-element list.
      if (parentId != null)
      {
        dependentCuids.add(parentId);
        lovObject.setDependentCuids(dependentCuids);
      }

      lovObject.setLOVField(toLovField(level.getField()));

      IXILOVField sibling = level.getSibling();
      if (sibling != null)
      {
        ClonableList siblingFields = new ClonableList();
        while (sibling != null)
        {
          siblingFields.add(toLovField(sibling.getField()));
          sibling = sibling.getSibling();
        }
        lovObject.setSiblingFields(siblingFields);
      }

      lovObjects.add(lovObject);

      level = level.getChild();
      parentId = objectId;
    }

    dataSource.setObjects(lovObjects);

    return dataSource;
  }

  private LOVField toLovField(IField field)
  {
    LOVField lovField = new LOVField();
    // field must be non-null. Every LOVField property is copied straight from it, and the formula
    // form serves as the unique name.
    lovField.setName(field.getName());
    lovField.setDescription(field.getDescription());
    lovField.setLength(field.getLength());
    lovField.setType(toPromptValueType(field.getType()));
    lovField.setUniqueName(field.getFormulaForm());

    // A field that is not an IDBField gets no table alias; the null check skips it.
    IDBField dbField = (field instanceof IDBField) ? (IDBField)field : null;
    if (dbField != null) {
      lovField.setQualifier(dbField.getTableAlias());
    }
    return lovField;
  }

  private PromptValueType toPromptValueType(FieldValueType valueType)
  {
    // valueType must be non-null. Values 0 to 6 all map to NUMBER. Values 12, 13 and 14 leave the
    // switch and return STRING, the same result as 11, and so does any unlisted value such as 16.
    switch (valueType.value())
    {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
      return PromptValueType.NUMBER;
    case 7:
      return PromptValueType.CURRENCY;
    case 8:
      return PromptValueType.BOOLEAN;
    case 9:
      return PromptValueType.DATE;
    case 10:
      return PromptValueType.TIME;
    case 11:
      return PromptValueType.STRING;
    case 15:
      return PromptValueType.DATE_TIME;
    case 12:
    case 13:
    case 14: } return PromptValueType.STRING;
  }

  public void startElement(String elementName, Map properties, Attributes attributes)
  {
  }

  public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map properties, boolean[] isRef)
  {
    // The factory builds the nested object. A Field element becomes the schema root and a
    // QueryDefinition element becomes the definition, each cast without a check; objects under any
    // other name are returned without being stored.
    Object member = ClassFactory.createObject(attributes, context, isRef);
    if (elementName.equals("Field"))
    {
      this.schema = ((IXILOVField)member);
    }
    else if (elementName.equals("QueryDefinition"))
    {
      this.definition = ((IQueryDefinition)member);
    }

    return member;
  }

  public void endElement(String elementName, Map properties)
  {
  }

  public void readElement(String elementName, String value, Attributes attributes, Map properties)
  {
    // Only Name is taken from text, and the description has no XML element in this class.
    if (elementName.equals("Name"))
      this.name = value;
  }

  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    String str = XMLConverter.getXMLFromClassName(getClass().getName());
    writer.writeStartElement("ReportLOVDataSource", SerializationHelper.createTypeProperties(str));
    saveContents(writer, context);
    writer.writeEndElement("ReportLOVDataSource");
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
    // Saving the schema root writes its whole tree. Schema and definition must both be non-null,
    // and the definition must be a QueryDefinition for the cast that follows.
    this.schema.save(writer, "Field", context);

    ((QueryDefinition)this.definition).save(writer, "QueryDefinition", context);
  }

  public Object deepClone()
  {
    // Schema and definition are shared by reference with the copy, so a change made through one
    // object's tree shows in the other.
    XILOVDataSource copy = new XILOVDataSource();
    copy.name = this.name;
    copy.description = this.description;
    copy.schema = this.schema;
    copy.definition = this.definition;
    return copy;
  }
}

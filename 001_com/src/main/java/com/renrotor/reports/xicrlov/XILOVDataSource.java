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

/**
 * Holds a name, description, field tree and query definition, and can turn them into a
 * ReportLOVDataSource.
 */
public class XILOVDataSource
  implements IXILOVDataSource
{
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

  public void putName(String paramString) {
    this.name = paramString;
  }

  public String getDescription() {
    return this.description;
  }

  public void putDescription(String paramString) {
    this.description = paramString;
  }

  public IXILOVField getSchema() {
    return this.schema;
  }

  public void putSchema(IXILOVField paramIXILOVField) {
    this.schema = paramIXILOVField;
  }

  public Object getDefinition() {
    return this.definition;
  }

  public void putDefinition(Object paramObject) {
    // A non-IQueryDefinition argument throws ClassCastException here.
    this.definition = ((IQueryDefinition)paramObject);
  }

  public IXILOVDataSource toXILOVDataSource()
  {
    return this;
  }

  /**
   * Walks the child chain of the schema. Each level becomes a ReportLOVObject built from the
   * level's first field, with the remaining siblings as additional fields. For example, a schema
   * with 3 child levels yields 3 objects, and the 2nd and 3rd each list the previous object's
   * UUID.
   */
  public ILOVDataSource toXIILOVDataSource()
  {
    LOVDataSource localReportLOVDataSource = new ReportLOVDataSource();
    localReportLOVDataSource.setName(this.name);

    ClonableList localClonableList = new ClonableList();

    // Null for the top level, so the first object gets no parent list.
    UUID localUUID1 = null;

    // Each child level becomes one LOV object that depends on the object of the level above it.
    IXILOVField localIXILOVField = this.schema;
    while (localIXILOVField != null)
    {
      ReportLOVObject localReportLOVObject = new ReportLOVObject();
      localReportLOVObject.setName(localIXILOVField.getName());
      // Every level shares the same query definition.
      localReportLOVObject.setQueryDefinition(this.definition);
      localReportLOVObject.setSortOrder(SortOrder.fromInt(localIXILOVField.getSortOrder()));

      UUID localUUID2 = localReportLOVObject.getObjectID();
      ClonableList localClonableList1 = new ClonableList();
      if (localUUID1 != null)
      {
        localClonableList1.add(localUUID1);
        localReportLOVObject.setDependentCuids(localClonableList1);
      }

      localReportLOVObject.setLOVField(toLovField(localIXILOVField.getField()));

      IXILOVField localIXILOVField1 = localIXILOVField.getSibling();
      if (localIXILOVField1 != null)
      {
        ClonableList localClonableList2 = new ClonableList();
        while (localIXILOVField1 != null)
        {
          localClonableList2.add(toLovField(localIXILOVField1.getField()));
          localIXILOVField1 = localIXILOVField1.getSibling();
        }
        localReportLOVObject.setSiblingFields(localClonableList2);
      }

      localClonableList.add(localReportLOVObject);

      localIXILOVField = localIXILOVField.getChild();
      // The UUID is taken before moving to the next level so that level can depend on this object.
      localUUID1 = localUUID2;
    }

    localReportLOVDataSource.setObjects(localClonableList);

    return localReportLOVDataSource;
  }

  /**
   * Copies name, description, length, type and formula form, and the table alias when the field is
   * a database field.
   */
  private LOVField toLovField(IField paramIField)
  {
    LOVField localLOVField = new LOVField();
    localLOVField.setName(paramIField.getName());
    localLOVField.setDescription(paramIField.getDescription());
    localLOVField.setLength(paramIField.getLength());
    localLOVField.setType(toPromptValueType(paramIField.getType()));
    localLOVField.setUniqueName(paramIField.getFormulaForm());

    // A field that is not an IDBField gets no table alias; the null check skips it.
    IDBField localIDBField = (paramIField instanceof IDBField) ? (IDBField)paramIField : null;
    if (localIDBField != null) {
      localLOVField.setQualifier(localIDBField.getTableAlias());
    }
    return localLOVField;
  }

  /**
   * Maps field value type codes 0 through 6 to a single prompt value type; 12, 13, 14 and any
   * unlisted code fall through to the same result as code 11.
   */
  private PromptValueType toPromptValueType(FieldValueType paramFieldValueType)
  {
    switch (paramFieldValueType.value())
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

  public void startElement(String paramString, Map paramMap, Attributes paramAttributes)
  {
  }

  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    Object localObject = ClassFactory.createObject(paramAttributes, paramXMLSerializationContext, paramArrayOfBoolean);
    // Only the first-level field is taken here; deeper levels are attached through XILOVField's
    // own Child and Sibling members.
    if (paramString.equals("Field"))
    {
      this.schema = ((IXILOVField)localObject);
    }
    else if (paramString.equals("QueryDefinition"))
    {
      this.definition = ((IQueryDefinition)localObject);
    }

    return localObject;
  }

  public void endElement(String paramString, Map paramMap)
  {
  }

  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap)
  {
    // Only the name is read back; the description is not written and so is not restored.
    if (paramString1.equals("Name"))
      this.name = paramString2;
  }

  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    String str = XMLConverter.getXMLFromClassName(getClass().getName());
    // The start element is always named "ReportLOVDataSource", whatever the class namespace is.
    paramXMLWriter.writeStartElement("ReportLOVDataSource", SerializationHelper.createTypeProperties(str));
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement("ReportLOVDataSource");
  }

  public void save(XMLWriter paramXMLWriter, String paramString, XMLSerializationContext paramXMLSerializationContext) throws IOException
  {
    paramXMLWriter.writeStartObjectElement(paramString, "2", this, paramXMLSerializationContext);
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement(paramString);
  }

  /**
   * Needs a non-null schema and a QueryDefinition instance; otherwise this throws.
   */
  public void saveContents(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext) throws IOException
  {
    paramXMLWriter.writeTextElement("Name", this.name, null);
    this.schema.save(paramXMLWriter, "Field", paramXMLSerializationContext);

    ((QueryDefinition)this.definition).save(paramXMLWriter, "QueryDefinition", paramXMLSerializationContext);
  }

  /**
   * Shallow copy: the schema tree and the query definition are shared with the original.
   */
  public Object deepClone()
  {
    XILOVDataSource localXILOVDataSource = new XILOVDataSource();
    localXILOVDataSource.name = this.name;
    localXILOVDataSource.description = this.description;
    localXILOVDataSource.schema = this.schema;
    localXILOVDataSource.definition = this.definition;
    return localXILOVDataSource;
  }
}

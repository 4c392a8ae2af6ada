/*
 * Holds an LOV data source, made of a name, a description, a root schema node and a query
 * definition, and loads and saves it through the XML serialization callbacks. During loading, the
 * framework calls createMember for nested objects and readElement for text members. A nested Field
 * element becomes the schema and a QueryDefinition element becomes the definition, while Name is
 * the only text member that is read. Both save overloads write the same body through saveContents.
 * They differ only in the enclosing element.
 */
package com.torvevia.reports.xicrlov;

import com.torvevia.lov.ILOVDataSource;
import com.dranetor.sdk.occa.report.data.IQueryDefinition;
import com.dranetor.sdk.occa.report.data.QueryDefinition;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class XILOVDataSource implements IXILOVDataSource
{
  private static
    final String ROOT_ELEMENT = "ReportLOVDataSource";
  private static
    final String NAME_ELEMENT = "Name";
  private static
    final String FIELD_ELEMENT = "Field";
  private static
    final String QUERY_ELEMENT = "QueryDefinition";
  /**
   * Name and description start empty rather than null, so their getters return a string even
   * before any put call.
   */
  String name
    = "";

  String description
    = "";
  IXILOVField schema;
  IQueryDefinition definition;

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

  public IXILOVField getSchema()
  {
    return this.schema;
  }
  public void putSchema(IXILOVField rootNode) {
	this.schema = rootNode;
  }
  public Object getDefinition()
{
	return definition;
}
  public void putDefinition(Object row) {
// The argument is cast to IQueryDefinition. Any other non-null type fails with ClassCastException.
definition = (IQueryDefinition)row;

}

  /**************** Start XMLSerialization implementation ******************/
 public IXILOVDataSource toXILOVDataSource()
 {
  return this;
 }
 public ILOVDataSource toXIILOVDataSource(){
 return null;}
  public Object createMember(String memberName, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map map, boolean[] booleans)
  {
    // ClassFactory builds the object from the element attributes before the name is checked. A
    // member with any other name is still created and returned, but it is not stored.
    Object memberObj = ClassFactory.createObject(attributes, xmlSerializationContext, booleans);

    if (memberName.equals("Field"))
    {
      this.schema = ((IXILOVField)memberObj);
    }
    else
    {
      if (memberName.equals("QueryDefinition"))
      {
        this.definition = ((IQueryDefinition)memberObj);
      }
    }
    return memberObj;
  }

  public void endElement(String s, Map map)
  {
  }

  public void readElement(String member, String data, Attributes attributes, Map helper)
  {
    if (member.equals("Name"))
      this.name = data;
  }

  public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext)
    throws IOException
  {
    // This overload writes a fixed ReportLOVDataSource root element with class header attributes.
    // The tagged overload below writes an object element under a name the caller chooses.
    xmlWriter.writeStartElement("ReportLOVDataSource", SerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

    saveContents(xmlWriter, xmlSerializationContext);
    xmlWriter.writeEndElement("ReportLOVDataSource");
  }

  public void save(XMLWriter xmlWriter, String tag, XMLSerializationContext xmlSerializationContext) throws IOException
  {
    xmlWriter.writeStartObjectElement(tag, "2", this, xmlSerializationContext);
    saveContents(xmlWriter, xmlSerializationContext);
    xmlWriter.writeEndElement(tag);
  }

  /**
   * Writes Name, then the schema as Field, then the definition as QueryDefinition. Both schema and
   * definition must be set, and the definition must be a QueryDefinition for the cast to succeed.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext xmlcontext) throws IOException {
    writer.writeTextElement("Name", this.name, null);
    this.schema.save(writer, "Field", xmlcontext);
    ((QueryDefinition)this.definition).save(writer, "QueryDefinition", xmlcontext);
  }

  public void startElement(String s, Map map, Attributes attributes)
  {
  }

  /****************** End XMLSerialization implementation ******************/

  /************************ Start IClone Support****************************/

  public Object deepClone()
  {
    // The clone gets the same schema and definition objects as this instance, so a change made
    // through either one is seen by both.
    XILOVDataSource clonedObject = new XILOVDataSource();
    clonedObject.name = this.name;
    clonedObject.description = this.description;
    clonedObject.schema = this.schema;
    clonedObject.definition = this.definition;
    return clonedObject;
  }

}

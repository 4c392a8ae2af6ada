/*
 * Holds one report query: its SQL text, a saved result set string, a property bag of attributes, a
 * data definition, query options, and the tables and joins it draws on. clone and copyTo carry
 * every field over to another IQueryDefinition, either sharing the same member objects or, when
 * deep, cloning each non-null one. During XML parsing, createMember stores the child objects and
 * readElement stores the two text values. saveContents writes the same seven element names back,
 * so a saved definition reloads into the same fields.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class QueryDefinition
  implements IQueryDefinition
{
  public QueryDefinition()
  {
  }
  
  /**
   * Copies every field of the given definition into this new one with deep set, so no non-null
   * member object is shared with the source; a null argument throws NullPointerException.
   */
  public QueryDefinition(IQueryDefinition queryDefinition)
  {
    queryDefinition.copyTo((Object)this, true);
  }
  
  public PropertyBag getAttributes()
  {
    return this.attributes;
  }
  
  public void setAttributes(PropertyBag value)
  {
    this.attributes = value;
  }
  
  public IDataDefinition getDataDefinition()
  {
    return this.dataDefinition;
  }
  
  public void setDataDefinition(IDataDefinition value)
  {
    this.dataDefinition = value;
  }
  
  public IQueryDefinitionOptions getQueryDefinitionOptions()
  {
    return this.queryDefinitionOptions;
  }
  
  public void setQueryDefinitionOptions(IQueryDefinitionOptions value)
  {
    this.queryDefinitionOptions = value;
  }
  
  public String getSavedResultSet()
  {
    return this.savedResultSet;
  }
  
  public void setSavedResultSet(String value)
  {
    this.savedResultSet = value;
  }
  
  public String getSQL()
  {
    return this.sql;
  }
  
  public void setSQL(String value)
  {
    this.sql = value;
  }
  
  /**
   * Creates an empty TableJoins on first read, so callers never get null here; copyTo and
   * saveContents read the field directly and still see null until this has run.
   */
  public TableJoins getTableJoins()
  {
    if (this.tableJoins == null)
    {
      this.tableJoins = new TableJoins();
    }
    return this.tableJoins;
  }
  
  public void setTableJoins(TableJoins value)
  {
    this.tableJoins = value;
  }
  
  public Tables getTables()
  {
    if (this.tables == null)
    {
      this.tables = new Tables();
    }
    return this.tables;
  }
  
  public void setTables(Tables value)
  {
    this.tables = value;
  }
  
  /**
   * Builds an empty QueryDefinition and fills it through copyTo, so the result shares or clones
   * members exactly as copyTo does for the same deep flag.
   */
  public Object clone(boolean deep)
  {
    Object returnValue = new QueryDefinition();
    copyTo(returnValue, deep);
    return returnValue;
  }
  
  /**
   * The target must be a non-null IQueryDefinition, otherwise NullPointerException or
   * ClassCastException is thrown. The two strings are always passed as they are. Each object
   * member is cloned only when deep is true and it is non-null; otherwise the same reference, null
   * included, goes to the target. Fields are read without the getters, so tables or joins that
   * were never created stay null in the target.
   */
  public void copyTo(Object obj, boolean deep)
  {
    if (obj == null) {
      throw new NullPointerException();
    }
    if (!(obj instanceof IQueryDefinition)) {
      throw new ClassCastException();
    }
    IQueryDefinition target = (IQueryDefinition)obj;
    

    target.setSQL(this.sql);
    target.setSavedResultSet(this.savedResultSet);
    if ((this.attributes != null) && (deep == true)) {
      target.setAttributes((PropertyBag)this.attributes.clone(deep));
    } else {
      target.setAttributes(this.attributes);
    }
    if ((this.dataDefinition != null) && (deep == true)) {
      target.setDataDefinition((IDataDefinition)this.dataDefinition.clone(deep));
    } else {
      target.setDataDefinition(this.dataDefinition);
    }
    if ((this.queryDefinitionOptions != null) && (deep == true)) {
      target.setQueryDefinitionOptions((IQueryDefinitionOptions)this.queryDefinitionOptions.clone(deep));
    } else {
      target.setQueryDefinitionOptions(this.queryDefinitionOptions);
    }
    if ((this.tables != null) && (deep == true)) {
      target.setTables((Tables)this.tables.clone(deep));
    } else {
      target.setTables(this.tables);
    }
    if ((this.tableJoins != null) && (deep == true)) {
      target.setTableJoins((TableJoins)this.tableJoins.clone(deep));
    } else {
      target.setTableJoins(this.tableJoins);
    }
  }
  
  /**
   * ClassFactory builds the child from its attributes before the name is checked. The result is
   * kept in a field only for the five known member names, and is returned whatever the name.
   */
  public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map properties, boolean[] emptyTag)
  {
    Object returnValue = null;
    
    returnValue = ClassFactory.createObject(attribs, context, emptyTag);
    if (name.equals("Attributes")) {
      this.attributes = ((PropertyBag)returnValue);
    } else if (name.equals("DataDefinition")) {
      this.dataDefinition = ((IDataDefinition)returnValue);
    } else if (name.equals("Tables")) {
      this.tables = ((Tables)returnValue);
    } else if (name.equals("TableJoins")) {
      this.tableJoins = ((TableJoins)returnValue);
    } else if (name.equals("Options")) {
      this.queryDefinitionOptions = ((IQueryDefinitionOptions)returnValue);
    }
    return returnValue;
  }
  
  public void startElement(String name, Map properties, Attributes attribs) {}
  
  public void endElement(String name, Map properties) {}
  
  /**
   * True only when obj is an IQueryDefinition whose SQL and saved result set match ignoring case
   * and whose five object members each pass CloneUtil.hasContent; null or another type gives
   * false. Tables and joins are read through the getters, so a call creates empty ones on both
   * sides where they were null.
   */
  public boolean hasContent(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof IQueryDefinition)) {
      return false;
    }
    IQueryDefinition other = (IQueryDefinition)obj;
    if (!CloneUtil.equalStringsIgnoreCase(this.sql, other.getSQL())) {
      return false;
    }
    if (!CloneUtil.equalStringsIgnoreCase(this.savedResultSet, other.getSavedResultSet())) {
      return false;
    }
    if (!CloneUtil.hasContent(getAttributes(), other.getAttributes())) {
      return false;
    }
    if (!CloneUtil.hasContent(getDataDefinition(), other.getDataDefinition())) {
      return false;
    }
    if (!CloneUtil.hasContent(getQueryDefinitionOptions(), other.getQueryDefinitionOptions())) {
      return false;
    }
    if (!CloneUtil.hasContent(getTableJoins(), other.getTableJoins())) {
      return false;
    }
    if (!CloneUtil.hasContent(getTables(), other.getTables())) {
      return false;
    }
    return true;
  }
  
  /**
   * Only the SQL and SavedResultSet text elements are read here; other names are ignored and the
   * object members are left to createMember.
   */
  public void readElement(String name, String data, Attributes attribs, Map properties)
  {
    if (name.equals("SQL")) {
      this.sql = data;
    } else if (name.equals("SavedResultSet")) {
      this.savedResultSet = data;
    }
  }
  
  /**
   * Writes a top-level element with header attributes derived from the class name, while the
   * overload below uses a caller-given element name; both share saveContents for the body.
   */
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.QueryDefinition", 
      XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.QueryDefinition");
  }
  
  public void save(XMLWriter writer, String name, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(name, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(name);
  }
  
  /**
   * These names must match the ones checked in createMember and readElement, or a saved definition
   * would not reload into the same fields.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeObjectElement(this.tables, "Tables", context);
    writer.writeObjectElement(this.tableJoins, "TableJoins", context);
    writer.writeObjectElement((IXMLSerializable)this.dataDefinition, "DataDefinition", context);
    writer.writeTextElement("SQL", this.sql, null);
    writer.writeObjectElement(this.attributes, "Attributes", context);
    writer.writeTextElement("SavedResultSet", this.savedResultSet, null);
    writer.writeObjectElement((IXMLSerializable)this.queryDefinitionOptions, "Options", context);
  }
  
  /**
   * Every member starts null; only tables and tableJoins get filled in by their getters.
   */
  private Tables tables = null;
  private TableJoins tableJoins = null;
  private IDataDefinition dataDefinition = null;
  private String sql = null;
  private PropertyBag attributes = null;
  private String savedResultSet = null;
  private IQueryDefinitionOptions queryDefinitionOptions = null;
  private static final String TABLES_ELEMENT = "Tables";
  private static final String TABLE_JOINS_ELEMENT = "TableJoins";
  private static final String DATA_DEFINITION_ELEMENT = "DataDefinition";
  private static final String SQL_ELEMENT = "SQL";
  private static final String ATTRIBUTES_ELEMENT = "Attributes";
  private static final String SAVED_RESULT_SET_ELEMENT = "SavedResultSet";
  private static final String OPTIONS_ELEMENT = "Options";
  private static final String XML_ELEMENT_NAME = "PriteRio.QueryDefinition";
}

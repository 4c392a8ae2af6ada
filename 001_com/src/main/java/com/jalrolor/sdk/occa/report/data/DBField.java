/*
 * A field tied to a database column that adds an optional table alias to the inherited Field
 * state. The alias is carried through copyTo, hasContent, readElement ("TableAlias") and
 * saveContents, in each case after the base Field has handled its part. getLongName joins the
 * alias and the field name for display. The field always reports itself as recurring and of kind
 * DBField.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class DBField
extends Field
implements IDBField
{
  private String tableAlias = null;
  /**
   * Shared by all instances; placed between the alias and the name in getLongName.
   */
  private static String separator = ".";
  
  public DBField(IDBField source)
  {
    source.copyTo(this, true);
  }
  
  public DBField() {}
  
  public Object clone(boolean deep)
  {
    DBField copy = new DBField();
    copyTo(copy, deep);
    return copy;
  }
  
  public void copyTo(Object target, boolean deep)
  {
    // A null target is replaced with a new DBField here, so this method does not throw for null.
    if (target == null) {
      target = new DBField();
    }
    if (!(target instanceof IDBField)) {
      throw new ClassCastException();
    }
    super.copyTo(target, deep);
    ((IDBField)target).setTableAlias(tableAlias);
  }
  
  public boolean getIsRecurring()
  {
    return true;
  }
  
  public FieldKind getKind()
  {
    return FieldKind.DBField;
  }
  
  public String getLongName(Locale locale)
  {
    // The alias and separator are added only for a non-empty alias, and the name only when it is
    // non-null; the locale is not used. Alias "O" with name "Amount" gives "O.Amount", a null or
    // "" alias gives "Amount", and a null name with alias "O" gives "O.".
    StringBuilder longName = new StringBuilder();
    if ((tableAlias != null) && (tableAlias.length() > 0))
    {
      longName.append(tableAlias);
      longName.append(separator);
    }
    String str = getName();
    if (str != null) {
      longName.append(str);
    }
    return longName.toString();
  }
  
  public String getTableAlias()
  {
    return tableAlias;
  }
  
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof IDBField)) {
      return false;
    }
    IDBField otherField = (IDBField)other;
    if (!super.hasContent(otherField)) {
      return false;
    }
    // Aliases are compared through CloneUtil.equalStringsIgnoreCase, and only after the base Field
    // content has matched.
    if (!CloneUtil.equalStringsIgnoreCase(tableAlias, otherField.getTableAlias())) {
      return false;
    }
    return true;
  }
  
  public void readElement(String elementName, String value, Attributes attributes, Map properties)
  {
    super.readElement(elementName, value, attributes, properties);
    if (elementName.equals("TableAlias")) {
      tableAlias = value;
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.DBField", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.DBField");
  }
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(elementName, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(elementName);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    super.saveContents(writer, context);
    // Written after the base Field content; readElement reads it back by the same "TableAlias"
    // name.
    writer.writeTextElement("TableAlias", tableAlias, null);
  }
  
  public void setTableAlias(String alias)
  {
    tableAlias = alias;
  }
}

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

/**
 * Field taken from a database table and qualified by a table alias.
 */
public class DBField
extends Field
implements IDBField
{
  private String tableAlias = null;
  /**
   * Shared by all instances. getLongName places it between the alias and the name.
   */
  private static String separator = ".";
  
  public DBField(IDBField paramIDBField)
  {
    paramIDBField.copyTo(this, true);
  }
  
  public DBField() {}
  
  public Object clone(boolean paramBoolean)
  {
    DBField localDBField = new DBField();
    copyTo(localDBField, paramBoolean);
    return localDBField;
  }
  
  public void copyTo(Object paramObject, boolean paramBoolean)
  {
    if (paramObject == null) {
      paramObject = new DBField();
    }
    // The target must implement IDBField. The alias is set after the base fields are copied.
    if (!(paramObject instanceof IDBField)) {
      throw new ClassCastException();
    }
    super.copyTo(paramObject, paramBoolean);
    ((IDBField)paramObject).setTableAlias(tableAlias);
  }
  
  /**
   * Always true for database fields.
   */
  public boolean getIsRecurring()
  {
    return true;
  }
  
  public FieldKind getKind()
  {
    return FieldKind.DBField;
  }
  
  /**
   * The alias and separator are added only when the alias is non-empty. Alias "Orders" and name
   * "Amount" give "Orders.Amount". With no alias the result is "Amount", and with neither value
   * set it is "".
   */
  public String getLongName(Locale paramLocale)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    if ((tableAlias != null) && (tableAlias.length() > 0))
    {
      localStringBuilder.append(tableAlias);
      localStringBuilder.append(separator);
    }
    String str = getName();
    if (str != null) {
      localStringBuilder.append(str);
    }
    return localStringBuilder.toString();
  }
  
  public String getTableAlias()
  {
    return tableAlias;
  }
  
  public boolean hasContent(Object paramObject)
  {
    if (paramObject == null) {
      return false;
    }
    if (!(paramObject instanceof IDBField)) {
      return false;
    }
    IDBField localIDBField = (IDBField)paramObject;
    if (!super.hasContent(localIDBField)) {
      return false;
    }
    // Aliases compare ignoring case, so "orders" matches "Orders".
    if (!CloneUtil.equalStringsIgnoreCase(tableAlias, localIDBField.getTableAlias())) {
      return false;
    }
    return true;
  }
  
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap)
  {
    super.readElement(paramString1, paramString2, paramAttributes, paramMap);
    if (paramString1.equals("TableAlias")) {
      tableAlias = paramString2;
    }
  }
  
  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeStartElement("PriteRio.DBField", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement("PriteRio.DBField");
  }
  
  public void save(XMLWriter paramXMLWriter, String paramString, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeStartObjectElement(paramString, "2", this, paramXMLSerializationContext);
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement(paramString);
  }
  
  public void saveContents(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    super.saveContents(paramXMLWriter, paramXMLSerializationContext);
    // Written after the base contents, under the same element name that readElement looks for.
    paramXMLWriter.writeTextElement("TableAlias", tableAlias, null);
  }
  
  public void setTableAlias(String paramString)
  {
    tableAlias = paramString;
  }
}

/*
 * Describes one named connection setting: its name, localized name, description, value, value type
 * and read-only flag, with read-only set by default. The value is kept as text whatever the value
 * type says. copyTo and clone copy every field, and hasContent compares them all. The XML methods
 * write the fields as six flat text, boolean and enum elements and read them back by element name.
 * There are no child objects, so createMember returns null.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public final class ConnectionInfoProperty
  implements IClone, IXMLSerializable
{
  private String name = null;
  private String localizedName = null;
  private String description = null;
  private String value = null;
  /**
   * Starts as UNKNOWN_TYPE until it is set or read.
   */
  private ConnectionInfoValueType valueType = ConnectionInfoValueType.UNKNOWN_TYPE;
  
  private static final String NAME_KEY = "name";
  private static final String LOCALIZED_NAME_KEY = "localizedName";
  private static final String DESCRIPTION_KEY = "description";
  private static final String READ_ONLY_KEY = "readOnly";
  private static final String VALUE_KEY = "value";
  private static final String VALUE_TYPE_KEY = "valueType";
  /**
   * True by default, so a property read from XML without a readOnly element stays read-only.
   */
  private boolean readOnly = true;
  
  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public String getLocalizedName() {
    return this.localizedName;
  }
  
  public void setLocalizedName(String localizedName) {
    this.localizedName = localizedName;
  }
  
  public String getDescription() {
    return this.description;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  public ConnectionInfoValueType getValueType() {
    return this.valueType;
  }
  
  public void setValueType(ConnectionInfoValueType type) {
    this.valueType = type;
  }
  
  public String getValue() {
    return this.value;
  }
  
  public void setValue(String value) {
    this.value = value;
  }
  
  public boolean isReadOnly() {
    return this.readOnly;
  }
  
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }
  
  public Object clone(boolean deep) {
    ConnectionInfoProperty o = new ConnectionInfoProperty();
    copyTo(o, deep);
    return o;
  }
  
  /**
   * The deep flag changes nothing: each field is a string, a boolean or one of the shared
   * ConnectionInfoValueType constants, so sharing them gives the same result as copying.
   */
  public void copyTo(Object o, boolean deep) {
    if (!(o instanceof ConnectionInfoProperty)) {
      throw new ClassCastException();
    }
    ConnectionInfoProperty cip = (ConnectionInfoProperty)o;
    cip.setName(this.name);
    cip.setLocalizedName(this.localizedName);
    cip.setDescription(this.description);
    cip.setReadOnly(this.readOnly);
    cip.setValueType(this.valueType);
    cip.setValue(this.value);
  }
  
  public boolean hasContent(Object obj) {
    // A null argument fails instanceof and yields false.
    if (!(obj instanceof ConnectionInfoProperty)) {
      return false;
    }
    ConnectionInfoProperty cip = (ConnectionInfoProperty)obj;
    if (!CloneUtil.equalStrings(this.name, cip.getName())) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.localizedName, cip.getLocalizedName())) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.description, cip.getDescription())) {
      return false;
    }
    if (this.readOnly != cip.isReadOnly()) {
      return false;
    }
    // Identity comparison works because ConnectionInfoValueType has only its five constant
    // instances.
    if (this.valueType != cip.getValueType()) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.value, cip.getValue())) {
      return false;
    }
    return true;
  }
  
  public Object createMember(String elementName, Attributes attrib, XMLSerializationContext ctx, Map unresolveObjects, boolean[] pbUnknownMember)
  {
    return null;
  }
  
  public void endElement(String elementName, Map unreadObjects) {}
  
  public void readElement(String elementName, String elementContent, Attributes attrib, Map unreadObjects)
  {
    if (elementName.equals("name")) {
      this.name = elementContent;
    } else if (elementName.equals("localizedName")) {
      this.localizedName = elementContent;
    } else if (elementName.equals("description")) {
      this.description = elementContent;
    } else if (elementName.equals("readOnly")) {
      // Boolean.valueOf gives true only for "true" in any letter case; anything else, including
      // null, reads as false.
      this.readOnly = Boolean.valueOf(elementContent).booleanValue();
    } else if (elementName.equals("value")) {
      this.value = elementContent;
    } else if (elementName.equals("valueType")) {
      // Unrecognised names become UNKNOWN_TYPE instead of failing, but null content throws from
      // equals.
      this.valueType = ConnectionInfoValueType.fromString(elementContent);
    }
  }
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext ctx) throws IOException {
    writer.writeStartObjectElement(elementName, "2", this, ctx);saveContents(writer, ctx);writer.writeEndElement(elementName);
  }
  
  public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException {
    // The root element name is derived from the class name, and that same name feeds the header
    // attributes.
    String className = XMLConverter.getXMLFromClassName(getClass().getName());
    writer.writeStartElement(className, XMLSerializationHelper.getHeaderAttributes(className));saveContents(writer, ctx);writer.writeEndElement(className);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException
  {
    writer.writeTextElement("name", this.name, null);
    writer.writeTextElement("localizedName", this.localizedName, null);
    writer.writeTextElement("description", this.description, null);
    writer.writeBooleanElement("readOnly", this.readOnly, null);
    writer.writeEnumElement("valueType", this.valueType, null);
    writer.writeTextElement("value", this.value, null);
  }
  
  public void startElement(String elementName, Map readObjects, Attributes attrib) {}
}

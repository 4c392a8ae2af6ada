/*
 * Describes one field, the kind ILOVRowset.getField returns for a column. It holds a name, a
 * description, a unique name, a qualifier, a value type, a length and an integer attributes value,
 * and it can be saved to and loaded from XML, cloned and compared. readElement sets one field per
 * text element, and saveContents writes the same elements in a fixed order that both save
 * overloads wrap. The field has no child objects, so createMember returns null. clone builds a new
 * LOVField and fills it through copyTo.
 */
package com.renrotor.lov;

import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class LOVField
  implements ILOVField
{
  private static final String LOV_FIELD_CLASS_TAG = "LOVField";
  private static final String NAME_TAG = "Name";
  private static final String DESCRIPTION_TAG = "Desc";
  private static final String UNIQUE_NAME_TAG = "UniqueName";
  private static final String QUALIFIER_TAG = "Qualifer";
  private static final String TYPE_TAG = "Type";
  private static final String LENGTH_TAG = "Length";
  private static final String ATTRIBUTES_TAG = "Attributes";
  private static final String ADDITIONAL_INFO_TAG = "AddionalInfo";
  protected String name = "";
  protected String description = "";
  protected String uniqueName = "";
  protected String qualifier = "";
  /**
   * A new field is a STRING of length 256 with attributes 0 until readElement or a setter changes
   * these values.
   */
  protected PromptValueType type = PromptValueType.STRING;
  protected int length = 256;
  protected int attributes = 0;
  protected String additionalInfo = "";
  /**
   * Names the element that the one-argument save writes. It is also saved as a LOVField text
   * element and read back, so it survives a save and reload.
   */
  protected String xmlName = "LOVField";
  
  @Override
  public String getName()
  {
    return this.name;
  }
  
  @Override
  public void setName(String newName)
  {
    this.name = newName;
  }
  
  @Override
  public String getDescription()
  {
    return this.description;
  }
  
  @Override
  public void setDescription(String desc)
  {
    this.description = desc;
  }
  
  @Override
  public String getUniqueName()
  {
    return this.uniqueName;
  }
  
  @Override
  public void setUniqueName(String name)
  {
    this.uniqueName = name;
  }
  
  @Override
  public String getQualifier()
  {
    return this.qualifier;
  }
  
  @Override
  public void setQualifier(String newQualifier)
  {
    this.qualifier = newQualifier;
  }
  
  @Override
  public PromptValueType getType()
  {
    return this.type;
  }
  
  @Override
  public void setType(PromptValueType valueType)
  {
    this.type = valueType;
  }
  
  @Override
  public int getLength()
  {
    return this.length;
  }
  
  @Override
  public void setLength(int len)
  {
    this.length = len;
  }
  
  @Override
  public int getAttributes()
  {
    return this.attributes;
  }
  
  @Override
  public void setAttributes(int newAttributes)
  {
    this.attributes = newAttributes;
  }
  
  @Override
  public Object createMember(String localName, Attributes attributes, XMLSerializationContext serializationContext, Map unknownAttributes, boolean[] returnNoChildren)
  {
    return null;
  }
  
  @Override
  public void endElement(String localName, Map unknownAttributes) {}
  
  /**
   * Matches the element name exactly and ignores any name it does not know. Length and Attributes
   * are parsed with XMLConverter.getInt, so Length text "40" sets length to 40.
   */
  @Override
  public void readElement(String localName, String val, Attributes attributes, Map unknownAttributes)
  {
    if (localName.equals("Name")) {
      this.name = val;
    } else if (localName.equals("Desc")) {
      this.description = val;
    } else if (localName.equals("UniqueName")) {
      this.uniqueName = val;
    } else if (localName.equals("Qualifer")) {
      this.qualifier = val;
    } else if (localName.equals("Type")) {
      // Type is written with writeEnumElement and parsed back through PromptValueType.fromName.
      this.type = PromptValueType.fromName(val);
    } else if (localName.equals("Length")) {
      this.length = XMLConverter.getInt(val);
    } else if (localName.equals("Attributes")) {
      this.attributes = XMLConverter.getInt(val);
    } else if (localName.equals("AddionalInfo")) {
      this.additionalInfo = val;
    } else if (localName.equals("LOVField")) {
      this.xmlName = val;
    }
  }
  
  /**
   * Writes an element named by xmlName, with type attributes built from the runtime class name so
   * that a reader's ClassFactory can create the matching class. The body comes from saveContents.
   */
  @Override
  public void save(XMLWriter writer, XMLSerializationContext serializationContext)
    throws IOException
  {
    Properties attributes = SerializationHelper.createTypeProperties(XMLConverter.getXMLFromClassName(getClass().getName()));
    
    writer.writeStartElement(this.xmlName, attributes);
    
    saveContents(writer, serializationContext);
    
    writer.writeEndElement(this.xmlName);
  }
  
  /**
   * Saves this field as a child element under the name the caller chooses.
   */
  @Override
  public void save(XMLWriter writer, String objectName, XMLSerializationContext serializationContext)
    throws IOException
  {
    writer.writeStartObjectElement(objectName, "2", this, serializationContext);
    
    saveContents(writer, serializationContext);
    
    writer.writeEndElement(objectName);
  }
  
  /**
   * Writes all persisted values in a fixed order. The element names are literals that readElement
   * must match exactly, including Qualifer and AddionalInfo. Changing the spelling on only one
   * side makes that value drop silently on load.
   */
  @Override
  public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext)
    throws IOException
  {
    writer.writeTextElement("Name", this.name, null);
    writer.writeTextElement("Desc", this.description, null);
    writer.writeTextElement("UniqueName", this.uniqueName, null);
    writer.writeTextElement("Qualifer", this.qualifier, null);
    writer.writeEnumElement("Type", this.type, null);
    writer.writeIntElement("Length", this.length, null);
    writer.writeIntElement("Attributes", this.attributes, null);
    writer.writeTextElement("AddionalInfo", this.additionalInfo, null);
    writer.writeTextElement("LOVField", this.xmlName, null);
  }
  
  @Override
  public void startElement(String localName, Map unknownAttributes, Attributes attributes) {}
  
  /**
   * Creates a plain LOVField whatever the runtime class is, so a subclass that wants to keep its
   * own type needs its own clone. sharable is passed on as copyTo's shallowCopy flag.
   */
  @Override
  public Object clone(boolean sharable)
  {
    LOVField newLov = new LOVField();
    
    copyTo(newLov, sharable);
    
    return newLov;
  }
  
  /**
   * Copies all nine fields: strings, a PromptValueType and ints, assigned directly. shallowCopy is
   * never read, so shallow and deep copies come out the same. clone must be a LOVField or the cast
   * throws.
   */
  @Override
  public void copyTo(Object clone, boolean shallowCopy)
  {
    LOVField newLov = (LOVField)clone;
    
    newLov.name = this.name;
    newLov.description = this.description;
    newLov.uniqueName = this.uniqueName;
    newLov.qualifier = this.qualifier;
    newLov.type = this.type;
    newLov.length = this.length;
    newLov.attributes = this.attributes;
    newLov.additionalInfo = this.additionalInfo;
    newLov.xmlName = this.xmlName;
  }
  
  /**
   * Checks the same nine fields in turn. It returns false when the argument is not a LOVField, or
   * at the first mismatch. type is compared by reference with ==. For example, two fields that
   * differ only in length, 256 versus 128, fail at the length check.
   */
  @Override
  public boolean hasContent(Object clone)
  {
    if (!(clone instanceof LOVField)) {
      return false;
    }
    LOVField newLov = (LOVField)clone;
    if (!CloneUtil.equalStrings(this.name, newLov.name)) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.description, newLov.description)) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.uniqueName, newLov.uniqueName)) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.qualifier, newLov.qualifier)) {
      return false;
    }
    if (!(this.type == newLov.type)) {
      return false;
    }
    if (!(this.length == newLov.length)) {
      return false;
    }
    if (this.attributes != newLov.attributes) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.additionalInfo, newLov.additionalInfo)) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.xmlName, newLov.xmlName)) {
      return false;
    }
    return true;
  }
}

/*
 * Models one discrete prompt value and reads and writes it as five XML child elements. setIsAll,
 * setIsNull and setValue keep the three states apart. The factory method, copyTo and readElement
 * assign fields one by one without that coupling. equals delegates to hasContent, and hashCode
 * uses the same five fields, so two instances match only when all three flags and both strings
 * agree.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Holds one prompt value in one of three states: null, the "all" marker, or a string, with an
 * optional display string and a membership flag. setIsAll and setIsNull each clear the other flag
 * and drop both strings.
 */
public class DiscreteValue
  implements IDiscreteValue
{
  private static final String IS_NULL_TAG = "IsNull";
  private static final String IS_ALL_TAG = "IsAll";
  private static final String VALUE_TAG = "Value";
  private boolean isNull;
  private boolean isAll;
  /**
   * Set only by the factory method, copyTo and readElement; none of the state setters changes it.
   */
  private boolean isMember;
  private String value;
  private String displayValue;
  
  public static DiscreteValue createDiscreteValue()
  {
    return new DiscreteValue();
  }
  
  /**
   * A null value gives the null state. The display value is stored as passed, even when the value
   * is null.
   */
  public static DiscreteValue createDiscreteValue(String value, String displayValue, boolean isMember)
  {
    DiscreteValue result = new DiscreteValue(value);
    result.displayValue = displayValue;
    result.isMember = isMember;
    return result;
  }
  
  /**
   * Starts in the null state with isMember false and no display value; clone builds on this and
   * then overwrites every field.
   */
  public DiscreteValue()
  {
    this.isAll = false;
    this.isNull = true;
    this.value = null;
  }
  
  /**
   * A non-null string, including an empty one, gives the value state; null gives the null state.
   * The display value stays null and isMember false.
   */
  public DiscreteValue(String value)
  {
    this.value = value;
    this.isAll = false;
    if (value != null) {
      this.isNull = false;
    } else {
      this.isNull = true;
    }
  }
  
  public boolean getIsAll()
  {
    return this.isAll;
  }
  
  /**
   * Returns at once when already in the all state, so isNull and both strings are then left as
   * they are.
   */
  public void setIsAll()
  {
    if (this.isAll) {
      return;
    }
    this.isAll = true;
    this.value = null;
    this.displayValue = null;
    this.isNull = false;
  }
  
  public boolean getIsNull()
  {
    return this.isNull;
  }
  
  public void setIsNull()
  {
    if (this.isNull) {
      return;
    }
    this.isNull = true;
    this.value = null;
    this.displayValue = null;
    this.isAll = false;
  }
  
  public boolean getIsMember()
  {
    return this.isMember;
  }
  
  public String getDisplayValue()
  {
    return this.displayValue;
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  /**
   * Leaves displayValue and isMember unchanged, so a display string from an earlier value
   * survives. setValue(null) switches to the null state without clearing displayValue, unlike
   * setIsNull.
   */
  public void setValue(String value)
  {
    this.value = value;
    this.isAll = false;
    this.isNull = (value == null);
  }
  
  /**
   * Copies all five fields. deep has no effect, because the only reference copied is a String.
   * Throws for a null or non-DiscreteValue destination.
   */
  public void copyTo(Object dest, boolean deep)
  {
    if (dest == null) {
      throw new NullPointerException();
    }
    if (!(dest instanceof DiscreteValue)) {
      throw new ClassCastException();
    }
    DiscreteValue value = (DiscreteValue)dest;
    
    value.isAll = this.isAll;
    value.isNull = this.isNull;
    value.value = this.value;
    value.isMember = this.isMember;
    value.displayValue = this.displayValue;
  }
  
  /**
   * Compares against any IDiscreteValue, not only this class, reading the other side through its
   * getters; null or another type gives false. Strings are compared with equals, and two nulls
   * count as equal.
   */
  public boolean hasContent(Object var)
  {
    if (var == null) {
      return false;
    }
    if (!(var instanceof IDiscreteValue)) {
      return false;
    }
    IDiscreteValue other = (IDiscreteValue)var;
    if (this.isNull != other.getIsNull()) {
      return false;
    }
    if (this.isAll != other.getIsAll()) {
      return false;
    }
    if (this.isMember != other.getIsMember()) {
      return false;
    }
    if ((this.value == null) ? (other.getValue() != null) : (!this.value.equals(other.getValue()))) {
      return false;
    }
    if ((this.displayValue == null) ? (other.getDisplayValue() != null) : (!this.displayValue.equals(other.getDisplayValue()))) {
      return false;
    }
    return true;
  }
  
  public boolean equals(Object var)
  {
    return hasContent(var);
  }
  
  /**
   * Uses the same fields as equals.
   */
  public int hashCode()
  {
    // Each flag adds 0 when true and 1 when false. For a new DiscreteValue (null state, other
    // flags false, both strings null): 17*37+0 = 629, 629*37+1 = 23274, 23274*37+1 = 861139, then
    // two more steps of *37 with 0 added give 1178899291. Larger results wrap around in int
    // arithmetic.
    int hash = 17;
    hash = hash * 37 + (this.isNull ? 0 : 1);
    hash = hash * 37 + (this.isAll ? 0 : 1);
    hash = hash * 37 + (this.isMember ? 0 : 1);
    hash = hash * 37 + (this.value == null ? 0 : this.value.hashCode());
    hash = hash * 37 + (this.displayValue == null ? 0 : this.displayValue.hashCode());
    return hash;
  }
  
  /**
   * Returns null because every field is read as a plain text element through readElement, so no
   * child objects are created.
   */
  public Object createMember(String tagName, Attributes attributes, XMLSerializationContext context, Map stringTable, boolean[] cancel)
  {
    return null;
  }
  
  public void endElement(String tagName, Map stringTable) {}
  
  /**
   * Unknown tags are ignored. Each tag sets only its own field, without the clearing the setters
   * do, so element order does not matter and the flags are kept exactly as read. A missing element
   * leaves its field as it was.
   */
  public void readElement(String tagName, String text, Attributes attributes, Map stringTable)
  {
    if (tagName.equals("IsNull"))
    {
      this.isNull = XMLConverter.getBooleanValue(text);
    }
    else if (tagName.equals("Value"))
    {
      this.value = text;
    }
    else if (tagName.equals("IsAll"))
    {
      this.isAll = XMLConverter.getBooleanValue(text);
    }
    else if (tagName.equals("IsMember"))
    {
      this.isMember = XMLConverter.getBooleanValue(text);
    }
    else if (tagName.equals("DisplayValue"))
    {
      this.displayValue = text;
    }
  }
  
  /**
   * Names the element after the runtime class through XMLConverter.getXMLFromClassName, so a
   * subclass is written under its own name, and adds the type properties SerializationHelper
   * builds for that name.
   */
  public void save(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    String elementName = XMLConverter.getXMLFromClassName(getClass().getName());
    
    writer.writeStartElement(elementName, 
      SerializationHelper.createTypeProperties(elementName));
    
    saveContents(writer, ctx);
    
    writer.writeEndElement(elementName);
  }
  
  /**
   * Writes the same contents inside an element whose name the caller chooses, opened through
   * writeStartObjectElement for this object.
   */
  public void save(XMLWriter writer, String tag, XMLSerializationContext ctx)
    throws IOException
  {
    writer.writeStartObjectElement(tag, "2", this, ctx);
    
    saveContents(writer, ctx);
    
    writer.writeEndElement(tag);
  }
  
  /**
   * These five tags are the ones readElement accepts.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    // Fields are written as stored, so the three flags round-trip even in combinations the setters
    // would not produce.
    writer.writeBooleanElement("IsNull", this.isNull, null);
    
    writer.writeBooleanElement("IsAll", this.isAll, null);
    
    writer.writeBooleanElement("IsMember", this.isMember, null);
    
    writer.writeTextElement("Value", this.value, null);
    
    writer.writeTextElement("DisplayValue", this.displayValue, null);
  }
  
  public void startElement(String tagName, Map stringTable, Attributes attributes) {}
  
  public Object clone(boolean deep)
  {
    // copyTo overwrites all five fields, so nothing from the default-constructor state carries
    // over.
    DiscreteValue newObject = new DiscreteValue();
    
    copyTo(newObject, deep);
    
    return newObject;
  }
}

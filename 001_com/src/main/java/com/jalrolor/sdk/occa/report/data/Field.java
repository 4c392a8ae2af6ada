/*
 * Abstract base for report fields that holds a name, description, heading text, value type, length
 * and an optional attribute bag, and moves them in and out of XML. saveContents writes the
 * elements Name, Description, Type, Length, HeadingText and Attributes. On reading, the serializer
 * hands the simple elements to readElement and the Attributes child to createMember, which builds
 * the PropertyBag. copyTo and hasContent work with any IField, but they touch the attribute bag
 * only when the other side is also a Field. getDisplayName chooses among the stored texts and
 * falls back to the short name, which subclasses can change by overriding getShortName or
 * getLongName.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class Field implements IXMLSerializable, IField, IClone
{
  /**
   * Element name shared by saveContents and createMember, so a saved attribute bag is recognised
   * again when it is read back.
   */
  private static String attributesElementName = "Attributes";

  private String name = null;
  /**
   * Package-private like length, so classes in this package may set it directly; setType is the
   * only public path, and it refuses null.
   */
  FieldValueType type = FieldValueType.unknownField;
  int length = 0;
  private String description = "";
  private String headingText = "";
  /**
   * Stays null until it is read from XML, set, or first requested through getAttributes, which
   * then creates an empty bag.
   */
  private PropertyBag attributes = null;

  public Object clone(boolean ignoredPreserve)
  {
    return null;
  }

  /**
   * Copies the plain properties through the target's setters, so the target must be a non-null
   * IField. The type is read through getType, so a subclass override of it is what gets copied.
   * With preserve true the attribute bag is cloned; otherwise the target shares this field's bag,
   * and later edits to it show on both fields.
   */
  public void copyTo(Object target, boolean preserve)
  {
    if (target == null)
    {
      throw new NullPointerException();
    }
    if (!(target instanceof IField))
    {
      throw new ClassCastException();
    }
    IField targetField = (IField)target;

    targetField.setLength(this.length);
    targetField.setName(this.name);
    targetField.setDescription(this.description);
    targetField.setHeadingText(this.headingText);
    targetField.setType(getType());

    if (targetField instanceof Field)
    {
      if ((this.attributes != null) && preserve)
      {
        ((Field)targetField).setAttributes((PropertyBag)this.attributes.clone(preserve));
      }
      else
      {
        ((Field)targetField).setAttributes(this.attributes);
      }
    }
  }

  /**
   * Only the Attributes child is built here: the created bag replaces any current one and is
   * returned so the serializer can fill it. Any other child name returns null and nothing is
   * stored.
   */
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map props, boolean[] specialMembers)
  {
    if (name.equals(attributesElementName))
    {
      this.attributes = (PropertyBag)ClassFactory.createObject(attributes, context, specialMembers);
      return this.attributes;
    }
    return null;
  }

  public void endElement(String name, Map props) { }

  public java.lang.String getDescription()
  {
    return this.description;
  }

  /**
   * Example: with name "Amount", empty heading text and no subclass overrides, headingText and
   * description both fall back to the short name "Amount", and formulaName gives "{Amount}".
   */
  public java.lang.String getDisplayName(FieldDisplayNameType nameType, Locale locale)
  {
    switch (nameType.value())
    {
    case FieldDisplayNameType._fieldName:
      return this.name == null ? "" : this.name;
    case FieldDisplayNameType._headingText:
      String headingText = getHeadingText();
      if ((headingText == null) || (headingText.length() == 0))
      {
        headingText = getShortName(locale);
      }
      return headingText;
    case FieldDisplayNameType._longName:
      return getLongName(locale);
    case FieldDisplayNameType._description:
      String description = getDescription();
      if ((description == null) || (description.length() == 0))
      {
        description = getShortName(locale);
      }
      return description;
    case FieldDisplayNameType._shortName:
      return getShortName(locale);
    case FieldDisplayNameType._formulaName:
      return getFormulaForm();
    }
    return null;
  }

  /**
   * Wraps the long name, read with a null locale, in braces; with the default getLongName this is
   * the short name, so a field with no name gives "{}".
   */
  public String getFormulaForm()
  {
    String lName = getLongName(null);
    return "{" + lName + "}";
  }

  public String getHeadingText()
  {
    return this.headingText;
  }

  public boolean getIsRecurring()
  {
    return false;
  }

  public boolean getIsPrintTime()
  {
    return false;
  }

  public int getLength()
  {
    return this.length;
  }

  public String getLongName(Locale locale)
  {
    return getShortName(locale);
  }

  public java.lang.String getName()
  {
    return this.name;
  }

  public String getShortName(Locale locale)
  {
    return this.name == null ? "" : this.name;
  }

  public FieldValueType getType()
  {
    return this.type;
  }

  /**
   * Creates and keeps an empty bag on the first call, so callers always get a non-null bag they
   * can add to; hasContent calls this on both fields and can therefore leave each with an empty
   * bag where there was none.
   */
  public PropertyBag getAttributes()
  {
    if (this.attributes == null)
    {
      this.attributes = new PropertyBag();
    }
    return this.attributes;
  }

  /**
   * Checks, in order, the type (by reference), the length, the name ignoring case, then the
   * description and heading text case-sensitively, and finally the attributes, returning false at
   * the first difference; a null or non-IField source is never a match.
   */
  public boolean hasContent(Object source)
  {
    if (source == null)
    {
      return false;
    }
    if (!(source instanceof IField))
    {
      return false;
    }
    IField sourceField = (IField)source;
    // check the field types first.
    boolean isFieldTypeMatch = (this.type == sourceField.getType()) ? true : false;
    if (!isFieldTypeMatch)
    {
      return false;
    }

    // Length is compared only when the source is not a formula field; this field's own kind is not
    // checked, so swapping receiver and argument can change the result.
    boolean isFieldLengthMatch = false;

    // Lengths are not compared for formula fields.
    if (sourceField.getKind() != FieldKind.formulaField)
    {
      isFieldLengthMatch = (this.length == sourceField.getLength()) ? true : false;
      if (!isFieldLengthMatch)
      {
        return false;
      }
    }

    // compare names.
    boolean isFieldNameMatch = CloneUtil.equalStringsIgnoreCase(this.name, sourceField.getName());
    if (!isFieldNameMatch)
    {
      return false;
    }

    // compare descriptions
    boolean isFieldDescriptionMatch = CloneUtil.equalStrings(this.description, sourceField.getDescription());
    if (!isFieldDescriptionMatch)
    {
      return false;
    }

    // compare heading text.
    boolean isFieldHeadingMatch = CloneUtil.equalStrings(this.headingText, sourceField.getHeadingText());
    if (!isFieldHeadingMatch)
    {
      return false;
    }

    //compare attributes
    if (sourceField instanceof Field)
    {
      // Attribute bags are compared only when the source is also a Field; for other IField
      // implementations the result rests on the checks above.
      Field sourcefld = (Field)sourceField;
      boolean isFieldAttributesMatch = CloneUtil.hasContent(getAttributes(), sourcefld.getAttributes());
      if (!isFieldAttributesMatch)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Element names match those written by saveContents; unknown names are ignored and leave the
   * current values in place. Type goes through FieldValueType.from_string and Length through
   * XMLConverter.getInt.
   */
  public void readElement(java.lang.String name, java.lang.String value, Attributes attributes, Map props)
  {
    if (name.equals("Name"))
    {
      this.name = value;
    }
    else if (name.equals("Description"))
    {
      this.description = value;
    }
    else if (name.equals("Type"))
    {
      this.type = FieldValueType.from_string(value);
    }
    else if (name.equals("Length"))
    {
      this.length = XMLConverter.getInt(value);
    }
    else if (name.equals("HeadingText"))
    {
      this.headingText = value;
    }
  }

  /**
   * Both overloads write only the child elements, with no enclosing element, and the id string is
   * not used.
   */
  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    saveContents(writer, context);
  }

  public void save(XMLWriter writer, String idString, XMLSerializationContext context) throws IOException
  {
    saveContents(writer, context);
  }

  /**
   * The attribute bag is passed as it is, null included; unlike getAttributes, this does not
   * create a bag.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    writer.writeTextElement("Name", this.name, null);
    writer.writeTextElement("Description", this.description, null);
    writer.writeEnumElement("Type", this.type, null);
    writer.writeIntElement("Length", this.length, null);
    writer.writeTextElement("HeadingText", this.headingText, null);
    writer.writeObjectElement(this.attributes, attributesElementName, context);
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setHeadingText(String headingText)
  {
    this.headingText = headingText;
  }

  public void setLength(int lgth)
  {
    this.length = lgth;
  }

  public void setName(String value)
  {
    this.name = value;
  }

  /**
   * Null is refused with IllegalArgumentException, so this setter never clears the type.
   */
  public void setType(FieldValueType type)
  {
    if (type == null)
    {
      throw new IllegalArgumentException();
    }
    this.type = type;
  }

  public void setAttributes(PropertyBag attributes)
  {
    this.attributes = attributes;
  }

  public void startElement(String name, Map props, Attributes attributes) { }

}

/*
 * Link between two report fields joined by an operator, with deep or shallow copying, content
 * comparison and XML persistence. saveContents writes FromField, ToField and LinkOperator. When
 * reading, createMember builds and stores the two field objects and readElement parses the
 * operator, so both halves must agree on these element names. The operator starts as equal and
 * cannot be set to null, while either field may stay null.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldLink
  implements IXMLSerializable, IFieldLink, IClone
{
  private IField fromField = null;
  private IField toField = null;
  /**
   * Never null: setLinkOperator refuses null, and readElement takes the value from
   * FieldLinkOperator.from_string, which throws rather than returning null.
   */
  private FieldLinkOperator linkOperator = FieldLinkOperator.equalLink;

  public FieldLink()
  {
  }

  /**
   * Makes a deep copy, since preserve is true; the argument must not be null.
   */
  public FieldLink(IFieldLink fieldLinkToCopy)
  {
    fieldLinkToCopy.copyTo(this, true);
  }

  public Object clone(boolean preserve)
  {
    FieldLink copy = new FieldLink();
    copyTo(copy, preserve);
    return copy;
  }

  /**
   * With preserve true, each non-null field is replaced by its own clone, so the two links share
   * no field objects; with false, the target points at the same field instances. The operator is a
   * shared constant and is copied by reference either way.
   */
  public void copyTo(Object target, boolean preserve)
  {
    if (target == null)
    {
      throw new NullPointerException();
    }

    if (!(target instanceof IFieldLink))
    {
      throw new ClassCastException();
    }

    IFieldLink targetFieldLink = (IFieldLink)target;

    if ((this.fromField != null) && preserve)
    {
      targetFieldLink.setFromField((IField) this.fromField.clone(preserve));
    }
    else
    {
      targetFieldLink.setFromField(this.fromField);
    }

    if ((this.toField != null) && preserve)
    {
      targetFieldLink.setToField((IField) this.toField.clone(preserve));
    }
    else
    {
      targetFieldLink.setToField(this.toField);
    }

    targetFieldLink.setLinkOperator(this.linkOperator);
  }

  /**
   * An object is created for every child element, whatever its name, and is returned so the
   * serializer can fill it. Only the FromField and ToField results are kept, and a null result
   * leaves the current field unchanged.
   */
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map props, boolean[] specialMembers)
  {
    //create the object according to the attributes
    Object objectMember = ClassFactory.createObject(attributes, context, specialMembers);

    if (name.equals("FromField"))
    {
      if (objectMember != null)
      {
        this.fromField = (IField)objectMember;
      }
    }
    else if (name.equals("ToField"))
    {
      if (objectMember != null)
      {
        this.toField = (IField)objectMember;
      }
    }
    return objectMember;
  }

  public void endElement(java.lang.String name, Map props)
  {
  }

  public FieldLinkOperator getLinkOperator()
  {
    return this.linkOperator;
  }

  public IField getFromField()
  {
    return this.fromField;
  }

  public IField getToField()
  {
    return this.toField;
  }

  /**
   * The operators must be the same instance, and then both field pairs must match under
   * CloneUtil.hasContent; a null or non-IFieldLink argument gives false.
   */
  public boolean hasContent(Object fieldLink)
  {
    if (fieldLink == null)
    {
      return false;
    }
    if (!(fieldLink instanceof IFieldLink))
    {
      return false;
    }
    IFieldLink sourceFieldLink = (IFieldLink)fieldLink;
    boolean isLinkOperatorMatch = (this.linkOperator == sourceFieldLink.getLinkOperator()) ? true : false;
    if (!isLinkOperatorMatch)
    {
      return false;
    }
    boolean isFromFieldMatch = CloneUtil.hasContent(this.fromField, sourceFieldLink.getFromField());
    if (!isFromFieldMatch)
    {
      return false;
    }

    boolean isToFieldMatch = CloneUtil.hasContent(this.toField, sourceFieldLink.getToField());
    if (!isToFieldMatch)
    {
      return false;
    }

    return true;
  }

  public void readElement(java.lang.String name, java.lang.String value, Attributes attributes, Map props)
  {
    if (name.equals("LinkOperator"))
    {
      this.linkOperator = FieldLinkOperator.from_string(value);
    }
  }

  /**
   * Writes a complete PriteRio.FieldLink element whose header attributes come from this class's
   * XML name. The other overload instead names the element after idString, which is how FieldLinks
   * stores each entry as FieldLink.
   */
  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    writer.writeStartElement("PriteRio.FieldLink",
      XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

    saveContents(writer, context);
    writer.writeEndElement("PriteRio.FieldLink");
  }

  public void save(XMLWriter writer, String idString, XMLSerializationContext context) throws IOException
  {
    writer.writeStartObjectElement(idString, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(idString);
  }

  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    writer.writeObjectElement((IXMLSerializable)getFromField(), "FromField", context);
    // Both fields are cast to IXMLSerializable, so an IField that does not implement it throws
    // ClassCastException here.
    writer.writeObjectElement((IXMLSerializable)getToField(), "ToField", context);
    writer.writeEnumElement("LinkOperator", this.linkOperator, null);
  }

  public void setLinkOperator(FieldLinkOperator fieldLinkOperator)
  {
    if (fieldLinkOperator == null)
    {
      throw new IllegalArgumentException();
    }
    this.linkOperator = fieldLinkOperator;
  }

  public void setFromField(IField newFromField)
  {
    this.fromField = newFromField;
  }

  public void setToField(IField newToField)
  {
    this.toField = newToField;
  }

  public void startElement(java.lang.String name, Map props, Attributes attributes)
  {
  }

}

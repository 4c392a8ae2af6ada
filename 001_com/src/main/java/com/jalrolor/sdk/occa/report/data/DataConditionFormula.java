/*
 * A formula tagged with a condition type drawn from one of three ConditionFormulaType subclasses:
 * GroupOptions, TopN or Runningtotal. The XML element that carries the type is named after the
 * runtime subclass. saveContents picks the name from the instance, and readElement picks the
 * matching from_string parser from the name, so both methods must list the same three cases.
 * Copying and comparison handle the base Formula first and then the type.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DataConditionFormula
extends Formula
implements IDataConditionFormula, IClone, IXMLSerializable
{
  /**
   * Null until set. A null value or any other subclass makes saveContents write no type element,
   * so the type reads back as null.
   */
  private ConditionFormulaType conditionFormulaType = null;
  
  public DataConditionFormula(IDataConditionFormula source)
  {
    source.copyTo(this, true);
  }
  
  public DataConditionFormula() {}
  
  public Object clone(boolean deep)
  {
    DataConditionFormula copy = new DataConditionFormula();
    copyTo(copy, deep);
    return copy;
  }
  
  public void copyTo(Object target, boolean deep)
  {
    if (target == null) {
      throw new NullPointerException();
    }
    // Base formula state is copied before the target's type is checked.
    super.copyTo(target, deep);
    if (!(target instanceof IDataConditionFormula)) {
      throw new ClassCastException();
    }
    IDataConditionFormula targetFormula = (IDataConditionFormula)target;
    targetFormula.setConditionFormulaType(conditionFormulaType);
  }
  
  public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map properties, boolean[] isRef)
  {
    return null;
  }
  
  public void endElement(String elementName, Map properties) {}
  
  public ConditionFormulaType getConditionFormulaType()
  {
    return conditionFormulaType;
  }
  
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof IDataConditionFormula)) {
      return false;
    }
    if (!super.hasContent((IFormula)other)) {
      return false;
    }
    if (!(other instanceof IDataConditionFormula)) {
      return false;
    }
    IDataConditionFormula otherFormula = (IDataConditionFormula)other;
    // Types are compared by reference identity, not by equals.
    if (conditionFormulaType != otherFormula.getConditionFormulaType()) {
      return false;
    }
    return true;
  }
  
  public void readElement(String elementName, String value, Attributes attributes, Map properties)
  {
    super.readElement(elementName, value, attributes, properties);
    // Each branch parses with its own enumeration; an element name outside these three leaves the
    // type unchanged.
    if (elementName.equals("GroupOptionsConditionFormulaType"))
    {
      conditionFormulaType = GroupOptionsConditionFormulaType.from_string(value);
    }
    else if (elementName.equals("TopNConditionFormulaType"))
    {
      conditionFormulaType = TopNConditionFormulaType.from_string(value);
    }
    else if (elementName.equals("RunningtotalConditionFormulaType"))
    {
      conditionFormulaType = RunningtotalConditionFormulaType.from_string(value);
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    // Both the root element name and its header attributes come from this class's own name.
    String str = XMLConverter.getXMLFromClassName(getClass().getName());
    writer.writeStartElement(str, XMLSerializationHelper.getHeaderAttributes(str));
    saveContents(writer, context);
    writer.writeEndElement(str);
  }
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
    throws IOException
  {
    // The nested form passes "1" where CustomFunction and DBField pass "2".
    writer.writeStartObjectElement(elementName, "1", this, context);
    saveContents(writer, context);
    writer.writeEndElement(elementName);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    super.saveContents(writer, context);
    // The element name written here must be one that readElement tests for. For example, a
    // TopNConditionFormulaType is written as "TopNConditionFormulaType" and read back with
    // TopNConditionFormulaType.from_string.
    if ((conditionFormulaType instanceof GroupOptionsConditionFormulaType)) {
      writer.writeEnumElement("GroupOptionsConditionFormulaType", conditionFormulaType, null);
    } else if ((conditionFormulaType instanceof TopNConditionFormulaType)) {
      writer.writeEnumElement("TopNConditionFormulaType", conditionFormulaType, null);
    } else if ((conditionFormulaType instanceof RunningtotalConditionFormulaType)) {
      writer.writeEnumElement("RunningtotalConditionFormulaType", conditionFormulaType, null);
    }
  }
  
  public void setConditionFormulaType(ConditionFormulaType type)
  {
    // Accepts null, which clears the type.
    conditionFormulaType = type;
  }
  
  public void startElement(String elementName, Map properties, Attributes attributes) {}
}

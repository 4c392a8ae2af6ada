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

/**
 * Formula tied to a condition type from one of three families. The family decides which XML
 * element holds the type.
 */
public class DataConditionFormula
extends Formula
implements IDataConditionFormula, IClone, IXMLSerializable
{
  private ConditionFormulaType conditionFormulaType = null;
  
  public DataConditionFormula(IDataConditionFormula paramIDataConditionFormula)
  {
    paramIDataConditionFormula.copyTo(this, true);
  }
  
  public DataConditionFormula() {}
  
  public Object clone(boolean paramBoolean)
  {
    DataConditionFormula localDataConditionFormula = new DataConditionFormula();
    copyTo(localDataConditionFormula, paramBoolean);
    return localDataConditionFormula;
  }
  
  /**
   * Base formula fields are copied before the target type is checked. The type object is passed on
   * as is for both deep and shallow copies.
   */
  public void copyTo(Object paramObject, boolean paramBoolean)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    super.copyTo(paramObject, paramBoolean);
    if (!(paramObject instanceof IDataConditionFormula)) {
      throw new ClassCastException();
    }
    IDataConditionFormula localIDataConditionFormula = (IDataConditionFormula)paramObject;
    localIDataConditionFormula.setConditionFormulaType(conditionFormulaType);
  }
  
  public Object createMember(String paramString, Attributes paramAttributes, XMLSerializationContext paramXMLSerializationContext, Map paramMap, boolean[] paramArrayOfBoolean)
  {
    return null;
  }
  
  public void endElement(String paramString, Map paramMap) {}
  
  public ConditionFormulaType getConditionFormulaType()
  {
    return conditionFormulaType;
  }
  
  public boolean hasContent(Object paramObject)
  {
    if (paramObject == null) {
      return false;
    }
    if (!(paramObject instanceof IDataConditionFormula)) {
      return false;
    }
    if (!super.hasContent((IFormula)paramObject)) {
      return false;
    }
    if (!(paramObject instanceof IDataConditionFormula)) {
      return false;
    }
    IDataConditionFormula localIDataConditionFormula = (IDataConditionFormula)paramObject;
    // Condition types are compared by reference, not by value.
    if (conditionFormulaType != localIDataConditionFormula.getConditionFormulaType()) {
      return false;
    }
    return true;
  }
  
  public void readElement(String paramString1, String paramString2, Attributes paramAttributes, Map paramMap)
  {
    super.readElement(paramString1, paramString2, paramAttributes, paramMap);
    // The element name decides which family parses the text. Any other element is handled by the
    // base class only.
    if (paramString1.equals("GroupOptionsConditionFormulaType"))
    {
      conditionFormulaType = GroupOptionsConditionFormulaType.from_string(paramString2);
    }
    else if (paramString1.equals("TopNConditionFormulaType"))
    {
      conditionFormulaType = TopNConditionFormulaType.from_string(paramString2);
    }
    else if (paramString1.equals("RunningtotalConditionFormulaType"))
    {
      conditionFormulaType = RunningtotalConditionFormulaType.from_string(paramString2);
    }
  }
  
  public void save(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    // The element name comes from the runtime class, so a subclass saves under its own name.
    String str = XMLConverter.getXMLFromClassName(getClass().getName());
    paramXMLWriter.writeStartElement(str, XMLSerializationHelper.getHeaderAttributes(str));
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement(str);
  }
  
  public void save(XMLWriter paramXMLWriter, String paramString, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    paramXMLWriter.writeStartObjectElement(paramString, "1", this, paramXMLSerializationContext);
    saveContents(paramXMLWriter, paramXMLSerializationContext);
    paramXMLWriter.writeEndElement(paramString);
  }
  
  public void saveContents(XMLWriter paramXMLWriter, XMLSerializationContext paramXMLSerializationContext)
    throws IOException
  {
    super.saveContents(paramXMLWriter, paramXMLSerializationContext);
    // The element name follows the runtime type of the condition. A null type, or one from another
    // family, writes nothing and loads back as null.
    if ((conditionFormulaType instanceof GroupOptionsConditionFormulaType)) {
      paramXMLWriter.writeEnumElement("GroupOptionsConditionFormulaType", conditionFormulaType, null);
    } else if ((conditionFormulaType instanceof TopNConditionFormulaType)) {
      paramXMLWriter.writeEnumElement("TopNConditionFormulaType", conditionFormulaType, null);
    } else if ((conditionFormulaType instanceof RunningtotalConditionFormulaType)) {
      paramXMLWriter.writeEnumElement("RunningtotalConditionFormulaType", conditionFormulaType, null);
    }
  }
  
  public void setConditionFormulaType(ConditionFormulaType paramConditionFormulaType)
  {
    conditionFormulaType = paramConditionFormulaType;
  }
  
  public void startElement(String paramString, Map paramMap, Attributes paramAttributes) {}
}

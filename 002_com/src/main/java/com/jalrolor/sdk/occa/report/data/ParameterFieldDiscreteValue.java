/*
 * Holds one parameter value as a plain Object and lets it be copied, compared, displayed, and
 * written to or read from XML. The text forms come from inherited helpers applied to the value.
 * copyTo hands the value to the target either directly or, for a deep copy, through cloneObject.
 * On read, startElement, createMember and readElement can each set the value, depending on whether
 * the Value element carries a String variant type, a nested object or plain text.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParameterFieldDiscreteValue extends ParameterFieldValue implements IParameterFieldDiscreteValue, IClone 
{

  private Object m_Value = null;  

  public ParameterFieldDiscreteValue(IParameterFieldDiscreteValue pParameterFieldDiscreteValue) 
  {
    // Deep copy from another discrete value through its copyTo, which calls setValue on this
    // object.
    pParameterFieldDiscreteValue.copyTo(this,true);
  }
   
  public ParameterFieldDiscreteValue() 
  {
  }
   
  public Object clone(boolean bDeep) 
  {
    ParameterFieldDiscreteValue result = new ParameterFieldDiscreteValue();
    copyTo(result,bDeep);
    return result;
  }
   
  public String computeText() 
  {
    return toComputeText(m_Value);
  }
   
  public void copyTo(java.lang.Object target, boolean bDeep)
  {
    // Base state is copied before the type check, so a wrong target receives the base part and
    // then a ClassCastException.
    super.copyTo(target,bDeep);
    if (target instanceof IParameterFieldDiscreteValue) 
    {
      super.copyTo(target,bDeep);
      IParameterFieldDiscreteValue pParameterFieldDiscreteValue = (IParameterFieldDiscreteValue) target;
      // A deep copy passes the value through cloneObject; a shallow copy shares the same value
      // object.
      if (bDeep) {
         pParameterFieldDiscreteValue.setValue(cloneObject(m_Value));
      }
      else {
         pParameterFieldDiscreteValue.setValue(m_Value);
      }
    }
    else 
    {
      throw new ClassCastException();
    }
   
  }
   
  public Object createMember(String localName, Attributes atts, XMLSerializationContext pIXMLSerializationContext, Map localHandle, boolean[] pbNullObjectRead)
  {
    Object child = ClassFactory.createObject(atts, pIXMLSerializationContext, pbNullObjectRead);
    // Only a child element named Value is kept, and only when an object was created; the created
    // child is returned for every name.
    if (localName.equals("Value") == true)  {
      if (child != null) {
         m_Value = child;
      }
    }
    return child;
  }
   
  public String displayText(Locale locale) 
  {
    return toDisplayText(m_Value,locale);
  }
   
  public void endElement(String localName, Map localHandle) 
  {
   
  }
   
  public Object getValue() 
  {
    return m_Value;
  }
   
  /**
   * Content matches when the base value parts match and the two values pass
   * CloneUtil.equalObjects; null or a non-discrete object gives false.
   */
  public boolean hasContent(Object pOther) 
  {
    if (pOther == null) 
    {
      return false;
    }
    else 
    {
      if (!(pOther instanceof IParameterFieldDiscreteValue)) 
      {
        return false;
      }
      else 
      {
        IParameterFieldDiscreteValue pParameterFieldDiscreteValue = (IParameterFieldDiscreteValue) pOther;
        if (!super.hasContent(pParameterFieldDiscreteValue)) 
        {
          return false;
        }
        if (CloneUtil.equalObjects(m_Value, pParameterFieldDiscreteValue.getValue()) != true) 
        {
          return false;
        }
      }
    }
    return true;
  }
   
  public void readElement(String localName, String chars, Attributes atts, Map localHandle)
  {
    super.readElement(localName, chars, atts, localHandle);
    if (localName.equals("Value") == true)  {
      // Plain-text form: the text and the element's attributes together decide the resulting
      // object, and it replaces any value set earlier in startElement.
      m_Value = XMLSerializationHelper.getVariantObject(chars, atts, localHandle);
    }
   
  }
   
  public void save(XMLWriter xmlWriter,XMLSerializationContext pIXMLSerializationContext) throws IOException
  {
    xmlWriter.writeStartElement("PriteRio.ParameterFieldDiscreteValue", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
    saveContents(xmlWriter,pIXMLSerializationContext);
    xmlWriter.writeEndElement("PriteRio.ParameterFieldDiscreteValue");
  }
   
  public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext pIXMLSerializationContext) throws IOException
  {
     // A placeholder value (plain java.lang.Object) is written as an empty element only
     if (m_Value != null && m_Value.toString().indexOf("lang.Object") > 0)
     {
        xmlWriter.writeStartElement(elementName,null);
        xmlWriter.writeEndElement(elementName);        
     }
     else
     {
        // Regular form: writes the base parts and the value inside an element whose name the
        // caller chooses.
        xmlWriter.writeStartObjectElement(elementName,"2", this, pIXMLSerializationContext);
        saveContents(xmlWriter, pIXMLSerializationContext);
        xmlWriter.writeEndElement(elementName);
     }  
}   
  public void saveContents(XMLWriter xmlWriter, XMLSerializationContext pIXMLSerializationContext) throws IOException
  {
    super.saveContents(xmlWriter,pIXMLSerializationContext);
    // Writes the value as a variant, so readElement can rebuild its type from the attributes.
    XMLSerializationHelper.writeVariantObject (xmlWriter,"Value", m_Value, pIXMLSerializationContext);
   
  }
   
  public void setValue(Object pValue) 
  {
    m_Value = pValue;
  }
   
  public void startElement(String localName, Map localHandle, Attributes atts)
  {
    // A Value element marked with VariantType String sets the value to the empty string, so it is
    // already a string before any text arrives. Other variant types and other elements leave the
    // value as it was.
    if (atts != null) 
    {
      if (localName != null) 
      {
        String variantType = atts.getValue("VariantType");
        if (variantType != null) 
        {
          if (variantType.equals("String") == true) 
          {
            if (localName.equals("Value") == true) 
            {
              m_Value = "";
            }
          }
        }
      }
    }
  }
}

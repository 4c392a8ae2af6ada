/*
 * Holds a set of condition formulas keyed by their type in one property bag, and moves them to and
 * from XML. Callers add, look up and remove formulas through putFormula, findFormula and
 * removeFormula. save writes each entry as a Formula element holding an ID text element and a
 * Value child. When reading, createMember captures the Value object, and endElement of a Formula
 * pairs it with formulaType, which must be set by then; both are then reset for the next entry.
 * clone and copyTo carry only the bag, either deep-copied or shared.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

abstract class DataConditionFormulaBase
  implements IClone, IXMLSerializable
{
  /**
   * Maps each formula type key to its formula; lookups, counts and saving all read this bag.
   */
  private PropertyBag properties = new PropertyBag();
  /**
   * Pending pair filled while one Formula element is parsed; both fields are cleared at its end
   * whether or not the pair was stored.
   */
  ConditionFormulaType formulaType = null;
  private IDataConditionFormula formula = null;
  private static final String formulaTag = "Formula";

  public DataConditionFormulaBase()
  {
  }

  public void clearFormulas()
  {
    this.properties.clear();
  }

  /**
   * Builds an empty instance of the runtime subclass through its no-argument constructor, then
   * fills it through copyTo; if instantiation throws, null is returned.
   */
  public Object clone(boolean doDeepCopy)
  {
    Object newObject = null;
    try
    {
      newObject = getClass().newInstance();
      copyTo(newObject, doDeepCopy);
    }
    catch (InstantiationException e)
    {
    } catch (IllegalAccessException e) {
    }
    return newObject;
  }

  public void copyTo(Object copyTarget, boolean doDeepCopy)
  {
    if (copyTarget == null)
    {
      throw new NullPointerException();
    }

    if (!(copyTarget instanceof DataConditionFormulaBase))
    {
      throw new ClassCastException();
    }
    DataConditionFormulaBase copyTarget2 = (DataConditionFormulaBase)copyTarget;

    // A deep copy gives the target its own cloned bag; otherwise both objects share the same bag,
    // so later puts on either are seen by the other.
    if (doDeepCopy)
    {
      copyTarget2.properties = ((PropertyBag)this.properties.clone(doDeepCopy));
    }
    else
      copyTarget2.properties = this.properties;
  }

  public int getFormulaCount()
  {
    if (this.properties != null)
    {
      return this.properties.size();
    }
    return 0;
  }

  /**
   * Every child is built by the class factory, but only the one under the Value tag is kept as the
   * pending formula for the current Formula element.
   */
  public Object createMember(String memberTag, Attributes attrs, XMLSerializationContext context, Map fRefs, boolean[] isRefs)
  {
    Object createdMember = ClassFactory.createObject(attrs, context, isRefs);
    if (memberTag.equals("Value"))
      this.formula = ((IDataConditionFormula)createdMember);
    return createdMember;
  }

  public void endElement(String elemName, Map fRefs)
  {
    if (elemName.equals("Formula"))
    {
      // An entry is stored only when both halves were read; a Formula element missing either one
      // adds nothing to the bag.
      if ((this.formulaType != null) && (this.formula != null))
      {
        if (this.properties == null)
        {
          this.properties = new PropertyBag();
        }
        this.properties.put(this.formulaType, this.formula);
      }
      this.formulaType = null;
      this.formula = null;
    }
  }

  public IDataConditionFormula findFormula(Object type)
  {
    Object obj = this.properties.get(type);
    if ((obj instanceof IDataConditionFormula))
    {
      return (IDataConditionFormula)obj;
    }
    return null;
  }

  /**
   * Returns true only when the argument is also a DataConditionFormulaBase and CloneUtil reports
   * matching bag contents; formulaType and the pending formula are not compared.
   */
  public boolean hasContent(Object arg)
  {
    if (arg == null)
    {
      return false;
    }
    if (!(arg instanceof DataConditionFormulaBase))
    {
      return false;
    }
    DataConditionFormulaBase otherType = (DataConditionFormulaBase)arg;
    if (!CloneUtil.hasContent(this.properties, otherType.properties))
    {
      return false;
    }
    return true;
  }

  /**
   * A null type is ignored, and a null formula removes the entry for that type instead of storing
   * null. When the key is a ConditionFormulaType, the formula is given that type before storage,
   * so the two stay in step.
   */
  public void putFormula(Object type, IDataConditionFormula dataConditionFormula)
  {
    if (type == null)
    {
      return;
    }

    if (dataConditionFormula != null)
    {
      if ((type instanceof ConditionFormulaType))
      {
        dataConditionFormula.setConditionFormulaType((ConditionFormulaType)type);
      }

      this.properties.put(type, dataConditionFormula);
    }
    else
    {
      this.properties.remove(type);
    }
  }

  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    String classNameAsXML = XMLConverter.getXMLFromClassName(getClass().getName());
    Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(classNameAsXML);

    // The top-level form wraps the entries in a fixed root element whose header attributes carry
    // the class name converted to its XML form.
    writer.writeStartElement("PriteRio.DataConditionFormulas", headerAttributes);
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.DataConditionFormulas");
  }

  public void save(XMLWriter writer, String childObjectTag, XMLSerializationContext context) throws IOException
  {
    // The nested form writes the same entries under the caller's tag instead of the fixed root.
    writer.writeStartObjectElement(childObjectTag, "1", this, context);
    saveContents(writer, context);
    writer.writeEndElement(childObjectTag);
  }

  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
    Iterator i = this.properties.keySet().iterator();
    while (i.hasNext())
    {
      Object key = i.next();
      Object propVal = this.properties.get(key);

      // Values that are not formulas are skipped, so they never appear in the output.
      if (!(propVal instanceof IDataConditionFormula))
        continue;
      IDataConditionFormula formula = (IDataConditionFormula)propVal;

      writer.writeStartElement("Formula", null);

      // Each entry becomes an ID element holding the key's toString text, followed by the formula
      // saved under the Value tag that createMember watches for.
      writer.writeTextElement("ID", key.toString(), null);

      ((IXMLSerializable)formula).save(writer, "Value", context);
      writer.writeEndElement("Formula");
    }
  }

  public void readElement(String elemName, String elemValue, Attributes attrs, Map fRefs) {   }

  /**
   * Unlike putFormula, this checks the bag for null before removing.
   */
  void removeFormula(Object type) {
    if (this.properties != null)
      this.properties.remove(type);
  }

  public void startElement(String elemName, Map fRefs, Attributes attrs)
  {
  }
}

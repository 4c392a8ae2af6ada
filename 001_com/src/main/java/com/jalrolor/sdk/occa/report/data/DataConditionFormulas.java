/*
 * Keeps a set of condition formulas keyed by formula type in a PropertyBag, and supports copying,
 * comparing and XML round trips. When saving, each formula becomes a Formula element holding an ID
 * text element (the key's string form) and a nested Value object. When reading, createMember keeps
 * the Value object as a pending formula, and endElement for Formula commits it under formulaType
 * if both are set. The pending pair is then reset. The pending fields are parse state only and are
 * not part of copies or comparisons.
 */
package com.jalrolor.sdk.occa.report.data;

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
import java.util.Set;

import org.xml.sax.Attributes;

abstract class DataConditionFormulas
        implements IClone, IXMLSerializable
{
    /**
     * The field initializers already set these values, so the constructor only restates them.
     */
    public DataConditionFormulas()
    {
        properties = new PropertyBag();
        formulaType = null;
        formula = null;
    }


    public void clear()
    {
        properties.clear();
    }


    /**
     * Builds a new instance of the runtime subclass through its no-argument constructor and fills
     * it with copyTo. If instantiation or access fails, the exception is swallowed and null is
     * returned.
     */
    public Object clone(boolean deep)
    {
        Object o = null;
        try
        {
            o = getClass().newInstance();
            copyTo(o, deep);
        }
        catch (InstantiationException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
        return o;
    }


    /**
     * Copies only the property bag. A deep copy clones the bag, while a shallow copy shares the
     * same bag instance, so later puts or removes through either object show in both. A null
     * target throws NullPointerException and a target of another type throws ClassCastException.
     */
    public void copyTo(Object target, boolean deep)
    {
        if (target == null)
        {
            throw new NullPointerException();
        }
        if (!(target instanceof DataConditionFormulas))
        {
            throw new ClassCastException();
        }
        else
        {
            DataConditionFormulas temp = (DataConditionFormulas) target;
            if (deep)
            {
                temp.properties = (PropertyBag) properties.clone(deep);
            }
            else
            {
                temp.properties = properties;
            }
            return;
        }
    }


    /**
     * Reports 0 instead of failing when the bag is null.
     */
    public int count()
    {
        if (properties != null)
        {
            return properties.size();
        }
        else
        {
            return 0;
        }
    }


    /**
     * ClassFactory builds the child object from its attributes. Only the Value member is kept, as
     * the pending formula. A non-null object that is not an IDataConditionFormula makes the cast
     * throw ClassCastException.
     */
    public Object createMember(String pName, Attributes attrs, XMLSerializationContext serializationContext, Map settableMembers, boolean[] pbImplemented)
    {
        Object tempObject = ClassFactory.createObject(attrs, serializationContext, pbImplemented);

        if (pName.equals("Value"))
        {
            formula = (IDataConditionFormula) tempObject;
        }
        return tempObject;
    }


    public void endElement(String pName, Map settableMembers)
    {
        // A Formula element that lacks either its type or its value is dropped silently. Both
        // pending fields are cleared either way, so one element's data cannot leak into the next.
        if (pName.equals(formulaTag))
        {
            if (formulaType != null && formula != null)
            {
                if (properties == null)
                {
                    properties = new PropertyBag();
                }
                properties.put(formulaType, formula);
            }
            formulaType = null;
            formula = null;
        }
    }


    public IDataConditionFormula get(Object key)
    {
        // Returns null both for a missing key and for a stored value that is not a formula.
        Object obj = properties.get(key);
        if (obj instanceof IDataConditionFormula)
        {
            return (IDataConditionFormula) obj;
        }
        else
        {
            return null;
        }
    }


    /**
     * Returns false for null or for an object of another type; otherwise the answer comes from
     * CloneUtil.hasContent applied to the two bags.
     */
    public boolean hasContent(Object o)
    {
        if (o == null)
        {
            return false;
        }
        if (!(o instanceof DataConditionFormulas))
        {
            return false;
        }
        DataConditionFormulas other = (DataConditionFormulas) o;
        if (!CloneUtil.hasContent(properties, other.properties))
        {
            return false;
        }
        return true;
    }


    /**
     * A null key does nothing, and a null value removes the key. When the key is a
     * ConditionFormulaType, the formula is also stamped with that type so it knows which slot
     * holds it.
     */
    public void put(Object key, IDataConditionFormula value)
    {
        if (key != null)
        {
            if (value != null)
            {
                if (key instanceof ConditionFormulaType)
                {
                    value.setConditionFormulaType((ConditionFormulaType) key);
                }
                properties.put(key, value);
            }
            else
            {
                properties.remove(key);
            }
        }
    }


    public void readElement(String pName, String vrName, Attributes attrs, Map settableMembers)
    {
    }


    /**
     * Unlike get and put, this tolerates a null bag.
     */
    void removeEntry(Object key)
    {
        if (properties != null)
        {
            properties.remove(key);
        }
    }


    public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {
        // Root form, with a fixed element name and header attributes derived from the runtime
        // class name.
        writer.writeStartElement("PriteRio.DataConditionFormulas",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, serializationContext);
        writer.writeEndElement("PriteRio.DataConditionFormulas");
    }


    public void save(XMLWriter writer, String memberName, XMLSerializationContext serializationContext) throws IOException
    {
        writer.writeStartObjectElement(memberName, "1", this, serializationContext);
        saveContents(writer, serializationContext);
        writer.writeEndElement(memberName);
    }


    public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {
        // Entries are written in the bag's key-set iteration order. Values that are not formulas
        // are skipped, and each formula is cast to IXMLSerializable to write it.
        Set keys = properties.keySet();
        for (Iterator i = keys.iterator(); i.hasNext(); )
        {
            Object key = i.next();
            Object value = properties.get(key);
            if (value instanceof IDataConditionFormula)
            {
                IDataConditionFormula formula = (IDataConditionFormula) value;
                writer.writeStartElement(formulaTag, null);
                writer.writeTextElement("ID", key.toString(), null);
                ((IXMLSerializable) formula).save(writer, "Value", serializationContext);
                writer.writeEndElement(formulaTag);
            }
        }
    }


    public void startElement(String pName, Map settableMembers, Attributes attrs)
    {
    }

    private PropertyBag properties = new PropertyBag();

    /**
     * Type of the Formula element being read. It has package access and is cleared after every
     * Formula element.
     */
    ConditionFormulaType formulaType = null;
    /**
     * Formula read from the Value member of the current Formula element, awaiting endElement.
     */
    private IDataConditionFormula formula = null;
    private static final String formulaTag = "Formula";
}

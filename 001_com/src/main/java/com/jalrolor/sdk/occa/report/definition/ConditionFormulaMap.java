package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Abstract base class for condition formula containers, mapping a key to an IConditionFormula.
 */
abstract class ConditionFormulaMap implements IClone, IXMLSerializable
{
    private PropertyBag formulaBag = new PropertyBag();
    /**
     * These hold parse state for one Formula element. The subclass readElement sets the key from
     * the ID element, and createMember sets the formula from the Value element. endElement commits
     * both and then resets them.
     */
    ConditionFormulaType currentType = null;
    private IConditionFormula currentFormula = null;

    private static final String formulaTag = "Formula";


    public ConditionFormulaMap()
    {
        super();
    }


    public void clear()
    {
        formulaBag.clear();
    }


    /**
     * getClass().newInstance() creates the runtime subclass, so that subclass needs an accessible
     * no-argument constructor. copyTo then fills in the new instance.
     */
    public Object clone(boolean deepClone)
    {
        Object obj = null;
        try
        {
            obj = getClass().newInstance();
            copyTo(obj, deepClone);
        }
        catch (java.lang.InstantiationException ex)
        {
        }
        catch (java.lang.IllegalAccessException ex)
        {
        }
        return obj;
    }


    /**
     * copies the content of this instance to a target instance.
     * If deepClone is false, this member is just assigned. Otherwise, a clone will be assigned to target.
     * IMPORTANT: a target (lhs) must already be created before this method is called. Target MUST not be null.
     * If target is not of this type, a ClassCastException is thrown.
     *
     * @param target the copy target.
     * @param deepClone if set to true, mutable members of target will be cloned.
     */
    public void copyTo(Object target, boolean deepClone)
    {
        if (target == null)
            throw new NullPointerException();
        if (!(target instanceof ConditionFormulaMap))
            throw new ClassCastException();
        ConditionFormulaMap obj = (ConditionFormulaMap)target;
        // A shallow copy shares the same PropertyBag, so later puts or removes on either map show
        // up in both.
        if (deepClone)
        {
            obj.formulaBag = (PropertyBag)formulaBag.clone(deepClone);
        }
        else
        {
            obj.formulaBag = formulaBag;
        }
    }


    /**
     * get the number of conditional formats
     * @return int
     */
    public int count()
    {
        if (formulaBag != null)
            return formulaBag.size();
        else
            return 0;
    }


    public Object createMember(String localName, Attributes attributes, XMLSerializationContext context, Map injectors, boolean[] isEmptyTag)
    {
        Object ret = null;
        ret = ClassFactory.createObject(attributes, context, isEmptyTag);
        // Every child is created through ClassFactory, but only a Value child is kept as the
        // formula. The cast throws ClassCastException if that child is not an IConditionFormula.
        if ( localName.equals("Value") )
        {
            currentFormula = (IConditionFormula) ret;
        }
        return ret;
    }


    public void endElement(String localName, Map injectors)
    {
        if ( localName.equals(formulaTag) )
        {
            // A Formula element missing either its ID or its Value is dropped. Resetting both
            // afterwards keeps a half-read entry from pairing with the next one.
            if (currentType != null && currentFormula != null)
            {
                if (formulaBag == null)
                    formulaBag = new PropertyBag();
                formulaBag.put(currentType, currentFormula);
            }
            currentType = null;
            currentFormula = null;
        }
    }


    public IConditionFormula get(Object key)
    {
        IConditionFormula ret = null;
        // An entry that is not an IConditionFormula yields null, the same as a missing key.
        Object obj = formulaBag.get(key);
        if (obj instanceof IConditionFormula)
            ret = (IConditionFormula) obj;
        return ret;
    }


    public boolean hasContent(Object rhs)
    {
        if (rhs == null)
            return false;
        if (!(rhs instanceof ConditionFormulaMap))
            return false;
        ConditionFormulaMap map = (ConditionFormulaMap)rhs;
        if (!CloneUtil.hasContent(formulaBag, map.formulaBag))
            return false;
        return true;
    }


    /**
     * put a new IConditionFormula with the given key
     * @param key the formula key; null keys are ignored.
     * @param formula if set to null, a formula with this key will be removed.
     */
    public void put(Object key, IConditionFormula formula)
    {
        // Null keys are ignored. A null formula removes the key instead of storing null.
        if (key == null)
            return;
        if (formula == null)
        {
            formulaBag.remove(key);
            return;
        }
        // Stamping the formula with its key keeps the formula's own type in step with the slot it
        // is stored under.
        if (key instanceof ConditionFormulaType)
        {
            formula.setConditionFormulaType((ConditionFormulaType)key);
        }
        formulaBag.put(key, formula);
    }


    public void readElement(String localName, String chars, Attributes attributes, Map injectors)
    {
    }


    void removeEntry(Object key)
    {
        if (formulaBag != null)
        {
            formulaBag.remove(key);
        }
    }


    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement("PriteRio.ConditionFormulas",
                XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.ConditionFormulas");
    }


    public void save(XMLWriter writer, String rootElement, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(rootElement, "1", this, context);
        saveContents(writer, context);
        writer.writeEndElement(rootElement);
    }


    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Entries are written in the bag's key iteration order. The ID text is key.toString(),
        // which subclasses parse back with from_string, so the key's toString must round-trip.
        java.util.Set keys = formulaBag.keySet();
        java.util.Iterator iter = keys.iterator();
        Object key = null;
        Object storedValue = null;
        IConditionFormula formula = null;
        while (iter.hasNext())
        {
            key = iter.next();
            storedValue = formulaBag.get(key);
            if (!(storedValue instanceof IConditionFormula))
                continue;
            formula = (IConditionFormula) storedValue;
            writer.writeStartElement(formulaTag, null);

            writer.writeTextElement("ID", key.toString(), null);
            ((IXMLSerializable)formula).save(writer, "Value", context);

            writer.writeEndElement(formulaTag);
        }
    }


    public void startElement(String localName, Map injectors, Attributes attributes)
    {
    }



}

/*
 * Stores condition formulas in a PropertyBag, keyed by ConditionFormulaType or by other keys, with
 * put, get, removeFormula, clear and count as accessors. copyTo copies the formulas into another
 * map, either deeply or by sharing the same bag, and clone runs copyTo on a new instance of the
 * runtime class. For saving, each entry is written as a Formula element holding an ID text and a
 * Value object. For reading, createMember keeps the Value object, and endElement files it under
 * formulaType when its Formula element closes. The instance also reports itself as not directly
 * controllable.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Properties;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.ConditionFormulaType;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

abstract class ConditionFormulaMap implements IClone, IXMLSerializable, IControllable
{
	private final ControllableMixin controllableMixin = new ControllableMixin(this);
	/**
	 * Holds the keyed formulas; saveContents writes each key's toString as the ID.
	 */
	private PropertyBag formulas = new PropertyBag();
	/**
	 * The key pending for the Formula element being read. endElement uses it and then resets it.
	 */
	ConditionFormulaType formulaType = null;
	/**
	 * The Value object created for the Formula element being read; endElement stores it and then
	 * clears it.
	 */
	private IConditionFormula formula = null;
    private static final String formulaElement = "Formula";

	public ConditionFormulaMap()
	{
	}

	public void clear()
	{
		formulas.clear();
	}

	/**
	 * Uses the runtime class's no-argument constructor and then copyTo. If instantiation throws
	 * InstantiationException or IllegalAccessException, the exception is swallowed and null is
	 * returned.
	 */
	public Object clone(boolean option)
	{
		Object o = null;
		try
		{
			o = getClass().newInstance();
			copyTo(o, option);
		}
		catch (InstantiationException ie)
		{
		}
		catch (IllegalAccessException iae)
		{
		}

		return o;
	}

	public void copyTo(Object obj, boolean option)
	{
		if (obj == null) throw new NullPointerException();

		if (!(obj instanceof ConditionFormulaMap)) throw new ClassCastException();

		ConditionFormulaMap to = (ConditionFormulaMap) obj;

		// A deep copy reuses the target's bag when CloneUtil allows it, and otherwise replaces it
		// with a clone. A shallow copy makes both maps share one bag, so a put on either one
		// changes both.
		if (option)
		{
			if (CloneUtil.canCopyTo(formulas, to.formulas))
			{
				formulas.copyTo(to.formulas, true);
			}
			else
			{
				to.formulas = (PropertyBag) formulas.clone(option);
			}
		}
		else
		{
			to.formulas = formulas;
		}
	}

	public int count()
	{
		// formulas can be null, because enumerateMembers stores whatever the visitor returns.
		if (formulas != null)
		{
			return formulas.size();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * An object is built for every child element, but only the one under a "Value" tag is kept as
	 * the pending formula; the cast fails with ClassCastException if that object is not an
	 * IConditionFormula.
	 */
	public Object createMember(String tagName, Attributes attributes, XMLSerializationContext context, Map namespaces, boolean close[])
	{
		Object o = ClassFactory.createObject(attributes, context, close);
		if (tagName.equals("Value")) formula = (IConditionFormula) o;
		return o;
	}

	public void endElement(String name, Map namespaces)
	{
		if (name.equals(ConditionFormulaMap.formulaElement))
		{
			// The entry is stored only when both the key and the formula were seen. Resetting them
			// afterwards keeps a half-read Formula from leaking into the next one.
			if ((formulaType != null) && (formula != null))
			{
				if (formulas == null) formulas = new PropertyBag();
				formulas.put(formulaType, formula);
			}
			formulaType = null;
			formula = null;
		}
	}

	/**
	 * Returns null both for a missing key and for a value that is not an IConditionFormula, so
	 * callers cannot tell these cases apart.
	 */
	public IConditionFormula get(Object key)
	{
		Object obj = formulas.get(key);
		if (obj instanceof IConditionFormula) return (IConditionFormula) obj;

		return null;
	}

	public boolean hasContent(Object obj)
	{
		if (obj == null) return false;

		if (!(obj instanceof ConditionFormulaMap)) return false;

		ConditionFormulaMap from = (ConditionFormulaMap) obj;

		if (!CloneUtil.hasContent(formulas, from.formulas)) return false;

		return true;
	}

	/**
	 * A null key is ignored, and a null value removes the key's entry. A ConditionFormulaType key
	 * is also set on the formula itself, so the formula carries its own type.
	 */
	public void put(Object key, IConditionFormula value)
	{
		if (key == null) return;

		if (value != null)
		{
			if (key instanceof ConditionFormulaType)
			{
				value.setConditionFormulaType((ConditionFormulaType)key);
			}
			formulas.put(key, value);
		}
		else
		{
			formulas.remove(key);
		}
	}

	public void readElement(String tagName, String prefix, Attributes attributes, Map namespaces)
	{
	}

	void removeFormula(Object key)
	{
		if (formulas != null)
		{
			formulas.remove(key);
		}
	}

	/**
	 * Wraps the entries in a PriteRio.ConditionFormulas element whose header attributes come from
	 * this runtime class's XML name.
	 */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
        Properties headerAttrs = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
		writer.writeStartElement("PriteRio.ConditionFormulas", headerAttrs);
		saveContents(writer, context);
		writer.writeEndElement("PriteRio.ConditionFormulas");
	}

	public void save(XMLWriter writer, String tagName, XMLSerializationContext context) throws IOException
	{
		writer.writeStartObjectElement(tagName, "1", this, context);
		saveContents(writer, context);
		writer.writeEndElement(tagName);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		// Only IConditionFormula values are written; others are skipped silently. Each formula
		// must also be IXMLSerializable, or the cast throws ClassCastException. For a key K, the
		// output is a Formula element containing an ID text of K.toString() and a Value element,
		// which is the shape endElement and createMember read back.
		for (Iterator iter = formulas.keySet().iterator(); iter.hasNext();)
		{
			Object key = iter.next();
			Object obj = formulas.get(key);

			if (!(obj instanceof IConditionFormula)) continue;

			IConditionFormula formula = (IConditionFormula) obj;

			writer.writeStartElement("Formula", null);
			writer.writeTextElement("ID", key.toString(), null);
			((IXMLSerializable) formula).save(writer, "Value", context);
			writer.writeEndElement("Formula");
		}
	}

	public void startElement(String tagName, Map namespaces, Attributes attributes)
	{
	}

	/**
	 * Returns the mixin helper class for implementing properties
	 * @return the mixin helper class for implementing properties.
	 */
	public ControllableMixin getControllableMixin()
	{
		return controllableMixin;
	}

	/**
	 * Performs additional modifications on the modified object; only valid
	 * for directly controllable objects.
	 *
	 * @param obj the modified object.
	 */
	public void doControllerModification(Object obj) {
		// With assertions enabled, every call throws AssertionError, because
		// isDirectlyControllable returns false.
		assert isDirectlyControllable();
	}

	/**
	 * Returns whether this object is treated as a direct property of the report.
	 * @return always false
	 */
	public boolean isDirectlyControllable() {
		return false;
	}

    /**
     * This method is used for accessing child objects.
     * @param visitor - The visitor to the child member objects.
     */
    public void enumerateMembers(IMemberVisitor visitor)
    {
        // The visitor may swap in a different bag, or null, and its result replaces formulas.
        formulas = visitor.visit(formulas, true);
    }

}

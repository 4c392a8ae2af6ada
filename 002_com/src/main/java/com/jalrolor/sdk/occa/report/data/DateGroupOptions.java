/*
 * Extends the base grouping options with a date interval, kept in step through copying, comparison
 * and XML round-trips. Every path that changes the interval keeps it non-null: the constructors
 * default it to daily, the setter rejects null, and parsing throws on unknown text. Each operation
 * handles the superclass part first and then the date condition.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DateGroupOptions extends GroupOptions implements IDateGroupOptions, IClone
{
	/**
	 * Never null, which lets saveContents call toString on it without a check.
	 */
	private DateCondition m_DateCondition;

	/**
	 * Sets the default before copying so the field is valid even before copyTo assigns it.
	 */
	public DateGroupOptions(IDateGroupOptions that)
	{
		m_DateCondition = DateCondition.daily;
		that.copyTo(this, true);
	}

	public DateGroupOptions()
	{
		m_DateCondition = DateCondition.daily;
	}

	public Object clone(boolean isDeep)
	{
		DateGroupOptions that = new DateGroupOptions();
		this.copyTo(that, isDeep);
		return that;
	}

	/**
	 * Copies the superclass state first, then the interval. Passing the reference is enough
	 * because DateCondition values are shared constants. A target that is not an IDateGroupOptions
	 * throws ClassCastException.
	 */
	public void copyTo(Object objTarget, boolean isDeep)
	{
		super.copyTo(objTarget, isDeep);
		if((objTarget instanceof IDateGroupOptions) == false)
		{
			throw new ClassCastException();
		}
		IDateGroupOptions that = (IDateGroupOptions)objTarget;
		that.setDateCondition(m_DateCondition);
	}

	public DateCondition getDateCondition()
	{
		return m_DateCondition;
	}

	/**
	 * Returns false for a null or wrongly typed target or a superclass mismatch. Otherwise it
	 * compares the intervals by identity, which is valid because each DateCondition exists once.
	 */
	public boolean hasContent(Object objTarget)
	{
		if(objTarget == null)
		{
			return false;
		}
		if((objTarget instanceof IDateGroupOptions) == false)
		{
			return false;
		}
		IDateGroupOptions that = (IDateGroupOptions)objTarget;
		if(super.hasContent(that) == false)
		{
			return false;
		}
		if(m_DateCondition != that.getDateCondition())
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Lets the superclass handle its own elements first. Any element name other than DateCondition
	 * is then ignored here.
	 */
	public void readElement(String elementName, String elementValue, Attributes attributes, Map ctxt)
	{
		super.readElement(elementName, elementValue, attributes, ctxt);
		if(elementName.equals("DateCondition"))
		{
			m_DateCondition = DateCondition.from_string(elementValue);
			return;
		} else
		{
			return;
		}
	}

	public void save(XMLWriter writer, XMLSerializationContext xmlSerCtxt)
		throws IOException
	{
		Attributes attr = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
		writer.writeStartElement("PriteRio.DateGroupOptions", attr);
		saveContents(writer, xmlSerCtxt);
		writer.writeEndElement("PriteRio.DateGroupOptions");
	}

	public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlSerCtxt)
		throws IOException
	{
		writer.writeStartObjectElement(elementName, "2", this, xmlSerCtxt);
		saveContents(writer, xmlSerCtxt);
		writer.writeEndElement(elementName);
	}

	/**
	 * Writes the superclass content before the DateCondition element, as the name produced by
	 * toString.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerCtxt)
		throws IOException
	{
		super.saveContents(writer, xmlSerCtxt);
		writer.writeTextElement("DateCondition", m_DateCondition.toString(), null);
	}

	/**
	 * Rejects null with IllegalArgumentException, which keeps the field non-null.
	 */
	public void setDateCondition(DateCondition pVal)
	{
		if(pVal == null)
		{
			throw new IllegalArgumentException();
		} else
		{
			m_DateCondition = pVal;
			return;
		}
	}
}

/*
 * Holds an alert made of a name, a message, an enable flag, an optional message formula and a
 * condition filter. It implements copying, content comparison and XML reading and writing. The
 * scalar fields arrive through readElement and the two object fields through createMember, and
 * saveContents writes them back under the same element names. parseMessageFormula pulls the
 * {field} references out of the formula text.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.Strings;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Alert implements IClone, IAlert, IXMLSerializable 
{
	private String			name			= null;
	private String			message			= null;
	private boolean			enable			= false;
	private IFormulaField	messageFormula	= null;
	// filters
	private IFilter			conditionFilter	= null;

	/**
	 * Takes a deep copy of source; a null source throws NullPointerException.
	 */
	public Alert(IAlert source)
	{
		source.copyTo(this, true);
	}

	public Alert()
	{
	}

	// implements IClone
 
	public Object clone(boolean deep)
	{
		Alert alert = new Alert();
		copyTo(alert, deep);
		return alert;
	}

	/**
	 * Copies the name, message, enable flag, message formula and condition filter.
	 */
	public void copyTo(Object destination, boolean deep)
	{
		// The destination must be non-null and implement IAlert. Name, message and flag are always
		// copied by value.
		if (destination == null)
		{
			throw new NullPointerException();
		}
		if ((destination instanceof IAlert) == false)
		{
			throw new ClassCastException();
		}
		IAlert alert = (IAlert) destination;
		//
		alert.setName(name);
		alert.setMessage(message);
		alert.setEnable(enable);
		//
		// Formulas
		if ((this.messageFormula != null) && (deep == true))
		{
			// A deep copy clones the formula. A shallow copy, or a null formula, shares the same
			// reference with the destination.
			IFormulaField formulaField = (IFormulaField) this.messageFormula.clone(deep);
			alert.setMessageFormula(formulaField);
		}
		else
		{
			alert.setMessageFormula(this.messageFormula);
		}
		//
		// Filters
		if ((this.conditionFilter instanceof IClone) && (deep == true))
		{
			// The filter is cloned only when it implements IClone; otherwise even a deep copy
			// shares the same filter object.
			IFilter filter = (IFilter) ((IClone) this.conditionFilter).clone(deep);
			alert.setConditionFilter(filter);
		}
		else
		{
			alert.setConditionFilter(this.conditionFilter);
		}
	}

	// implements IXMLSerializable

	public Object createMember(String name, Attributes attrs,
			XMLSerializationContext factory, Map hash, boolean[] pbUseFallBack)
	{
		// ClassFactory builds the object from the element attributes. It is stored only for the
		// two known names, but it is returned for any name so the parser can keep filling it in.
		Object ret = ClassFactory.createObject(attrs, factory, pbUseFallBack);
		if (name.equals("MessageFormula") == true)
		{
			if (ret != null)
			{
				this.messageFormula = (IFormulaField) ret;
			}
		}
		else if (name.equals("ConditionFilter") == true)
		{
			if (ret != null)
			{
				this.conditionFilter = (IFilter) ret;
			}
		}
		return ret;
	}

	public void endElement(String name, Map hash)
	{
		// Does nothing
	}

	public IFilter getConditionFilter()
	{
		return this.conditionFilter;
	}

	public String getMessage()
	{
		return this.message;
	}

	public IFormulaField getMessageFormula()
	{
		return this.messageFormula;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * Compares content rather than identity. The flag, name and message are checked first, then
	 * the formula and filter through CloneUtil, and the first difference returns false.
	 */
	public boolean hasContent(Object pOther)
	{
		if (pOther == null)
		{
			return false;
		}
		if ((pOther instanceof IAlert) == false)
		{
			return false;
		}
		IAlert other = (IAlert) pOther;
		//
		if (this.enable != other.isEnable())
		{
			return false;
		}
		if (CloneUtil.equalStrings(this.name, other.getName()) == false)
		{
			return false;
		}
		if (CloneUtil.equalStrings(this.message, other.getMessage()) == false)
		{
			return false;
		}
		if (CloneUtil.hasContent(this.getMessageFormula(), other.getMessageFormula()) == false)
		{
			return false;
		}
		if (CloneUtil.hasContent(this.getConditionFilter(), other.getConditionFilter()) == false)
		{
			return false;
		}
		//
		return true;
	}

	public boolean isEnable()
	{
		return this.enable;
	}

	/**
	 * Collects the text between each "{" and the next "}". For example, "Sum {A} over {B}" gives A
	 * and B, "{}" gives an empty name, and an unclosed "{" stops the scan. The result is null when
	 * there is no formula or no text.
	 */
	public String[] parseMessageFormula()
	{
		if (this.messageFormula == null)
		{
			return null;
		}
		String messageText = this.messageFormula.getText();
		if (messageText == null)
		{
			return null;
		}
		Strings fieldList = new Strings();
		int last;
		int first = messageText.indexOf("{");
		while (first >= 0)
		{
			// The search starts after the opening brace, so a "}" that is found sits at index 1 or
			// higher and the test against 0 only rules out the not-found case.
			last = messageText.indexOf("}", first + 1);
			if (last > 0)
			{
				String fieldName = messageText.substring(first + 1, last);
				fieldList.add(fieldName);
				first = messageText.indexOf("{", last + 1);
			}
			else
			{
				// no closing brace left
				break;
			}
		}
		return fieldList.toStringArray();
	}

	/**
	 * Unknown element names are ignored, so extra elements in the XML do not fail the read.
	 */
	public void readElement(String name, String data, Attributes attrs, Map hash)
	{
		if (name.equals("Name") == true)
		{
			this.name = data;
		}
		else if (name.equals("Message") == true)
		{
			this.message = data;
		}
		else if (name.equals("Enable") == true)
		{
			this.enable = XMLConverter.getBooleanValue(data);
		}
	}

	public void save(XMLWriter writer, XMLSerializationContext factory)
			throws IOException
	{

		// Writes a standalone root element whose header carries the XML name mapped from the
		// runtime class.
		writer.writeStartElement("PriteRio.Alert",
				XMLSerializationHelper.getHeaderAttributes(XMLConverter
						.getXMLFromClassName(getClass().getName())));
		saveContents(writer, factory);
		writer.writeEndElement("PriteRio.Alert");
	}

	public void save(XMLWriter writer, String tag,
			XMLSerializationContext factory) throws IOException
	{
		// Used when the alert is nested inside another object, such as Alerts, under the tag the
		// caller chooses.
		writer.writeStartObjectElement(tag, "2", this, factory);
		saveContents(writer, factory);
		writer.writeEndElement(tag);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext factory)
			throws IOException
	{
		// Element names here must match those handled in readElement and createMember, or a saved
		// alert will not read back.
		writer
				.writeTextElement("Name", this.name,
						null);
		writer.writeTextElement("Message", this.message,
				null);
		writer.writeBooleanElement("Enable",
				this.enable, null);
		writer.writeObjectElement((IXMLSerializable) messageFormula,
				"MessageFormula", factory);
		writer.writeObjectElement((IXMLSerializable) conditionFilter,
				"ConditionFilter", factory);
	}

	public void setConditionFilter(IFilter value)
	{
		this.conditionFilter = value;
	}

	public void setEnable(boolean value)
	{
		this.enable = value;
	}

	public void setMessage(String value)
	{
		this.message = value;
	}

	public void setMessageFormula(IFormulaField value)
	{
		this.messageFormula = value;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void startElement(String name, Map hash, Attributes attrs)
	{
		// Does nothing
	}

}

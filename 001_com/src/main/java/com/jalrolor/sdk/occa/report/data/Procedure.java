/*
 * A table that also carries a list of parameter fields. getParameters creates the list lazily and
 * so never returns null, while copyTo, saveContents and createMember work on the field itself and
 * can see or set null. Copying, comparing, reading and saving each run the Table version first.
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

public class Procedure extends Table implements IProcedure, IClone
{
	/**
	 * Stays null until getParameters, setParameters or a Parameters element read through
	 * createMember assigns it.
	 */
	private Fields parameters = null;

	public Procedure(IProcedure other)
	{
		other.copyTo(this, true);
	}

	public Procedure()
	{
	}

	public Object clone(boolean flag)
	{
		Procedure procedure = new Procedure();
		copyTo(procedure, flag);
		return procedure;
	}

	public void copyTo(Object obj, boolean flag)
	{
		super.copyTo(obj, flag);
		if (!(obj instanceof IProcedure))
			throw new ClassCastException();
		IProcedure procedure = (IProcedure) obj;
		// A null list here clears the target's list; otherwise the entries are copied into the
		// list returned by the target's getParameters, which on a Procedure target is created
		// first if absent.
		if (parameters != null)
			parameters.copyTo(procedure.getParameters(), flag);
		else procedure.setParameters(null);
	}

	public Object createMember(String s, Attributes attributes,
			XMLSerializationContext xmlserializationcontext, Map map, boolean flag[])
	{
		// Only a non-null child created for the Parameters element is kept here.
		Object obj = super.createMember(s, attributes, xmlserializationcontext, map, flag);
		if (s.equals("Parameters") && obj != null)
			parameters = (Fields) obj;
		return obj;
	}

	public void endElement(String s, Map map)
	{
	}

	public Fields getParameters()
	{
		if (parameters == null)
			parameters = new Fields();
		return parameters;
	}

	public boolean hasContent(Object obj)
	{
		if (obj == null)
			return false;
		if (!(obj instanceof IProcedure))
			return false;
		IProcedure procedure = (IProcedure) obj;
		if (!super.hasContent(procedure))
			return false;
		// Both sides go through getParameters, so a null list compares like an empty Fields, and
		// this call leaves this object with a non-null list.
		if (!getParameters().hasContent(procedure.getParameters()))
			return false;
		return true;
	}

	public void readElement(String s, String s1, Attributes attributes, Map map)
	{
		super.readElement(s, s1, attributes, map);
	}

	public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
			throws IOException
	{
		xmlwriter.writeStartElement("PriteRio.Procedure",
				XMLSerializationHelper.getHeaderAttributes(XMLConverter
						.getXMLFromClassName(getClass().getName())));
		saveContents(xmlwriter, xmlserializationcontext);
		xmlwriter.writeEndElement("PriteRio.Procedure");
	}

	public void save(XMLWriter xmlwriter, String s,
			XMLSerializationContext xmlserializationcontext) throws IOException
	{
		xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
		saveContents(xmlwriter, xmlserializationcontext);
		xmlwriter.writeEndElement(s);
	}

	public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
			throws IOException
	{
		super.saveContents(xmlwriter, xmlserializationcontext);
		// Writes the field directly, not through getParameters, so saving does not create an empty
		// list.
		xmlwriter.writeObjectElement(parameters, "Parameters", xmlserializationcontext);
	}

	public void setParameters(Fields fields)
	{
		parameters = fields;
	}

	public void startElement(String s, Map map, Attributes attributes)
	{
	}
}

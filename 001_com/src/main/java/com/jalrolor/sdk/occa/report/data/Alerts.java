/*
 * Holds a list of alerts that accepts only non-null IAlert items. During XML reading, every
 * "Alert" child element is created by ClassFactory and appended. When writing, each item is saved
 * under the "Alert" tag, so a saved list reads back in the same order.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Alerts
		extends
			ReportSDKVector
		implements
			IClone,
			IXMLSerializable
{
	public Alerts(Alerts source)
	{
		source.copyTo(this, true);
	}

	public Alerts()
	{

	}

	/**
	 * Both add forms reject null with NullPointerException and anything that is not an IAlert with
	 * ClassCastException, so getAlert can cast without checking.
	 */
	public boolean add(Object alert)
	{
		if (alert == null)
		{
			throw new NullPointerException();
		}
		if ((alert instanceof IAlert) == false)
		{
			throw new ClassCastException();
		}
		return super.add(alert);
	}

	public void add(int index, Object alert)
	{
		if (alert == null)
		{
			throw new NullPointerException();
		}
		if ((alert instanceof IAlert) == false)
		{
			throw new ClassCastException();
		}
		super.add(index, alert);
	}

	public Object createMember(String name, Attributes attrs,
			XMLSerializationContext factory, Map hash, boolean[] pbUseFallBack)
	{
		Object ret = ClassFactory
				.createObject(attrs, factory, pbUseFallBack);
		// Only "Alert" elements are added to the list; objects created for other names are
		// returned but not kept.
		if (name.equals("Alert") == true)
		{					
			if (ret != null)
			{
				add(ret);
			}
		}
		return ret;
	}

	public void endElement(String name, Map hash)
	{
		// Does nothing
	}

	/**
	 * An index outside 0..size()-1 fails in the underlying vector.
	 */
	public IAlert getAlert(int index)
	{
		return (IAlert) super.get(index);
	}

	public void readElement(String name, String data, Attributes attrs, Map hash)
	{
		// Does nothing
	}

	public void save(XMLWriter writer, XMLSerializationContext factory)
			throws IOException
	{
		writer.writeStartElement("PriteRio.Alerts", XMLSerializationHelper
				.getHeaderAttributes(XMLConverter.getXMLFromClassName(this
						.getClass().getName())));
		saveContents(writer, factory);
		writer.writeEndElement("PriteRio.Alerts");
	}

	public void save(XMLWriter writer, String tag,
			XMLSerializationContext factory) throws IOException
	{
		writer.writeStartObjectElement(tag, "2", this, factory);
		saveContents(writer, factory);
		writer.writeEndElement(tag);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext factory)
			throws IOException
	{
		// Each item is cast to IXMLSerializable, so an IAlert that does not also implement it
		// fails here.
		int count = size();
		for (int row = 0; row < count; row++)
		{
			IXMLSerializable item = (IXMLSerializable) getAlert(row);
			item.save(writer, "Alert", factory);
		}
	}

	public void startElement(String name, Map hash, Attributes attrs)
	{
		// Does nothing
	}

}

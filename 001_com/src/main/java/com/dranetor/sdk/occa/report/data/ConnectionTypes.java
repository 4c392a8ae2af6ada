/*
 * Holds an ordered list of ConnectionType entries with no null entries, and moves it to and from
 * XML. On read, the XML framework calls createMember for each child element, and only children
 * named ConnectionType join the list. On write, either save overload emits an enclosing element,
 * then saveContents writes every entry under that same ConnectionType element name, so a saved
 * list reads back in the same order. The other callbacks do nothing, because the list has no
 * attributes or text of its own.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class ConnectionTypes extends ArrayList<ConnectionType> implements IXMLSerializable
{
	private static final String rootElementName = "PriteRio.ConnectionTypes";
	private static final String memberElementName = "ConnectionType";
	/**
	 * Builds each entry anew from the source's description, driver name and server type, so the
	 * copy holds its own ConnectionType objects rather than the source's.
	 */
	public ConnectionTypes(ConnectionTypes connectionTypes)
	{
		for (ConnectionType connectionType : connectionTypes)
			add(new ConnectionType(connectionType.getDescription(), connectionType.getDriverName(), connectionType.getServerType()));
	}

	public ConnectionTypes()
	{
	}

	/**
	 * Refuses null entries with a NullPointerException, so saveContents can call save on every
	 * entry without checking for null.
	 */
	public boolean add(ConnectionType connectionType) {
        if (connectionType == null) {
            throw new NullPointerException();
        }
        if (!(connectionType instanceof ConnectionType)) {
            throw new ClassCastException();
        }
        return super.add(connectionType);
    }

	public void add(int index, ConnectionType object) {
        if (object == null) {
            throw new NullPointerException();
        }
        if (!(object instanceof ConnectionType)) {
            throw new ClassCastException();
        }
        super.add(index, object);
    }

	public ConnectionType getConnectionType(int index)
	{
		return this.get(index);
	}

	public Object createMember(
		String memberElementName,
		Attributes atts,
		XMLSerializationContext context,
		Map parentData,
		boolean[] setAttributes)
	{
		// The created object is cast before the element name is checked. A child whose factory
		// result is not a ConnectionType therefore fails here with a ClassCastException whatever
		// its name. Objects read under other element names are returned to the framework but not
		// kept in the list.
		ConnectionType memberObject = (ConnectionType)ClassFactory.createObject(atts, context, setAttributes);

		// only add objects read from the expected member element
		if (memberElementName.equals(ConnectionTypes.memberElementName)
			&& (memberObject != null))
		{
			add(memberObject);
		}

		return memberObject;

	}

	public void endElement(
		String endElementName,
		Map parentData
	)
	{
	}

	public void readElement(
		String elementName,
		String data,
        Attributes atts,
		Map parentData
		)
	{
		
	}


	public void save(
		XMLWriter writer, XMLSerializationContext cxt)
		throws java.io.IOException
	{
		writer.writeStartElement(
			ConnectionTypes.rootElementName,
			XMLSerializationHelper.<String>getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

		saveContents(writer, cxt);

		writer.writeEndElement(ConnectionTypes.rootElementName);
	}

	public void save(
		XMLWriter writer, String elementName, XMLSerializationContext cxt)
		throws java.io.IOException
	{
		writer.writeStartObjectElement(elementName, "2", this, cxt);
		saveContents(writer, cxt);
		writer.writeEndElement(elementName);
	}

    /**
     * Writes each connection type in this collection as a member element.
     * @param writer XMLWriter where the members will be written
     * @param cxt XMLSerializationContext passed on to each member
     * @throws java.io.IOException if there is a problem writing the output
     */
	public void saveContents(
		XMLWriter writer, XMLSerializationContext cxt)
		throws java.io.IOException
	{
		int size = size();
		for (int i = 0; i < size; i++)
		{
			ConnectionType type = getConnectionType(i);
			type.save(writer, memberElementName, cxt);
		}
		
	}

	public void startElement(
		String elementName,
		Map parentData,
		Attributes Attributes)
	{
	}

}

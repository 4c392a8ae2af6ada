package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVectorInternal;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A set of database connections.
 */
public class Connections extends ReportSDKVectorInternal<IConnection> implements IXMLSerializable, IClone
{	
	/**
	 * Only ever increases, so generated names keep counting up after removals and are not reused
	 * by this counter.
	 */
	private int connectionCounter = 0;

    private static final String rootElementName = "PriteRio.Connections";
    private static final String memberElementName = "Connection";
    /**
     * Copy constructor; the contents come from the source's copyTo with cloneInternals set to
     * true.
     */
    public Connections(Connections connections) 
	{
		connections.copyTo(this,true);
	}


    public Connections() {}

 
     /**
     * Create a new complex member object of the correct type.
     */	
    public Object createMember(
        String name,
        Attributes attributes,
        XMLSerializationContext cxt,
        Map map,
        boolean[] flags)
    {
        // Anything that is not a "Connection" element, or that ClassFactory returns as null, is
        // returned but never added.
        Object result = ClassFactory.createObject(attributes, cxt, flags);
        if (name.equals(memberElementName) && (result != null))
        {
            add((IConnection) result);
        }

        return result;
    }

    /**
     * Called at the end of each of an Object's Xml sub elements.
     */	
    public void endElement(String name, Map map) {
        // do nothing
    }

	public IConnection getConnection(int index) 
	{
		return this.get(index);
	}

    //IXMLSerializable

    /**
     * Called for each Xml attribute and simple element.
     */	
    public void readElement(String str, String str1, Attributes attributes, Map map) {
        // do nothing
    }

    //IXMLSerializable

	/**
	 * Save this object as xml.  This is the XML document root level
	 */
    public void save(XMLWriter writer, XMLSerializationContext cxt)

		throws java.io.IOException
    {
        writer.writeStartElement(
            Connections.rootElementName,
            XMLSerializationHelper.<String>getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

        saveContents(writer, cxt);

        writer.writeEndElement(Connections.rootElementName);
    }

	/**
	 * save as complex member object.
	 */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext cxt)

		throws java.io.IOException
    {
        // Nested form: the caller's element name wraps the members, and "2" is passed as the
        // object element version.
        writer.writeStartObjectElement(
            elementName,
            "2",
            this,
            cxt);
        saveContents(writer, cxt);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext cxt)
        throws java.io.IOException
    {
        int size = size();
        for (int idx = 0; idx < size; idx++)
        {
			// Every member has to implement IXMLSerializable, or this cast throws
			// ClassCastException.
			IXMLSerializable object = (IXMLSerializable)this.get(idx);
            object.save(writer, memberElementName, cxt);
        }
    }

    /**
     * Called at the beginning of each of an Object's Xml sub elements.
     */	
    public void startElement(String name, Map map, Attributes attributes) {
        // do nothing
    }
    
	/**
	 * Null connections are rejected. Unnamed connections get a generated name, but only when no
	 * controller is enabled.
	 */
	public void add(int index, IConnection aConnection) {
		if (aConnection == null)
			throw new NullPointerException();
		if (!ControllableHelper.hasEnabledController(this)
			&& ((aConnection.getName() == null)
				|| (aConnection.getName().length() == 0))) {
			aConnection.setName(generateName());
		}
		super.add(index, aConnection);
	}

    /**
     * Produces "Connection1", "Connection2" and so on, skipping any name already in the list. For
     * example, with Connection1 present and the counter at 0, the result is Connection2.
     */
    private String generateName()
    {
        String newName;
        do {
            newName = memberElementName + String.valueOf(++connectionCounter);
        } 
        while (indexOfName(newName) >= 0);
        return newName;
    }
	
	/**
	 * Matching is by name, not identity, so a copy with the same name removes the stored
	 * connection. A null argument returns null and nothing is removed.
	 */
	public IConnection removeConnection(IConnection copyOfConnection){ 
		
		if (copyOfConnection == null)
		{
			return copyOfConnection;
		}
    
		// find the connection
		int connectionIndex = findConnection(copyOfConnection);
		if (connectionIndex < 0)
			return null;

		// remove it
		return super.remove(connectionIndex);
	}


    /**
     * Finds the index of the connection object with the same name.
     * @return -1 if this collection does not contain a connection with the same name as the given connection.
     */
    public int findConnection(IConnection connection)
    {
        // Throws NullPointerException when the connection is null.
        return indexOfName(connection.getName());
    }

    /**
     * Finds the index of the connection object with the given name.
     * @return -1 if this collection does not contain a connection with the given name.
     */
    private int indexOfName(String name)
    {
        // Assumes every stored connection has a non-null name; a null name here throws
        // NullPointerException. Comparison is case-sensitive.
        for (int i = 0; i < size(); i++) {
            if (this.get(i).getName().equals(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Perform the controlled add.
     */
    protected void doControllerAdd(int index, IConnection object)
        throws ReportSDKException
    {
		// Controlled adds must append. The index is checked against the controller's database
		// connection count, not against this list's own size.
		IEROMControllerInterface iInterface =
           (IEROMControllerInterface)m_controllableMixin.getControllerInterface();

        // connections may only be added at the end 
        int size = iInterface.getDatabaseController().getDatabase().getConnections().size();
        if (index != size)
        {
            Object[] args= {Connections.memberElementName};
            ReportSDKException.throwReportSDKException(
                -2147467259,
                SDKResourceManager.getStringWithParams(
                    "Error_MustAddToEndOfVector",
                    this.m_controllableMixin.getControllerInterface().getLocale(),
                    args));
        }

		// call the add connection method with the controller
        iInterface.getDatabaseController().addConnection(object);
    }

    /**
     * Removal is delegated to the database controller, using the connection found at the index in
     * this list.
     */
    protected void doControllerRemove(int index) throws ReportSDKException
    {
        ((IEROMControllerInterface) m_controllableMixin.getControllerInterface())
            .getDatabaseController()
            .removeConnection(get(index));
    }

    public boolean isDirectlyControllable()
    {
        return true;
    }
}

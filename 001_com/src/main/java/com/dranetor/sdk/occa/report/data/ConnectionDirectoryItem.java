/*
 * Extends the base directory item with one connection. Cloning, content comparison, XML reading
 * and XML writing each let DirectoryItem handle its own members first, then deal with the
 * connection. The connection is created on first read, so callers of getConnection never receive
 * null.
 */
package com.dranetor.sdk.occa.report.data;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ConnectionDirectoryItem extends DirectoryItem implements IConnectionDirectoryItem {
	/**
	 * Stays null until it is set, read from XML, or created by getConnection.
	 */
	private IConnection connection = null;
	
	/**
	 * Copy constructor.
	 * 
	 * @param connectionDirectoryItem The ConnectionDirectoryItem to copy
	 */
	public ConnectionDirectoryItem(IConnectionDirectoryItem connectionDirectoryItem) {
		// The source copies itself deeply into this new, empty item.
		connectionDirectoryItem.copyTo(this, true);
	}

	/**
	 * No argument constructor
	 */
	public ConnectionDirectoryItem()
	{
		
	}
	
	/* *************** IClonable implementation **************** */

	/*
	 * @see com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
	 */
	public Object clone(boolean deep) {
		ConnectionDirectoryItem c = new ConnectionDirectoryItem();
		copyTo(c, deep);
		return (c);
	}
	
	/* 
	 * IClonable: the connection is copied into the target's existing connection.
	 * 
	 * @see com.dranetor.sdk.occa.report.lib.IClone#copyTo(Object, boolean)
	 */
	public void copyTo(Object oTarget, boolean deep) {
		// The base members are copied before the type check, so a target of another type gets them
		// before the ClassCastException.
		super.copyTo(oTarget, deep);
		if (!(oTarget instanceof ConnectionDirectoryItem))throw new ClassCastException();
		ConnectionDirectoryItem c = (ConnectionDirectoryItem)oTarget;
		// Copies into the target's existing connection object rather than replacing it, even on a
		// shallow copy. If the target has no connection, getConnection creates a new Connection.
		// If the source has no connection, the target's is cleared.
		if (this.connection != null) this.connection.copyTo(c.getConnection(), deep);
		else c.setConnection(null);
	}

	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
	 */
	public void startElement(String tag, Map throwaway, Attributes throwaway2) {
	}

	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#endElement(java.lang.String, java.util.Map)
	 */
	public void endElement(String tag, Map throwaway) {
	}
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#createMember(java.lang.String, org.xml.sax.Attributes, com.dranetor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
	 */
    public Object createMember(String tag, Attributes attrs, XMLSerializationContext throwaway,Map throwaway2, boolean[] pFallback) {
		// The base class builds the object from the attributes and handles its own tags. Only the
		// "Connection" tag is kept here.
		Object obj = super.createMember(tag, attrs, throwaway, throwaway2, pFallback);
    	
    	if (tag.equals("Connection")) {
			// A null result keeps whatever connection is already held. A non-Connection object
			// under this tag fails the cast.
			if (obj != null) {
				this.connection = (Connection)obj;
			}
		}
    	return obj;
	}

    /*
     * @see com.dranetor.xml.serialization.IXMLSerializable#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
     */
	public void readElement(String tag, String value, Attributes attrs, Map throwaway) {
		// This class has no text elements of its own, so the base class reads all of them.
		super.readElement(tag, value, attrs, throwaway);
	}
    /*
     * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
     */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
		// The top-level form writes a fixed element name, with header attributes derived from the
		// runtime class name.
		String translatedTag = XMLConverter.getXMLFromClassName(this.getClass().getName());
		Properties headerAttrs = XMLSerializationHelper.getHeaderAttributes(translatedTag);
		String writeTag = "PriteRio.ConnectionDirectoryItem";
		writer.writeStartElement(writeTag, headerAttrs);		
		saveContents(writer, context);		
		writer.writeEndElement(writeTag);
	}
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void save(XMLWriter writer, String writeTag, XMLSerializationContext context) throws IOException {
		// The nested form uses the element name chosen by the caller.
		writer.writeStartObjectElement(writeTag, "2", this, context); 
		saveContents(writer, context);
		writer.writeEndElement(writeTag);
	}	
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#saveContents(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
		// Base contents are written before the "Connection" element, which createMember picks up
		// again by that tag.
		super.saveContents(writer, context);
		writer.writeObjectElement((IXMLSerializable)this.connection, "Connection", context);
	}
	/*
	 * @see com.dranetor.sdk.occa.report.data.IConnectionDirectoryItem#getConnection()
	 */
	public IConnection getConnection() {
		// Lazy creation changes state on read. hasContent also relies on it, because it calls
		// getConnection.
		if (this.connection == null) this.connection = new Connection();
		return this.connection;
	}
	/*
	 * @see com.dranetor.sdk.occa.report.data.IConnectionDirectoryItem#setConnection(com.dranetor.sdk.occa.report.data.IConnection)
	 */
	public void setConnection(IConnection connection) {
		this.connection = connection;
	}
	
	/*
	 * @see com.dranetor.sdk.occa.report.lib.IClone#hasContent(java.lang.Object)
	 */
	public boolean hasContent(Object oSource) {
		if (oSource == null) return false;		
		if (!(oSource instanceof IConnectionDirectoryItem)) return false;				
		IConnectionDirectoryItem c = (IConnectionDirectoryItem) oSource;
		if (!super.hasContent(c)) return false;		
		// getConnection runs on both sides, so an item without a connection is compared as if it
		// held a new empty Connection. The call may create one on either item.
		if (!this.getConnection().hasContent(c.getConnection())) return false;
		return true;		
	}
}

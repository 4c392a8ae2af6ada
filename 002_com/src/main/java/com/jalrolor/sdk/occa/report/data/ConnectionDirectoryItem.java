/*
 * A directory entry that carries one connection on top of the data held by its base directory
 * item. Copying, cloning, content comparison and XML saving all run the base class step first and
 * then handle the connection. When reading, the connection is restored through createMember once
 * the parser meets a Connection element. The connection is created lazily by getConnection, so
 * copy and comparison routines that call it on a target or on this item leave a non-null, empty
 * connection behind.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ConnectionDirectoryItem extends DirectoryItem implements IConnectionDirectoryItem {
    private IConnection m_Connection;

    /**
     * Fills this new item from the given one with a deep copy. The given item's copyTo decides
     * what is copied and, for a ConnectionDirectoryItem, rebuilds the connection through this
     * item's getConnection.
     */
    public ConnectionDirectoryItem(IConnectionDirectoryItem item) {
        item.copyTo(this, true);
    }

    public ConnectionDirectoryItem() {
        this.m_Connection = null;
    }

    public Object clone(boolean deep) {
        ConnectionDirectoryItem copy = new ConnectionDirectoryItem();
        this.copyTo(copy, deep);
        return copy;
    }

    /**
     * Base fields are written before the type check, so a target of another type still receives
     * them before ClassCastException is thrown. A present connection is copied into the target's
     * own connection, which getConnection creates if missing. A null connection clears the
     * target's.
     */
    public void copyTo(Object target, boolean deep) {
        super.copyTo(target, deep);
        if (target instanceof ConnectionDirectoryItem) {
            ConnectionDirectoryItem item = (ConnectionDirectoryItem)target;
            if (this.m_Connection != null) {
                this.m_Connection.copyTo(item.getConnection(), deep);
            } else {
                item.setConnection((IConnection)null);
            }

        } else {
            throw new ClassCastException();
        }
    }

    /**
     * Only a non-null member created for the Connection element is kept. The cast to the concrete
     * Connection class means another object type there raises ClassCastException.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
        Object member = super.createMember(name, attributes, context, map, flags);
        if (name.equals("Connection") && member != null)
        {
            this.m_Connection = (Connection)member;
        }

        return member;
    }

    public void endElement(String name, Map map) {
    }

    /**
     * Lazy creation means callers never get null here.
     */
    public IConnection getConnection() {
        if (this.m_Connection == null) {
            this.m_Connection = new Connection();
        }

        return this.m_Connection;
    }

    /**
     * Both the base content and the connection must match. Calling getConnection on both sides
     * creates empty connections where none existed.
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof IConnectionDirectoryItem)) {
            return false;
        } else {
            IConnectionDirectoryItem item = (IConnectionDirectoryItem)other;
            if (!super.hasContent(item)) {
                return false;
            } else if (!this.getConnection().hasContent(item.getConnection())) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void readElement(String name, String value, Attributes attributes, Map map) {
        super.readElement(name, value, attributes, map);
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement("PriteRio.ConnectionDirectoryItem", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.ConnectionDirectoryItem");
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
        // Writes the contents under a caller-chosen element name instead of the fixed root name
        // used by the other save overload.
        writer.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        super.saveContents(writer, context);
        // The connection is written after the base contents and is read from the field, so saving
        // does not create a connection that was never set.
        writer.writeObjectElement((IXMLSerializable)this.m_Connection, "Connection", context);
    }

    public void setConnection(IConnection connection) {
        this.m_Connection = connection;
    }

    public void startElement(String name, Map map, Attributes attributes) {
    }
}

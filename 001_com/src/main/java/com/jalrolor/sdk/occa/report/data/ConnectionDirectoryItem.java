/*
 * Extends the base directory item with a single connection and carries it through copying, content
 * comparison and XML reading and writing. getConnection creates the connection lazily, so copyTo
 * and hasContent always work on a non-null connection on this side. When loading, the base class
 * builds the child objects and createMember keeps the one named Connection. When saving,
 * saveContents writes the base contents first and the connection after them, and each of the two
 * save forms wraps that body in its own element.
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

public class ConnectionDirectoryItem
  extends DirectoryItem
  implements IConnectionDirectoryItem
{
  /**
   * Stays null until it is set, read from XML, or first requested through getConnection.
   */
  private IConnection connection = null;
  
  public ConnectionDirectoryItem(IConnectionDirectoryItem other)
  {
    // Copies deeply from the source, so this item holds its own copy of the source's connection.
    other.copyTo(this, true);
  }
  
  public ConnectionDirectoryItem() {}
  
  public Object clone(boolean deep)
  {
    ConnectionDirectoryItem o = new ConnectionDirectoryItem();
    copyTo(o, deep);
    return o;
  }
  
  public void copyTo(Object o, boolean deep)
  {
    // Base fields are copied first. The connection is then copied into the target's own connection
    // object, which getConnection creates on the target if it had none, instead of handing this
    // object over.
    super.copyTo(o, deep);
    if (!(o instanceof ConnectionDirectoryItem)) {
      throw new ClassCastException();
    }
    ConnectionDirectoryItem o2 = (ConnectionDirectoryItem)o;
    // When this item has no connection, the target's connection is cleared, so the target does not
    // keep a connection it had before.
    if (null != this.connection) {
      this.connection.copyTo(o2.getConnection(), deep);
    } else {
      o2.setConnection(null);
    }
  }
  
  public Object createMember(String elementName, Attributes attrib, XMLSerializationContext ctx, Map unresolveObjects, boolean[] pbUnknownMember)
  {
    // The base class creates every child object. This override only keeps the Connection child,
    // which must be a Connection instance or the cast throws ClassCastException.
    Object obj = super.createMember(elementName, attrib, ctx, unresolveObjects, pbUnknownMember);
    if ((elementName.equals("Connection")) && (obj != null)) {
      this.connection = ((Connection)obj);
    }
    return obj;
  }
  
  public void endElement(String elementName, Map unreadObjects) {}
  
  public IConnection getConnection()
  {
    if (null == this.connection) {
      this.connection = new Connection();
    }
    return this.connection;
  }
  
  public boolean hasContent(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof IConnectionDirectoryItem)) {
      return false;
    }
    IConnectionDirectoryItem o = (IConnectionDirectoryItem)obj;
    if (!super.hasContent(o)) {
      return false;
    }
    // getConnection creates an empty Connection here when none is set, so an item without a
    // connection is compared as if it held a new empty one.
    if (!getConnection().hasContent(o.getConnection())) {
      return false;
    }
    return true;
  }
  
  public void readElement(String elementName, String elementContent, Attributes attrib, Map unreadObjects)
  {
    super.readElement(elementName, elementContent, attrib, unreadObjects);
  }
  
  public void save(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    // Root form: a fixed element name with header attributes derived from the class name, then the
    // shared body from saveContents.
    writer.writeStartElement("PriteRio.ConnectionDirectoryItem", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));saveContents(writer, ctx);writer.writeEndElement("PriteRio.ConnectionDirectoryItem");
  }
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext ctx)
    throws IOException
  {
    // Nested form: the caller's element name as an object element, wrapping the same body that the
    // root form writes.
    writer.writeStartObjectElement(elementName, "2", this, ctx);saveContents(writer, ctx);writer.writeEndElement(elementName);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    super.saveContents(writer, ctx);
    writer.writeObjectElement((IXMLSerializable)this.connection, "Connection", ctx);
  }
  
  public void setConnection(IConnection connection)
  {
    this.connection = connection;
  }
  
  public void startElement(String elementName, Map readObjects, Attributes attrib) {}
}

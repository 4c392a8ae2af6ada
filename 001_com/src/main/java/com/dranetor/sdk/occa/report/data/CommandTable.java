/*
 * A Procedure that also carries command text, a linked URI and an int version. It carries these
 * three fields through cloning, content comparison and XML reading and writing, after the
 * Procedure base has handled its own part of each. Setters route every assignment through
 * controllableMixin.makeChange, while readElement writes the fields directly during loading. The
 * linked URI decides isConnected and is cleared by disconnect. refresh hands this object to the
 * repository service reached through the controller interface.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CommandTable
  extends com.dranetor.sdk.occa.report.data.Procedure
  implements ICommandTable,IRepositoryObjectInternal
{
  /**
   * Defaults are empty command text, no link (null) and version -1, which stay until a setter,
   * copyTo or readElement changes them.
   */
  private String commandText = "";
  private String linkedURI = null;
  private int version = -1;
  /**
   * Filled through t.copyTo, so the base fields and the three own fields arrive through the
   * setters.
   */
  public CommandTable(ICommandTable t)
  {
    t.copyTo(this, true);
  }
  
  /**
   * Constructor
   */
  public CommandTable()
  {
    super();
  }
  

  /**
   * Always builds a plain CommandTable, so the clone of a subclass loses its subclass type.
   */
  public Object clone(boolean deep)
  {
    CommandTable ret = new CommandTable();

    copyTo(ret, deep);
    return ret;
  }
  /**
   * Base fields are copied before the type check. The target must be an ICommandTable for the
   * command text, and it must be a CommandTable for the link and version casts, otherwise
   * ClassCastException is thrown.
   */
  public void copyTo(Object copyObj, boolean deep)
  {
    super.copyTo(copyObj, deep);

    if (!(copyObj instanceof ICommandTable))
      throw new ClassCastException();
    ((ICommandTable) copyObj).setCommandText(commandText);
    ((CommandTable)copyObj).setLinkedURI(linkedURI);
    ((CommandTable)copyObj).setVersion(version);
  }
  public Object createMember(String childName, Attributes attributes, XMLSerializationContext context, Map idTable, boolean[] isReference)
  {
    return super.createMember(childName, attributes, context, idTable, isReference);
  }
  public void endElement(String name, Map idTable)
  {
  }
  public String getCommandText()
  {
    return commandText;
  }
  /**
   * Base content is compared first, then command text and link through CloneUtil.equalStrings,
   * then version. The other object is cast to IRepositoryObjectInternal, so an ICommandTable
   * without that interface throws ClassCastException.
   */
  public boolean hasContent(Object o)
  {
    if (o == null)
    {
      return false;
    } else if (!(o instanceof ICommandTable))
    {
      return false;
    } else
    {
      ICommandTable other = (ICommandTable) o;

      if (!super.hasContent(other))
      {
        return false;
      } else
      {
        if (!CloneUtil.equalStrings(commandText, other.getCommandText()))
        {
          return false;
        }
        if (!CloneUtil.equalStrings(linkedURI, ((IRepositoryObjectInternal)other).getLinkedURI()))
        {
          return false;
        }
        if (version != ((IRepositoryObjectInternal)other).getVersion())
        {
          return false;
        }
        return true;
      }
    }
  }
  /**
   * The base handles its own elements first; each of the three tags here maps to one field, and
   * Version is parsed by XMLConverter.getInt.
   */
  public void readElement(String elemName, String value, Attributes attributes, Map idTable)
  {
    super.readElement(elemName, value, attributes, idTable);

    if (elemName.equals("CommandText"))
    {
      commandText = value;
    }
    else if (elemName.equals("LinkedURI"))
    {
      linkedURI = value;
    }
    else if (elemName.equals("Version"))
    {
      version = XMLConverter.getInt(value);
    }
  }
  public void save(XMLWriter stream, XMLSerializationContext context) throws IOException
  {
    final String className = getClass().getName();

    stream.writeStartElement("PriteRio.CommandTable", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(className)));
    saveContents(stream, context);
    stream.writeEndElement("PriteRio.CommandTable");
  }
  public void save(XMLWriter stream, String tagName, XMLSerializationContext context) throws IOException
  {
    stream.writeStartObjectElement(tagName, "2", this, context);
    saveContents(stream, context);
    stream.writeEndElement(tagName);
  }

  /**
   * Base elements come first, then CommandText, LinkedURI and Version; readElement matches these
   * by tag name, not by position.
   */
  public void saveContents(XMLWriter stream, XMLSerializationContext context) throws IOException
  {
    super.saveContents(stream, context);
    stream.writeTextElement("CommandText", commandText, null);
    stream.writeTextElement("LinkedURI", getLinkedURI(), null);
    stream.writeIntElement("Version", getVersion(), null);
  }
  public void setCommandText(final String commandText)
  {
    // The field is assigned only when controllableMixin.makeChange invokes run(). readElement, by contrast,
    // assigns fields directly.
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        CommandTable.this.commandText = commandText;
      }
    });
  }
  public void startElement(String name, Map idTable, Attributes attributes)
  {
  }
  public String getLinkedURI()
  {
    return linkedURI;
  }
  public int getVersion()
  {
    return version;
  }
  public void setLinkedURI(final String linkedURI)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        CommandTable.this.linkedURI = linkedURI;
      }
    });
  }
  /**
   * Like the other setters, this captures the final parameter in an anonymous IChange, and the
   * field changes only when makeChange runs it.
   */
  public void setVersion(final int version)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        CommandTable.this.version = version;
      }
    });
    
  }

  /**
   * An empty link counts as disconnected, the same as null.
   */
  public boolean isConnected()
  {
    String link = getLinkedURI();
    return link != null && link.length() > 0;
  }

  /**
   * Goes through setLinkedURI, so clearing the link is made through makeChange like any other
   * edit.
   */
  public void disconnect()
  {
    setLinkedURI(null);
  }

  /**
   * The controller interface must be an IEROMControllerInterface, or the cast throws
   * ClassCastException.
   */
  public void refresh()
  {
    IEROMControllerInterface ctrl = (IEROMControllerInterface) this
        .controllableMixin.getControllerInterface();
    ctrl.getRepositoryService().refreshRepositoryObject(this);
    
  }
}

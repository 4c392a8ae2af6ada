/*
 * Holds the collection of LOV networks as a controllable list and reads and writes it as XML.
 * While parsing, each LOVNetwork element produced by the class factory is added to the list. When
 * saving, each network writes itself under that same tag. Adds and removes are forwarded to the
 * prompting controller's LOV network controller, and each network's UUID serves as its unique ID
 * and lookup key.
 */
package com.torvevia.prompting.objectmodel.common;

import com.torvevia.prompting.internal.IPromptingControllerInterface;
import com.dranetor.sdk.occa.report.lib.ControllableList;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVNetworks extends ControllableList<ILOVNetwork> implements ILOVNetworks
{
  /**
   * Used both to recognise child elements when reading and as the element name each network is
   * saved under.
   */
  private final String elementTag = "LOVNetwork";

  /**
   * Only non-null objects under the LOVNetwork tag join the list; other elements are still created
   * and returned but not stored here.
   */
  public Object createMember(String elementName, Attributes attrs, XMLSerializationContext context,
      Map<Object, Object> parentContext, boolean[] xmlBadFormat)
  {
    Object createdObject = ClassFactory.createObject(attrs, context, xmlBadFormat);
    if (elementName.equals(elementTag) && createdObject != null)
    {
      add((ILOVNetwork) createdObject);
    }
    return createdObject;
  }

  public void endElement(String elementName, Map<Object, Object> parentContext)
  {
    //nothing to do here
  }

  public void readElement(String elementName, String value, Attributes attrs, Map<Object, Object> parentContext)
  {
    //nothing to do here
  }

  public void save(XMLWriter stream, XMLSerializationContext context)
      throws IOException
  {
    String xmlName = XMLConverter.getXMLFromClassName(this.getClass().getName());
    stream.writeStartElement(xmlName, SerializationHelper.getHeaderAttributes(xmlName));
    saveContents(stream, context);
    stream.writeEndElement(xmlName);
  }

  public void save(XMLWriter writer, String elementName,
      XMLSerializationContext context) throws IOException
  {
    String assemblyVersion = "2";
    writer.writeStartObjectElement(elementName, assemblyVersion, this, context);
    saveContents(writer, context);
    writer.writeEndElement(elementName);

  }

  public void saveContents(XMLWriter aWriter, XMLSerializationContext context)
      throws IOException
  {
    // Networks are written in index order, each by its own save with this tag, so reading them
    // back through createMember rebuilds the same order.
    for(int i = 0,size = size();i<size;i++)
    {
      get(i).save(aWriter,elementTag,context);
    }
  }

  public void startElement(String elementName, Map<Object, Object> parentContext, Attributes attrs)
  {
    //nothing to do here
  }

  /**
   * A null ID throws IllegalArgumentException. Otherwise the list is scanned in order and the
   * first network whose UUID equals the ID is returned, or null if none does.
   */
  public ILOVNetwork findByID(UUID ID)
  {
    if (ID == null)
      throw new IllegalArgumentException();

    for (Iterator i = iterator(); i.hasNext();)
    {
      ILOVNetwork network = (ILOVNetwork) i.next();
      if (ID.equals(network.getUUID()))
        return network;
    }
    return null;
  }

  protected void doControllerAdd(int index, ILOVNetwork c) throws ReportSDKException
  {
    ((IPromptingControllerInterface) m_controllableMixin
        .getControllerInterface()).getLOVNetworkController().add(index, c);
  }

  /**
   * The network at the index is looked up and passed to the controller, which is given the object
   * rather than its position.
   */
  protected void doControllerRemove(int index) throws ReportSDKException
  {
    ((IPromptingControllerInterface) m_controllableMixin
        .getControllerInterface()).getLOVNetworkController().remove(this.get(index));
  }

  public boolean isDirectlyControllable()
  {
    return true;
  }

  /**
   * Identity in this list is the network's UUID, the same key findByID searches on.
   */
  protected Object getUniqueID(ILOVNetwork t)
  {
    return t.getUUID();
  }
}

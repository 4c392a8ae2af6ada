/*
 * Holds the ordered ISection list of an area as a ReportSDKVector, writes each member as a Section
 * element and rebuilds the list from those elements. Adds and removes made under a controller are
 * forwarded to the report section controller, and the area is taken from ancestor 0. Reading XML
 * appends members directly in createMember.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Sections extends ReportSDKVector<ISection>
  implements IClone, IXMLSerializable
{
  /**
   * Fills this list through copyTo on the source with deepCopy true.
   */
  public Sections(Sections copyThis)
  {
    copyThis.copyTo(this, true);
  }

  public Sections()
  {
  }

  /**
   * Members arrive through createMember, so no element-level handling is needed.
   */
  public void endElement(String localName, Map namespaces)
  {
  }

  public ISection getSection(int index)
  {
    return get(index);
  }

  public void readElement(String elementName, String value, Attributes attributes, Map namespaces)
  {
  }

  /**
   * Ancestor 0 must be an IArea, or the cast throws; the controller receives the section, its area
   * and the target index.
   */
  protected void doControllerAdd(int index, ISection value)
    throws ReportSDKException
  {
    IArea area = (IArea)this.m_controllableMixin.getAncestor(0);

    ((IEROMControllerInterface)this.m_controllableMixin.getControllerInterface()).getReportSectionController()
      .add(value, area, index);
  }

  /**
   * The controller removes by object, so the section is looked up with get(index), and index must
   * still be valid when this runs.
   */
  protected void doControllerRemove(int index)
    throws ReportSDKException
  {
    ((IEROMControllerInterface)this.m_controllableMixin.getControllerInterface()).getReportSectionController()
      .remove(get(index));
  }

  public boolean isDirectlyControllable()
  {
    return true;
  }

  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    String xmlTag = XMLConverter.getXMLFromClassName(getClass().getName());

    writer.writeStartElement("PriteRio.Sections", XMLSerializationHelper.getHeaderAttributes(xmlTag));

    saveContents(writer, context);

    writer.writeEndElement("PriteRio.Sections");
  }

  public void save(XMLWriter writer, String tagName, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(tagName, "2", this, context);

    saveContents(writer, context);

    writer.writeEndElement(tagName);
  }

  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    // Sections are written in list order, each under the tag Section. A member that is not
    // IXMLSerializable makes the cast throw ClassCastException.
    for (int i = 0; i < size(); i++)
    {
      ((IXMLSerializable)get(i)).save(writer, "Section", context);
    }
  }

  public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map namespaces, boolean[] bUsefulThisTime)
  {
    // ClassFactory runs before the name is checked, so every child element builds an object. Only
    // Section elements are appended, but the object is returned in every case.
    Object newObject = ClassFactory.createObject(attributes, context, bUsefulThisTime);

    if (elementName.equals("Section")) {
      if (newObject != null)
        add((ISection)newObject);
    }
    return newObject;
  }

  public void startElement(String localName, Map namespaces, Attributes attributes)
  {
  }
}

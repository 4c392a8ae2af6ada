package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Define a row record sort entry.
 *
 *
 */
public class Sort implements ISort, IClone, IXMLSerializable
{
  /**
   * Copy constructor
   *
   * @param pSort source object
   */
  public Sort(ISort pSort)
  {
    // The source writes itself into this object through its own copyTo, always as a deep copy; a
    // null source throws NullPointerException.
    pSort.copyTo(this, true);
  }

  /**
   *  Constructs a sort object
   *
   */
  public Sort()
  {
  }

  /**
   * Clone method.
   *
   * @param deep true - deep copy; false - shallow copy.
   *
   * @return cloned object.
   */
  public Object clone(boolean deep)
  {
    Sort tSort = new Sort();
    // Copying through copyTo keeps clone and the copy constructor in step, so a new member only
    // has to be added there.
    copyTo(tSort, deep);
    return tSort;
  }

  /**
   * Copies content into the specified object.
   *
   * @param destObject  Destination Object
   * @param deep        Determines if it is a Deep copy or Shallow Copy
   */
  public void copyTo(Object destObject, boolean deep)
  {
    if (destObject == null)
    {
      throw new NullPointerException();
    }

    // Any ISort is accepted as a target, not only Sort, so the copy goes through setters;
    // setDirection turns a null direction into ascending order.
    if (! (destObject instanceof ISort) )
    {
      throw new ClassCastException();
    }

    ISort tSort = (ISort) destObject;
    tSort.setDirection(m_Direction);
    // A deep copy clones the field so the two sorts do not share it; a shallow copy, or a null
    // field, passes the same reference on.
    if (m_SortField != null && deep)
    {
      tSort.setSortField((IField) m_SortField.clone(deep) );
    }
    else
    {
      tSort.setSortField(m_SortField);
    }
  }

  /**
   * Creates member object.
   *
   * @param elementName The element name.
   * @param attributes The element attributes.
   * @param context The serialization context.
   * @param fieldNames Mapping of the element name and value.
   * @param needEndElementCall TRUE if an endElement call is required.
   *
   * @return The created object.
   */
  public Object createMember(String elementName, Attributes attributes,
                             XMLSerializationContext context,
                             Map fieldNames, boolean[] needEndElementCall)
  {
    Object tEl = ClassFactory.createObject(attributes, context, needEndElementCall);

    // The created object is returned to the reader even when the element is not SortField, but
    // only a SortField element is kept here.
    if (elementName.equals("SortField") && tEl != null)
    {
      m_SortField = (IField) tEl;
    }

    return tEl;
  }

  /**
   * Indicates the end of an element.
   *
   * @param elementName The element name.
   * @param fieldNames must be empty.
   */
  public void endElement(String elementName, Map fieldNames)
  {
  }

  /**
   * Returns Sort Direction.
   *
   * @return See description.
   */
  public SortDirection getDirection()
  {
    return m_Direction;
  }

  /**
   * Returns the field to be sorted.
   *
   * @return see description.
   */
  public IField getSortField()
  {
    return m_SortField;
  }

  /**
   * Checks whether the new objects match.
   *
   * @param comparisonObject object to be compared
   *
   * @return true - the objects match; false - otherwise
   */
  public boolean hasContent(Object comparisonObject)
  {
    if (comparisonObject == null)
    {
      return false;
    }
    if (! (comparisonObject instanceof ISort) )
    {
      return false;
    }

    ISort tSort = (ISort) comparisonObject;
    // check SortField
    if (! CloneUtil.hasContent(m_SortField, tSort.getSortField()) )
    {
      return false;
    }
    // check m_Direction
    if (m_Direction != tSort.getDirection())
    {
      return false;
    }
    return true;
  }

  /**
   * Fills the specified element with a value.
   *
   * @param elementName The element name.
   * @param cdata The value for the element.
   * @param attributes Can be null
   * @param fieldNames Can be null
   */
  public void readElement(String elementName, String cdata, Attributes attributes,
                          Map fieldNames)
  {
    if (elementName.equals("Direction"))
    {
      // An unknown direction name throws IndexOutOfBoundsException from from_string, and a null
      // cdata throws NullPointerException.
      m_Direction = SortDirection.from_string(cdata);
    }
  }

  /**
   * Streams the specified object.
   *
   * @param pWriter a writer.
   * @param pContext Specific serialization standard. The reader is placed at the
   * right event before each streaming according to Orientation value
   *
   */
  public void save(XMLWriter pWriter, XMLSerializationContext pContext)
    throws IOException
  {
  	final String tmpKey = "PriteRio.Sort";

  	pWriter.writeStartElement(tmpKey,
         XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

    saveContents(pWriter, pContext);
    pWriter.writeEndElement(tmpKey);
  }

  /**
   * Streams the specified object.
   *
   * @param pWriter a writer.
   * @param tagName name of the tag to enclose the object.
   * @param pContext Specific serialization standard. The reader is placed at the
   * right event before each streaming according to Orientation value
   *
   */
  public void save(XMLWriter pWriter, String tagName, XMLSerializationContext pContext)
    throws IOException
  {
    final String tmpKey = "2";

    pWriter.writeStartObjectElement(tagName,
                              tmpKey,
                              this,
                              pContext);

    saveContents(pWriter, pContext);
    pWriter.writeEndElement(tagName);
  }

  /**
   * Saves all class data members.
   *
   * @param pWriter a writer.
   * @param pContext Specific serialization standard.
   */
  public void saveContents(XMLWriter pWriter, XMLSerializationContext pContext)
    throws IOException
  {
    // The field is written before the direction; the reader matches elements by name.
    pWriter.writeObjectElement((IXMLSerializable) m_SortField, "SortField", pContext);
    pWriter.writeEnumElement("Direction", m_Direction, null);
  }

  /**
   * Sets the Sort Direction.
   *
   * @param sortDirection the new sort direction.
   */
  public void setDirection(SortDirection sortDirection)
  {
    if (sortDirection == null)
    {
      // Null falls back to ascending order, the same value the field starts with, so the direction
      // is never null.
      m_Direction = SortDirection.ascendingOrder;
    }
    else
    {
      m_Direction = sortDirection;
    }
  }

  /**
   * Sets the field to be sorted.
   *
   * @param sourceField - field to be sorted
   */
  public void setSortField(IField sourceField)
  {
    m_SortField = sourceField;
  }

  /**
   * Indicates the start of an element.
   *
   * @param elementName The element name.
   * @param fieldNames must be empty.
   * @param attributes Can be null
   */
  public void startElement(String elementName, Map fieldNames, Attributes attributes)
  {
  }

  private SortDirection m_Direction = SortDirection.ascendingOrder;
  private IField        m_SortField = null;
}

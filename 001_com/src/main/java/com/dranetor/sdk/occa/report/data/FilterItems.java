package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This is a <code>Vector</code> of <code>IFilterItems</code>.
 */
public class FilterItems
  extends ReportSDKVector<IFilterItem> implements IClone, IXMLSerializable
{
  /**
   * Create another one of these and fill it with this object's data.
   * @param filterItems The Filter Items to copy
   */
  public FilterItems( FilterItems filterItems )
  {
    // Copies every item from the source; a null source throws.
    filterItems.copyTo( this, true );
  }

  /**
   * Constructs a <code>FilterItems</code>.
   */
  public FilterItems()
  {
  }

  /**
   * Create a filter item
   * @param itemToken The name of the XML element
   * @param attr the attributes
   * @param context for deserialization
   * @param nameSpaceEnv namespace
   * @param hasVersionedClasses passed on to the class factory
   * @return A filter item
   */
  public Object createMember( java.lang.String itemToken
                            , Attributes attr
                            , XMLSerializationContext context
                            , Map nameSpaceEnv
                            , final boolean[] hasVersionedClasses
                            )
  {
    Object member = ClassFactory.createObject( attr, context, hasVersionedClasses );
    // Only "FilterItem" children are added; every member built is still returned to the parser.
    if( itemToken.equals("FilterItem") && member!=null )
    {
      add( (IFilterItem) member );
    }
    return member;
  }

  /**
   * Does nothing.
   * @param itemToken the name of the XML element
   * @param nameSpaceEnv namespace
   */
  public void endElement( final String itemToken, final Map nameSpaceEnv )
  {
  }

  /**
   * Get the indicated filter item
   * @param index Which one to get
   * @return An object that provides information about a <code>FilterItem</code>.
   */
  public IFilterItem getFilterItem( int index )
  {
    return get( index );
  }

  /**
   * Does nothing.
   * @param itemToken the name of the XML element
   * @param text the contained text
   * @param attrs the attributes
   * @param nameSpaceEnv an environment for identifierToObject
   * <code>HashTable</code>s
   */
  public void readElement( final String itemToken
                         , final String text
                         , Attributes attrs
                         , final Map nameSpaceEnv
                         )
  {
  }

  /**
   * Writes the XML header and calls the next save method in the chain to save
   * the contents.
   */
  public void save( XMLWriter writer
                  , XMLSerializationContext context
                  ) throws java.io.IOException
  {
    writer.writeStartElement("PriteRio.FilterItems",
        XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName())));
    saveContents( writer, context );
    writer.writeEndElement("PriteRio.FilterItems");
  }

  /**
   * Writes the start element and calls the next save method in the chain to save
   * the contents.
   * @param writer the XML writer
   * @param elementName the name of the element
   * @param context the XMLSerializationContext
   * @throws IOException
   */
  public void save( XMLWriter writer
                  , String elementName
                  , XMLSerializationContext context
                  ) throws java.io.IOException
  {
    writer.writeStartObjectElement( elementName, "2", this, context );
    saveContents( writer, context );
    writer.writeEndElement( elementName );
  }

  /**
   * Serializes this collection by serializing each of it's <code>FilterItem</code>s
   * contained.
   */
  public void saveContents( XMLWriter writer
                          , XMLSerializationContext context
                          ) throws java.io.IOException
  {
    // The size is read on every pass, and each item must implement IXMLSerializable or a
    // ClassCastException is thrown.
    for( int i=0; i<size(); i++ )
    {
      ((IXMLSerializable)this.get(i)).save( writer, "FilterItem",  context );
    }
  }

  public void startElement( final String itemToken
                          , final Map nameSpaceEnv
                          , Attributes attributes
                          )
  {
  }

  //
  // IControllable implementation
  //
  protected void doControllerAdd( int index, IFilterItem toAdd )
  {
    // Add and remove should never reach here, since isDirectlyControllable returns false.
    assert false : "not directly controllable";
  }

  protected void doControllerRemove( int index )
  {
    assert false : "not directly controllable";
  }

  public boolean isDirectlyControllable()
  {
    return false;
  }

}

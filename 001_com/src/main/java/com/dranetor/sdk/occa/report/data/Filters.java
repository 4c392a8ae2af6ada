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
 * A vector of <code>IFilter</code> objects.
 */
public class Filters
  extends ReportSDKVector<IFilter>
  implements IClone, IXMLSerializable
{
  /**
   * Constructor - use to instantiate a Filters
   * @param toClone the Filters to copy
   */
  public Filters( Filters toClone )
  {
    // Copies every filter from the source; a null source throws.
    toClone.copyTo( this, true );
  }

  /**
   * Constructor - use to instantiate a Filters
   */
  public Filters()
  {
  }

  /**
   * @see com.dranetor.xml.serialization.IXMLSerializable#createMember
   * Creates and returns a member object and adds it to this collection
   * when it is a <code>Filter</code> element.
   * @param itemToken <code>String</code> identifying component to construct.
   * @param attr the <code>Attributes</code> of the element.
   * @param context the XMLSerializationContext
   * @param nameSpaceEnv A <code>HashTable</code> containing the serialization
   * environment.
   * @param hasVersionedClasses passed on to the class factory
   * @return the created object
   */
  public Object createMember( java.lang.String itemToken
                            , Attributes attr
                            , XMLSerializationContext context
                            , Map nameSpaceEnv
                            ,  final boolean[] hasVersionedClasses
                            )
  {
    Object member = ClassFactory.createObject( attr, context, hasVersionedClasses );
    // Only "Filter" children join the list; other tokens and factory results of null are returned
    // without being added.
    if( itemToken.equals("Filter") && member!=null )
    {
      add( (IFilter)member );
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
   * Get the filter at the given index
   * @param index the index of the filter
   * @return the filter at the given index
   */
  public IFilter getFilter( int index )
  {
    return get( index );
  }

  /**
   * Does nothing.
   * @param childToken the name of the XML element
   * @param text the contained text
   * @param attr the attributes
   * @param nameSpaceEnv namespace
   */
  public void readElement( final String childToken
                         , final String text
                         , Attributes attr
                         , final Map nameSpaceEnv
                         )
  {
  }

  /**
   * Writes the XML header and calls the next save method in the chain to save
   * the contents.
   * @param writer the XML writer
   * @param context the XMLSerializationContext
   * @throws IOException
   */
  public void save( XMLWriter writer, XMLSerializationContext context )
      throws java.io.IOException
  {
    writer.writeStartElement("PriteRio.Filters",
        XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName())));
    saveContents( writer, context );
    writer.writeEndElement("PriteRio.Filters");    
  }

  /**
   * Writes the start element and calls the next save method in the chain to save
   * the contents.
   * @param writer the XML writer
   * @param elementToken the name of the element
   * @param context the XMLSerializationContext
   * @throws IOException
   */
  public void save( XMLWriter writer, String elementToken
                  , XMLSerializationContext context
                  ) throws java.io.IOException
  {
    writer.writeStartObjectElement( elementToken, "2", this, context );
    saveContents( writer, context );
    writer.writeEndElement( elementToken );
  }

  /**
   * Serializes this collection by serializing each of it's <code>Filter</code>s
   * contained.
   * @param writer the XML writer
   * @param context the XMLSerializationContext
   * @throws IOException
   */
  public void saveContents( XMLWriter writer, XMLSerializationContext context )
      throws java.io.IOException
  {
    // Each element is saved under the "Filter" element, in list order, which is the order
    // createMember rebuilds on load.
    for( int i=0; i<size(); i++ )
    {
      ((IXMLSerializable)this.get(i)).save( writer, "Filter",  context );
    }
  }

  /**
   * Overrides parent method to do nothing
   * @see com.dranetor.xml.serialization.IXMLSerializable#startElement
   * @param itemToken the name of the XML element
   * @param nameSpaceEnv A <code>HashTable</code> containing the serialization
   * environment.
   * @param attr Unused <code>Attribute</code> maybe <code>null</code>.
   */
  public void startElement( final String itemToken
                          , final Map nameSpaceEnv
                          , Attributes attr
                          )
  {
  }

}

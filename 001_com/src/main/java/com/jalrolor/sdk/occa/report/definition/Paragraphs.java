/*
 * Holds an ordered list of paragraph objects and moves it to and from XML. On read, the XML
 * framework calls createMember for each child element, and only "Paragraph" children that produce
 * an object are appended. On write, save wraps saveContents, which emits every entry as a
 * "Paragraph" element in index order, so a written list reads back in the same order. Both add
 * overloads reject null and anything that is not an IParagraph, which is what lets getParagraph
 * cast without a check.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Paragraphs extends ReportSDKVector implements IClone, IXMLSerializable
{
   public Paragraphs( Paragraphs paragraphs2Copy )
   {
      // The new list is filled by the source's copyTo with a full copy requested, so the source
      // must not be null.
      paragraphs2Copy.copyTo( this, true );
   }


   public Paragraphs()
   {
      super();
   }


   public Object createMember( String string1, Attributes attributes2, XMLSerializationContext xMLSerializationContext3, Map map4, boolean[] readForward5 )
   {
      // The factory builds the child from its attributes whatever the element name is; only the
      // test below decides whether it is kept.
      Object createdObj = ClassFactory.createObject( attributes2, xMLSerializationContext3, readForward5 );

      // Objects built for any other element name are still returned to the caller but are not
      // stored in the list.
      if( string1.equals( "Paragraph" ) && createdObj != null )
         add( createdObj );

      return createdObj;
   }


   public void endElement( String string1, Map map2 )
   {
   }


   public IParagraph getParagraph( int index )
   {
      // The cast succeeds for every entry that came in through the add overrides, since they admit
      // only IParagraph instances.
      return (IParagraph)get( index );
   }


   public void readElement( String elementName, String elementText, Attributes attributes2, Map map3 )
   {
   }


   public void save( XMLWriter xMLWriter1, XMLSerializationContext xMLSerializationContext2 ) throws IOException
   {
      xMLWriter1.writeStartElement( "PriteRio.Paragraphs", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( this.getClass().getName() ) ) );
      saveContents( xMLWriter1, xMLSerializationContext2 );
      xMLWriter1.writeEndElement( "PriteRio.Paragraphs" );
   }


   public void save( XMLWriter xMLWriter1, String string2, XMLSerializationContext xMLSerializationContext3 ) throws IOException
   {
      xMLWriter1.writeStartObjectElement( string2, "2", this, xMLSerializationContext3 );
      saveContents( xMLWriter1, xMLSerializationContext3 );
      xMLWriter1.writeEndElement( string2 );
   }


   public void saveContents( XMLWriter xMLWriter1, XMLSerializationContext xMLSerializationContext2 ) throws IOException
   {
      int size = size();

      // The size is read once before the loop; an empty list writes no child elements, leaving
      // only the wrapper element.
      for( int index = 0; index < size; index++ )
      {
         ( (IXMLSerializable)( getParagraph( index ) ) ).save( xMLWriter1, "Paragraph", xMLSerializationContext2 );
      }
   }


   public void startElement( String string1, Map map2, Attributes attributes3 )
   {
   }


   public boolean add( Object object )
   {
      // Null is refused before the type test, so a null item never reaches the list.
      if( object == null )
         throw new NullPointerException();

      if( !IParagraph.class.isInstance( object ) )
         throw new ClassCastException();

      return super.add( object );
   }


   public void add( int index, Object object )
   {
      if( object == null )
         throw new NullPointerException();

      // Same rules as the single-argument add, so inserting at a position cannot bypass the type
      // check.
      if( !IParagraph.class.isInstance( object ) )
         throw new ClassCastException();

      super.add( index, object );
   }
}

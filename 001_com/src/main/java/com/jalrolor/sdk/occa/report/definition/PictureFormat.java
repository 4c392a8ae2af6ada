/*
 * Stores four integer crop amounts, for the left, top, right and bottom edges, each starting at 0,
 * and carries them through copying, comparison and XML. copyTo and clone push the values through
 * the target's setters, and hasContent checks all four for equality. saveContents writes them as
 * four int elements whose names are exactly the ones readElement matches, so a save followed by a
 * read restores every value. No child objects are read, so createMember returns null.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PictureFormat implements IPictureFormat, IClone, IXMLSerializable, IXMLSerializationOptions
{
   private int leftCropping = 0;
   private int topCropping = 0;
   private int rightCropping = 0;
   private int bottomCropping = 0;


   public PictureFormat( IPictureFormat pictureFormat2Copy )
   {
      // The source writes its four values into this new instance through the setters.
      pictureFormat2Copy.copyTo( this, true );
   }


   public PictureFormat()
   {
   }


   public Object clone( boolean fullCopy )
   {
      // A fresh instance starts at all zeros and then receives this instance's four values, so the
      // result holds them whatever fullCopy is.
      PictureFormat pictureFormat = new PictureFormat();
      copyTo( pictureFormat, fullCopy );
      return pictureFormat;
   }


   /**
    * fullCopy makes no difference here because the fields are plain ints.
    */
   public void copyTo( Object obj2Copy, boolean fullCopy )
   {
      if( obj2Copy == null )
         throw new NullPointerException();

      // Any IPictureFormat implementation is accepted as a target, not only this class, since the
      // values are written through interface setters.
      if( !( obj2Copy instanceof IPictureFormat ) )
         throw new ClassCastException();

      IPictureFormat pictureFormat = (IPictureFormat)obj2Copy;
      pictureFormat.setLeftCropping( this.leftCropping );
      pictureFormat.setTopCropping( this.topCropping );
      pictureFormat.setRightCropping( this.rightCropping );
      pictureFormat.setBottomCropping( this.bottomCropping );
   }


   public Object createMember( String elementName, Attributes attributes2, XMLSerializationContext xMLSerializationContext3, Map map4, boolean[] readForward5 )
   {
      return null;
   }


   public void endElement( String elementName, Map map2 )
   {
   }


   public int getBottomCropping()
   {
      return this.bottomCropping;
   }


   public int getLeftCropping()
   {
      return this.leftCropping;
   }


   public int getRightCropping()
   {
      return this.rightCropping;
   }


   public int getTopCropping()
   {
      return this.topCropping;
   }


   /**
    * Returns true only when the other object is an IPictureFormat with the same four values; for
    * example left 10, top 0, right 0, bottom 5 matches only another format holding exactly 10, 0,
    * 0, 5. Null or another type gives false rather than an exception.
    */
   public boolean hasContent( Object obj2Compare )
   {
      if( obj2Compare == null )
         return false;

      if( !( obj2Compare instanceof IPictureFormat ) )
         return false;

      IPictureFormat objPicFormat = (IPictureFormat)obj2Compare;

      if( this.leftCropping != objPicFormat.getLeftCropping() )
         return false;

      if( this.topCropping != objPicFormat.getTopCropping() )
         return false;

      if( this.rightCropping != objPicFormat.getRightCropping() )
         return false;

      if( this.bottomCropping != objPicFormat.getBottomCropping() )
         return false;

      return true;
   }


   public void readElement( String elementName, String elementText, Attributes attributes2, Map map3 )
   {
      // Unrecognized element names are ignored, leaving every field at its current value; each
      // matched text is parsed by XMLConverter.getInt.
      if( elementName.equals( "LeftCropping" ) )
      {
         this.leftCropping = XMLConverter.getInt( elementText );
      }
      else if( elementName.equals( "TopCropping" ) )
      {
         this.topCropping = XMLConverter.getInt( elementText );
      }
      else if( elementName.equals( "RightCropping" ) )
      {
         this.rightCropping = XMLConverter.getInt( elementText );
      }
      else if( elementName.equals( "BottomCropping" ) )
      {
         this.bottomCropping = XMLConverter.getInt( elementText );
      }
   }


   public void save( XMLWriter xMLWriter1, XMLSerializationContext xMLSerializationContext2 ) throws IOException
   {
      xMLWriter1.writeStartElement( "PriteRio.PictureFormat", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( this.getClass().getName() ) ) );
      saveContents( xMLWriter1, xMLSerializationContext2 );
      xMLWriter1.writeEndElement( "PriteRio.PictureFormat" );
   }


   public void save( XMLWriter xMLWriter1, String pictureFormat2Save, XMLSerializationContext xMLSerializationContext3 ) throws IOException
   {
      xMLWriter1.writeStartObjectElement( pictureFormat2Save, "2", this, xMLSerializationContext3 );
      saveContents( xMLWriter1, xMLSerializationContext3 );
      xMLWriter1.writeEndElement( pictureFormat2Save );
   }


   public void saveContents( XMLWriter xMLWriter1, XMLSerializationContext xMLSerializationContext2 ) throws IOException
   {
      // The element names written here are the same ones the branches in readElement match, so
      // each value reads back into the field it came from.
      xMLWriter1.writeIntElement( "LeftCropping", this.leftCropping, null );
      xMLWriter1.writeIntElement( "TopCropping", this.topCropping, null );
      xMLWriter1.writeIntElement( "RightCropping", this.rightCropping, null );
      xMLWriter1.writeIntElement( "BottomCropping", this.bottomCropping, null );
   }


   /**
    * No range check is made; any int, including a negative one, is stored as given, and the same
    * holds for the other three setters.
    */
   public void setBottomCropping( int newBottomCropping )
   {
      this.bottomCropping = newBottomCropping;
   }


   public void setLeftCropping( int newLeftCropping )
   {
      this.leftCropping = newLeftCropping;
   }


   public void setRightCropping( int newRightCropping )
   {
      this.rightCropping = newRightCropping;
   }


   public void setTopCropping( int newTopCropping )
   {
      this.topCropping = newTopCropping;
   }


   /**
    * Answers the IXMLSerializationOptions query with a constant true.
    */
   public boolean skipWritingIdenticalObject()
   {
      return true;
   }


   public void startElement( String elementName, Map map2, Attributes attributes3 )
   {
   }
}

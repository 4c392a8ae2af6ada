/*
 * Stores the multiple-column layout settings of a detail area on top of the base AreaFormat: two
 * on/off flags, a detail width and height, horizontal and vertical gaps, and a print direction.
 * Each setter passes its assignment through controllableMixin.makeChange. clone and the copying
 * constructor fill a target through copyTo, and hasContent compares against another format. The
 * same tag-name constants drive both directions of XML persistence: readElement matches incoming
 * element names against them, and saveContents writes one element per field after the base
 * contents.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DetailAreaFormat extends AreaFormat implements IDetailAreaFormat, IXMLSerializable, IClone {

   /**
    * Defaults: both flags are false, the sizes and gaps are 0, and the direction is
    * downThenAcross. A new instance that has no setters called writes exactly these values from
    * saveContents.
    */
   private boolean enableMultipleColumnFormatting = false;
   
   private boolean enableFormatGroupWithMultipleColumn = false;
   
   private int detailWidth = 0;
   
   /**
    * Unlike the other settings, detailHeight has no IDetailAreaFormat accessor. It is reached only
    * through the package-level getter and setter, so copyTo and hasContent handle it only when the
    * other side is a concrete DetailAreaFormat.
    */
   private int detailHeight = 0;

   private int horizontalGap = 0;
   
   private int verticalGap = 0;
   
   private DetailPrintDirection detailPrintDirection = DetailPrintDirection.downThenAcross;
   
   


   public DetailAreaFormat( IDetailAreaFormat areaFormat )
   {
      // The source's own copyTo decides what is copied into this new object. When the source is a
      // DetailAreaFormat, its copyTo also sees this object as a DetailAreaFormat and sets
      // detailHeight. A null argument raises NullPointerException.
      areaFormat.copyTo(this,true /* is deep */ );
   }
   
   public DetailAreaFormat( )
   {
   }

   /**
    * @see com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
    */
   public Object clone( boolean deep )
   {
      // Starts from a default instance. copyTo then overwrites every field, so the result carries
      // this object's values, deep or not as requested.
      DetailAreaFormat newDetailAreaFormat = new DetailAreaFormat();
      copyTo(newDetailAreaFormat,deep);
      return newDetailAreaFormat;
   }

   /**
    * @see com.dranetor.sdk.occa.report.lib.IClone#copyTo(Object, boolean)
    */
   public void copyTo( Object clone, boolean deep )
   {
      // The base fields are copied before the type check. A target that is not an
      // IDetailAreaFormat has already received them by the time the ClassCastException is thrown.
      super.copyTo(clone,deep);
      if ( !( clone instanceof IDetailAreaFormat ) )
      {
         throw new ClassCastException();
      }

      IDetailAreaFormat newDetailAreaFormat = (IDetailAreaFormat)clone;
      newDetailAreaFormat.setEnableMultipleColumnFormatting(
         enableMultipleColumnFormatting );
      newDetailAreaFormat.setEnableFormatGroupWithMultipleColumn(
         enableFormatGroupWithMultipleColumn);
      newDetailAreaFormat.setDetailWidth( detailWidth );
      newDetailAreaFormat.setHorizontalGap( horizontalGap );
      newDetailAreaFormat.setVerticalGap( verticalGap );
      newDetailAreaFormat.setDetailPrintDirection( detailPrintDirection );

      // detailHeight goes through the package-level setter only for a concrete DetailAreaFormat
      // target. Any other IDetailAreaFormat implementation keeps its own height.
      if (newDetailAreaFormat instanceof DetailAreaFormat)
      {
         ((DetailAreaFormat)newDetailAreaFormat).setDetailHeight(detailHeight);
      }
   }

   /**
    * @see com.dranetor.sdk.occa.report.lib.IClone#hasContent(Object)
    */
   public boolean hasContent( Object original )
   {
      // Returns true only when every compared value matches. A null original or one that is not an
      // IDetailAreaFormat gives false straight away.
      if ( original == null)
      {
           return false;
      }
      
      if ( !(original instanceof IDetailAreaFormat) )
      {
            return false;
      }

      IDetailAreaFormat originalDetailAreaFormat = (IDetailAreaFormat)original;

      // The base-class fields must match before the detail-specific ones are checked.
      if ( super.hasContent(originalDetailAreaFormat) == false )
      {
            return false;
      }

      if ( enableMultipleColumnFormatting
            != originalDetailAreaFormat.getEnableMultipleColumnFormatting() )
      {
            return false;
      }
      if (enableFormatGroupWithMultipleColumn
               != originalDetailAreaFormat.getEnableFormatGroupWithMultipleColumn() )
      {
        return false;
      }
      if ( detailWidth != originalDetailAreaFormat.getDetailWidth() )
      {
            return false;
      }
      // For an original that is another IDetailAreaFormat implementation, height is skipped. For
      // example, two formats that differ only in height still return true in that case.
      if (originalDetailAreaFormat instanceof DetailAreaFormat)
      {
         if ( detailHeight != ((DetailAreaFormat)originalDetailAreaFormat).getDetailHeight() )
         {
            return false;
         }
      }
      if ( horizontalGap != originalDetailAreaFormat.getHorizontalGap() )
      {
            return false;
      }
      if ( verticalGap != originalDetailAreaFormat.getVerticalGap() )
      {
            return false;
      }
      // Reference comparison is enough here because the DetailPrintDirection constructor is
      // private and from_int and from_string hand back the two shared constants.
      if ( detailPrintDirection != originalDetailAreaFormat.getDetailPrintDirection() )
      {
            return false;
      }
      return true;
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#getEnableMultipleColumnFormatting
    */
   public boolean getEnableMultipleColumnFormatting()
   {
      return enableMultipleColumnFormatting;
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#setEnableMultipleColumnFormatting
    */
   public void setEnableMultipleColumnFormatting( final boolean value )
   {
      // The field changes only when makeChange invokes this IChange's run. The final parameter is
      // captured by the anonymous class. Every setter below follows the same pattern.
      controllableMixin.makeChange( new IChange() {
          public void run()
          {
              enableMultipleColumnFormatting = value;
          }
       });
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#getEnableFormatGroupWithMultipleColumn
    */
   public boolean getEnableFormatGroupWithMultipleColumn()
   {
      return enableFormatGroupWithMultipleColumn;
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#setEnableFormatGroupWithMultipleColumn
    */
   public void setEnableFormatGroupWithMultipleColumn( final boolean value )
   {
      controllableMixin.makeChange( new IChange() {
          public void run()
          {
              enableFormatGroupWithMultipleColumn = value;
          }
       });
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#getDetailWidth
    */
   public int getDetailWidth()
   {
      return detailWidth;
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#setDetailWidth
    */
   public void setDetailWidth( final int value )
   {
      controllableMixin.makeChange( new IChange() {
          public void run()
          {
              detailWidth = value;
          }
       });
   }

   /**
    * Package-private, so code outside this package cannot read or set the height through this
    * class.
    */
   int getDetailHeight()
   {
     return detailHeight;
   }
   void setDetailHeight( final int value )
   {
      controllableMixin.makeChange( new IChange() {
          public void run()
          {
              detailHeight = value;
          }
       });
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#getHorizontalGap
    */
   public int getHorizontalGap()
   {
      return horizontalGap;
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#setHorizontalGap
    */
   public void setHorizontalGap( final int value )
   {
      controllableMixin.makeChange( new IChange() {
          public void run()
          {
              horizontalGap = value;
          }
       });
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#getVerticalGap
    */
   public int getVerticalGap()
   {
      return verticalGap;
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#setVerticalGap
    */
   public void setVerticalGap( final int value )
   {
      controllableMixin.makeChange( new IChange() {
          public void run()
          {
              verticalGap = value;
          }
       });
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#getDetailPrintDirection
    */
   public DetailPrintDirection getDetailPrintDirection()
   {
      return detailPrintDirection;
   }

   /**
    * @see com.dranetor.sdk.occa.report.definition.IDetailAreaFormat#setDetailPrintDirection
    */
   public void setDetailPrintDirection( final DetailPrintDirection value )
   {
      controllableMixin.makeChange( new IChange() {
          public void run()
          {
              detailPrintDirection = value;
          }
       });
   }

   /**
    * @see com.dranetor.xml.serialization.IXMLSerializable#createMember(String,Attributes,XMLSerializationContext,Map,boolean[])
    */
   public Object createMember( String localName, Attributes atts,
         XMLSerializationContext context, Map map, boolean[] record_obj )
   {
      // No child objects of its own are created; every member element is handled by the base
      // class.
      return super.createMember(localName,atts,context,map,record_obj);
   }

   /**
    * @see com.dranetor.xml.serialization.IXMLSerializable#endElement(String,Map)
    */
   public void endElement( String name, Map map )
   {}

   /**
    * @see com.dranetor.xml.serialization.IXMLSerializable#readElement(String,String,Attributes,Map)
    */
   public void readElement( String name, String text, Attributes atts,
         Map map )
   {
      // The base class sees every element first. Names matching none of the keys below leave these
      // fields unchanged, so base-class elements pass through harmlessly.
      super.readElement(name,text,atts,map);

      if ( name.equals(enableMultipleColumnFormattingKey) )
      {
         enableMultipleColumnFormatting = XMLConverter.getBooleanValue(text);
      }
      else if ( name.equals(enableFormatGroupWithMultipleColumnKey) )
      {
         enableFormatGroupWithMultipleColumn = XMLConverter.getBooleanValue(text);
      }
      else if ( name.equals(detailWidthKey) )
      {
         // For example, an element named DetailWidth with text 120 sets detailWidth to 120.
         detailWidth = XMLConverter.getInt(text);
      }
      else if ( name.equals(detailHeightKey) )
      {
         detailHeight = XMLConverter.getInt(text);
      }
      else if ( name.equals(horizontalGapKey) )
      {
         horizontalGap = XMLConverter.getInt(text);
      }
      else if ( name.equals(verticalGapKey) )
      {
         verticalGap = XMLConverter.getInt(text);
      }
      else if ( name.equals(detailPrintDirectionKey) )
      {
         // Only the texts AcrossThenDown and DownThenAcross are accepted. Any other text makes
         // from_string throw IndexOutOfBoundsException, which aborts reading this element.
         detailPrintDirection = DetailPrintDirection.from_string(text);
      }
   }

   /**
    * @see com.dranetor.xml.serialization.IXMLSerializable#save(XMLWriter,XMLSerializationContext)
    */
   public void save( XMLWriter writer, XMLSerializationContext context )
         throws IOException
   {
      // The element name comes from the runtime class, so a subclass instance is written under its
      // own class-derived name.
      String className = XMLConverter.getXMLFromClassName(this.getClass().getName());

      writer.writeStartElement(className,XMLSerializationHelper.getHeaderAttributes(className));
      saveContents(writer,context);
      writer.writeEndElement(className);
   }

   /**
    * @see com.dranetor.xml.serialization.IXMLSerializable#save(XMLWriter,String,XMLSerializationContext)
    */
   public void save( XMLWriter writer, String elementName,
         XMLSerializationContext context ) throws IOException
   {
      // The second argument is passed as the literal "2".
      writer.writeStartObjectElement(elementName,
         "2",
         this, context);
      saveContents(writer,context);
      writer.writeEndElement(elementName);
   }

   /**
    * @see com.dranetor.xml.serialization.IXMLSerializable#saveContents(XMLWriter,XMLSerializationContext)
    */
   public void saveContents( XMLWriter writer, XMLSerializationContext context )
         throws IOException
   {
      // The base contents come first. The write order of the fields below does not matter for
      // reading, because readElement dispatches on element name rather than position.
      super.saveContents(writer,context);

      writer.writeBooleanElement(enableFormatGroupWithMultipleColumnKey,
            enableFormatGroupWithMultipleColumn, null);
      writer.writeBooleanElement(enableMultipleColumnFormattingKey,
            enableMultipleColumnFormatting, null);

      writer.writeIntElement(detailWidthKey, detailWidth, null);
      writer.writeIntElement(detailHeightKey, detailHeight, null);
      writer.writeIntElement(horizontalGapKey, horizontalGap, null);
      writer.writeIntElement(verticalGapKey, verticalGap, null);
      // The direction is read back through DetailPrintDirection.from_string in readElement.
      writer.writeEnumElement(detailPrintDirectionKey,
            detailPrintDirection, null);
   }

   /**
    * @see com.dranetor.xml.serialization.IXMLSerializable#startElement(String,Map,Attributes)
    */
   public void startElement( String name, Map map, Attributes atts )
   {}

   // Tag name constants
   private static final String enableMultipleColumnFormattingKey = "EnableMultipleColumnFormatting";
   /**
    * These names are shared by readElement and saveContents. Changing one changes the persisted
    * tag, and previously saved documents would no longer populate that field.
    */
   private static final String enableFormatGroupWithMultipleColumnKey =
      "EnableFormatGroupWithMultipleColumn";
   private static final String detailWidthKey = "DetailWidth";
   private static final String detailHeightKey = "DetailHeight";
   private static final String horizontalGapKey = "HorizontalGap";
   private static final String verticalGapKey = "VerticalGap";
   private static final String detailPrintDirectionKey = "DetailPrintDirection";


}

/*
 * Models a box drawing object that adds corner ellipse sizes and an always-close-border flag to
 * DrawingObject. Its fill color and line style live in the border returned by getBorder. Copying,
 * comparison, reading and saving each handle the superclass part first and then the three own
 * fields. getBorderMargins turns the border's drop-shadow flag into margins.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.ColorConverter;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class BoxObject extends DrawingObject implements IBoxObject, IClone
{
   /**
    * Zero by default and stored as given; the setters do no range check.
    */
   private int cornerEllipseHeight;
   private int cornerEllipseWidth;
   private boolean alwaysCloseBorder;

   /**
    * Runs the default constructor first so the kind and defaults are set, then has the source
    * deep-copy into this.
    */
   public BoxObject( IBoxObject boxObject )
   {
      this();
      boxObject.copyTo( this, true );
   }

   public BoxObject()
   {
      this.cornerEllipseHeight = 0;
      this.cornerEllipseWidth = 0;
      this.alwaysCloseBorder = true;
      // Marks this drawing object as a box; clone relies on the default constructor doing this.
      this.setKind( ReportObjectKind.box );
   }

   public Object clone( boolean deepCopy )
   {
      BoxObject boxObject = new BoxObject();
      this.copyTo( boxObject, deepCopy );
      return boxObject;
   }


   /**
    * The superclass part is copied before the type check. A destination that is not an IBoxObject
    * therefore already has those fields changed when ClassCastException is thrown.
    */
   public void copyTo( Object destination, boolean deepCopy )
   {
      super.copyTo( destination, deepCopy );
      if ( !( destination instanceof IBoxObject ) )
      {
         throw new ClassCastException();
      }
      else
      {
         IBoxObject boxObject = (IBoxObject)destination;
         boxObject.setCornerEllipseHeight( this.cornerEllipseHeight );
         boxObject.setCornerEllipseWidth( this.cornerEllipseWidth );
         boxObject.setAlwaysCloseBorder( this.alwaysCloseBorder );
      }
   }


   /**
    * Has no member elements of its own; every child element goes to DrawingObject.
    */
   public Object createMember( String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] createdFlags )
   {
      return super.createMember( elementName, attributes, context, map, createdFlags );
   }


   public void endElement( String elementName, Map map )
   {
   }


   public int getCornerEllipseHeight()
   {
      return this.cornerEllipseHeight;
   }


   public int getCornerEllipseWidth()
   {
      return this.cornerEllipseWidth;
   }


   /**
    * The fill color is the border's background color, so changing one changes the other.
    */
   public Color getFillColor()
   {
      return ColorConverter.toColor( this.getBorder().getBackgroundColorValue() );
   }

   public int getFillColorValue()
   {
      return this.getBorder().getBackgroundColorValue();
   }

   /**
    * Reads only the left edge. After setLineStyle all four edges agree, but edges set one by one
    * through the border may differ.
    */
   public LineStyle getLineStyle()
   {
      return this.getBorder().getLeftLineStyle();
   }

   /**
    * @return the alwaysCloseBorder
    */
   public boolean getAlwaysCloseBorder()
   {
      return this.alwaysCloseBorder;
   }


   /**
    * True only when the superclass part matches and both corner sizes and the close-border flag
    * are equal. For example, two boxes that differ only in a width of 0 versus 40 give false.
    */
   public boolean hasContent( Object other )
   {
      if ( other == null )
      {
         return false;
      }
      else if ( other instanceof IBoxObject == false )
      {
         return false;
      }
      else
      {
         IBoxObject boxObject = (IBoxObject)other;
         return !super.hasContent( boxObject ) ? false : ( this.cornerEllipseHeight != boxObject.getCornerEllipseHeight() ) ? false : ( this.cornerEllipseWidth != boxObject.getCornerEllipseWidth() ) ? false : this.alwaysCloseBorder == boxObject.getAlwaysCloseBorder();
      }
   }


   public void readElement( String elementName, String value, Attributes attributes, Map map )
   {
      // The superclass sees every element first, and then the three own names are checked.
      super.readElement( elementName, value, attributes, map );
      if ( elementName.equals( "CornerEllipseHeight" ) )
      {
         this.cornerEllipseHeight = XMLConverter.getInt( value );
      }
      else if ( elementName.equals( "CornerEllipseWidth" ) )
      {
         this.cornerEllipseWidth = XMLConverter.getInt( value );
      }
      else if ( elementName.equals( "AlwaysCloseBorder" ) )
      {
         this.alwaysCloseBorder = XMLConverter.getBooleanValue( value );
      }
   }


   /**
    * Standalone root form, named "PriteRio.BoxObject", with header attributes from the runtime
    * class name.
    */
   public void save( XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartElement( "PriteRio.BoxObject", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( this.getClass().getName() ) ) );
      this.saveContents( writer, context );
      writer.writeEndElement( "PriteRio.BoxObject" );
   }


   public void save( XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartObjectElement( elementName, "2", this, context );
      this.saveContents( writer, context );
      writer.writeEndElement( elementName );
   }


   /**
    * Superclass elements come first, then the three own fields under the names readElement
    * expects.
    */
   public void saveContents( XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      super.saveContents( writer, context );
      writer.writeIntElement( "CornerEllipseHeight", this.cornerEllipseHeight, (Properties)null );
      writer.writeIntElement( "CornerEllipseWidth", this.cornerEllipseWidth, (Properties)null );
      writer.writeBooleanElement( "AlwaysCloseBorder", this.alwaysCloseBorder, (Properties)null );
   }


   /**
    * Uses the inherited controllableMixin, so corner changes go through the same controller as the
    * rest of the drawing object.
    */
   public void setCornerEllipseHeight( final int height )
   {
      super.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            BoxObject.this.cornerEllipseHeight = height;
         }
      } );
   }


   public void setCornerEllipseWidth( final int width )
   {
      super.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            BoxObject.this.cornerEllipseWidth = width;
         }
      } );
   }


   /**
    * Rejects null, then stores the converted int on the border through setBackgroundColorValue; no
    * IChange is made here.
    */
   public void setFillColor( Color color )
   {
      if ( color == null )
      {
         throw new java.lang.IllegalArgumentException();
      }
      else
      {
         int colorValue = ColorConverter.toInt( color );
         this.getBorder().setBackgroundColorValue( colorValue );
      }
   }

   public void setFillColorValue( int colorValue )
   {
      this.getBorder().setBackgroundColorValue( colorValue );
   }

   /**
    * Applies one style to all four edges, in the order left, right, top, bottom.
    */
   public void setLineStyle( LineStyle lineStyle )
   {
      if ( lineStyle == null )
      {
         throw new java.lang.IllegalArgumentException();
      }
      else
      {
         IBorder border = this.getBorder();
         border.setLeftLineStyle( lineStyle );
         border.setRightLineStyle( lineStyle );
         border.setTopLineStyle( lineStyle );
         border.setBottomLineStyle( lineStyle );
      }
   }

   /**
    * @param alwaysCloseBorder the alwaysCloseBorder to set
    */
   public void setAlwaysCloseBorder( final boolean alwaysCloseBorder )
   {
      super.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            BoxObject.this.alwaysCloseBorder = alwaysCloseBorder;
         }
      } );
   }

   public void startElement( String elementName, Map map, Attributes attributes )
   {
   }
   /**
    *
    * @return Get the border margins related to this object
    */
   @Override
   public BorderMargins getBorderMargins()
   {
      // With a drop shadow, the bottom and right margins are Border.DROPSHADOW_BREADTH (60) and
      // top and left stay 0, giving (0, 0, 60, 60). Without one, all four are 0.
      return  getBorder().getHasDropShadow() ? new BorderMargins( 0, 0, Border.DROPSHADOW_BREADTH, Border.DROPSHADOW_BREADTH ) :
            new BorderMargins( 0, 0, 0, 0 );
   }
}

/*
 * Holds the border settings of a report object: a line style for each of the four edges, a
 * drop-shadow flag, background and border colors kept as ints, a tight-horizontal flag and an
 * optional map of condition formulas. Most setters wrap their assignment in an IChange handed to
 * the shared ControllableMixin, but the two int color setters assign directly. copyTo uses all of
 * these setters, so copies follow the same paths. saveContents writes each field as a named
 * element, readElement maps the same names back, and createMember builds the formula map when its
 * element appears. getConditionFormulas creates the map lazily and passes the controller on to it.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.ColorConverter;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class Border implements IBorder, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable
{
   /**
    * Created in both constructors with this object as owner; the wrapped setters and the lazily
    * created formula map go through it.
    */
   private final ControllableMixin controllableMixin;
   private LineStyle leftLineStyle;
   private LineStyle rightLineStyle;
   private LineStyle topLineStyle;
   private LineStyle bottomLineStyle;
   private boolean hasDropShadow;
   /**
    * Packed color as an int that ColorConverter turns into a Color. It defaults to -1, while
    * borderColorValue defaults to 0.
    */
   private int backgroundColorValue;
   private int borderColorValue;
   private boolean enableTightHorizontal;
   /**
    * Null until it is set, read from XML or requested through getConditionFormulas; copyTo,
    * hasContent and saveContents each handle the null case.
    */
   private BorderConditionFormulas conditionFormulas;
   /**
    * Used by BoxObject.getBorderMargins as the bottom and right margin when the drop shadow is on.
    */
   static public final int DROPSHADOW_BREADTH = 60;

   /**
    * Starts from the same defaults as the no-argument constructor, then has the source copy itself
    * in with a deep copy, so formulas are cloned or copied rather than shared. A null source
    * throws NullPointerException at the copyTo call.
    */
   public Border( IBorder border )
   {
      this.controllableMixin = new ControllableMixin( this );
      this.leftLineStyle = LineStyle.noLine;
      this.rightLineStyle = LineStyle.noLine;
      this.topLineStyle = LineStyle.noLine;
      this.bottomLineStyle = LineStyle.noLine;
      this.hasDropShadow = false;
      this.backgroundColorValue = -1;
      this.borderColorValue = 0;
      this.enableTightHorizontal = false;
      this.conditionFormulas = null;
      border.copyTo( this, true );
   }

   /**
    * Defaults are no line on any edge, no shadow, background -1, border color 0, tight horizontal
    * off and no formula map.
    */
   public Border()
   {
      this.controllableMixin = new ControllableMixin( this );
      this.leftLineStyle = LineStyle.noLine;
      this.rightLineStyle = LineStyle.noLine;
      this.topLineStyle = LineStyle.noLine;
      this.bottomLineStyle = LineStyle.noLine;
      this.hasDropShadow = false;
      this.backgroundColorValue = -1;
      this.borderColorValue = 0;
      this.enableTightHorizontal = false;
      this.conditionFormulas = null;
   }

   /**
    * Builds a default Border and lets copyTo fill it, so clone and copyTo share one set of copy
    * rules.
    */
   public Object clone( boolean deepCopy )
   {
      Border border = new Border();
      this.copyTo( border, deepCopy );
      return border;
   }


   /**
    * Copies each field to any IBorder through its setters. It throws NullPointerException for null
    * and ClassCastException for a non-IBorder destination before touching anything.
    */
   public void copyTo( Object destination, boolean deepCopy )
   {
      if ( destination == null )
      {
         throw new NullPointerException();
      }

      if ( !( destination instanceof IBorder ) )
      {
         throw new ClassCastException();
      }
      else
      {
         IBorder border = (IBorder)destination;
         border.setHasDropShadow( this.hasDropShadow );
         border.setEnableTightHorizontal( this.enableTightHorizontal );
         border.setLeftLineStyle( this.leftLineStyle );
         border.setRightLineStyle( this.rightLineStyle );
         border.setTopLineStyle( this.topLineStyle );
         border.setBottomLineStyle( this.bottomLineStyle );
         border.setBackgroundColorValue( this.backgroundColorValue );
         border.setBorderColorValue( this.borderColorValue );
         // Formulas are copied only when present and deepCopy is set. Otherwise the destination
         // gets the same instance or null, so a shallow copy shares one map between both borders.
         if ( ( this.conditionFormulas != null ) && deepCopy )
         {
            // Calling getConditionFormulas on the destination may first create an empty map there.
            // If CloneUtil allows it, the source formulas are copied into that map; otherwise a
            // clone replaces it.
            if ( CloneUtil.canCopyTo( this.conditionFormulas, border.getConditionFormulas() ) )
            {
               this.conditionFormulas.copyTo( border.getConditionFormulas(), deepCopy );
            }
            else
            {
               border.setConditionFormulas( (BorderConditionFormulas)this.conditionFormulas.clone( deepCopy ) );
            }
         }
         else
         {
            border.setConditionFormulas( this.conditionFormulas );
         }
      }
   }


   /**
    * Handles only the "ConditionFormulas" child element: the object built by ClassFactory becomes
    * the formula map and is also returned. For any other element name, or when the factory returns
    * null, it returns null and leaves the field untouched.
    */
   public Object createMember( String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] createdFlags )
   {
      Object object = null;
      if ( elementName.equals( "ConditionFormulas" ) )
      {
         object = ClassFactory.createObject( attributes, context, createdFlags );
         if ( object != null )
         {
            this.conditionFormulas = (BorderConditionFormulas)object;
         }
      }
      return object;
   }


   public void endElement( String elementName, Map map )
   {
   }


   /**
    * Converts the stored int on each call; no Color object is kept.
    */
   public Color getBackgroundColor()
   {
      return ColorConverter.toColor( this.backgroundColorValue );
   }


   public Color getBorderColor()
   {
      return ColorConverter.toColor( this.borderColorValue );
   }


   public LineStyle getBottomLineStyle()
   {
      return this.bottomLineStyle;
   }


   /**
    * A getter with a side effect: the first call creates an empty map and propagates this border's
    * controller to it, so later changes to the map go through the same controller. Code that must
    * not create the map uses peekConditionFormulas.
    */
   public BorderConditionFormulas getConditionFormulas()
   {
      if ( this.conditionFormulas == null )
      {
         this.conditionFormulas = new BorderConditionFormulas();
         this.controllableMixin.propagateController( this.conditionFormulas );
      }
      return this.conditionFormulas;
   }


   public boolean getEnableTightHorizontal()
   {
      return this.enableTightHorizontal;
   }


   public boolean getHasDropShadow()
   {
      return this.hasDropShadow;
   }


   public LineStyle getLeftLineStyle()
   {
      return this.leftLineStyle;
   }


   public LineStyle getRightLineStyle()
   {
      return this.rightLineStyle;
   }


   public LineStyle getTopLineStyle()
   {
      return this.topLineStyle;
   }


   /**
    * Returns true only when other is an IBorder whose fields all match this one; null or any other
    * type gives false. Line styles are compared with !=, that is by reference. Fields are checked
    * in order, and the first difference returns false.
    */
   public boolean hasContent( Object other )
   {
      if ( other == null )
      {
         return false;
      }
      else if ( other instanceof IBorder == false )
      {
         return false;
      }
      else
      {
         IBorder border = (IBorder)other;
         if ( this.hasDropShadow != border.getHasDropShadow() )
         {
            return false;
         }
         else if ( this.enableTightHorizontal != border.getEnableTightHorizontal() )
         {
            return false;
         }
         else if ( this.leftLineStyle != border.getLeftLineStyle() )
         {
            return false;
         }
         else if ( this.rightLineStyle != border.getRightLineStyle() )
         {
            return false;
         }
         else if ( this.topLineStyle != border.getTopLineStyle() )
         {
            return false;
         }
         else if ( this.bottomLineStyle != border.getBottomLineStyle() )
         {
            return false;
         }
         else if ( this.backgroundColorValue != border.getBackgroundColorValue() )
         {
            return false;
         }
         else if ( this.borderColorValue != border.getBorderColorValue() )
         {
            return false;
         }
         else
         {
            BorderConditionFormulas formulas = null;
            // For a Border the raw field is read, so the comparison does not create a map on the
            // other object. Any other IBorder is asked through getConditionFormulas, which may
            // create one.
            if ( border instanceof Border )
            {
               formulas = ( (Border)border ).peekConditionFormulas(); // Don't force creation of conditionFormulas
            }
            else
            {
               formulas = border.getConditionFormulas();
            }
            // The two maps, either of which may be null, are compared by CloneUtil.hasContent, and
            // its answer becomes the result.
            if ( !CloneUtil.hasContent( this.conditionFormulas, formulas ) )
            {
               return false;
            }
            return true;
         }
      }
   }

   /**
    * Package-private view of the field that, unlike getConditionFormulas, may return null and
    * never creates a map.
    */
   BorderConditionFormulas peekConditionFormulas()
   {
      return this.conditionFormulas;
   }

   /**
    * Maps each simple element written by saveContents back to its field; unlisted names, including
    * "ConditionFormulas", are ignored here. Line styles go through LineStyle.from_string and
    * colors through XMLConverter.getInt, and these assignments bypass the controller.
    */
   public void readElement( String elementName, String value, Attributes attributes, Map map )
   {
      if ( elementName.equals( "LeftLineStyle" ) )
      {
         this.leftLineStyle = LineStyle.from_string( value );
      }
      else if ( elementName.equals( "RightLineStyle" ) )
      {
         this.rightLineStyle = LineStyle.from_string( value );
      }
      else if ( elementName.equals( "TopLineStyle" ) )
      {
         this.topLineStyle = LineStyle.from_string( value );
      }
      else if ( elementName.equals( "BottomLineStyle" ) )
      {
         this.bottomLineStyle = LineStyle.from_string( value );
      }
      else if ( elementName.equals( "HasDropShadow" ) )
      {
         this.hasDropShadow = XMLConverter.getBooleanValue( value );
      }
      else if ( elementName.equals( "BackColor" ) )
      {
         this.backgroundColorValue = XMLConverter.getInt( value );
      }
      else if ( elementName.equals( "BorderColor" ) )
      {
         this.borderColorValue = XMLConverter.getInt( value );
      }
      else if ( elementName.equals( "TightHorizontal" ) )
      {
         this.enableTightHorizontal = XMLConverter.getBooleanValue( value );
      }
   }


   /**
    * Writes this border as a standalone root element named "PriteRio.Border". Its header
    * attributes come from the runtime class name, so a subclass gets its own class in the header.
    */
   public void save( XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartElement( "PriteRio.Border", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( this.getClass().getName() ) ) );
      this.saveContents( writer, context );
      writer.writeEndElement( "PriteRio.Border" );
   }


   /**
    * Writes this border nested under the caller's element name; the body is the same as in the
    * standalone form.
    */
   public void save( XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartObjectElement( elementName, "2", this, context );
      this.saveContents( writer, context );
      writer.writeEndElement( elementName );
   }


   /**
    * The element names here match those readElement accepts. Colors are written as raw ints, so
    * the -1 default survives a round trip.
    */
   public void saveContents( XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      writer.writeEnumElement( "LeftLineStyle", this.leftLineStyle, (Properties)null );
      writer.writeEnumElement( "RightLineStyle", this.rightLineStyle, (Properties)null );
      writer.writeEnumElement( "TopLineStyle", this.topLineStyle, (Properties)null );
      writer.writeEnumElement( "BottomLineStyle", this.bottomLineStyle, (Properties)null );
      writer.writeBooleanElement( "HasDropShadow", this.hasDropShadow, (Properties)null );
      writer.writeIntElement( "BackColor", this.backgroundColorValue, (Properties)null );
      writer.writeIntElement( "BorderColor", this.borderColorValue, (Properties)null );
      writer.writeBooleanElement( "TightHorizontal", this.enableTightHorizontal, (Properties)null );
      // The formula map is passed only when it exists and holds at least one entry; an empty or
      // absent map is passed as null.
      writer.writeObjectElement( ( this.conditionFormulas != null ) && ( this.conditionFormulas.count() > 0 ) ? this.conditionFormulas : null, "ConditionFormulas", context );
   }


   /**
    * Rejects null before anything changes, then stores the converted int inside an IChange run
    * through the mixin.
    */
   public void setBackgroundColor( final Color color )
   {
      if ( color == null )
      {
         throw new java.lang.IllegalArgumentException();
      }

      this.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            Border.this.backgroundColorValue = ColorConverter.toInt( color );
         }
      } );
   }



   public void setBorderColor( final Color color )
   {
      if ( color == null )
      {
         throw new java.lang.IllegalArgumentException();
      }


      this.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            Border.this.borderColorValue = ColorConverter.toInt( color );
         }
      } );
   }


   /**
    * Each of the four edge setters rejects null with IllegalArgumentException before creating the
    * change, so none of them sets a line-style field to null.
    */
   public void setBottomLineStyle( final LineStyle lineStyle )
   {
      if ( lineStyle == null )
      {
         throw new java.lang.IllegalArgumentException();
      }
      this.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            Border.this.bottomLineStyle = lineStyle;
         }
      } );
   }


   /**
    * Accepts null, which clears the map. Unlike getConditionFormulas, it does not propagate the
    * controller to the new map.
    */
   public void setConditionFormulas( final BorderConditionFormulas formulas )
   {
      this.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            Border.this.conditionFormulas = formulas;
         }
      } );
   }


   /**
    * Takes either boolean value; as with the other wrapped setters, the assignment runs inside an
    * IChange.
    */
   public void setEnableTightHorizontal( final boolean enable )
   {
      this.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            Border.this.enableTightHorizontal = enable;
         }
      } );
   }


   public void setHasDropShadow( final boolean hasShadow )
   {
      this.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            Border.this.hasDropShadow = hasShadow;
         }
      } );
   }


   public void setLeftLineStyle( final LineStyle lineStyle )
   {
      if ( lineStyle == null )
      {
         throw new java.lang.IllegalArgumentException();
      }
      this.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            Border.this.leftLineStyle = lineStyle;
         }
      } );
   }


   public void setRightLineStyle( final LineStyle lineStyle )
   {
      if ( lineStyle == null )
      {
         throw new java.lang.IllegalArgumentException();
      }
      this.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            Border.this.rightLineStyle = lineStyle;
         }
      } );
   }


   public void setTopLineStyle( final LineStyle lineStyle )
   {
      if ( lineStyle == null )
      {
         throw new java.lang.IllegalArgumentException();
      }
      this.controllableMixin.makeChange( new IChange()
      {
         public void run()
         {
            Border.this.topLineStyle = lineStyle;
         }
      } );
   }


   /**
    * Returns a fixed true for the serializer's option interface.
    */
   public boolean skipWritingIdenticalObject()
   {
      return true;
   }


   public void startElement( String elementName, Map map, Attributes attributes )
   {
   }

   /**
    * Raw int accessors used by copyTo, hasContent and BoxObject, with no conversion to Color.
    */
   public int getBackgroundColorValue()
   {
      return this.backgroundColorValue;
   }

   public int getBorderColorValue()
   {
      return this.borderColorValue;
   }

   /**
    * Assigns directly, without makeChange and without any range check; copyTo reaches the field
    * through this path.
    */
   public void setBackgroundColorValue( int colorValue )
   {
      this.backgroundColorValue = colorValue;
   }

   public void setBorderColorValue( int colorValue )
   {
      this.borderColorValue = colorValue;
   }

   public ControllableMixin getControllableMixin()
   {
      return this.controllableMixin;
   }

   /**
    * isDirectlyControllable returns false, so with assertions enabled any call throws
    * AssertionError; without them the method does nothing.
    */
   public void doControllerModification( Object modification )
   {
      assert isDirectlyControllable();
   }

   public boolean isDirectlyControllable()
   {
      return false;
   }

   /**
    * The visitor's return value replaces the formula reference, so a visitor can swap or clear the
    * map.
    */
   public void enumerateMembers( IMemberVisitor visitor )
   {
      this.conditionFormulas = visitor.visit( this.conditionFormulas, true );
   }
}

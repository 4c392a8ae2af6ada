/*
 * Holds the string formatting settings of a report field and moves them between instances and XML.
 * The settings are character spacing, a line limit, text format, reading order, an
 * indent-and-spacing object and a set of condition formulas. Setters route each assignment through
 * the shared ControllableMixin's makeChange, while XML reading assigns fields directly. The two
 * child objects are created on first get or by createMember while parsing, and copyTo either
 * copies into them in place or replaces them with clones. saveContents writes elements in a fixed
 * order, and readElement and createMember pick them up by name.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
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

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class StringFieldFormat
   implements IStringFieldFormat, IClone, IXMLSerializable,
      IXMLSerializationOptions, IControllable
{
   public StringFieldFormat()
   {
   }

   /**
    * Copy constructor: the original deep-copies itself into this new instance through its own
    * copyTo, so each value passes this object's setters. A null original throws
    * NullPointerException.
    */
   public StringFieldFormat(IStringFieldFormat originalStringFieldFormat)
   {
      originalStringFieldFormat.copyTo(this, true);
   }

   /**
    * Builds an empty instance and fills it by copyTo, so bDeep decides whether the two child
    * objects are shared or duplicated.
    */
   public Object clone(boolean bDeep)
   {
      StringFieldFormat stringFieldFormat = new StringFieldFormat();
      copyTo( stringFieldFormat, bDeep );
      return stringFieldFormat;
   }

   /**
    * The target need only implement IStringFieldFormat, not be a StringFieldFormat. A null target
    * throws NullPointerException and any other type throws ClassCastException, both before
    * anything is written.
    */
   public void copyTo(Object obj, boolean bDeep)
   {
      if ( obj == null )
      {
         throw new NullPointerException();
      }
      if ( ! ( obj instanceof IStringFieldFormat ) )
      {
         throw new ClassCastException();
      }
      IStringFieldFormat stringFieldFormatCopy = (IStringFieldFormat) obj;
      // Scalars go through the target's setters, so the target's own checks and makeChange apply
      // to each value.
      stringFieldFormatCopy.setCharacterSpacing( m_characterSpacing );
      stringFieldFormatCopy.setMaxNumberOfLines( m_maxNumberOfLines );
      stringFieldFormatCopy.setTextFormat( m_textFormat );
      stringFieldFormatCopy.setReadingOrder( m_readingOrder );

      // For a deep copy of a present child, values go into the target's own child when
      // CloneUtil.canCopyTo allows, and getIndentAndSpacingFormat creates that child on demand;
      // otherwise the target gets a clone. A shallow copy or a null source hands over the same
      // reference or null, so with bDeep false both objects share one indent object.
      if ( m_indentAndSpacingFormat != null && bDeep )
      {
         if ( CloneUtil.canCopyTo( m_indentAndSpacingFormat,
            stringFieldFormatCopy.getIndentAndSpacingFormat() ) )
         {
            m_indentAndSpacingFormat.copyTo(
               stringFieldFormatCopy.getIndentAndSpacingFormat(), bDeep );
         }
         else
         {
            stringFieldFormatCopy.setIndentAndSpacingFormat(
               (IIndentAndSpacingFormat)m_indentAndSpacingFormat.clone( bDeep ) );
         }
      }
      else
      {
         stringFieldFormatCopy.setIndentAndSpacingFormat(
            m_indentAndSpacingFormat );
      }
      // Same three-way choice as for the indent object, applied to the condition formulas.
      if ( m_conditionFormulas != null && bDeep )
      {
         if ( CloneUtil.canCopyTo( m_conditionFormulas,
            stringFieldFormatCopy.getConditionFormulas() ) )
         {
            m_conditionFormulas.copyTo(
               stringFieldFormatCopy.getConditionFormulas(), bDeep );
         }
         else
         {
            stringFieldFormatCopy.setConditionFormulas(
               (StringFieldFormatConditionFormulas)m_conditionFormulas.clone(
               bDeep ) );
         }
      }
      else
      {
         stringFieldFormatCopy.setConditionFormulas( m_conditionFormulas );
      }
   }

   /**
    * @hidden
    */
   public void enumerateMembers(IMemberVisitor v)
   {
      // Each child is replaced by whatever the visitor returns, so a visitor can swap or clear
      // either reference.
      m_conditionFormulas =
         v.visit(m_conditionFormulas, true);
      m_indentAndSpacingFormat =
         v.visit(m_indentAndSpacingFormat, true);
   }

   /**
    * @hidden
    */
   public Object createMember(String name,
                              Attributes attributes,
                              XMLSerializationContext context,
                              Map mapOfObjectsSeen,
                              boolean[] newlyCreated)
   {
      // The object is created from the element's attributes and returned so the parser can fill
      // it. Only the two known names are stored, and a null result leaves the current child in
      // place.
      Object obj = ClassFactory.createObject( attributes,
         context, newlyCreated );

      if ( name.equals( "IndentAndSpacingFormat" ) )
      {
         if ( obj != null )
         {
            m_indentAndSpacingFormat = (IIndentAndSpacingFormat)obj;
         }
      }
      if ( name.equals( "ConditionFormulas" ) )
      {
         if ( obj != null )
         {
            m_conditionFormulas = (StringFieldFormatConditionFormulas)obj;
         }
      }

      return obj;
   }

   /**
    * @hidden
    */
   public void endElement(String name, Map mapOfObjectsSeen)
   {
   }

   public int getCharacterSpacing()
   {
      return m_characterSpacing;
   }

   /**
    * Word wrap is not kept: this always answers false, and setEnableWordWrap discards its
    * argument.
    */
   public boolean getEnableWordWrap()
   {
      return false;
   }

   /**
    * Lazily creates a default child on first access and passes it to the mixin's
    * propagateController, so callers never get null. This creation does not go through makeChange.
    */
   public IIndentAndSpacingFormat getIndentAndSpacingFormat()
   {
      if ( m_indentAndSpacingFormat == null )
      {
         m_indentAndSpacingFormat = new IndentAndSpacingFormat();
         m_controlMixin.propagateController( m_indentAndSpacingFormat );
      }
      return m_indentAndSpacingFormat;
   }

   public int getMaxNumberOfLines()
   {
      return m_maxNumberOfLines;
   }

   public TextFormat getTextFormat()
   {
      return m_textFormat;
   }

   public ReadingOrder getReadingOrder()
   {
      return m_readingOrder;
   }

   /**
    * Compares field by field and answers false at the first difference, for null, or for an
    * argument that is not an IStringFieldFormat.
    */
   public boolean hasContent(Object obj)
   {
      if ( obj == null )
      {
         return false;
      }

      if ( !( obj instanceof IStringFieldFormat ) )
      {
         return false;
      }

      IStringFieldFormat objStringFieldFormat = (IStringFieldFormat)obj;
      if ( m_characterSpacing != objStringFieldFormat.getCharacterSpacing() )
      {
         return false;
      }
      if ( m_maxNumberOfLines != objStringFieldFormat.getMaxNumberOfLines() )
      {
         return false;
      }
      if ( m_textFormat != objStringFieldFormat.getTextFormat() )
      {
         return false;
      }
      if ( m_readingOrder != objStringFieldFormat.getReadingOrder() )
      {
         return false;
      }
      // Calling getIndentAndSpacingFormat on both sides creates a default child where one is
      // missing. A missing child therefore compares as a default one, and this check can modify
      // both objects.
      if ( !CloneUtil.hasContent( getIndentAndSpacingFormat(),
         objStringFieldFormat.getIndentAndSpacingFormat() ) )
      {
         return false;
      }

      // For another StringFieldFormat the raw field is peeked, so comparing does not create
      // formulas on it; other implementations are asked through getConditionFormulas.
      StringFieldFormatConditionFormulas othersFormulas = null;
      if ( objStringFieldFormat instanceof StringFieldFormat )
      {
         othersFormulas = ( (StringFieldFormat) objStringFieldFormat ).peekConditionFormulas();
      }
      else
      {
         othersFormulas = objStringFieldFormat.getConditionFormulas();
      }

      if ( !CloneUtil.hasContent( m_conditionFormulas, othersFormulas ) )
      {
         return false;
      }

      return true;
   }

   /**
    * Package-private read of the field without the lazy creation in getConditionFormulas; it may
    * return null.
    */
   StringFieldFormatConditionFormulas peekConditionFormulas()
   {
      return m_conditionFormulas;
   }

   /**
    * @hidden
    */
   public void readElement(String name,
                           String value,
                           Attributes attributes,
                           Map mapOfObjectsSeen)
   {
      // Assigns fields directly, skipping the setters' negative and null checks and makeChange.
      // Unknown names, including EnableWordWrap, are ignored.
      if ( name.equals( "CharacterSpacing" ) )
      {
         m_characterSpacing = XMLConverter.getInt( value );
      }
      else if ( name.equals( "MaxNumberOfLines" ) )
      {
         m_maxNumberOfLines = XMLConverter.getInt( value );
      }
      else if ( name.equals( "TextFormat" ) )
      {
         m_textFormat = TextFormat.from_string( value );
      }
      else if ( name.equals( "ReadingOrder" ) )
      {
         m_readingOrder = ReadingOrder.from_string( value );
      }
   }

   /**
    * @hidden
    */
   public void save(XMLWriter writer, XMLSerializationContext context)
      throws IOException
   {
      // Top-level form: the root element is CLASS_NAME, with header attributes derived from the
      // runtime class name, so a subclass writes its own class.
      writer.writeStartElement( CLASS_NAME,
         XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
      saveContents( writer, context );
      writer.writeEndElement( CLASS_NAME );
   }

   /**
    * @hidden
    */
   public void save(XMLWriter writer, String childName, XMLSerializationContext context)
      throws IOException
   {
      // Child form: the element takes the caller's name, and writeStartObjectElement also receives
      // this object and the context.
      writer.writeStartObjectElement( childName, "2", this, context );
      saveContents( writer, context );
      writer.writeEndElement( childName );
   }

   /**
    * @hidden
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context)
      throws IOException
   {
      boolean enableWordWrap = false;
      // EnableWordWrap is written as false every time, and readElement does not read it back.
      writer.writeBooleanElement( "EnableWordWrap",enableWordWrap, null );
      writer.writeIntElement( "CharacterSpacing",m_characterSpacing, null );
      writer.writeIntElement( "MaxNumberOfLines", m_maxNumberOfLines, null );
      // The indent child is passed as it stands, possibly null; it is not created here.
      writer.writeObjectElement( (IXMLSerializable)m_indentAndSpacingFormat,
         "IndentAndSpacingFormat", context );
      writer.writeEnumElement( "TextFormat", m_textFormat, null );
      writer.writeEnumElement( "ReadingOrder", m_readingOrder, null );

      // Formulas are passed only when at least one exists. An absent map and an empty map both
      // give writeObjectElement the same null.
      StringFieldFormatConditionFormulas formulasToWrite = null;
      if ( m_conditionFormulas != null && m_conditionFormulas.count() > 0 )
      {
         formulasToWrite = m_conditionFormulas;
      }
      writer.writeObjectElement( formulasToWrite, "ConditionFormulas", context );
   }

   /**
    * Negative spacing throws IllegalArgumentException before makeChange is reached; zero is
    * allowed. The assignment itself is wrapped in an IChange handed to makeChange.
    */
   public void setCharacterSpacing(final int characterSpacing)
   {
      if ( characterSpacing < 0 )
      {
         throw new IllegalArgumentException();
      }
      m_controlMixin.makeChange( new IChange()
      {
         public void run()
         {
            m_characterSpacing = characterSpacing;
         }
      } );
   }

   public void setEnableWordWrap(boolean enableWordWrap)
   {
      // ignored
   }

   /**
    * Accepts null; getIndentAndSpacingFormat then builds a fresh default on its next call.
    */
   public void setIndentAndSpacingFormat(
      final IIndentAndSpacingFormat indentAndSpacingFormat)
   {
      // null indentAndSpacingFormat already ok here
      m_controlMixin.makeChange( new IChange()
      {
         public void run()
         {
            m_indentAndSpacingFormat = indentAndSpacingFormat;
         }
      } );
   }

   /**
    * Same rule as setCharacterSpacing: a negative value throws and zero is accepted.
    */
   public void setMaxNumberOfLines(final int maxNumberOfLines)
   {
      if ( maxNumberOfLines < 0 )
      {
         throw new IllegalArgumentException();
      }
      m_controlMixin.makeChange( new IChange()
      {
         public void run()
         {
            m_maxNumberOfLines = maxNumberOfLines;
         }
      } );
   }

   /**
    * A null format throws NullPointerException before makeChange is called.
    */
   public void setTextFormat(final TextFormat textFormat)
   {
      if ( textFormat == null )
      {
         throw new NullPointerException();
      }

      m_controlMixin.makeChange( new IChange()
      {
         public void run()
         {
            m_textFormat = textFormat;
         }
      } );
   }

   public void setReadingOrder(final ReadingOrder readingOrder)
   {
      m_controlMixin.makeChange( new IChange()
      {
         public void run()
         {
            m_readingOrder = readingOrder;
         }
      } );
   }

   /**
    * @hidden
    */
   public void startElement(String name,
                            Map mapOfObjectsSeen,
                            Attributes attributes)
   {
   }

   /**
    * @hidden
    */
   public boolean skipWritingIdenticalObject()
   {
      return true;
   }

   /**
    * Works like getIndentAndSpacingFormat: it creates an empty formula map on first access and
    * passes it to propagateController.
    */
   public StringFieldFormatConditionFormulas getConditionFormulas()
   {
      if ( m_conditionFormulas == null )
      {
         m_conditionFormulas = new StringFieldFormatConditionFormulas();
         m_controlMixin.propagateController( m_conditionFormulas );
      }
      return m_conditionFormulas;
   }

   public void setConditionFormulas(final StringFieldFormatConditionFormulas conditionFormulas)
   {
      m_controlMixin.makeChange(new IChange() {
         public void run()
         {
            m_conditionFormulas = conditionFormulas;
         }
      });
   }

   /**
    * Created with this object as its owner; every setter and both lazy getters go through it.
    */
   protected final ControllableMixin m_controlMixin = new ControllableMixin(this);

   /**
    * Null until it is first read, set, copied or parsed; getIndentAndSpacingFormat fills it in.
    */
   private IIndentAndSpacingFormat m_indentAndSpacingFormat = null;
   /**
    * Both counts start at zero, and the setters keep them at zero or above.
    */
   private int m_characterSpacing = 0;
   private int m_maxNumberOfLines = 0;

   private TextFormat m_textFormat = TextFormat.standardText;
   private ReadingOrder m_readingOrder = ReadingOrder.leftToRight;
   /**
    * Null until needed; saveContents writes it only when it holds at least one formula.
    */
   private StringFieldFormatConditionFormulas m_conditionFormulas = null;

   static final String CLASS_NAME = "PriteRio.StringFieldFormat";

   public ControllableMixin getControllableMixin()
   {
      return m_controlMixin;
   }

   public boolean isDirectlyControllable()
   {
      return false;
   }

   /**
    * Asserts false, so with assertions enabled any call throws AssertionError; otherwise it does
    * nothing.
    */
   public void doControllerModification(Object modification)
   {
      assert false : "never directly controllable";
   }
}

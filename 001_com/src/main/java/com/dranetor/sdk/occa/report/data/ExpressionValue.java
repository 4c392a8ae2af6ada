/*
 * Holds an expression string as a Value and serializes it by adding an Expression element after
 * whatever the Value base class reads and writes. The text returned for computing and for display
 * is the raw expression in both cases. Changes to the expression pass through the inherited
 * controllable's makeChange. copyTo, clone and the copy constructor each carry over only the
 * expression.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

public class ExpressionValue extends Value implements IExpressionValue, IClone
{

   public ExpressionValue()
   {
      super();
   }

   /**
    * Copies the given value's expression into this instance through expressionValue.copyTo.
    */
   public ExpressionValue( IExpressionValue expressionValue )
   {
      super();
      expressionValue.copyTo(this, true);
   }

   public Object clone(boolean deep)
   {
      ExpressionValue clone = new ExpressionValue();
      this.copyTo(clone, deep);
      return clone;
   }

   /**
    * Only the expression is copied, through the target's setter; deep makes no difference for a
    * String. A null target fails the instanceof test and so throws ClassCastException, not
    * NullPointerException.
    */
   public void copyTo(Object obj, boolean deep)
   {
      if (!(obj instanceof IExpressionValue))
      {
         throw new java.lang.ClassCastException();
      }
      ((IExpressionValue)obj).setExpression(expression);
   }

   /**
    * Returns null because this type reads no nested object elements.
    */
   public java.lang.Object createMember(java.lang.String name,
      org.xml.sax.Attributes attributes,
      XMLSerializationContext
      serializationContext,
      java.util.Map unknownAttributes,
      boolean[] hasNullID)
   {
      return null;
   }

   public void endElement(java.lang.String name,
      java.util.Map unknownAttributes)
   {
   }

   public void readElement(java.lang.String name,
      java.lang.String content,
      org.xml.sax.Attributes attributes,
      java.util.Map unknownAttributes)
   {
      // The base class sees every element first so it can read its own properties; the Expression
      // element is then taken here.
      super.readElement(name, content, attributes, unknownAttributes);
      if (name.equals(expressionName))
      {
         expression = content;
      }
   }

   public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws java.io.IOException
   {
      writer.writeStartElement("PriteRio.ExpressionValue", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(writer, serializationContext);
      writer.writeEndElement("PriteRio.ExpressionValue");
   }

   public void save(XMLWriter writer,  String tag, XMLSerializationContext serializationContext) throws java.io.IOException
   {
      writer.writeStartObjectElement(tag, "2", this, serializationContext);
      saveContents(writer, serializationContext);
      writer.writeEndElement(tag);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws java.io.IOException
   {
      // Base properties are written before the Expression element.
      super.saveContents(writer, serializationContext);
      writer.writeTextElement(expressionName, expression, null);
   }

   public void startElement(java.lang.String name,
      java.util.Map unknownAttributes,
      org.xml.sax.Attributes attributes)
   {
   }

   public boolean hasContent(Object objectTarget)
   {
      if (objectTarget == null)
      {
         return false;
      }
      if (!(objectTarget instanceof IExpressionValue))
      {
         return false;
      }

      IExpressionValue target = (IExpressionValue)objectTarget;
      // Only the expression is compared, case-sensitively; other Value properties are not checked.
      if (! getExpression().equals(target.getExpression())) {
         return false;
      }

      return true;
   }

   public String getExpression()
   {
      return expression;
   }
   public void setExpression(String value)
   {
      // The assignment is wrapped in an IChange and handed to controllable.makeChange instead of
      // being made directly.
      controllable.makeChange(new IChange() {
         public void run() { expression = value; }
      });
   }

   public String computeText()
   {
     return  expression;
   }
   /**
    * The locale is not used; the expression text is returned as stored.
    */
   public String displayText( java.util.Locale locale )
   {
     return  expression;
   }


   /**
    * Starts as an empty string rather than null.
    */
   private String expression = "";

   private final static String expressionName = "Expression";
}

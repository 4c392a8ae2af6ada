/*
 * A paragraph element that carries literal text and a character spacing value on top of the base
 * kind and colour. Copying, comparison, parsing and saving each run the ParagraphElement version
 * first. Text and spacing therefore follow Kind and FontColor in the XML and in every check.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParagraphTextElement extends ParagraphElement implements IParagraphTextElement, IClone
{
   private String text;
   private int characterSpacing;

   /**
    * Copy constructor: the fields are reset to null and 0, then other.copyTo fills them with a
    * deep copy.
    */
   public ParagraphTextElement(IParagraphTextElement other) {
      this.text = null;
      this.characterSpacing = 0;
      other.copyTo(this, true);
   }

   public ParagraphTextElement() {
      this.text = null;
      this.characterSpacing = 0;
   }

   public Object clone(boolean deep)
   {
      ParagraphTextElement other = new ParagraphTextElement();
      this.copyTo(other, deep);
      return other;
   }

   /**
    * Text and spacing are copied the same way for deep and shallow copies, since a String is
    * immutable and the spacing is a plain int. A target that fails the type check here has already
    * received the base kind and colour.
    */
   public void copyTo(Object to, boolean deep)
   {
      super.copyTo(to, deep);
      if (!(to instanceof IParagraphTextElement)) {
         throw new ClassCastException();
      } else {
         IParagraphTextElement pte = (IParagraphTextElement)to;
         pte.setCharacterSpacing(this.characterSpacing);
         pte.setText(this.text);
      }
   }

   /**
    * This class creates no members of its own, so the base decides: FontColor is kept and other
    * tags are not.
    */
   public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map param, boolean[] Cancel)
   {
      return super.createMember(tag, attributes, context, param, Cancel);
   }

   public void endElement(String tag, Map param)
   {
   }

   public int getCharacterSpacing()
   {
      return this.characterSpacing;
   }

   public String getText()
   {
      return this.text;
   }

   /**
    * Compares the base kind and colour first, then spacing by value and text with
    * CloneUtil.equalStrings. Text and spacing have no lazy defaults, so a null text stays null in
    * the comparison.
    */
   public boolean hasContent(Object obj)
   {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof IParagraphTextElement)) {
         return false;
      } else {
         IParagraphTextElement other = (IParagraphTextElement)obj;
         if (!super.hasContent(other)) {
            return false;
         } else if (this.characterSpacing != other.getCharacterSpacing()) {
            return false;
         } else if (!CloneUtil.equalStrings(this.text, other.getText())) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * The Text tag holds this element's content and is separate from the Kind value "Text" that the
    * base parses. CharacterSpacing is converted through XMLConverter.getInt.
    */
   public void readElement(String tag, String text, Attributes attributes, Map param)
   {
      super.readElement(tag, text, attributes, param);
      if (tag.equals("Text")) {
         this.text = text;
      } else if (tag.equals("CharacterSpacing")) {
         this.characterSpacing = XMLConverter.getInt(text);
      }

   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      String className = "PriteRio.ParagraphTextElement";
      String shortName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      Properties header = XMLSerializationHelper.getHeaderAttributes(shortName);
      writer.writeStartElement(className, header);
      this.saveContents(writer, context);
      writer.writeEndElement(className);
   }

   public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(tag, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   /**
    * Text is written through getText and spacing as an int, after the base has written Kind and
    * FontColor.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      super.saveContents(writer, context);
      writer.writeTextElement("Text", this.getText(), (Properties)null);
      writer.writeIntElement("CharacterSpacing", this.characterSpacing, (Properties)null);
   }

   public void setCharacterSpacing(int characterSpacing)
   {
      this.characterSpacing = characterSpacing;
   }

   public void setText(String text)
   {
      this.text = text;
   }

   /**
    * Like the field element's version, this two-argument form is an overload and does not override
    * the three-argument startElement.
    */
   public void startElement(String tag, Map param)
   {
   }
}

/*
 * Holds one formatted paragraph of a report definition and moves it through cloning, content
 * comparison and XML. It keeps an alignment, a reading order, indent and spacing, tab stops, a
 * font colour and an ordered ParagraphElements list. The getters create empty defaults on first
 * use, so hasContent, which reads through them, fills in missing members on both objects before
 * comparing. The paragraph's font colour is tied to its elements: setFontColor pushes a clone onto
 * each element that exists at that moment, and getFontColor reports the first element's colour
 * when there is one. Loading goes through createMember and readElement, which assign fields
 * directly, while saveContents writes the raw fields in a fixed order.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Paragraph implements IParagraph, IClone, IXMLSerializable
{
   private IIndentAndSpacingFormat indentAndSpacingFormat = null;
   private ParagraphElements paragraphElements = null;
   private TabStops tabStops = null;
   /**
    * Alignment and reading order start with non-null defaults, so a fresh paragraph copies and
    * saves with real values.
    */
   private Alignment alignment = Alignment.left;
   private ReadingOrder readingOrder = ReadingOrder.leftToRight;
   private IFontColor fontColor = null;
   /**
    * The parsing and saving methods below spell these same tag strings out literally, so renaming
    * a tag means changing both places.
    */
   private static final String alignmentTag = "Alignment";
   private static final String fontColorTag = "FontColor";
   private static final String indentAndSpacingFormatTag = "IndentAndSpacingFormat";
   private static final String elementsTag = "Elements";
   private static final String readingOrderTag = "ReadingOrder";
   private static final String tabStopsTag = "TabStops";

   /**
    * Copy constructor that takes a deep copy of other through other.copyTo; a null other throws
    * NullPointerException at that call.
    */
   public Paragraph(IParagraph other)
   {
      other.copyTo(this, true);
   }

   public Paragraph()
   {
      super();
   }

   public Object clone(boolean deep)
   {
      Paragraph other = new Paragraph();
      this.copyTo(other, deep);
      return other;
   }

   /**
    * Copies every member into any IParagraph. When deep is false, or a member is null, the target
    * shares the same instance; when deep is true, each non-null member is cloned. A null target
    * throws NullPointerException and a non-paragraph target throws ClassCastException, both before
    * anything is written.
    */
   public void copyTo(Object to, boolean deep)
   {
      if (to == null) {
         throw new NullPointerException();
      } else if (!(to instanceof IParagraph)) {
         throw new ClassCastException();
      } else {
         IParagraph p = (IParagraph)to;
         p.setAlignment(this.alignment);
         p.setReadingOrder(this.readingOrder);
         if (this.indentAndSpacingFormat == null || !deep) {
            p.setIndentAndSpacingFormat(this.indentAndSpacingFormat);
         } else {
            p.setIndentAndSpacingFormat((IIndentAndSpacingFormat)this.indentAndSpacingFormat.clone(deep));
         }

         if (this.tabStops == null || !deep) {
            p.setTabStops(this.tabStops);
         } else {
            p.setTabStops((TabStops)this.tabStops.clone(deep));
         }

         // Font colour is set before the elements. For a Paragraph target, setFontColor therefore
         // only recolours the target's old elements, and the copied elements that replace them
         // keep their own colours. Reversing these two steps would overwrite each copied element's
         // colour.
         if (this.fontColor == null || !deep) {
            p.setFontColor(this.fontColor);
         } else {
            p.setFontColor((IFontColor)this.fontColor.clone(deep));
         }

         if (this.paragraphElements == null || !deep) {
            p.setParagraphElements(this.paragraphElements);
         } else {
            p.setParagraphElements((ParagraphElements)this.paragraphElements.clone(deep));
         }

      }
   }

   /**
    * Called during parsing with the tag of a child object element; the object is built from the
    * element's attributes and stored in the matching field. For an unknown tag an object is still
    * built and returned but not kept, and a null result leaves the field unchanged. The FontColor
    * result is cast to the concrete FontColor class.
    */
   public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map param, boolean[] Cancel)
   {
      Object obj = ClassFactory.createObject(attributes, context, Cancel);
      if (tag.equals("IndentAndSpacingFormat")) {
         if (obj != null) {
            this.indentAndSpacingFormat = (IIndentAndSpacingFormat)obj;
         }
      } else if (tag.equals("Elements")) {
         if (obj != null) {
            this.paragraphElements = (ParagraphElements)obj;
         }
      } else if (tag.equals("TabStops")) {
         if (obj != null) {
            this.tabStops = (TabStops)obj;
         }
      } else if (tag.equals("FontColor")) {
         obj = ClassFactory.createObject(attributes, context, Cancel);
         if (obj != null) {
            this.fontColor = (FontColor)obj;
         }
      }

      return obj;
   }

   public void endElement(String tag, Map param)
   {
   }

   public Alignment getAlignment()
   {
      return this.alignment;
   }

   /**
    * Creates the paragraph's own colour on the first call, but whenever at least one element
    * exists it returns the first element's colour instead. For example, with three elements the
    * result is element 0's colour, defaulted by that element if it had none, and the paragraph's
    * own field is not consulted.
    */
   public IFontColor getFontColor()
   {
      if (this.fontColor == null) {
         this.fontColor = new FontColor();
      }

      if (this.paragraphElements != null && this.paragraphElements.size() != 0) {
         IParagraphElement pe = this.paragraphElements.getParagraphElement(0);
         return pe.getFontColor();
      } else {
         return this.fontColor;
      }
   }

   /**
    * Indent, elements and tab stops are created empty on first read, so these getters never return
    * null and callers may change the result in place.
    */
   public IIndentAndSpacingFormat getIndentAndSpacingFormat()
   {
      if (this.indentAndSpacingFormat == null) {
         this.indentAndSpacingFormat = new IndentAndSpacingFormat();
      }

      return this.indentAndSpacingFormat;
   }

   public ParagraphElements getParagraphElements()
   {
      if (this.paragraphElements == null) {
         this.paragraphElements = new ParagraphElements();
      }

      return this.paragraphElements;
   }

   public ReadingOrder getReadingOrder()
   {
      return this.readingOrder;
   }

   public TabStops getTabStops()
   {
      if (this.tabStops == null) {
         this.tabStops = new TabStops();
      }

      return this.tabStops;
   }

   /**
    * Compares with another IParagraph: alignment and reading order by identity, then each member
    * through CloneUtil.hasContent. Because it reads through the getters, missing members on both
    * objects are created as a side effect. The colour compared is whichever one getFontColor
    * picks, so paragraphs whose first elements share a colour can match even when their own colour
    * fields differ.
    */
   public boolean hasContent(Object obj)
   {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof IParagraph)) {
         return false;
      } else {
         IParagraph other = (IParagraph)obj;
         if (this.alignment != other.getAlignment()) {
            return false;
         } else if (this.readingOrder != other.getReadingOrder()) {
            return false;
         } else if (!CloneUtil.hasContent(this.getIndentAndSpacingFormat(), other.getIndentAndSpacingFormat())) {
            return false;
         } else if (!CloneUtil.hasContent(this.getParagraphElements(), other.getParagraphElements())) {
            return false;
         } else if (!CloneUtil.hasContent(this.getTabStops(), other.getTabStops())) {
            return false;
         } else if (!CloneUtil.hasContent(this.getFontColor(), other.getFontColor())) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Only Alignment and ReadingOrder are parsed from text elements here; the enum parsers decide
    * what an unknown name does.
    */
   public void readElement(String tag, String value, Attributes attributes, Map param)
   {
      if (tag.equals("Alignment")) {
         this.alignment = Alignment.from_string(value);
      } else if (tag.equals("ReadingOrder")) {
         this.readingOrder = ReadingOrder.from_string(value);
      }

   }

   /**
    * Writes the paragraph as a top-level element named by a fixed class string, with header
    * attributes derived from the Java class name.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      String className = "PriteRio.Paragraph";
      String shortName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      Properties header = XMLSerializationHelper.getHeaderAttributes(shortName);
      writer.writeStartElement(className, header);
      this.saveContents(writer, context);
      writer.writeEndElement(className);
   }

   /**
    * Writes the paragraph nested under the caller's tag, passing the writer this object, the
    * literal "2" and the context.
    */
   public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(tag, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   /**
    * Writes the raw fields rather than the lazy getters, so a member that was never read or set
    * reaches the writer as null. The tags match those that createMember and readElement accept, so
    * a saved paragraph loads back into the same fields.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeObjectElement(this.tabStops, "TabStops", context);
      writer.writeObjectElement(this.paragraphElements, "Elements", context);
      writer.writeObjectElement((IXMLSerializable)this.indentAndSpacingFormat, "IndentAndSpacingFormat", context);
      writer.writeEnumElement("Alignment", this.alignment, (Properties)null);
      writer.writeEnumElement("ReadingOrder", this.readingOrder, (Properties)null);
      writer.writeObjectElement((IXMLSerializable)this.fontColor, "FontColor", context);
   }

   /**
    * Rejects a null alignment, whereas setReadingOrder and the member setters accept null.
    */
   public void setAlignment(Alignment alignment)
   {
      if (alignment == null) {
         throw new IllegalArgumentException();
      } else {
         this.alignment = alignment;
      }
   }

   /**
    * Stores the colour and gives each current element its own deep clone, so no two elements share
    * an instance with the paragraph or with each other. A null colour clears every element's
    * colour. Elements added afterwards are not touched.
    */
   public void setFontColor(IFontColor fontColor)
   {
      this.fontColor = fontColor;
      if (this.paragraphElements != null) {
         int n = this.paragraphElements.size();

         for(int i = 0; i < n; ++i) {
            IFontColor fc = null;
            if (fontColor != null) {
               fc = (IFontColor)fontColor.clone(true);
            }

            this.paragraphElements.getParagraphElement(i).setFontColor(fc);
         }
      }

   }

   public void setIndentAndSpacingFormat(IIndentAndSpacingFormat indentAndSpacingFormat)
   {
      this.indentAndSpacingFormat = indentAndSpacingFormat;
   }

   public void setParagraphElements(ParagraphElements paragraphElements)
   {
      this.paragraphElements = paragraphElements;
   }

   public void setReadingOrder(ReadingOrder readingOrder)
   {
      this.readingOrder = readingOrder;
   }

   public void setTabStops(TabStops tabStops)
   {
      this.tabStops = tabStops;
   }

   /**
    * The start and end callbacks do nothing; children are handled by createMember and readElement.
    */
   public void startElement(String tag, Map param, Attributes attributes)
   {
   }
}

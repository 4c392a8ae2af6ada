/*
 * Models a rich-text paragraph as an alignment and a reading order plus four owned members: tab
 * stops, paragraph elements, indent and spacing format, and font color. The owned members start
 * null, are created on first get and passed to the mixin's propagateController, and copyTo either
 * deep-copies or shares them depending on the deep flag. Setters apply their changes through the
 * ControllableMixin, while XML loading writes fields directly. readElement takes the two enum
 * values, createMember takes the four object members, and saveContents writes them all under the
 * same tag constants. The font color setter also pushes a copy of the color onto each existing
 * element.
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
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/** This object represents a paragraph of "rich" text.
 *  It contains a list of ParagraphElements.
 */
public class Paragraph 
  implements IParagraph, IClone, IXMLSerializable, IControllable
{
  public Paragraph(IParagraph source)
  {
    source.copyTo(this, true);
  }

  public Paragraph()
  {

  }

  public Object clone(boolean deep)
  {
    Paragraph retValue = new Paragraph();
    this.copyTo(retValue, deep);
    return retValue;
  }

  public void copyTo( Object other, boolean deep )
  {
    if ( null == other )
      throw new NullPointerException();

    if ( !( other instanceof IParagraph ) )
      throw new ClassCastException();

    // The target must be a Paragraph and not just an IParagraph, because its fontColor field is
    // read and written directly.
    Paragraph otherParagraph = (Paragraph)other;

    otherParagraph.setAlignment( alignment );
    otherParagraph.setReadingOrder( readingOrder );

    // Each owned member follows this pattern. When deep is set and this member exists, it is
    // copied into the target's member if CloneUtil.canCopyTo allows; otherwise the target gets a
    // clone. In any other case the target shares this reference, null included. The target's
    // getter creates a member if it had none, so canCopyTo is given an object.
    if ( indentAndSpacingFormat != null && deep )
    {
      if ( CloneUtil.canCopyTo(indentAndSpacingFormat, otherParagraph.getIndentAndSpacingFormat()) )
        indentAndSpacingFormat.copyTo( otherParagraph.getIndentAndSpacingFormat(), deep );
      else
        otherParagraph.setIndentAndSpacingFormat((IIndentAndSpacingFormat)indentAndSpacingFormat.clone(deep));
    }
    else
      otherParagraph.setIndentAndSpacingFormat( indentAndSpacingFormat );

    if ( tabStops != null && deep )
    {
      if ( CloneUtil.canCopyTo(tabStops, otherParagraph.getTabStops()) )
        tabStops.copyTo( otherParagraph.getTabStops(), deep );
      else
        otherParagraph.setTabStops((TabStops)tabStops.clone(deep));
    }
    else
      otherParagraph.setTabStops( tabStops );

    // Reads the field rather than getFontColor, because that getter may return the first element's
    // color instead.
    if ( null != fontColor && deep )
    {
      // The deep branch uses setFontColor, which also pushes clones onto the target's current
      // elements; the shallow branch assigns the field and leaves the elements untouched.
      if ( CloneUtil.canCopyTo(fontColor, otherParagraph.fontColor) )
        fontColor.copyTo( otherParagraph.fontColor, deep );
      else
        otherParagraph.setFontColor((IFontColor)fontColor.clone(deep));
    }
    else
      otherParagraph.fontColor = fontColor;

    if ( paragraphElements != null && deep )
    {
      if ( CloneUtil.canCopyTo(paragraphElements, otherParagraph.getParagraphElements()) )
        paragraphElements.copyTo( otherParagraph.getParagraphElements(), deep );
      else
        otherParagraph.setParagraphElements((ParagraphElements)paragraphElements.clone(deep));
    }
    else
      otherParagraph.setParagraphElements( paragraphElements );
  }

  public Object createMember( String tag, Attributes attrs, XMLSerializationContext ctx, Map readState, boolean[] consumed )
  {
    Object createdObject = null;

    // The object is built from the attributes before the tag is examined; for a tag that matches
    // no branch, it is returned without being stored.
    createdObject = ClassFactory.createObject( attrs, ctx, consumed );

    if ( tag.equals( indentAndSpacingTag ) )
    {
      if ( null != createdObject )
        this.indentAndSpacingFormat = (IIndentAndSpacingFormat)createdObject;
    }
    else if ( tag.equals( elementsTag ) )
    {
      if ( null != createdObject )
        this.paragraphElements = (ParagraphElements)createdObject;
    }
    else if ( tag.equals( tabStopsTag ) )
    {
      if ( null != createdObject )
        this.tabStops = (TabStops)createdObject;
    }
    else if ( tag.equals( fontColorTag ) )
    {
      createdObject = ClassFactory.createObject( attrs, ctx, consumed );
      if ( null != createdObject )
        this.fontColor = (FontColor)createdObject;
    }

    return createdObject;
  }

  public void endElement( String tag, Map readState )
  {
  }

  public Alignment getAlignment()
  {
    return alignment;
  }

  public IFontColor getFontColor()
  {
    // The paragraph's own color is created even when an element's color is the one returned.
    if (fontColor == null)
    {
      fontColor = new FontColor();
      // New members are passed to the mixin's propagateController, so they come under the same
      // controller as this paragraph.
      controllableMixin.propagateController(fontColor);
    }
    // When at least one element exists, element 0's color is returned instead of the paragraph's
    // own. For example, with two elements the result is the first element's color.
    if ( paragraphElements != null
         && paragraphElements.size() != 0 )
      return paragraphElements.getParagraphElement(0).getFontColor();
    else
      return fontColor;
  }

  public IIndentAndSpacingFormat getIndentAndSpacingFormat()
  {
    if (indentAndSpacingFormat == null)
    {
      indentAndSpacingFormat = new IndentAndSpacingFormat();
      controllableMixin.propagateController(indentAndSpacingFormat);
    }
    return indentAndSpacingFormat;
  }

  public ParagraphElements getParagraphElements()
  {
    if (paragraphElements == null)
    {
      paragraphElements = new ParagraphElements();
      controllableMixin.propagateController(paragraphElements);
    }
    return paragraphElements;
  }

  public ReadingOrder getReadingOrder()
  {
    return readingOrder;
  }

  public TabStops getTabStops()
  {
    if ( tabStops == null )
    {
      tabStops = new TabStops();
      controllableMixin.propagateController(tabStops);
    }
    return tabStops;
  }

  public boolean hasContent(Object other)
  {
    if (other == null)
      return false;

    if ( !( other instanceof IParagraph ) )
      return false;

    IParagraph otherParagraph = (IParagraph)other;

    // Compared with !=, so both sides must hold the same instance.
    if ( this.alignment != otherParagraph.getAlignment() )
      return false;

    if ( this.readingOrder != otherParagraph.getReadingOrder() )
      return false;

    // The getters create any missing member on this paragraph as a side effect of comparing, and
    // the font color comparison uses the effective color, which is element 0's when elements
    // exist.
    if ( ! CloneUtil.hasContent(this.getIndentAndSpacingFormat(), otherParagraph.getIndentAndSpacingFormat()) )
      return false;

    if ( ! CloneUtil.hasContent(this.getParagraphElements(), otherParagraph.getParagraphElements()) )
      return false;

    if ( ! CloneUtil.hasContent(this.getTabStops(), otherParagraph.getTabStops()) )
      return false;

    if ( ! CloneUtil.hasContent(this.getFontColor(), otherParagraph.getFontColor()) )
      return false;

    return true;
  }

  public void readElement( String tag, String value, Attributes attrs, Map readState )
  {
    // Only the two enum values arrive as element text; the four object members come through
    // createMember. Both are assigned directly, with no change made through the mixin.
    if (tag.equals(alignmentTag))
    {
      this.alignment = Alignment.from_string(value);
    }
    else if (tag.equals(readingOrderTag))
    {
      this.readingOrder = ReadingOrder.from_string(value);
    }
  }

  public void save( XMLWriter out, XMLSerializationContext ctx ) throws IOException
  {
    out.writeStartElement( "PriteRio.Paragraph",
                           XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( this.getClass().getName() ) ) );
    this.saveContents( out, ctx );
    out.writeEndElement( "PriteRio.Paragraph" );
  }

  public void save( XMLWriter out, String tagName, XMLSerializationContext ctx ) throws IOException
  {
    out.writeStartObjectElement( tagName, "2", this, ctx );
    this.saveContents( out, ctx );
    out.writeEndElement( tagName );
  }

  public void saveContents( XMLWriter out, XMLSerializationContext ctx ) throws IOException
  {
    // Fields are written as they are and the lazy getters are not called. The order is tab stops,
    // elements, indent and spacing, alignment, reading order, then font color.
    out.writeObjectElement((IXMLSerializable)this.tabStops, tabStopsTag, ctx);
    out.writeObjectElement((IXMLSerializable)this.paragraphElements, elementsTag, ctx);
    out.writeObjectElement((IXMLSerializable)this.indentAndSpacingFormat, indentAndSpacingTag, ctx);
    out.writeEnumElement(alignmentTag, this.alignment, null );
    out.writeEnumElement(readingOrderTag, this.readingOrder, null);
    out.writeObjectElement((IXMLSerializable)this.fontColor, fontColorTag, ctx);
  }

  public void setAlignment(final Alignment paragraphAlignment)
  {
    // A null alignment is rejected before any change goes through the mixin; the other setters
    // accept null.
    if (paragraphAlignment == null)
      throw new IllegalArgumentException();

    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        Paragraph.this.alignment = paragraphAlignment;
      }
    });
  }

  public void setFontColor(final IFontColor newFontColor)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        Paragraph.this.fontColor = newFontColor;
        // Each existing element gets its own deep clone, so no two elements share one color
        // object, and a null color clears every element's color. With three elements, three clones
        // are made.
        if (paragraphElements != null) // propagate to paragraph elements
        {
          int n = paragraphElements.size();
          for (int i=0; i<n; i++)
          {
            IFontColor color = null;
            if (newFontColor != null)
            {
              color = (IFontColor)newFontColor.clone(true);
            }
            paragraphElements.getParagraphElement(i).setFontColor(color);
          }
        }
      }
    });
  }

  public void setIndentAndSpacingFormat( final IIndentAndSpacingFormat indentAndSpacingFormat )
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        Paragraph.this.indentAndSpacingFormat = indentAndSpacingFormat;
      }
    });
  }

  public void setParagraphElements( final ParagraphElements paragraphElements )
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        Paragraph.this.paragraphElements = paragraphElements;
      }
    });
  }

  public void setReadingOrder( final ReadingOrder readingOrder )
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        Paragraph.this.readingOrder = readingOrder;
      }
    });
  }

  public void setTabStops( final TabStops tabStops )
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        Paragraph.this.tabStops = tabStops;
      }
    });
  }

  public void startElement( String tag, Map readState, Attributes attrs )
  {
  }

  /**
   * Null until first requested through a getter or loaded from XML.
   */
  private IIndentAndSpacingFormat indentAndSpacingFormat = null;
  private ParagraphElements paragraphElements = null;
  private TabStops                tabStops = null;
  /**
   * These defaults stay when the XML has no Alignment or ReadingOrder element.
   */
  private Alignment               alignment = Alignment.left;
  private ReadingOrder         readingOrder = ReadingOrder.leftToRight;

  /**
   * The font color.
   */
  private IFontColor fontColor = null;

  /**
   * Created with this paragraph as its owner, and every setter routes its change through it.
   */
  private final ControllableMixin controllableMixin = new ControllableMixin(this);

  /**
   * readElement, createMember and saveContents share these names, so changing one changes the
   * saved XML format on both read and write.
   */
  private static final String alignmentTag = "Alignment";
  private static final String fontColorTag = "FontColor";
  private static final String indentAndSpacingTag = "IndentAndSpacingFormat";
  private static final String elementsTag = "Elements";
  private static final String readingOrderTag = "ReadingOrder";
  private static final String tabStopsTag = "TabStops";

  public ControllableMixin getControllableMixin()
  {
    return controllableMixin;
  }

  public void doControllerModification(Object modifer)
  {
    // isDirectlyControllable returns false, so with assertions enabled any call fails with an
    // AssertionError.
    assert isDirectlyControllable();
  }

  public boolean isDirectlyControllable()
  {
    return false;
  }

  /**
   * Allows controllable members to be visited.
   */
  public void enumerateMembers(IMemberVisitor visitor)
  {
    // The visitor's return value replaces each field, and fields are passed as they are, null
    // included, without creating defaults.
    fontColor = visitor.visit(fontColor, true);

    indentAndSpacingFormat = visitor.visit(indentAndSpacingFormat, true);

    paragraphElements = visitor.visit(paragraphElements, true);

    tabStops = visitor.visit(tabStops, true);

  }
}

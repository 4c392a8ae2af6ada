/*
 * Extends the base area format with one page-level flag, which says whether a minimum page footer
 * is reserved, and carries that flag through copying, comparison and XML. copyTo and hasContent
 * run the base class first and then handle the flag. readElement and saveContents do the same
 * around the "MinimumPageFooter" element, so the flag is written after all base content and read
 * back under the same tag. Changes made through the setter go through the controllable mixin,
 * while XML reading assigns the field directly.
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

/** Formatting information for a page-level container area.
 */
public class PageAreaFormat
  extends AreaFormat
  implements IPageAreaFormat, IXMLSerializable, IClone
{
  public PageAreaFormat(IPageAreaFormat source)
  {
    // Deep-copies source, base fields included, through the source's own copyTo.
    source.copyTo(this, true);
  }

  public PageAreaFormat()
  {
    
  }

  public boolean getEnableReserveMinimumPageFooter()
  {
    return enableReserveMinimumPageFooter;
  }

  public void setEnableReserveMinimumPageFooter(
    final boolean enableReserveMinimumPageFooter)
  {
    // Wrapping the assignment in an IChange routes it through the mixin's makeChange instead of
    // writing the field here.
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        PageAreaFormat.this.enableReserveMinimumPageFooter = enableReserveMinimumPageFooter;
      }
    });
  }

  public Object clone(boolean deep)
  {
    PageAreaFormat retValue = new PageAreaFormat();

    this.copyTo(retValue, deep);
    return retValue;
  }

  public void copyTo(Object other, boolean deep)
  {
    super.copyTo(other, deep);

    // By the time this check fails, the base fields have already been copied onto other.
    if (!(other instanceof IPageAreaFormat))
      throw new ClassCastException();

    ((IPageAreaFormat)other).setEnableReserveMinimumPageFooter(this.enableReserveMinimumPageFooter);
  }

  public Object createMember(
    String tag,
    Attributes attrs,
    XMLSerializationContext ctx,
    Map readState,
    boolean[] consumed)
  {
    return super.createMember(tag, attrs, ctx, readState, consumed);
  }

  public void endElement(String tag, Map readState)
  {
    // Place class specific end-processing here.
  }

  public boolean hasContent(Object other)
  {
    if (other == null)
      return false;

    if (!(other instanceof IPageAreaFormat))
      return false;

    IPageAreaFormat otherAF = (IPageAreaFormat)other;

    // Compare base-class data
    if (!super.hasContent(otherAF))
      return false;

    // Two formats that match in every base field still differ if this flag alone differs.
    if (this.enableReserveMinimumPageFooter != otherAF.getEnableReserveMinimumPageFooter())
      return false;

    return true;
  }

  public void readElement(String tag, String value, Attributes attrs, Map readState)
  {
    super.readElement(tag, value, attrs, readState);

    if (tag.equals("MinimumPageFooter"))
    {
      // Set directly rather than through the setter, so loading records no change through the
      // mixin.
      this.enableReserveMinimumPageFooter = XMLConverter.getBooleanValue(value);
    }
  }

  public void save(XMLWriter out, XMLSerializationContext ctx)
    throws IOException
  {
    out.writeStartElement("PriteRio.PageAreaFormat",
        XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
    this.saveContents(out, ctx);
    out.writeEndElement("PriteRio.PageAreaFormat");
  }

  public void save(XMLWriter out, String tagName, XMLSerializationContext ctx)
    throws IOException
  {
    out.writeStartObjectElement(tagName, "2", this, ctx);
    this.saveContents(out, ctx);
    out.writeEndElement(tagName);
  }

  public void saveContents(XMLWriter out, XMLSerializationContext ctx)
    throws IOException
  {
    super.saveContents(out, ctx);

    out.writeBooleanElement("MinimumPageFooter", enableReserveMinimumPageFooter, null);
  }

  public void startElement(String tag, Map readState, Attributes attrs)
  {
    // Place class specific intiializations here.
  }

  /**
   * Stays false when the XML has no MinimumPageFooter element.
   */
  private boolean enableReserveMinimumPageFooter = false;
}

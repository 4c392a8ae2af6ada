package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SpecifiedDateGroupOptions extends SpecifiedGroupOptions
  implements ISpecifiedGroupOptions, IDateGroupOptions, IClone
{
  public SpecifiedDateGroupOptions() {
  }

  /**
   * @param other The options to copy from.
   */
  public SpecifiedDateGroupOptions(final ISpecifiedGroupOptions other)
  {
    // Deep copy from other. When other is not date-aware options, dateCondition keeps its default,
    // daily.
    other.copyTo( this, true );
  }

  /**
   * Cloner interface
   * @param deep Deep copy
   * @return The copy.
   */
  @Override
  public Object clone(final boolean deep)
  {
    // Building this class rather than the base keeps dateCondition in the copy.
    final SpecifiedDateGroupOptions copy = new SpecifiedDateGroupOptions();
    copyTo( copy, deep );
    return copy;
  }

  /**
   * Copier interface.
   * @param toValue The destination.
   * @param deep Deep copy.
   */
  @Override
  public void copyTo(final Object toValue,final boolean deep)
  {
    super.copyTo( toValue, deep );
    // super.copyTo has already written the base fields, so a target that is not an
    // IDateGroupOptions is left partly updated when this throws.
    if ( !(toValue instanceof IDateGroupOptions) ) {
      throw new ClassCastException();
    }
    ((IDateGroupOptions)toValue).setDateCondition( dateCondition );
  }

  /**
   * XML deserialization.
   * @param path The tag name.
   * @param objects The submembers.
   */
  @Override
  public void endElement(final String path,final Map objects)
  {
  }

  /**
   * Content comparison.
   * @param other The object to compare.
   * @return True if the contents are equal.
   */
  @Override
  public boolean hasContent(final Object other)
  {
    if (other == null) {
      return false;
    }
    // The base check also rejects objects that are not ISpecifiedGroupOptions.
    if (!super.hasContent(other)) {
      return false;
    }
    if (!(other instanceof IDateGroupOptions)) {
      return false;
    }
    final IDateGroupOptions otherImpl = (IDateGroupOptions)other;
    // Compared with ==, so two conditions match only when they are the same instance.
    if (!(this.dateCondition == otherImpl.getDateCondition())) {
      return false;
    }
    return true;
  }

  /**
   * XML deserialization.
   * @param path The tag name.
   * @param characterData Element content.
   * @param attributes The attributes.
   * @param objects The submembers.
   */
  @Override
  public void readElement(String path,String characterData,
                          final Attributes attributes, Map objects) {
    super.readElement( path, characterData, attributes, objects );
    if (path.equals("DateCondition")) {
      // Parses the text that saveContents writes with toString().
      this.dateCondition = DateCondition.from_string(characterData);
    }
  }

  /**
   * XML serialization.
   * @param writer The writer.
   * @param cxt Context.
   */
  @Override
  public void save(final XMLWriter writer,final XMLSerializationContext cxt)
    throws IOException
  {
    writer.writeStartElement("PriteRio.SpecifiedDateGroupOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
    saveContents( writer, cxt );
    writer.writeEndElement("PriteRio.SpecifiedDateGroupOptions");
  }

  /**
   * XML serialization.
   * @param writer The writer.
   * @param tag The tag name to output.
   * @param cxt Context.
   */
  @Override
  public void save(final XMLWriter writer,String tag,
                   final XMLSerializationContext cxt)
    throws IOException
  {
    writer.writeStartObjectElement( tag, "2", this, cxt );
    saveContents( writer, cxt );
    writer.writeEndElement( tag );
  }

  @Override
  public void saveContents(XMLWriter writer, XMLSerializationContext cxt )
    throws IOException
  {
    super.saveContents(writer, cxt);
    // Appended after the base members, inside the element the caller opened.
    writer.writeTextElement("DateCondition", dateCondition.toString(), null);
  }

  /**
   * XML deserialization.
   * @param path The tag name.
   * @param objects The submembers.
   * @param attributes The attributes.
   */
  @Override
  public void startElement(String path, Map objects, Attributes attributes)
  {
  }

  @Override
  public DateCondition getDateCondition()
  {
    return dateCondition;
  }

  @Override
  public void setDateCondition(final DateCondition dateCondition)
  {
    // Null is rejected before any change is made, so dateCondition is never set to null through
    // here; readElement assigns it without this check.
    if (dateCondition == null)
    {
      throw new IllegalArgumentException();
    }
    controllable.makeChange(new IChange()
    {

      @Override
      public void run()
      {
        SpecifiedDateGroupOptions.this.dateCondition = dateCondition;
      }
    });
  }

  /**
   * Default for new objects, kept by copies made from non-date options.
   */
  private DateCondition dateCondition= DateCondition.daily;
}

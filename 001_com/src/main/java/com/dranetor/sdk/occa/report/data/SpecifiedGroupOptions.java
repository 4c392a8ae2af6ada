/*
 * Holds the options for a group with specified values: a name and a handling type for values that
 * match no filter, plus a filter set that is created on first read. It builds on GroupOptions.
 * Each setter wraps its assignment in an IChange handed to controllable.makeChange. copyTo,
 * hasContent, saveContents and enumerateMembers each call the superclass first and then deal with
 * these three members. XML reading sets the name and type in readElement and the filters in
 * createMember; both save overloads write the body through saveContents.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SpecifiedGroupOptions extends GroupOptions
  implements ISpecifiedGroupOptions, IClone
{
  public SpecifiedGroupOptions() {
  }

  /**
   * @param other The options to copy from.
   */
  public SpecifiedGroupOptions(final ISpecifiedGroupOptions other)
  {
    // Delegates to the source's copyTo with deep set to true, so the source decides how each
    // member reaches this new object.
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
    // The copy is always a plain SpecifiedGroupOptions, so a subclass must override clone to keep
    // its own type.
    final SpecifiedGroupOptions copy = new SpecifiedGroupOptions();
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
    // The base members are already copied before this check, so a rejected destination may be left
    // partly updated.
    if ( !(toValue instanceof ISpecifiedGroupOptions) ) {
      throw new ClassCastException();
    }
    final SpecifiedGroupOptions otherValue =
      (SpecifiedGroupOptions)toValue;
    otherValue.setUnspecifiedValuesName( unspecifiedValuesName );
    otherValue.setUnspecifiedValuesType( unspecifiedValuesType );
    // Filters are copied or cloned only for a deep copy of a non-null set; the destination's
    // getter creates an empty set if it has none, so canCopyTo always compares against a real
    // object.
    if ( (this.specifiedValueFilters != null) &&  deep) {
      // If can copy, copy.
      if (CloneUtil.canCopyTo(this.specifiedValueFilters,
                              otherValue.getSpecifiedValueFilters())) {
        this.specifiedValueFilters.copyTo
          (otherValue.getSpecifiedValueFilters(), deep);
      }
        // Otherwise clone.
      else {
        otherValue.setSpecifiedValueFilters
            ((Filters) this.specifiedValueFilters.clone(deep));
      }
    }
    // Otherwise, link.
    else {
      // For a shallow copy both objects share one Filters instance; a null source gives the
      // destination null filters, which its getter later replaces with an empty set.
      otherValue.setSpecifiedValueFilters( this.specifiedValueFilters );
    }
  }

  /**
   * XML deserialization.
   * @param tag The tag name.
   */
  @Override
  public Object createMember(final String tag, Attributes attributes,
                             XMLSerializationContext cxt, Map objects,
                             boolean[] recognisedTag)
  {
    // Every member object is built from its attributes, but only one under the
    // SpecifiedValueFilters tag is kept, and it is assigned directly rather than through
    // makeChange.
    Object object = ClassFactory.createObject(attributes, cxt, recognisedTag);
    if(tag.equals("SpecifiedValueFilters") && (object != null))
    {
      specifiedValueFilters = (Filters)object;
    }
    return object;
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
   * Accessor; creates the filters on first use.
   * @return The filters.
   */
  @Override
  public Filters getSpecifiedValueFilters()
  {
    if( this.specifiedValueFilters == null )
    {
      // Lazy creation happens outside makeChange; propagateController gives the new filters this
      // object's controller.
      this.specifiedValueFilters = new Filters();
      controllable.propagateController(this.specifiedValueFilters);
    }

    return this.specifiedValueFilters;
  }

  @Override
  public String getUnspecifiedValuesName()
  {
    return unspecifiedValuesName;
  }

  @Override
  public UnspecifiedValuesType getUnspecifiedValuesType()
  {
    return unspecifiedValuesType;
  }

  /**
   * Content comparison.
   * @param other The object to compare.
   * @return True if the contents are equal.
   */
  @Override
  public boolean hasContent(final Object other)
  {
    if( other == null )
    {
      return false;
    }
    if (!(other instanceof ISpecifiedGroupOptions)) {
      return false;
    }
    final ISpecifiedGroupOptions otherImpl =
      (ISpecifiedGroupOptions)other;
    // The superclass compares the base members before the fields declared here.
    if( !super.hasContent( otherImpl ) )
    {
      return false;
    }
    // Enum constants are compared by identity.
    if (!(this.unspecifiedValuesType == otherImpl.getUnspecifiedValuesType())) {
      return false;
    }
    if( !CloneUtil.equalStrings(this.unspecifiedValuesName,
                       otherImpl.getUnspecifiedValuesName() ) )
    {
      return false;
    }
    // Both sides go through their getters, so a null filter set counts as an empty one, and the
    // comparison may create filters on either object.
    if( !CloneUtil.hasContent(this.getSpecifiedValueFilters(),
                 otherImpl.getSpecifiedValueFilters() ) )
    {
      return false;
    }
    return true;
  }

  /**
   * XML deserialization.
   * @param tag The tag name.
   * @param contents Element content.
   * @param attributes The attributes.
   * @param objects The submembers.
   */
  @Override
  public void readElement(final String tag, final String contents, final Attributes attributes,
                          final Map objects)
  {
    // The superclass handles its own tags first; tags that match neither branch are ignored.
    super.readElement( tag, contents, attributes, objects );
    if(tag.equals("UnspecifiedValuesName"))
    {
      unspecifiedValuesName = contents;
    }
    else if (tag.equals("UnspecifiedValuesType"))
    {
      // Parses the text that saveContents writes through writeEnumElement.
      unspecifiedValuesType = UnspecifiedValuesType.from_string(contents);
    }
  }

  /**
   * XML serialization.
   * @param writer The writer.
   * @param cxt Context.
   */
  @Override
  public void save(final XMLWriter writer, final XMLSerializationContext cxt)
    throws IOException
  {
    // The header attributes come from the runtime class name, so a subclass that does not override
    // save still gets its own class in the header.
    writer.writeStartElement("PriteRio.SpecifiedGroupOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
    saveContents( writer, cxt );
    writer.writeEndElement("PriteRio.SpecifiedGroupOptions");
  }

  /**
   * XML serialization.
   * @param writer The writer.
   * @param tag The tag name to output.
   * @param cxt Context.
   */
  @Override
  public void save(final XMLWriter writer,final String tag,
                   final XMLSerializationContext cxt)
    throws IOException
  {
    // Used when these options are written as a member under the caller's tag rather than as the
    // root element.
    writer.writeStartObjectElement( tag, "2", this, cxt );
    saveContents( writer, cxt );
    writer.writeEndElement( tag );
  }

  @Override
  public void saveContents(final XMLWriter writer,
                           final XMLSerializationContext cxt)
    throws IOException
  {
    // Writes the base members, then name, type and filters; the field is passed directly, so a
    // null filter set is written without being created.
    super.saveContents(writer, cxt);
    writer.writeTextElement("UnspecifiedValuesName",
                              unspecifiedValuesName, null);
    writer.writeEnumElement("UnspecifiedValuesType",
                              unspecifiedValuesType, null);
    writer.writeObjectElement(specifiedValueFilters,
                              "SpecifiedValueFilters", cxt);
  }

  /**
   * Mutator.
   * @param value The filters.
   */
  @Override
  public void setSpecifiedValueFilters(final Filters value)
  {
    // A null value is accepted; the getter later replaces it with a new empty set.
    controllable.makeChange(new IChange()
      {

        @Override
        public void run()
        {
          specifiedValueFilters = value;
        }
      });
  }

  @Override
  public void setUnspecifiedValuesName(final String value)
  {
    controllable.makeChange(new IChange()
    {

      @Override
      public void run()
      {
        unspecifiedValuesName = value;
      }
    });
  }

  @Override
  public void setUnspecifiedValuesType(final UnspecifiedValuesType newType)
  {
    controllable.makeChange(new IChange()
    {

      @Override
      public void run()
      {
        // Null falls back to mergeValues, the same as the field's default, so this setter never
        // leaves the type null.
        if (newType == null)
        {
          unspecifiedValuesType = UnspecifiedValuesType.mergeValues;
        }
        else
        {
          unspecifiedValuesType = newType;
        }
      }
    });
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
  public void enumerateMembers(IMemberVisitor visitor)
  {
    super.enumerateMembers(visitor);
    // Visits the field rather than the getter, so the visitor may receive null.
    visitor.visit(specifiedValueFilters, true);
  }

  /**
   * Null until set or read from XML; it is written out and compared as it stands.
   */
  private String unspecifiedValuesName= null;
  private UnspecifiedValuesType unspecifiedValuesType =
     UnspecifiedValuesType.mergeValues;
  private Filters specifiedValueFilters= null;
}

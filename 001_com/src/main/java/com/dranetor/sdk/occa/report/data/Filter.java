package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>Only <code>IReport.getDataDefinition.getRecordFilter</code> or <code>IReport.getDataDefinition.getGroupFilter</code>
 * can be edited using this interface.</p>
 */
public class Filter
  extends Formula
  implements IFilter, IClone, IXMLSerializable, IControllable
{
  /**
   * Stays null until it is set or read from XML.
   */
  private String name = null;

  /**
   * Stays null until it is first needed; getFilterItems creates it on demand and setText clears
   * it.
   */
  private FilterItems filterItems = null;

  private static final String NAME_ELEMENT = "Name";
  private static final String FILTER_ITEMS_ELEMENT = "FilterItems";
  private static final String FREE_EDITING_TEXT_ELEMENT = "FreeEditingText";

  /**
   * The type of this filter
   */
  private FilterType filterType = FilterType.unknown;

  /**
   * Copies the other filter in full, children included; a null argument throws.
   */
  public Filter( IFilter other )
  {
    other.copyTo( this, true );
  }

  /**
   * Constructs <code>Filter</code> object.
   */
  public Filter()
  {
  }

  /**
   * Constructs <code>Filter</code> object.
   * @param type specifies the type of this filter
   */
  public Filter( FilterType type )
  {
    filterType = type;
  }

  /**
   * @see IClone#clone
   */
  public Object clone( boolean copyChildren )
  {
    // The copy starts as a default Filter, so copyTo must fill in every field, including the
    // filter type.
    Filter result = new Filter();
    this.copyTo( result, copyChildren );
    return result;
  }

  /**
   * Return the text for this object.
   * @return the text for this object
   */
  public String computeText()
  {
    // Uses the formula name kind, which displayText turns into each item's computeText.
    return displayText( FieldDisplayNameType.formulaName, null );
  }

  /**
   * Copy the contents of this object to another object.  Used primarily internally by the SDK.
   * @param destination where to copy to
   * @param onlyDifferences if true, the filter items are copied rather than shared
   * @exception java.lang.NullPointerException the destination is null
   * @exception java.lang.ClassCastException the destination is not a <code>Filter</code>
   */
  public void copyTo( Object destination, boolean onlyDifferences )
  {
    if( destination==null )
    {
      throw new java.lang.NullPointerException();
    }
    if( !(destination instanceof Filter) )
    {
      throw new java.lang.ClassCastException();
    }
    Filter dest = (Filter) destination;
    // The destination's items are saved before super.copyTo and put back afterwards, so the base
    // copy cannot overwrite them.
    FilterItems oldFilterItems = dest.filterItems;
    super.copyTo( destination, onlyDifferences );
    dest.filterItems = oldFilterItems;
    dest.setName( name );
    // With no source items, or when onlyDifferences is false, the destination shares this exact
    // items object, which may be null.
    if( this.filterItems == null || !onlyDifferences  )
    {
      dest.setFilterItems( this.filterItems );
    }
    else
    {
      // Copies into the destination's existing items when it can, and otherwise installs a fresh
      // clone.
      if( CloneUtil.canCopyTo( this.filterItems, dest.getFilterItems()) )
      {
        this.filterItems.copyTo( dest.getFilterItems(), true );
      }
      else
      {
        dest.setFilterItems( (FilterItems)((IClone)this.filterItems).clone( onlyDifferences ) );
      }
    }
    dest.setFilterType( filterType );
  }

  /**
   * @see com.dranetor.xml.serialization.IXMLSerializable#createMember
   */
  public Object createMember( java.lang.String token
                            , Attributes attributes
                            , XMLSerializationContext context
                            , Map nameSpaceEnv
                            , final boolean[] hasVersionedClasses
                            )
  {
    // Every child is built by the factory, but only a FilterItems element is kept as this filter's
    // items.
    Object member = ClassFactory.createObject( attributes, context, hasVersionedClasses );
    if( token.equals(FILTER_ITEMS_ELEMENT) && member!=null )
    {
      filterItems = (FilterItems) member;
    }
    return member;
  }

  /**
   * Return the text for this object.
   * @param kindOfDisplayName This specifies whether to get the display text in terms of the
   * field names or the field descriptions
   * @param loc The locale to use for the display text
   * @return the text for this object
   */
  public String displayText( FieldDisplayNameType kindOfDisplayName
                           , java.util.Locale loc
                           )
  {
    // With no items, or an empty list, the free editing text is used, and null becomes "".
    if(filterItems==null)
    {
      return ( (text==null) ? "" : text );
    }
    int cnt = filterItems.size();
    if( cnt == 0 )
    {
      return ( (text==null) ? "" : text );
    }
    StringBuffer dispText = new StringBuffer();
    for( int i=0; i<cnt; i++ )
    {
      IFilterItem filterItem = filterItems.get( i );
      String itemText = null;
      // Kind value 4 selects computeText rather than a locale-dependent display text.
      if( kindOfDisplayName.value() == 4 )
      {
        itemText = filterItem.computeText();
      }
      else
      {
        itemText = filterItem.displayText( kindOfDisplayName, loc );
      }
      dispText.append( itemText );
      // Each item is followed by a space, so a non-empty result always ends with a trailing space.
      dispText.append( " " );
    }
    return dispText.toString();
  }

  /**
   * @see com.dranetor.xml.serialization.IXMLSerializable#endElement
   */
  public void endElement( final String token, final Map nameSpaceEnv )
  {
  }

  /**
   * Gets the <code>FilterItems</code> for edit.  intended for internal use by the SDK
   * @return the <code>FilterItems</code>
   */
  public FilterItems getFilterItems()
  {
    // Creating the list also hands it this filter's controller, so later edits are routed the same
    // way.
    if( filterItems == null )
    {
      filterItems = new FilterItems();
      controllableMixin.propagateController( filterItems );
    }
    return filterItems;
  }

  /**
   * @see IFilter#getFreeEditingText
   */
  public String getFreeEditingText()
  {
    return text;
  }

  /**
   * Get the text for this object.
   * @return the text for this object.
   */
  public String getText()
  {
    // The text comes from the items when there are any, and otherwise from the free editing text.
    return computeText();
  }

  /**
   * Sets the text for this object and clears the filter items.  The text
   * can then be read with <code>getFreeEditingText</code>.
   * @param newText is the new text for this object
   */
  public void setText( final String newText )
  {
    final IChange params = new IChange()
    {
      public void run()
      {
        text = newText;
        // Items are dropped so that displayText falls back to the new text.
        filterItems = null;
      }
    };
    // Every change goes through makeChange so the controller can accept or route it.
    controllableMixin.makeChange( params );
  }

  /**
   * Gets the name for this object.
   * @return the name of this object
   */
  public String getName()
  {
    return name;
  }

  /**
   * @see IClone#hasContent
   */
  public boolean hasContent( final Object cloneSource )
  {
    if( cloneSource == null )
    {
      return false;
    }
    if( !(cloneSource instanceof IFormula) )
    {
      return false;
    }
    // The base formula content must match before any filter-specific field is compared.
    if( !super.hasContent((IFormula)cloneSource) )
    {
      return false;
    }
    if( !(cloneSource instanceof IFilter) )
    {
      return false;
    }
    IFilter other = (IFilter) cloneSource;
    if( filterType != other.getFilterType() )
    {
      return false;
    }
    if( !CloneUtil.equalStrings( name, other.getName() ) )
    {
      return false;
    }
    // Reading the items on both sides creates empty lists where they were null; the cast assumes
    // the other object is a Filter.
    if( !CloneUtil.hasContent( this.getFilterItems(), ((Filter)other).getFilterItems() ) )
    {
      return false;
    }
    return true;
  }

  /**
   * @see IXMLSerializable#readElement
   */
  public void readElement( final String child
                         , final String text
                         , Attributes attributes
                         , final Map nameSpaceEnv
                         )
  {
    // The base class sees every element first; this method then reads the filter's own elements.
    super.readElement( child, text, attributes, nameSpaceEnv );
    if( child.equals(NAME_ELEMENT) )
    {
      name = text;
    }
    else if ( child.equals(FREE_EDITING_TEXT_ELEMENT) )
    {
      this.text = text;
    }
    else if ( child.equals("FilterType") )
    {
      // An unrecognised type string throws IndexOutOfBoundsException.
      filterType = FilterType.from_string(text);
    }
  }

  /**
   * @see IXMLSerializable#save
   */
  public void save( XMLWriter writer
                  , XMLSerializationContext context
                  ) throws java.io.IOException
  {
    writer.writeStartElement("PriteRio.Filter",
        XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName())));
    saveContents( writer, context );
    writer.writeEndElement("PriteRio.Filter");
  }

  /**
   * @see IXMLSerializable#save
   */
  public void save( XMLWriter writer
                  , String elementName
                  , XMLSerializationContext context
                  ) throws java.io.IOException
  {
    writer.writeStartObjectElement( elementName, "2", this, context );
    saveContents( writer, context );
    writer.writeEndElement( elementName );
  }

  /**
   * @see IXMLSerializable#saveContents
   */
  public void saveContents( XMLWriter writer
                          , XMLSerializationContext context
                          ) throws java.io.IOException
  {
    // The save order here is the base content, then name, free text, items and type.
    super.saveContents( writer, context );
    writer.writeTextElement( NAME_ELEMENT, name, null );
    writer.writeTextElement( FREE_EDITING_TEXT_ELEMENT, text, null );
    writer.writeObjectElement( filterItems, FILTER_ITEMS_ELEMENT, context );
    writer.writeEnumElement("FilterType", filterType, null);
  }

  /**
   * Sets the FilterItems for edit.
   * Intended only for use by internals of the SDK.
   * @param newVal are the new values
   */
  public void setFilterItems( final FilterItems newVal )
  {
    final IChange params = new IChange()
    {
      public void run()
      {
        filterItems = newVal;
      }
    };
    controllableMixin.makeChange( params );
  }

  /**
   * @see IFilter#setFreeEditingText
   */
  public void setFreeEditingText( final String newVal )
  {
    final IChange params = new IChange()
    {
      public void run()
      {
        text = newVal;
      }
    };
    controllableMixin.makeChange( params );
  }

  /**
   * @see IFilter#setName
   */
  public void setName( final String newName )
  {
    final IChange params = new IChange()
    {
      public void run()
      {
        name = newName;
      }
    };
    controllableMixin.makeChange( params );
  }

  /**
   * @see IXMLSerializable#startElement
   */
  public void startElement( final String token
                          , final Map nameSpaceEnv
                          , Attributes attributes
                          )
  {
  }

  /**
   * Gets the filter type
   * @return The filter type
   */
  public FilterType getFilterType()
  {
    return filterType;
  }

  /**
   * Sets the filter type
   * @param newVal the new value
   */
  public void setFilterType( FilterType newVal )
  {
    // The value is copied into a final local so the anonymous change can capture it.
    final FilterType params = newVal; 
    final IChange call = new IChange()
    {
      public void run()
      {
        filterType = params;
      }
    };
    controllableMixin.makeChange( call );
  }

  //
  // IControllable implementation
  //
  public void doControllerModification( Object modification ) throws ReportSDKException
  {
    // The filter is matched by identity against the group filter and the record filter; only those
    // two can be modified.
    assert( isDirectlyControllable() );
    IFilter filter = (IFilter) modification;
    IEROMControllerInterface controller = (IEROMControllerInterface)controllableMixin.getControllerInterface();
    if( this == controller.getDataDefController().getDataDefinition().getGroupFilter() )
    {
      controller.getGroupFilterController().modify( filter );
    }
    else if( this == controller.getDataDefController().getDataDefinition().getRecordFilter() )
    {
      controller.getRecordFilterController().modify( filter );
    }
    else
    {
      assert( false );
    }
  }

  /**
   * Indicates whether this filter can be modified directly
   * @return true always
  */
  public boolean isDirectlyControllable()
  {
    return true;
  }

  public void enumerateMembers( IMemberVisitor toCall )
  {
    super.enumerateMembers( toCall );
    // The visitor may return a replacement object, which is stored back here.
    filterItems = toCall.visit( filterItems, true );
  }
}

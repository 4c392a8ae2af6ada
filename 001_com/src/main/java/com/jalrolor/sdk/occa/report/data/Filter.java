/*
 * Holds a filter as a formula whose stored text serves as free text, plus an optional list of
 * filter items, a name and a FilterType. Syntax, null treatment and the stored text come from
 * Formula. Copying, comparison and XML reading and writing each run the Formula step first, then
 * handle items, name and kind. getText and displayText build their text from the items when there
 * are any and fall back to the free text otherwise, while setText drops the items.
 */
package com.jalrolor.sdk.occa.report.data;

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
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class Filter extends Formula implements IFilter, IClone, IXMLSerializable
{

	public Filter(IFilter filter)
	{
		filter.copyTo(this,true);
	}

  public Filter()
	{
	}

	public Filter(FilterType _type)
	{
	  filterKind = _type;
	}

  public Object clone(boolean deep)
	{
		Filter filter = new Filter();
		copyTo(filter,deep);
    return filter;
  }

	public String computeText()
	{
	  return displayText(FieldDisplayNameType.formulaName,null);
	}

	public void copyTo(Object target, boolean deep)
	{
		if( target == null){throw new NullPointerException();}
		if(!(target instanceof IFormula)){throw new ClassCastException();}
		// The base copy calls setText on the target, and a Filter target clears its items there,
		// so the items must be assigned after this call or they would be wiped.
		super.copyTo(target, deep);

		if(!(target instanceof IFilter)){throw new ClassCastException();}
		IFilter filter = (IFilter)target;
		filter.setName(filterName);

		// A deep copy clones the items list; a shallow copy, or one with no items, hands the same
		// reference (possibly null) to the target, so both filters then share one list.
		if (items != null && deep)
		{
			IClone cloneable = items;
			FilterItems clonedItems = (FilterItems)cloneable.clone(deep) ;
			filter.setFilterItems(clonedItems);
		} else {
			filter.setFilterItems(items);
		}
		filter.setFilterType(filterKind);
	}

	public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean created[]) {
		Object member = ClassFactory.createObject(attributes, context, created) ;
		// The created member is always returned so the reader can fill it, but only one under the
		// FilterItems tag is kept as this filter's items.
		if(name.equals(FILTER_ITEMS_TAG) && member != null)
		{items = (FilterItems) member;}
		return member;
	}

	public String displayText(FieldDisplayNameType type,Locale locale)
	{
      // With no items, or an empty list, the free text is shown, with null turned into an empty
      // string.
      if (items == null)
      {
          return formulaText == null ? "" : formulaText;
      }
      else
      {
          int count = items.size();

            if (count == 0)
            {
                return formulaText == null ? "" : formulaText;
            }
            else
            {
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < count; ++i)
                {
                    IFilterItem item = items.getFilterItem(i);
									  // display type 4 uses each item's computed text
									  if(type.value() == 4)
											{builder.append(item.computeText());}
									  else{builder.append(item.displayText(type,locale));}
                    // Every item, including the last, is followed by a space, so items rendering
                    // as "a" and "b" give "a b ".
                    builder.append(" ");
                }
                return builder.toString();
            }
       }
    }

	public void endElement(String name, Map map) {}

  public FilterItems getFilterItems()
	{
	    // Lazily creates and keeps an empty list, so the result is never null and can be filled in
	    // place; hasContent calls this too, so a comparison can leave this filter with an empty
	    // list.
	    if ( items == null)
      {
          items = new FilterItems();
      }
	    return items;
	}

	public String getFreeEditingText()
	{
	  return formulaText;
	}

	public String getText()
	{
	  // Unlike Formula.getText, this returns text computed from the items rather than the stored
	  // free text.
	  return computeText();
	}

	public void setText(String text)
	{
	    formulaText = text;
			items = null;
	}

  public String getName()
	{
	  return filterName;
  }

	public boolean hasContent(Object other)
	{
	    if (other == null){return false;}
	    if(!(other instanceof IFormula)) {return false;}
	    // The base check compares syntax, null treatment and stored text through getRawText, so
	    // item-derived text plays no part there, and it requires a Formula, not just an IFormula.
	    if(super.hasContent((IFormula)other) == false){return false;}
	    else
	    {

	        if(!(other instanceof IFilter)){return false;}
          IFilter filter = (IFilter)other;
	        // Reference comparison works because FilterType only has its four shared constants.
	        if(filterKind != filter.getFilterType()) {return false;}
	        if(CloneUtil.equalStrings(filterName,filter.getName()) == false){return false;}
	        if(CloneUtil.hasContent(getFilterItems(),filter.getFilterItems()) == false){return false;}
           return true;
	    }
	}

	public void readElement(String name, String value, Attributes attributes, Map map)
	{
	    super.readElement(name,value,attributes,map);
	    // The base handles Text, Syntax and FormulaNullTreatment; both Text and FreeEditingText
	    // end up in formulaText.
	    if(name.equals(NAME_TAG)) {filterName = value; }
	    else{ if(name.equals(FREE_EDITING_TEXT_TAG)) { formulaText = value; }
	    else{ if(name.equals("FilterType")) { filterKind = FilterType.from_string(value);}}}
	}

	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
	  Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(getClass().getName()));
	  writer.writeStartElement("PriteRio.Filter",headerAttributes);
	  saveContents(writer,context);
	  writer.writeEndElement("PriteRio.Filter");
	}

  public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
	{
	  writer.writeStartObjectElement(name,"2",this,context);
	  saveContents(writer,context);
	  writer.writeEndElement(name);
  }

	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
    super.saveContents(writer, context);
	  writer.writeTextElement(NAME_TAG,filterName,null);
	  writer.writeTextElement(FREE_EDITING_TEXT_TAG,formulaText,null);
		// Items are written as a nested object under FilterItems, the tag createMember looks for
		// when reading back.
		writer.writeObjectElement(items,FILTER_ITEMS_TAG,context);
	  writer.writeEnumElement("FilterType",filterKind,null);
	}

  public void setFilterItems(FilterItems filterItems)
	{
	   items = filterItems;
  }

	public void setFreeEditingText(String text)
	{
	   formulaText = text;
  }

	public void setName(String name)
	{
	   filterName = name;
  }

	public void startElement(String name, Map map, Attributes attributes) {}

	private String filterName = null;
	private FilterItems items = null;
	private static final String NAME_TAG = "Name";
	private static final String FILTER_ITEMS_TAG = "FilterItems";
	private static final String FREE_EDITING_TEXT_TAG = "FreeEditingText";
  private FilterType filterKind = FilterType.unknown;

  public FilterType getFilterType()
  {
    return filterKind;
  }

  public void setFilterType(FilterType type)
  {
    filterKind = type;
  }

}

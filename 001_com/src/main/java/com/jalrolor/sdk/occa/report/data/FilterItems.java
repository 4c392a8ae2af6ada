/*
 * Holds an ordered list of filter items that only accepts non-null IFilterItem objects and reads
 * and writes itself as XML. While reading, createMember builds each child and adds those tagged
 * FilterItem; when saving, saveContents writes each entry back under that same tag, so the two
 * stay in step.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Properties;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FilterItems extends ReportSDKVector implements IClone, IXMLSerializable
{

    /**
     * Fills this list by asking the source to copy itself in with deep set to true.
     */
    public FilterItems(FilterItems items)
	{
		items.copyTo(this,true);
	}

  public FilterItems()
	{
	}

	public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean created[]) {
		Object member = ClassFactory.createObject(attributes, context, created) ;
		// Children under other tag names are still returned to the reader but not added to the
		// list.
		if(name.equals("FilterItem") && member != null)
		{add(member);}
		return member;
	}
	public void endElement(String name, Map map) {}

	public IFilterItem getFilterItem(int index)
	{
	    return (IFilterItem)(get(index));
	}

	public void readElement(String name, String value, Attributes attributes, Map map)
	{
	}

  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
	  Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(getClass().getName()));
	  writer.writeStartElement("PriteRio.FilterItems",headerAttributes);
	  saveContents(writer,context);
	  writer.writeEndElement("PriteRio.FilterItems");
	}

  public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
	{
	  writer.writeStartObjectElement(name,"2",this,context);
	  saveContents(writer,context);
	  writer.writeEndElement(name);
  }

	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		// Each entry is cast to IXMLSerializable, so an item that does not implement it makes
		// saving fail with ClassCastException.
		int count = this.size();
		for(int i = 0; i < count; ++i)
		{
		 ((IXMLSerializable)getFilterItem(i)).save(writer,"FilterItem",context);
        }
	}

	public void startElement(String name, Map map, Attributes attributes) {}

    public boolean add(Object item)
	{
	    // Both add overloads reject null with NullPointerException and other types with
	    // ClassCastException before anything is stored, which keeps the cast in getFilterItem
	    // valid.
	    if( item == null){throw new NullPointerException();}
	    if(!(item instanceof IFilterItem)){throw new ClassCastException();}
	    return super.add(item);
	}

    public void add(int index, Object item)
	{
	    if( item == null){throw new NullPointerException();}
	    if(!(item instanceof IFilterItem)){throw new ClassCastException();}
	    super.add(index,item);
	}

}

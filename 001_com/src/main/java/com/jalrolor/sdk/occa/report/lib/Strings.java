/*
 * A list restricted to non-null String elements that can be written to XML and read back. save and
 * saveContents write each element as a Name text element, and while parsing readElement appends
 * the body of each Name element; the other parse callbacks do nothing. Content comparison through
 * hasContent ignores case and compares element by element.
 */
package com.jalrolor.sdk.occa.report.lib;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Strings extends ReportSDKVector implements IXMLSerializable, IStrings
{
	public Strings(Strings rhs)
	{
		rhs.copyTo(this,true);
	}
	
	public Strings()
	{
		super();
	}
	
	/**
	 * Unlike the ReportSDKVector version, this accepts any IStrings target and always shares
	 * element references, ignoring deep. The target is emptied from its last index down and then
	 * refilled in order.
	 */
	public void copyTo (Object rhs, boolean deep)
	{
		if(rhs==null)
			throw new NullPointerException();
		if(!(rhs instanceof IStrings))
			throw new ClassCastException();
		
		IStrings myRhs = (IStrings)rhs;
		
		for(int i=myRhs.size()-1;i>=0;i--)
		{	
			myRhs.remove(i);
		}
		
		int count=size();
		
		for(int i=0;i<count;i++)
		{
			Object mine=get(i);
			myRhs.add(mine);
		}
	}
	
	public java.lang.Object createMember(String s,Attributes a,XMLSerializationContext c,Map m,boolean[] b)
	{	return null;
	}

	public void endElement(String s,Map m)
	{
	}
	
	public boolean equalsIgnoreCase(IStrings rhs)
	{
		if(rhs==null)
			return false;
		
		int count=size();
		
		if(count!=rhs.size())
			return false;
		
		for(int i=0;i<count;i++)
		{
			String mine=getString(i);
			String his=rhs.getString(i);
			
			// The comparison is positional: ["A","b"] matches ["a","B"] but not ["b","a"].
			if(!mine.equalsIgnoreCase(his))
				return false;			
		}
		return true;
	}
	
	public String getString(int index)
	{
		return (String)get(index);
	}
	
	public boolean hasContent(Object obj)
	{
		if(obj==null)
			return false;
		if(!(obj instanceof IStrings))
			return false;
		
		IStrings rhs=(IStrings)obj;
		return equalsIgnoreCase(rhs);
	}
	
	public void readElement(String s, String body, Attributes a, Map m)
	{
		// Elements with any other name are ignored.
		if(s.equals("Name"))
			add(body);
	}
	
	public void save(XMLWriter writer, XMLSerializationContext c) throws IOException
	{
		writer.writeStartElement("Strings", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(writer,c);
		writer.writeEndElement("Strings");
	}
	
	public void save(XMLWriter writer, String key, XMLSerializationContext c) throws IOException
	{
		// Writes an object element under the key the caller supplies, instead of the fixed Strings
		// tag used by the other save.
		writer.writeStartObjectElement(key,"2",this,c);
		saveContents(writer,c);
		writer.writeEndElement(key);
	}
	
	public void saveContents(XMLWriter writer, XMLSerializationContext c) throws IOException
	{
		int elemcount=size();
		for(int i=0;i<elemcount;i++)
		{
			String mine=getString(i);
			writer.writeTextElement("Name",mine,null);
		}
	}

	public void startElement(String s, Map m, Attributes a)
	{
	}	
	
	public String[] toStringArray()
	{		
		int stringscount = size();
		// An empty list yields null rather than a zero-length array, so callers must check for
		// null.
		if(stringscount==0)
			return null;
		
		String[] mine = new String[stringscount];
		
		for(int i=0;i<stringscount;i++)		
			mine[i]=getString(i);
		return mine;
	}
/*
 *  only non-null String elements are accepted
 */
	public boolean add(Object o)
	{
		if (o == null)
			throw new NullPointerException();
		
		if (!(o instanceof String))
			throw new ClassCastException();       

		return super.add(o);
	}

	/**
	 * Applies the same checks as add(Object) for the indexed form. addElement and readElement both
	 * reach add(Object), so they are checked too.
	 */
	public void add(int index, Object element) 
	{
		if (element == null)
			throw new NullPointerException();

		if (!(element instanceof String))
			throw new ClassCastException();

		super.add(index,element);		
	}
}

/*
 * Maps a region's Visibility names Mandatory, Enable, Disable and Notavailable to indexes 0 to 3.
 * set parses a name from an attribute, and unmarshall parses one from element text. toString, dump
 * and the marshall methods print the name again.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlException;

public class XMLRegionVisibility
{
	public static final int _Mandatory = 0;
	public static final int _Enable = 1;
	public static final int _Disable = 2;
	public static final int _Notavailable = 3;
	/**
	 * Number of names and the bound of the search in set.
	 */
	public static final int _Max = 4;
	private static String[] Values = {"Mandatory","Enable","Disable","Notavailable"};
	private int _value;
	public int value()
	{
		return _value;
	}
    
	public XMLRegionVisibility()
	{
		// -1 marks no value; every method that prints the name indexes Values with it directly, so
		// a match or a valid constructor index must come first.
		_value = -1;
	}
	public int get()
	{
		return _value;
	}
	public String toString()
	{
		return Values[_value];
	}
	/**
	 * Case-sensitive search: set("Notavailable") stores 3 and returns true, while "NotAvailable"
	 * returns false and leaves the index unchanged.
	 */
	public boolean set(String s)
	{
		boolean bValid = false;
		for (int i = 0; i < _Max; i++)
		{
			if (s != null && s.equals(Values[i]))
			{
				bValid = true;
				_value = i;
				break;
			}
		}
		return bValid;
	}
	public XMLRegionVisibility(int i)
	{
		_value = i;
	}

	/**
	 * Text events until the end tag RegionVisibility or Visibility each go through set, so the
	 * last recognised name is kept.
	 */
	public void unmarshall(XmlReaderVersion reader) throws XmlException
	{
		while (reader.getXmlReader().next() != com.torvevia.visualization.util.xml.XmlEventType.END_DOCUMENT && 
				!(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("RegionVisibility")) && 
				!(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("Visibility")))
		{
			if (reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.TEXT)
				set(reader.getXmlReader().getText());
		}
	}

	public void dump()
	{
		Helper.indent++;
		Helper.print("XMLRegionVisibility", Values[_value]);
		Helper.indent--;
	}

	/**
	 * The ">" prefix ends an open start tag before the text.
	 */
	public void marshall(StringBuffer sb)
	{
		sb.append(">" + Values[_value]);
	}

	public void marshall(com.torvevia.visualization.util.xml.XmlWriter xw) throws com.torvevia.visualization.util.xml.XmlException
	{
		xw.text(Values[_value]);
	}

}

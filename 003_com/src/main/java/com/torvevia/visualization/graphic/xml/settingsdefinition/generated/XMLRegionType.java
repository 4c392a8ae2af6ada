/*
 * Maps a region's Type names Static and Dynamic to indexes 0 and 1; set parses a name, unmarshall
 * reads it from element text, and toString, dump and both marshall methods turn the index back
 * into the name.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlException;

public class XMLRegionType
{
	public static final int _Static = 0;
	public static final int _Dynamic = 1;
	/**
	 * Number of names and the loop bound in set.
	 */
	public static final int _Max = 2;
	private static String[] Values = {"Static","Dynamic"};
	private int _value;
	public int value()
	{
		return _value;
	}
    
	public XMLRegionType()
	{
		// -1 means unset; toString, dump and marshall index Values directly, so they need a
		// successful set or a valid constructor argument first.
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
	 * Exact, case-sensitive: set("Dynamic") stores 1 and returns true, while set("dynamic") or
	 * null returns false and keeps the old value.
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
	public XMLRegionType(int i)
	{
		_value = i;
	}

	/**
	 * Reads up to the end tag RegionType or Type; each text event goes to set, so the last
	 * matching text wins.
	 */
	public void unmarshall(XmlReaderVersion reader) throws XmlException
	{
		while (reader.getXmlReader().next() != com.torvevia.visualization.util.xml.XmlEventType.END_DOCUMENT &&
			  !(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("RegionType")) && !(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("Type")))
		{
			if (reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.TEXT)
				set(reader.getXmlReader().getText());
		}
	}

	public void dump()
	{
		Helper.indent++;
		Helper.print("XMLRegionType", Values[_value]);
		Helper.indent--;
	}

	/**
	 * The leading ">" closes an open start tag before the name.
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

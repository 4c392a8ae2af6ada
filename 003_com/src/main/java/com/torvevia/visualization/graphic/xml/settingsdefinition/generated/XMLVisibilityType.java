/*
 * Holds one visibility setting as an index from 0 to 5 into a fixed name table, and converts
 * between that index and the names Primary through NotAvailable for XML reading, writing and
 * printing. toString, dump and both marshall methods index the table with the current value, so
 * they need a value in that range.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLVisibilityType
{
	
// enumeration definition
	public static final int _Primary   	=0;
	public static final int _Secondary 	=1;
	public static final int _Disable   	=2;
	public static final int _Hide      	=3;
	public static final int _ReadOnly  	=4;
	public static final int _NotAvailable=5; 
	/**
	 * _Max is the number of names, 6, and bounds the search in set.
	 */
	public static final int _Max		=6; 

	public int	value(){return (_value);}
	
	
//private data
	private static String Values[]=
	{
		"Primary"   ,
"Secondary" ,
"Disable"   ,
"Hide"      ,
"ReadOnly"  ,
"NotAvailable"		
	};
	
	private int _value ;

/**
 * -1 marks that no value has been chosen yet; it lies outside the table range.
 */
public XMLVisibilityType()
	{_value = -1;}

	public int get(){return _value;}

	public String toString()
	{ 
	    return Values[_value];
	}

	/**
	 * The match is case-sensitive: set("Hide") stores 3 and returns true, while set("hide") or
	 * set(null) returns false and leaves the previous value unchanged.
	 */
	public boolean set(String s)
	{
	    boolean bValid = false;
	
	    for ( int i= 0 ; i < _Max ; i++)
		{
		    if (s!=null && s.equals(Values[i]))
		    {	bValid = true;_value = i;break;}
		}
	return bValid;
	}

	/**
	 * The index is stored as given, with no range check.
	 */
	public XMLVisibilityType(int v)
	{		_value= v;	}

		public void unmarshall(XmlReaderVersion xmlReaderVersion)
	throws XmlException		
	{
		while (xmlReaderVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT )
		{
		    if ((xmlReaderVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && 
			    (xmlReaderVersion.getXmlReader().getName()!=null) && 
				    (xmlReaderVersion.getXmlReader().getName().equals("VisibilityType"))) break;
		     if ((xmlReaderVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && 
		         (xmlReaderVersion.getXmlReader().getName()!=null) && 
		         (xmlReaderVersion.getXmlReader().getName().equals("Visibility"))) break;
			         // Each text event is passed to set, so when several appear the last matching
			         // name wins.
			         if (xmlReaderVersion.getXmlReader().getEventType()==XmlEventType.TEXT)
					        {					
					         set(xmlReaderVersion.getXmlReader().getText());
					        }
		    }	
		}
		public void dump()
		{
    		Helper.indent++;
    		Helper.print("XMLVisibilityType",Values[_value]);
    		Helper.indent--;
		}
	
	/**
	 * Appends > followed by the name, for example >ReadOnly for value 4.
	 */
	public void marshall(StringBuffer bf)
	{		bf.append(new StringBuffer().append(">").append(Values[_value]).toString());	}
	
	public void marshall(XmlWriter xmlWriter)
	throws XmlException	
	{		
	                xmlWriter.text(Values[_value]);
	}
}

/*
 * Holds one of two push modes, FULL or ADHOC, as an index into a string table. set maps text to
 * the index and toString maps it back. unmarshall feeds the element's text to set, and marshall
 * writes toString as text content.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

/**
 * XML binding for the DataPushMode enumeration (FULL, ADHOC).
 */
public class XMLDataPushMode{
	public	final static int _FULL = 0;
	public	final static int _ADHOC = 1;
	public	final static int _Max = 2;

/**
 * Positions match _FULL and _ADHOC, so index 1 reads "ADHOC"; _Max equals the table length.
 */
private static String[] Values = { "FULL",
"ADHOC"};
private int _value;

    public int value()
	{
        return _value;
	}
public XMLDataPushMode()
{
    // -1 marks that no mode has been read or set yet.
    _value= -1; // not set yet
}

public int get()
{
    return _value;
}
public String toString()
{
    return Values[_value];
}
public boolean set(String s)
{
    // Exact, case-sensitive match: set("ADHOC") stores 1 and returns true, while null, "adhoc" or
    // any other string returns false and keeps the current value.
    boolean bValid=false;
    for( int i=0;i<2;i++)
    {
        if( (s!=null) && (s.equals(Values[i])))
        {
            bValid=true;
            _value=i;
			break;
        }
    }
    return bValid;
}
public XMLDataPushMode(int value)
{
    _value= value;
}

public void unmarshall(XmlReaderVersion readerVersion ) throws XmlException
{
    for(;;)
    {
        // No attributes are read; only text events between the tags reach set.
        XmlEventType tagType=readerVersion.getXmlReader().next();

        if ( (tagType== XmlEventType.END_DOCUMENT) ||
			 ( (tagType==XmlEventType.END_ELEMENT)
				&&   (readerVersion.getXmlReader().getName()!=null)
				     && (readerVersion.getXmlReader().getName().equals("DataPushMode")) )) 
        {
            break; // end of event
        }
        
		else
		if ( (tagType==XmlEventType.END_ELEMENT)
		    &&   (readerVersion.getXmlReader().getName()!=null)
				 && (readerVersion.getXmlReader().getName().equals("dataPushMode")) ) 
		{
			  break; // end of event dataPushMode
		}

        if(tagType==XmlEventType.TEXT)
        {
            // unknown values leave the current value unchanged
            set(readerVersion.getXmlReader().getText());
        }
        
    }

}

public void dump()
	{
        Helper.indent++;
		Helper.print("XMLDataPushMode", toString());
        Helper.indent--;
	}

public void marshall(StringBuffer sb)
	{
		sb.append(">"+toString());
	}

public void marshall(XmlWriter xw) throws XmlException
	{
		xw.text(toString());	
	}
}

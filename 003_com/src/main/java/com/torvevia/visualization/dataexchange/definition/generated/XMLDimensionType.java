/*
 * Holds one of three dimension kinds, Standard, Geographic or Time, as an index into a name table.
 * set maps a name to its index, and toString, dump and both marshall overloads map the index back
 * to its name. unmarshall fills the value from the element's text.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDimensionType
{
        public final static int _Standard = 0;
        public final static int _Geographic = 1;
        public final static int _Time = 2;
        public final static int _Max = 3;
        /**
         * Indexed by the constants above, and _Max equals its length, which bounds the loop in
         * set.
         */
        private static String[] Values = {"Standard","Geographic","Time"};
        private int _value;
   
        public int value() {return _value;}
        /**
         * -1 marks a value not yet set. toString, dump and marshall index Values with it, so they
         * need a value from set or from the int constructor.
         */
        public XMLDimensionType() {_value = -1;}
        public int get() {return _value;}
        public String toString() {return Values[_value];}
        /**
         * Matching is exact and case-sensitive. For example, "Time" sets the value to 2 and
         * returns true, while null or an unknown name returns false and leaves the value
         * unchanged.
         */
        public boolean set(String s) {boolean bValid = false;for(int i=0 ; i<_Max ; i++) {if(s!= null && s.equals(Values[i])){bValid = true;_value = i; break;}}return bValid;}
        public XMLDimensionType(int i) {_value = i;}
   

    public void unmarshall(XmlReaderVersion p_XmlReader) throws XmlException
	{
		// Calls set for each text event before the DimensionType or dimensionType end tag, so the
		// last valid text wins.
		while(p_XmlReader.getXmlReader().next()!=XmlEventType.END_DOCUMENT
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("DimensionType"))
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("dimensionType")))
		{
		     if(p_XmlReader.getXmlReader().getEventType()==XmlEventType.TEXT)
		          set(p_XmlReader.getXmlReader().getText());
		}
	}

	public void dump()
	{
	    Helper.indent++;
	    Helper.print("XMLDimensionType",Values[_value]);

	    Helper.indent--;
	}

	public void marshall(StringBuffer sb)
	{
	    // Appends ">" followed by the name; for example, value 1 appends ">Geographic".
	    sb.append(">"+Values[_value]);
	}

	public void marshall(XmlWriter xw)  throws XmlException
	{
	    xw.text(Values[_value]);
	}


}

/*
 * Enumeration of four value types, STRING, DOUBLE, DATE and UNKNOWN, at indices 0 to 3, where _Max
 * holds the count. set looks a name up in Values and stores its index. unmarshall reads text
 * events until the end element named "DataType" or "dataType" and passes them to set. The marshall
 * methods and dump write the name for the stored index.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;



public class XMLDataType
{
    public final static int _STRING    =  0;
    public final static int _DOUBLE    =  1;
    public final static int _DATE    =  2;
    public final static int _UNKNOWN    =  3;
    public final static int _Max    =  4;

    /**
     * Order must follow the constants: Values[_DATE] is "DATE".
     */
    private static String    Values[] = {"STRING","DOUBLE","DATE","UNKNOWN"};
    private int _value;
    public int value(){  return _value;}
    /**
     * Starts at -1, which no name maps to; the name lookups in toString, dump and marshall need
     * set or the int constructor to be called first.
     */
    public XMLDataType(){ _value = -1; }
    public int get(){ return _value; } 
    public String toString() { return Values[_value]; }
    /**
     * Scans all _Max names in order; "DOUBLE" stores 1 and returns true, while an unknown or null
     * string returns false and leaves _value unchanged.
     */
    public boolean set(String sValue) {
        boolean bValid = false;
        int i; 
        for(  i=0; i<_Max; i++ ) {
        if ((sValue != null) && sValue.equals(Values[i])) {
                    bValid = true;
                    _value = i;
                    break;
                 }
        }
        return bValid; 
    }
    /**
     * Stores the index without checking it against the constants.
     */
    public XMLDataType(int value) { _value = value; }



  public void unmarshall (XmlReaderVersion readerVersion) throws XmlException {

    // Stops at END_DOCUMENT or at an END_ELEMENT named either "DataType" or "dataType".
    while (readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT 
                    && (
                            (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT ||
                        readerVersion.getXmlReader().getName() == null ||
                        !(readerVersion.getXmlReader().getName().equals("DataType")))
                        && (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT ||
                        (readerVersion.getXmlReader().getName() == null) ||
                        !(readerVersion.getXmlReader().getName().equals("dataType")))                        
                    ))
    {
                 // Only TEXT events are read; when text is split across events, the last one that
                 // matches a name decides the value.
                 if (readerVersion.getXmlReader().getEventType() == XmlEventType.TEXT)
                 {
                                this.set (readerVersion.getXmlReader().getText());
                 }

    }   

  };

    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLDataType", Values[_value]);
        Helper.indent--;
    }

   public void marshall (StringBuffer sb)
   {
        // Produces, for example, ">DATE", closing a start tag the caller has already opened in the
        // buffer.
        sb.append (">" + Values[_value]);
   }

   /**
    * Writes only the name as element text; the enclosing element is opened and closed by the
    * caller.
    */
   public void marshall (XmlWriter writer) throws XmlException {
        writer.text(Values[_value]);
   }
}

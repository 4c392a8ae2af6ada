/*
 * Enumeration of data structure kinds with two named values, SIMPLE at index 0 and TREE at index
 * 1, where _Max holds the count. set turns a name into its index, and unmarshall feeds it the text
 * found inside the element until the matching end element. toString, dump and both marshall
 * methods map the index back to its name.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;



public class XMLDataStructure
{
    public final static int _SIMPLE    =  0;
    public final static int _TREE    =  1;
    public final static int _Max    =  2;

    /**
     * Array positions match the constants, so Values[_TREE] is "TREE".
     */
    private static String    Values[] = {"SIMPLE","TREE"};
    private int _value;
    public int value(){  return _value;}
    /**
     * -1 marks no value; toString, dump and marshall index Values with _value, so a value must
     * first come from set or the int constructor.
     */
    public XMLDataStructure(){ _value = -1; }
    public int get(){ return _value; } 
    public String toString() { return Values[_value]; }
    /**
     * Exact, case-sensitive match: "TREE" sets 1 and returns true, while "tree" or null returns
     * false and keeps the previous value.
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
     * The index is stored as given; name lookups need it within 0 to _Max - 1.
     */
    public XMLDataStructure(int value) { _value = value; }



  public void unmarshall (XmlReaderVersion readerVersion) throws XmlException {

    while (readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT 
                    && (
                            (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT ||
                        readerVersion.getXmlReader().getName() == null ||
                        !(readerVersion.getXmlReader().getName().equals("DataStructure"))) 
                        && (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT ||
                        (readerVersion.getXmlReader().getName() == null) ||
                        !(readerVersion.getXmlReader().getName().equals("dataStructure")))                        
                    ))
    {
                 // Each TEXT event is passed to set, so with several text pieces the last valid
                 // name wins and invalid pieces change nothing.
                 if (readerVersion.getXmlReader().getEventType() == XmlEventType.TEXT)
                 {
                                this.set (readerVersion.getXmlReader().getText());
                 }

    }   

  };

    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLDataStructure", Values[_value]);
        Helper.indent--;
    }

   /**
    * Appends ">" and then the name, for example ">TREE", which closes a start tag the caller has
    * already opened in the buffer.
    */
   public void marshall (StringBuffer sb)
   {
        sb.append (">" + Values[_value]);
   }

   public void marshall (XmlWriter writer) throws XmlException {
        writer.text(Values[_value]);
   }
}

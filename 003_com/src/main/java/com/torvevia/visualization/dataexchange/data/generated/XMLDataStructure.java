/*
 * Represents a two-valued code, SIMPLE or TREE, stored as an index into the Values name table. set
 * maps a name to its index, and unmarshall feeds set the text found inside the element. toString,
 * dump and both marshall methods turn the index back into the name.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDataStructure {
    public static final int _SIMPLE=0;
    public static final int _TREE=1;
    /**
     * _Max is the count of codes, one past the highest index.
     */
    public static final int _Max =2;
    private static String[] Values = {"SIMPLE","TREE"};
    private int _value;

    public int value() {
        return _value;
    }
    // default value
    public XMLDataStructure() {
        // -1 marks that no code is chosen. toString, dump and marshall index Values directly and
        // need a code of 0 or 1.
        _value=-1;
    }

    public int get() {
        return _value;
    }


    public String toString() {
        return Values[_value];

    }

    public boolean set(final String s) {
        boolean bValid = false;

        // Matching is exact and case-sensitive: TREE sets 1 and returns true, while tree, null or
        // padded text return false and leave the code unchanged.
        for (int i = 0; i < 2; i++) {
            if (s != null && s.equals(Values[i])) {
                bValid = true;
                _value = i;
                break;
            }
        }

        return bValid;

    }

    public XMLDataStructure(final int i) {
        _value = i;

    }


    public void unmarshall(final XmlReaderVersion readerVersion) throws XmlException {
        while (readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) {
            if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("DataStructure")) {
                break;
            } else if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("dataStructure")) {
                break;

            }else{

                // Every text event is offered to set, so when there are several text pieces, the
                // last one that names a code wins.
                if (readerVersion.getXmlReader().getEventType() == XmlEventType.TEXT) {
                    this.set(readerVersion.getXmlReader().getText());

                }

            }

        }
    }

    public void dump() {
        Helper.indent++;
        Helper.print("XMLDataStructure",Values[_value]);
        Helper.indent--;
    }

    public void marshall(final StringBuffer sb) {
        // Appends a closing bracket and then the name, for example >TREE for code 1.
        sb.append(">"+ Values[_value]);

    }


    public void marshall(XmlWriter xw) throws XmlException {
        xw.text(Values[_value]);


    }

}

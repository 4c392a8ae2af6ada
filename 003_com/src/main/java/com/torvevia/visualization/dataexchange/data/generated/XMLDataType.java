/*
 * Represents one of four data kinds, STRING, DOUBLE, DATE or UNKNOWN, kept as an index into the
 * Values table. Parsing turns element text into the index through set, and printing and writing
 * turn the index back into its name.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDataType {
    public static final int _STRING=0;
    public static final int _DOUBLE=1;
    public static final int _DATE=2;
    /**
     * UNKNOWN is an ordinary code, 3. It differs from the unset state -1 that the no-argument
     * constructor gives.
     */
    public static final int _UNKNOWN=3;
    public static final int _Max =4;
    private static String[] Values = {"STRING","DOUBLE","DATE","UNKNOWN"};
    private int _value;

    public int value() {
        return _value;
    }
    // default value
    public XMLDataType() {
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

        // The bound 4 matches the length of Values. DATE gives index 2 and true, while Date or
        // null gives false and keeps the previous code.
        for (int i = 0; i < 4; i++) {
            if (s != null && s.equals(Values[i])) {
                bValid = true;
                _value = i;
                break;
            }
        }

        return bValid;

    }

    /**
     * The given code is stored without a check, so toString, dump and marshall need it to be
     * between 0 and 3.
     */
    public XMLDataType(final int i) {
        _value = i;

    }


    /**
     * Reads until a closing DataType or dataType tag. Text that names no code is ignored by set,
     * so an unrecognized value leaves the code as it was, which is -1 on a fresh object.
     */
    public void unmarshall(final XmlReaderVersion readerVersion) throws XmlException {
        while (readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) {
            if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("DataType")) {
                break;
            } else if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("dataType")) {
                break;

            }else{

                if (readerVersion.getXmlReader().getEventType() == XmlEventType.TEXT) {
                    this.set(readerVersion.getXmlReader().getText());

                }

            }

        }
    }

    public void dump() {
        Helper.indent++;
        Helper.print("XMLDataType",Values[_value]);
        Helper.indent--;
    }

    public void marshall(final StringBuffer sb) {
        sb.append(">"+ Values[_value]);

    }


    public void marshall(XmlWriter xw) throws XmlException {
        // Writes the name as text content, for example DOUBLE for code 1, which is the form
        // unmarshall reads back.
        xw.text(Values[_value]);


    }

}

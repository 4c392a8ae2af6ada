/*
 * Stores a path to a group as a vector of items, which are integer indexes or string segments,
 * together with a byValue flag. fromString parses the text form and toString builds it, and
 * saveContents and readElement write and read that text under Path, so the string is the persisted
 * form. Index items are joined as 1-2-3, while string items are written as /a/b, with byval: in
 * front when byValue is set. A segment may carry a bracketed value, as in b[x], which
 * getQualifierItem and getValueItem split apart.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class GroupPath extends ReportSDKVector implements IGroupPath, IXMLSerializable
{
    private static final String BY_VALUE_PREFIX = "byval:";
    /**
     * Set only by fromString, setByValue or copyTo; toString adds the byval: prefix only when the
     * first item is a string.
     */
    private boolean byValue;
    
    public GroupPath(final GroupPath groupPath) {
        this.byValue = false;
        groupPath.copyTo(this, true);
    }
    
    public GroupPath() {
        this.byValue = false;
    }
    
    public void copyTo(final Object o, final boolean deep) {
        if (o == null) {
            throw new NullPointerException();
        }
        if (!(o instanceof IGroupPath)) {
            throw new ClassCastException();
        }
        final IGroupPath groupPath = (IGroupPath)o;
        ((GroupPath)groupPath).removeAllElements();
        // The target is emptied first and then receives this path's items as the same object
        // references, whatever deep is; the byValue flag is copied last.
        for (int size = this.size(), i = 0; i < size; ++i) {
            groupPath.add(this.get(i));
        }
        if (groupPath instanceof GroupPath) {
            ((GroupPath)groupPath).setByValue(this.byValue);
        }
    }
    
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        return null;
    }
    
    public void endElement(final String s, final Map map) {
    }
    
    public void fromString(final String s) {
        String substring = s;
        // Items and flag are reset before parsing, so null or empty text leaves an empty path with
        // byValue false.
        this.removeAllElements();
        this.byValue = false;
        if (substring == null || substring.length() == 0) {
            return;
        }
        // Index paths are separated by '-', by-value and '/'-prefixed paths by '/'.
        int n = 45;
        if (substring.startsWith("byval:")) {
            this.byValue = true;
            // Skips byval: plus the one character after it, which toString writes as '/'; for
            // example byval:/a/b leaves a/b.
            substring = substring.substring("byval:".length() + 1);
            n = 47;
        }
        else if (substring.startsWith("/")) {
            n = 47;
            substring = substring.substring(1);
        }
        int n2;
        do {
            // 91 and 93 are '[' and ']'. With a '[' in the current segment, the separator search
            // starts at the ']', so a/b[x/y]/c splits into a, b[x/y] and c. A missing ']' clears
            // the path and throws.
            int n3 = substring.indexOf(91);
            if (n3 >= 0 && (substring.indexOf(n) < 0 || n3 < substring.indexOf(n))) {
                n3 = substring.indexOf(93);
                if (n3 < 0) {
                    this.clear();
                    throw new IllegalArgumentException();
                }
            }
            else {
                n3 = 0;
            }
            int startPos;
            if (n3 > 0) {
                startPos = n3;
            }
            else {
                startPos = 0;
            }
            n2 = substring.indexOf(n, startPos);
            // A separator at the start or as the last character means an empty segment, as in 1--2
            // or a/b/. In that case the path is cleared and IllegalArgumentException is thrown.
            if (n2 == 0 || n2 == substring.length() - 1) {
                this.clear();
                throw new IllegalArgumentException();
            }
            String s2;
            // With no separator left, n2 is negative, the rest becomes the last segment and the
            // loop ends.
            if (n2 > 0) {
                s2 = substring.substring(0, n2);
                substring = substring.substring(n2 + 1);
            }
            else {
                s2 = substring;
            }
            int intValue = 0;
            // Index paths store numeric segments as Integer and other segments as String, so 1-x
            // gives [1, "x"]; '/'-separated paths keep every segment a String.
            if (n == 45) {
                try {
                    intValue = Integer.parseInt(s2);
                    this.add((Object)new Integer(intValue));
                }
                catch (NumberFormatException ex) {
                    this.add(s2);
                }
            }
            else {
                this.add(s2);
            }
        } while (n2 >= 0);
    }
    
    public Object getQualifierItem(final int n) {
        // For a string item, returns the part before '[', as b for b[x]. Integer items and strings
        // without '[' give null.
        final Object element = this.get(n);
        if (element != null && element instanceof String) {
            final String s = (String)element;
            final int index = s.indexOf(91);
            if (index >= 0) {
                return s.substring(0, index);
            }
        }
        return null;
    }
    
    public Object getValueItem(final int n) {
        final Object element = this.get(n);
        if (element != null && element instanceof String) {
            final String s = (String)element;
            final int index = s.indexOf(91);
            if (index >= 0) {
                // Returns the text between '[' and the first ']', as x for b[x]. A '[' without ']'
                // gives null, and items without brackets are returned unchanged.
                final int index2 = s.indexOf(93);
                if (index2 < 0) {
                    return null;
                }
                return s.substring(index + 1, index2);
            }
            else {
                return element;
            }
        }
        else {
            return element;
        }
    }
    
    public boolean hasContent(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof IGroupPath)) {
            return false;
        }
        // Two paths match when their text forms are equal, so byValue counts only when the path
        // starts with a string item.
        if (((IGroupPath)o).toString().equals(this.toString())) {
            return true;
        }
        return false;
    }
    
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
        if (s.equals("Path")) {
            // Rebuilds the path from the text saveContents writes; invalid text throws
            // IllegalArgumentException from fromString.
            this.fromString(s2);
        }
    }
    
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartElement("PriteRio.GroupPath", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PriteRio.GroupPath");
    }
    
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeTextElement("Path", this.toString(), null);
    }
    
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }
    
    public int[] toIntArray() {
        // String items must parse as decimal integers, or Integer.parseInt throws
        // NumberFormatException; all other items must be Numbers.
        final int[] array = new int[this.size()];
        for (int i = 0; i < this.size(); ++i) {
            final Object element = this.get(i);
            if (element instanceof String) {
                array[i] = Integer.parseInt((String)element);
            }
            else {
                array[i] = ((Number)element).intValue();
            }
        }
        return array;
    }
    
    public String toString() {
        String s = "";
        // Example: items 1, 2 and 3 give 1-2-3. Items a and b with byValue set give byval:/a/b,
        // which fromString reads back to the same items and flag.
        for (int size = this.size(), i = 0; i < size; ++i) {
            final Object elementAt = this.elementAt(i);
            if (elementAt instanceof String) {
                if (i == 0 && this.byValue) {
                    s = "byval:";
                }
                s = s.concat("/").concat((String)elementAt);
            }
            else {
                s = s.concat(elementAt.toString());
                if (i < size - 1) {
                    s = s.concat("-");
                }
            }
        }
        return s;
    }
    
    public boolean getByValue() {
        return this.byValue;
    }
    
    public void setByValue(final boolean byValue) {
        this.byValue = byValue;
    }
}

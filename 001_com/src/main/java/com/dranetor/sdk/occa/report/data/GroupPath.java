/*
 * Holds a report group path as a vector of items and converts it to and from text: numeric items
 * joined by '-', as in "0-2-1", or string items each led by '/', with a "byval:" prefix when the
 * path is by value. fromString builds the items and the byValue flag, and toString rebuilds the
 * text. The XML methods keep only that text, in a Path element. Bracketed parts of a string item
 * split into a qualifier before '[' and a value inside the brackets.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class GroupPath extends ReportSDKVector<Object> implements IGroupPath, IXMLSerializable
{
    private static final String byValPrefix = "byval:";
    /**
     * Read by toString, which writes the prefix only when the first item is a string.
     */
    private boolean byValue = false;

    public GroupPath(GroupPath source)
    {
        source.copyTo(this, true);
    }

    public GroupPath()
    {
    }

    // javadoc in interface
    public void copyTo(Object to, boolean recurse)
    {
        int idx;
        // Null and non-path targets are rejected before anything changes; the target is then
        // emptied so it ends up holding exactly this path's items and flag.
        if (to == null)
            throw new NullPointerException();
        if (!(to instanceof IGroupPath)) throw new ClassCastException();

        IGroupPath iGroupPath = (IGroupPath)to;
        ((GroupPath)iGroupPath).removeAllElements();

        // Copy the group path items
        int nItems = size();
        for (idx = 0; idx < nItems; idx++)
        {
            iGroupPath.add(get(idx));
        }

        // Set byval property
        if (iGroupPath instanceof GroupPath)
            ((GroupPath)iGroupPath).setByValue(byValue);
    }

    /**
     * A path has no child objects; its only content is the Path text handled by readElement.
     */
    public Object createMember(String childName, Attributes attr, XMLSerializationContext context,
        Map map, boolean[] isSharedObjectRef)
    {
        return null;
    }

    public void endElement(String factoryName, Map context)
    {
    }

    /**
     * Clears first, so null or empty input leaves an empty path that is not by value. With
     * "byval:" or a leading '/', items are split on '/' and kept as strings; otherwise they are
     * split on '-' and each becomes an Integer when it parses, so "1-a" gives 1 and "a". A
     * separator at the start or end of the remaining text clears the path and throws
     * IllegalArgumentException, so both "0--1" and "0-" are rejected.
     */
    public void fromString(String str)
    {
        String substr = str;            // get item one at a time from substr
        char separatorChar;

        // Remove any previous items from the vector and reset the byVal flag
        removeAllElements();
        byValue = false;

        // Nothing to parse for an empty string
        if (substr == null || substr.length() == 0)
            return;

        separatorChar = '-';
        if (substr.startsWith(byValPrefix))
        {
            byValue = true;
            separatorChar = '/';
            // Skips the prefix and one more character, so "byval:/a/b" leaves "a/b".
            substr = substr.substring(byValPrefix.length() + 1);
        }
        else if (substr.startsWith("/"))
        {
            separatorChar = '/';
            substr = substr.substring(1);
        }

        int lastSepPos;
        do
        {
            // Get item
            int startOffset = 0;
            // A bracketed part may contain the separator, so when the current item has one the
            // search starts at its ']'.
            // For example, "x[a/b]/y" gives "x[a/b]" and then "y".
            int encloserStart = substr.indexOf('[');
            int firstSepPos = substr.indexOf(separatorChar);
            if (encloserStart >= 0 && (firstSepPos < 0 || encloserStart < firstSepPos))
            {
                int encloserEnd = substr.indexOf(']');
                // An unclosed '[' is malformed input; the items parsed so far are dropped before
                // throwing.
                if (encloserEnd < 0)
                {
                    clear();
                    throw new IllegalArgumentException();
                }
                // Look for the separator after the closing bracket
                if (encloserEnd > 0)
                {
                    startOffset = encloserEnd;
                }
            }

            lastSepPos = substr.indexOf(separatorChar, startOffset);
            if (lastSepPos == 0 || (lastSepPos == substr.length() - 1))
            {
                clear();
                throw new IllegalArgumentException();
            }

            String item = substr;
            // No separator left means this is the last item: the whole remainder is taken and the
            // loop ends.
            if (lastSepPos > 0)
            {
                item = substr.substring(0, lastSepPos);
                substr = substr.substring(lastSepPos + 1);
            }

            // Add the item to the vector
            if (separatorChar == '-' && byValue == false)       // if false, convert to numeric
            {
                try
                {
                    int num = Integer.parseInt(item);
                    add(num);
                }
                catch (NumberFormatException e)
                {
                    // Add item as a string if it cannot be converted into an int
                    add(item);
                }
            }
            else
            {
                add(item);
            }
        }
        while (lastSepPos >= 0);
    }

    /**
     * Works on string items only: "x[a]" gives "x", while numbers, null items and strings without
     * '[' give null.
     */
    public Object getQualifierItem(int index)
    {
        Object item = get(index);
        if (item == null || (item instanceof String == false))
            return null;

        String strItem = (String)item;
        int qualifierStart = strItem.indexOf('[');
        if (qualifierStart >= 0)
        {
            return strItem.substring(0, qualifierStart);
        }

        return null;
    }

    /**
     * "x[a]" gives "a"; a string without '[' and any non-string item come back unchanged, and a
     * '[' with no ']' gives null.
     */
    public Object getValueItem(int index)
    {
        Object item = get(index);

        if (item == null || (item instanceof String == false))
            return item;

        String strItem = (String)item;
        int valStart = strItem.indexOf('[');
        if (valStart >= 0)
        {
            int valEnd = strItem.indexOf(']');
            if (valEnd < 0)
                return null;

            return strItem.substring(valStart + 1, valEnd);
        }

        return item;
    }

    // javadoc in interface
    public boolean hasContent(Object obj)
    {
        if (obj == null)
            return false;

        if (!(obj instanceof IGroupPath))
            return false;

        IGroupPath path = (IGroupPath)obj;

        // Equality is by text form, so the by-value flag matters only when the first item is a
        // string and the prefix gets written.
        if (!path.toString().equals(this.toString()))
            return false;

        return true;
    }

    /**
     * The Path element's text replaces the whole path through fromString.
     */
    public void readElement(String childName, String str, Attributes attr, Map map)
    {
        if (childName.equals("Path"))
            fromString(str);
    }

    // javadoc in interface
    public void save(XMLWriter xw, XMLSerializationContext ctx) throws IOException
    {
        xw.writeStartElement("PriteRio.GroupPath", XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xw, ctx);
        xw.writeEndElement("PriteRio.GroupPath");
    }

    // javadoc in interface
    public void save(XMLWriter xw, String parentElem, XMLSerializationContext ctx) throws IOException
    {
        xw.writeStartObjectElement(parentElem, "2", this, ctx);
        saveContents(xw, ctx);
        xw.writeEndElement(parentElem);
    }

    // javadoc in interface
    public void saveContents(XMLWriter xw, XMLSerializationContext ctx) throws IOException
    {
            String str = toString();
            xw.writeTextElement("Path", str, null);
    }

    public void startElement(String factoryName, Map map, Attributes attr)
    {
    }

    /**
     * String items go through Integer.parseInt, which throws NumberFormatException on text such as
     * "a", and every other item is cast to Number.
     */
    public int[] toIntArray()
    {
        int nItems = size();
        int[] arr = new int[nItems];
        for (int idx = 0; idx < nItems; idx++)
        {
            Object item = get(idx);
            if (item instanceof String)
            {
                String str = (String)item;
                arr[idx] = Integer.parseInt(str);
            }
            else
            {
                arr[idx] = ((Number)item).intValue();
            }
        }
        return arr;
    }

    /**
     * Each non-string item is followed by '-' unless it is last, and each string item is preceded
     * by '/', so [0, 2] gives "0-2" and by-value ["a", "b"] gives "byval:/a/b"; an empty path
     * gives the empty string.
     */
    public String toString()
    {
        String out = "";      // substring of parts already done
        int nelem = size();

        for (int ielem = 0; ielem < nelem; ielem++)
        {
            Object elem = elementAt(ielem);
            if (elem instanceof String == false)
            {
                out = out.concat(elem.toString());
                if (ielem < nelem - 1)
                    out = out.concat("-");
            }
            else
            {
                // start with the byval prefix if the path is by value
                if (ielem == 0)
                {
                    // Assigns rather than appends because nothing has been written before the
                    // first item.
                    if (byValue)
                        out = "byval:";
                }
                out = out.concat("/").concat((String)elem);
            }
        }
        return out;
    }

    public boolean getByValue()
    {
        return byValue;
    }

    public void setByValue(boolean byValue)
    {
        this.byValue = byValue;
    }
}

package com.dranetor.jakarta.poi.poifs.dev;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds indented text dumps of POIFSViewable trees, one String per line.
 */
public class POIFSViewEngine
{
    /**
     * Uses the platform line separator, so output differs between systems.
     */
    private final static String lineSeparator = System.getProperty("line.separator");

    /**
     * Collect viewable data into a list of Strings, one String
     *  per line.
     *
     * @return a list containing a String for each line of the data
     *         in the Viewable
     */
    public static List<String> collectLines(Object target,
                                     boolean goDeep,
                                     int indentLevel,
                                     String indentStringSequence)
    {
        List<String> list = new ArrayList<String>();

        // Non-viewables are printed with toString(), so a null target throws NullPointerException.
        // Children are indented one level deeper than their parent.
        if (target instanceof POIFSViewable)
        {
            POIFSViewable      viewable   = (POIFSViewable)target;
            Object []   objects  = null;
            Iterator<Object>    iterator   = null;

            list.add(indentLines(indentLevel,
                                 indentStringSequence,
                                 viewable.getDisplayName()));
            // With goDeep false, only the display name is listed, not the children.
            if (goDeep)
            {
                // Only the accessor chosen by isArrayBased is called; the interface lets the other
                // return null.
                if (viewable.isArrayBased())
                {
                    objects = viewable.getViewableArray();
                    for (int j = 0; j < objects.length; j++)
                    {
                        list.addAll(collectLines(objects[ j ], goDeep,
                                            indentLevel + 1,
                                            indentStringSequence));
                    }
                }
                else
                {
                    iterator = viewable.getViewableIterator();
                    while (iterator.hasNext())
                    {
                        list.addAll(collectLines(iterator.next(), goDeep,
                                            indentLevel + 1,
                                            indentStringSequence));
                    }
                }
            }
        }
        else
        {
            list.add(indentLines(indentLevel,
                                 indentStringSequence,
                                 target.toString()));
        }
        return list;
    }

    /**
     * Convert a String (potentially consisting of multiple lines) into
     *        an indented stream of lines, each line prefixed by a
     *        sequence of strings
     *
     * @param indent the number of times to write indentStringSequence
     * @param indentStringSequence the String to write before the other
     *                             data (before any indentation)
     * @param data the data to write
     *
     * @return the data, formatted
     */
    private static String indentLines(final int indent,
                                      final String indentStringSequence,
                                      final String data)
    {
        // Every line, including the last, ends with lineSeparator. Empty data gives "". Example:
        // indent 2, sequence "  " and data "a\nb" give "    a" + separator + "    b" + separator.
        StringBuilder s = new StringBuilder();
        final StringBuilder indentString = new StringBuilder();
        for (int j = 0; j < indent; j++)
        {
            indentString.append(indentStringSequence);
        }
        LineNumberReader reader =
            new LineNumberReader(new StringReader(data));

        try
        {
            for (String nextLine = reader.readLine(); nextLine != null;nextLine = reader.readLine())
            {
                s.append(indentString).append(nextLine).append(lineSeparator);
            }
        }
        catch (IOException e)
        {
            s.append(indentString).append(e.getMessage()).append(lineSeparator);
        }
        return s.toString();
    }
}

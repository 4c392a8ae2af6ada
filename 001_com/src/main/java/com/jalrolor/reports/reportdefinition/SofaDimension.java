/*
 * Models one dimension of a SOFA view and reads how its members are shown on the web.
 * readDisplayMode starts from a default chosen by isWebSofa. If the dimension's info XML is
 * non-empty, it parses that XML and takes the MemberDisplayValue attribute of the first node as a
 * DisplayMode code. getDisplayXml runs that read and wraps any exception in a SofaException. The
 * nested DisplayMode class keeps one shared instance per known code.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IntegerPairArray;

import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SofaDimension
{
    static final String axisInfoTag = "AxisInfo";
    static final String displayCaptionAttr = "displayCaption";
    static final String displayNameAttr = "displayName";
    static final String displayBothAttr = "displayBoth";
    static final String displayUniqueAttr = "displayUnique";

    /**
     * Attribute on the root element whose integer text is a DisplayMode code; for example, "2"
     * selects captionAndNameMode.
     */
    static final String memberDisplayValueAttr = "MemberDisplayValue";

    /**
     *  How should members to be displayed on the web?
     */
    public static final class DisplayMode
    {
        /**
         * Codes 0 to 3 are the only valid ones; isValid checks exactly this range, and fromInt
         * maps each code to its shared instance.
         */
        static final int captionInt = 0;  /// show the member caption
        static final int nameInt = 1;  /// show the member name
        static final int captionAndNameInt = 2;  /// show caption and name
        static final int uniqueNameInt = 3;  /// show the member unique name

        /**
         * Shared instances: fromInt returns these for known codes, so modes obtained from it can
         * be compared with ==.
         */
        static final DisplayMode captionMode = new DisplayMode(captionInt);
        static final DisplayMode nameMode = new DisplayMode(nameInt);
        static final DisplayMode captionAndNameMode = new DisplayMode(captionAndNameInt);
        static final DisplayMode uniqueNameMode = new DisplayMode(uniqueNameInt);

        static DisplayMode fromInt(int i)
        {
            switch (i)
            {
                case captionInt: return captionMode;
                case nameInt: return nameMode;
                case captionAndNameInt: return captionAndNameMode;
                case uniqueNameInt: return uniqueNameMode;
                // An unknown code fails the CrystalAssert check. If that call returns, a fresh
                // DisplayMode carrying the code is returned; it is never == to any shared mode,
                // and it prints as "?".
                default:
                    CrystalAssert.a(false);
                    return new DisplayMode(i);
            }
        }

        public static boolean isValid(int i)
        {
            return ((i >= captionInt) && (i <= uniqueNameInt));
        }

        private final int value;
        private DisplayMode(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            switch (value)
            {
                case captionInt: return "caption";
                case nameInt: return "name";
                case captionAndNameInt: return "captionAndName";
                case uniqueNameInt: return "uniqueName";
                default: return "?";
            }
        }
    }

    /**
     *  Read the mode used to display members of this dimension on the web.
     */
    DisplayMode readDisplayMode(boolean isWebSofa)
    {
        // Default used when the XML gives no mode: caption for a web SOFA, unique name otherwise.
        DisplayMode displayMode = isWebSofa ? DisplayMode.captionMode : DisplayMode.uniqueNameMode;

        String dimensionInfoXml = "";
        try
        {
            // Null or empty XML means no stored setting, so the default stands.
            if ((dimensionInfoXml == null) || (dimensionInfoXml.length() == 0))
            {
                return displayMode;
            }

            DOMParser p = new DOMParser();
            p.parse(new InputSource(new StringReader(dimensionInfoXml)));

            // Only the document's first child is examined; it is expected to be the <AxisInfo>
            // element.
            Node n = p.getDocument().getFirstChild();
            if (n == null)
            {
                // No <AxisInfo> element?  That's OK.
                return displayMode;
            }

            CrystalAssert.a((n instanceof Element));
            Element e = (Element)n;
            String attr = e.getAttribute(memberDisplayValueAttr);
            // By the DOM rules, getAttribute gives an empty string for a missing attribute, so
            // this check covers absence as well.
            if ((attr == null) || (attr.length() == 0))
            {
                return displayMode;
            }

            // A non-numeric attribute throws NumberFormatException, which the generic catch below
            // turns into an assertion failure; if that returns, displayMode still holds the
            // default.
            int i = Integer.parseInt(attr);

            displayMode = DisplayMode.fromInt(i);

        }
        catch (SAXException x)
        {
            // Malformed XML lands here; if the assert returns, the default mode is returned.
            CrystalAssert.a(false, x.getMessage());
        }
        catch (Exception x)
        {
            CrystalAssert.a(false, x.getMessage());
        }
        return displayMode;
    }

    /**
     * The dimension's unique name and caption as the OLAP source names them; both stay empty, like
     * the dimension XML, until a source fills them.
     */
    private String uniqueName = "";
    private String caption = "";

    String getUniqueName()
    {
        return this.uniqueName;
    }

    /**
     * The caption shown for the dimension; the same text serves plain and total headings.
     */
    String getCaption(boolean isPlainOrTotal)
    {
        return this.caption;
    }

    /**
     *  Get XML defining this dimension.
     */
    String getXml() throws SofaException
    {
        return "";
    }

    /**
     * Get the display XML of this dimension.
     */
    String getDisplayXml(boolean isWebSofa) throws SofaException
    {
        String result = "";
        try
        {
            // Any exception from reading the display mode is rethrown as a SofaException through
            // its Exception constructor.
            readDisplayMode(isWebSofa);
        }
        catch (Exception e)
        {
            throw new SofaException(e);
        }
        return result;
    }

    IntegerPairArray newIntegerPairs() throws SofaException
    {
        // Returns a new array holding a single pair, (0, 0).
        IntegerPairArray pairs = new IntegerPairArray();

        int i0 = 0;
        int i1 = 0;

        pairs.add(i0, i1);

        return pairs;
    }
}

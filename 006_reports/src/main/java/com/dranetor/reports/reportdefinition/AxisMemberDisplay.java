/*
 * Reads display settings and member data from the axis dimension held in axisDimension, which
 * every method shares. resolveDisplayMode parses the dimension's axis info as XML and turns the
 * MemberDisplayValue attribute of its root element into one of four MemberDisplayMode constants,
 * falling back to a default picked by the caller's flag. getFormattedMemberName hands that mode,
 * with the active slice, to MemberNameFormatter. getActiveHierarchyName and getLevelRange query
 * the active hierarchy and the active member set; getLevelRange walks the whole member sequence
 * for its lowest and highest level. COM failures in those three methods become
 * ReportDefinitionException2, while resolveDisplayMode reports its own failures through
 * assertions.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.util.IntRange;
import com.dranetor.sofa.ISCOAxisDimension;
import com.dranetor.sofa.ISCOMemberSequence;
import com.develop.jawin.COMException;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AxisMemberDisplay
{
    static final String AXIS_INFO = "AxisInfo";
    static final String DISPLAY_CAPTION = "displayCaption";
    static final String DISPLAY_NAME = "displayName";
    static final String DISPLAY_BOTH = "displayBoth";
    static final String DISPLAY_UNIQUE = "displayUnique";
    static final String MEMBER_DISPLAY_VALUE = "MemberDisplayValue";
    /**
     * Source of every query in this class; each method dereferences it without a null check.
     */
    private ISCOAxisDimension axisDimension;

    /**
     * Returns the mode encoded in the dimension's axis info, or a default chosen by unique
     * (CAPTION for true, UNIQUE_NAME for false) when the info is empty, has no first node, or
     * lacks the attribute.
     */
    MemberDisplayMode resolveDisplayMode(boolean unique)
    {
        MemberDisplayMode ret = unique ? MemberDisplayMode.CAPTION : MemberDisplayMode.UNIQUE_NAME;
        String axisInfo = "";
        try
        {
            axisInfo = this.axisDimension.getAxisInfo();
            // Absent or empty info is not an error: the default stands and no parser is built.
            if (axisInfo == null || axisInfo.length() == 0)
            {
                return ret;
            }
            DOMParser p = new DOMParser();
            // The axis info is plain data; never resolve external entities or DTDs.
            p.setFeature("http://xml.org/sax/features/external-general-entities", false);
            p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            p.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            p.parse(new InputSource(new StringReader(axisInfo)));
            // The root element is expected as the document's first child; the assertion below
            // records any other node type before the cast.
            Node n = p.getDocument().getFirstChild();
            if (n == null)
            {
                return ret;
            }
            CrystalAssert.assertTrue(n instanceof Element);
            Element elem = (Element)n;
            // DOM getAttribute returns an empty string rather than null for a missing attribute,
            // so the length check below is what catches that case.
            String mdv = elem.getAttribute("MemberDisplayValue");
            if (mdv == null || mdv.length() == 0)
            {
                return ret;
            }
            // A value of "2" yields CAPTION_AND_NAME; an integer outside 0..3 goes through
            // fromCode's default branch.
            ret = MemberDisplayMode.fromCode(Integer.parseInt(mdv));
        }
        catch (SAXException e)
        {
            // ret is reassigned only as the try block's last step, so after a failed parse or
            // getAxisInfo call the assertion reports the message and, if it returns, the method
            // gives back the default chosen at the top.
            CrystalAssert.assertTrue(false, e.getMessage());
        }
        catch (COMException e)
        {
            CrystalAssert.assertTrue(false, e.getMessage());
        }
        catch (IOException e)
        {
            CrystalAssert.assertTrue(false, e.getMessage());
        }
        return ret;
    }

    /**
     * Returns the unique name of the active hierarchy; a COM failure is rethrown wrapped, so the
     * empty initial value never comes back from a failed call.
     */
    String getActiveHierarchyName() throws ReportDefinitionException2
    {
        String hierarchyName = "";
        try
        {
            hierarchyName = this.axisDimension.getActiveHierarchy().getUniqueName();
        }
        catch (COMException e)
        {
            throw new ReportDefinitionException2(e);
        }
        return hierarchyName;
    }

    /**
     * Formats the active slice's member name in the mode resolveDisplayMode picks for unique; COM
     * errors raised inside the try are wrapped as ReportDefinitionException2.
     */
    String getFormattedMemberName(boolean unique) throws ReportDefinitionException2
    {
        String memberName = "";
        try
        {
            MemberNameFormatter mnf = new MemberNameFormatter(this.axisDimension.getActiveSlice());
            memberName = mnf.format(this.resolveDisplayMode(unique));
        }
        catch (COMException e)
        {
            throw new ReportDefinitionException2(e);
        }
        return memberName;
    }

    /**
     * Scans every member of the active member set once and returns the lowest and highest level
     * seen. An empty sequence gives 0..0, because minSeen keeps its sentinel and maxSeen starts at
     * 0.
     */
    IntRange getLevelRange() throws ReportDefinitionException2
    {
        int minSeen = Integer.MAX_VALUE;
        int maxSeen = 0;
        try
        {
            ISCOMemberSequence memberSequence = this.axisDimension.getActiveMemberSet().query().getSequence();
            while (!memberSequence.getIsEOF())
            {
                int currLevel = memberSequence.getLevel();
                // Levels must be non-negative, which makes 0 a valid starting maximum, and below
                // Integer.MAX_VALUE, which keeps a real level apart from the sentinel.
                CrystalAssert.assertTrue(0 <= currLevel && currLevel < Integer.MAX_VALUE);
                // minSeen == Integer.MAX_VALUE means no level has been recorded yet. For levels
                // 0, 2, 3 the range is 0..3.
                if (currLevel < minSeen)
                {
                    minSeen = currLevel;
                }
                if (currLevel > maxSeen)
                {
                    maxSeen = currLevel;
                }
                // moveNext must run on every pass, or getIsEOF never turns true and the loop does
                // not end.
                memberSequence.moveNext();
            }
        }
        catch (COMException e)
        {
            throw new ReportDefinitionException2(e);
        }
        IntRange levelRange = new IntRange();
        // One member at level 4 gives 4..4; no members give 0..0 through the sentinel test.
        levelRange.set(minSeen == Integer.MAX_VALUE ? 0 : minSeen, maxSeen);
        return levelRange;
    }

    /**
     * Fixed set of four display modes, each with an int code 0..3, the same number
     * resolveDisplayMode reads from the MemberDisplayValue attribute.
     */
    static final class MemberDisplayMode
    {
        static final int CAPTION_CODE = 0;
        static final int NAME_CODE = 1;
        static final int CAPTION_AND_NAME_CODE = 2;
        static final int UNIQUE_NAME_CODE = 3;
        static final MemberDisplayMode CAPTION = new MemberDisplayMode(CAPTION_CODE);
        static final MemberDisplayMode NAME = new MemberDisplayMode(NAME_CODE);
        static final MemberDisplayMode CAPTION_AND_NAME = new MemberDisplayMode(CAPTION_AND_NAME_CODE);
        static final MemberDisplayMode UNIQUE_NAME = new MemberDisplayMode(UNIQUE_NAME_CODE);
        private final int code;

        private MemberDisplayMode(int code)
        {
            this.code = code;
        }

        /**
         * Codes 0..3 map to the shared constants, so results compare by identity with them. Any
         * other code trips the assertion and, if that returns, yields a fresh instance that is
         * identical to none of the constants and prints as "?".
         */
        static MemberDisplayMode fromCode(int code)
        {
            switch (code)
            {
                case 0:
                    return CAPTION;

                case 1:
                    return NAME;

                case 2:
                    return CAPTION_AND_NAME;

                case 3:
                    return UNIQUE_NAME;

                default:
                    CrystalAssert.assertTrue(false);
                    return new MemberDisplayMode(code);
            }
        }

        /**
         * True exactly for the four codes fromCode maps to a shared constant, so a value can be
         * checked before it reaches fromCode's default branch.
         */
        public static boolean isValidCode(int i)
        {
            return CAPTION_CODE <= i && i <= UNIQUE_NAME_CODE;
        }

        public int getCode()
        {
            return this.code;
        }

        /**
         * Gives a fixed name per code; any code outside 0..3 gives "?".
         */
        public String toString()
        {
            switch (this.code)
            {
                case 0:
                    return "caption";

                case 1:
                    return "name";

                case 2:
                    return "captionAndName";

                case 3:
                    return "uniqueName";

                default:
                    return "?";
            }
        }
    }
}

/*
 * Shared constants and small types for line modelling: bit flags for which areas a page holds,
 * page-modelling modes built as a type-safe enum over int codes, option key strings, area and
 * section enums, and a parameter holder with defaults and a copy method. Only LMModelPageFlags,
 * LMSectionType and LMInitParams contain logic; the rest are plain values.
 */
package com.dranetor.reports.formattedlinemodel;

import com.dranetor.reports.common.enums.AreaPairKind;

public class LMTypes
{
    /**
     * Public constructor, though every member is static or nested, so an instance carries no
     * state.
     */
    public LMTypes()
    {
    }

    /**
     * Powers of two, so they combine with | without clashing: a page with a page header and a body
     * is 1 | 16 = 17, and one bit is tested with (flags & LMPAGE_HAS_PAGE_BODY) != 0.
     */
    public static final class LMPageContentDescriptionFlags
    {
        public static final int LMPAGE_HAS_PAGE_HEADER = 1;

        public static final int LMPAGE_HAS_PAGE_FOOTER = 2;

        public static final int LMPAGE_HAS_REPORT_HEADER = 4;

        public static final int LMPAGE_HAS_REPORT_FOOTER = 8;

        public static final int LMPAGE_HAS_PAGE_BODY = 16;
    }

    /**
     * Int codes plus one shared instance for each; the private constructor means only these six
     * instances exist, so == comparison works.
     */
    public static final class LMModelPageFlags
    {
        /**
         * Zero sets no bit, so it cannot be detected with &; compare the whole value instead.
         */
        public static final int _processPageBody = 0;

        public static final int _processPageArea = 1;

        public static final int _separatePageArea = 2;

        public static final int _processReportArea = 4;

        public static final int _separateReportArea = 8;

        /**
         * 1 | 4 = 5, the page and report process bits together without either separate bit.
         */
        public static final int _processAllTogether = _processPageArea |
                            _processReportArea;

        public static final LMModelPageFlags processPageBody = new LMModelPageFlags( _processPageBody );

        public static final LMModelPageFlags processPageArea = new LMModelPageFlags( _processPageArea );

        public static final LMModelPageFlags separatePageArea = new LMModelPageFlags( _separatePageArea );

        public static final LMModelPageFlags processReportArea = new LMModelPageFlags( _processReportArea );

        public static final LMModelPageFlags separateReportArea = new LMModelPageFlags( _separateReportArea );

        public static final LMModelPageFlags processAllTogether = new LMModelPageFlags( _processAllTogether );

        private final int flagValue;

        private LMModelPageFlags( int valueIn )
        {
            this.flagValue = valueIn;
        }

        
        public int value()
        {
            return this.flagValue;
        }

        
        /**
         * Maps an exact code to its instance. Only the six listed codes are accepted; a mix such
         * as 1 | 2 = 3 or 4 | 8 = 12 is not listed and throws, so other combined values must stay
         * as plain ints.
         */
        public static final LMModelPageFlags fromInt( int flagValue )
        {
            switch( flagValue )
            {
                case LMTypes.LMModelPageFlags._processPageBody:
                    return processPageBody;
                case LMTypes.LMModelPageFlags._processPageArea:
                    return processPageArea;
                case LMTypes.LMModelPageFlags._separatePageArea:
                    return separatePageArea;
                case LMTypes.LMModelPageFlags._processReportArea:
                    return processReportArea;
                case LMTypes.LMModelPageFlags._separateReportArea:
                    return separateReportArea;
                case LMTypes.LMModelPageFlags._processAllTogether:
                    return processAllTogether;

                default:
                    // An unchecked exception, so callers are not forced to catch it.
                    throw new IndexOutOfBoundsException( "invalid enum index" );
            }
        }

        
        /**
         * Labels match the field names without the leading underscore.
         */
        public final String toString()
        {
            switch( this.flagValue )
            {
                case LMTypes.LMModelPageFlags._processPageBody:
                    return "processPageBody";
                case LMTypes.LMModelPageFlags._processPageArea:
                    return "processPageArea";
                case LMTypes.LMModelPageFlags._separatePageArea:
                    return "separatePageArea";
                case LMTypes.LMModelPageFlags._processReportArea:
                    return "processReportArea";
                case LMTypes.LMModelPageFlags._separateReportArea:
                    return "separateReportArea";
                case LMTypes.LMModelPageFlags._processAllTogether:
                    return "processAllTogether";
                default:
                    return "unknown";
            }
        }

    }

    /**
     * String keys compared with equals are case-sensitive, so lookups must use these exact
     * spellings.
     */
    public static final class LMOptionStrings
    {
        public static final String verticalDelta = "VerticalDelta";

        public static final String useShortestObjectForDelta = "UseShortestObjectForDelta";

        /**
         * The key text has a capital L in BaseLine, unlike the getAlignToBaseline getter below.
         */
        public static final String alignToBaseLine = "AlignToBaseLine";

        public static final String includeImages = "IncludeImages";

        public static final String minimumBaseLineInterval = "MinimumBaseLineInterval";

        public static final String includeSuppressedObjects = "IncludeSuppressedObjects";

        public static final String minimumObjectWidth = "MinimumObjectWidth";

        public static final String minimumObjectHeight = "MinimumObjectHeight";

        public static final String resolveOverlaps = "ResolveOverlaps";

        /**
         * The key text is ConstrainSubreport, shorter than the field name.
         */
        public static final String constrainSubreportToBoundary = "ConstrainSubreport";

        public static final String useObjectGrouping = "UseObjectGrouping";

        public static final String characterWidth = "CharacterWidth";

        public static final String lineHeight = "LineHeight";
    }

    /**
     * Declared in the same order as the bits of LMPageContentDescriptionFlags, so 1 << ordinal()
     * gives the matching flag; for example LMReportHeader has ordinal 2, and 1 << 2 = 4 =
     * LMPAGE_HAS_REPORT_HEADER.
     */
    public enum LMAreaType
    {
        LMPageHeader,
        LMPageFooter,
        LMReportHeader,
        LMReportFooter,
        LMPageBody
    }

    /**
     * The order differs from LMAreaType (LMST_UNKNOWN comes first and the body third), so ordinals
     * cannot be carried between the two enums.
     */
    public enum LMSectionType
    {
        LMST_UNKNOWN,
        LMST_PAGEHEADER,
        LMST_PAGEFOOTER,
        LMST_PAGEBODY,
        LMST_REPORTHEADER,
        LMST_REPORTFOOTER;

        
        /**
         * Detail and group kinds map to the body whatever isHead is; page and report kinds split
         * into header or footer by isHead. Any other kind, including null since only == is used,
         * gives LMST_UNKNOWN. Example: (report, false) fails the body test, both page tests and
         * the report-header test, then returns LMST_REPORTFOOTER.
         */
        public static final LMSectionType fromAreaPairKind(AreaPairKind areaPairKind,
                                                           boolean isHead )
        {
            if ( (areaPairKind == AreaPairKind.detail ||
                  areaPairKind == AreaPairKind.group) )
            {
                return LMST_PAGEBODY;
            }
            if ( areaPairKind == AreaPairKind.page && isHead )
            {
                return LMST_PAGEHEADER;
            }
            else if ( areaPairKind == AreaPairKind.page && !isHead )
            {
                return LMST_PAGEFOOTER;
            }
            else if ( areaPairKind == AreaPairKind.report && isHead )
            {
                return LMST_REPORTHEADER;
            }
            else if ( areaPairKind == AreaPairKind.report && !isHead )
            {
                return LMST_REPORTFOOTER;
            }

            return LMST_UNKNOWN;
        }
    }

    /**
     * How an ILMModeller orders the areas of a page: by section, or by the location of the
     * sections on the page (optionally cell by cell).
     */
    public enum LMAreaModellingMode
    {
        BY_SECTION,
        BY_LOCATION,
        BY_LOCATION_CELLS
    }

    /**
     * Options handed to ILMModeller.initialize; a modeller keeps its own copy (copyFrom).
     */
    public static final class LMInitParams
    {
        /**
         * Every field starts at zero or false except includeImages.
         */
        private int verticalDelta;

        private boolean useShortestObjectForDelta;

        private boolean alignToBaseline;

        /**
         * Defaults to true, so a fresh instance includes images until changed.
         */
        private boolean includeImages = true;

        private boolean includeSuppressedObjects;

        private int minimumObjectWidth;

        private int characterWidth;

        private boolean useFixedFontSize;

        private int charAscent;

        private int charDescent;

        /**
         * Leaves every field at its declared default.
         */
        public LMInitParams()
        {
        }

        /**
         * Copies all ten fields by value; all are primitives, so the two objects share nothing
         * afterwards. A null argument throws NullPointerException at the first field read. A field
         * added to this class stays at its default in copies unless it is also copied here.
         */
        public void copyFrom(LMInitParams other)
        {
            this.verticalDelta = other.verticalDelta;
            this.useShortestObjectForDelta = other.useShortestObjectForDelta;
            this.alignToBaseline = other.alignToBaseline;
            this.includeImages = other.includeImages;
            this.includeSuppressedObjects = other.includeSuppressedObjects;
            this.minimumObjectWidth = other.minimumObjectWidth;
            this.characterWidth = other.characterWidth;
            this.useFixedFontSize = other.useFixedFontSize;
            this.charAscent = other.charAscent;
            this.charDescent = other.charDescent;
        }

        public int getVerticalDelta()
        {
            return verticalDelta;
        }

        public boolean getUseShortestObjectForDelta()
        {
            return useShortestObjectForDelta;
        }

        public boolean getAlignToBaseline()
        {
            return alignToBaseline;
        }

        public boolean getIncludeImages()
        {
            return includeImages;
        }

        public boolean getIncludeSuppressedObjects()
        {
            return includeSuppressedObjects;
        }

        public int getMinimumObjectWidth()
        {
            return minimumObjectWidth;
        }

        public int getCharacterWidth()
        {
            return characterWidth;
        }

        public boolean getUseFixedFontSize()
        {
            return useFixedFontSize;
        }

        public int getCharAscent()
        {
            return charAscent;
        }

        public int getCharDescent()
        {
            return charDescent;
        }
    }
}

package com.dranetor.reports.formatter.datarecordformatter;

import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;

/**
 * Miscellaneous methods used by the row formatter.
 */
public class DataRecordFormatterUtils
{
    /**
     * @return level of the given area in the report
     */
    public static int getAreaLevel(final IReportDefinition reportDefinition, final Area area)
    {
        if(area.isDetail())
        {
            // Levels run from 0 for the report and page areas, then groupNumber + 1 for groups,
            // then groupCount + 1 for details. Example: with 3 groups, details are level 4.
            return reportDefinition.getGroupCount() + 1;
        }
        else if(area.isGroup())
        {
            return area.getGroupLevel() + 1;
        }
        return 0;
    }

    /**
     * Indicates if given AreaModel is visible or not.
     * 
     * @param area
     *            the area to check
     * @param reportDefinition
     *            the report containing the area
     * @param level
     *            the requested level, or a value &lt;= 0 for none
     * @return true if given AreaModel is hidden according to its level and its suppress formulas.
     */
    public static boolean isAreaHidden(Area area, final IReportDefinition reportDefinition, final int level)
    {
        // Hide areas above the requested level.
        int areaLevel = getAreaLevel(reportDefinition, area);
        // When the report shows all levels, no area is hidden by level here.
        if(level > 0 && areaLevel < level && !reportDefinition.showsAllLevels())
        {
            return true;
        }

        final SectionProperties sectionProperties = area.getSectionProperties();

        // hide areas suppressed by formula
        final FormatFormulaFieldDefinition suppressFormula = sectionProperties.getSuppressFormula();
        // An area is hidden only when the suppress flag is set and its formula evaluates to true.
        if(sectionProperties.isSuppressed() && FormulaUtils.isTrue(suppressFormula))
        {
            return true;
        }

        boolean requiredByLoD = false;
        if(level > 0)
        {
            int minLevel = level;
            // The requested level and the one right under it are needed by the level of detail;
            // with showsAllLevels, everything from level 0 up to that is needed too.
            int maxLevel = level + 1;
            if(reportDefinition.showsAllLevels())
            {
                minLevel = 0;
            }

            if(areaLevel >= minLevel && areaLevel <= maxLevel)
            {
                requiredByLoD = true;
            }
        }

        // if we require this element by LoD then it is not suppressed by IfDuplicated
        final FormatFormulaFieldDefinition suppressIfDuplicatedFormula = sectionProperties.getHideAreaFormula();
        if(sectionProperties.isHideArea() && FormulaUtils.isTrue(suppressIfDuplicatedFormula) && !requiredByLoD)
        {
            return true;
        }

        return false;
    }

    /**
     * Indicates if given section is visible.
     * 
     * @param section
     *            the section to check
     * @return true if given section is hidden according to section's SuppressedBy conditional formula.
     */
    public static boolean isSectionHidden(Section section)
    {
        final SectionProperties sectionProperties = section.getSectionProperties();

        final FormatFormulaFieldDefinition suppressFormula = sectionProperties.getSuppressFormula();
        if(sectionProperties.isSuppressed() && FormulaUtils.isTrue(suppressFormula))
        {
            return true;
        }

        return false;
    }

    private static class LevelCounter
    {
        /**
         * @return true if given area is hidden or all its sections are hidden
         */
        static boolean isAreaSuppressed(final IReportDefinition reportDefinition, final Area area)
        {
            // Level -1 turns off level-based hiding, so only suppress formulas apply here.
            if(isAreaHidden(area, reportDefinition, -1))
            {
                return true;
            }

            // An area with no sections counts as suppressed.
            for(final Section sec : area.getSections())
            {
                if(!isSectionHidden(sec))
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * Count the number of visible "levels" in the report taking into account suppressed areas, starting from the details and going outwards.
         */
        private static int countVisibleLevels(final IReportDefinition reportDefinition)
        {
            // Without count suppressed - all levels are included and that's it!
            int result = reportDefinition.getGroupCount() + 2;

            // Counting stops at the first visible area going outward from the details. Only fully
            // suppressed outer layers reduce the count.
            if(LevelCounter.isAreaSuppressed(reportDefinition, reportDefinition.getDetailAreaPair().getPrimaryArea()))
            {
                --result;

                for(int i = reportDefinition.getGroupCount() - 1; i >= 0; --i)
                {
                    AreaPair.GroupAreaPair urgh = reportDefinition.getGroupAreaPair(i);

                    if(!isAreaSuppressed(reportDefinition, urgh.getPrimaryArea()))
                    {
                        return result;
                    }

                    // A group level is dropped only when both its header and its footer are
                    // suppressed.
                    if(!isAreaSuppressed(reportDefinition, urgh.getSecondaryArea()))
                    {
                        return result;
                    }

                    --result;
                }

                // Report and page areas together make level 0; it is removed only if all four of
                // their areas are suppressed.
                if(!isAreaSuppressed(reportDefinition, reportDefinition.getReportAreaPair().getPrimaryArea()))
                {
                    return result;
                }

                if(!isAreaSuppressed(reportDefinition, reportDefinition.getPageAreaPair().getPrimaryArea()))
                {
                    return result;
                }

                if(!isAreaSuppressed(reportDefinition, reportDefinition.getReportAreaPair().getSecondaryArea()))
                {
                    return result;
                }

                if(!isAreaSuppressed(reportDefinition, reportDefinition.getPageAreaPair().getSecondaryArea()))
                {
                    return result;
                }

                --result;
            }

            return result;
        }
    }

    /**
     * Returns the number of levels in the current report.
     * 
     * @param allVisibleLevels
     *            when {@code true} then count only the levels that are not suppressed, when {@code false} then just count the total number of
     *            levels in the report.
     */
    public static int getLevelCount(final IReportDefinition reportDefinition, final boolean allVisibleLevels)
    {
        // Without count suppressed - all levels are included and that's it!
        if(!allVisibleLevels)
        {
            return reportDefinition.getGroupCount() + 2;
        }

        return LevelCounter.countVisibleLevels(reportDefinition);
    }

    /**
     * Turns the given text into an identifier-like name: ASCII letters, digits, '_' and characters from U+0080 on are kept, the characters
     * {}()[]@?#% are dropped and every other character is replaced by '_'.
     * 
     * @param name
     *            The text to convert
     * 
     * @return The converted name
     */
    public static String sanitizeName(final String name)
    {
        final int length = name.length();
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < length; ++i)
        {
            char ch = name.charAt(i);
            if((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') // valid chars
                || ch == '_'
                || ch >= 0x80
            )
            {
                builder.append(ch);
            }
            else if(ch == '{' || ch == '}' || // formula language basics
                ch == '(' || ch == ')' || ch == '[' || ch == ']' || // groups!
                ch == '@' || ch == '?' || ch == '#' || ch == '%' // formula special symbols...
            )
            {
                // these characters are dropped
            }
            else
            {
                // Example: "{Orders.Amount}" becomes "Orders_Amount", because braces are dropped
                // and the dot becomes '_'.
                builder.append('_');
            }
        }
        return builder.toString();
    }
}

/*
 * Holds the formatted sections of a report area as a column and answers layout questions from the
 * area's section properties. For page breaks it defers to the first or last child section.
 * ColumnFormatter relies on isPrintedAtBottom and isPageFooter to decide which areas go at the
 * bottom of the column.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.SectionProperties;

/**
 * <code>FormattedArea</code> holds the formatted sections of an <code>Area</code> of the report definition.
 */
public class FormattedArea extends FormattedColumn
{
    private final Area area;
    private int sectionIndex = 0;
    private final SectionProperties sectionProperties;


    public FormattedArea(FormattedObjectState start, FormattedObjectState end, Area area, SectionProperties sectionProperties)
    {
        super(start, end);
        this.area = area;
        this.sectionProperties = sectionProperties;

    }

    @Override
    public String toString()
    {
        return "Formatted area object (" + area.getName() + " : " + area.getAreaCode() + ")";
    }

    @Override
    public boolean hasFlagSet()
    {
        // The flag reported is the area's suppression setting.
        return sectionProperties.isSuppressed();
    }

    @Override
    public boolean hasValidProperties()
    {
        if (area.isValid())
        {
            return true;
        }
        // True for a valid area; otherwise true only when the area is marked keep together.
        return sectionProperties.isKeepTogether();
    }


    @Override
    public boolean hasBreakBefore()
    {
        // A break before comes from the area, otherwise from its first section. An empty area
        // reports one only when it has the keep flag.
        if (sectionProperties.isNewPageBefore())
        {
            return true;
        }
        FormattedSection firstSection = getFirstSection();
        if (firstSection == null)
        {
            return hasKeepFlag();
        }
        return firstSection.getSectionProperties().isNewPageBefore();
    }

    @Override
    public boolean hasBreakAfter()
    {
        // A break after comes from the area, otherwise from the last section's break or the keep
        // flag. An empty area never reports one.
        if (sectionProperties.isNewPageAfter())
        {
            return true;
        }
        FormattedSection last = getLastSection();
        if (last == null)
        {
            return false;
        }
        return (last.hasBreakAfter() || hasKeepFlag());
    }


    public int getSpacing()
    {
        return sectionProperties.getSpacing();
    }

    @Override
    public boolean isPrintedAtBottom()
    {
        // Suppressed areas never print at bottom, so ColumnFormatter places them from the top.
        if (sectionProperties.isPrintAtBottomOfPage() && !isSuppressed())
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPageFooter()
    {
        // The footer ColumnFormatter puts right under the content: a page footer clamped to it.
        return sectionProperties.isClampPageFooter();
    }

    public void setSectionIndex(int sectionIndex)
    {
        this.sectionIndex = sectionIndex;
    }

    public int getSectionIndex()
    {
        return sectionIndex;
    }

    private FormattedSection getFirstSection()
    {
        if (getChildCount() == 0)
        {
            return null;
        }
        // Every child must be a FormattedSection, or this cast throws ClassCastException.
        return (FormattedSection) getChild(0);
    }

    private FormattedSection getLastSection()
    {
        if (getChildCount() == 0)
        {
            return null;
        }
        return (FormattedSection) getChild(getChildCount() - 1);
    }


    @Override
    public Object getReportObject()
    {
        return this.area;
    }
}

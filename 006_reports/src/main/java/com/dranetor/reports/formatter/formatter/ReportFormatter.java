package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.Section;

/**
 * Format context for a whole report definition, holding a 
 * {@link SectionFormatter} for each of its sections.
 */
public class ReportFormatter extends FormatContext
{

    private final int sectionCount;
    private final boolean[] suppressFlags;
    private final boolean hasSuppressedSection;
    private final boolean usesCacheFlag;


    /**
     * Builds the formatter with the section definitions of the 
     * specified field collection.
     * @param theDefs
     */
    public ReportFormatter(IReportDefinition theDefs, boolean isSorted)
    {
        // By the time this returns, init has already built every section formatter, before the
        // counts and flags below are set.
        super(theDefs, isSorted);

        // The flags are indexed by area, not by section. An area's flag is its repeat-header
        // setting, and hasSuppressed is true when any area repeats.
        sectionCount = theDefs.getAreaCount();
        suppressFlags = new boolean[sectionCount];
        int i = 0;
        boolean tmpHasSuppressed = false;
        for (i = 0; i < sectionCount; ++i)
        {
            AreaPair.GroupAreaPair rarea = theDefs.getAreaAt(i);
            suppressFlags[i] = rarea.isRepeatHeader();
            if (suppressFlags[i])
                tmpHasSuppressed = true;
        }
        hasSuppressedSection = tmpHasSuppressed;
        // A locked definition makes this formatter report that it uses the cache.
        usesCacheFlag = theDefs.isLocked();
    }


    public ReportFormatter(IReportDefinition theDefs)
    {
        this(theDefs, true);
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formatter.formatter.FormatContext#init()
     */
    protected void init()
    {
        // push each of our sections into the map of ones that
        // we know.
        int i;
        IReportDefinition def = getDefinition();
        int sectCount = def.getObjectCount();
        for (i = 0; i < sectCount; ++i)
        {
            Section sect = def.getObjectAt(i);
            // Each section registers its fields in the shared fieldFormatters map as it is built.
            SectionFormatter sectionFields = new SectionFormatter(sect, fieldFormatters, sorted);
            sectionFormatters.put(sect, sectionFields);
        }
    }


    /**
     * Returns the boolean mapping of the areas having
     * repeat setting for each area.
     * @return boolean array true if the area repeats
     */
    public boolean[] getSectionFlags()
    {
        // Returns the internal array itself, so changes made by callers affect this formatter.
        return suppressFlags;
    }


    /**
     * Does this rf contain any suppressed section mapping.
     * @return boolean true if any of the sections are suppressed
     */
    public boolean hasSuppressed()
    {
        return hasSuppressedSection;
    }


    /**
     * Area count in our current spec.
     * @return number of areas in the rep formatter
     */
    public int getAreaCount()
    {
        return sectionCount;
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formatter.formatter.FormatContext#usesCache()
     */
    public boolean usesCache()
    {
        return usesCacheFlag;
    }

}

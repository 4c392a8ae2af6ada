package com.dranetor.reports.formatter.formatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartKey;
import com.dranetor.reports.reportdefinition.Formatting;
import com.dranetor.reports.reportdefinition.SectionCode;

import java.util.Iterator;

/**
 * Format context for just a single section.
 */
public class SingleSectionFormatter extends FormatContext
{

    /**
     * Create a new format context for a single section.
     * @param full the full definition format context
     * @param partKey part key of the report part currently being formatted
     * @param section the section being formatted
     */
    public SingleSectionFormatter(FormatContext full, ReportPartKey partKey, Formatting section)
    {
        // Sorted by default. init adds nothing, so this context holds only the single section
        // added below.
        super(full.getDefinition());
        // The full context must hold a formatter for this section, because the filtered formatter
        // copies its flags and fields.
        SectionFormatter sectionFields = full.getSectionFormatter(section);
        // keep only the fields of the section that belong to the part
        sectionFormatters.put(section, new FilteredSectionFormatter(section, fieldFormatters, sectionFields, partKey));
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formatter.formatter.FormatContext#init()
     */
    protected void init()
    {
        // nothing to initialize; the constructor adds the single section
    }


    /**
     * Does this rf contain a section with the passed name.
     * @param sectionName
     * @return boolean true if the named section exists
     */
    public boolean containsSectionName(SectionCode sectionName)
    {
        // Matches on the section's kind, so any section of the given kind counts.
        Iterator e = sectionFormatters.keySet().iterator();
        while (e.hasNext())
        {
            Formatting sect = (Formatting)e.next();
            if (sect.getKind().equals(sectionName))
            {
                return true;
            }
        }
        return false;
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formatter.formatter.FormatContext#usesCache()
     */
    public boolean usesCache()
    {
        // Whole-report flags are not expected to be asked of a single-section context. The
        // assertion marks this, and the return value is only a neutral default.
        CrystalAssert.check(false);
        return false;
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formatter.formatter.FormatContext#getSectionFlags()
     */
    public boolean[] getSectionFlags()
    {
        CrystalAssert.check(false);
        return new boolean[0];
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formatter.formatter.FormatContext#hasSuppressed()
     */
    public boolean hasSuppressed()
    {
        CrystalAssert.check(false);
        return false;
    }

}

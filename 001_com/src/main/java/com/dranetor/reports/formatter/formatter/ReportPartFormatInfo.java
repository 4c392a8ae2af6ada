package com.dranetor.reports.formatter.formatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartInfo;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;

public class ReportPartFormatInfo extends ReportFormatInfoBase
{
    public ReportPartFormatInfo(ReportFormatInfoBase base, ReportPartInfo partInfo, Section section)
    {
        // Uses the default keepLayout of true. createSectionInfos is empty here, so sectionInfos
        // holds only the one section added below.
        super(base.getReportDefinition());
        // only add the section we need to format
        SectionFormatInfo section_base = base.getSectionInfo(section);
        // section_base is null if the base has no info for this section.
        sectionInfos.put(section, new ReportPartSectionFormatInfo(section,reportObjectInfos, section_base, partInfo));
    }

    protected void createSectionInfos()
    {
        // do nothing; the section is added by the constructor
    }

    public boolean hasSectionCode(SectionCode sectionCode)
    {
        for(Section section:sectionInfos.keySet())
        {
            if(section.getSectionCode().equals(sectionCode))
                return true;
        }
        return false;
    }


    /**
     * A report part formats only its one section, so its page is sized to that section.
     */
    @Override
    public boolean isSectionSized()
    {
        return true;
    }

    public boolean[] getGroupRegionFlags()
    {
        // A report part keeps no region or definition flags. The assertion marks the call as
        // unexpected, and the fallback is an empty array or false.
        CrystalAssert.ASSERT(false);
        return new boolean[0];
    }

    public boolean isFlagged()
    {
        CrystalAssert.ASSERT(false);
        return false;
    }

    public boolean getDefinitionFlag()
    {
        CrystalAssert.ASSERT(false);
        return false;
    }

}

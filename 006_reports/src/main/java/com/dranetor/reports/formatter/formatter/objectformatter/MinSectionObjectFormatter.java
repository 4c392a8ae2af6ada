package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatRequest;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.FieldEvaluator;
import com.dranetor.reports.reportdefinition.ReportElement;
import com.dranetor.reports.reportdefinition.Section;

import java.util.Map;

/**
 *         A specific implementation of the section formatter for a min section
 */
public class MinSectionObjectFormatter extends SectionObjectFormatter
{
    public MinSectionObjectFormatter(Section section,
       PageFormatter format,
       FieldEvaluator jon,
       PageMetrics q)
    {
        super(section, format, jon, q);
    }


    protected boolean shouldSkipFormatting(FormatRequest reportObj)
    {
        // A min section formats none of its objects.
        return true;
    }

    protected Map getObjectList()
    {
        // A min section has no object list; callers get null.
        return null;
    }



    protected int adjustTop(int iCurrentTop, TwipRect area, FormattedObject objectInfo) throws FormatterException {

        // only move the top to the area's bottom when that is more than 20 twips further down
        int newTop = iCurrentTop;
        // The top only moves when the area ends more than 20 twips lower, e.g. top 100 with area
        // bottom 115 stays 100, with bottom 130 becomes 130.
        if (area.getBottom() > newTop + 20)
            newTop = area.getBottom();
        return newTop;
    }


    protected boolean canFormatInSection()
    {
        // This formatter is only valid for a section state marked as a min section.
        CrystalAssert.check(sectionState.minSection);
        return true;
    }


    // Logs the skipped object; a min section always stops laying out here
    protected boolean fitsMinSection(ReportElement curReportObj, FormatNode fso, TwipPoint availPosition) {
        if (sectionLogger.isDebugEnabled()) {
            sectionLogger.debug ("Exiting min Section early, skipping ["+ curReportObj.toString() + "]");
        }
        return true;
    }


    protected int adjustForFloat(int startPos) {
        // The height left below startPos in the section's default height, e.g. 1440 - 400 = 1040;
        // it is negative when startPos lies past that height.
        return this.sectionDefinition.getDefaultHeight() - startPos;
    }



}

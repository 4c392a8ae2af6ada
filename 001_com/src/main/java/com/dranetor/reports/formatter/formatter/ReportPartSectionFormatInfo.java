package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartInfo;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;

import java.util.Map;

/**
 * The format information of a section formatted as a report part: it holds only the objects of
 * the section that belong to the part.
 */
public class ReportPartSectionFormatInfo extends SectionFormatInfo
{
    /**
     * @param sect the section of the part
     * @param objectInfos map from report objects to their format information
     * @param allObjects the format information of the whole section
     * @param partInfo the report part being formatted
     */
    public ReportPartSectionFormatInfo(Section sect, final Map<ReportObject, ReportObjectFormatInfo> objectInfos,
                                       SectionFormatInfo allObjects, ReportPartInfo partInfo)
    {
        super(sect, objectInfos);

        needsSpecialLayout = allObjects.hasSpecialObjects();
        hasClippedObjects = allObjects.isClipped();
        size = allObjects.getSize();

        addPartObjects(allObjects, objectInfos, partInfo);
    }

    /**
     * Adds nothing: the objects are a subset of the whole section's, added by addPartObjects.
     */
    @Override
    protected void addObjects(final Map<ReportObject, ReportObjectFormatInfo> objectInfos)
    {
    }

    /**
     * Takes every object of the section when the section itself is named in the part, else the
     * objects whose names are in the part's ';'-separated list of names.
     */
    private void addPartObjects(SectionFormatInfo allObjects, final Map<ReportObject, ReportObjectFormatInfo> objectInfos,
                                ReportPartInfo partInfo)
    {
        String names = ";" + partInfo.partName.toLowerCase() + ";";
        boolean sectionIsPart = names.indexOf(";" + section.getName().toLowerCase() + ";") > -1;

        for (ReportObjectFormatInfo info : allObjects.getObjects(false))
        {
            ReportObject object = info.getReportObject();
            if (sectionIsPart || names.indexOf(";" + object.getName().toLowerCase() + ";") > -1)
            {
                objects.add(info);
                sortedObjects.add(info);
                objectInfos.put(object, info);
            }
        }

        if (sortedObjects.size() > 1)
        {
            sortObjects();
        }
    }
}

package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartKey;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.Section;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The FilteredSectionFormatter contains only the fields in the given part.
 */
public class FilteredSectionFormatter extends SectionFormatter
{

    public FilteredSectionFormatter(Section theSection, Map fieldMap, SectionFormatter allFields,
        ReportPartKey partKey)
    {
        // The base constructor calls the no-op collectFields, so both lists start empty and are
        // filled only by filterFields.
        super(theSection, fieldMap);

        // some base flags
        needsSort = allFields.hasSortedFields();
        layoutRequired = allFields.requiresLayout();
        blankValue = allFields.getBlankValue();

        // setup the filtered object list
        filterFields(allFields, fieldMap, partKey);
    }


    protected boolean collectFields(Map fieldMap)
    {
        // does nothing, as this is a subset of another formatter
        return true;
    }


    /**
     * Filters in the fields whose names are in our part, or if 
     * our section is the one that matches our part then takes all
     * the fields of that section.
     * @param allFields collection of source fields to filter from
     * @param fieldMap map of field cache to update with filtered fields
     * @param partKey report part key
     */
    private void filterFields(SectionFormatter allFields, Map fieldMap, ReportPartKey partKey)
    {
        // Part names form a semicolon-separated list. Wrapping both strings in semicolons makes
        // the section test a whole-name match: "detail" matches ";header;detail;" but not
        // ";details;".
        String partName = ";" + partKey.partsName.toLowerCase() + ";";
        String sectSearch = ";" + section.getName().toLowerCase() + ";";

        boolean sectIsPart = partName.indexOf(sectSearch) > -1;
        List allList = allFields.getFields(false);
        Iterator it = allList.iterator();

        while (it.hasNext())
        {
            FieldFormatter field = (FieldFormatter)it.next();
            ReportObject object = field.getField();
            // A matching section takes all of its fields. Otherwise, field names are matched as
            // whole lowercase names in the part list, wrapped in semicolons like the section test.
            if (sectIsPart || partName.indexOf(";" + object.getName().toLowerCase() + ";") > -1)
            {
                // object should display in this part
                fieldList.add(field);
                fieldMap.put(object, field);
                // and the sorted list as well
                sortedFieldList.add(field);
            }
        }

        // Lists of zero or one field are left unsorted.
        if (sortedFieldList.size() > 1)
        {
            // and sort to limit the number of toplevel fields that we care about
            sortFields();
        }
    }

}

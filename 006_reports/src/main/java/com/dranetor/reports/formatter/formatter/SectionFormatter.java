package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.dataengine.ObjectVisibility;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.ReportObjectProperties;
import com.jalrolor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A section formatter organizes a 'section' of field formatters
 * for simplistic field list access.
 */
public class SectionFormatter
{

    protected final Section section;
    protected final boolean sortingEnabled;
    protected boolean needsSort = false;
    protected List fieldList = new ArrayList();

    protected List sortedFieldList = new ArrayList();

    private final int sectionHeight;

    protected TwipSize blankValue = null;
    protected boolean layoutRequired = false;


    /**
     * Sorting is enabled by default.
     */
    public SectionFormatter(Section _section, Map fieldMap)
    {
        this(_section, fieldMap, true);
    }


    /**
     * collectFields runs from this constructor, so a subclass override runs before the subclass
     * constructor body. FilteredSectionFormatter relies on this by making it a no-op.
     */
    public SectionFormatter(Section _section, Map fieldMap, boolean sorting)
    {
        super();
        section = _section;
        // The default height is the limit against which each field's bottom edge is checked.
        sectionHeight = section.getDefaultHeight();

        sortingEnabled = sorting;
        collectFields(fieldMap);
    }


    /**
     * Returns the section in which the fields are formatted.
     * @return Formatting section object.
     */
    Section getSection()
    {
        return section;
    }


    public int getSectionHeight()
    {
        return sectionHeight;
    }


    public TwipSize getBlankValue()
    {
        return blankValue;
    }


    public boolean hasSortedFields()
    {
        return needsSort;
    }


    public boolean requiresLayout()
    {
        return layoutRequired;
    }


    /**
     * Returns the internal lists themselves, so changes made by callers affect this formatter.
     */
    public List getFields(boolean sorted)
    {
        if (sorted)
            return sortedFieldList;
        else
            return fieldList;

    }


    /**
     * If the fieldobject has any delta expressions for position or size, 
     * it is layout dependent.
     */
    private boolean isLayoutDependent(ReportObject field)
    {
        ReportObjectProperties props = field.getProperties();
        return !FormulaFieldDefinition.isNullOrInvalid(props.getDeltaXFormula()) || !FormulaFieldDefinition.isNullOrInvalid(props.getDeltaWidthFormula());
    }


    /**
     * Initialize the field list for this section.
     * 
     * Allows for conditional sort by the visibility of the field.
     */
    protected boolean collectFields(Map fieldMap)
    {
        int fieldCount = section.getObjectCount();
        int i;

        for (i = 0; i < fieldCount; i++)
        {
            ReportObject field = null;
            // When the section's format has a sorted order, the objects are taken in that order,
            // so fieldList follows it.
            if (section.getSectionProperties().hasSortedObjects())
                field = section.getSortedObject(i);
            else
                field = section.getObject(i);

            // Inline fields get no formatter and are left out of both lists and the map.
            if (!field.isInline())
            {
                // Build the field's formatter 
                FieldFormatter fieldFormatter = new FieldFormatter(field);
                if ( null == fieldFormatter )
                    return false;

                // When sorting, skip the fields that are never visible
                if ( !sortingEnabled || fieldFormatter.getDataKind() != ObjectVisibility.neverVisible)
                {
                    int altitude;

                    // if the section such that it needs sorting
                    if (field.needsFormatting())
                        needsSort = true;
                    // The field's bottom edge within the section. For example, container y 100,
                    // top 20 and height 50 give 170, which exceeds a section height of 150 and so
                    // requires layout.
                    altitude = field.getContainerPosition().y + field.getPosition().getTop() + field.getAdornmentProperties().getHeight();
                    // if the field renders outside of the section, 
                    // then we need to do view layout
                    if (altitude > sectionHeight)
                        layoutRequired = true;

                    // If this field depends on layout, set appropriate flags.
                    if (isLayoutDependent(field))
                    {
                        layoutRequired = true;
                        needsSort = true;
                    }
                        

                    // Add into our collections and pages formatter list 
                    fieldList.add(fieldFormatter);
                    // The map is shared by every section of the context and keyed by the field
                    // object, so a field is registered once per section that holds it.
                    fieldMap.put(field, fieldFormatter);
                    // And the sorted collection as well
                    sortedFieldList.add(fieldFormatter);
                }
            }
        }

        // The sorted list is sorted even when needsSort stays false.
        sortFields();
        // blankValue is set only when no field needs sorting; otherwise it stays null.
        if (!needsSort)
        {
            int fHeight = section.getHeight();
            // Pairs the section's default height with its current height.
            blankValue = new TwipSize(sectionHeight, fHeight);
        }
        return true;
    }


    protected void sortFields()
    {
        // and sort to limit the number of toplevel fields that we care about
        Collections.sort(sortedFieldList, new Comparator()
        {

            // Null entries sort before the others. The rest use FieldFormatter.compareTo, and
            // because Collections.sort is stable, fields that compare equal keep their collection
            // order.
            public int compare(Object o1, Object o2)
            {
                FieldFormatter fa, fb;

                fa = (FieldFormatter)o1;
                fb = (FieldFormatter)o2;

                // handle comparison with a null value
                if (fa == null)
                    return (fb == null) ? 0 : -1;
                if (fb == null)
                    return 1;
                // argument is not null
                return fa.compareTo(o2);
            }


            // A comparator instance counts as equal only to itself.
            public boolean equals(Object rhs)
            {
                return rhs == this;
            }
        });
    }


    public boolean isSortingEnabled()
    {
        return sortingEnabled;
    }

}

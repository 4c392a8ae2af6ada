/*
 * A formula field that also records an EdgeLine section. The section stays null until setSection
 * is given both a field and a section. When modDetailsChanged is true, setSection also calls
 * invalidateCode2.
 */
package com.dranetor.reports.reportdefinition;

public class FieldElement extends FormulaField
{
    private EdgeLine section = null;

    public FieldElement(FieldManagerBase mgr, String name, Format2.FormatType type)
    {
        super(mgr, name, type);
    }

    public FieldElement(FormulaField copy)
    {
        super(copy);
    }

    public static void setSection(FieldElement field, EdgeLine section, boolean modDetailsChanged)
    {
        if (field != null && section != null)
        {
            field.section = section;
            if (modDetailsChanged)
            {
                field.invalidateCode2();
            }
        }
    }

    public EdgeLine getSection()
    {
        return this.section;
    }
}

package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.dranetor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * A section with the print-time formula items evaluated for it, in evaluation order
 * (RDPProcessingState keeps one per section of the report).
 */
public class SectionFormulasItem
{
    private final Section section;
    private final List<FormulaFieldOffsetItem> formulaItems = new ArrayList<FormulaFieldOffsetItem>();

    public SectionFormulasItem(Section section, List<FormulaFieldOffsetItem> formulaItems)
    {
        assert section != null : "Section argument is null.";
        this.section = section;
        this.formulaItems.addAll(formulaItems);
    }

    public Section getSection()
    {
        return this.section;
    }

    /**
     * Whether one of the section's formula items has seen its definition change since it was
     * recorded (the item is dirty).
     */
    public boolean isModified()
    {
        for (FormulaFieldOffsetItem item : this.formulaItems)
        {
            if (item.isDirty())
                return true;
        }
        return false;
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public List<FormulaFieldOffsetItem> getFormulaItems()
    {
        return new ArrayList<FormulaFieldOffsetItem>(this.formulaItems);
    }
}

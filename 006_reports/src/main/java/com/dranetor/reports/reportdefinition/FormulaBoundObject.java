/*
 * Locates a guideline through two stored indices: the formatting index of a section, and the
 * guideline's position inside that formatting's collection.
 */
package com.dranetor.reports.reportdefinition;

public abstract class FormulaBoundObject extends ChangeGuidelineCommand
{
    protected int typeIndex;

    protected FormulaBoundObject(ReportDocument var1, String var2,
                                 com.jalrolor.reports.reportdefinition.Section var3, com.jalrolor.reports.reportdefinition.Guideline var4)
    {
        super(var1, var2);
        this.typeIndex = this.indexOfFormatting(var3);
        // This must follow the line above, because resolveIndex reads typeIndex to pick the
        // collection.
        this.sectionIndex = this.resolveIndex(var4);
    }

    protected int resolveIndex(com.jalrolor.reports.reportdefinition.Guideline var1)
    {
        CollectionAccessor var2 = this.getFormatting(this.typeIndex);
        return var2.indexOfNested(var1);
    }

    protected com.jalrolor.reports.reportdefinition.Guideline getSection(int var1)
    {
        CollectionAccessor var2 = this.getFormatting(this.typeIndex);
        // The guideline is fetched again on each call, so it reflects whatever the collection
        // currently holds at the stored index.
        return var2.getNested(this.sectionIndex);
    }

    protected com.jalrolor.reports.reportdefinition.Guideline getFormula()
    {
        return this.getSection(this.sectionIndex);
    }
}

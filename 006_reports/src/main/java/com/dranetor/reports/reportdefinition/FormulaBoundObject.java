package com.dranetor.reports.reportdefinition;

public abstract class FormulaBoundObject extends BaseAreaCommand
{
    protected int typeIndex;

    protected FormulaBoundObject(ReportDocument var1, String var2,
                                 Formatting var3, BlockBase var4)
    {
        super(var1, var2);
        // typeIndex must be set before resolveIndex runs, because resolveIndex reads it through
        // getFormatting.
        this.typeIndex = this.indexOfFormatting(var3);
        this.sectionIndex = this.resolveIndex(var4);
    }

    protected int resolveIndex(BlockBase var1)
    {
        CollectionAccessor var2 = this.getFormatting(this.typeIndex);
        return var2.indexOfNested(var1);
    }

    protected BlockBase getSection(int var1)
    {
        CollectionAccessor var2 = this.getFormatting(this.typeIndex);
        return var2.getNested(this.sectionIndex);
    }

    protected BlockBase getFormula()
    {
        return this.getSection(this.sectionIndex);
    }
}

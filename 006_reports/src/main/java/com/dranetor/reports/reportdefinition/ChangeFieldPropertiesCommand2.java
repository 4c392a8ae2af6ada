/*
 * Changes the properties of a collection of fields inside one section, as a command with prepare,
 * execute and finish steps. prepare snapshots the section's format into a new
 * FormatPropertiesStore. execute asks the document to apply the fields' properties to the section.
 * finish writes the stored properties back as SectionProperties, then rebuilds the layout and
 * refreshes the document. The store is only created in prepare, so apply and finish depend on
 * prepare having run first.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Collection;

public class ChangeFieldPropertiesCommand2 extends SectionCommand
{
    private com.jalrolor.reports.reportdefinition.FormatPropertiesStore helper;
    private Collection fields = null;

    private ChangeFieldPropertiesCommand2(ReportDocument var1, com.jalrolor.reports.reportdefinition.Section var2, Collection var3)
    {
        super(var1, "ChangeFieldPropertiesCommand", var2);
        this.fields = var3;
    }

    public static CommandResult create(ReportDocument var0, com.jalrolor.reports.reportdefinition.Section var1, Collection var2)
    {
        // Invalid arguments, including an empty field collection, trip the assertion, and create
        // then returns null instead of a command.
        CrystalAssert.check(var0 != null && var1 != null && var2 != null &&
                var2.size() != 0);
        return var0 != null && var1 != null && var2 != null && var2.size() != 0 ?
                new ChangeFieldPropertiesCommand2(var0, var1, var2) : null;
    }

    public void apply()
    {
        this.helper.clear();
        super.apply();
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void prepare() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.Section var1 = this.getFormat();
        this.helper = new com.jalrolor.reports.reportdefinition.FormatPropertiesStore();
        this.helper.loadProperties(var1.getFormat(), this.getContext());
    }

    public void execute() throws CrystalException
    {
        this.getDocument().applyFieldProperties(this.getFormat(), this.fields);
    }

    public void finish() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.Section var1 = this.getFormat();
        // The properties come from the snapshot taken in prepare, cast to SectionProperties. They
        // are set on the section before the layout is rebuilt and the document refreshed.
        SectionProperties var2 = (SectionProperties)this.helper.restoreProperties(this.getDocument(), this.getContext());
        this.getDocument().setSectionProperties(var1, var2);
        this.getDocument().rebuildLayout();
        this.getDocument().refreshAll();
    }
}

/*
 * Undoable command that changes the format properties of a report object. One factory takes a
 * collection of target objects that execute passes to applyToTargets; the other keeps a bookmark
 * that execute sets as the command's link. captureState saves the owner's current format into a
 * FormatPropertiesStore under the command name, and undo loads that format back and reapplies it
 * to the owner, so captureState must run before undo. clear drops the saved store and the bookmark
 * before the base class clears its own state.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.Collection;
import java.util.Collections;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class ChangeReportObjectPropertiesCommand extends BaseCommand
{
    private com.jalrolor.reports.reportdefinition.FormatPropertiesStore propertyHelper;
    private com.jalrolor.reports.reportdefinition.ReportPartBookmark objectProperties;
    private Collection targetObjects;

    /**
     * If the assertion does not stop execution, a null argument gives a null result rather than a
     * command, so callers must check it.
     */
    public static CommandResult create(ReportDocument parent, com.jalrolor.reports.reportdefinition.ReportObject owner, Collection targets)
    {
        CrystalAssert.check(parent != null && owner != null && targets != null);
        if (parent != null && owner != null && targets != null)
            return new ChangeReportObjectPropertiesCommand(parent, owner, targets);
        else
            return null;
    }

    public static CommandResult createWithProperties(ReportDocument parent, com.jalrolor.reports.reportdefinition.ReportObject owner, com.jalrolor.reports.reportdefinition.ReportObjectProperties formatOptions, com.jalrolor.reports.reportdefinition.ReportPartBookmark objectProperties)
    {
        CrystalAssert.check(parent != null && owner != null && formatOptions != null);
        if (parent != null && owner != null && formatOptions != null)
            return new ChangeReportObjectPropertiesCommand(parent, owner, formatOptions, objectProperties);
        else
            return null;
    }

    private ChangeReportObjectPropertiesCommand(ReportDocument parent, com.jalrolor.reports.reportdefinition.ReportObject owner, Collection targets)
    {
        super(parent, "ChangeReportObjectPropertiesCommand", owner);
        // Stored as a read-only view: execute cannot change the collection, but changes the caller
        // makes to the original still show through.
        this.targetObjects = Collections.unmodifiableCollection(targets);
    }

    private ChangeReportObjectPropertiesCommand(ReportDocument parent, com.jalrolor.reports.reportdefinition.ReportObject owner, com.jalrolor.reports.reportdefinition.ReportObjectProperties formatOptions, com.jalrolor.reports.reportdefinition.ReportPartBookmark objectProperties)
    {
        super(parent, "ChangeReportObjectPropertiesCommand", owner);
        if (objectProperties != null)
            this.objectProperties = new com.jalrolor.reports.reportdefinition.ReportPartBookmark(objectProperties);
    }

    public void clear()
    {
        this.objectProperties = null;
        this.propertyHelper = null;
        super.clear();
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void captureState() throws CrystalException
    {
        // A new store replaces any earlier one, so undo restores only the most recent capture.
        this.propertyHelper = new com.jalrolor.reports.reportdefinition.FormatPropertiesStore();
        com.jalrolor.reports.reportdefinition.ReportObjectProperties tmp = this.getOwner2().getObjectFormat();
        this.propertyHelper.saveProperties(tmp, this.getCommandName());
    }

    public void execute() throws CrystalException
    {
        // Applies the owner's format to the targets, then links the stored bookmark, which is null
        // when the command came from create.
        getDefinitionDocument().applyToTargets(this.getOwner2(), this.targetObjects);
        this.setLink(this.objectProperties);
    }

    public void undo() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportDefinition doc = getDefinitionDocument();
        // Reads back the properties saved under the same command name in captureState so they can
        // be applied to the owner again.
        com.jalrolor.reports.reportdefinition.ReportObjectProperties tmp = (com.jalrolor.reports.reportdefinition.ReportObjectProperties)this.propertyHelper.loadProperties(doc, this.getCommandName());
        doc.applyFormat(this.getOwner2(), tmp);
        this.setLink(this.link);
    }
}

/*
 * Applies one font colour to several report objects as a single composite command. The static
 * create method checks that the document, list and colour are non-null and that every entry is a
 * field or a text object, and returns null otherwise. prepare then turns each entry into a
 * ChangeObjectFontColourCommand, registers it through the MultiCommand base with addCommand, and
 * finally empties the list it was given.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.List;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;

public class ChangeMultiObjectsFontColourCommand extends MultiCommand
{

    private List objects;

    
    private Color fontColour;

    
    public static CommandResult create(final ReportDocument reportDocument, final List list, final Color color) {
        com.dranetor.reports.common.diagnostics.Assertions.check(reportDocument != null && list != null && color != null);
        if (reportDocument == null || list == null || color == null) {
            return null;
        }
        // The whole list is validated before anything is constructed, so one wrong entry yields
        // null and no command at all.
        for (int i = 0; i < list.size(); ++i) {
            final ConnectionTarget connectionTarget = (ConnectionTarget)list.get(i);
            com.dranetor.reports.common.diagnostics.Assertions.check(connectionTarget.isField() || connectionTarget.isTextObject());
            if (!connectionTarget.isField() && !connectionTarget.isTextObject()) {
                return null;
            }
        }
        return new ChangeMultiObjectsFontColourCommand(reportDocument, list, color);
    }
    
    private ChangeMultiObjectsFontColourCommand(final ReportDocument reportDocument, final List objects, final Color fontColour) {
        super(reportDocument, "ChangeMultiObjectsFontColourCommand");
        this.objects = objects;
        this.fontColour = fontColour;
    }
    
    public void prepare() throws ReportCommandException {
        for (int i = 0; i < this.objects.size(); ++i) {
            final ConnectionTarget target = (ConnectionTarget)this.objects.get(i);
            final ChangeObjectFontColourCommand changeObjectFontColourCommand = new ChangeObjectFontColourCommand(getDocument(), target, this.fontColour);
            if (changeObjectFontColourCommand == null) {
                this.objects.clear();
                this.abort();
                final String[] parameters = { getCommandName(), target.getName(), this.fontColour.toString() };
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError", parameters);
            }
            this.addCommand(changeObjectFontColourCommand);
        }
        // The list passed to create is held by reference, so clearing it here also empties the
        // caller's list; prepare cannot be repeated with the same entries.
        this.objects.clear();
    }
}

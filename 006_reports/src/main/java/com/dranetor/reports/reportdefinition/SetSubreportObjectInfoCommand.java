/*
 * Changes the name, link flag and kind of the subreport attached to a section, as an undoable
 * command. prepare records the section's current values, execute applies the new ones, and undo
 * reapplies the recorded ones, so undo relies on prepare having run first. Both factories check
 * their arguments and return null instead of a command when a check fails.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.reportdefinition.SubreportFormat.Kind;

public class SetSubreportObjectInfoCommand extends BaseCommand
{
    //~ Instance fields --------------------------------------------------------

    private boolean originalHasLink;
    private boolean newHasLink;
    private String originalName;
    private String newName;
    private Kind originalKind;
    private Kind newKind;

    //~ Constructors -----------------------------------------------------------

    // creates a SetSubreportObjectInfoCommand command
    public static ReportCommand3 create(
        ReportDefinition reportDefinition,
        Section section,
        String subreportName,
        boolean hasLink,
        Kind kind)
    {
        Assertions.check(reportDefinition != null && section != null && subreportName != null && kind != Kind.NONE);
        // The condition is checked again after the assertion, so callers get null rather than a
        // command whenever Assertions.check lets execution continue.
        if (reportDefinition == null || section == null || subreportName == null || kind == Kind.NONE)
        {
            return null;
        }

        return new SetSubreportObjectInfoCommand(reportDefinition, section, subreportName, hasLink, kind);
    }

    // creates a SetSubreportObjectInfoCommand command, taking the kind from the section
    public static ReportCommand3 create(
        ReportDefinition reportDefinition,
        Section section,
        String subreportName,
        boolean hasLink)
    {
        Assertions.check(reportDefinition != null && section != null && subreportName != null);
        if (reportDefinition == null || section == null || subreportName == null)
        {
            return null;
        }

        // The kind comes from the section's subreport format, the same one that prepare records
        // as the original kind.
        return create(
            reportDefinition,
            section,
            subreportName,
            hasLink,
            section.getSubreport().getFormat().kind);
    }

    // creates a SetSubreportObjectInfoCommand command
    public SetSubreportObjectInfoCommand(
        ReportDefinition reportDefinition,
        Section section,
        String newName,
        boolean newHasLink,
        Kind newKind)
    {
        // The section is handed to BaseCommand; prepare and apply read it back through getTarget
        // as a Section.
        super(reportDefinition, "SetSubreportObjectInfoCommand", section);

        this.newHasLink = newHasLink;
        this.newName = newName;
        this.newKind = newKind;
    }

    //~ Methods ----------------------------------------------------------------

    public boolean canUndo()
    {
        return true;
    }

    public void prepare() throws ReportCommandException
    {
        Section section = (Section) getTarget();
        this.originalName = section.getSubreportName();
        this.originalHasLink = section.hasLink();
        // Reads the kind from the same format object that apply writes to, so undo restores
        // exactly that value.
        this.originalKind = section.getSubreport().getFormat().kind;
    }

    public void execute() throws ReportCommandException
    {
        this.apply(this.newName, this.newHasLink, this.newKind);
    }

    public void undo() throws ReportCommandException
    {
        this.apply(
            this.originalName,
            this.originalHasLink,
            this.originalKind);
    }

    private void apply(String subreportName, boolean hasLink, Kind kind)
    {
        Section section = (Section)getTarget();
        // An empty name leaves the subreport name unchanged, while the link flag and kind are
        // still applied. For example, an undo with an original name of "" keeps whatever name
        // execute set. A null name throws NullPointerException here.
        if (subreportName.length() > 0)
        {
            section.getSubreport().setName(subreportName);
        }
        section.setHasLink(hasLink);
        // The kind is assigned straight to the format's public field.
        section.getSubreport().getFormat().kind = kind;
    }
}

/*
 * Deletes the subreport links named in a list, all against one target subreport document, as a
 * single command. For each name, in list order, execute creates a DeleteSubreportLinkCommand,
 * which validates that link straight away. It registers the command with addCommand and then runs
 * setup and perform on it, so the reverse-undo base class holds every link already deleted.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import java.util.List;

public class DeleteSubreportLinksCommand extends com.dranetor.reports.reportdefinition.MultipleCommandsReverseUndo
{
    private final List<String> subreportNames;
    private final ReportDocument targetDocument;


    public static Command create(ReportDocument document, List<String> names, ReportDocument passedTargetDocument)
    {
        assert(document != null);
        assert(names != null);
        assert(passedTargetDocument != null);

        return new DeleteSubreportLinksCommand(document, names, passedTargetDocument);
    }

    private DeleteSubreportLinksCommand(ReportDocument reportDocument, List<String> passedSubreportNames, ReportDocument passedTargetDocument)
    {
        super(reportDocument, "DeleteSubreportLinksCommand");

        subreportNames = passedSubreportNames;
        targetDocument = passedTargetDocument;
    }

    @Override
    protected void execute()
    {
        for (int ii = 0, size = subreportNames.size(); ii < size; ++ii)
        {
            DeleteSubreportLinkCommand cmd = (DeleteSubreportLinkCommand) DeleteSubreportLinkCommand.create(this.getDocument(), subreportNames.get(ii), targetDocument);
            // The command is added before setup and perform. If a later name fails validation in
            // create, the links deleted before it are already registered.
            addCommand(cmd);
            cmd.setup();
            cmd.perform();
        }
    }
}

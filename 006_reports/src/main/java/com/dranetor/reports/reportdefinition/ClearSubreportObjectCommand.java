/*
 * Clears a subreport object from a section by extending ClearObjectCommand with two child
 * commands. One is a SubreportAction built from the section's subreport; the other is a
 * LinkCommand built from the link names in the section's link container. restore and reapply run
 * both children first, then remove the subreport from the document, then call the base restore.
 * revert works in the opposite order: base revert, re-add the subreport, reattach it to the
 * section's link container, then revert the link command and the subreport action.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;
import java.io.IOException;
import java.util.ArrayList;

public class ClearSubreportObjectCommand extends ClearObjectCommand
{
	protected ClearSubreportObjectCommand (ReportDocument owner, Section section, boolean isPageCommand)
    {
        super (owner, section, "ClearSubreportObjectCommand", isPageCommand);
        reportObject = section.getSubreport ();
        subreportCommand = (SubreportAction) SubreportAction.create (reportObject);
        // createLinkCommand passes reportObject to LinkCommand.create, so it must run after
        // reportObject is assigned.
        linkCommand = createLinkCommand ();
    }

	private LinkCommand createLinkCommand () {
		Section section = (Section)getTarget();
		Assertions.check(section != null);
		SectionContainer sectioncontainer = section.getLinkContainer();
		Assertions.check(sectioncontainer != null);
		ArrayList arraylist = new ArrayList();
		arraylist.clear();
		int i = sectioncontainer.getCount();
		// Collects one link name per container entry, in container order; an empty container
		// yields an empty list.
		for (int j = 0; j < i; j++) {
			FormulaEntry formulaentry = sectioncontainer.get(j);
			Assertions.check(formulaentry != null);
			arraylist.add(formulaentry.getLinkName());
		}

		LinkCommand linkcommand = (LinkCommand)LinkCommand.create(getDocument(), arraylist, reportObject);
		return linkcommand;
	}

	public void execute() throws ReportCommandException {
		super.execute();
		subreportCommand.execute();
		linkCommand.execute();
	}

	/**
	 * Children are reset and released before the base reset, so the command cannot be executed,
	 * restored or reverted again afterwards.
	 */
	public void reset() {
		subreportCommand.reset();
		subreportCommand = null;
		linkCommand.reset();
		linkCommand = null;
		super.reset();
	}

	public void restore() throws ReportCommandException {
		subreportCommand.restore();
		linkCommand.restore();
		// The subreport is removed from the document only after both children have been restored.
		getDocument().removeSubreport(reportObject);
		super.restore();
	}

	public void revert() throws ReportCommandException {
		super.revert();
		// An IOException from re-adding the subreport is turned into a ReportModificationException
		// naming the command and the subreport.
		try {
			getDocument().addSubreport(reportObject);
		} catch (IOException ioexception) {
			String[] as = new String[2];
			as[0] = getCommandName();
			as[1] = reportObject.getName();
			throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", as);
		}
		// The section is found again through the stored original reference instead of being taken
		// from the current target.
		Section section = (Section)resolveTarget(originalReference);
		// Links are reset before the subreport is reattached and before the link command's revert
		// rebuilds them.
		section.resetLinks();
		SectionContainer sectioncontainer = section.getLinkContainer();
		Assertions.check(sectioncontainer != null);
		sectioncontainer.setSubreport(reportObject);
		linkCommand.revert();
		subreportCommand.revert();
	}

	public void reapply() throws ReportCommandException {
		subreportCommand.reapply();
		linkCommand.reapply();
		getDocument().removeSubreport(reportObject);
		super.restore();
	}

	private ReportDocument reportObject = null;
	private LinkCommand linkCommand = null;
	private SubreportAction subreportCommand = null;
}

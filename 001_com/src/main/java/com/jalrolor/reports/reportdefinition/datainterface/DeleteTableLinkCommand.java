/*
 * Builds an undoable command that removes one link between report tables. The link is captured as
 * a LinkInfoHolder of table aliases, field names and join settings rather than kept as the ILink
 * itself. redo() then looks up whichever live link currently matches those values and removes it,
 * and undo() builds a new Link from the holder in the DataInterface's session and adds that.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportModificationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteTableLinkCommand extends ReportCommand {
	private static String commandName = "DeleteTableLinkCommand";

	private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
			+ DeleteTableLinkCommand.commandName);

	private LinkInfoHolder linkInfo;

	public static ReportCommand create(ReportDocument document, ILink link) throws InvalidArgumentException {
		if (logger.isEnabled(logLevel)) {
			Object[] params = new Object[1];
			params[0] = "link=" + link;
			CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, document, params);
		}
		if (link == null) {
			throw new InvalidArgumentException();
		}

		IReportDefinition reportDefinition = document.getReportDefinition();
		DataInterface dataInterface = reportDefinition.getDataInterface();
		// The link must exist when the command is created; redo() does not repeat this check.
		if (dataInterface.findMatchingLink(link) == null) {
			throw new InvalidArgumentException(DataInterfaceResources.getFactory(),
					"LinkNotExistError");
		}

		DeleteTableLinkCommand command = new DeleteTableLinkCommand(document, link);

		if (logger.isEnabled(logLevel)) {
			CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, document, null);
		}
		return command;
	}

	private DeleteTableLinkCommand(ReportDocument document, ILink link) {
		super(document, commandName);
		IReportDefinition reportDefinition = document.getReportDefinition();
		// The holder copies the link's values now, so later changes to the original ILink object
		// are not seen by this command.
		linkInfo = new LinkInfoHolder(link, reportDefinition.getDataInterface());
	}

	@Override
	protected void redo() throws CrystalException {
		if (logger.isEnabled(logLevel)) {
			CommandLogHelper.logRedo(logger, logLevel, commandName, this, true, getReportDocument());
		}
		IReportDefinition reportDefinition = getCurrentReportDefinition();
		DataInterface dataInterface = reportDefinition.getDataInterface();
		try {
			// The holder itself is the search key, and the result of findMatchingLink goes
			// straight to removeLink.
			dataInterface.removeLink(dataInterface.findMatchingLink(linkInfo));
		} catch (QueryEngineException e) {
			throw new ReportModificationException(e);
		}
		if (logger.isEnabled(logLevel)) {
			CommandLogHelper.logRedo(logger, logLevel, commandName, this, false, getReportDocument());
		}
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	protected void undo() throws CrystalException {
		if (logger.isEnabled(logLevel)) {
			CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
		}
		IReportDefinition reportDefinition = getCurrentReportDefinition();
		DataInterface dataInterface = reportDefinition.getDataInterface();
		try {
			// toLink returns null rather than throwing if resolving a field or setting a property
			// fails.
			dataInterface.addLink(linkInfo.toLink((Session) dataInterface.getSession()));
		} catch (DataInterfaceException e) {
			throw new ReportModificationException(e);
		}
		if (logger.isEnabled(logLevel)) {
			CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
		}
	}
}

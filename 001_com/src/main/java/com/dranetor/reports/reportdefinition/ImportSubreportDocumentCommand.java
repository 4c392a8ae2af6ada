/*
 * Command that brings an existing report document in as a subreport of a root report. create
 * checks the arguments and returns the command, and execute prepares the subreport and copies the
 * root's data-access flag onto it. Undo detaches the subreport from the root again. The subreport
 * reference is cleared both on undo and when execute fails, so getImportedDocument returns null
 * afterwards.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.GeneralException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportSubreportDocumentCommand extends ReportCommand
{
	private static String commandName = "NewSubreportDocumentCommand";
	
	private ReportDocument subreportDocument;
	
	/**
	 * The command logger
	 */
	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand."
													+ ImportSubreportDocumentCommand.commandName);

	/**
	 * Checks run in this order: the root is non-null and really the root, the subreport is
	 * non-null, the name is non-null and non-empty, and no subreport of the root already has that
	 * name. Each failure throws IllegalArgumentException with no message. Log entries bracket the
	 * build, the first with no command and the second with it.
	 */
	public static Command create(ReportDocument rootDocument, String newSubDocumentName, ReportDocument subreport)
	{			
		if (logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logCommand(logger, commandsLevel, ImportSubreportDocumentCommand.commandName, null, true, rootDocument, null);
		}
		
		// check the root document is really the root
		if ((rootDocument == null) || !rootDocument.isRoot() || (subreport == null))
		{
			throw new IllegalArgumentException();
		}
		
		// Don't allow missing or empty names
		if ((newSubDocumentName == null) || (newSubDocumentName.length() == 0))
		{
			throw new IllegalArgumentException();
		}
		
		// Don't allow duplicate names.
		if (rootDocument.findSubReport (newSubDocumentName) != null)
		{
			throw new IllegalArgumentException();
		}

		ImportSubreportDocumentCommand command = new ImportSubreportDocumentCommand(rootDocument, subreport);
		if (logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logCommand(logger, commandsLevel, ImportSubreportDocumentCommand.commandName, command, false, rootDocument, null);

		}
		
		return command;		
	}
	
	private ImportSubreportDocumentCommand(ReportDocument rootDocument, ReportDocument subreportDocument)
	{
		super(rootDocument, ImportSubreportDocumentCommand.commandName);
		this.subreportDocument = subreportDocument;
	}

	@Override
	public void execute() 
	{
		if (logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logPerform(logger, commandsLevel, ImportSubreportDocumentCommand.commandName, this, true, getReportDocument());
		}
		
		try
		{
			// The subreport prepares itself first, and then the root document's data source
			// manager prepares it.
			subreportDocument.prepareForImport();

			getReportDocument().getDataSourceManager().prepareDocument(subreportDocument);
			// Data access is a flag of the whole report tree (applyDataAccess gives the main
			// report's to every subreport): the imported subreport takes it. Its saved-data flag
			// stays its own, off, as its saved data was discarded before the import.
			subreportDocument.setStateFlags(getReportDocument().isDataAccessEnabled(), subreportDocument.isDirty(), subreportDocument.hasSavedDataFlag());
		}
		catch(CrystalException e)
		{
			// remove the child again
			getReportDocument().removeChild(subreportDocument);
			// Clearing the reference here makes getImportedDocument return null after a failed
			// execute. The original CrystalException travels inside the GeneralException as its
			// cause.
			subreportDocument = null;
		    String[] messageParameters = { getDescription(), ImportSubreportDocumentCommand.commandName };
		    throw new GeneralException("JRC00001203", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", messageParameters, e);
		}
		
		if (logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logPerform(logger, commandsLevel, ImportSubreportDocumentCommand.commandName, this, false, getReportDocument());
		}
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void undo()
	{
		if (logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logUndo(logger, commandsLevel, ImportSubreportDocumentCommand.commandName, this, true, getReportDocument());
		}		
		// Undo detaches the subreport from the root and drops the reference, so
		// getImportedDocument returns null afterwards.
		getReportDocument().removeChild(subreportDocument);
		subreportDocument = null;
		if (logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logUndo(logger, commandsLevel, ImportSubreportDocumentCommand.commandName, this, false, getReportDocument());
		}				
	}

	/**
	 * Returns the subreport given to create, or null once undo has run or execute has failed.
	 */
	public Document getImportedDocument()
	{
		return subreportDocument;
	}

}

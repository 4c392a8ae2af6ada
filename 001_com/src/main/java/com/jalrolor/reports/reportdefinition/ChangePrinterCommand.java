package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.Printer;

/** 
 * Changes the report's printer and paper information
 */
public class ChangePrinterCommand extends ReportCommand
{
	/**
	 * Constructs a command to change the report's printer information
	 * @param clientDoc The report to which this command is applied
	 * @param printer is the printer object associated with the report
	 * @return The command object.
 	 */
	public static Command createCommand(ReportDocument clientDoc, Printer printer) throws InvalidArgumentException
    {
		// Both arguments are required. A missing one is rejected before the document is asked
		// anything.
		if (clientDoc == null || printer == null)
			{throw new InvalidArgumentException();}
		
		//	the operation is not allowed on a read-only report (the com.dranetor canChangePrinter asks isEditable)
		if (clientDoc.getReportDefinition().isReadOnly())
		{
			throw new InvalidArgumentException( ReportDefinitionResources.getFactory(), "ChangePrinterError");
		}
		ChangePrinterCommand changePrinterCommand = new ChangePrinterCommand(clientDoc,printer);		
		// The command is returned only if validate accepts the new printer.
		changePrinterCommand.validate();
		return changePrinterCommand;
	}

	/**
	 * The constructor is private, so createCommand's checks always run first.
	 */
	private ChangePrinterCommand(ReportDocument clientDoc,Printer printer)
	{
		super(clientDoc, "ChangePrinterCommand");
		newPrinter = printer;
	}

	public void validate() throws InvalidArgumentException
	{
		// The comparison is by reference. Passing the very Printer the report already uses is
		// rejected, but an equal, distinct Printer object passes.
		if (this.getCurrentReportDefinition().getPrinter() == newPrinter)
		{
			throw new InvalidArgumentException( ReportDefinitionResources.getFactory(), "ChangePrinterError");
		}
	}

	@Override
	protected void prepare() throws CrystalException
	{
		// The current printer is captured at prepare time, not at creation, so undo restores the
		// printer in use just before apply.
		oldPrinter = this.getCurrentReportDefinition().getPrinter(); // Remember current printer
	}

	@Override
	protected void redo() throws CrystalException
	{
		this.getCurrentReportDefinition().setPrinter(newPrinter,true); // Use new printer
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	protected void undo()  throws CrystalException
	{
		this.getCurrentReportDefinition().setPrinter(oldPrinter,true); // Restore current printer
	}

	private Printer newPrinter;
	private Printer oldPrinter;
}

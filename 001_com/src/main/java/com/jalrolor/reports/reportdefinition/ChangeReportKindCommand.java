package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.enums.ReportKind;

/**
 * Changes the report's type.
 * 
 *
 */
public class ChangeReportKindCommand extends ReportCommand
{
  	/**
	 * Constructs a command to change a report's kind.
	 * @param clientDoc The report to which this command is applied
	 * @param reportKind The new report kind
	 * @return The command object
	 */
	public static ReportCommand createCommand(ReportDocument clientDoc, ReportKind reportKind) throws InvalidArgumentException
    {
		// Both arguments are required.
		if (clientDoc == null || reportKind == null)
			{throw new InvalidArgumentException();}
		
		//	the operation is not allowed for a report of this kind
		if (clientDoc.getReportKind() == ReportKind.nonConvertible)
		{
			// Only the document's current kind is tested. The requested kind, including the same
			// kind again, is not checked.
			throw new InvalidArgumentException( ReportDefinitionResources.getFactory(), "InvalidTypeChange");
		}
		return new ChangeReportKindCommand(clientDoc, reportKind);

	}

	private ChangeReportKindCommand(ReportDocument clientDoc,ReportKind reportKind)
	{
		super(clientDoc,"ChangeReportKindCommand");
		newKind = reportKind;
	}

    @Override
    public boolean isUndoable()
    {
        return true;
    }
	
    @Override
    protected void prepare() throws CrystalException
	{
		// The current kind is captured at prepare time, so undo restores the kind in effect just
		// before apply.
		oldKind = this.getCurrentReportDefinition().getReportKind();
	}

	@Override
	protected void redo()  throws CrystalException
	{
		this.getCurrentReportDefinition().setReportKind(newKind);
	}

	@Override
	protected void undo()  throws CrystalException
	{
		this.getCurrentReportDefinition().setReportKind(oldKind);
	}

	private ReportKind oldKind;
	private ReportKind newKind;
}

package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * Placeholder command: creation yields no command and its operations do nothing.
 */
public class NewDSParameterFormulaCommand
{
	/**
	 * Always returns null, so callers must check the result before executing it.
	 */
	public static Command create(

	ReportDocument document, String parameterFieldName, String formulaText, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment)
	{
		return null;
	}

	protected void execute() throws CrystalException
	{
	}
	/**
	 * @return whether this command can be undone
	 */
	public boolean isUndoable()
	{
		return true;
	}

	/**
	 * undo the effects of this command
	 */
	protected void undo() throws CrystalException
	{
	}

}

/*
 * Undoable report command that changes the report definition's web pagination settings: the
 * margin-formulas flag, the dissociate-with-printer-paper-size flag, the alternate paper size and
 * the four margin formulas. create logs and builds the command. prepare snapshots the current
 * values from the report definition, redo writes the new values, and undo writes the snapshot back
 * and invalidates the definition. undo restores only what prepare captured, so prepare must run
 * before undo; otherwise the saved flags are false and the saved size and margins are null.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.TwipSize;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetWebPaginationSettingCommand extends ReportCommand
{
	/**
	 * Serves both as the command's name and as the suffix of the logger name, so log configuration
	 * must address this command by this string.
	 */
	private static String commandName = "SetWebPagePropertiesCommand";
	private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
			+ commandName);

	/**
	 * Factory for the command; the command only stores the arguments, and nothing in the report
	 * changes until prepare and redo run. Logging brackets the construction: once with the
	 * arguments before it, and once with the built command after it.
	 */
	public static Command create(ReportDocument rd, boolean paginateForWeb, 
								 boolean dissociateWithPrinter, 
								 TwipSize pageSize,
								 FormulaFieldDefinition leftMarginFormula,
								 FormulaFieldDefinition topMarginFormula,
								 FormulaFieldDefinition rightMarginFormula,
								 FormulaFieldDefinition bottomMarginFormula)
	{
		if (log.isEnabled(logLevel))
		{
			// Seven labelled strings, one per argument, for the log helper; they are built only
			// when the level is enabled, so the string concatenation costs nothing otherwise.
			Object[] params = new Object[7];
			params[0] = "change web page settting =" + paginateForWeb;
			params[1] = "is dissociate with printer =" + dissociateWithPrinter;
			params[2] = "pageSize=" + pageSize;
			params[3] = "left =" + leftMarginFormula;
			params[4] = "top =" + topMarginFormula;
			params[5] = "right =" + rightMarginFormula;
			params[6] = "bottom =" + bottomMarginFormula;
			CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, rd, params);
		}

		// Checked only when the JVM runs with assertions enabled.
		assert(rd != null);
		Command cmd = new SetWebPaginationSettingCommand(rd,
														 paginateForWeb, 
														 dissociateWithPrinter, 
														 pageSize,
														 leftMarginFormula, 
														 topMarginFormula, 
														 rightMarginFormula, 
														 bottomMarginFormula);

		if (log.isEnabled(logLevel))
		{
			CommandLogHelper.logCreateCommand(log, logLevel, commandName, cmd, false, rd, null);
		}

		return cmd;
	}

	// web pagination flag
	private boolean savedPaginateForWeb;
	/**
	 * Target value for setHasMarginFormulas in redo; savedPaginateForWeb above holds the prior
	 * value for undo, and each following pair works the same way.
	 */
	private boolean changeWebPage;

	// dissociation from the printer
	private boolean savedDissociateFromPrinter;
	private boolean dissociateFromPrinter;

	// Set the paper size
	private TwipSize savedPageSize;
	private TwipSize pageSize;

	// Set the margins
	private com.jalrolor.reports.reportdefinition.MarginFormulas marginFormulas;
	/**
	 * The four margin formulas that redo applies through setFormulas; the previous margins are
	 * kept as a single value in marginFormulas and restored with setMarginFormulas.
	 */
	private FormulaFieldDefinition leftFormula;
	private FormulaFieldDefinition topFormula;
	private FormulaFieldDefinition rightFormula;
	private FormulaFieldDefinition bottomFormula;

	private SetWebPaginationSettingCommand(ReportDocument report,
										   boolean paginateForWeb,
										   boolean dissociateWithPrinter,
										   TwipSize pageSize,
										   FormulaFieldDefinition leftMarginFormula,
										   FormulaFieldDefinition topMarginFormula,
										   FormulaFieldDefinition rightMarginFormula,
										   FormulaFieldDefinition bottomMarginFormula)
	{
		super(report, commandName);

		this.changeWebPage = paginateForWeb;
		this.dissociateFromPrinter = dissociateWithPrinter; 
		this.pageSize = pageSize;
		this.leftFormula = leftMarginFormula;
		this.topFormula = topMarginFormula;
		this.rightFormula = rightMarginFormula;
		this.bottomFormula = bottomMarginFormula;
	}

	@Override
	public boolean canExecute()
	{
		// The result is true whatever state the report is in.
		return true;
	}

	@Override
	protected void prepare() throws CrystalException
	{
		if (log.isEnabled(logLevel))
		{
			CommandLogHelper.logSetup(log, logLevel, commandName, this, true, getReportDocument());
		}

		// hasMarginFormulas/setHasMarginFormulas hold the web pagination (margin formulas) flag; isDissociatedFromPrinterPaperSize/setDissociateWithPrinterPaperSize the flag stored after the
		// margin formulas, which the com.dranetor definition calls dissociate-with-printer-paper-size.
		this.savedPaginateForWeb = getCurrentReportDefinition().hasMarginFormulas();
		this.savedDissociateFromPrinter = getCurrentReportDefinition().isDissociatedFromPrinterPaperSize();
		this.savedPageSize = getCurrentReportDefinition().getPaperSizeAlt();
		// Keeps whatever getMarginFormulas returns, so that undo can hand the same value back to
		// setMarginFormulas.
		this.marginFormulas = getCurrentReportDefinition().getMarginFormulas();

		if (log.isEnabled(logLevel))
		{
			CommandLogHelper.logSetup(log, logLevel, commandName, this, false, getReportDocument());
		}
	}

	@Override
	protected void redo() throws CrystalException
	{
		// Applies the four stored settings in turn; the formulas are passed on exactly as create
		// received them.
		ReportDefinition rd = getCurrentReportDefinition();

		rd.setHasMarginFormulas(this.changeWebPage);
		rd.setDissociateWithPrinterPaperSize(this.dissociateFromPrinter);
		rd.setPaperSizeAlt(this.pageSize);
		rd.setFormulas(this.leftFormula, this.topFormula, this.rightFormula, this.bottomFormula);
	}
	
	@Override
	protected void undo() throws CrystalException
	{
		if (log.isEnabled(logLevel))
		{
			CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getReportDocument());
		}

		// Restores each value in the same order that redo set it.
		getCurrentReportDefinition().setHasMarginFormulas(this.savedPaginateForWeb);
		getCurrentReportDefinition().setDissociateWithPrinterPaperSize(this.savedDissociateFromPrinter);
		getCurrentReportDefinition().setPaperSizeAlt(this.savedPageSize);
		getCurrentReportDefinition().setMarginFormulas(this.marginFormulas);
		// Called only after all four restores, so the invalidation sees the final, restored state.
		getCurrentReportDefinition().invalidate();		

		if (log.isEnabled(logLevel))
		{
			CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getReportDocument());
		}
	}
}

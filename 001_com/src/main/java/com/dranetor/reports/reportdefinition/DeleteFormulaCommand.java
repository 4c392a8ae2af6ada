/*
 * Deletes a named formula field and can rebuild it on undo. create checks at once that the formula
 * exists and is unused, so an invalid request throws before any command is returned. execute
 * removes the formula through the model and keeps the removed definition. undo adds a new formula
 * from the kept text, syntax and null treatment, then clears the kept definition.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deletes a formula field from the report definition; the formula must not be in use.
 */
public class DeleteFormulaCommand extends ReportCommand {

	private static String commandName;
    private static Logger log;
    static {
        commandName = "DeleteFormulaCommand";
        log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }
	
	/**
	 * The null checks in create depend on this flag; with assertions disabled they are skipped.
	 */
	final static boolean $assertionsDisabled$$ = !DeleteFormulaCommand.class
			.desiredAssertionStatus();

	public static Command create(ReportDocument report, String name) {
		if(log.isEnabled(logLevel)) {
			Object[] compositeMessageParameters = new Object[] { "name=" + name };
			CommandLogHelper.logCommand(log, logLevel, commandName, null, true, report, compositeMessageParameters);
		}

		// With assertions off, a null report or name is not caught here and fails later in the
		// constructor or in validation.
		if (!$assertionsDisabled$$ && report == null) {
			throw new AssertionError();
		}
		if (!$assertionsDisabled$$ && name == null) {
			throw new AssertionError();
		}

		DeleteFormulaCommand command = new DeleteFormulaCommand(report, name);
		// Validation at creation time throws its GeneralException straight to the caller, so no
		// command object escapes for a missing or in-use formula.
		command.validateNotInUse();
		if(log.isEnabled(logLevel)) {
			CommandLogHelper.logCommand(log, logLevel, commandName, command, false, report, null);
		}
		return command;
	}

	private final String formulaName;
	private FormulaFieldDefinition removedFormula;

	private DeleteFormulaCommand(ReportDocument report,
			String name
	) {
		super(report, commandName);
		this.formulaName = name;
	}

	/**
	 * Looks the formula up by name. It counts as in use when the model reports dependents of it or
	 * the field manager reports it as referenced. The error carries the display name for an in-use
	 * formula, or the requested name when none is found.
	 */
	private void validateNotInUse() {
		ReportDefinitionModel model = getDefinitionModel();
		FieldManagerBase fm = (FieldManagerBase) model.getFieldManager();
		FormulaFieldDefinition field = fm.findFormulaField(formulaName);
		if (field != null) {
			boolean isInUse = false;
			Set set = new HashSet();
			set.add(field);
			// Is it in use by another object?
			Set refs = model.getFieldDependencies(set);
			if (refs.size() > 0) {
				isInUse = true;
			} else if (fm.isFieldReferenced(field)) {
				isInUse = true;
			}
			if (isInUse) {
				throw new GeneralException("JRC00001043", "",
						ReportDefinitionResources.getFactory(),
						"FieldIsInUseError", field.getDisplayName());
			}
		} else {
			throw new GeneralException("JRC00001042", "",
					ReportDefinitionResources.getFactory(),
					"FormulaFieldDoesNotExist", formulaName);
		}
	}

	@Override
	protected void execute() {
	    if(log.isEnabled(logLevel)) {
	    	CommandLogHelper.logPerform(log, logLevel, commandName, this, true, getDocument());
        }
	    
		removedFormula = getDefinitionModel().removeFormulaField(formulaName);
		// Checks that the model actually returned a removed definition, because undo needs it.
		CrystalAssert.ASSERT(removedFormula != null);
	    if(log.isEnabled(logLevel)) {
	    	CommandLogHelper.logPerform(log, logLevel, commandName, this, false, getDocument());
        }
	}

	/**
	 * This command is always reversable.
	 */
	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	protected void undo() {
		if(log.isEnabled(logLevel)) {
	    	CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getDocument());
        }
		// Rebuilt as a report formula under the same name from the saved text, syntax and null
		// treatment.
		if (removedFormula != null) {
			// The formula is rebuilt from the kept text, syntax and null treatment under the
			// original name.
			getDefinitionModel().addNewFormula(formulaName,
					removedFormula.getFormulaText(),
					removedFormula.getFormulaSyntax(),
					removedFormula.getNullTreatment());
			// Cleared so that a second undo throws CantUndoDueToPerformFailure instead of adding
			// the formula again.
			removedFormula = null;
			if(log.isEnabled(logLevel)) {
		    	CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getDocument());
	        }
		} else {
			// Reached when execute never stored a removed formula.
			throw new GeneralException("JRC00001044", "",
					ReportDefinitionResources.getFactory(),
					"CantUndoDueToPerformFailure");
		}
	}
}

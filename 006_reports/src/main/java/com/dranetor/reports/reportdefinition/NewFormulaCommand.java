package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * Command for creating a new formula
 * 
 */
public class NewFormulaCommand extends ReportCommand3
{
    private final String formulaName;
    private final String formulaText;
    private final FormulaInfo.Kind formulaKind;
    private final FormulaInfo.Scope formulaScope;
    
    
    /**
     * Factory method
     * 
     * @param report 
     * @param formulaNameIn Name of Formula being created 
     * @param formulaTextIn Text of formula being created 
     * @return new instance of command, or null if a required argument is null
     */
    public static CommandResult create(ReportDocument report, String formulaNameIn, String formulaTextIn, FormulaInfo.Kind formulaKindIn, 
    									FormulaInfo.Scope formulaScopeIn)
	{
	    // The formula text is not checked and may be null.
	    if ((null != report) && (null != formulaNameIn) && (null != formulaKindIn) && (null != formulaScopeIn) )    
	    {
	        return new NewFormulaCommand(report, formulaNameIn, formulaTextIn, formulaKindIn, formulaScopeIn);
	    }
	    return null;
	}

    private NewFormulaCommand(ReportDocument report, String formulaNameIn, String formulaTextIn, FormulaInfo.Kind formulaKindIn, FormulaInfo.Scope formulaScopeIn)
    {
		super(report, "NewFormulaCommand");
        this.formulaName = formulaNameIn;
        this.formulaText = formulaTextIn;
        this.formulaKind = formulaKindIn;
        this.formulaScope = formulaScopeIn;
    }

    /**
     * Creates the formula field.
     * @throws ReportCommandException 
     */
    public void execute()
        throws ReportCommandException
    {
    	// Creation is left to the format context, using exactly the stored values.
    	getFormatContext().createFormulaField(formulaName, formulaText, formulaKind, formulaScope);
    }
    
    /**
     * New formula commands are undoable
     * @return true
     */
    public boolean isUndoable()
    {
        return true;
    }

    
    
    /**
     * Validate the command
     * 
     * @throws ReportCommandException 
     */
    public void validate() throws ReportCommandException
    {
        BoxElement field = getFormatContext().getFormulaField(formulaName);
		// Either no formula of this name exists yet, or the existing one has the same text and the
		// same kind and scope instances.
		Assertions.check(null == field || (EqualsUtil.areEqual(formulaText, field.getFormulaText()) &&
										(formulaKind == field.getKind()) &&
										(formulaScope == field.getScope()) ));
    }
}

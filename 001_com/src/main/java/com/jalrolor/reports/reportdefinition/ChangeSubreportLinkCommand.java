package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaInfo;

/**
 * Command that changes the link of a subreport parameter to a main report field.
 */
public class ChangeSubreportLinkCommand extends SubreportLinkCommand
{

    /**
     * oldFormulaCommand removes the old linked field when the link moves between the record and
     * group formulas. parameterCommand retypes the parameter. Both are built in prepare and may
     * stay null.
     */
    private ChangeFormulaTextCommand oldFormulaCommand = null;
    private EditParameterCommand parameterCommand = null;

    
	/**
	 * Used to create a command to use in a SubreportLink. This also does the
	 * validation necessary to determine if the command can actually do the link.
	 * @param mainReport The main report
	 * @param parameterToBind - the parameter that we want to change the link for
	 * @param mainReportField The field in the main report we want to link with
	 * @param subReportField The field in the subreport we want to link
	 * @param subReport The subreport
	 * @return a SubReportLinkCommand that can in fact do the binding
	 * @throws InvalidArgumentException if the main report, the parameter, the main report
	 * field or the subreport is null, or the link is not valid.
	 */
	public static Command create(
		ReportDocument mainReport, 
		ParameterFieldDefinition parameterToBind, 
		FieldDefinition mainReportField, 
		FieldDefinition subReportField, 
		ReportDocument subReport)
    throws InvalidArgumentException 
	{
		// subReportField is not part of this check and may be null.
		CrystalAssert.assertTrue(mainReport != null
			&& parameterToBind != null
			&& mainReportField != null
            && subReport != null);
			
		if (mainReport != null 
			&& parameterToBind != null
			&& mainReportField != null
            && subReport != null)
		{
			SubreportLinkCommand cc = 
				new ChangeSubreportLinkCommand(mainReport, parameterToBind, mainReportField, subReportField, subReport);
			
			cc.validate();
            
            return cc;
		}
        else throw new InvalidArgumentException();
	}

	private ChangeSubreportLinkCommand(
		ReportDocument mainReport, 
		ParameterFieldDefinition parameterToBind, 
		FieldDefinition mainReportField, 
		FieldDefinition subReportField, 
		ReportDocument subReport)
	{
		// Only create calls this, after its null checks, so parameterToBind is non-null here.
		super(mainReport, "ChangeSubreportLinkCommand", parameterToBind.getName(), mainReportField, subReportField, subReport);
	}
    
    @Override
    protected void release()
    {
        // Child commands are released before the superclass and then cleared, so a second release
        // does not reach them again.
        if (parameterCommand != null)
        {
            parameterCommand.release();
            parameterCommand = null;
        }
        if (oldFormulaCommand != null)
        {
            oldFormulaCommand.release();
            oldFormulaCommand = null;
        }
        super.release();
    }
    
    private void updateFormulas(FieldDefinition mainField) throws InvalidArgumentException
    {
        // Both commands are cleared first, so a repeated prepare does not keep commands from an
        // earlier run.
        this.oldFormulaCommand = null;
        this.formulaTextCommand = null;
        
        SubreportObject parentSubreportObject = this.getSubreportObject();
        // Without a subreport object, no formula changes are made and both commands stay null.
        if (parentSubreportObject == null)
        {
            return;
        }
        
        ParameterLinkObject parentParamLinkObject = parentSubreportObject.getParameterLinks();
        CrystalAssert.assertTrue(parentParamLinkObject != null);
        
        FieldDefinition oldMainField = parentParamLinkObject.findItem(getLinkParameter().getPosition()).getReportField();
        // This also covers the case where both fields are null.
        if (oldMainField == mainField)
        {
            // No field definition changed.  Don't need to update formulas.
            return;
        }
        
        ReportDefinition parentReportDef = getReportDocument().getReportDefinition();
        CrystalAssert.assertTrue(parentReportDef != null);
        
        FormulaFieldDefinition oldFormula = null;
        FormulaFieldDefinition newFormula = null;
        
        // A field evaluated in a group belongs to the group formula; any other field belongs to
        // the record formula. When mainField is null below, oldMainField is not, because equal
        // fields returned above, so oldFormula has been set for the removal.
        if (oldMainField != null)
        {
            // Locate the formula that we're currently referencing...
            oldFormula = (oldMainField.isEvaluatedInGroup()) ? parentReportDef.getGroupSelectionFormula() : parentReportDef.getRecordSelectionFormula();
        }
        if (mainField != null)
        {
            // And the new formula...
            newFormula = (mainField.isEvaluatedInGroup()) ? parentReportDef.getGroupSelectionFormula() : parentReportDef.getRecordSelectionFormula();
        }
        
        // Now lets determine what modification we need to do on the formulas.
        if (mainField == null)
        {   // no field in the main report is linked any more, so we need to
            // remove the occurrences of the previous linked field

            String newFormulaText = formulaTextWithoutLink(oldFormula, oldMainField);
            
            // Create a command for this; if the new formula text is identical, then it's a no-op.
            formulaTextCommand = 
                newFormulaText.equals(oldFormula.getFormulaText()) ? 
                    null : (ChangeFormulaTextCommand)ChangeFormulaTextCommand.createForFormula(
                        getReportDocument(),
                        oldFormula,
                        newFormulaText,
                        FormulaInfo.Syntax.crystalSyntax,
                        oldFormula.getNullTreatment());
        }
        else if (oldMainField == null)
        {   // previously no linked-field in the main report, so we need to 
            // add the new linked field to the formula
            
            String newFormulaText = formulaTextWithLink(newFormula, mainField);

            // Create a command for this; if the new formula text is identical, then it's a no-op.
            formulaTextCommand = newFormulaText.equals(newFormula.getFormulaText()) ? 
                null : 
                (ChangeFormulaTextCommand)ChangeFormulaTextCommand.createForFormula(
                    getReportDocument(),
                    newFormula,
                    newFormulaText,
                    FormulaInfo.Syntax.crystalSyntax,
                    newFormula.getNullTreatment());
            
        }
        else
        {   // the old linked field was in the main report, and a new one 
            // is being requested
            if (newFormula != oldFormula)
            {
                // the old field is evaluated in a different section than the new
                // field.  This means we'll have to remove it from one formula and
                // add the new field to the new formula
                
                //REMOVE Old Field
                String newFormulaText = formulaTextWithoutLink(oldFormula, oldMainField);
                // The link moves between the record and group formulas. The old field is removed
                // by oldFormulaCommand and the new one added by formulaTextCommand. Each stays null
                // when its text would not change.
                oldFormulaCommand = newFormulaText.equals(oldFormula.getFormulaText())?
                    null : (ChangeFormulaTextCommand)ChangeFormulaTextCommand.createForFormula(
                        getReportDocument(), 
                        oldFormula, 
                        newFormulaText,
                        FormulaInfo.Syntax.crystalSyntax,
                        oldFormula.getNullTreatment());
                
                //ADD New Field
                newFormulaText = formulaTextWithLink(newFormula, mainField);
                formulaTextCommand = newFormulaText.equals(newFormula.getFormulaText()) ? 
                    null : (ChangeFormulaTextCommand)ChangeFormulaTextCommand.createForFormula(
                        getReportDocument(), 
                        newFormula, 
                        newFormulaText,
                        FormulaInfo.Syntax.crystalSyntax,
                        newFormula.getNullTreatment());
                
            }
            else
            {   // the old field is being replaced in a formula definition.
                // In this case, the oldFormula & newFormula should be  
                // exactly the same!
                
                //REPLACE Old 
                String newFormulaText = formulaTextReplacingLink(newFormula, oldMainField, mainField);   
                // Both fields use the same formula, so a single text edit swaps the old reference
                // for the new one.
                formulaTextCommand = newFormulaText.equals(newFormula.getFormulaText()) ? 
                    null : (ChangeFormulaTextCommand)ChangeFormulaTextCommand.createForFormula(
                        getReportDocument(), 
                        newFormula, 
                        newFormulaText,
                        FormulaInfo.Syntax.crystalSyntax,
                        newFormula.getNullTreatment());
            }
        }
        
    }
    
        
    /**
     * Creates the command that gives the parameter the value type of the given field.
     * @param parameterField the parameter to edit
     * @param mainField the field whose value type is used
     * @param parent the document that holds the parameter
     * @return the parameter command
     * @throws InvalidArgumentException
     */
    private static EditParameterCommand createParameterCommand(ParameterFieldDefinition parameterField, FieldDefinition mainField, ReportDocument parent) throws InvalidArgumentException 
    {
        // Any numeric or floating type becomes the general number type, so a floating field gives
        // the parameter numberType.
        ValueType vt = mainField.getBaseValueType();

        // if we are dealing with a numeric field then, the value returned will be just ValueType.numberType 
        if (vt.isNumericOrFloating())
            vt = ValueType.numberType;
        
        return (EditParameterCommand)EditParameterCommand.createDefaultCommand(parent, parameterField, parameterField.getName(), vt);
    }

    /**
     * Validate the command
     * @throws InvalidArgumentException
     */
    @Override
    public void validate() throws InvalidArgumentException
    {
        // On top of the superclass checks, verifies the link against the main report definition
        // and the subreport field ID.
        super.validate();
        
        SubreportLinkCommand.Validator.validateLinkExists(
            this.subreportDocument.getReportDefinition(), 
            getSubreportObject().getParameterLinks(), 
            this.parameterName);
        
        SubreportLinkCommand.Validator.validateFieldExists(this.subreportDocument, this.subreportFieldId);
    }

    /**
     * Prepare the command - dictates what needs to happen as a result of the command 
     * @throws CrystalException
     */
    @Override
    protected void prepare() throws CrystalException 
    {
        // Validation runs again here and in redo, so a link that became invalid after create fails
        // before anything changes.
        validate();
        
        ParameterFieldDefinition paramDef = getLinkParameter();
        
        CrystalAssert.assertTrue(paramDef != null);
        
        ValueType paramValueType = paramDef.getBaseValueType();
            
        IFieldManager subRep2Mgr = getSubreportFieldManager();
        CrystalAssert.assertTrue(subRep2Mgr != null);
        
        FieldDefinition subRepField = subRep2Mgr.getFieldByID(this.subreportFieldId);
        CrystalAssert.assertTrue(subRepField != null);
            
            
        ValueType subRepValueType = subRepField.getBaseValueType();
        // Identical types are compatible, and so are any two numeric or floating types. For
        // example, a numeric parameter linked to a floating field needs no retyping.
        boolean valueTypeCompatible =
            paramValueType == subRepValueType
            || (paramValueType.isNumericOrFloating() && subRepValueType.isNumericOrFloating());
  
		// The parameter is retyped from the subreport field, and only when it supports a default
		// value.
		if (paramDef.isCreatedForLink() && !valueTypeCompatible)
		{
			parameterCommand = createParameterCommand(paramDef, subRep2Mgr.getFieldByID(this.subreportFieldId), getReportDocument());
            parameterCommand.prepare();
		}

        IFieldManager mainRepMgr = getMainFieldManager();
        CrystalAssert.assertTrue(mainRepMgr != null);
        
        // Formula commands are built after the parameter command and before super.prepare.
        updateFormulas(mainRepMgr.getFieldByID(this.mainFieldId));
        super.prepare();
    }

    /**
     * Execute the command
     * @throws CrystalException 
     */
    @Override
    protected void redo() throws CrystalException 
    {
        // Order: parameter change, then removal from the old formula, then the superclass step.
        // formulaTextCommand is not run in this method.
        validate();
        if (parameterCommand != null)
        {
            parameterCommand.redo();
        }
        if (oldFormulaCommand != null)
        {
            oldFormulaCommand.redo();
        }
        super.redo();
    }

    /**
     * Undo the command
     * @throws CrystalException
     */
    @Override
    protected void undo() throws CrystalException
    {
        // Runs in the reverse order of redo: superclass step first, parameter change last.
        super.undo();
        if (oldFormulaCommand != null)
            oldFormulaCommand.undo();
        if (parameterCommand != null)
            parameterCommand.undo();
    }

    /**
     * Finishes the contained commands
     */
    @Override
    protected void finish() throws CrystalException
    {
        // Child commands finish before the superclass, in the same order as redo.
        if (parameterCommand != null)
        {
            parameterCommand.finish();
        }
        if (oldFormulaCommand != null)
        {
            oldFormulaCommand.finish();
        }
        super.finish();
    }
}

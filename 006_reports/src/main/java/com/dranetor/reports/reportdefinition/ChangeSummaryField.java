/*
 * Undoable command that switches a field object's summary definition between two saved states. The
 * constructor builds the new summary definition through the definition root and creates two empty
 * stream wrappers. commit must run before applyWhenTrue or applyWhenFalse, because it saves the
 * new definition into the true wrapper and the field's current definition into the false wrapper.
 * applyState loads the chosen wrapper, copies the result, and installs it in the enclosing
 * cross-tab or directly on the field, then requests a document refresh.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CrystalException;

public class ChangeSummaryField extends com.jalrolor.reports.reportdefinition.ChangeObjectCommand
{
	/**
	 * Filled by commit with the new definition, which is loaded back when applying true.
	 */
	private com.jalrolor.reports.reportdefinition.FieldDefinitionStreamWrapper trueState;
	/**
	 * Filled by commit with the field's definition as it was before the change, which is loaded
	 * back when applying false.
	 */
	private com.jalrolor.reports.reportdefinition.FieldDefinitionStreamWrapper falseState;
	/**
	 * Built by the constructor, then replaced by each applyState call with a copy of the loaded
	 * definition.
	 */
	private com.jalrolor.reports.reportdefinition.SummaryFieldDefinition appliedState;
	private boolean defaultsApplied;
	
	 private boolean summaryEnabled;
	 /**
	  * Set by commit to whether the field's scope type is SECOND.
	  */
	 private boolean isIntegerResult;
	 
	 //	Which style to use: The true style or the false style
    private boolean trueStyle;
    private boolean falseStyle;
    
    /**
     * Passes every argument unchanged to the private constructor.
     */
    public static com.jalrolor.reports.reportdefinition.MultipleCommandsReverseUndo create(ReportDocument document, com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory, GridColumn gridColumn, FieldDefinition2 fieldDef, int summarySetting, int enableString, boolean choice, boolean isRolling, com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType type, FieldDefinition2 fieldDefinition) {
        return new ChangeSummaryField(document, fieldInsertFactory, gridColumn, fieldDef, summarySetting, enableString, choice, isRolling, type, fieldDefinition);
    }
    

	private ChangeSummaryField(ReportDocument document, com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory, GridColumn gridColumn, FieldDefinition2 fieldDef, int summarySetting, int enableString, boolean choice, boolean isRolling, com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType type, FieldDefinition2 fieldDefinition)
	{
		super(document, "ChangeSummaryField", fieldInsertFactory);
		
		FormulaContext2 formulaContext2 = this.getFormatContext().getDefinitionRoot();
		
		// Taken from the field's current summary definition and passed as both of the last two
		// arguments.
		AreaPair areaPair = ((com.jalrolor.reports.reportdefinition.SummaryFieldDefinition)fieldInsertFactory.getFieldDefinition()).getSource();
		
		appliedState = formulaContext2.createReportElement(gridColumn,choice,summarySetting,fieldDefinition,fieldDef,areaPair,areaPair);
		trueState = com.jalrolor.reports.reportdefinition.FieldDefinitionStreamWrapper.create(this.getName(), this.getFormatContext().getDefinitionRoot());
		falseState = com.jalrolor.reports.reportdefinition.FieldDefinitionStreamWrapper.create(this.getName(), this.getFormatContext().getDefinitionRoot());		
	}
	
	/**
	 * Always available; no state is checked.
	 */
	public boolean isEnabled()
	{
		return true;
	}
	
	/**
	 * Must run before either apply method, because the wrappers stay empty until it saves both
	 * states.
	 */
	public void commit() throws CrystalException
	{
		com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory = (com.jalrolor.reports.reportdefinition.FieldObject)this.getOwner2();
		com.jalrolor.reports.reportdefinition.SummaryFieldDefinition summaryField = (com.jalrolor.reports.reportdefinition.SummaryFieldDefinition)fieldInsertFactory.getFieldDefinition();
		summaryField.getSummarizedField();
		
		com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.HierarchicalSummaryType scopeType = summaryField.getScopeType();
		
		// Read only by applyState's branch for false.
		isIntegerResult = scopeType ==  com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.HierarchicalSummaryType.SECOND;
		
		// Save the currently applied state as the true state...
        trueState.saveDefinition(appliedState);

        // and we better save the current state as well..
        falseState.saveDefinition(fieldInsertFactory.getFieldDefinition());
	}
	
	public void applyWhenTrue() throws CrystalException
    {
        this.applyState(true);
    }

	public void applyWhenFalse() throws CrystalException
    {
        this.applyState(false);
    }
	

	protected void applyState(boolean enabled) throws CrystalException
	{
		ReportDefinition reportDefinition = this.getDocument().getReportDefinition();
		FormulaContext2 formulaContext2 = reportDefinition.getDefinitionRoot();
		com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory = (com.jalrolor.reports.reportdefinition.FieldObject)this.getOwner2();
		com.jalrolor.reports.reportdefinition.SummaryFieldDefinition summaryField = (com.jalrolor.reports.reportdefinition.SummaryFieldDefinition)fieldInsertFactory.getFieldDefinition();
		com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.HierarchicalSummaryType oldEnablement = null;
		
		// The scope type picked here is not used any further
		if (enabled) 
		{
			if (summaryEnabled)
			{
				oldEnablement = com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.HierarchicalSummaryType.SECOND;
			}
		}
		else if (isIntegerResult)
		{
			oldEnablement = com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.HierarchicalSummaryType.SECOND;
		}
		
		
		 // Load the saved state for the requested direction
        if (enabled)
        {
            // Both wrappers rebuild their saved definition inside the field's current section.
            this.appliedState = (com.jalrolor.reports.reportdefinition.SummaryFieldDefinition)this.trueState.loadDefinition(fieldInsertFactory.getSection());
        }
        else 
        {
            // This must mean we're in the False state.
            this.appliedState = (com.jalrolor.reports.reportdefinition.SummaryFieldDefinition)this.falseState.loadDefinition(fieldInsertFactory.getSection());
        }
        
        // Work on a copy of the loaded state
        this.appliedState = formulaContext2.copyElement(appliedState);
        
        // Inside a grid, the cross-tab object receives the summary and switches its summary style.
        // Outside a grid, the field takes the copied definition directly.
        if (fieldInsertFactory.isInGrid()) 
        {
        	final CrossTabObject crossTabObject = (CrossTabObject)fieldInsertFactory.getObjectContainer();
        	final CrossTabGrid crossTabGrid = crossTabObject.getCrossTabModel();
            
            crossTabObject.attachSummary(this.appliedState, fieldInsertFactory);
            
            crossTabGrid.setStyleAndRefresh(ViewConstants.SUMMARY_STYLE, enabled?trueStyle:falseStyle);
            crossTabObject.refresh();
            
        }
        else 
        {
            fieldInsertFactory.setFieldDefinition(this.appliedState);
        }
        
        this.getDocument().requestRefresh(false);
		
	}
	

}

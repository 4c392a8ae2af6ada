package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;

/**
 * Extends GridFormulaFieldDefinition to encapsulate a back-pointer to the
 * flashDataBinding object that uses this formula.
 * Note that none of these methods are thread-safe
 */
public class FlashGridFormulaFieldDefinition extends GridFormulaFieldDefinition
{    
    /**
     * Back-pointer to the binding that uses this formula.  Can be null.
     */
    FlashDataBinding binding;

    /**
     * creates a new grid formula, specifying the binding that this formulaField
     * maps back to
     * @param owner def owner
     * @param fullName name of the formula
     * @param formulaType type
     * @param ct crosstab this formula will live on (can be null)
     * @param flashDataBinding binding this formula belongs to
     */
    public FlashGridFormulaFieldDefinition(FieldManagerBase owner,
                                           String fullName,
                                           FormulaType formulaType,
                                           CrossTabObject ct,
                                           FlashDataBinding flashDataBinding
                                           )
    {
        super(owner, fullName, formulaType, ct);
        this.binding = flashDataBinding;
    }

    /**
     * Sets the binding for this flash grid
     * @param binding new binding
     */
    public void setBinding(FlashDataBinding binding)
    {
        this.binding = binding;
    }

    /**
     * gets the Binding for this flash grid
     * @return binding this grid belongs to
     * 
     */
    public FlashDataBinding getBinding()
    {
        return binding;
    }

}

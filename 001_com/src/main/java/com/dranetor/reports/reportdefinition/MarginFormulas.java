package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.torvevia.reports.dpom.processingplan.FormulaType;

public class MarginFormulas
{
    private FormulaFieldDefinition topFormula = null;
    private FormulaFieldDefinition bottomFormula = null;
    private FormulaFieldDefinition leftFormula = null;
    private FormulaFieldDefinition rightFormula = null;

    /**
     * Default constructor
     */
    public MarginFormulas()
    {
    }

    /**
     * Sets the top margin formula
     */
    public void setTop(FormulaFieldDefinition formula)
    {
        // A null argument is ignored, so a margin formula cannot be cleared through these setters
        // once set.
        if (formula != null)
        {
            topFormula = formula;
        }
    }

    /**
     * Sets the bottom margin formula
     */
    public void setBottom(FormulaFieldDefinition formula)
    {
        if (formula != null)
        {
            bottomFormula = formula;
        }
    }

    /**
     * Sets the left margin formula
     */
    public void setLeft(FormulaFieldDefinition formula)
    {
        if (formula != null)
        {
            leftFormula = formula;
        }
    }

    /**
     * Sets the right margin formula
     */
    public void setRight(FormulaFieldDefinition formula)
    {
        if (formula != null)
        {
            rightFormula = formula;
        }
    }

    /**
     * Gets the top margin formula
     */
    public FormulaFieldDefinition getTop()
    {
        return topFormula;
    }

    /**
     * Gets the bottom margin formula
     */
    public FormulaFieldDefinition getBottom()
    {
        return bottomFormula;
    }

    /**
     * Gets the left margin formula
     */
    public FormulaFieldDefinition getLeft()
    {
        return leftFormula;
    }

    /**
     * Gets the right margin formula
     */
    public FormulaFieldDefinition getRight()
    {
        return rightFormula;
    }

    /**
     * Checks to see if all formulas are null
     */
    public boolean isEmpty()
    {
        return (topFormula == null && bottomFormula == null
                && leftFormula == null && rightFormula == null);
    }

    /**
     * Copies all fields to an instance of the same class
     */
    public void copyTo(MarginFormulas obj)
    {
        // Since the setters ignore null, copying only overwrites the target's margins that are set
        // here; margins missing here keep their old values in the target.
        if (obj == null)
            return;
        obj.setTop(topFormula);
        obj.setBottom(bottomFormula);
        obj.setLeft(leftFormula);
        obj.setRight(rightFormula);
    }

    /**
     * Whether or not there is a formula for the top margin
     */
    public boolean hasTop()
    {
        return topFormula != null;
    }

    /**
     * Whether or not there is a formula for the left margin
     */
    public boolean hasLeft()
    {
        return leftFormula != null;
    }

    /**
     * Whether or not there is a formula for the bottom margin
     */
    public boolean hasBottom()
    {
        return bottomFormula != null;
    }

    /**
     * Whether or not there is a formula for the right margin
     */
    public boolean hasRight()
    {
        return rightFormula != null;
    }
    
    /**
     * Add field dependencies for the formulas in this object to the given set
     * 
     * @param s set to append field definition to
     * @param options options when looking for dependencies
     */ 
    public void addDependencies(Set<FieldDefinition> s, DependencyFieldSetOptions options)
    {
        // Only margins that have a formula contribute dependencies; with no formulas the set is
        // left unchanged.
        if (topFormula != null) 
            FieldDefinition.buildDependencySet(topFormula, s, options);
        if (bottomFormula != null) 
            FieldDefinition.buildDependencySet(bottomFormula, s, options);
        if (leftFormula != null) 
            FieldDefinition.buildDependencySet(leftFormula, s, options);
        if (rightFormula != null) 
            FieldDefinition.buildDependencySet(rightFormula, s, options);
    }

    /**
     * The name a margin formula of the given type is created and looked up under: the type's
     * own name, e.g. "LeftMarginFormula".
     */
    public static String getMarginFormulaName(FormulaType type)
    {
        return type.toString();
    }

    /**
     * The formula of the margin the given type stands for, or null when that margin has none or
     * the type is no margin formula type.
     */
    public FormulaFieldDefinition getMarginFormula(FormulaType type)
    {
        if (type == FormulaType.leftMarginFormula)
            return leftFormula;
        if (type == FormulaType.topMarginFormula)
            return topFormula;
        if (type == FormulaType.rightMarginFormula)
            return rightFormula;
        if (type == FormulaType.bottomMarginFormula)
            return bottomFormula;
        return null;
    }
}

/*
 * Keeps up to four optional formula field definitions, one per page margin, each independent of
 * the others. Setters ignore null, copyTo transfers the set formulas to another holder, and
 * collectDependencies gathers the fields the set formulas depend on.
 */
package com.jalrolor.reports.reportdefinition;

import java.util.Set;

public class MarginFormulas {
    private FormulaFieldDefinition topFormula;
    private FormulaFieldDefinition bottomFormula;
    private FormulaFieldDefinition leftFormula;
    private FormulaFieldDefinition rightFormula;

    public MarginFormulas() {
        this.topFormula = null;
        this.bottomFormula = null;
        this.leftFormula = null;
        this.rightFormula = null;
    }

    /**
     * A null argument is ignored, so a formula once set cannot be cleared through this setter; the
     * other three setters behave the same way.
     */
    public void setTopFormula(final FormulaFieldDefinition topFormula) {
        if(null != topFormula) {
            this.topFormula = topFormula;
        }
    }

    public void setBottomFormula(final FormulaFieldDefinition bottomFormula) {
        if(null != bottomFormula) {
            this.bottomFormula = bottomFormula;
        }
    }

    public void setLeftFormula(final FormulaFieldDefinition leftFormula) {
        if(null != leftFormula) {
            this.leftFormula = leftFormula;
        }
    }

    public void setRightFormula(final FormulaFieldDefinition rightFormula) {
        if(null != rightFormula) {
            this.rightFormula = rightFormula;
        }
    }

    public FormulaFieldDefinition getTopFormula() {
        return this.topFormula;
    }

    public FormulaFieldDefinition getBottomFormula() {
        return this.bottomFormula;
    }

    public FormulaFieldDefinition getLeftFormula() {
        return this.leftFormula;
    }

    public FormulaFieldDefinition getRightFormula() {
        return this.rightFormula;
    }

    /**
     * True only when none of the four formulas is set.
     */
    public boolean isEmpty() {
        return null == this.topFormula && null == this.bottomFormula &&
                null == this.leftFormula && null == this.rightFormula;
    }

    /**
     * Because the setters skip null, only this holder's set formulas overwrite the target's.
     * Example: if this holds only a top formula and the target holds top and left, the target ends
     * with this top formula and its own left one. A null target is ignored.
     */
    public void copyTo(final MarginFormulas marginFormulas) {
        if (null == marginFormulas) {
            return;
        }
        marginFormulas.setTopFormula(this.topFormula);
        marginFormulas.setBottomFormula(this.bottomFormula);
        marginFormulas.setLeftFormula(this.leftFormula);
        marginFormulas.setRightFormula(this.rightFormula);
    }

    /**
     * Adds into the caller's set the dependencies of each formula that is set, using the given
     * options; unset margins add nothing.
     */
    public void collectDependencies(final Set<FieldDefinition> set, final DependencyFieldSetOptions dependencyFieldSetOptions) {
        if (this.topFormula != null) {
            FieldDefinition.buildDependencyFieldSet(this.topFormula, set, dependencyFieldSetOptions);
        }
        if (this.bottomFormula != null) {
            FieldDefinition.buildDependencyFieldSet(this.bottomFormula, set, dependencyFieldSetOptions);
        }
        if (this.leftFormula != null) {
            FieldDefinition.buildDependencyFieldSet(this.leftFormula, set, dependencyFieldSetOptions);
        }
        if (this.rightFormula != null) {
            FieldDefinition.buildDependencyFieldSet(this.rightFormula, set, dependencyFieldSetOptions);
        }
    }
}

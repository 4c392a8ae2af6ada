/*
 * Immutable record of a group formula: a name, a syntax, a null-treatment category and an optional
 * owner string. Equality uses the name, syntax and category; the hash also folds in the owner.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.formulas.FormulaInfo;

public class GroupFormulaInfo
{
    /**
     * Builds a formula description with no owner; owner stays null.
     */
    public GroupFormulaInfo(String formulaName, FormulaInfo.Syntax formulaType, FormulaInfo.NullTreatment formulaCategory)
    {
        this.name = formulaName;
        this.type = formulaType;
        this.category = formulaCategory;
        owner = null;
    }


    public GroupFormulaInfo(
        String formulaOwner,
        String n,
        FormulaInfo.Syntax t,
        FormulaInfo.NullTreatment c )
    {
        name = n;
        type = t;
        category = c;
        owner = formulaOwner;
    }


    public boolean equals( Object o )
    {
        // Objects of different runtime classes are never equal, even if they share a superclass.
        if( o == null || !getClass().equals( o.getClass() ) )
            return false;

        if( this == o )
            return true;

        GroupFormulaInfo gfd = (GroupFormulaInfo)o;
        // Name must be non-null here, since equals is called on it; syntax and category are
        // compared by reference.
        return name.equals( gfd.name ) && type == gfd.type && category == gfd.category;
    }


    public int hashCode()
    {
        int hash = 17;
        // A null name contributes 0 and a null syntax or category contributes -1. Each step
        // multiplies the running value, seeded with 17, by 37.
        hash = 37 * hash + ( name == null ? 0 : name.hashCode() );
        hash = 37 * hash + ( type == null ? -1 : type.value() );
        hash = 37 * hash + ( category == null ? -1 : category.value() );

        hash = 37 * hash + ( owner == null ? -1 : owner.hashCode() );
        return hash;
    }

    public final String name;
    public final FormulaInfo.Syntax type;
    public final FormulaInfo.NullTreatment category;
    public final String owner;
}

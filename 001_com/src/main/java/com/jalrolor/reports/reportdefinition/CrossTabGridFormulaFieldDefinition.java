/*
 * Defines a grid formula tied to a cross-tab that also carries a calculated member. The member is
 * given at construction, can be replaced through setCalculatedMember, and nothing checks it for
 * null.
 */
package com.jalrolor.reports.reportdefinition;

public class CrossTabGridFormulaFieldDefinition extends GridFormulaFieldDefinition
{

    public CrossTabGridFormulaFieldDefinition(FieldManagerBase fieldmanagerbase, String s, FormulaFieldDefinitionBase.FormulaType formulatype, CrossTabObject crosstabobject, CalculatedMemberDefinition calculatedmemberdefinition)
    {
        super(fieldmanagerbase, s, formulatype, crosstabobject);
        calculatedMember = calculatedmemberdefinition;
    }

    public void setCalculatedMember(CalculatedMemberDefinition calculatedmemberdefinition)
    {
        calculatedMember = calculatedmemberdefinition;
    }

    public CalculatedMemberDefinition getCalculatedMember()
    {
        return calculatedMember;
    }

    /**
     * Package-visible, so classes in this package can read or set it without the accessors.
     */
    CalculatedMemberDefinition calculatedMember;
}

/*
 * Identifies a value-grid formula field by where it sits in a report's cross tabs: the cross tab's
 * index, the index of the calculated member that holds it, and either its position in that
 * member's field list or its name. forFormulaField builds an id by searching the formula's own
 * cross tab, or every cross tab when that one is not known, for a member that holds the very same
 * definition instance. resolve walks the same path back through a field manager's report
 * definition to return the matching field. The id stores only indices and a name, never the
 * definition object itself.
 */
package com.jalrolor.reports.reportdefinition;

public class CrossTabGridFormulaFieldId extends FormulaFieldID
{
    /**
     * Used by resolve to look the field up by key when valueFormulaIndex is -1.
     */
    private String formulaName;
    private int crossTabIndex;
    private int memberIndex;
    /**
     * Position in the calculated member's field list, or -1 when the formula is the member's group
     * name, member name or insert condition field.
     */
    private int valueFormulaIndex;
    private static final int NO_INDEX = -1;

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("CrossTabValueGridFormulaFieldId: ");
        result.append("<CrossTabIndex=" + this.crossTabIndex + ">");
        result.append("<formulaName=" + this.formulaName + ">");
        result.append("<memberIndex=" + this.memberIndex + ">");
        // For the special member fields the index is -1, so the text ends after the memberIndex
        // part.
        if (this.valueFormulaIndex > -1)
        {
            result.append("<valueFormulaIndex=" + this.valueFormulaIndex + ">");
         }
        return result.toString();
     }

    private CrossTabGridFormulaFieldId( FormulaFieldDefinition   formulaDef   ,
                                        int             crosstabIndex   ,
                                        int             memberIndex     ,
                                        int             valueFormulaIndex )
    {
        // Only the name is kept, so resolve must find the definition again through the field
        // manager it is given.
        this.formulaName = formulaDef.getName();
        this.crossTabIndex = crosstabIndex;
        this.memberIndex = memberIndex;
        this.valueFormulaIndex = valueFormulaIndex;
     }

    /**
     * Returns null for a null formula and also when no cross tab holds the formula; throws for a
     * formula that is not a value grid formula.
     */
    public static CrossTabGridFormulaFieldId forFormulaField( FormulaFieldDefinition formulaDef )
    {
        if (formulaDef==null)
        {
            return null;
         }
        //Make sure this is a valuegrid formula
        if (!formulaDef.isValueGrid())
        {
            throw new IllegalArgumentException("Formula must be Value Grid formula.");
         }

        Object theDef = null;

        IReportDefinition document = formulaDef.getFieldManager().getReportDefinition();
        CrossTabGridFormulaFieldId aFormId = null;
        // A grid formula knows its cross tab, so only that cross tab is searched; the result can
        // still be null if its members don't hold the formula.
        if ( formulaDef instanceof GridFormulaFieldDefinition )
        {
            CrossTabObject tempCT = ((GridFormulaFieldDefinition)formulaDef).getCrossTab();
            short index = document.indexOfCrossTabObject(tempCT);
             //lookup location for field
            if (tempCT==null)
            {
                throw new IllegalStateException("All GridFormulaFieldDefinition formulas should have an associated crosstab object.");
             }
            aFormId = findFormulaLocation(formulaDef,tempCT.getGridDefinition(),index);
         }
        else
        {
            // the owning crosstab object is not known, so all of them are searched for the formula field
            for (int i = 0; i < document.getCrossTabObjectCount(); i++)
            {
                //lookup location for field
                CrossTabObject co = document.getCrossTabObject((short)i);
                aFormId = findFormulaLocation(formulaDef, co.getGridDefinition(),i);
                if (aFormId!=null)
                {
                    return aFormId;
                 }
             }
         }
        return aFormId;
     }

    /**
     * Members are scanned in order and compared by identity (==), not equals, so a distinct but
     * equal definition is not found; the first match wins.
     */
    private static CrossTabGridFormulaFieldId findFormulaLocation( FormulaFieldDefinition theDef         ,
                                                                   CrossTabDefinition     ctDef           ,
                                                                   int               crossTabIndex)
    {
        int ccount = ctDef.getCalculatedMemberCount();
        for (int i=0; i < ccount; i++)
        {
            CalculatedMemberDefinition member = ctDef.getCalculatedMember(i);
            // The three special fields of a member are checked before its field list, and a match
            // on them records index -1.
            if (theDef == member.getGroupNameField() ||
                theDef == member.getMemberNameField() ||
                theDef == member.getInsertConditionField()
               )
            {
                return new CrossTabGridFormulaFieldId(theDef,crossTabIndex,i,-1);
             }
            else
            {
                int fcount = member.getFieldCount();
                for (int j = 0; j < fcount; j++)
                {
                    if ( theDef == member.getField(j) )
                    {
                        return new CrossTabGridFormulaFieldId(theDef, crossTabIndex, i, j);
                     }
                 }
             }
         }
        return null;
     }

    @Override
    public FieldDefinition resolve(IFieldManager fm)
    {
        IReportDefinition document = fm.getReportDefinition();
        Object theDef = null;
        // Relies on the cross tab and member still being at the indices recorded when the id was
        // built.
        CrossTabDefinition ctDef = document.getCrossTabObject((short)crossTabIndex).getGridDefinition();
        CalculatedMemberDefinition member = ctDef.getCalculatedMember(memberIndex);

        if (valueFormulaIndex > -1)
        {
            return member.getField(valueFormulaIndex);
         }
        else
        {
            // The special fields have no position in the field list, so they are found by name
            // instead.
            return member.getFieldByKey(formulaName);
         }
     }


}

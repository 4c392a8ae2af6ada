package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Base for commands that change the link between a parameter field and the fields that feed it.
 * The old and new field values are saved so the command can be undone and redone.
 */
public abstract class SubreportLinkCommand extends ReportCommand3
{
    /**
     * Document holding the parameter field and the default (data) side of the link.
     * getFieldManager looks up its section in the format context.
     */
    protected ReportDocument owner = null;
    protected Expression leftKey = null;    //the formula key for left hand side
    protected Expression rightKey = null;    //the formula key for right hand side
    protected String fieldName = null;

    /**
     * The primary states hold the link as it was before the command and are restored by undo. The
     * secondary states hold the fields named by leftKey and rightKey and are restored by redo.
     */
    private UndoState primaryValue = null;
    private UndoState secondaryValue = null;
    private UndoState primaryDefault = null;
    private UndoState secondaryDefault = null;
    /**
     * Area index of the first section for special fields, -1 otherwise. A negative index restores
     * without an area.
     */
    private int primaryValueIndex = -1;
    private int secondaryValueIndex = -1;
    private int primaryDefaultIndex = -1;
    private int secondaryDefaultIndex = -1;
    /**
     * Performed and redone before this command's own change, and undone after it, so the two
     * always run in reverse order.
     */
    protected LinkFormula nestedLayout;

    /**
     * Constructor.
     *
     *@param reportFields the report document the command works on
     *@param description  The description of this command which should be a resource string
     * for localization.
     */
    protected SubreportLinkCommand (final ReportDocument reportFields, final String description, final String fieldName, FieldDefinition2 left, final FieldDefinition2 right, final ReportDocument owner)
    {
        super (reportFields, description);
        if (left != null)
        {
            // Formula sources are stored rather than the fields, so perform looks the fields up
            // again at the time it runs. A null side leaves its key null.
            this.leftKey = left.getFormulaSource();
        }
        if (right != null)
        {
            this.rightKey = right.getFormulaSource();
        }
        this.fieldName = fieldName;         //this is the formula field for the parameter link
        this.owner = owner;
    }

    /**
     * @return the index, in the given definition, of the first section of the specified special field.
     *         If the field is not special the answer is -1.
     */
    private int indexOfField (final ReportDefinition collection, final FieldDefinition2 field)
    {
        // Only special fields get an index. They are cast to SummaryField2, and their source must
        // have at least one secondary section.
        Assertions.check(field != null);
        if (!field.isSpecial ())
        {
            //not a special field move on to the next item
            return -1;
        }
        else
        {
            final SummaryField2 summary = (SummaryField2) field;
            final AreaPair parentSection = summary.getSource ();
            Assertions.check( (parentSection != null) && (parentSection.getSecondaryCount () > 0));

            //always use the first section
            final Formatting p = parentSection.getSecondarySectionAt (0);
            Assertions.check(collection != null);
            return collection.indexOfArea (p);
        }
    }

    /**
     * Saves the old values of the formula so the command can be undone.
     */
    public void bindFields () throws ReportCommandException
    {
        // Must run before undo or redo. Until it does, the saved states are null, restore yields
        // null and the link is set with null fields.
        final FormulaContext2 reportFields = this.getReportFields ();
        Assertions.check(reportFields != null);
        final FormulaContext2 dataFields = this.getFormulaFields ();
        Assertions.check(dataFields != null);
        // Save the old parameter field name value
        final SubreportLink def = this.getFieldDef ();
        if (def != null)
        {
            final Section sec = this.getFieldManager ();
            Assertions.check(sec != null);
            final SectionContainer fields = sec.getReportObjects ();
            Assertions.check(fields != null);
            // The current link is found through the owner's section by the parameter field's
            // number. Without an entry, nothing is saved for undo.
            final FormulaEntry entry = fields.getEntryForField (def.getFieldNumber());
            if (entry != null)
            {
                final FieldDefinition2 primaryField = entry.getPrimaryField ();
                // Report-side fields are indexed against the format context and default fields
                // against the owner's definition, matching restoreReportField and
                // restoreDataField.
                this.primaryValueIndex = this.indexOfField (this.getFormatContext (), primaryField);
                this.primaryValue = UndoState.create (getDescription (), reportFields);
                this.primaryValue.save (primaryField);

                final FieldDefinition2 coDefaultField = entry.getDefaultField ();
                if (coDefaultField != null)
                {
                    this.primaryDefaultIndex = this.indexOfField (this.getDataDefinition (), coDefaultField);
                    this.primaryDefault = UndoState.create (getDescription (), dataFields);
                    this.primaryDefault.save (coDefaultField);
                }
            }
        }

        // Save the current values of the linked fields.
        FieldDefinition2 formulaField = reportFields.getFieldFor (this.leftKey);
        if (formulaField != null)
        {
            this.secondaryValueIndex = this.indexOfField (this.getFormatContext (), formulaField);
            this.secondaryValue = UndoState.create (getDescription (), reportFields);
            this.secondaryValue.save (formulaField);
        }
        formulaField = dataFields.getFieldFor (this.rightKey);
        if (formulaField != null)
        {
            this.secondaryDefaultIndex = this.indexOfField (this.getDataDefinition (), formulaField);
            this.secondaryDefault = UndoState.create (getDescription (), dataFields);
            this.secondaryDefault.save (formulaField);
        }
    }

    /**
     * Restores a saved field of the format context, or returns null if nothing was saved.
     */
    private FieldDefinition2 restoreReportField (final UndoState state, final int index) throws ReportCommandException
    {
        FieldDefinition2 field = null;
        if (state != null && state.isValid ())
        {
            // A negative index passes a null area to restore.
            field = state.restore (index < 0 ? null : getAreaAt (index));
        }
        return field;
    }

    /**
     * Restores a saved field of the owner's definition, or returns null if nothing was saved.
     */
    private FieldDefinition2 restoreDataField (final UndoState state, final int index) throws ReportCommandException
    {
        FieldDefinition2 field = null;
        if (state != null && state.isValid ())
        {
            final ReportDefinition dataDefinition = owner.getReportDefinition ();
            Assertions.check(dataDefinition != null);
            field = state.restore (index < 0 ? null : dataDefinition.getAreaAt (index));
        }
        return field;
    }

    public void dispose ()
    {
        if (primaryValue != null)
        {
            primaryValue.dispose ();
            primaryValue = null;
        }
        if (secondaryValue != null)
        {
            secondaryValue.dispose ();
            secondaryValue = null;
        }
        if (primaryDefault != null)
        {
            primaryDefault.dispose ();
            primaryDefault = null;
        }
        if (secondaryDefault != null)
        {
            secondaryDefault.dispose ();
            secondaryDefault = null;
        }
        if (nestedLayout != null)
        {
            nestedLayout.dispose ();
            nestedLayout = null;
        }
    }

    public boolean isUndoable ()
    {
        return true;
    }

    /**
     * The nested command runs first; the link is then set from the fields the keys name now.
     */
    public void perform () throws ReportCommandException
    {
        if (nestedLayout != null)
        {
            nestedLayout.perform ();
        }
        final FormulaContext2 reportFields = getReportFields ();
        Assertions.check(reportFields != null);
        final FormulaContext2 dataFields = getFormulaFields ();
        Assertions.check(dataFields != null);
        final ReportDefinition definition = getFormatContext ();
        Assertions.check(definition != null);
        definition.setParameterLink (getFieldDef (), reportFields.getFieldFor (leftKey), dataFields.getFieldFor (rightKey), getFieldManager ());
    }

    public void undo () throws ReportCommandException
    {
        final ReportDefinition definition = getFormatContext ();
        Assertions.check(definition != null);
        // Reverse of perform: the link is restored first, then the nested command is undone.
        definition.setParameterLink (getFieldDef (), restoreReportField (primaryValue, primaryValueIndex), restoreDataField (primaryDefault, primaryDefaultIndex), getFieldManager ());
        if (nestedLayout != null)
        {
            nestedLayout.undo ();
        }
    }

    public void redo () throws ReportCommandException
    {
        if (nestedLayout != null)
        {
            nestedLayout.redo ();
        }
        final ReportDefinition definition = getFormatContext ();
        Assertions.check(definition != null);
        definition.setParameterLink (getFieldDef (), restoreReportField (secondaryValue, secondaryValueIndex), restoreDataField (secondaryDefault, secondaryDefaultIndex), getFieldManager ());
    }

    /**
     * Removes the clause "field = parameter" joined by "and" from the formula's text.
     * @return the text without the clause, or the unchanged text if the clause is not found.
     */
    protected String removeLinkClause (final BoxElement formula, final FieldDefinition2 field)
    {
        final String text = formula.getFormulaText ();
        final String clause = new StringBuffer ().append (field.getFormulaForm ()).append (" = ").append (SubreportLink.formulaFormOf (fieldName)).toString ();
        String match = new StringBuffer ().append (clause).append ("\nand\n").toString ();
        int index = text.indexOf (match);
        if (index == -1)
        {
            match = new StringBuffer ().append ("\nand\n").append (clause).toString ();
            index = text.indexOf (match);
            if (index == -1)
            {
                match = clause;
                index = text.indexOf (match);
                if (index == -1)
                {
                    return text;
                }
            }
        }
        final String before = text.substring (0, index);
        final String after = text.substring (index + match.length ());
        return new StringBuffer ().append (before).append (after).toString ();
    }

    protected SubreportLink getFieldDef ()
    {
        final FormulaContext2 dataFields = getFormulaFields ();
        Assertions.check(dataFields != null);
        // The parameter is found by fieldName in the owner's definition, not in the format
        // context.
        return dataFields.getParameterField (fieldName);
    }

    private FormulaContext2 getReportFields ()
    {
        final ReportDefinition definition = getFormatContext ();
        Assertions.check(definition != null);
        return definition.getDefinitionRoot ();
    }

    private ReportDefinition getDataDefinition ()
    {
        return owner.getReportDefinition ();
    }

    private FormulaContext2 getFormulaFields ()
    {
        final ReportDefinition definition = getDataDefinition ();
        Assertions.check(definition != null);
        return definition.getDefinitionRoot ();
    }

    protected Section getFieldManager ()
    {
        final ReportDefinition definition = getFormatContext ();
        Assertions.check(definition != null);
        // The section for owner is searched in the format context.
        return definition.findSection (owner);
    }
}

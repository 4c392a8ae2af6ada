/*
 * Undoable command that moves a summary field object's summary to another area pair and lowers its
 * percentage level to fit below it. The create factory runs execute at once, and execute only
 * checks that the object holds a SummaryFieldDefinition. prepare records the current group and
 * percentage levels and works out the level to apply. redo and undo each rebuild the field
 * definition through applyPosition, redo with the target pair and undo with the recorded one.
 */
package com.dranetor.reports.reportdefinition;

class MovePercentageSummaryCommand extends ChangeObjectCommand
{
    private int targetIndex;
    private int originalFirst;
    private int appliedIndex;
    private int originalLast;
    /**
     * True when assertions are off for this class, so each check written as !assertionsDisabled &&
     * ... runs only with assertions enabled.
     */
    static final boolean assertionsDisabled = !(MovePercentageSummaryCommand.class).desiredAssertionStatus();

    static ReportCommand create(ReportDocument rptDoc, FieldObject xobj, int targetIndex)
    {
        if(!assertionsDisabled && (rptDoc==null||xobj==null||targetIndex<0))
            throw new AssertionError();
        ReportCommand rc=new MovePercentageSummaryCommand(rptDoc,xobj,targetIndex);
        rc.execute();
        return rc;
    }

    private MovePercentageSummaryCommand(ReportDocument rptDoc, FieldObject xobj, int targetIndex)
    {
        super(rptDoc,"MovePercentageSummaryCommand",xobj);
        this.targetIndex=targetIndex;
        appliedIndex=-1;
    }

    public boolean requiresRedraw()
    {
        return true;
    }

    @Override
    protected void execute()
    {
        super.execute();
        FieldObject xobj=(FieldObject)getTargetObject();
        FieldDefinition fd=xobj.getFieldDefinition();
        // Any other field definition ends the command with a ClassCastException, whether or not
        // assertions are on.
        if(!(fd instanceof SummaryFieldDefinition))
            throw new ClassCastException();
    }

    @Override
    protected void prepare()
    {
        this.execute();
        FieldObject xobj=(FieldObject)getTargetObject();
        SummaryFieldDefinition sfd=(SummaryFieldDefinition)xobj.getFieldDefinition();
        this.originalFirst=sfd.getGroupLevel();
        this.originalLast=sfd.getPercentageLevel();
        if(!assertionsDisabled && this.originalFirst < this.originalLast)
            throw new AssertionError();
        if(!assertionsDisabled && this.appliedIndex!=-1)
            throw new AssertionError();
        if(!assertionsDisabled && this.targetIndex<0)
            throw new AssertionError();
        // The percentage level must sit below the target level. It keeps the old value when that
        // is already lower, otherwise it becomes targetIndex-1, and it never goes below 0. Example
        // with group 3 and percentage 2: target 5 keeps 2, target 1 gives 0, and target 0 gives
        // -1, which is raised to 0.
        this.appliedIndex=this.originalLast;
        if(this.appliedIndex>=this.targetIndex)
            this.appliedIndex=this.targetIndex-1;
        if(this.appliedIndex<0)
            this.appliedIndex=0;
    }

    @Override
    protected void redo()
    {
        this.applyPosition(this.targetIndex,this.appliedIndex);
    }

    @Override
    protected void undo()
    {
        this.applyPosition(this.originalFirst,this.originalLast);
    }

    private void applyPosition(int first, int last)
    {
        ReportDefinitionModel defs=this.getReportDefinitionModel();
        if(!assertionsDisabled && defs==null)
            throw new AssertionError();
        IFieldManager fm=defs.getFieldManager();
        if(!assertionsDisabled && fm==null)
            throw new AssertionError();
        FieldObject xobj=(FieldObject)this.getTargetObject();
        FieldDefinition fd=xobj.getFieldDefinition();
        if(!assertionsDisabled&&!(fd instanceof SummaryFieldDefinition))
            throw new AssertionError();
        SummaryFieldDefinition sfd=(SummaryFieldDefinition)fd;
        // Builds a new field definition rather than editing the old one, copying every other
        // summary setting from the current definition and changing only the area pair and the
        // percentage level.
        xobj.setFieldDefinition(fm.createHierarchicalSummaryField(defs.getAreaPairAt(first),sfd.getDataField(),sfd.getOperation(),sfd.getSecondField(),sfd.getParameter(),sfd.getHierarchicalSummaryType(),last,sfd.isPercentage()));
        this.getReportDefinitionModel().refresh();
    }

}

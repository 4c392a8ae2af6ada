/*
 * Changes the horizontal and vertical padding of one cross-tab row or column group as an
 * aggregatable, undoable command. captureOldState records both current paddings, performCommand
 * sets both new values and undoCommand restores the saved pair. Both performCommand and
 * undoCommand then refresh the cross-tab layout.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;

public class ChangeCrossTabGroupGridGapCommand extends AggregatableChangeObjectCommand
{
    private final int newHorizontalGap;
    private final int newVerticalGap;
    private int oldHorizontalGap;
    private int oldVerticalGap;
    private final int groupIndex;
    private final boolean isSecondary;
    
    private ChangeCrossTabGroupGridGapCommand(final CrossTabObject crossTabObject, final int newHorizontalGap, final int newVerticalGap, final int groupIndex, final boolean isSecondary, final boolean aggregate) {
        super(crossTabObject.getReportDocument(), "ChangeCrossTabGroupGridGapCommand", crossTabObject, aggregate);
        this.isSecondary = isSecondary;
        this.groupIndex = groupIndex;
        this.newHorizontalGap = newHorizontalGap;
        this.newVerticalGap = newVerticalGap;
    }
    
    /**
     * Only the group index and side are validated here; the gap values reach the group as given.
     */
    public static AggregatableChangeObjectCommand create(final CrossTabObject crossTabObject, final int horizontalGap, final int verticalGap, final int groupIndex, final boolean isSecondary, final boolean aggregate) throws CrystalException {
        assert crossTabObject != null;
        final ChangeCrossTabGroupGridGapCommand changeCrossTabGroupGridGapCommand = new ChangeCrossTabGroupGridGapCommand(crossTabObject, horizontalGap, verticalGap, groupIndex, isSecondary, aggregate);
        changeCrossTabGroupGridGapCommand.validate();
        return changeCrossTabGroupGridGapCommand;
    }
    
    @Override
    protected void validate() {
        ChangeGridObjectCommand.Validator.validateGroupIndex((CrossTabObject)this.getTargetObject(), this.groupIndex, this.isSecondary);
    }
    
    @Override
    void revalidate() {
        this.validate();
    }
    
    @Override
    void captureOldState() {
        // Both paddings are saved together, so undo restores the exact pair even when only one of
        // them changes.
        final GridGroup targetGroup = this.getTargetGroup();
        this.oldHorizontalGap = targetGroup.getHorizontalPadding();
        this.oldVerticalGap = targetGroup.getVerticalPadding();
    }
    
    @Override
    protected void performCommand() {
        // Both paddings are set before the layout refresh, so the layout is computed once from the
        // final pair.
        final GridGroup targetGroup = this.getTargetGroup();
        targetGroup.setHorizontalPadding(this.newHorizontalGap);
        targetGroup.setVerticalPadding(this.newVerticalGap);
        ((CrossTabObject)this.getTargetObject()).refreshLayoutFor(this.getReportDocument());
    }
    
    @Override
    protected void undoCommand() {
        final GridGroup targetGroup = this.getTargetGroup();
        targetGroup.setHorizontalPadding(this.oldHorizontalGap);
        targetGroup.setVerticalPadding(this.oldVerticalGap);
        ((CrossTabObject)this.getTargetObject()).refreshLayoutFor(this.getReportDocument());
    }
    
    /**
     * The assert acts only when assertions are enabled; otherwise a missing group surfaces when
     * its padding is read or set.
     */
    private GridGroup getTargetGroup() {
        final GridGroup group = ((GridObject)this.getTargetObject()).getGroupAt(this.groupIndex, this.isSecondary);
        assert group != null;
        return group;
    }
}

/*
 * Undoable command that moves a field object to a position in a target section, adding checks and
 * side effects for summary and group name fields. create builds the command and validates it.
 * validate rejects summary fields in sections that disallow them, and group name fields sent
 * outside both group area pairs and their own area pair. prepare records whether the object
 * changes area pair and, for percentage summaries or group name fields that do, builds and
 * prepares a nested command that moves the field to the target level. undo, redo and release drive
 * that nested command around the base move and invalidate the report's fields in use after an area
 * change.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;

class MoveFieldObjectCommand extends MoveObjectCommand
{

    /**
     * Null arguments are rejected before construction; validate then runs on the new command, so
     * an invalid target throws and no command is returned.
     */
    public static MoveObjectCommand create(ReportDocument reportDocument, FieldObject fieldObject, Section toSection, TwipPoint position) throws InvalidArgumentException
    {
        if (reportDocument == null || fieldObject == null || toSection == null || position == null)
            throw new InvalidArgumentException();
        MoveObjectCommand newCommand = new MoveFieldObjectCommand(reportDocument, fieldObject, toSection, position);
        newCommand.validate();
        return newCommand;
    }

    private MoveFieldObjectCommand(ReportDocument reportDocument, FieldObject fieldObject, Section toSection, TwipPoint position)
    {
        super("MoveFieldObjectCommand", reportDocument, fieldObject, toSection, position);
        this.summaryMoveCommand = null;
        this.groupNameMoveCommand = null;
    }

    @Override
    public void validate() throws InvalidArgumentException
    {
        super.validate();
        FieldObject fieldObject = (FieldObject) getReportObject();
        FieldDefinition fdef = fieldObject.getFieldDefinition();
        // sectionIndex comes from the base command and identifies the target section.
        Section toSection = getSection(this.sectionIndex);
        if (fdef != null)
        {
            if (fdef.isSummaryField())
            {
                if (toSection.disallowsSummaryFields())
                    throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidTargetAreaForSummaryField");
            }
            else if (fdef.isGroupField())
            {
                // A group name field may go to any group area pair, or stay in the area pair it
                // already occupies even when that is not a group area pair.
                if (!(toSection.getAreaPair() instanceof AreaPair.GroupAreaPair) && toSection.getAreaPair() != fieldObject.getSection().getAreaPair())
                    throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidTargetAreaForGroupNameField");
            }
        }
    }

    @Override
    protected void prepare() throws CrystalException
    {
        super.prepare();
        FieldObject fieldObject = (FieldObject) getReportObject();
        FieldDefinition fdef = fieldObject.getFieldDefinition();
        Section toSection = getSection(this.sectionIndex);
        if (fdef != null)
        {
            if (fdef.isSummaryField())
            {
                // Area pairs are compared by reference.
                this.movedToOtherArea = toSection.getAreaPair() != fieldObject.getSection().getAreaPair();
                CrystalAssert.ASSERT(fdef instanceof SummaryFieldDefinition);
                SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition) fdef;
                // Only percentage summaries moved to another area pair need a nested command,
                // built for the target area pair's level.
                if (this.movedToOtherArea && summaryFieldDef.isPercentage())
                {
                    int newLevel = toSection.getAreaPair().getLevel();
                    this.summaryMoveCommand = MovePercentageSummaryCommand.createCommand(getReportDocument(), fieldObject, newLevel);
                    this.summaryMoveCommand.prepare();
                }
            }
            else if (fdef.isGroupField())
            {
                AreaPair toAreaPair = toSection.getAreaPair();
                this.movedToOtherArea = fieldObject.getSection().getAreaPair() != toAreaPair;
                CrystalAssert.ASSERT(fdef instanceof GroupNameFieldDefinition);
                if (this.movedToOtherArea)
                {
                    int newLevel = toAreaPair.getLevel();
                    this.groupNameMoveCommand = MoveGroupNameCommand.create(getReportDocument(), fieldObject, newLevel);
                    this.groupNameMoveCommand.prepare();
                }
            }
        }
    }

    @Override
    protected void undo() throws CrystalException
    {
        // The nested command is undone before the base move, the reverse of redo, which moves the
        // object first.
        if (this.summaryMoveCommand != null)
            this.summaryMoveCommand.undo();
        else if (this.groupNameMoveCommand != null)
            this.groupNameMoveCommand.undo();

        super.undo();

        // Only moves across area pairs invalidate the report definition's fields in use.
        if (this.movedToOtherArea)
            getCurrentReportDefinition().invalidateFieldsInUse();
    }

    @Override
    protected void redo() throws CrystalException
    {
        super.redo();

        if (this.summaryMoveCommand != null)
            this.summaryMoveCommand.redo();
        else if (this.groupNameMoveCommand != null)
            this.groupNameMoveCommand.redo();

        if (this.movedToOtherArea)
            getCurrentReportDefinition().invalidateFieldsInUse();
    }

    @Override
    protected void release()
    {
        // prepare builds at most one nested command, so at most one of these is released.
        if (this.summaryMoveCommand != null)
        {
            this.summaryMoveCommand.release();
            this.summaryMoveCommand = null;
        }
        else if (this.groupNameMoveCommand != null)
        {
            this.groupNameMoveCommand.release();
            this.groupNameMoveCommand = null;
        }
        super.release();
    }

    private ReportCommand summaryMoveCommand;
    private ReportCommand groupNameMoveCommand;
    /**
     * Set only in prepare for summary or group name fields; it stays false for other fields, so
     * undo and redo skip the invalidation.
     */
    private boolean movedToOtherArea = false;
}

package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A specialized {@link MoveObjectCommand} to move a field object to another {@link Section}.
 */
class MoveFieldObjectCommand extends MoveObjectCommand {
    /**
     * Command to undo/redo summary field update when it is moved to another area.
     */
    private ReportCommand summaryCommand;

    /**
     * Command to undo/redo group name field update when it is moved to another area.
     */
    private ReportCommand groupNameCommand;

    /**
     * Flag to indicate if source and destination are same or different.
     */
    private boolean areaChanged = false;

    /**
     * Creates and initializes {@link MoveFieldObjectCommand}.
     *
     * @param document report model document whose field argument refer to
     * @param field field object to be moved
     * @param section  section in which field object is displayed.
     * @param offsetPoint point by which this field will be offsetted
     * @return {@code MoveFieldObjectCommand}
     */
    public static MoveObjectCommand create(ReportDocument document, FieldObject field, Section section,
                                           TwipPoint offsetPoint) {
        assert !(document == null || field == null || section == null || offsetPoint == null);
        MoveObjectCommand command = new MoveFieldObjectCommand(document, field, section, offsetPoint);
        command.validateMove();
        return command;
    }

    /**
     * Creates an instance of {@code MoveFieldObjectCommand}.
     *
     * @param document report model document whose field argument refer to
     * @param field field object to be moved
     * @param section  section in which field object is displayed.
     * @param offsetPoint point by which this field will be offsetted
     */
    private MoveFieldObjectCommand(ReportDocument document, FieldObject field, Section section, TwipPoint offsetPoint) {
        super("MoveFieldObjectCommand", document, field, section, offsetPoint);
        this.summaryCommand = null;
        this.groupNameCommand = null;
    }

    /**
     * The field this command moves: before the move at its reference, after it at its new place.
     */
    private ReportObject getMovedObject() {
        return movedObjectReference == null ? getTargetObject() : getObject(movedObjectReference);
    }

    /**
     * Rejects moving a summary or group name field into an area where it is not allowed.
     */
    @Override
    void validateMove() {
        super.validateMove();
        FieldObject field = (FieldObject) getMovedObject();
        FieldDefinition fieldDef = field.getFieldDefinition();
        Section section = findSection(this.sectionIndex);
        if (fieldDef != null) {
            if (fieldDef.isSummary()) {
                if (section.isInvalidForSummary())
                    throw new GeneralException("JRC00001251", "", ReportDefinitionResources.getFactory(),
                            "InvalidTargetAreaForSummaryField");
            } else if (fieldDef.isGroupNameField()) {
                boolean isInGroupHeader = section.getAreaPair() instanceof AreaPair.GroupAreaPair;
                boolean isInSameArea = section.getAreaPair() == field.getSection().getAreaPair();
                if (!(isInGroupHeader || isInSameArea)) {
                    throw new GeneralException("JRC00001252", "", ReportDefinitionResources.getFactory(),
                            "InvalidTargetAreaForGroupNameField");
                }
            }
        }
    }

    /**
     * Prepares to execute this command and perform the command body.
     */
    @Override
    protected void execute() {
        AreaPair sourceAreaPair = ((FieldObject) getMovedObject()).getSection().getAreaPair();
        super.execute();
        FieldObject field = (FieldObject) getMovedObject();
        FieldDefinition fieldDef = field.getFieldDefinition();
        Section destSection = findSection(this.sectionIndex);
        if (fieldDef != null) {
            if (fieldDef.isSummary()) {
                // A summary field moved to a different area needs its group association updated.
                this.areaChanged = destSection.getAreaPair() != sourceAreaPair;
                CrystalAssert.ASSERT(fieldDef instanceof SummaryFieldDefinition);
                SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) fieldDef;
                if (this.areaChanged && summaryFieldDefinition.getKind() == SummaryFieldDefinition.SummaryKind.AREA_PAIR_KIND) {
                    int groupNumber = destSection.getAreaPair().getNestingLevel();
                    summaryCommand = MoveSummaryFieldCommand.create(getDocument(), field, groupNumber);
                    summaryCommand.execute();
                }
            } else if (fieldDef.isGroupNameField()) {
                AreaPair destAreaPair = destSection.getAreaPair();
                this.areaChanged = sourceAreaPair != destAreaPair;
                CrystalAssert.ASSERT(fieldDef instanceof GroupNameFieldDefinition);
                if (this.areaChanged) {
                    int groupNumber = destAreaPair.getNestingLevel();
                    groupNameCommand = MoveGroupNameCommand.create(getDocument(), field, groupNumber);
                    groupNameCommand.execute();
                }
            }
        }
    }

    /**
     * Redo the command body.
     */
    @Override
    protected void redo() {
        if (this.summaryCommand != null) {
            this.summaryCommand.redo();
        } else if (this.groupNameCommand != null) {
            this.groupNameCommand.redo();
        }
        super.redo();
        if (this.areaChanged) {
            getReportDefinitionModel().notifyAreaChanged();
        }
    }

    /**
     * Undo the command body.
     */
    @Override
    protected void undo() {
        super.undo();
        if (this.summaryCommand != null) {
            this.summaryCommand.undo();
        } else if (this.groupNameCommand != null) {
            this.groupNameCommand.undo();
        }
        if (this.areaChanged) {
            getReportDefinitionModel().notifyAreaChanged();
        }
    }

    /**
     * Releases the nested command, then this command.
     */
    @Override
    protected void cleanup() {
        if (summaryCommand != null) {
            summaryCommand.release();
            summaryCommand = null;
        } else if (groupNameCommand != null) {
            groupNameCommand.release();
            groupNameCommand = null;
        }
        super.cleanup();
    }

}

package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.LogicalFont;

/**
 * Command for making the specified field a summary field.
 */
public class EditSummaryCommand extends AggregatableChangeObjectCommand
{
    // -------------------------
    // Instance variables.
    // -------------------------

    private FieldID newFieldID;

    /**
     * newFieldID is the summary the command applies. fieldID is the summary the field object held
     * when the command was built, and undo reapplies it. The constructor computes both, before
     * perform ever runs.
     */
    private FieldID fieldID;

    // -------------------------
    // Class methods.
    // -------------------------

    /**
     * Creates an <code>EditSummaryCommand</code>.  Validates the arguments
     * to make sure they are consistent.
     *
     * @param reportDocument The report document that is being acted on.
     * @param fieldObject The FieldObject that is the target of this command.
     * @param summaryOperation The operation that is being performed.
     * @param secondSummarizedField The second field used by this operation.
     * @param summaryOperationParameter Any additional parameter required by
     *        the operation.
     * @param summaryLevel The level at which the summary is grouping.
     * @param isKeepAcrossGroups True if this summary should ignore groups
     *        and keep aggregating across group boundaries.
     * @param summaryType The type of summary this is.
     * @param summarizedField The field being summarized.
     * @param aggregatable Used to specify if the command should be aggregatable
     * into one undo element.
     */

    public static AggregatableChangeObjectCommand create(ReportDocument reportDocument,
                                 FieldObject fieldObject,
                                 SummaryOperation summaryOperation,
                                 FieldDefinition secondSummarizedField,
                                 int summaryOperationParameter,
                                 int summaryLevel,
                                 boolean isKeepAcrossGroups,
                                 SummaryFieldDefinitionBase.SummaryType summaryType,
                                 FieldDefinition summarizedField,
                                 boolean aggregatable)
    {
        // Defaults checkAgainstNearestGroup to true, so the summary level is always checked
        // against the enclosing section's group level.
        return create(reportDocument, fieldObject, summaryOperation, secondSummarizedField,
                      summaryOperationParameter, summaryLevel, isKeepAcrossGroups, summaryType, summarizedField,
                      aggregatable, true);
    }

    /**
     * Creates an <code>EditSummaryCommand</code>.  Validates the arguments
     * to make sure they are consistent.
     *
     * @param reportDocument The report document that is being acted on.
     * @param fieldObject The FieldObject that is the target of this command.
     * @param summaryOperation The operation that is being performed.
     * @param secondSummarizedField The second field used by this operation.
     * @param summaryOperationParameter Any additional parameter required by
     *        the operation.
     * @param summaryLevel The level at which the summary is grouping.
     * @param isKeepAcrossGroups True if this summary should ignore groups
     *        and keep aggregating across group boundaries.
     * @param summaryType The type of summary this is.
     * @param summarizedField The field being summarized.
     * @param aggregatable Used to specify if the command should be aggregatable
     * into one undo element.
     * @param checkAgainstNearestGroup check the "summaryLevel" parameter against
     * the group level of the section holding the field object. If true then an
     * exception will be thrown if it is deeper. If false then no check is performed.
     */

    public static AggregatableChangeObjectCommand create(ReportDocument reportDocument,
                                 FieldObject fieldObject,
                                 SummaryOperation summaryOperation,
                                 FieldDefinition secondSummarizedField,
                                 int summaryOperationParameter,
                                 int summaryLevel,
                                 boolean isKeepAcrossGroups,
                                 SummaryFieldDefinitionBase.SummaryType summaryType,
                                 FieldDefinition summarizedField,
                                 boolean aggregatable,
                                 boolean checkAgainstNearestGroup)
    {
        // Make sure we have a report document, the summarized field, and a field object.
        if (reportDocument == null || summarizedField == null ||
            summaryOperation == null || fieldObject == null ||
            fieldObject.getFieldDefinition().isSummary() == false)
        {
            // The field object must already hold a summary field. This command changes an existing
            // summary; it does not turn a plain field into one.
            throw ExceptionFactory.invalidArgumentException("JRC00001100");
        }

        // Make sure the summary operation is valid for the type of field being summarized.
        // If the summarized field is a running total, allow only certain operations.
        if (summarizedField instanceof RunningTotalFieldDefinition)
        {
            // For a running total, the check is on the running total's own operation, which must
            // be SUM, COUNT or DISTINCT_COUNT. The requested summaryOperation is not tested
            // against the applicable operations in this branch.
            RunningTotalFieldDefinition rtField = (RunningTotalFieldDefinition) summarizedField;

            if (rtField.getOperation() != SummaryOperation.SUM &&
                rtField.getOperation() != SummaryOperation.COUNT &&
                rtField.getOperation() != SummaryOperation.DISTINCT_COUNT)
            {
                throw ExceptionFactory.invalidArgumentException("JRC00001101");
            }
        }
        else if (SummaryOperation.getApplicableOperations (summarizedField.getValueType(), summarizedField.getDataSize()).contains(summaryOperation) == false)
        {
            throw ExceptionFactory.invalidArgumentException("JRC00001102");
        }

        // One or more arguments may be invalid.
        if (secondSummarizedField == null &&
            SummaryOperation.requiresSecondField(summaryOperation))
        {
            throw ExceptionFactory.invalidArgumentException("JRC00001103");
        }

        // A summaryType value of 0 skips every check below. Value 3 is refused inside a grid.
        // Values 1 and 2 require a crosstab and are bounded by its row and column group counts
        // respectively.
        if (summaryType.getCode() != 0)
        {
            try
            {
                // The parameter check uses summaryOperationParameter, the parameter passed in.
                if (SummaryOperation.isValidParameter (summaryOperation, summaryOperationParameter) == false)
                {
                    throw ExceptionFactory.invalidArgumentException("JRC00001104");
                }
                else if (summaryType.getCode() == 3)
                {
                    if (fieldObject.isVisible())
                    {
                         throw ExceptionFactory.invalidArgumentException("JRC00001105");
                    }

                    SectionCode sectionCode = fieldObject.getSection().getSectionCode();
                    // The level may be at most one deeper than the section's group level. For
                    // example, a section at group level 2 allows summaryLevel up to 3, and 4 is
                    // refused.
                    if (checkAgainstNearestGroup && summaryLevel > sectionCode.getGroupLevel() + 1)
                    {
                        // The summary is on a level which is deeper than
                        // the section we are placing the summary in.
                        throw ExceptionFactory.invalidArgumentException("JRC00001106");
                    }
                }
                else if (summaryType.getCode() == 1 ||
                         summaryType.getCode() == 2)
                {
                    // The field object has to be a crosstab if we are putting
                    // summary in a crosstab.
                    if (fieldObject.isVisible() == false)
                    {
                        throw ExceptionFactory.invalidArgumentException("JRC00001107");
                    }
                    GridObject gridObject = fieldObject.getGridObject();
                    if (gridObject instanceof CrossTabObject == false)
                    {
                        throw ExceptionFactory.invalidArgumentException("JRC00001108");
                    }

                    CrossTabDefinition crossTabDefinition =
                        ((CrossTabObject) gridObject).getGridDefinition();

                    if (summaryType.getCode() == 1)
                    {
                        // Row summaries may go as deep as the number of row groups. With 2 row
                        // groups, level 3 is refused.
                        if (summaryLevel > crossTabDefinition.getGroupRowCount())
                        {
                            // The summary is on a level which is deeper than
                            // the crosstab groups.
                            throw ExceptionFactory.invalidArgumentException("JRC00001109");
                        }
                    }
                    else if (summaryType.getCode() == 2)
                    {
                        if (summaryLevel > crossTabDefinition.getGroupColumnCount())
                        {
                            // The summary is on a level which is deeper than
                            // the crosstab groups.
                            throw ExceptionFactory.invalidArgumentException("JRC00001110");
                        }
                    }
                }
            }
            catch (NullPointerException e)
            {
               // A missing section or grid is reported as an invalid argument.
               throw ExceptionFactory.invalidArgumentException("JRC00001111");
            }
        }

        // Create the command.
        AggregatableChangeObjectCommand command = new EditSummaryCommand (reportDocument,
                fieldObject, summaryOperation, secondSummarizedField, summaryOperationParameter,
                  summaryLevel, isKeepAcrossGroups, summaryType, summarizedField, aggregatable);

        command.initialize();

        return command;
    }

    // -------------------------
    // Constructors.
    // -------------------------

    // Constructor.
    private EditSummaryCommand(ReportDocument reportDocument,
                               FieldObject fieldObject,
                               SummaryOperation summaryOperation,
                               FieldDefinition secondSummarizedField,
                               int summaryOperationParameter,
                               int summaryLevel,
                               boolean isKeepAcrossGroups,
                               SummaryFieldDefinitionBase.SummaryType summaryType,
                               FieldDefinition summarizedField,
                               boolean aggregatable)
    {
        super(reportDocument, "EditSummaryCommand", fieldObject, aggregatable);

        // The cast relies on create having checked that the field object holds a summary field.
        AreaPair areaPair = ((SummaryFieldDefinition)fieldObject.getFieldDefinition()).getAreaPair();

        // Grid fields get a crosstab summary ID, and isKeepAcrossGroups plays no part in it. Other
        // fields get an area summary ID, where isKeepAcrossGroups selects ACROSS_HIERARCHY instead
        // of NO_HIERARCHY.
        if (fieldObject.isVisible())
        {
            newFieldID = SummaryFieldID.createForCrossTab((CrossTabObject)fieldObject.getGridObject(),
                    summarizedField, summaryOperation, secondSummarizedField,
                    summaryOperationParameter, summaryType,
                    summaryLevel);
        }
        else
        {
            newFieldID = SummaryFieldID.create(areaPair,
                        summarizedField, summaryOperation, secondSummarizedField,
                        summaryOperationParameter,
                        summaryLevel,
                        summaryType,
                        isKeepAcrossGroups ?
                                HierarchicalSummaryType.ACROSS_HIERARCHY : HierarchicalSummaryType.NO_HIERARCHY);
        }

        // Taken before any change, so undo can bring back the summary the field showed originally.
        fieldID = ((SummaryFieldDefinition)fieldObject.getFieldDefinition()).getFieldID();
    }

    // -------------------------
    // Instance methods.
    // -------------------------

    /**
     * Nothing needs to be prepared before perform.
     */
    @Override
    void preparePerform()
    {

    }

    /**
     * Perform work of command.
     */
    @Override
    protected void perform()
    {
        applySummaryField(true);
    }

    /**
     * No preparation is needed for undo.
     */
    @Override
    void prepareUndo()
    {

    }

    /**
     * Undoes command.
     */
    @Override
    protected void undo()
    {
        applySummaryField(false);
    }

    /**
     * Helper method for add/remove summary field
     */
    protected void applySummaryField(boolean isApply)
    {
        // If isApply is true, newFieldID is applied; if false, fieldID is restored. If no
        // definition is registered under the ID, one is created from the ID. Either way it goes
        // through addSummaryField, and the definition returned by that call is the one used
        // afterwards.
        ReportDefinitionModel reportDefinitionModel = getReportDocument().getReportDefinitionModel();
        IFieldManager fieldManager = reportDefinitionModel.getFieldManager();
        FieldObject fieldObject = (FieldObject)getTargetObject();

        SummaryFieldDefinition summaryField = null;

        if (isApply)
        {
            summaryField = (SummaryFieldDefinition)fieldManager.getFieldById(newFieldID);
            if (summaryField == null)
            {
                summaryField = ((SummaryFieldID)newFieldID).toSummaryFieldDefinition(reportDefinitionModel);
            }
        }
        else
        {
            summaryField = (SummaryFieldDefinition)fieldManager.getFieldById(fieldID);
            if (summaryField == null)
            {
                summaryField = ((SummaryFieldID)fieldID).toSummaryFieldDefinition(reportDefinitionModel);
            }
        }

        summaryField = fieldManager.addSummaryField(summaryField);

        // If we are setting a summary we need to update the namefield of the summary
        if (fieldObject.isVisible())
        {
            CrossTabObject cto = (CrossTabObject)(fieldObject).getGridObject();

            CrossTabDefinition crossTabDefinition = cto.getGridDefinition();

            // calculatedMembersChanged is true when the operation, the summarized field's display
            // name or the summary type differs. Calculated-member labels are refreshed only in
            // that case. summaryFieldInd stays -1 when the old summary is not found, which also
            // skips the refresh.
            boolean calculatedMembersChanged = false;
            int summaryFieldInd = -1;
            if (fieldObject.getFieldDefinition() instanceof SummaryFieldDefinitionBase)
            {
                SummaryFieldDefinitionBase summaryBase =
                    (SummaryFieldDefinitionBase)fieldObject.getFieldDefinition();
                calculatedMembersChanged =
                    !(summaryBase.getOperation() == summaryField.getOperation() &&
                    summaryBase.getDataField().getDisplayName().equals(summaryField.getDataField().getDisplayName()) &&
                    summaryBase.getSummaryType() == summaryField.getSummaryType());

                // The index is taken before setSummaryField, while the summary list still holds
                // the old summary.
                summaryFieldInd = cto.getGridDefinition().getSummaryIndex(summaryBase);
            }

            cto.setSummaryAt(summaryField, cto.getGridDefinition().getSummaryIndex(fieldObject.getFieldDefinition()));

            // Update the namefield between <row/col> and summary:
            crossTabDefinition.updateNameField(CrossTabNameField.SUMMARY, summaryField.getSummaryType());

            if (cto.hasCalculatedMembers() && calculatedMembersChanged && summaryFieldInd >= 0)
            {
                boolean isByRow = cto.getArrangement() ==
                    FieldGrid.FieldGridArrangementType.VERTICAL;

                // Walks every row for a BY_ROW arrangement, otherwise every column. At each one it
                // sets the label at summaryFieldInd to the new summarized field's name, keeping
                // the label's colour.
                for (int gridOffset = 0; gridOffset < (isByRow ? cto.getRowCount() : cto.getColumnCount()); gridOffset++)
                {
                    TextObject to;

                    if (isByRow)
                    {
                        CrossTabRow ctr = (CrossTabRow)cto.getRow(gridOffset);
                        to = ctr.getSummaryLabel(summaryFieldInd);
                    }
                    else
                    {
                        CrossTabColumn ctc = (CrossTabColumn)cto.getColumn(gridOffset);
                        to = ctc.getSummaryLabel(summaryFieldInd);
                    }

                    // Refresh the label with the name of the new summarized field
                    LogicalFont lf = reportDefinitionModel
                        .getStyleFont(6);

                    to.setText(summaryField.getDataField().getDisplayName(), lf, to.getFontColourProperties().getColour());
                }
            }
            // Listeners are notified only after the summary and all labels have been updated.
            cto.notifyChanged(ChangeType.changeSummaryField);
        }
        else
        {
            // Outside a grid, swapping the field's definition is the whole change.
            fieldObject.setFieldDefinition(summaryField);
        }

        // Runs after every apply and undo, in both the grid and the non-grid case, before the
        // document is marked modified.
        getModel().updateFormulaErrors();

        getReportDocument().setModified(true);
    }
}

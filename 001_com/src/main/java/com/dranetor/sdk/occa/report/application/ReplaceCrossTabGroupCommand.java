/*
 * Builds a command that replaces one row or column group of a cross-tab and prepares a modify
 * cross-tab group request bag. The change is made in the cached copy kept under
 * ModifyGeneric_NewObject in oldStateBag. The constructor lets replaceGroup repoint percentage
 * summaries and write the new values onto the existing group object. It then puts a separate clone
 * into the slot and packs a third clone, with the index and an IsRow flag, into the bag.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

class ReplaceCrossTabGroupCommand extends CrossTabAction
{
    public ReplaceCrossTabGroupCommand(ICrossTabObject crossTabObject, boolean isRow, int index, IGroup pcg)
    {
        super(crossTabObject);
// Replacing a cross-tab group is sent as a modify cross-tab group request.
        requestId = RequestID.modifyCrossTabGroupRequest;
        // The slot at index is set after replaceGroup runs, so replaceGroup compares against the
        // group being replaced.
        ICrossTabObject oldCrossTabObject = (ICrossTabObject) oldStateBag.get("ModifyGeneric_NewObject");
        Groups groups = isRow ? oldCrossTabObject.getCrossTabDefinition().getRowGroups() : oldCrossTabObject.getCrossTabDefinition().getColumnGroups();
        replaceGroup(isRow, index, (IGroup) pcg.clone(true));
        groups.set(index, (IGroup) pcg.clone(true));

        // The bag is named after the crossTabObject passed in, while the group changes above are
        // made on the cached copy.
        PropertyBag bag = CrossTabAction.buildBag(crossTabObject.getName(), pcg.clone(true), index);
        bag.putBooleanValue("IsRow", isRow);

        setBags(bag, emptyBag);

    }

    /**
     * Preconditions: index must address an existing group in the chosen list, and newGroup must be
     * a Group, since it is cast to Group before its index is set.
     */
    private void replaceGroup(boolean isRow, int index, IGroup newGroup)
    {
        ICrossTabObject oldCrossTabObject = (ICrossTabObject) oldStateBag.get("ModifyGeneric_NewObject");
        Groups groups = isRow ? oldCrossTabObject.getCrossTabDefinition().getRowGroups() : oldCrossTabObject.getCrossTabDefinition().getColumnGroups();
        IGroup currentGroup = groups.getGroup( index );
        CrossTabSummaries summaries = oldCrossTabObject.getCrossTabDefinition().getSummaryFields();
        if(summaries!=null)
        {
            for(int i = 0; i < summaries.size(); i++)
            {
                ICrossTabSummary summary = summaries.getSummary(i);
                if(summary.getSummaryField()!=null && summary.getSummaryField() instanceof ISummaryField)
                {
                    ISummaryField summaryField = (ISummaryField)summary.getSummaryField();
                    if(summaryField.isPercentageSummary())
                    {
                        IGroup group = summaryField.getSecondGroupForPercentage();
                        if(group!=null)
                        {
                            // Matching uses areEqualGroups, not identity. Example: row groups [A,
                            // B] and index 1. A percentage summary whose second group equals B is
                            // repointed to newGroup, one pointing at A is left, and non-percentage
                            // summaries are skipped.
                            if(DataDefinitionHelper.areEqualGroups( group , currentGroup) )
                            {
                                summaryField.setSecondGroupForPercentage( newGroup );
                            }
                        }
                    }
                }
            }
        }

        ((Group)newGroup).setGroupIndex( index );
        // The object still in the slot is the group being replaced. newGroup.copyTo writes onto it
        // inside a DoWithoutController built around it. The object is not put back in the list,
        // because the constructor then sets a fresh clone at index.
        final Group oldGroup = (Group)groups.getGroup(index);
        new DoWithoutController(oldGroup)
        {
            @Override
            protected void main()
            {
                newGroup.copyTo(oldGroup, true);
            }
        };
    }  //replaceGroup()
}

/*
 * Replaces one row or column group of a cross-tab object and records it as a
 * modify-cross-tab-group request. The constructor edits the object held in redoBag under
 * "ModifyGeneric_NewObject", first running updateSummaries, then putting a clone of the new group
 * into the group list, and last building the request bag from the name, another clone, the index
 * and the row flag.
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

class ChangeCrossTabGroupAction extends ModifyCrossTabObject
{
    public ChangeCrossTabGroupAction(
        ICrossTabObject oldObject,
        boolean isRow,
        int index,
        IGroup newGroup)
    {
        super(oldObject);
        this.requestId = RequestID.modifyCrossTabGroupRequest;
        //get the crosstab object to be modified
        ICrossTabObject ctObj =
            (ICrossTabObject) this.redoBag.get("ModifyGeneric_NewObject");

        //modify the group
        Groups groups =
            isRow
                ? ctObj.getCrossTabDefinition().getRowGroups()
                : ctObj.getCrossTabDefinition().getColumnGroups();

        //change the SecondGroupForPercentage of the percent summaries to the new group too
        updateSummaries(isRow, index, (IGroup) newGroup.clone(true));
        // This must follow updateSummaries, which reads the group still at index as the one to
        // match; after the set it would find the new group and repoint no summary.
        groups.set(index, (IGroup) newGroup.clone(true));

        //create the bag and store the bags
        PropertyBag bag2 =
            buildBag(oldObject.getName(), newGroup.clone(true), index);
        // IsRow tells the request whether the index refers to the row groups or the column groups.
        bag2.putBooleanValue("IsRow", isRow);
        setBags(bag2, emptyBag);
    }

    /**
     * Repoints every percentage summary whose second group equals the group at index to newGroup,
     * then copies newGroup onto that group object. For example, with isRow true and index 1, a
     * percent summary whose second group matches row group 1 ends up pointing at newGroup. A null
     * summary list skips the loop.
     */
    private void updateSummaries(final boolean isRow, int index, final IGroup newGroup){
         //get the crosstab object to be modified
         ICrossTabObject ctObj = (ICrossTabObject) this.redoBag.get("ModifyGeneric_NewObject");

         Groups groups = isRow ? ctObj.getCrossTabDefinition().getRowGroups()
                               : ctObj.getCrossTabDefinition().getColumnGroups();
         final IGroup oldGroup =  groups.getGroup(index);


         CrossTabSummaries summaries = ctObj.getCrossTabDefinition().getSummaryFields();
         if (summaries != null) {
             for (int j = 0; j < summaries.size() ; j++)
             {             
                ICrossTabSummary summary = summaries.getSummary(j);
                if (summary.getSummaryField() != null) {
                    if (summary.getSummaryField() instanceof ISummaryField) {
                        ISummaryField summaryField = (ISummaryField) summary.getSummaryField();
                        if (summaryField.isPercentageSummary()) {
                            IGroup secondGrp = summaryField.getSecondGroupForPercentage();
                            // Groups are matched with DataDefinitionHelper.areEqualGroups, not by
                            // reference, so an equal copy of the old group also matches.
                            if (secondGrp!=null && DataDefinitionHelper.areEqualGroups(secondGrp, oldGroup)) {                               
                                summaryField.setSecondGroupForPercentage(newGroup);                                
                            }
                        }
                    }
                }
             }
         }
         
         ((Group)newGroup).setGroupIndex(index);
         
         final Group destinationGroup = (Group)groups.getGroup(index);
         new DoWithoutController(destinationGroup)
          {
             @Override
             protected void main() 
             {
                newGroup.copyTo(destinationGroup,true);
             }
          };

     }
}

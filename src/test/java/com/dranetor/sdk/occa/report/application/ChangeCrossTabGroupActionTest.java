/*
 * Builds a cross-tab whose only row group and whose percentage summary's second group are both
 * groups on a formula field named region, then changes that row group to one on product through
 * ChangeCrossTabGroupAction. The test checks the new object the action holds: its row group and
 * the summary's group for percentage must both read product. group wraps a named FormulaField as a
 * group's condition field, and secondGroupName reads the name back from the first summary.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummary;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import org.junit.jupiter.api.Test;

class ChangeCrossTabGroupActionTest
{
    static Group group(String name)
    {
        FormulaField field = new FormulaField();
        field.setName(name);
        Group group = new Group();
        group.setConditionField(field);
        return group;
    }

    /** A cross-tab on region with a percentage summary of region; the row group is changed to product. */
    static CrossTabObject crossTab()
    {
        CrossTabObject crossTab = new CrossTabObject();
        crossTab.getCrossTabDefinition().getRowGroups().add(group("region"));
        SummaryField percent = new SummaryField();
        percent.setPercentageSummary(true);
        // A group separate from the row group's own instance, though built from the same name.
        percent.setSecondGroupForPercentage(group("region"));
        CrossTabSummary summary = new CrossTabSummary();
        summary.setSummaryField(percent);
        crossTab.getCrossTabDefinition().getSummaryFields().add(summary);
        return crossTab;
    }

    static String secondGroupName(ICrossTabObject crossTab)
    {
        return ((ISummaryField) crossTab.getCrossTabDefinition().getSummaryFields().getSummary(0).getSummaryField())
                .getSecondGroupForPercentage().getConditionField().getName();
    }

    @Test
    void aPercentageSummaryOfTheChangedGroupFollowsTheNewGroup()
    {
        // The assertions below read row group 0, the index passed here.
        ChangeCrossTabGroupAction action = new ChangeCrossTabGroupAction(crossTab(), true, 0, group("product"));
        // The changed cross-tab is taken straight after construction from redoBag under the
        // ModifyGeneric_NewObject key; the row-group check proves the entry holds the new
        // definition.
        ICrossTabObject changed = (ICrossTabObject) action.redoBag.get("ModifyGeneric_NewObject");
        assertEquals("product", changed.getCrossTabDefinition().getRowGroups().getGroup(0).getConditionField().getName());
        assertEquals("product", secondGroupName(changed));
    }
}

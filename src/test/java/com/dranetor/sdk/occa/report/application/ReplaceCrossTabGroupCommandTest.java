/*
 * Builds a replace-group command over ChangeCrossTabGroupActionTest's cross-tab and checks the
 * changed object that the command stores under ModifyGeneric_NewObject.
 */
package com.dranetor.sdk.occa.report.application;

import static com.dranetor.sdk.occa.report.application.ChangeCrossTabGroupActionTest.crossTab;
import static com.dranetor.sdk.occa.report.application.ChangeCrossTabGroupActionTest.group;
import static com.dranetor.sdk.occa.report.application.ChangeCrossTabGroupActionTest.secondGroupName;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import org.junit.jupiter.api.Test;

class ReplaceCrossTabGroupCommandTest
{
    @Test
    void aPercentageSummaryOfTheReplacedGroupFollowsTheNewGroup()
    {
        ReplaceCrossTabGroupCommand command = new ReplaceCrossTabGroupCommand(crossTab(), true, 0, group("product"));
        // The new object is read from oldStateBag right after construction, without running the
        // command; the second assertion checks, through secondGroupName, that the summary also
        // names product.
        ICrossTabObject changed = (ICrossTabObject) command.oldStateBag.get("ModifyGeneric_NewObject");
        assertEquals("product", changed.getCrossTabDefinition().getRowGroups().getGroup(0).getConditionField().getName());
        assertEquals("product", secondGroupName(changed));
    }
}

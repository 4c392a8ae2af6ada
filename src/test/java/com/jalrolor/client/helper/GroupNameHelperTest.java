/*
 * Checks that a GroupName formula is recognised and split into its field reference and quoted
 * condition, and that a bare field, null, or a GroupName with no condition give false or an empty
 * string.
 */
package com.jalrolor.client.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GroupNameHelperTest
{
    @Test
    void splitsGroupNameFormulaIntoFieldAndCondition()
    {
        // The field comes back with its braces, the condition without its quotes.
        String form = "GroupName ({Orders.Region}, \"monthly\")";
        assertTrue(GroupNameHelper.isGroupNameField(form));
        assertEquals("{Orders.Region}", GroupNameHelper.getFieldNameFromGroupName(form));
        assertEquals("monthly", GroupNameHelper.getConditionInfoFromGroupName(form));
    }

    @Test
    void otherFormulaFormsYieldNothing()
    {
        String form = "{Orders.Region}";
        assertFalse(GroupNameHelper.isGroupNameField(form));
        assertFalse(GroupNameHelper.isGroupNameField(null));
        assertEquals("", GroupNameHelper.getFieldNameFromGroupName(form));
        assertEquals("", GroupNameHelper.getConditionInfoFromGroupName("GroupName ({Orders.Region})"));
    }
}

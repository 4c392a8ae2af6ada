/*
 * Tests SummaryField construction over a number database field. The helper sum fixes the name,
 * formula text and type and varies only the summarized field, group level and operation, so each
 * rejected case changes one argument. A sum of a database field is a flat, non-hierarchical
 * summary whose summarized field is that same object; a negative group level, a null operation or
 * another summary as the primary field each throw DataProcessingException with its own resource
 * key.
 */
package com.torvevia.reports.dpom.processingplan;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.dpom.DataProcessingException;
import com.dranetor.reports.common.value.ValueType;
import org.junit.jupiter.api.Test;

class SummaryFieldTest
{
    private static DatabaseField amount() throws DataProcessingException
    {
        return new DatabaseField("Orders", "Amount", "Orders.Amount", "{Orders.Amount}", "", ValueType.number, 8);
    }

    private static SummaryField sum(Field primary, int groupLevel, SummaryOperation operation) throws DataProcessingException
    {
        return new SummaryField("Sum1", "Sum of {Orders.Amount}", false, primary, groupLevel, operation, "",
            ValueType.number, null, 8);
    }

    @Test
    void summaryOfDatabaseFieldIsAFlatSummaryOverIt() throws DataProcessingException
    {
        DatabaseField amount = amount();
        SummaryField field = sum(amount, 1, SummaryOperation.SUM);
        assertSame(FieldDefinitionType.SUMMARY, field.getDefinitionType());
        assertSame(amount, field.getSummarizedField());
        assertSame(HierarchicalSummaryType.NO_HIERARCHY, field.getHierarchicalSummaryType());
        assertFalse(field.isHierarchical());
    }

    @Test
    void invalidSummariesAreRejected() throws DataProcessingException
    {
        DatabaseField amount = amount();
        // The resource key, not just the exception type, is checked, so each case must fail for
        // its own reason.
        assertEquals("UnexpectedGroupLevel",
            assertThrows(DataProcessingException.class, () -> sum(amount, -1, SummaryOperation.SUM)).getResourceKey());
        assertEquals("InvalidSummaryOperation",
            assertThrows(DataProcessingException.class, () -> sum(amount, 1, null)).getResourceKey());
        SummaryField inner = sum(amount, 1, SummaryOperation.SUM);
        assertEquals("InvalidPrimarySummarizedField",
            assertThrows(DataProcessingException.class, () -> sum(inner, 1, SummaryOperation.MAXIMUM)).getResourceKey());
    }
}

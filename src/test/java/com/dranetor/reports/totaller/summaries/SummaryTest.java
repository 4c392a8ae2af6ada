/*
 * Checks that Summary.create throws IllegalStateException for a summary field whose operation is
 * NO_OPERATION, while SummaryInfo.create accepts that field.
 */
package com.dranetor.reports.totaller.summaries;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.value.ValueType;
import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import org.junit.jupiter.api.Test;

class SummaryTest {

    @Test
    void createRefusesNoOperationInsteadOfReturningNull() throws Exception {
        DatabaseField amount = new DatabaseField("Orders", "Amount", "Orders.Amount", "{Orders.Amount}", "", ValueType.number, 8);
        SummaryField none = new SummaryField("None of Amount", "None ({Orders.Amount})", false, amount, 0,
                SummaryOperation.NO_OPERATION, "", ValueType.number, null, 0);
        // Building the info succeeds, so the refusal comes from Summary.create itself.
        SummaryInfo info = SummaryInfo.create(none, null, 0, false);
        assertThrows(IllegalStateException.class, () -> Summary.create(info, false));
    }
}

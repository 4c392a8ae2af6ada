/*
 * Builds one sum summary over a numeric field, spills two summary sets into SpillableSummaries,
 * and checks that the first set still reads its value after the second is spilled. The setup goes
 * from a ContextDefinition to TotallerInfo to its root SubtotalInfo, whose first summary supplies
 * the field key. Each set is identified by its own Lookup object, and release is called only after
 * all reads.
 */
package com.dranetor.reports.totaller.summaries;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaClient;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;
import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class SpillableSummariesTest {

    /**
     * A minimal ISummaryLookup that stores whatever key it is given and reports no subtotal info.
     */
    static class Lookup implements ISummaryLookup {
        int key;
        public SubtotalInfo getSubtotalInfo() { return null; }
        public int getLookupKey() { return key; }
        public void setLookupKey(int key) { this.key = key; }
    }

    @Test
    void spilledSetReadsItsOwnFlagsAfterAnotherSetIsSpilled() throws Exception {
        DatabaseField amount = new DatabaseField("Orders", "Amount", "Orders.Amount", "{Orders.Amount}", "", ValueType.number, 8);
        SummaryField sum = new SummaryField("Sum of Amount", "Sum ({Orders.Amount})", false, amount, 0,
                SummaryOperation.SUM, "", ValueType.number, null, 0);
        ContextProcessingOptions cpo = new ContextProcessingOptions(Locale.US, StringComparisonMethod.caseSensitive, false, false, false,
                false, false, false, false, false);
        // The FormulaService wraps a proxy FormulaClient whose handler returns null for every
        // call.
        ContextDefinition def = new ContextDefinition(1, Arrays.asList(amount), null, Arrays.asList(sum),
                null, null, Collections.emptyList(), null, null, null, null, null, new FormulaService((FormulaClient) Proxy.newProxyInstance(FormulaClient.class.getClassLoader(),
                        new Class<?>[] { FormulaClient.class }, (proxy, method, args) -> null)), cpo, null, null);
        SubtotalInfo root = TotallerInfo.create(def,
                new ProcessingOptions(false, false, false, false, 0, ConvertDateTimeType.fromCode(ConvertDateTimeType.KEEP_DATE_TIME)),
                false, false, 0, null, null).getRootSubtotalInfo();
        IAdvancedSummaryField field = root.getSummary(0).getField();
        // The summaries are built from the root subtotal info, whose only summary is the sum.
        SpillableSummaries summaries = new SpillableSummaries(root);
        Lookup zeroSet = new Lookup();
        Lookup nullSet = new Lookup();

        // Zero, not a missing value, is spilled for the first set, so the read must tell a stored
        // zero apart from an empty slot.
        summaries.spillSummariesFromMap(zeroSet, Collections.<IAdvancedSummaryField, CrystalValue>singletonMap(field, NumberValue.zero));
        // assertSame requires the NumberValue.zero instance itself to come back.
        assertSame(NumberValue.zero, summaries.getSummaryValue(zeroSet, field));
        // Spilling the all-null set rewrites the shared flag block.
        summaries.spillSummariesFromMap(nullSet, Collections.<IAdvancedSummaryField, CrystalValue>emptyMap());
        // The second set supplied no values at all, and the first set's zero must still come back
        // after that spill.
        assertSame(NumberValue.zero, summaries.getSummaryValue(zeroSet, field));
        summaries.release();
    }
}

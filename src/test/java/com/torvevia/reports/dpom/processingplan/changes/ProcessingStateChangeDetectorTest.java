/*
 * Builds pairs of one-context processing plans that differ in a single setting and checks which
 * changes ProcessingStateChangeDetector reports for context 1. A changed sort direction needs a
 * resort but no new record selection; a changed string comparison method needs a resort only when
 * the sorted field is a string; and forcing selection regeneration marks record and saved-data
 * selection as changed without touching sorting. The helper plan builds the whole plan from its
 * arguments, so each pair differs only in what the test varies, and change runs the detector and
 * picks out the one context.
 */
package com.torvevia.reports.dpom.processingplan.changes;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.CustomFunctionDefinition;
import com.dranetor.reports.formulas.FormulaClient;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.formulas.OperandField;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.torvevia.reports.dpom.processingplan.Sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ProcessingStateChangeDetectorTest {

    /**
     * One variable manager shared by every plan through the client below.
     */
    private static final FormulaVariableManager globals = new FormulaVariableManager();
    /**
     * A stub client: its formula service is built with this same client, and its field and
     * function lookups all return null.
     */
    private static final FormulaClient client = new FormulaClient() {
        final FormulaService service = new FormulaService(this);
        public FormulaService getFormulaService() { return service; }
        public FormulaVariableManager getGlobalVariableManager() { return globals; }
        public OperandField getFieldByFormulaForm(String formulaForm) { return null; }
        public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name) { return null; }
        public String getExternalFunctionLibraryIdentifier(String functionName) { return null; }
        public Locale getLocale() { return Locale.US; }
        // The client's own comparison stays case-insensitive in every plan, so only the plan's
        // comparison method option differs between plans.
        public Comparator getStringComparison() { return String.CASE_INSENSITIVE_ORDER; }
    };

    /** One context sorting its records on a field of the given type. */
    private static ProcessingPlan plan(ValueType type, SortDirection direction, StringComparisonMethod method,
            boolean forceRegenSelection) throws Exception {
        // The same field is the context's only database field and its sort key.
        DatabaseField field = new DatabaseField("Customer", "Name", "Customer.Name", "{Customer.Name}", "", type, 20);
        // The fourth boolean is forceRegenSelection; the other booleans stay false in every plan.
        ContextProcessingOptions options = new ContextProcessingOptions(Locale.US, method, false, false, false,
                forceRegenSelection, false, false, false, false);
        ContextDefinition context = new ContextDefinition(1, Collections.singletonList(field), null, null, null, null,
                null, null, Collections.singletonList(new Sort(field, direction)), null, null, null,
                client.getFormulaService(), options, null, null);
        return new ProcessingPlan(Collections.singletonList(context),
                new ProcessingOptions(false, false, false, false, 0, ConvertDateTimeType.fromCode(ConvertDateTimeType.KEEP_DATE_TIME)));
    }

    private static ContextStateChange change(ProcessingPlan oldPlan, ProcessingPlan newPlan) throws Exception {
        // Each call builds a new detector from the old and new plan and returns the change for
        // context id 1, the only context built.
        return new ProcessingStateChangeDetector(oldPlan, newPlan).detectChanges().getContextChange(1);
    }

    @Test
    void changedRecordSortDirectionNeedsResort() throws Exception {
        ContextStateChange c = change(
                plan(ValueType.string, SortDirection.ascendingOrder, StringComparisonMethod.caseSensitive, false),
                plan(ValueType.string, SortDirection.descendingOrder, StringComparisonMethod.caseSensitive, false));
        // Only the direction differs, so record selection is reported unchanged.
        assertTrue(c.isSortingChanged());
        assertFalse(c.isRecordSelectionChanged());
    }

    @Test
    void comparisonMethodChangeResortsOnlyStringSorts() throws Exception {
        assertTrue(change(
                plan(ValueType.string, SortDirection.ascendingOrder, StringComparisonMethod.caseSensitive, false),
                plan(ValueType.string, SortDirection.ascendingOrder, StringComparisonMethod.caseInsensitive, false))
                .isSortingChanged());
        // For a number field the comparison method does not affect ordering, so no resort is
        // reported.
        assertFalse(change(
                plan(ValueType.number, SortDirection.ascendingOrder, StringComparisonMethod.caseSensitive, false),
                plan(ValueType.number, SortDirection.ascendingOrder, StringComparisonMethod.caseInsensitive, false))
                .isSortingChanged());
    }

    @Test
    void forcedSelectionRegenerationRefiltersAnUnchangedPlan() throws Exception {
        // The two plans are the same except for forceRegenSelection.
        ContextStateChange c = change(
                plan(ValueType.string, SortDirection.ascendingOrder, StringComparisonMethod.caseSensitive, false),
                plan(ValueType.string, SortDirection.ascendingOrder, StringComparisonMethod.caseSensitive, true));
        assertTrue(c.isRecordSelectionChanged());
        assertTrue(c.isSavedDataSelectionChanged());
        assertFalse(c.isSortingChanged());
    }
}

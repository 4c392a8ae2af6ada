/*
 * Checks that RDPQuery still finds a plan while a reset is pending and drops it on commit once its
 * only context definition has been taken. An anonymous FormulaClient supplies the formula service
 * and locale that the context definition is built with.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.StringComparisonMethod;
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

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class RDPQueryTest {

    /**
     * Static, so the client hands out the same variable manager on every call.
     */
    private static final FormulaVariableManager globals = new FormulaVariableManager();
    private static final FormulaClient client = new FormulaClient() {
        // Set when the anonymous client is constructed, with the client itself passed to its
        // FormulaService.
        final FormulaService service = new FormulaService(this);
        public FormulaService getFormulaService() { return service; }
        public FormulaVariableManager getGlobalVariableManager() { return globals; }
        // These lookups return null, so no field, custom function or external library name
        // resolves through this client.
        public OperandField getFieldByFormulaForm(String formulaForm) { return null; }
        public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name) { return null; }
        public String getExternalFunctionLibraryIdentifier(String functionName) { return null; }
        public Locale getLocale() { return Locale.US; }
        // Strings compare ignoring case here, unlike the caseSensitive method given in the
        // context's processing options.
        public Comparator getStringComparison() { return String.CASE_INSENSITIVE_ORDER; }
    };

    /** A data source reset takes its plan's only definition; the next commit must retire the plan. */
    @Test
    void takingAPlansOnlyDefinitionRetiresThePlanOnCommit() throws Exception {
        DatabaseField field = new DatabaseField("Customer", "Name", "Customer.Name", "{Customer.Name}", "", ValueType.string, 20);
        // Context id 1 is the number that findPlan and takePlan are given below.
        ContextDefinition context = new ContextDefinition(1, Collections.singletonList(field), null, null, null, null,
                null, null, null, null, null, null, client.getFormulaService(),
                new ContextProcessingOptions(Locale.US, StringComparisonMethod.caseSensitive, false, false, false, false, false, false, false, false),
                null, null);
        ProcessingPlan plan = new ProcessingPlan(Collections.singletonList(context),
                new ProcessingOptions(false, false, false, false, 0, ConvertDateTimeType.fromCode(ConvertDateTimeType.KEEP_DATE_TIME)));
        RDPQuery query = new RDPQuery();
        query.addPlan(plan);
        // After resetPending, findPlan still returns the plan; it disappears only after
        // commitPlans.
        query.resetPending();
        assertSame(plan, query.findPlan(1));

        // takePlan returns null in this case, and the check that the plan is gone comes only after
        // commitPlans.
        assertNull(query.takePlan(1));
        query.commitPlans();
        assertNull(query.findPlan(1));
    }
}

/*
 * Groups three order rows by region with a per-region sum and a grand sum, runs an on-demand
 * totaller over them, spills it with a TempFileManager2, and reads the totals back from the
 * spilled copy. The setup goes from DatabaseFields to GroupOptions and SummaryFields, then to a
 * ContextDefinition and a TotallerInfo. The rows are pushed by the callback given to
 * createOnDemand, which reaches the totaller through a one-element array. The expected totals are
 * East 10 + 5 = 15, West 7, and 22 for all rows.
 */
package com.dranetor.reports.totaller.totaller90;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;
import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IGroupOptions;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupNameField;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.torvevia.reports.dpom.processingplan.TopNGroupInfo;
import com.dranetor.reports.formulas.CustomFunctionDefinition;
import com.dranetor.reports.formulas.FormulaClient;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.common.progress.CancellationListener;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.torvevia.performancemonitoring.EventTimer;
import com.torvevia.performancemonitoring.OptimizationMonitor;
import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Collections;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Subtotals and the grand total of an on-demand totaller, read back after TotallerFactory spills it. */
class SpilledTotallerTotalsTest {

    /**
     * One variable manager, shared by every use of the client below.
     */
    private static final FormulaVariableManager globals = new FormulaVariableManager();
    /**
     * The client hands out its own FormulaService, made from this client when the client is built.
     * Field lookups, custom functions and external library identifiers all answer null, and
     * strings compare case-insensitively.
     */
    private static final FormulaClient client = new FormulaClient() {
        final FormulaService service = new FormulaService(this);
        public FormulaService getFormulaService() { return service; }
        public FormulaVariableManager getGlobalVariableManager() { return globals; }
        public OperandField getFieldByFormulaForm(String formulaForm) { return null; }
        public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name) { return null; }
        public String getExternalFunctionLibraryIdentifier(String functionName) { return null; }
        public Locale getLocale() { return Locale.US; }
        public Comparator getStringComparison() { return String.CASE_INSENSITIVE_ORDER; }
    };

    /** The worker progress a job runs under; the spilled totaller records its lookup hits in it. */
    private static final WorkerProgress progress = new WorkerProgress() {
        // One monitor instance, so every call to getOptimizationMonitor returns the same object.
        final OptimizationMonitor monitor = new OptimizationMonitor();
        // The job is never cancelled: the cancellation and hold methods do nothing, and
        // getEventTimer returns null.
        public void checkCancelled() { }
        public boolean isCancelled() { return false; }
        public Object setStatusVariable(String name, Object value) { return null; }
        public void addCancellationListener(CancellationListener listener) { }
        public void removeCancellationListener(CancellationListener listener) { }
        public void reset() { }
        public void acquireHold() { }
        public void releaseHold() { }
        public OptimizationMonitor getOptimizationMonitor() { return monitor; }
        public EventTimer<ProcessingTimerEvent> getEventTimer() { return null; }
    };

    @Test
    void spilledTotallerKeepsSubtotalsAndGrandTotal() throws Exception {
        DatabaseField region = new DatabaseField("Orders", "Region", "Orders.Region", "{Orders.Region}", "", ValueType.string, 20);
        DatabaseField amount = new DatabaseField("Orders", "Amount", "Orders.Amount", "{Orders.Amount}", "", ValueType.number, 8);
        // The group name field for the region grouping, which is handed to the group options
        // below.
        GroupNameField name = new GroupNameField(0, "GroupName ({Orders.Region})", "GroupName ({Orders.Region})", region, null, "", ValueType.string, 20);
        // Groups by region in ascending order; the TopNGroupInfo is filled with zeros, false
        // values and empty text.
        GroupOptions byRegion = new GroupOptions(1, region, 0, SortDirection.ascendingOrder, null, null,
                new TopNGroupInfo(0, 0.0, false, false, "", null, false, 0, 0.0), name,
                null, null, false, null, null, null);
        // The per-region sum, as its formula form names the region; grandSum below applies the
        // same operation over all rows.
        SummaryField regionSum = new SummaryField("Sum of Amount by Region", "Sum ({Orders.Amount}, {Orders.Region})", false, amount, 1,
                SummaryOperation.SUM, "", ValueType.number, null, 0);
        SummaryField grandSum = new SummaryField("Sum of Amount", "Sum ({Orders.Amount})", false, amount, 0,
                SummaryOperation.SUM, "", ValueType.number, null, 0);
        ContextProcessingOptions cpo = new ContextProcessingOptions(Locale.US, StringComparisonMethod.caseSensitive, false, false, false,
                false, false, false, false, false);
        // Both fields, both summaries and the single region group go into the context, with the
        // shared client's formula service.
        ContextDefinition def = new ContextDefinition(1, Arrays.asList(region, amount), null, Arrays.asList(regionSum, grandSum),
                null, null, Collections.singletonList(new Group(byRegion, 1)), null, null, null, null, null, client.getFormulaService(), cpo, null, null);
        TotallerInfo info = TotallerInfo.create(def,
                new ProcessingOptions(false, false, false, false, 0, ConvertDateTimeType.fromCode(ConvertDateTimeType.KEEP_DATE_TIME)),
                false, false, 0, null, null);

        // Each row holds a region and then an amount; the group name fetcher below reads the
        // region by row index.
        Object[][] records = { { "East", 10 }, { "East", 5 }, { "West", 7 } };
        IFetchGroupName names = new IFetchGroupName() {
            public FormulaValue fetch(int index, IGroupOptions group, boolean topN) { return StringValue.fromString((String) records[index][0]); }
            public FormulaValue fetchOrDefault(int index, IGroupOptions group, boolean topN) { return fetch(index, group, topN); }
        };
        // A one-element array lets the callback reach the totaller that createOnDemand is about to
        // return, so the callback relies on running only after that return.
        ITotaller[] holder = new ITotaller[1];
        // true: the records arrive in group order, as DataView passes sortOrderUnchanged.
        holder[0] = TotallerFactory.createOnDemand(info, true, GroupPath.ROOT_GROUP_PATH, count -> {
            for (Object[] r : records) {
                // Each row answers the region field with its text and any other field with its
                // amount; the test uses reference identity on the field object.
                holder[0].processRow(new IRow() {
                    public CrystalValue getValue(IField f) {
                        return f == region ? StringValue.fromString((String) r[0]) : NumberValue.fromLong((Integer) r[1]);
                    }
                });
            }
            // finish closes the pass after all three rows, and the callback returns how many rows
            // it fed.
            holder[0].finish();
            return records.length;
        }, names);

        // From here on, every read goes to the spilled copy, not to the original totaller.
        SpilledTotaller spilled = TotallerFactory.spillTotaller(holder[0], new TempFileManager2(), progress);

        // Path 0 is the first group, which in ascending order is East.
        ITotallerNode east = spilled.findNodeByPath(new GroupPath(new int[] { 0 }));
        assertEquals(15.0, ((NumberValue) east.getNodeSummaryValue(regionSum)).getDouble(), 1e-9);
        // The next sibling of East is West, which holds only the 7.
        assertEquals(7.0, ((NumberValue) east.getNextSibling().getNodeSummaryValue(regionSum)).getDouble(), 1e-9);
        // The root path holds the grand sum of all three rows, and the delta allows for
        // floating-point error.
        assertEquals(22.0, ((NumberValue) spilled.getSummaryValue(GroupPath.ROOT_GROUP_PATH, grandSum)).getDouble(), 1e-9);
    }
}

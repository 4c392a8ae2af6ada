/*
 * Converts a crosstab from the report-definition model into an SDK crosstab object. The conversion
 * has two parts: the definition (summaries, row and column groups with their sorts, calculated
 * members, percentage settings) and the visual format (style, per-group formats, labels and
 * summary cells). The definition is built in a fixed order: summaries first, because group sorts
 * look up summaries in the target definition; then groups, because percentage settings point at
 * the built groups. Grouping, sorting and running-total lookup need the fetch context that
 * setFetchReportInfoContext hands to the child builders; without it, groups come out empty and
 * summaries come out unset.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.collection.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.reportdefinition.CalculatedMemberDefinition;
import com.dranetor.reports.reportdefinition.CrossTabColumn;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabGroupCondition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabRow;
import com.dranetor.reports.reportdefinition.CrossTabStyle;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.definition.CrossTabCalculatedMember;
import com.dranetor.sdk.occa.report.definition.CrossTabCalculatedMembers;
import com.dranetor.sdk.occa.report.definition.CrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.CrossTabSummary;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabCalculatedMember;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Instances come only from newBuilder, and each instance is bound to one source report document
 * for its whole life.
 */
public class EROMCrosstabObjectBuilder extends EROMBuilderBase {

    /**
     * Child builders share this builder's document and receive the same fetch context through
     * setFetchReportInfoContext.
     */
    private EROMGroupBuilder groupBuilder;
    private EROMSortBuilder sortBuilder;
    private EROMSummaryFieldBuilder summaryFieldBuilder;

    public static EROMCrosstabObjectBuilder newBuilder(ReportDocument reportDocument) {
        return new EROMCrosstabObjectBuilder(reportDocument);
    }

    /**
     * The child builders start without a fetch context; setFetchReportInfoContext must be called
     * before build for groups and summaries to be filled in.
     */
    private EROMCrosstabObjectBuilder(ReportDocument docToBuildFor) {
        super(docToBuildFor);
        summaryFieldBuilder = EROMSummaryFieldBuilder.newBuilder(docToBuildFor);
        groupBuilder = EROMGroupBuilder.newBuilder(docToBuildFor);
        sortBuilder = EROMSortBuilder.newBuilder(docToBuildFor);
    }

    public ICrossTabObject build(CrossTabObject jCrossTab) {
        ICrossTabObject eCrossTab = new com.dranetor.sdk.occa.report.definition.CrossTabObject();
        // Copies the properties common to all report objects before the crosstab-specific
        // definition and format are added.
        EROMReportObjectBuilder.buildReportObject(jCrossTab, eCrossTab);
        // Fills the definition in place on eCrossTab, creating one if the object has none.
        buildCrossTabDefinition(eCrossTab, (CrossTabDefinition) jCrossTab.getDefinition());
        // The locale comes from the inherited source document and drives how labels and field
        // objects in the format are built.
        Locale prefLocale = jrcReportDocument.getPreferredViewingLocale();
        buildCrossTabFormat(eCrossTab.getCrossTabFormat(), jCrossTab, prefLocale);
        return eCrossTab;
    }

    /**
     * Static, so it uses no fetch context and no builder state. Target row and column formats are
     * addressed by position, and the source's grand-total entry at index 0 moves to the last
     * target slot.
     */
    public static void buildCrossTabFormat(ICrossTabFormat eCrossTabFormat,
                                           CrossTabObject jCrossTab, Locale prefLocale) {
        CrossTabDefinition jCrossTabDef = (CrossTabDefinition) jCrossTab.getDefinition();
        CrossTabStyle jStyle = (CrossTabStyle) jCrossTabDef.getGridStyle();
        ICrossTabStyle eStyle = eCrossTabFormat.getCrossTabStyle();
        // A format without a style gets a fresh one; it only takes effect once it is set back on
        // the format after the group formats are built.
        if (eStyle == null) {
            eStyle = new com.dranetor.sdk.occa.report.definition.CrossTabStyle();
        }
        // style settings
        JRCToEROMTypeUtility.convertToCrossTabStyle(jStyle, eStyle);
        // The summarized-field arrangement and the cell-gap flag are held outside the grid style
        // in the source, so they are set on the target style separately.
        SummarizedFieldDirection direction =
                JRCToEROMTypeUtility.convertToSummarizedFieldDirection(jCrossTabDef.getSummarizedFieldArrangement());
        eStyle.setSummarizedFieldDirection(direction);
        eStyle.enableShowCellMargins(jCrossTab.getCellGaps());
        // group format
        int nRows = jCrossTabDef.getNRows(),
                nCols = jCrossTabDef.getNColumns();
        // Source rows start at 1 because index 0 is the grand total, handled below; source row i
        // fills target row format i - 1. For example, with nRows = 3, rows 1 and 2 fill formats 0
        // and 1.
        for (int i = 1; i < nRows; ++i) {
            GridGroup jfg = jCrossTabDef.getNthRow(i);
            CrossTabGroupFormat ef = (CrossTabGroupFormat) eCrossTabFormat.getRowFormat(i - 1);
            buildCrossTabGroupFormat(jfg, ef, prefLocale);
        }
        // Columns follow the same shift as rows: source column i fills target column format i - 1.
        for (int i = 1; i < nCols; ++i) {
            GridGroup jfg = jCrossTabDef.getNthColumn(i);
            CrossTabGroupFormat ef = (CrossTabGroupFormat) eCrossTabFormat.getColumnFormat(i - 1);
            buildCrossTabGroupFormat(jfg, ef, prefLocale);
        }
        // write back the style
        eCrossTabFormat.setCrossTabStyle(eStyle);
        // grand totals
        CrossTabRow jrcGrandTotalRow = (CrossTabRow) jCrossTab.getNthRow(0);
        CrossTabColumn jrcGrandTotalCol = (CrossTabColumn) jCrossTab.getNthColumn(0);
        // The grand-total row and column, at source index 0, fill the last target format slot
        // (nRows - 1 and nCols - 1), the slot the loops above leave empty.
        buildCrossTabGroupFormat(jrcGrandTotalRow, (CrossTabGroupFormat) eCrossTabFormat.getRowFormat(nRows - 1), prefLocale);
        buildCrossTabGroupFormat(jrcGrandTotalCol, (CrossTabGroupFormat) eCrossTabFormat.getColumnFormat(nCols - 1), prefLocale);
        // summary
        for (int i = 0; i < jCrossTab.getNRows(); ++i) {
            // Each cell's summaries are placed by the same index shift as the group formats. With
            // getNRows() = 3, source rows 0, 1, 2 go to target rows 2, 0, 1, and columns map the
            // same way. Summary k of a cell is paired with summary field k of the definition.
            for (int j = 0; j < jCrossTab.getNColumns(); ++j) {
                GridCell jcell = jCrossTab.getCell(i, j);
                for (int k = 0; k < jcell.getNSummaries(); ++k) {
                    // Index 0 is replaced by the count, so that after the - 1 below the grand
                    // total lands in the last slot.
                    int c0 = i == 0 ? jCrossTab.getNRows() : i;
                    int c1 = j == 0 ? jCrossTab.getNColumns() : j;
                    IFieldObject fo = new FieldObject();
                    EROMFieldObjectBuilder.build(jcell.getNthField(k), fo, prefLocale);
                    FieldDefinition nthSummaryField = jCrossTabDef.getNthSummaryField(k);
                    SummaryFieldDefinition summaryFieldDefinition = (nthSummaryField instanceof SummaryFieldDefinition) ? (SummaryFieldDefinition) nthSummaryField : null;
                    // A summary over a running total names the running total directly with a '#'
                    // prefix. Any other summary whose operation is not a placeholder uses its
                    // pseudo-formula text as the data source. Placeholder summaries and
                    // non-summary fields keep the name set by EROMFieldObjectBuilder.
                    if (summaryFieldDefinition != null && summaryFieldDefinition.getSummarizedField().isRunningTotalField()) {
                        // tell EROMObject to write out the data source
                        // name as '#nnn'
                        fo.setDataSourceName("#" + summaryFieldDefinition.getSummarizedField().getName());
                    } else if (summaryFieldDefinition != null && summaryFieldDefinition.getSummaryOperation() != SummaryOperation.placeHolderOperation) {
                        fo.setDataSourceName(summaryFieldDefinition.getPseudoFormulaForm());
                    }
                    // otherwise, maintain the original data source
                    // name.
                    eCrossTabFormat.setSummaryCell(c0 - 1, c1 - 1, k, fo);
                }
            }
        }
    }

    /**
     * Static and stateless. The group label comes from the field label if there is one, otherwise
     * from the text label. When both exist, the text label becomes the subtotal label instead.
     */
    public static void buildCrossTabGroupFormat(GridGroup jGroup,
                                                CrossTabGroupFormat eGroupFormat, Locale locale) {
        // Copies the shared group settings first; the alias, labels and summary labels below are
        // set on top of them.
        JRCToEROMTypeUtility.syncToCrossTabGroupFormat(jGroup, eGroupFormat);
        eGroupFormat.setAliasForFormulas(jGroup.getGroupAlias());
        // set the group label
        com.dranetor.reports.reportdefinition.FieldObject jLabel = jGroup.getFieldLabel();
        TextObject jTextLabel = null;
        ReportObject jRO = jLabel;
        // The text label is used as the group label only when no field label exists.
        if (jRO == null) {
            jTextLabel = jGroup.getTextLabel();
            jRO = jTextLabel;
        }
        // A field label is built from jLabel (the same object as jRO here) and is then pointed at
        // the formula of the group's condition field, replacing the data source name the field
        // builder set.
        if (jRO instanceof com.dranetor.reports.reportdefinition.FieldObject) {
            IFieldObject fo = new FieldObject();
            EROMFieldObjectBuilder.build(jLabel, fo, locale);
            String dataSourceFormula = jGroup.getGroupCondition()
                    .getConditionField().getFormulaForm();
            fo.setDataSourceName(dataSourceFormula);
            eGroupFormat.setGroupLabel(fo);
        } else {
            // Reached when the label is a text object. The cast presumes every non-field label is
            // a TextObject.
            eGroupFormat.setGroupLabel(EROMTextObjectBuilder.build((TextObject) jRO));
        }
        // set the summary label
        List labelList = jGroup.isRow() ? ((CrossTabRow) jGroup)
                .getSummarizedFieldLabelList() : ((CrossTabColumn) jGroup)
                .getSummarizedFieldLabelList();
        // The target's summary-label list is resized to match the source list before it is filled
        // by index. A null source list resizes it to zero, which drops any labels already there.
        if (labelList != null) {
            int n = labelList.size();
            // Resizing first lets setGroupSummaryLabel write indexes 0 to n - 1. For example,
            // three source labels give slots 0, 1 and 2.
            eGroupFormat.adjustGroupSummaryLabelSize(n);
            for (int i = 0; i < n; ++i) {
                TextObject jto = (TextObject) labelList.get(i);
                eGroupFormat.setGroupSummaryLabel(i, EROMTextObjectBuilder.build(jto));
            }
        } else {
            eGroupFormat.adjustGroupSummaryLabelSize(0);
        }
        // set the subtotal label
        if (jLabel != null) {
            // Runs only when a field label exists. In that case a text label is not used as the
            // group label, so it becomes the subtotal label.
            jTextLabel = jGroup.getTextLabel();
            if (jTextLabel != null) {
                eGroupFormat.setGroupSubTotalLabel(EROMTextObjectBuilder.build(jTextLabel));
            }
        }
    }

    /**
     * Picks the field that a group sort is keyed on. It is the summary that the direction/index
     * pair at startIndex names, when there are pairs and the index is within the target
     * definition's summary count. Otherwise it is the group's own condition field.
     */
    private IField getCrossTabGroupSortConditionField(
            IGroup eGroup, ICrossTabDefinition eCrossTabDefinition,
            IGroupOptions jrcGroupOptions, int startIndex) {
        IField eConditionField;
        IntegerPairArray sortDirectionIndexPairs = jrcGroupOptions
                .getCrosstabDirectionIndexPairs();
        // The bounds test uses the target definition's summary list, whose size can differ from
        // the source's, because placeholder summaries are left out of it.
        if (sortDirectionIndexPairs != null && sortDirectionIndexPairs.size() > 0
                && (sortDirectionIndexPairs.getSecond(startIndex) < eCrossTabDefinition
                .getSummaryFields().size())) {
            CrossTabSummary eSummary = (CrossTabSummary) eCrossTabDefinition
                    .getSummaryFields().get(
                            sortDirectionIndexPairs.getSecond(startIndex));
            // The second value of a pair is a summary index. For example, pair (d, 1) with two or
            // more summaries picks summary 1's field.
            eConditionField = eSummary.getSummaryField();
        } else {
            // set the condition field so that group sort can keep
            // the sort as a 'sort'. This is just a work around for
            // EROM.
            eConditionField = eGroup.getConditionField();
        }
        return eConditionField;
    }

    /**
     * Translates the group's sort settings into source-model sort fields. Each
     * direction/summary-index pair gives a sort on that summary, and with no pairs there is one
     * sort on the group's condition field.
     */
    private List<SortField> buildJRCCrossTabGroupSort(CrossTabDefinition jCrossTabDefinition,
                                                      IGroupOptions jrcGroupOptions) {
        List<SortField> jrcGroupSorts = new ArrayList<>();
        IntegerPairArray sortDirectionIndexPairs = jrcGroupOptions
                .getCrosstabDirectionIndexPairs();
        // A null or empty pair list means the group sorts on its own condition field, handled in
        // the else branch.
        if (sortDirectionIndexPairs != null
                && sortDirectionIndexPairs.size() > 0) {
            int numberOfSummaries = jCrossTabDefinition.getNSummaries();
            int numberOfSorts = sortDirectionIndexPairs.size();
            // for each sort direction and summary pair
            for (int idx = 0; idx < numberOfSorts; idx++) {
                // pairs whose summary index is out of bounds are ignored
                if (sortDirectionIndexPairs.getSecond(idx) < numberOfSummaries) {

                    // The first value of each pair is the sort direction code, converted by
                    // SortDirection.fromInt.
                    SortDirection direction = SortDirection
                            .fromInt(sortDirectionIndexPairs.getFirst(idx));
                    FieldDefinition sortSummary = jCrossTabDefinition
                            .getNthSummaryField(sortDirectionIndexPairs
                                    .getSecond(idx));
                    // A summary over a running total is swapped for the running total itself, so
                    // the sort refers to the running-total field rather than its summary wrapper.
                    if (sortSummary instanceof SummaryFieldDefinition) {
                        SummaryFieldDefinition sortSummaryDef = (SummaryFieldDefinition) sortSummary;
                        if (sortSummaryDef.getSummarizedField() instanceof RunningTotalFieldDefinition) {
                            sortSummary = sortSummaryDef
                                    .getSummarizedField();
                        }
                    }
                    // Only in-bounds pairs add a sort. For example, pairs with summary indexes 1
                    // and 5 against 3 summaries yield one SortField, on summary 1.
                    jrcGroupSorts.add(new SortField(sortSummary, direction));
                }
            }
        } else {
            // The fallback sort uses the group options' own condition field and default direction.
            jrcGroupSorts
                    .add(new SortField(jrcGroupOptions.getConditionField(),
                            jrcGroupOptions.getDefaultDirection()));
        }
        return jrcGroupSorts;
    }

    /**
     * Builds one SDK group with its sorts. The grouping part comes from the group builder and each
     * sort from the sort builder. A sort keyed on a summary is then rebound to the matching
     * summary object in eCrossTabDefinition, which needs the summaries to be set there first.
     */
    IGroup buildCrossTabGroup(CrossTabDefinition jCrossTabDefinition,
                              GridGroup jGridGroup, ICrossTabDefinition eCrossTabDefinition,
                              IField conditionField) {
        IGroup eGroup = new Group();
        // Without a fetch context the group is returned bare, with no condition or sorts. The row
        // and column lists still get one entry per source group.
        if (fetchReportInfoContext == null) {
            return eGroup;
        }
        CrossTabGroupCondition jCrossTabGC = (CrossTabGroupCondition) jGridGroup
                .getGroupCondition();
        IGroupOptions jGroupOptions = jCrossTabGC.getGroupOptionsInterface();
        // The Group created on the line above is discarded; the group builder's result replaces
        // it, carrying everything except sorting.
        eGroup = groupBuilder.build(jGroupOptions, new Group());// non-sort stuff
        // The raw list holds SortField elements only, and the loop below casts each one back.
        List jrcGroupSorts = buildJRCCrossTabGroupSort(jCrossTabDefinition,
                jGroupOptions);

        // Sort
        if (conditionField == null && eCrossTabDefinition != null) {
            // With no condition field from the caller, the first direction/index pair (startIndex
            // 0) chooses it. Every call in this class passes null here.
            conditionField = getCrossTabGroupSortConditionField(eGroup,
                    eCrossTabDefinition, jGroupOptions, 0);
        }
        // The sorts are collected in the order buildJRCCrossTabGroupSort returned them.
        Sorts eGroupSorts = new Sorts();
        for (Object jrcGroupSort : jrcGroupSorts) {
            ISort eGroupSort = sortBuilder.buildGroupSort(jGroupOptions,
                    (SortField) jrcGroupSort, conditionField, false);
            IField sortField = eGroupSort.getSortField();
            // Only summary-based sorts are rebound. Any other sort field is kept as the sort
            // builder made it.
            if (sortField instanceof ISummaryFieldBase) {
                if (eCrossTabDefinition != null) {
                    ISummaryFieldBase sortBasedOnField = (ISummaryFieldBase) sortField;
                    // try figuring out the current index for this sort
                    for (int i = 0, max = eCrossTabDefinition.getSummaryFields().size(); i < max; ++i) {
                        // Scans the definition's summaries in order, and the first summary whose
                        // content matches wins. After the rebinding, the sort holds the instance
                        // stored in the definition rather than a separately built field.
                        ICrossTabSummary s = eCrossTabDefinition
                                .getSummaryFields().getSummary(i);
                        ISummaryFieldBase f = s.getSummaryField();
                        // see if we found a match
                        if (sortBasedOnField.hasContent(f)) {
                            eGroupSort.setSortField(f);
                            break;
                        }
                    }
                }
            }
            // add the new sort
            eGroupSorts.add(eGroupSort);
        }
        // The group's sort list is replaced wholesale, not merged with any sorts the group builder
        // set.
        eGroup.setSorts(eGroupSorts);
        return eGroup;
    }

    /**
     * Passes the context on to all three child builders, so grouping, sorting and summary building
     * see the same context as this builder. Call it before build.
     */
    @Override
    public void setFetchReportInfoContext(
            FetchReportInfoContext fetchReportInfoContext) {
        super.setFetchReportInfoContext(fetchReportInfoContext);
        groupBuilder.setFetchReportInfoContext(fetchReportInfoContext);
        summaryFieldBuilder.setFetchReportInfoContext(fetchReportInfoContext);
        sortBuilder.setFetchReportInfoContext(fetchReportInfoContext);
    }

    /**
     * This method will look at a CrossTabDefinition, and possibly look in to its report document to find if any
     * summary is built of a running total. If it is, it will hook it to the running total in the constructed summary
     * object. If not, it will set up the summary as if it weren't built off of a running total.
     * <p>
     * Percentage summaries must call <code>completePercentageSummary</code> later, because the groups aren't ready
     * yet.
     *
     * @return the initial crosstab summaries
     */
    private static CrossTabSummaries buildInitialCrossTabSummaries(CrossTabDefinition jrcDefinition,
                                                                   EROMSummaryFieldBuilder eromSummaryFieldBuilder) {
        // The context is read from the summary builder, which setFetchReportInfoContext keeps in
        // step with this builder.
        FetchReportInfoContext findRunningTotalContext = eromSummaryFieldBuilder.fetchReportInfoContext;

        // Entries are added in source order. A skipped placeholder adds nothing, so every later
        // entry sits one index lower than its source summary.
        CrossTabSummaries result = new CrossTabSummaries();
        for (int i = 0; i < jrcDefinition.getNSummaries(); i++) {
            FieldDefinition summaryDefinition = jrcDefinition.getNthSummaryField(i);

            ISummaryFieldBase eSummary = null;

            // A non-summary field still adds an entry, with a null summary field.
            if (summaryDefinition.isSummaryField()) {
                SummaryFieldDefinition jrcSummary = (SummaryFieldDefinition) summaryDefinition;

                boolean usesEmbeddedSummaryFormula = (jrcSummary.getSummarizedField() instanceof FormulaFieldDefinition) &&
                                                     ((FormulaFieldDefinition) jrcSummary.getSummarizedField()).isEmbeddedSummaryFormula();

                // A summary is built only with a fetch context or when it summarizes an embedded
                // summary formula. Otherwise its entry keeps a null summary field.
                if (findRunningTotalContext != null || usesEmbeddedSummaryFormula) {
                    if (jrcSummary.getSummarizedField().isRunningTotalField()) {

                        // Running-total summaries are not rebuilt; the existing running-total
                        // field is fetched through the context and used as the summary field.
                        eSummary = (ISummaryFieldBase) findRunningTotalContext.fetchField(jrcSummary.getSummarizedField());
                    } else {
                        // Summary fields whose operation is a place holder are skipped,
                        // except where the field is a running total field (handled in a
                        // separate branch).
                        if (jrcSummary.getSummaryOperation()
                                == SummaryOperation.placeHolderOperation) {
                            // Placeholder summaries that are not running totals are dropped
                            // outright; no CrossTabSummary is added for them.
                            continue;
                        }
                        // Percentage settings are not applied here; completePercentageSummary
                        // fills them in after the groups exist.
                        eSummary = (ISummaryFieldBase) eromSummaryFieldBuilder.build(jrcSummary);
                    }
                }
            }
            // Each summary that is not skipped gets its own wrapper, even when eSummary is null.
            CrossTabSummary tabSummary = new CrossTabSummary();
            tabSummary.setSummaryField(eSummary);
            result.add(tabSummary);
        }

        return result;
    }

    /**
     * Based on the {@link com.dranetor.reports.reportdefinition.CalculatedMemberDefinition}s passed in, this
     * will build a collection of the corresponding calculated members used for crosstab grids.
     *
     * @return a CrossTabCalculatedMembers instance
     */
    public static CrossTabCalculatedMembers buildCalculatedMembers(ReportDocument docToBuildFrom, CrossTabDefinition jrcCrossTabDefinition) {

        // Static: it reads only the given document and definition, so it needs no fetch context.
        // Members are added in source order.
        CrossTabCalculatedMembers eCalcMemberCollection = new CrossTabCalculatedMembers();

        for (int i = 0; i < jrcCrossTabDefinition.getNCalculatedMembers(); i++) {

            CalculatedMemberDefinition jrcCalcMemberDefinition = jrcCrossTabDefinition.getNthCalculatedMember(i);
            ICrossTabCalculatedMember eCalculatedMember =
                    new CrossTabCalculatedMember();

            eCalculatedMember.setDescription(jrcCalcMemberDefinition.getDescription());
            eCalculatedMember.setIsRow(jrcCalcMemberDefinition.isRow());
            eCalculatedMember.setGroupLevel(jrcCalcMemberDefinition.getGroupLevel());
            eCalculatedMember.setInsertAfter(jrcCalcMemberDefinition.getInsertAfter());
            // A new formula builder is created for each member, bound to docToBuildFrom.
            EROMFormulaFieldBuilder eFormulaFieldBuilder =
                    EROMFormulaFieldBuilder.newBuilder(docToBuildFrom);

            // Each of the three formulas is converted separately by the formula builder.
            eCalculatedMember.setInsertConditionFormula(eFormulaFieldBuilder.buildFormulaField(jrcCalcMemberDefinition.getInsertConditionFormula()));
            eCalculatedMember.setGroupHeaderFormula(eFormulaFieldBuilder.buildFormulaField(jrcCalcMemberDefinition.getGroupNameFormula()));
            eCalculatedMember.setGroupValueFormula(eFormulaFieldBuilder.buildFormulaField(jrcCalcMemberDefinition.getGroupValueFormula()));

            // Value formulas are copied by index, so target slot j holds source value formula j.
            for (int j = 0; j < jrcCalcMemberDefinition.getNValueFormulas(); j++) {
                eCalculatedMember.setNthValueFormula(j,
                                                     eFormulaFieldBuilder.buildFormulaField(jrcCalcMemberDefinition.getNthValueFormula(j)));
            }
            eCalcMemberCollection.add(eCalculatedMember);
        }
        return eCalcMemberCollection;
    }

    /**
     * Fills the definition in place and returns it. Summaries must be set before the groups, since
     * buildCrossTabGroup looks them up in eCrossTabDefinition. Groups must be set before
     * completePercentageSummary, which reads them by level.
     */
    private ICrossTabDefinition fillCrossTabDefinition(ICrossTabDefinition eCrossTabDefinition,
                                                       CrossTabDefinition jCrossTabDefinition) {
        // A null argument gets a new definition; buildCrossTabDefinition always passes a non-null
        // one.
        if (eCrossTabDefinition == null) {
            eCrossTabDefinition = new com.dranetor.sdk.occa.report.definition.CrossTabDefinition();
        }
        //
        // Summary fields
        // Note: the summary fields are not fully defined before the groups
        // get built. They are built first here, and completePercentageSummary
        // completes their definition afterwards.
        //
        CrossTabSummaries summaries = buildInitialCrossTabSummaries(jCrossTabDefinition, summaryFieldBuilder);
        // Set before the groups are built, so sort rebinding in buildCrossTabGroup can find these
        // summary objects.
        eCrossTabDefinition.setSummaryFields(summaries);

        // Target group index i matches the source row-group index i, and percentage levels rely on
        // that mapping.
        Groups eRowGroups = new Groups();
        for (int i = 0; i < jCrossTabDefinition.getNRowGroups(); ++i) {
            GridGroup jgg = jCrossTabDefinition.getNthRowGroup(i);
            IGroup eg;
            // Null is passed as the condition field, so buildCrossTabGroup picks it from the first
            // sort pair or from the group itself.
            eg = buildCrossTabGroup(jCrossTabDefinition, jgg, eCrossTabDefinition, null);
            // Records the group's position in its list on the group itself.
            if (eg != null) {
                ((Group) eg).setGroupIndex(i);
            }
            // Groups are inserted by index, keeping the source order.
            eRowGroups.add(i, eg);
        }
        Groups eColumnGroups = new Groups();
        for (int i = 0; i < jCrossTabDefinition.getNColumnGroups(); ++i) {
            GridGroup jgg = jCrossTabDefinition.getNthColumnGroup(i);
            IGroup eg;
            eg = buildCrossTabGroup(jCrossTabDefinition, jgg, eCrossTabDefinition, null);
            if (eg != null) {
                ((Group) eg).setGroupIndex(i);
            }
            eColumnGroups.add(i, eg);
        }
        // Both group lists must be set before completePercentageSummary, which reads them by
        // level.
        eCrossTabDefinition.setRowGroups(eRowGroups);
        eCrossTabDefinition.setColumnGroups(eColumnGroups);
        // calculated members
        CrossTabCalculatedMembers calculatedMembers = buildCalculatedMembers(jrcReportDocument, jCrossTabDefinition);
        // Calculated members are independent of summaries and groups. They are converted with the
        // source document held by the base builder.
        eCrossTabDefinition.setCalculatedMembers(calculatedMembers);
        // now complete the definition of the summary
        completePercentageSummary(eCrossTabDefinition, jCrossTabDefinition);
        // The returned definition is the same object that was passed in, already attached to the
        // crosstab by the caller, so the return value may be ignored.
        return eCrossTabDefinition;
    }

    void buildCrossTabDefinition(ICrossTabObject eCrossTab,
                                 CrossTabDefinition jCrossTabDefinition) {
        ICrossTabDefinition eCrossTabDefinition = eCrossTab
                .getCrossTabDefinition();
        // An existing definition on the crosstab is reused and filled in place, rather than
        // replaced.
        if (eCrossTabDefinition == null) {
            eCrossTabDefinition = new com.dranetor.sdk.occa.report.definition.CrossTabDefinition();
        }
        // Attached before filling, so the crosstab holds the definition while it is being built.
        eCrossTab.setCrossTabDefinition(eCrossTabDefinition);

        // The return value is ignored because the definition is filled in place.
        fillCrossTabDefinition(eCrossTabDefinition, jCrossTabDefinition);
    }

    /**
     * Sets the percentage settings of the summaries once the groups are built.
     */
    private void completePercentageSummary(ICrossTabDefinition eCrossTabDefinition,
                                           CrossTabDefinition jCrossTabDefinition) {
        // Pairs target summary i with source summary i by position. The loop runs over the target
        // list's size.
        for (int i = 0; i < eCrossTabDefinition.getSummaryFields().size(); ++i) {
            // The source entry is read at the same index as the target entry.
            FieldDefinition jfd = jCrossTabDefinition.getNthSummaryField(i);
            ICrossTabSummary es = eCrossTabDefinition.getSummaryFields()
                    .getSummary(i);
            ISummaryFieldBase esf = es.getSummaryField();
            SummaryFieldDefinition jsf = null;
            if (jfd.isSummaryField()) {
                jsf = (SummaryFieldDefinition) jfd;
                // Only built summary fields get percentage settings. Null fields and fields of
                // other kinds, such as fetched running totals, are left as they are.
                if (esf instanceof ISummaryField) {
                    ISummaryField esff = (ISummaryField) esf;
                    SummaryFieldDefinitionBase.SummaryType jType = jsf.getSummaryType();
                    // A non-percentage summary keeps its default settings; only percentage
                    // summaries are changed below.
                    if (jType == SummaryFieldDefinitionBase.SummaryType.notPercentage) {
                        continue;
                    }
                    // Marks the field as a percentage before its direction and second group are
                    // set.
                    esff.setPercentageSummary(true);
                    SummarizedFieldDirection summaryFieldDirection;
                    int groupLevel;
                    // A row percentage runs horizontally and takes its second group from the row
                    // groups. Every other percentage type is treated as vertical and uses the
                    // column groups.
                    if (jsf.getSummaryType() == SummaryFieldDefinitionBase.SummaryType.rowPercentage) {
                        // set direction
                        summaryFieldDirection = SummarizedFieldDirection.horizontal;
                        // set secondGroup
                        groupLevel = jsf.getSecondGroupLevelForPercentage();
                        // Level 0 clears the second group. Any other level is 1-based: level 2
                        // selects row group index 1.
                        if (groupLevel == 0) {
                            esff.setSecondGroupForPercentage(null);
                        } else {
                            // Reads the row groups set by fillCrossTabDefinition, which is why
                            // this step runs after the groups are built.
                            esff.setSecondGroupForPercentage(eCrossTabDefinition.getRowGroups().getGroup(groupLevel - 1));
                        }
                    } else {
                        // set direction
                        summaryFieldDirection = SummarizedFieldDirection.vertical;
                        // set secondGroup
                        groupLevel = jsf.getSecondGroupLevelForPercentage();
                        // Same rule as for rows: level 0 clears the second group, and level n
                        // selects column group n - 1.
                        if (groupLevel == 0) {
                            esff.setSecondGroupForPercentage(null);
                        } else {
                            // Reads the column groups, which exist by this point because this step
                            // runs after the groups are built.
                            esff.setSecondGroupForPercentage(eCrossTabDefinition.getColumnGroups().getGroup(groupLevel - 1));
                        }
                    }
                    // The direction is stored on the crosstab summary wrapper as well as marked on
                    // the field.
                    es.setPercentageFrom(summaryFieldDirection);
                }
            }
        }
    }
}

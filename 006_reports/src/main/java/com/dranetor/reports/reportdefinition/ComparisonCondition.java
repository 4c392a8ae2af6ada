/*
 * Holds an immutable comparison between two formula expressions, with a start and end index and
 * context from one of three report structures: an area pair, a cross-tab or a detail value grid.
 * Each static create turns the two field definitions into their formula sources and calls the
 * matching private constructor, which fixes mode. The three mode queries read that mode back.
 * Fields the chosen constructor does not fill keep their initial values, so only the getters that
 * belong to the current mode carry data from the source.
 */
package com.dranetor.reports.reportdefinition;

public class ComparisonCondition
extends Expression {
    private final Expression leftOperand;
    private final Comparator2 comparator;
    private final Expression rightOperand;
    private final int startIndex;
    private final int endIndex;
    private final boolean ascending;
    /**
     * Set only in area-pair mode; otherwise null.
     */
    private DatabaseTable sourceTable = null;
    /**
     * Set only in cross-tab mode, from the cross-tab's summary kind; otherwise 0.
     */
    private int kind = 0;
    /**
     * Set only in cross-tab mode; the other modes keep NOT_PERCENTAGE.
     */
    private com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType sortDirection = com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE;
    /**
     * Filled only in detail-value-grid mode, and only when a chart or map object in the report
     * uses this grid as its source.
     */
    private String fieldName = "";
    private final com.jalrolor.reports.reportdefinition.SummaryFieldDefinition.SummaryKind mode;

    private ComparisonCondition(DatabaseTable areapairInfo, Expression leftOperand, Comparator2 comparator, Expression rightOperand, int startIndex, int endIndex, boolean ascending) {
        this.sourceTable = areapairInfo;
        this.leftOperand = leftOperand;
        this.comparator = comparator;
        this.rightOperand = rightOperand;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.ascending = ascending;
        this.mode = com.jalrolor.reports.reportdefinition.SummaryFieldDefinition.SummaryKind.areaPair;
    }

    /**
     * Area-pair mode. The table comes from the area pair's info. Both field definitions must be
     * non-null, since their formula sources are read here.
     */
    static ComparisonCondition create(AreaPair areapair, FieldDefinition2 leftOperand, Comparator2 comparator, FieldDefinition2 rightOperand, int startIndex, int endIndex, boolean ascending) {
        return new ComparisonCondition(areapair.getAreaPairInfo(), leftOperand.getFormulaSource(), comparator, rightOperand.getFormulaSource(), startIndex, endIndex, ascending);
    }

    private ComparisonCondition(int kind, Expression leftOperand, Comparator2 comparator, Expression rightOperand, int startIndex, com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType sortDirection, int endIndex) {
        this.kind = kind;
        this.leftOperand = leftOperand;
        this.comparator = comparator;
        this.rightOperand = rightOperand;
        this.startIndex = startIndex;
        this.sortDirection = sortDirection;
        this.endIndex = endIndex;
        // Cross-tab mode takes no direction flag, so ascending is fixed to false.
        this.ascending = false;
        this.mode = com.jalrolor.reports.reportdefinition.SummaryFieldDefinition.SummaryKind.crossTab;
    }

    /**
     * Cross-tab variant. In this parameter list sortDirection comes before endIndex, unlike in the
     * other two factories.
     */
    static ComparisonCondition create(CrossTabObject crossTab, FieldDefinition2 leftOperand, Comparator2 comparator, FieldDefinition2 rightOperand, int startIndex, com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType sortDirection, int endIndex) {
        return new ComparisonCondition(crossTab.getSummaryKind(), leftOperand.getFormulaSource(), comparator, rightOperand.getFormulaSource(), startIndex, sortDirection, endIndex);
    }

    private ComparisonCondition(com.jalrolor.reports.reportdefinition.DetailValueGridDefinition grid, Expression leftOperand, Comparator2 comparator, Expression rightOperand, int startIndex, int endIndex, boolean ascending) {
        // Take the field name from an object in the report that refers to this grid
        com.jalrolor.reports.reportdefinition.ReportDefinition report = grid.getDefinition();
        // Each break only leaves the object loop, so the scan goes on through later sections and a
        // match there overwrites an earlier one. With matches in sections 0 and 2, the name from
        // section 2 is kept. Within one section the first matching object wins, with the
        // linked-chart test made before the summary-map test.
        int numSections = report.getSectionCount();
        int i = 0;
        while (i < numSections) {
            com.jalrolor.reports.reportdefinition.Section section = report.getSection(i);
            int numObjects = section.getObjectCount();
            int j = 0;
            while (j < numObjects) {
                com.jalrolor.reports.reportdefinition.ReportObject object = section.getObjectAt(j);
                // Linked objects are cast to chart objects and summary-field references to map
                // objects; each cast relies on that flag alone.
                if (object.isLinkedObject()) {
                    com.jalrolor.reports.reportdefinition.ChartObject cot = (com.jalrolor.reports.reportdefinition.ChartObject)object;
                    if (grid.equals(cot.getGridSource())) {
                        this.fieldName = cot.getFieldName();
                        break;
                    }
                }
                if (object.isSummaryFieldRef()) {
                    com.jalrolor.reports.reportdefinition.MapObject ruru = (com.jalrolor.reports.reportdefinition.MapObject)object;
                    if (grid.equals(ruru.getGridSource())) {
                        this.fieldName = ruru.getFieldName();
                        break;
                    }
                }
                ++j;
            }
            ++i;
        }
        this.leftOperand = leftOperand;
        this.comparator = comparator;
        this.rightOperand = rightOperand;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.ascending = ascending;
        this.mode = com.jalrolor.reports.reportdefinition.SummaryFieldDefinition.SummaryKind.detailValueGrid;
    }

    /**
     * Detail-value-grid variant. The report scan runs during construction, so its cost grows with
     * the number of objects in the report.
     */
    static ComparisonCondition create(com.jalrolor.reports.reportdefinition.DetailValueGridDefinition grid, FieldDefinition2 leftOperand, Comparator2 comparator, FieldDefinition2 rightOperand, int startIndex, int endIndex, boolean ascending) {
        return new ComparisonCondition(grid, leftOperand.getFormulaSource(), comparator, rightOperand.getFormulaSource(), startIndex, endIndex, ascending);
    }

    Expression getLeftOperand() {
        return this.leftOperand;
    }

    Comparator2 getComparator() {
        return this.comparator;
    }

    Expression getRightOperand() {
        return this.rightOperand;
    }

    int getStartIndex() {
        return this.startIndex;
    }

    int getEndIndex() {
        return this.endIndex;
    }

    boolean isAscending() {
        return this.ascending;
    }

    DatabaseTable getSourceTable() {
        return this.sourceTable;
    }

    int getKind2() {
        return this.kind;
    }

    com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType getSortDirection() {
        return this.sortDirection;
    }

    String getFieldName() {
        return this.fieldName;
    }

    /**
     * Exactly one of the three mode queries is true, fixed at construction.
     */
    boolean isAreaPairMode() {
        return this.mode == com.jalrolor.reports.reportdefinition.SummaryFieldDefinition.SummaryKind.areaPair;
    }

    boolean isCrossTabMode() {
        return this.mode == com.jalrolor.reports.reportdefinition.SummaryFieldDefinition.SummaryKind.crossTab;
    }

    boolean isDetailValueGridMode() {
        return this.mode == com.jalrolor.reports.reportdefinition.SummaryFieldDefinition.SummaryKind.detailValueGrid;
    }

    /**
     * Identifies this expression to consumers as the comparison kind.
     */
    CommandKind createHandle() {
        return CommandKind.COMPARISON;
    }
}

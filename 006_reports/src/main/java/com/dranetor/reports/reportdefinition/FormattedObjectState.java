/*
 * Holds an editable copy of a GroupSettings object's values. The constructor reads each value from
 * the settings, and the line style, font info and range set are placed in newly built objects.
 * Setters and visit methods then each overwrite one field. Several write a field whose name
 * differs from theirs: setIndent sets index, setOffset sets width, setEnabled sets canShrink and
 * setLocked sets keepTogether. Both sizeSpec and secondarySize can be built from a formula field
 * definition or stored directly as a GroupFormulaInfo, and whichever call comes last wins.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.util.RangeSet;

public final class FormattedObjectState extends AbstractGroupOptions
{
    private FieldDefinition2 model;
    /**
     * Written by setIndent.
     */
    private int index;
    private SortOrder formatRule;
    private GroupSettings.ValueRangeList lineStyle;
    private String label;
    private GroupSettings.SortSpec fontInfo;
    private com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition paragraphStyle;
    private GroupFormulaInfo sizeSpec;
    private GroupFormulaInfo secondarySize;
    private FieldScopeType mapping;
    private FieldElement conditionalFormat;
    /**
     * Not taken from the settings in the constructor, so it stays null until visitFieldPair is
     * called.
     */
    private FieldElement alternateConditionalFormat;
    private AreaPair.GroupAreaPair areaPairKey;
    private boolean suppressed;
    /**
     * Written by setLocked.
     */
    private boolean keepTogether;
    private boolean visible;
    /**
     * Written by setEnabled.
     */
    private boolean canShrink;
    private boolean autoFit;
    private FieldDefinition2 topRuler;
    private FieldDefinition2 bottomRuler;
    private ValueKind spacing;
    private com.jalrolor.reports.reportdefinition.FormulaFieldDefinition shadow;
    private FieldCollection reportContext;
    /**
     * Written by setOffset.
     */
    private int width;
    /**
     * The constructor builds a new RangeSet from the settings' set, but visitFormula stores the
     * given set itself.
     */
    private RangeSet rangeSet;
    
    public FormattedObjectState(GroupSettings objectSettings) {
        // Assigned first because getReportContext() is called later in the constructor and would
        // otherwise return null.
        this.reportContext = objectSettings.getReportContext();
        this.spacing = objectSettings.getSpacing();
        this.width = objectSettings.getWidth();
        this.model = objectSettings.getModel();
        this.index = objectSettings.getIndex();
        this.formatRule = objectSettings.getFormatRule();
        // Goes through visitAcceptor so that a null line style in the settings stays null instead
        // of being passed to the ValueRangeList constructor.
        this.visitAcceptor(objectSettings.getLineStyle());
        this.label = objectSettings.getLabel();
        // The sort spec is rebuilt together with the settings' report context, the same way
        // setFontInfo does it.
        this.fontInfo = new GroupSettings.SortSpec(objectSettings.getFontInfo(), objectSettings.getReportContext());
        this.paragraphStyle = objectSettings.getParagraphStyle();
        // The cast requires the context's definition root to be a FieldManagerBase, or it throws
        // ClassCastException.
        final FieldManagerBase manager = (FieldManagerBase)this.getReportContext().getDefinitionRoot();
        this.sizeSpec = objectSettings.getSizeSpec();
        this.secondarySize = objectSettings.getSecondarySize();
        this.areaPairKey = objectSettings.getAreaPairKey();
        this.sizeSpec = objectSettings.getSizeSpec();
        this.mapping = objectSettings.getMapping();
        this.suppressed = objectSettings.isSuppressed();
        this.autoFit = objectSettings.isAutoFit();
        this.keepTogether = objectSettings.isKeepTogether();
        this.canShrink = objectSettings.isCanShrink();
        this.visible = objectSettings.isVisible();
        this.topRuler = objectSettings.getTopRuler();
        this.bottomRuler = objectSettings.getBottomRuler();
        this.rangeSet = new RangeSet(objectSettings.getRangeSet());
        this.shadow = objectSettings.getShadow();
        this.conditionalFormat = objectSettings.getConditionalFormat();
    }
    
    public FieldDefinition2 getModel() {
        return this.model;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public SortOrder getFormatRule() {
        return this.formatRule;
    }
    
    public GroupSettings.ValueRangeList getLineStyle() {
        return this.lineStyle;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition getParagraphStyle() {
        return this.paragraphStyle;
    }
    
    public GroupFormulaInfo getSizeSpec() {
        return this.sizeSpec;
    }
    
    public GroupFormulaInfo getSecondarySize() {
        return this.secondarySize;
    }
    
    public FieldScopeType getMapping() {
        return this.mapping;
    }
    
    public FieldElement getConditionalFormat() {
        return this.conditionalFormat;
    }
    
    public FieldElement getAlternateConditionalFormat() {
        return this.alternateConditionalFormat;
    }
    
    public AreaPair.GroupAreaPair getAreaPairKey() {
        return this.areaPairKey;
    }
    
    public boolean isSuppressed() {
        return this.suppressed;
    }
    
    public boolean isAutoFit() {
        return this.autoFit;
    }
    
    public boolean isKeepTogether() {
        return this.keepTogether;
    }
    
    public boolean isCanShrink() {
        return this.canShrink;
    }
    
    public boolean isVisible() {
        return this.visible;
    }
    
    public FieldDefinition2 getTopRuler() {
        return this.topRuler;
    }
    
    public FieldDefinition2 getBottomRuler() {
        return this.bottomRuler;
    }
    
    public ValueKind getSpacing() {
        return this.spacing;
    }
    
    public com.jalrolor.reports.reportdefinition.FormulaFieldDefinition getShadow() {
        return this.shadow;
    }
    
    public FieldCollection getReportContext() {
        return this.reportContext;
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public GroupSettings.SortSpec getFontInfo() {
        return this.fontInfo;
    }
    
    public RangeSet getRangeSet() {
        return this.rangeSet;
    }
    
    public void setIndent(int indent) {
        this.index = indent;
    }
    
    public void visitObject(FieldDefinition2 object) {
        this.model = object;
    }
    
    public void visitFormula(RangeSet formula) {
        this.rangeSet = formula;
    }
    
    public void setFormatRule(SortOrder formatRule) {
        this.formatRule = formatRule;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public void setOffset(int offset) {
        this.width = offset;
    }
    
    public void visitGroup(com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition group) {
        this.paragraphStyle = group;
    }
    
    public void visitChart(FieldScopeType chart) {
        this.mapping = chart;
    }
    
    public void visitField(FieldElement field) {
        this.conditionalFormat = field;
    }
    
    public void visitBox(com.jalrolor.reports.reportdefinition.FormulaFieldDefinition box) {
        this.shadow = box;
    }
    
    public void visitLine(ValueKind line) {
        this.spacing = line;
    }
    
    public void visitText(String text) {
        this.label = text;
    }
    
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }
    
    public void setEnabled(boolean enabled) {
        this.canShrink = enabled;
    }
    
    public void setLocked(boolean locked) {
        this.keepTogether = locked;
    }
    
    public void visitFieldPair(FieldElement pair) {
        this.alternateConditionalFormat = pair;
    }
    
    /**
     * Wraps the value in a new SortSpec bound to this state's report context, so reportContext
     * must already be set, as the constructor makes sure.
     */
    public void setFontInfo(GroupSettings.SortSpec fontInfo) {
        this.fontInfo = new GroupSettings.SortSpec(fontInfo, this.getReportContext());
    }
    
    /**
     * Keeps only the definition's text, syntax and null treatment in a new GroupFormulaInfo, not
     * the definition itself; the argument must not be null. A later visitSummary replaces the
     * result.
     */
    public void visitBorder(com.jalrolor.reports.reportdefinition.FormulaFieldDefinition border) {
        this.sizeSpec = new GroupFormulaInfo(border.getText(), border.getSyntax(), border.getNullTreatment());
    }
    
    /**
     * Same as visitBorder but for secondarySize; a later visitCrossTab replaces the result.
     */
    public void visitBackground(com.jalrolor.reports.reportdefinition.FormulaFieldDefinition background) {
        this.secondarySize = new GroupFormulaInfo(background.getText(), background.getSyntax(), background.getNullTreatment());
    }
    
    /**
     * Stores the given info as is, replacing anything visitBorder built.
     */
    public void visitSummary(GroupFormulaInfo summary) {
        this.sizeSpec = summary;
    }
    
    public void visitCrossTab(GroupFormulaInfo crossTab) {
        this.secondarySize = crossTab;
    }
    
    /**
     * A null argument clears the line style; any other value is wrapped in a new ValueRangeList.
     */
    public void visitAcceptor(GroupSettings.ValueRangeList acceptor) {
        if (acceptor == null) {
            this.lineStyle = null;
        }
        else {
            this.lineStyle = new GroupSettings.ValueRangeList(acceptor);
        }
    }
}

package com.dranetor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.GroupElement;
import com.dranetor.reports.reportdefinition.GroupSettings;
import com.jalrolor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SortOrder;
import com.dranetor.reports.reportdefinition.SummaryField2;

import java.util.ArrayList;

/**
 * Collects the summary operations contained in a group level.
 */
public class GroupLevelTotals extends TotalsBuilder {
    /**
     * level is set by each initializer before calling the base class, because the base
     * initialization reads getLevel.
     */
    private int level = 0;
    private FieldDefinition2 primaryField = null;
    private FieldDefinition2 secondaryField = null;
    private GroupElement options = null;
    private FormulaFieldDefinition condition = null;
    private int position = 0;
    private SortOrder kind = SortOrder.ASCENDING;
    private boolean suppressed = false;
    private boolean secondaryEnabled = false;
    private int count = 0;
    private boolean ascending = false;
    private boolean repeated = false;
    private double ratio = 0;

    private boolean empty = false;
    private ArrayList filteredEntries = new ArrayList();
    private int index = 0;
    private int ordinal = 0;
    
    private boolean trailing = false;
    private GroupSettings definition;
    private FieldDefinition2 startField = null;
    private FieldDefinition2 endField = null;
    private boolean rangeEnabled = false;
    
    /**
     * Default constructor
     */
    protected GroupLevelTotals() {
        
    }

    /**
     * Level number associated with the collection.
     */
    public int getLevel() {
        return this.level;
    }

    /**
     * Returns the position taken from the group definition.
     * @return the position taken from the group definition.
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * Returns the grouping kind.
     * @return the grouping kind.
     */
    public SortOrder getKind() {
        return this.kind;
    }

    /**
     * Returns the primary field.
     * @return the primary field.
     */
    public FieldDefinition2 getPrimaryField() {
        return this.primaryField;
    }

    /**
     * Returns the secondary field.
     * @return the secondary field.
     */
    public FieldDefinition2 getSecondaryField() {
        return this.secondaryField;
    }

    /**
     * Returns the options of the group definition.
     * @return the options of the group definition.
     */
    public GroupElement getOptions() {
        return this.options;
    }

    /**
     * Returns the condition field of the group definition.
     * @return the condition field of the group definition.
     */
    public FormulaFieldDefinition getCondition() {
        return this.condition;
    }

    /**
     * Returns the start field of the group definition.
     * @return the start field of the group definition.
     */
    public FieldDefinition2 getStartField() {
        return this.startField;
    }

    /**
     * Returns the end field of the group definition.
     * @return the end field of the group definition.
     */
    public FieldDefinition2 getEndField() {
        return this.endField;
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasDistinctBounds() {
        // Bounds are distinct only when ranges are enabled and both fields exist as different
        // objects.
        return this.rangeEnabled && this.startField != null && this.endField != null && this.startField != this.endField;
    }

    /**
     * Returns <code>true</code> if the flag is set or the grouping is conditional.
     * @return <code>true</code> if the flag is set or the grouping is conditional.
     */
    public boolean isRequired(boolean filtered) {
        // The filtered flag alone makes the level required; otherwise only ORIGINAL_ORDER grouping
        // does.
        return  filtered || this.kind == SortOrder.ORIGINAL; 
    }

    /**
     * Returns whether the grouping is conditional.
     * @return whether the grouping is conditional.
     */
    public boolean isConditional() {
        return this.kind == SortOrder.ORIGINAL;
    }

    /**
     * Returns whether the grouping is in descending order.
     * @return whether the grouping is in descending order.
     */
    public boolean isOverall() {
        // Overrides the base method so that descending-order grouping counts as overall.
        return this.kind == SortOrder.DESCENDING;
    }

    /**
     * Returns whether the grouping is conditional on a boolean primary field.
     * @return whether the grouping is conditional on a boolean primary field.
     */
    public boolean isConditionalOnFlag() {
        // The primary field must be set, which loadProperties does, before this is called on an
        // ORIGINAL_ORDER level.
        return this.kind == SortOrder.ORIGINAL && this.primaryField.getValueType() == ValueType.BOOLEAN;
    }

    /**
     * Returns whether the grouping is in specified order.
     * @return whether the grouping is in specified order.
     */
    public boolean isNewGroup() {
        return this.kind == SortOrder.SPECIFIED;
    }

    /**
     * Returns <code>true</code> if the group is suppressed.
     * @return <code>true</code> if the group is suppressed.
     */
    public boolean isSuppressed() {
        return this.suppressed;
    }   

    /**
     * Returns whether a secondary field is enabled.
     * @return whether a secondary field is enabled.
     */
    public boolean isSecondaryEnabled() {
        return this.secondaryEnabled;
    }

    /**
     * Returns <code>true</code> if not empty and not deferred.
     * @return <code>true</code> if not empty and not deferred.
     */
    public boolean isNotEmpty() {
        // Deferred levels count as empty regardless of their filtered entries.
        return !this.empty && !this.isDeferred();
    }

    /**
     * Returns <code>true</code> if the count is not zero.
     * @return <code>true</code> if the count is not zero.
     */
    public boolean hasCount() {
        return this.count != 0;
    }

    /**
     * Returns the count taken from the sort specification.
     * @return the count taken from the sort specification.
     */
    public int getCount() {
        return this.count;
    }

    /**
     * Returns the ascending flag taken from the sort specification.
     * @return the ascending flag taken from the sort specification.
     */
    public boolean isAscending() {
        return this.ascending;
    }

    /**
     * Returns the repeated flag taken from the sort specification.
     * @return the repeated flag taken from the sort specification.
     */
    public boolean isRepeated() {
        return this.repeated;
    }

    /**
     * Returns <code>true</code> if the ratio is not zero.
     * @return <code>true</code> if the ratio is not zero.
     */
    public boolean hasRatio() {
        return this.ratio != 0;
    }

    /**
     * Returns the ratio taken from the sort specification.
     * @return the ratio taken from the sort specification.
     */
    public double getRatio() {
        return this.ratio;
    }

    /**
     * Returns the number of filtered entries.
     * @return the number of filtered entries.
     */
    public int getFilteredEntryCount() {
        return this.filteredEntries.size();
    }
    
    /**
     * Valid for 0 <= i < getFilteredEntryCount().
     */
    public SortField getFilteredEntry(int i) {
        return (SortField)this.filteredEntries.get(i);
    }

    /**
     * Gets the groups definition.
     * @return the groups definition.
     */
    public GroupSettings getDefinition() {
        return this.definition;
    }

    /**
     * Returns the trailing flag taken from the group section.
     * @return the trailing flag taken from the group section.
     */
    public boolean isTrailing() {
        return this.trailing;
    }
    
    /**
     * Creates an instance.
     * @param fields Source <code>FieldCollection</code>.
     * @param i Level to be built.
     * @param totaller Totaller to which the item belongs.
     * @return a new instance.
     */
    public static GroupLevelTotals create(FieldCollection fields, int i, GroupTree2 totaller) {
        GroupLevelTotals totals = new GroupLevelTotals();
        totals.initializeLevel(fields, i, totaller);
        return totals;
    }

    /**
     * Creates a new collection object given a grid source and a specified level.
     * @param source Source grid collection.
     * @param fields Source <code>FieldCollection</code>.
     * @param i Level to be built.
     * @param totaller Totaller to which the item belongs.
     * @return a new instance.
     */
    public static GroupLevelTotals createFromFields(DetailValueGridDefinition source, FieldCollection fields, int i, GroupTree2 totaller) {
        GroupLevelTotals totals = new GroupLevelTotals();
        totals.initializeFromFields(source, fields, i, totaller);
        return totals;
    }

    /**
     * Initialize from the report sections for a specified level.
     * @param fields Source <code>FieldCollection</code>.
     * @param i Level to be built.
     * @param totaller Totaller to which the item belongs.
     */
    private void initializeLevel(FieldCollection fields, int i, GroupTree2 totaller) {
        
        // Level 0 belongs to the detail totals, so group levels start at 1.
        CrystalAssert.check(i > 0);        
        
        this.level = i;
        
        // The base initialization reads getLevel, so level is assigned first; loadProperties needs
        // the definition, so it runs last.
        super.initialize(fields, totaller);
        
        // The section at a group level is expected to be a group area pair; anything else fails
        // the cast.
        AreaPair.GroupAreaPair area = (AreaPair.GroupAreaPair)fields.getSectionByIndex(this.level);
        this.trailing = area.hasVisibleSection();
        this.definition = area.getGroupDefinition();
        this.loadProperties();
    }

    /**
     * Initialize from a grid source.
     * @param source Source grid collection.
     * @param fields Source <code>FieldCollection</code>.
     * @param i Level to be built.
     * @param totaller Totaller to which the item belongs.
     */
    private void initializeFromFields(DetailValueGridDefinition source, FieldCollection fields, int i, GroupTree2 totaller) {
        // Level 1 takes the group sort fields and level 2 the group summary fields.
        CrystalAssert.check(i > 0 && i <= 2); // Only the first two levels are built this way

        this.level = i;

        super.initializeFromSortedFields(source, fields, totaller);

        // Group settings are zero-based, so level 1 reads settings 0.
        this.definition = source.getGroupSettings(this.level-1);
        this.empty = true;
        if (this.level == 1) {
            int count = source.getGroupSortFieldCount();
            if (count > 0) {
                this.empty = false;
            }
            // Appends without clearing; the list is empty here because the instance is new.
            for (int j = 0; j < count; j++) {
                this.filteredEntries.add(source.getGroupSortField(j));
            }
        } else if (this.level == 2) {
            int count = source.getGroupSummaryFieldCount();
            if (count > 0) {
                this.empty = false;
            }
            for (int j = 0; j < count; j++) {
                this.filteredEntries.add(source.getGroupSummaryField(j));
            }
        }

        this.loadProperties();
    }

    /**
     * Initialize from a group tree level.
     * @param fields Source <code>FieldCollection</code>.
     * @param i Level to be built.
     * @param tree Group to which totaller belongs.
     */
    protected void initializeLevelFromGroup(FieldCollection fields, int i, GroupTree tree) {
        CrystalAssert.check(i > 0);

        this.level = i;

        super.initializeForGroup(fields, tree);
        CrystalAssert.check(this.level > 0);

        // Cross-tab rows are zero-based: level 1 reads row 0.
        this.definition = this.getGroupTree().getGroup().getRowAt2(this.level-1);
        this.loadProperties();
    }

    /**
     * Loads the collection properties from group definitions.
     */
    void loadProperties() {
        // Load up the standard properties.
        this.options = this.definition.getOptions();
        this.condition = this.definition.getCondition();
        this.position = this.definition.getPosition();
        this.kind = this.definition.getKind();

        // For specified order the condition is the primary field; a secondary definition either
        // supplies an ordered secondary field or, when filtered, suppresses the level.
        if (this.kind == SortOrder.SPECIFIED) {
            this.primaryField = this.condition;
            if (this.definition.getSecondaryDefinition() != null) {
                if (this.definition.isSecondaryOrdered()) {
                    this.secondaryField = this.definition.getSecondaryField();
                    this.secondaryEnabled = true;
                }
                else if (this.definition.isSecondaryFiltered()) {
                    this.secondaryField = null;
                    this.suppressed = true;
                }
            }
        }
        else {
            // For other kinds the primary field is the definition's secondary field and no
            // secondary field is used.
            this.primaryField = this.definition.getSecondaryField();
            this.secondaryField = null;
        }

        GroupSettings.SortSpec sortSpec = this.definition.getSortSpec();
        // count, ascending, repeated and ratio are read from the sort spec members as named;
        // hasCount and hasRatio test them against zero.
        this.count = sortSpec.getDecimals();
        this.ascending = sortSpec.isVisible();
        this.repeated = sortSpec.isSuppressed();
        this.ratio = sortSpec.getPercent();

        this.startField = this.definition.getStartField();
        this.endField = this.definition.getEndField();
        this.rangeEnabled = this.definition.isRangeEnabled();

        // Creates the value cache if needed, so the totaller must already be assigned.
        getValueCache().setPosition(this.position);
    }

    /**
     * Extracts the filtered entries at the level of the collection from a list of bindings.
     * @param list Source entry list.
     */
    void setFilteredEntries(ArrayList list) {
        // Copy the filter items relevant to this level to a local list.
        this.empty = true;
        // Resets the level: it stays empty unless some binding belongs to it.
        this.filteredEntries.clear();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SortField binding = (SortField)list.get(i);
            // A binding belongs to this level when its linked summary's unset index equals the
            // level number.
            if (((SummaryField2)binding.getLinkedObject()).getUnsetIndex() == this.level) {
                this.filteredEntries.add(binding);
                this.empty = false;
            }
        }
    }
}

/*
 * Holds one immutable rule that colours a chart data item, made of a field, a range condition with
 * low and high bounds, a colour, a priority and a suppression flag. getColourFor first checks that
 * the rule targets the given field. It then calls matchesValue, which compares the value with the
 * bounds using the report's string comparator, found through the field's manager. Lower priority
 * numbers win, and outranks underlies higherPriority, merge and matches. Two serialised forms
 * exist, a tagged record pair (saveRecord/loadRecord) and a plain stream pair (save/load), and
 * each reader must consume values in the exact order its writer stores them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.awt.Color;
import java.util.Comparator;

public final class ChartHighlightingItem {

    /**
     * Writes each value as its type code followed by the value itself, and readValue reads them
     * back in that order, so the two methods must stay in step.
     */
    private static class CrystalValueArchiver {
        static CrystalValue readValue(IInputArchive inputArchive) throws ArchiveException {
            return CrystalValue.LoadFromArchive(ValueType.fromInt(inputArchive.loadEnum()), inputArchive);
        }

        static void writeValue(IOutputArchive outputArchive, CrystalValue value) throws ArchiveException {
            // A null value is marked by the type code 255, and StoreToArchive is then given a null
            // type.
            outputArchive.storeEnum(value == null ? 255 : value.getValueType().value());
            CrystalValue.StoreToArchive(value, value == null ? null : value.getValueType(), outputArchive);
        }
    }

    /**
     * The field the rule applies to; after loading it is null when the stream flagged a
     * precalculated summary whose field was not stored.
     */
    private final FieldDefinition field;

    private final Color colour;

    /**
     * Lower numbers rank higher; see outranks.
     */
    private final int priority;

    private final HighlightingRangeCondition condition;

    /**
     * Bound read by every condition; highValue is read only by the BETWEEN_INCLUSIVE and
     * BETWEEN_EXCLUSIVE branches of matchesValue.
     */
    private final CrystalValue lowValue;

    private final CrystalValue highValue;

    /**
     * Saved and reloaded with the item but not compared in equals or hashCode.
     */
    private final boolean suppressed;

    public ChartHighlightingItem(final FieldDefinition field, final HighlightingRangeCondition condition, final CrystalValue lowValue, final CrystalValue highValue, final Color colour, final int priority, final boolean isSuppressed) {
        this.field = field;
        this.condition = condition;
        this.lowValue = lowValue;
        this.highValue = highValue;
        this.colour = colour;
        this.priority = priority;
        suppressed = isSuppressed;
    }

    /**
     * Returns this rule's colour when the rule targets fieldDefinition and the value satisfies the
     * condition, otherwise null; a null value never matches.
     */
    public Color getColourFor(final FieldDefinition fieldDefinition, final CrystalValue fieldValue) {
        if (fieldValue == null) {
            return null;
        }
        // Two summary fields are matched by equality rather than identity, so a distinct but equal
        // summary definition still matches; if the argument is not a SummaryFieldDefinitionBase
        // the field check is skipped and only the value decides, while any other pairing needs the
        // very same field object.
        if (fieldDefinition.isSummary() && field.isSummary()) {
            if (fieldDefinition instanceof SummaryFieldDefinitionBase) {
                final SummaryFieldDefinitionBase fd = (SummaryFieldDefinitionBase) fieldDefinition;
                if (!fd.equals(field)) {
                    return null;
                }
            }

        } else if (fieldDefinition != field) {
            return null;
        }

        if (matchesValue(fieldValue)) {
            return colour;
        }
        return null;
    }

    /**
     * Returns false when the field has no manager or the manager has no report definition, because
     * the locale string comparator comes from that definition.
     */
    boolean matchesValue(final CrystalValue value) {
        final IFieldManager fieldManager = field.getFieldManager();
        if (fieldManager == null) {
            return false;
        }
        final IReportDefinition root = fieldManager.getReportDefinition();
        if (root == null) {
            return false;
        }
        final Comparator localeComparator = root.getStringComparator();
        // Branches on the condition's integer code, so an instance that fromValue built for an
        // unknown code falls to default and never matches; NONE and NOT_EQUAL use equals rather
        // than the comparator.
        switch (condition.getValue()) {
            case HighlightingRangeCondition.NONE_VALUE: {
                return value.equals(lowValue);
            }
            case HighlightingRangeCondition.NOT_EQUAL_VALUE: {
                return !value.equals(lowValue);
            }
            case HighlightingRangeCondition.LESS_THAN_VALUE: {
                // With lowValue 10, a value of 7 compares below and matches, while 10 does not.
                return value.compareTo(lowValue, localeComparator) < 0;
            }
            case HighlightingRangeCondition.BETWEEN_INCLUSIVE_OUTSIDE_VALUE: {
                // Matches values at or below lowValue, so 10 matches when lowValue is 10;
                // highValue is not read.
                return value.compareTo(lowValue, localeComparator) <= 0;
            }
            case HighlightingRangeCondition.GREATER_THAN_VALUE: {
                return value.compareTo(lowValue, localeComparator) > 0;
            }
            case HighlightingRangeCondition.GREATER_OR_EQUAL_VALUE: {
                return value.compareTo(lowValue, localeComparator) >= 0;
            }
            case HighlightingRangeCondition.BETWEEN_INCLUSIVE_VALUE: {
                // Both ends are inclusive: with bounds 5 and 10, every value from 5 through 10
                // matches.
                return value.compareTo(lowValue, localeComparator) >= 0 && value.compareTo(highValue, localeComparator) <= 0;
            }
            case HighlightingRangeCondition.BETWEEN_EXCLUSIVE_VALUE: {
                // Matches values outside the bounds: with bounds 5 and 10, the values 4 and 11
                // match but 5 and 10 do not.
                return value.compareTo(lowValue, localeComparator) < 0 || value.compareTo(highValue, localeComparator) > 0;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ChartHighlightingItem)) {
            return false;
        }
        final ChartHighlightingItem other = (ChartHighlightingItem) obj;
        // Field and condition compare by identity; for known codes, fromValue hands out shared
        // constants, so equal codes give the same condition object.
        if (field != other.field) {
            return false;
        }
        if (condition != other.condition) {
            return false;
        }
        if (!lowValue.equals(other.lowValue)) {
            return false;
        }
        // highValue may be null for one-bound conditions, so both sides must agree on nullness
        // before equals is called.
        if ((highValue == null && other.highValue != null) || (highValue != null && other.highValue == null)) {
            return false;
        }
        if (highValue != null && !highValue.equals(other.highValue)) {
            return false;
        }
        if (!EqualsUtil.areEqual(colour, other.colour)) {
            return false;
        }
        if (priority != other.priority) {
            return false;
        }

        return true;
    }

    /**
     * Mixes the same members as equals, using the condition's code, in the usual 17/37 scheme;
     * suppressed is left out of both, so items that are equal also hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = 37 * hash + (null != field ? field.hashCode() : 0);
        hash = 37 * hash + condition.getValue();
        hash = 37 * hash + (null != lowValue ? lowValue.hashCode() : 0);
        hash = 37 * hash + (null != highValue ? highValue.hashCode() : 0);
        hash = 37 * hash + (null != colour ? colour.hashCode() : 0);
        hash = 37 * hash + priority;
        return hash;
    }
    
    
    public int getPriority() {
    	return priority;
	}

    public Color getColour() {
        return colour;
    }

    public HighlightingRangeCondition getCondition() {
        return condition;
    }

    public CrystalValue getLowValue() {
        return lowValue;
    }

    public CrystalValue getHighValue() {
        return highValue;
    }

    /**
     * True when the other item is absent or has a larger priority number, so priority 1 outranks
     * 3, and with equal priorities neither outranks the other.
     */
    public boolean outranks(final ChartHighlightingItem otherItem) {
        return otherItem == null || otherItem.priority > priority;
    }

    /**
     * Returns null when both are null, or when both exist with equal priority because then neither
     * outranks the other; merge instead keeps item1 in a tie.
     */
    public static ChartHighlightingItem higherPriority(final ChartHighlightingItem item1, final ChartHighlightingItem item2) {
        if (item1 != null && item1.outranks(item2)) {
            return item1;
        }
        if (item2 != null && item2.outranks(item1)) {
            return item2;
        }
        return null;
    }

    public FieldDefinition getField() {
        return field;
    }

    /**
     * A chart item keeps one colour: it serves as the font colour of the data item's label.
     */
    public Color getFontColor() {
        return colour;
    }

    /**
     * The same one colour fills the data item when the chart itself is formatted.
     */
    public Color getBackgroundColor() {
        return colour;
    }

    /**
     * The item that wins of the two: the other when one is null, else the higher priority
     * (the first on equal priority).
     */
    public static ChartHighlightingItem merge(final ChartHighlightingItem item1, final ChartHighlightingItem item2) {
        if (item1 == null) {
            return item2;
        }
        if (item2 == null) {
            return item1;
        }
        return item2.outranks(item1) ? item2 : item1;
    }

    /**
     * This item agrees with the group's item (row/column merged) when there is none or when that
     * one does not outrank it.
     */
    public boolean matches(final ChartHighlightingItem groupItem) {
        return groupItem == null || !groupItem.outranks(this);
    }

    /**
     * Record layout is condition code, low and high values, colour, a precalc flag, the field
     * unless flagged, priority, then suppressed; loadRecord reads the values in this same order.
     */
    public void saveRecord(final ITslvOutputRecordArchive recordArchive, final IReportDefinition rootDoc) throws SaveLoadException, ArchiveException {
        recordArchive.startRecord(8533, 3072, 4);
        recordArchive.storeEnum(condition.getValue());
        CrystalValueArchiver.writeValue(recordArchive, lowValue);
        CrystalValueArchiver.writeValue(recordArchive, highValue);
        recordArchive.storeColour(colour);
        final IFieldManager formulaFieldManager = rootDoc.getFieldManager();
        boolean savePrecalc = false;

        // Only a summary of DETAIL_VALUE_GRID_KIND is flagged and left out of the record; the cast
        // requires any summary field here to be a SummaryFieldDefinition.
        if (field.isSummary()) {
            final SummaryFieldDefinition precalcFD = (SummaryFieldDefinition) field;
            final SummaryFieldDefinition.SummaryKind kind = precalcFD.getKind();
            savePrecalc = (kind == SummaryFieldDefinition.SummaryKind.DETAIL_VALUE_GRID_KIND);
        }
        recordArchive.storeBoolean(savePrecalc);
        if (!savePrecalc) {
            formulaFieldManager.saveField(field, recordArchive);
        }
        recordArchive.storeInt32(priority);
        recordArchive.storeBoolean(suppressed);
        recordArchive.endRecord();
    }

    /**
     * Reverses saveRecord; a flagged record yields an item whose field is null.
     */
    static ChartHighlightingItem loadRecord(final ITslvInputRecordArchive recordArchive, final IReportDefinition rootDoc) throws ArchiveException {
        recordArchive.loadNextRecord(8533, 3072, 8001);
        final HighlightingRangeCondition condition = HighlightingRangeCondition.fromValue(recordArchive.loadEnum());
        final CrystalValue lowValue = CrystalValueArchiver.readValue(recordArchive);
        final CrystalValue highValue = CrystalValueArchiver.readValue(recordArchive);
        final Color colour = recordArchive.loadColour();
        final boolean isPrecalc = recordArchive.loadBoolean();
        final IFieldManager formulaFieldManager = rootDoc.getFieldManager();
        final FieldDefinition field = (isPrecalc ? null : formulaFieldManager.loadRecordField(recordArchive));
        final int priority = recordArchive.loadInt32();
        final boolean suppressed = recordArchive.loadBoolean();
        // Skips any trailing data in the record, so the archive is positioned at the next record.
        recordArchive.skipRestOfRecord();
        return new ChartHighlightingItem(field, condition, lowValue, highValue, colour, priority, suppressed);
    }

    /**
     * Reverses save: after the precalc flag comes either a nesting level followed by the field
     * when the level is not negative, or the field directly.
     */
    static ChartHighlightingItem load(final IInputArchive inputArchive, final IFieldManager fieldManager) throws SaveLoadException {
        final HighlightingRangeCondition condition = HighlightingRangeCondition.fromValue(inputArchive.loadEnum());
        final CrystalValue lowValue = CrystalValueArchiver.readValue(inputArchive);
        final CrystalValue highValue = CrystalValueArchiver.readValue(inputArchive);
        final Color colour = inputArchive.loadColour();
        FieldDefinition loadedField = null;
        final boolean isPrecalcField = inputArchive.loadBoolean();
        if (isPrecalcField) {
            final int level = inputArchive.loadInt32();
            // A negative level means no field follows and the field stays null; save writes -1
            // when the summary had no area pair.
            if (level >= 0) {
                final IReportDefinition root = fieldManager.getReportDefinition();
                final AreaPair pair = root.getAreaPairAt(level);
                // The field is loaded in the context of the first section of the secondary area of
                // the area pair at that nesting level.
                final Section section = pair.getSecondaryArea().getSections().get(0);
                loadedField = fieldManager.loadField(inputArchive, section);
            }
        } else {
            loadedField = fieldManager.loadField(inputArchive, null);
        }
        final FieldDefinition field = loadedField;
        final int priority = inputArchive.loadInt32();
        final boolean isSuppressed = inputArchive.loadBoolean();
        return new ChartHighlightingItem(field, condition, lowValue, highValue, colour, priority, isSuppressed);
    }

    public void save(final IOutputArchive outputArchive) throws SaveLoadException {
        outputArchive.storeEnum(condition.getValue());
        CrystalValueArchiver.writeValue(outputArchive, lowValue);
        CrystalValueArchiver.writeValue(outputArchive, highValue);
        outputArchive.storeColour(colour);
        // Every summary field is written as precalculated here, unlike saveRecord, which flags
        // only one summary kind.
        final boolean isPrecalcField = field.isSummary();
        outputArchive.storeBoolean(isPrecalcField);
        if (isPrecalcField) {
            int precalcLevel = -1;
            final SummaryFieldDefinition precalcField = (SummaryFieldDefinition) field;
            final AreaPair areaPair = precalcField.getAreaPair();
            if (areaPair != null) {
                precalcLevel = areaPair.getNestingLevel();
            }
            outputArchive.storeInt32(precalcLevel);
            // With no area pair the field body is not written, and priority and suppressed follow
            // the level directly, matching the negative branch in load.
            if (-1 == precalcLevel) {
                outputArchive.storeInt32(priority);
                outputArchive.storeBoolean(suppressed);
                return;
            }
        }
        field.saveTo(outputArchive);
        outputArchive.storeInt32(priority);
        outputArchive.storeBoolean(suppressed);
    }

    /**
     * Delegates to the field, so it needs a non-null field.
     */
    String getFormulaText() {
        return field.getFormulaForm();
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Type-safe set of eight condition codes; known codes map to shared constants, so the identity
     * comparison in equals works for them.
     */
    public static final class HighlightingRangeCondition {

        public static final int NONE_VALUE = 0;

        public static final int NOT_EQUAL_VALUE = 1;

        public static final int LESS_THAN_VALUE = 2;

        public static final int BETWEEN_INCLUSIVE_OUTSIDE_VALUE = 3;

        public static final int GREATER_THAN_VALUE = 4;

        public static final int GREATER_OR_EQUAL_VALUE = 5;

        public static final int BETWEEN_INCLUSIVE_VALUE = 6;

        public static final int BETWEEN_EXCLUSIVE_VALUE = 7;

        public static final HighlightingRangeCondition NONE = new HighlightingRangeCondition(NONE_VALUE);

        public static final HighlightingRangeCondition NOT_EQUAL = new HighlightingRangeCondition(NOT_EQUAL_VALUE);

        public static final HighlightingRangeCondition LESS_THAN = new HighlightingRangeCondition(LESS_THAN_VALUE);

        public static final HighlightingRangeCondition BETWEEN_INCLUSIVE_OUTSIDE = new HighlightingRangeCondition(BETWEEN_INCLUSIVE_OUTSIDE_VALUE);

        public static final HighlightingRangeCondition GREATER_THAN = new HighlightingRangeCondition(GREATER_THAN_VALUE);

        public static final HighlightingRangeCondition GREATER_OR_EQUAL = new HighlightingRangeCondition(GREATER_OR_EQUAL_VALUE);

        public static final HighlightingRangeCondition BETWEEN_INCLUSIVE = new HighlightingRangeCondition(BETWEEN_INCLUSIVE_VALUE);

        public static final HighlightingRangeCondition BETWEEN_EXCLUSIVE = new HighlightingRangeCondition(BETWEEN_EXCLUSIVE_VALUE);

        private final int value;

        private HighlightingRangeCondition(final int value) {
            this.value = value;
        }

        /**
         * Maps a stored code back to its shared constant, so loaded items compare by identity with
         * items built from the constants.
         */
        public static HighlightingRangeCondition fromValue(final int value) {
            switch (value) {
                case NONE_VALUE: {
                    return NONE;
                }
                case NOT_EQUAL_VALUE: {
                    return NOT_EQUAL;
                }
                case LESS_THAN_VALUE: {
                    return LESS_THAN;
                }
                case BETWEEN_INCLUSIVE_OUTSIDE_VALUE: {
                    return BETWEEN_INCLUSIVE_OUTSIDE;
                }
                case GREATER_THAN_VALUE: {
                    return GREATER_THAN;
                }
                case GREATER_OR_EQUAL_VALUE: {
                    return GREATER_OR_EQUAL;
                }
                case BETWEEN_INCLUSIVE_VALUE: {
                    return BETWEEN_INCLUSIVE;
                }
                case BETWEEN_EXCLUSIVE_VALUE: {
                    return BETWEEN_EXCLUSIVE;
                }
                default: {
                    // An unknown code trips the assertion when assertions are enabled; otherwise a
                    // new unshared instance keeps the raw code, equals never treats it as
                    // identical to a constant, and matchesValue never matches it.
                    assert false;
                    return new HighlightingRangeCondition(value);
                }
            }
        }

        public int getValue() {
            return value;
        }
    }
}

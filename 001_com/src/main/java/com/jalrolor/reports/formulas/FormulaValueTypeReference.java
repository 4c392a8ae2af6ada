package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * Reference to a single formula value type. This references a particular formula value type but is more specific than just knowing the FormulaValueType
 * in that it indicates whether the value type is being referenced in a value context or a field context. In a value context, you are dealing with a
 * particular value with a specific type. In a field context, you are dealing with a not yet evaluated field with a particular
 * value type.
 * <p>
 * In particular, this references one of:
 * <ul>
 * <li>the value version of any value type
 * <li>the field version of any value type
 * <li>the remaining arguments
 * </ul>
 *
 */
public class FormulaValueTypeReference {
    /**
     * The type referenced.
     * @see #getFormulaValueType()
     */
    private final FormulaValueType valueType;

    /**
     * The reference type.
     * @see #getReferenceType()
     */
    private final Type referenceType;

    /**
     * Reference to an argument as a value of any type.
     */
    public static final FormulaValueTypeReference anyValue            = ofValue(FormulaValueType.unknown);

    /**
     * Reference to an argument as a value of number type.
     */
    public static final FormulaValueTypeReference numberValue         = ofValue(FormulaValueType.number);

    /**
     * Reference to an argument as a value of currency type.
     */
    public static final FormulaValueTypeReference currencyValue       = ofValue(FormulaValueType.currency);

    /**
     * Reference to an argument as a value of boolean type.
     */
    public static final FormulaValueTypeReference booleanValue        = ofValue(FormulaValueType.bool);

    /**
     * Reference to an argument as a value of date type.
     */
    public static final FormulaValueTypeReference dateValue           = ofValue(FormulaValueType.date);

    /**
     * Reference to an argument as a value of time type.
     */
    public static final FormulaValueTypeReference timeValue           = ofValue(FormulaValueType.time);

    /**
     * Reference to an argument as a value of date-time type.
     */
    public static final FormulaValueTypeReference dateTimeValue       = ofValue(FormulaValueType.dateTime);

    /**
     * Reference to an argument as a value of string type.
     */
    public static final FormulaValueTypeReference stringValue         = ofValue(FormulaValueType.string);

    /**
     * Reference to an argument as a value of number range type.
     */
    public static final FormulaValueTypeReference numberRangeValue    = ofValue(FormulaValueType.numberRange);

    /**
     * Reference to an argument as a value of currency range type.
     */
    public static final FormulaValueTypeReference currencyRangeValue  = ofValue(FormulaValueType.currencyRange);

    /**
     * Reference to an argument as a value of date range type.
     */
    public static final FormulaValueTypeReference dateRangeValue      = ofValue(FormulaValueType.dateRange);

    /**
     * Reference to an argument as a value of time range type.
     */
    public static final FormulaValueTypeReference timeRangeValue      = ofValue(FormulaValueType.timeRange);

    /**
     * Reference to an argument as a value of date-time range type.
     */
    public static final FormulaValueTypeReference dateTimeRangeValue  = ofValue(FormulaValueType.dateTimeRange);

    /**
     * Reference to an argument as a value of string range type.
     */
    public static final FormulaValueTypeReference stringRangeValue    = ofValue(FormulaValueType.stringRange);

    /**
     * Reference to an argument as a value of number array type.
     */
    public static final FormulaValueTypeReference numberArrayValue         = ofValue(FormulaValueType.numberArray);

    /**
     * Reference to an argument as a value of currency array type.
     */
    public static final FormulaValueTypeReference currencyArrayValue       = ofValue(FormulaValueType.currencyArray);

    /**
     * Reference to an argument as a value of boolean array type.
     */
    public static final FormulaValueTypeReference booleanArrayValue        = ofValue(FormulaValueType.booleanArray);

    /**
     * Reference to an argument as a value of date array type.
     */
    public static final FormulaValueTypeReference dateArrayValue           = ofValue(FormulaValueType.dateArray);

    /**
     * Reference to an argument as a value of time array type.
     */
    public static final FormulaValueTypeReference timeArrayValue           = ofValue(FormulaValueType.timeArray);

    /**
     * Reference to an argument as a value of date-time array type.
     */
    public static final FormulaValueTypeReference dateTimeArrayValue       = ofValue(FormulaValueType.dateTimeArray);

    /**
     * Reference to an argument as a value of string array type.
     */
    public static final FormulaValueTypeReference stringArrayValue         = ofValue(FormulaValueType.stringArray);

    /**
     * Reference to an argument as a value of number range array type.
     */
    public static final FormulaValueTypeReference numberRangeArrayValue    = ofValue(FormulaValueType.numberRangeArray);

    /**
     * Reference to an argument as a value of currency range array type.
     */
    public static final FormulaValueTypeReference currencyRangeArrayValue  = ofValue(FormulaValueType.currencyRangeArray);

    /**
     * Reference to an argument as a value of date range array type.
     */
    public static final FormulaValueTypeReference dateRangeArrayValue      = ofValue(FormulaValueType.dateRangeArray);

    /**
     * Reference to an argument as a value of time range array type.
     */
    public static final FormulaValueTypeReference timeRangeArrayValue      = ofValue(FormulaValueType.timeRangeArray);

    /**
     * Reference to an argument as a value of date-time range array type.
     */
    public static final FormulaValueTypeReference dateTimeRangeArrayValue  = ofValue(FormulaValueType.dateTimeRangeArray);

    /**
     * Reference to an argument as a value of string range array type.
     */
    public static final FormulaValueTypeReference stringRangeArrayValue    = ofValue(FormulaValueType.stringRangeArray);

    /**
     * Reference to an argument as a field of any type.
     */
    public static final FormulaValueTypeReference anyField            = ofField(FormulaValueType.unknown);

    /**
     * Reference to an argument as a field of number type.
     */
    public static final FormulaValueTypeReference numberField         = ofField(FormulaValueType.number);

    /**
     * Reference to an argument as a field of currency type.
     */
    public static final FormulaValueTypeReference currencyField       = ofField(FormulaValueType.currency);

    /**
     * Reference to an argument as a field of boolean type.
     */
    public static final FormulaValueTypeReference boolField           = ofField(FormulaValueType.bool);

    /**
     * Reference to an argument as a field of date type.
     */
    public static final FormulaValueTypeReference dateField           = ofField(FormulaValueType.date);

    /**
     * Reference to an argument as a field of time type.
     */
    public static final FormulaValueTypeReference timeField           = ofField(FormulaValueType.time);

    /**
     * Reference to an argument as a field of date-time type.
     */
    public static final FormulaValueTypeReference dateTimeField       = ofField(FormulaValueType.dateTime);

    /**
     * Reference to an argument as a field of string type.
     */
    public static final FormulaValueTypeReference stringField         = ofField(FormulaValueType.string);

    /**
     * Reference to an argument as a field of number range type.
     */
    public static final FormulaValueTypeReference numberRangeField    = ofField(FormulaValueType.numberRange);

    /**
     * Reference to an argument as a field of currency range type.
     */
    public static final FormulaValueTypeReference currencyRangeField  = ofField(FormulaValueType.currencyRange);

    /**
     * Reference to an argument as a field of date range type.
     */
    public static final FormulaValueTypeReference dateRangeField      = ofField(FormulaValueType.dateRange);

    /**
     * Reference to an argument as a field of time range type.
     */
    public static final FormulaValueTypeReference timeRangeField      = ofField(FormulaValueType.timeRange);

    /**
     * Reference to an argument as a field of date-time range type.
     */
    public static final FormulaValueTypeReference dateTimeRangeField  = ofField(FormulaValueType.dateTimeRange);

    /**
     * Reference to an argument as a field of string range type.
     */
    public static final FormulaValueTypeReference stringRangeField    = ofField(FormulaValueType.stringRange);

    /**
     * Reference to an argument as a field of number array type.
     */
    public static final FormulaValueTypeReference numberArrayField         = ofField(FormulaValueType.numberArray);

    /**
     * Reference to an argument as a field of currency array type.
     */
    public static final FormulaValueTypeReference currencyArrayField       = ofField(FormulaValueType.currencyArray);

    /**
     * Reference to an argument as a field of boolean array type.
     */
    public static final FormulaValueTypeReference booleanArrayField        = ofField(FormulaValueType.booleanArray);

    /**
     * Reference to an argument as a field of date array type.
     */
    public static final FormulaValueTypeReference dateArrayField           = ofField(FormulaValueType.dateArray);

    /**
     * Reference to an argument as a field of time array type.
     */
    public static final FormulaValueTypeReference timeArrayField           = ofField(FormulaValueType.timeArray);

    /**
     * Reference to an argument as a field of date-time array type.
     */
    public static final FormulaValueTypeReference dateTimeArrayField       = ofField(FormulaValueType.dateTimeArray);

    /**
     * Reference to an argument as a field of string array type.
     */
    public static final FormulaValueTypeReference stringArrayField         = ofField(FormulaValueType.stringArray);

    /**
     * Reference to an argument as a field of number range array type.
     */
    public static final FormulaValueTypeReference numberRangeArrayField    = ofField(FormulaValueType.numberRangeArray);

    /**
     * Reference to an argument as a field of currency range array type.
     */
    public static final FormulaValueTypeReference currencyRangeArrayField  = ofField(FormulaValueType.currencyRangeArray);

    /**
     * Reference to an argument as a field of date range array type.
     */
    public static final FormulaValueTypeReference dateRangeArrayField      = ofField(FormulaValueType.dateRangeArray);

    /**
     * Reference to an argument as a field of time range array type.
     */
    public static final FormulaValueTypeReference timeRangeArrayField      = ofField(FormulaValueType.timeRangeArray);

    /**
     * Reference to an argument as a field of date-time range array type.
     */
    public static final FormulaValueTypeReference dateTimeRangeArrayField  = ofField(FormulaValueType.dateTimeRangeArray);

    /**
     * Reference to an argument as a field of string range array type.
     */
    public static final FormulaValueTypeReference stringRangeArrayField    = ofField(FormulaValueType.stringRangeArray);

    /**
     * Reference to remaining arguments.
     */
    public static final FormulaValueTypeReference remainingValues     = ofRemainingValues();


    /**
     * Returns the formula value type reference for a given formula value type ({@link com.jalrolor.reports.common.value.FormulaValueType}) and a
     * reference type ({@link Type}). For value and field references, you must provide a valid formula value type; for a remaining values
     * reference, the formula value type must be {@link FormulaValueType#unknown}. Throws {@link IndexOutOfBoundsException} otherwise.
     *
     */
    public static FormulaValueTypeReference getFormulaValueTypeReference(FormulaValueType valueType, Type referenceType) {
        // Only the three kinds listed below are matched. Any other kind, like an unknown value
        // type or a remaining reference paired with a value type other than unknown, falls through
        // to the IndexOutOfBoundsException at the end.
        switch (referenceType.getKind()) {
        case Type.KIND_VALUE:
            // The numeric cases must stay in step with FormulaValueType.value(). Every case
            // returns one of the shared static instances, so callers can compare references with
            // ==.
            switch (valueType.value()) {
            case 6:
                return numberValue;

            case 7:
                return currencyValue;

            case 8:
                return booleanValue;

            case 9:
                return dateValue;

            case 10:
                return timeValue;

            case 15:
                return dateTimeValue;

            case 11:
                return stringValue;

            // Range codes are the base code plus 4096, so 6 for number becomes 4102 for a number
            // range.
            case 4102:
                return numberRangeValue;

            case 4103:
                return currencyRangeValue;

            case 4105:
                return dateRangeValue;

            case 4106:
                return timeRangeValue;

            case 4111:
                return dateTimeRangeValue;

            case 4107:
                return stringRangeValue;

            // Array codes are the base code plus 8192, so 6 becomes 8198. A range array adds both
            // offsets, so 6 becomes 12294.
            case 8198:
                return numberArrayValue;

            case 8199:
                return currencyArrayValue;

            case 8200:
                return booleanArrayValue;

            case 8201:
                return dateArrayValue;

            case 8202:
                return timeArrayValue;

            case 8207:
                return dateTimeArrayValue;

            case 8203:
                return stringArrayValue;

            case 12294:
                return numberRangeArrayValue;

            case 12295:
                return currencyRangeArrayValue;

            case 12297:
                return dateRangeArrayValue;

            case 12298:
                return timeRangeArrayValue;

            case 12303:
                return dateTimeRangeArrayValue;

            case 12299:
                return stringRangeArrayValue;

            // 255 selects the "any value" reference, which was built from
            // FormulaValueType.unknown.
            case 255:
                return anyValue;

            // An unmatched value type breaks out of both switches and reaches the throw below
            // instead of returning null.
            default:
                break;
            }
            break;

        // This mirrors the value table case for case, but returns the field constants.
        case Type.KIND_FIELD:
            switch (valueType.value()) {
            case 6:
                return numberField;

            case 7:
                return currencyField;

            case 8:
                return boolField;

            case 9:
                return dateField;

            case 10:
                return timeField;

            case 15:
                return dateTimeField;

            case 11:
                return stringField;

            case 4102:
                return numberRangeField;

            case 4103:
                return currencyRangeField;

            case 4105:
                return dateRangeField;

            case 4106:
                return timeRangeField;

            case 4111:
                return dateTimeRangeField;

            case 4107:
                return stringRangeField;

            case 8198:
                return numberArrayField;

            case 8199:
                return currencyArrayField;

            case 8200:
                return booleanArrayField;

            case 8201:
                return dateArrayField;

            case 8202:
                return timeArrayField;

            case 8207:
                return dateTimeArrayField;

            case 8203:
                return stringArrayField;

            case 12294:
                return numberRangeArrayField;

            case 12295:
                return currencyRangeArrayField;

            case 12297:
                return dateRangeArrayField;

            case 12298:
                return timeRangeArrayField;

            case 12303:
                return dateTimeRangeArrayField;

            case 12299:
                return stringRangeArrayField;

            case 255:
                return anyField;

            default:
                break;
            }
            break;

        // A remaining-values reference carries no element type, so only unknown is accepted here.
        // The single shared instance is returned.
        case Type.KIND_REMAINING:
            if (valueType == FormulaValueType.unknown)
                return remainingValues;
            break;
        }

        // This is reached for an unrecognized kind, an unlisted value type, or a remaining
        // reference with a specific type.
        throw new IndexOutOfBoundsException();
    }


 /**
  * Create a reference to a formula value type.
  *
  */
 private FormulaValueTypeReference(FormulaValueType valueType, Type referenceType) {
     // Both fields are final and instances are built only by the private factories. The public
     // constants are therefore the full set of references that can exist.
     this.valueType = valueType;
     this.referenceType = referenceType;
 }


    /**
     * Creates and returns a reference to a value.
     *
     */
    private static FormulaValueTypeReference ofValue(FormulaValueType valueType) {
        // This is used only during static initialisation to build the "...Value" constants. It
        // must not be called before Type.valueKind is initialised, which holds because Type is a
        // separate nested class loaded on first use.
        return new FormulaValueTypeReference(valueType, Type.valueKind);
    }


    /**
     * Creates and returns a reference to a field.
     *
     */
    private static FormulaValueTypeReference ofField(FormulaValueType valueType) {
        // This is used only during static initialisation to build the "...Field" constants.
        return new FormulaValueTypeReference(valueType, Type.fieldKind);
    }


    /**
     * Creates and returns a reference to a series of remaining values.
     *
     */
    private static FormulaValueTypeReference ofRemainingValues() {
        // The value type is fixed to unknown, which is the one pairing
        // getFormulaValueTypeReference accepts for KIND_REMAINING.
        return new FormulaValueTypeReference(FormulaValueType.unknown, Type.remainingKind);
    }


    /**
     * The referenced formula value type. If the referenced type is a remaining, the formula value type is {@link FormulaValueType#unknown}.
     *
     */
    public FormulaValueType getFormulaValueType() {
        // This is never null for the shown constants. Remaining references return unknown rather
        // than null.
        return valueType;
    }


    /**
     * Returns the reference type for this formula value type reference.
     *
     */
    public Type getReferenceType() {
        // The result is one of the three shared Type instances, so it can be compared with ==.
        return referenceType;
    }


    /**
     * A formula value type reference type.
     *
     */
    public static final class Type {
        /**
         * Reference to a value.
         */
        static public final int KIND_VALUE  = 0;

        /**
         * Reference to a field.
         */
        static public final int KIND_FIELD  = 1;

        /**
         * Reference to a series of remaining values.
         */
        static public final int KIND_REMAINING  = 2;


        /**
         * Reference to a value.
         */
        static public final Type valueKind  = new Type(KIND_VALUE);

        /**
         * Reference to a field.
         */
        static public final Type fieldKind  = new Type(KIND_FIELD);

        /**
         * Reference to a series of remaining values.
         */
        static public final Type remainingKind  = new Type(KIND_REMAINING);



        /**
         * The kind (KIND_VALUE, KIND_FIELD or KIND_REMAINING).
         */
        private final int kind;


        /**
         * Create a formula value type reference type.
         *
         */
        private Type(int kind) {
            // Construction is private. Outside the fallback in fromKind, only the three singletons
            // exist.
            this.kind = kind;
        }


        /**
         * Returns a formula value type reference type from a kind.
         *
         */
        static public Type fromKind(int kind) {
            // This maps an int kind back to its shared singleton so that == comparisons keep
            // working.
            switch (kind) {
            case KIND_VALUE:
                return valueKind;

            case KIND_FIELD:
                return fieldKind;

            case KIND_REMAINING:
                return remainingKind;
            }

            // An unknown kind trips the assertion. If assertions do not stop execution, a fresh
            // Type is returned that is not == to any singleton, and getFormulaValueTypeReference
            // will reject it with IndexOutOfBoundsException.
            CrystalAssert.a(false);
            return new Type(kind);
        }


        /**
         * Returns whether or not a formula value type reference kind is valid.
         *
         */
        static public boolean isValidKind(int kind) {
            // This accepts exactly the kinds that fromKind maps without asserting.
            switch (kind) {
            case KIND_VALUE:
            case KIND_FIELD:
            case KIND_REMAINING:
                return true;
            }

            return false;
        }


        /**
         * Returns the kind (KIND_VALUE, KIND_FIELD or KIND_REMAINING).
         *
         */
        public int getKind() {
            return kind;
        }


        /**
         * Returns a description of this formula value type reference type.
         *
         */
        @Override
        public String toString() {
            // The strings are for display only. Any kind outside the three yields "?".
            switch (kind) {
            case KIND_VALUE:
                return "value";

            case KIND_FIELD:
                return "field";

            case KIND_REMAINING:
                return "remainingValues";
            }

            return "?";
        }
    }
}

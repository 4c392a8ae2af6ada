/*
 * Builds a fixed catalogue of immutable pairs, each joining a FormulaValueType with one of three
 * reference kinds held in the nested Type class: a value, a field, or the remaining values. The
 * pairs are created once, as static constants, through three private factories that feed the
 * single private constructor, so callers can only obtain these shared instances.
 * getFormulaValueTypeReference finds a constant from a value type and a Type by switching first on
 * the kind and then on the numeric code from FormulaValueType.value(). Any pair it has no constant
 * for ends in an IndexOutOfBoundsException. Because each lookup hands back the same object,
 * results can be compared by identity.
 */
package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Represents a particular FormulaValueType and a reference
 * mechanism.
 */
public final class FormulaValueTypeReference
{
    /**
     * Possible ways we might reference a Crystal value.
     */
    public final static class Type
    {
        /**
         * The integer code of this reference kind, fixed at construction. For the three shared
         * constants it is one of the KIND_ values below, while fromKind may build an instance
         * holding any other code.
         */
        private final int kind;

        /**
         * These codes are the switch labels used by fromKind, isValidKind, toString and the outer
         * lookup, so they must stay distinct compile-time constants.
         */
        public final static int KIND_VALUE  = 0;
        public final static int KIND_FIELD  = 1;
        public final static int KIND_REMAINING_VALUES  = 2;

        /**
         * These three are the canonical instances. The outer class's factories use VALUE and
         * FIELD, and createRemainingValuesReference uses REMAINING_VALUES, so identity comparisons
         * against them hold for every reference built in this class.
         */
        public final static Type VALUE   = new Type(KIND_VALUE);
        public final static Type FIELD   = new Type(KIND_FIELD);
        public final static Type REMAINING_VALUES   = new Type(KIND_REMAINING_VALUES);

        /**
         * Private, so apart from fromKind's fallback no Type beyond the three constants exists.
         */
        private Type(int kind)
        {
            this.kind = kind;
        }

        /**
         * Maps a kind code back to its shared constant; for example fromKind(1) returns the FIELD
         * object itself, not a new one.
         */
        public static Type fromKind(int i)
        {
            switch (i)
            {
            case KIND_VALUE:
                return VALUE;
            case KIND_FIELD:
                return FIELD;
            case KIND_REMAINING_VALUES:
                return REMAINING_VALUES;
            // An unlisted code such as 7 first calls CrystalAssert.ASSERT with false. If that call
            // returns, a fresh Type holding 7 is handed back, which matches none of the constants
            // by identity and prints as "?".
            default:
                CrystalAssert.ASSERT(false);
                return new Type(i);
            }
        }

        /**
         * Lets callers check a code before calling fromKind, which avoids its assertion path; only
         * 0, 1 and 2 pass.
         */
        public static boolean isValidKind(int i)
        {
            switch (i)
            {
                case KIND_VALUE:
                case KIND_FIELD:
                case KIND_REMAINING_VALUES:
                    return true;

                default:
                    return false;
            }
        }

        /**
         * The raw code, which getFormulaValueTypeReference switches on to pick its branch.
         */
        public int getKind()
        {
            return kind;
        }

        @Override
        public String toString()
        {
            // Gives a short name for each of the three known kinds. Any other code, possible only
            // through fromKind's fallback, falls out of the switch to "?".
            switch (kind)
            {
            case KIND_VALUE:
                return "value";
            case KIND_FIELD:
                return "field";
            case KIND_REMAINING_VALUES:
                return "remainingValues";
            }
            return "?";
        }
    }

    /**
     * @return a reference to a value of the given type and kind.
     */
    public static FormulaValueTypeReference getFormulaValueTypeReference(
        FormulaValueType   fvt,
             Type          type)
    {
        // The cases below are the numeric codes returned by FormulaValueType.value().
        switch (type.getKind())
        {
        // For a field reference the inner switch maps each value code to its field constant. For
        // example, a type whose value() is 6 returns numberField, and one returning 4102 returns
        // numberRangeField.
        case Type.KIND_FIELD:
            switch (fvt.value())
            {
                case 11:      return stringField;
                case 6:       return numberField;
                case 7:       return currencyField;
                case 8:       return boolField;
                case 9:       return dateField;
                case 10:      return timeField;
                case 15:      return dateTimeField;
                case 255:     return anyField;

                case 4107:    return stringRangeField;
                case 4102:    return numberRangeField;
                case 4103:    return currencyRangeField;
                case 4105:    return dateRangeField;
                case 4106:    return timeRangeField;
                case 4111:    return dateTimeRangeField;

                case 8203:    return stringArrayField;
                case 8198:    return numberArrayField;
                case 8199:    return currencyArrayField;
                case 8200:    return booleanArrayField;
                case 8201:    return dateArrayField;
                case 8202:    return timeArrayField;
                case 8207:    return dateTimeArrayField;

                case 12299:   return stringRangeArrayField;
                case 12294:   return numberRangeArrayField;
                case 12295:   return currencyRangeArrayField;
                case 12297:   return dateRangeArrayField;
                case 12298:   return timeRangeArrayField;
                case 12303:   return dateTimeRangeArrayField;
            }
            // A code with no matching case breaks out here rather than falling into the value
            // branch, so it reaches the exception below.
            break;
        // Uses the same codes as the field branch but maps them to the value constants, so 6 gives
        // numberValue and 8 gives booleanValue.
        case Type.KIND_VALUE:
            switch (fvt.value())
            {
                case 11:      return stringValue;
                case 6:       return numberValue;
                case 7:       return currencyValue;
                case 8:       return booleanValue;
                case 9:       return dateValue;
                case 10:      return timeValue;
                case 15:      return dateTimeValue;
                case 255:     return anyValue;

                case 4107:    return stringRangeValue;
                case 4102:    return numberRangeValue;
                case 4103:    return currencyRangeValue;
                case 4105:    return dateRangeValue;
                case 4106:    return timeRangeValue;
                case 4111:    return dateTimeRangeValue;

                case 8203:    return stringArrayValue;
                case 8198:    return numberArrayValue;
                case 8199:    return currencyArrayValue;
                case 8200:    return booleanArrayValue;
                case 8201:    return dateArrayValue;
                case 8202:    return timeArrayValue;
                case 8207:    return dateTimeArrayValue;

                case 12299:   return stringRangeArrayValue;
                case 12294:   return numberRangeArrayValue;
                case 12295:   return currencyRangeArrayValue;
                case 12297:   return dateRangeArrayValue;
                case 12298:   return timeRangeArrayValue;
                case 12303:   return dateTimeRangeArrayValue;
            }
            break;
        // Only FormulaValueType.unknown, compared by identity, pairs with the remaining-values
        // kind. Any other type, including null, breaks out and throws.
        case Type.KIND_REMAINING_VALUES:
            if (fvt == FormulaValueType.unknown)
            {
                return remainingValuesReference;
            }
            break;
        // Reached only by a Type from fromKind's fallback, whose kind matches none of the three
        // codes.
        default:
            break;
        }
        // Every unmatched combination ends here. A null Type fails earlier with a
        // NullPointerException on getKind. A null value type does the same on value() in the field
        // and value branches.
        throw new IndexOutOfBoundsException();
    }

    /**
     * Some value reference references. these hold a value that is a type of FormulaValueType and a kind of argument
     * i.e. A reference to a number value.
     */
    public final static FormulaValueTypeReference   anyValue =              createValueReference(FormulaValueType.unknown);
    /**
     * Each constant is one shared, immutable object, and the value branch of the lookup returns
     * these same instances.
     */
    public final static FormulaValueTypeReference   numberValue =           createValueReference(FormulaValueType.number);
    public final static FormulaValueTypeReference   currencyValue =         createValueReference(FormulaValueType.currency);
    public final static FormulaValueTypeReference   booleanValue =          createValueReference(FormulaValueType.bool);
    public final static FormulaValueTypeReference   dateValue =             createValueReference(FormulaValueType.date);
    public final static FormulaValueTypeReference   timeValue =             createValueReference(FormulaValueType.time);
    public final static FormulaValueTypeReference   dateTimeValue =         createValueReference(FormulaValueType.dateTime);
    public final static FormulaValueTypeReference   stringValue =            createValueReference(FormulaValueType.string);
    public final static FormulaValueTypeReference   numberRangeValue =       createValueReference(FormulaValueType.numberRange);
    public final static FormulaValueTypeReference   currencyRangeValue =     createValueReference(FormulaValueType.currencyRange);
    public final static FormulaValueTypeReference   dateRangeValue =         createValueReference(FormulaValueType.dateRange);
    public final static FormulaValueTypeReference   timeRangeValue =         createValueReference(FormulaValueType.timeRange);
    public final static FormulaValueTypeReference   dateTimeRangeValue =     createValueReference(FormulaValueType.dateTimeRange);
    public final static FormulaValueTypeReference   stringRangeValue =         createValueReference(FormulaValueType.stringRange);
    public final static FormulaValueTypeReference   numberArrayValue =      createValueReference(FormulaValueType.numberArray);
    public final static FormulaValueTypeReference   currencyArrayValue =    createValueReference(FormulaValueType.currencyArray);
    public final static FormulaValueTypeReference   booleanArrayValue =     createValueReference(FormulaValueType.booleanArray);
    public final static FormulaValueTypeReference   dateArrayValue =        createValueReference(FormulaValueType.dateArray);
    public final static FormulaValueTypeReference   timeArrayValue =        createValueReference(FormulaValueType.timeArray);
    public final static FormulaValueTypeReference   dateTimeArrayValue =    createValueReference(FormulaValueType.dateTimeArray);
    public final static FormulaValueTypeReference   stringArrayValue =       createValueReference(FormulaValueType.stringArray);
    public final static FormulaValueTypeReference   numberRangeArrayValue =  createValueReference(FormulaValueType.numberRangeArray);
    public final static FormulaValueTypeReference   currencyRangeArrayValue =createValueReference(FormulaValueType.currencyRangeArray);
    public final static FormulaValueTypeReference   dateRangeArrayValue =    createValueReference(FormulaValueType.dateRangeArray);
    public final static FormulaValueTypeReference   timeRangeArrayValue =    createValueReference(FormulaValueType.timeRangeArray);
    public final static FormulaValueTypeReference   dateTimeRangeArrayValue =createValueReference(FormulaValueType.dateTimeRangeArray);
    public final static FormulaValueTypeReference   stringRangeArrayValue =  createValueReference(FormulaValueType.stringRangeArray);
    public final static FormulaValueTypeReference   memberValue =            createValueReference(FormulaValueType.member);
    public final static FormulaValueTypeReference   memberRangeValue =       createValueReference(FormulaValueType.memberRange);
    public final static FormulaValueTypeReference   memberArrayValue =       createValueReference(FormulaValueType.memberArray);
    public final static FormulaValueTypeReference   memberRangeArrayValue =  createValueReference(FormulaValueType.memberRangeArray);

    /**
     * Some value reference references. these hold a value that is a type of FormulaValueType and a kind of argument
     * i.e. A reference to a number field.
     */
    public final static FormulaValueTypeReference   anyField =              createFieldReference(FormulaValueType.unknown);
    /**
     * anyField and anyTypeOfField are separate objects with the same type and kind, so comparing
     * them by identity gives false even though their contents match. The field lookup returns
     * anyField.
     */
    public final static FormulaValueTypeReference   anyTypeOfField =        createFieldReference(FormulaValueType.unknown);
    public final static FormulaValueTypeReference   numberField =           createFieldReference(FormulaValueType.number);
    public final static FormulaValueTypeReference   currencyField =         createFieldReference(FormulaValueType.currency);
    public final static FormulaValueTypeReference   boolField =             createFieldReference(FormulaValueType.bool);
    public final static FormulaValueTypeReference   dateField =             createFieldReference(FormulaValueType.date);
    public final static FormulaValueTypeReference   timeField =             createFieldReference(FormulaValueType.time);
    public final static FormulaValueTypeReference   dateTimeField =         createFieldReference(FormulaValueType.dateTime);
    public final static FormulaValueTypeReference   stringField =            createFieldReference(FormulaValueType.string);
    public final static FormulaValueTypeReference   numberRangeField =       createFieldReference(FormulaValueType.numberRange);
    public final static FormulaValueTypeReference   currencyRangeField =     createFieldReference(FormulaValueType.currencyRange);
    public final static FormulaValueTypeReference   dateRangeField =         createFieldReference(FormulaValueType.dateRange);
    public final static FormulaValueTypeReference   timeRangeField =         createFieldReference(FormulaValueType.timeRange);
    public final static FormulaValueTypeReference   dateTimeRangeField =     createFieldReference(FormulaValueType.dateTimeRange);
    public final static FormulaValueTypeReference   stringRangeField =         createFieldReference(FormulaValueType.stringRange);
    public final static FormulaValueTypeReference   numberArrayField =      createFieldReference(FormulaValueType.numberArray);
    public final static FormulaValueTypeReference   currencyArrayField =    createFieldReference(FormulaValueType.currencyArray);
    public final static FormulaValueTypeReference   booleanArrayField =     createFieldReference(FormulaValueType.booleanArray);
    public final static FormulaValueTypeReference   dateArrayField =        createFieldReference(FormulaValueType.dateArray);
    public final static FormulaValueTypeReference   timeArrayField =        createFieldReference(FormulaValueType.timeArray);
    public final static FormulaValueTypeReference   dateTimeArrayField =    createFieldReference(FormulaValueType.dateTimeArray);
    public final static FormulaValueTypeReference   stringArrayField =       createFieldReference(FormulaValueType.stringArray);
    public final static FormulaValueTypeReference   numberRangeArrayField =  createFieldReference(FormulaValueType.numberRangeArray);
    public final static FormulaValueTypeReference   currencyRangeArrayField =createFieldReference(FormulaValueType.currencyRangeArray);
    public final static FormulaValueTypeReference   dateRangeArrayField =    createFieldReference(FormulaValueType.dateRangeArray);
    public final static FormulaValueTypeReference   timeRangeArrayField =    createFieldReference(FormulaValueType.timeRangeArray);
    public final static FormulaValueTypeReference   dateTimeRangeArrayField =createFieldReference(FormulaValueType.dateTimeRangeArray);
    public final static FormulaValueTypeReference   stringRangeArrayField =  createFieldReference(FormulaValueType.stringRangeArray);

    /**
     * An instance that represents FormulaValueType.unknown and Type.REMAINING_VALUES.
     */
    public final static FormulaValueTypeReference remainingValuesReference = createRemainingValuesReference();

    //
    // private instance and static constructors
    //

    private FormulaValueTypeReference(FormulaValueType vt, Type t)
    {
        // Both fields are final, so a reference never changes after construction.
        valueType = vt;
        referenceType = t;
    }

    /**
     * Every value constant above is built through this factory, which pairs the given type with
     * the shared Type.VALUE.
     */
    private static FormulaValueTypeReference createValueReference(FormulaValueType formulaValueType)
    {
        return new FormulaValueTypeReference(formulaValueType, Type.VALUE);
    }

    /**
     * Field counterpart of createValueReference, which pairs the given type with the shared
     * Type.FIELD.
     */
    private static FormulaValueTypeReference createFieldReference(FormulaValueType formulaValueType)
    {
        return new FormulaValueTypeReference(formulaValueType, Type.FIELD);
    }

    /**
     * Takes no argument because the lookup accepts the remaining-values kind only together with
     * FormulaValueType.unknown, so this pairing is the only one needed.
     */
    private static FormulaValueTypeReference createRemainingValuesReference()
    {
        // Remaining value references always use FormulaValueType.unknown
        return new FormulaValueTypeReference(FormulaValueType.unknown, Type.REMAINING_VALUES);
    }

   /**
    * Returns the value-type half of the pair, the same object that was passed to the factory.
    */
   public FormulaValueType getFormulaValueType()
   {
      return valueType;
   }

   /**
    * Returns the shared Type constant this reference was built with, so callers may compare it
    * with Type.VALUE, Type.FIELD or Type.REMAINING_VALUES by identity.
    */
   public Type getReferenceType()
   {
      return referenceType;
   }

   //
   // Instance data
   //

   private final FormulaValueType valueType;
   /**
    * Holds one of the three Type constants, since the three factories pass only those.
    */
   private final Type referenceType;

}

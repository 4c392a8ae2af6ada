/*
 * Publishes the formula language's fixed vocabulary as static tables: the names of the two
 * languages, the three function kinds and the value types, each wrapped in a
 * FormulaLanguageObjectStringWrapper so callers read every entry the same way through getName().
 * The string constants serve both for direct comparison and as the source of the wrapped arrays,
 * so changing one constant changes the matching array entry too. The arrays are filled once,
 * during class initialization, in the order they are written.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Every member is static and final, so callers reach the tables through the class name and never
 * need an instance.
 */
public final class FormulaLanguageMetadataContainer {

    /**
     * Wrapped as languages[0], so languages[0].getName() returns this same string.
     */
    public static final String crystalLanguage = "crystal";

    /**
     * Wrapped as languages[1]; a name compared against this constant matches the second language
     * entry.
     */
    public static final String basicLanguage = "basic";

    /**
     * Source of functionTypes[0].
     */
    public static final String builtinFunctionType = "builtin";

    /**
     * Source of functionTypes[1].
     */
    public static final String customFunctionType = "custom";

    /**
     * Source of functionTypes[2], the last function-type entry.
     */
    public static final String externalFunctionType = "external";

    /**
     * Index order follows the initializer: crystal at 0 and basic at 1, so any lookup by index
     * relies on that order staying fixed.
     */
    public static final FormulaLanguageObject[] languages = new FormulaLanguageObject[] {
        new FormulaLanguageObjectStringWrapper(FormulaLanguageMetadataContainer.crystalLanguage),
        new FormulaLanguageObjectStringWrapper(FormulaLanguageMetadataContainer.basicLanguage)
    };
	  
    /**
     * Built from the three function-type constants, so each entry's getName() equals its constant;
     * for example functionTypes[2].getName() returns the same string as externalFunctionType.
     */
    public static final FormulaLanguageObject[] functionTypes = new FormulaLanguageObject[] {
        new FormulaLanguageObjectStringWrapper(FormulaLanguageMetadataContainer.builtinFunctionType),
        new FormulaLanguageObjectStringWrapper(FormulaLanguageMetadataContainer.customFunctionType),
        new FormulaLanguageObjectStringWrapper(FormulaLanguageMetadataContainer.externalFunctionType)
    };
	  
	  // The value type names, each wrapped as a formula language object.
	  
    public static final FormulaLanguageObject[] valueTypes = new FormulaLanguageObject[] {
        new FormulaLanguageObjectStringWrapper(FormulaValueType.number.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.currency.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.bool.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.date.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.time.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateTime.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.string.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.unknown.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.numberRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.currencyRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.timeRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateTimeRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.stringRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.unknownRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.numberArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.currencyArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.booleanArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.timeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateTimeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.stringArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.unknownArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.numberRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.currencyRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.timeRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateTimeRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.stringRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.unknownRangeArray.toString())
    };

}

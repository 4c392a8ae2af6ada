package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Holder of syntaxes supported by the system.
 */
public final class FormulaSyntaxes
{
    /**
     * Crystal syntax.
     */
    public static final String crystalSyntax = "crystal";
    /**
     * Basic syntax.
     */
    public static final String basicSyntax = "basic";

    /**
     * Built-in source type.
     */
    public static final String builtinSource = "builtin";
    /**
     * Custom source type.
     */
    public static final String customSource = "custom";
    /**
     * External source type.
     */
    public static final String externalSource = "external";

    /**
     * All syntaxes
     */
    public static final FormulaLanguageObject[] syntaxes =
    {
        new NamedFormulaObject(crystalSyntax),
        new NamedFormulaObject(basicSyntax)};

    /**
     * All source types
     */
    public static final FormulaLanguageObject[] sourceTypes =
    {
        new NamedFormulaObject(builtinSource),
        new NamedFormulaObject(customSource),
        new NamedFormulaObject(externalSource)};
    /**
     * All value types
     */
    public static final FormulaLanguageObject[] valueTypes =
    {
        new NamedFormulaObject(FormulaValueType.number.toString()),
        new NamedFormulaObject(FormulaValueType.currency.toString()),
        new NamedFormulaObject(FormulaValueType.bool.toString()),
        new NamedFormulaObject(FormulaValueType.date.toString()),
        new NamedFormulaObject(FormulaValueType.time.toString()),
        new NamedFormulaObject(FormulaValueType.dateTime.toString()),
        new NamedFormulaObject(FormulaValueType.string.toString()),
        new NamedFormulaObject(FormulaValueType.unknown.toString()),
        new NamedFormulaObject(FormulaValueType.numberRange.toString()),
        new NamedFormulaObject(FormulaValueType.currencyRange.toString()),
        new NamedFormulaObject(FormulaValueType.dateRange.toString()),
        new NamedFormulaObject(FormulaValueType.timeRange.toString()),
        new NamedFormulaObject(FormulaValueType.dateTimeRange.toString()),
        new NamedFormulaObject(FormulaValueType.stringRange.toString()),
        new NamedFormulaObject(FormulaValueType.unknownRange.toString()),
        new NamedFormulaObject(FormulaValueType.numberArray.toString()),
        new NamedFormulaObject(FormulaValueType.currencyArray.toString()),
        new NamedFormulaObject(FormulaValueType.booleanArray.toString()),
        new NamedFormulaObject(FormulaValueType.dateArray.toString()),
        new NamedFormulaObject(FormulaValueType.timeArray.toString()),
        new NamedFormulaObject(FormulaValueType.dateTimeArray.toString()),
        new NamedFormulaObject(FormulaValueType.stringArray.toString()),
        new NamedFormulaObject(FormulaValueType.unknownArray.toString()),
        new NamedFormulaObject(FormulaValueType.numberRangeArray.toString()),
        new NamedFormulaObject(FormulaValueType.currencyRangeArray.toString()),
        new NamedFormulaObject(FormulaValueType.dateRangeArray.toString()),
        new NamedFormulaObject(FormulaValueType.timeRangeArray.toString()),
        new NamedFormulaObject(FormulaValueType.dateTimeRangeArray.toString()),
        new NamedFormulaObject(FormulaValueType.stringRangeArray.toString()),
        new NamedFormulaObject(FormulaValueType.unknownRangeArray.toString())};
}

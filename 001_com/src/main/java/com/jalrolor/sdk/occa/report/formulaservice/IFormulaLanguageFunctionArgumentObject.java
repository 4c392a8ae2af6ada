package com.jalrolor.sdk.occa.report.formulaservice;

/**
 * An 'interface' which describes a Function argument object.
 */
public interface IFormulaLanguageFunctionArgumentObject extends IFormulaLanguageObject
{

    /**
     * Returns this argument's value type. Unnamed codes are compared reliably through value()
     * rather than ==.
     */
    public abstract FormulaValueType getFormulaValueType();
}

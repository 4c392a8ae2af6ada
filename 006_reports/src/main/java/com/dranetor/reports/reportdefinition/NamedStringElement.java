/*
 * An expression element that holds a fixed text and always reports its formula type as STRING.
 * Instances are made only through the package-private create factory.
 */
package com.dranetor.reports.reportdefinition;

public class NamedStringElement extends ExpressionBase {
    private final String text;

    private NamedStringElement(String text) {
        this.text = text;
    }

    static NamedStringElement create(String text) {
        return new NamedStringElement(text);
    }

    @Override
    String getText() {
        return this.text;
    }

    @Override
    com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType getFormatType() {
        return com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType.STRING;
    }
}

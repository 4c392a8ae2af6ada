/*
 * Stores one bookmark string value together with an optional compiled formula, as a StringProperty
 * type of its own. Formula fields are always attached with false as the second argument, and
 * withValue makes new instances through createEmpty instead of changing this one.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.StringValue;

public class ReportPartBookmarkProperty extends StringProperty {

    public ReportPartBookmarkProperty(final String name) {
        super(name);
    }

    public ReportPartBookmarkProperty(final String name, final String value) {
        super(name, value);
    }

    public ReportPartBookmarkProperty(final String name, final StringValue value) {
        super(name, value);
    }

    public ReportPartBookmarkProperty(final String name,
                                      final String value,
                                      final FormatFormulaFieldDefinition formulaField) {
        super(name, value, formulaField);
    }

    public ReportPartBookmarkProperty(final String name,
                                      final StringValue value,
                                      final FormatFormulaFieldDefinition formulaField) {
        super(name, value, formulaField);
    }

    @Override
    protected void attachFormulaFieldDefinition(FormatFormulaFieldDefinition ffd) {
        attachFormulaFieldDefinition(ffd, false);
    }

    @Override
    FormatProperty createEmpty() {
        return new ReportPartBookmarkProperty(getName());
    }

    /**
     * Returns this property when the value equals the current one. Any other value, including
     * null, yields a fresh empty property with the same name, which is given the value only when
     * it is not null.
     */
    @Override
    protected FormatProperty withValue(FormulaValue pvalue) {
        if (pvalue != null && pvalue.equals(getFormulaValue())) {
            return this;
        }
        FormatProperty dup = createEmpty();
        if (pvalue != null) {
            dup.setFormulaValue(pvalue);
        }
        return dup;
    }
}

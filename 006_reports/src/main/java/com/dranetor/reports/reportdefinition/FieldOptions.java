package com.dranetor.reports.reportdefinition;

/**
 * Options of a field: whether it is read only, visible and required.
 */
public class FieldOptions
{
    public final boolean readOnly;
    public final boolean visible;
    public final boolean required;

    /**
     * The fields are final and set only here; the protected constructor limits creation to
     * subclasses and this package.
     */
    protected FieldOptions(boolean readOnly, boolean visible, boolean required) {
        super();
        this.readOnly = readOnly;
        this.visible = visible;
        this.required = required;
    }
}

package com.jalrolor.sdk.occa.report.application;

/**
 * Which parameter fields ParameterFieldController.collectFields returns, as passed under
 * "Options" in the request bag. An "All" entry in the bag maps true to ALL and false to CURRENT.
 * value() is the code collectFields picks its copy filter by: 1 (CURRENT) uses
 * ParameterFieldCopyFilter, 2 (DEFAULT) the usage filter.
 */
enum ParameterFieldOptions
{
    ALL(0),
    CURRENT(1),
    DEFAULT(2);

    private final int value;

    ParameterFieldOptions(int value)
    {
        this.value = value;
    }

    int value()
    {
        return this.value;
    }
}

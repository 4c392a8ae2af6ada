package com.dranetor.sdk.occa.report.application;

/**
 * Which parameter fields a prompting request asks for, as passed under "Options" in the request
 * bag: every field, only the fields still without a value, or only the fields the report uses.
 * getValue() is the number the parameter field controller picks its copy filter by.
 */
enum PromptOption
{
    ALL(0),
    ONLY_ALLOW_NULL(1),
    ONLY_USED(2);

    private final int value;

    PromptOption(int value)
    {
        this.value = value;
    }

    int getValue()
    {
        return this.value;
    }
}

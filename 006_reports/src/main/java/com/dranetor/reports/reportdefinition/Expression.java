/*
 * Abstract base whose subclasses supply a CommandKind handle from createHandle.
 */
package com.dranetor.reports.reportdefinition;

public abstract class Expression
{

    abstract CommandKind createHandle();

    public Expression()
    {
    }
}

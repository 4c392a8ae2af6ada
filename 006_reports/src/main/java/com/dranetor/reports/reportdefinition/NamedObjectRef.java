/*
 * An immutable expression that names an object by name. Instances are made only through create,
 * and createHandle reports the NAME_REFERENCE kind.
 */
package com.dranetor.reports.reportdefinition;

public class NamedObjectRef extends Expression
{
    private final String name;

    private NamedObjectRef(String name)
    {
        this.name = name;
    }

    public static NamedObjectRef create(String name)
    {
        return new NamedObjectRef(name);
    }

    public String getName()
    {
        return this.name;
    }

    CommandKind createHandle()
    {
        return CommandKind.NAME_REFERENCE;
    }
}

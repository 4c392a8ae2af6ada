/*
 * Owned binding describing a field placed on a target section, with required and read-only flags.
 * Every value comes from the constructor and the class has no setters, so a descriptor never
 * changes after creation; unlike FieldBinding, its accessors are public.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.Section;

public class FieldDescriptor extends ColourTextCommandHelper
{
    public Section getTarget()
    {
        return target;
    }

    public FieldDefinition getField()
    {
        return field;
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    // data members
    private Section target;
    private final FieldDefinition field;
    private final boolean required;
    private final boolean readOnly;

    // construction
    public FieldDescriptor(ReportObject _owner, Section _target, 
        FieldDefinition _field, boolean _required, boolean _readOnly)
    {
        super(_owner);
        target = _target;
        field = _field;
        required = _required;
        readOnly = _readOnly;
    }
}

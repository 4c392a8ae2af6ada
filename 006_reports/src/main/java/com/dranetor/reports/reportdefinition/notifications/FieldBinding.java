/*
 * Binding from an owning report object to a target section and a field definition, plus a boolean
 * whose meaning is left to the binding's user. Its fields are set only through the constructors,
 * and its accessors are package-private, so only this notifications package reads them.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.Section;

public class FieldBinding extends ColourTextCommandHelper
{
    // accessors
    Section getTarget()
    {
        return target;
    }

    // accessors
    FieldDefinition getField()
    {
        return field;
    }

    /**
     * False when the object is built with the three-argument constructor.
     */
    boolean isFlag()
    {
        return flag;
    }

    // data members
    private Section target;
    // target of the binding

    private FieldDefinition field;
    // field for the binding

    private boolean flag;
    // flag (interpretation depends on the binding)

    // construction
    public FieldBinding(ReportObject _owner, Section _target, FieldDefinition _field)
    {
        super(_owner);
        target = _target;
        field = _field;
    }

    public FieldBinding(ReportObject _owner, Section _target, FieldDefinition _field, boolean _flag)
    {
        this(_owner, _target, _field);
        flag = _flag;
    }
}

/*
 * Exposes a single reflected field as a property accessor. The member name and value type come
 * from the field, the default name is asked of target's getFieldName, and values are read with
 * Field.get on the given instance.
 */
package com.dranetor.sdk.occa.report.application;

import java.lang.reflect.Field;

/**
 * The FieldMember class is a PropertyAccessor backed by a reflected field.
 */
class FieldMember extends PropertyAccessor {
    protected final Field field;

    public FieldMember(
    final Field field,
    final DomainClassInspector classInspector)
    {
        super(classInspector);
        // Rejecting null here lets every later method use the field without a check.
        if(field == null)
            throw new IllegalArgumentException();
        this.field = field;
    }

    @Override
    public String getMemberName()
    {
        return field.getName();
    }

    @Override
    public Class getValueType()
    {
        return field.getType();
    }

    @Override
    public String getDefaultName()
    {
	    return target.getFieldName(field);
    }

    @Override
    public Object convertValue(final Object instance)
    throws Exception
    {
        // Any reflection failure, such as illegal access, propagates through the declared
        // Exception.
        return field.get(instance);
    }

}

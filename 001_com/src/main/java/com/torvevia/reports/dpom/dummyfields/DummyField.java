package com.torvevia.reports.dpom.dummyfields;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.dpom.processingplan.Field;
import com.dranetor.reports.common.value.ValueType;

/**
 * A placeholder field that is not taken from the input, such as the
 * print-time record number.
 */
public class DummyField extends Field
{

    /**
     * The size of 4 bytes matches the signed 32-bit value type.
     */
    public static final DummyField printTimeRecordNumber = new DummyField("-PrintTimeRecordNumber-", ValueType.int32s, 4);


    private DummyField(String name, ValueType valueType, int size)
    {
        super(name, name, null, valueType, size);
    }

    @Override
    public FieldDefinitionType getDefinitionType()
    {
        return FieldDefinitionType.FORMULA;
    }

    /**
     * Always deferred, because a print-time value is not available while the input is read.
     */
    @Override
    public boolean isDeferred()
    {
        return true;
    }
}

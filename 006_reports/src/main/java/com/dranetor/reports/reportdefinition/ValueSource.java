/*
 * Gives indexed access to a count of FieldDefinition2 items and their values.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.Value;

public interface ValueSource extends PrintRecord
{
    public int getCount();

    public FieldDefinition2 getItem(int index);

    public Value getValue(int index) throws ChangeException;
}

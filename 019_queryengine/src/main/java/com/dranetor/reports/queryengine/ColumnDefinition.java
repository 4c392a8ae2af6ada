package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

/** 
 * ColumnDefinition contains the elements which are common to the elements which
 * represent a Field.
 */
public interface ColumnDefinition extends QueryObject {

    /** The name of the Column. */
    public String getName();

    /**
     * The alias of the field.
     */
    public String getAlias();

    /**
     * true if the field is hidden.
     */
    public boolean isHidden();

    /** The type of the Column. */
    public ValueType getValueType();

    /** The size of the Column. */
    public int getSize();

    /**
     * The source table for the field.
     */
    public ExpressionKind getTable();

    /**
     * The description of the Column.
     */
    public String getDescription();

    /**
     * The ordinal position of the field.
     */
    public int getIndex();

    /**
     * Flags for fields.
     */
    public int getFlags();

    // ColumnDefinition
}

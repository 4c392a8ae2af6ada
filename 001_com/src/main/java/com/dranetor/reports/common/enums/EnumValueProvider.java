package com.dranetor.reports.common.enums;

/**
 * An enum whose constants carry a stored integer code, distinct from their ordinal.
 */
public interface EnumValueProvider
{
    /**
     * @return the integer code stored for this constant
     */
    int intValue();
}

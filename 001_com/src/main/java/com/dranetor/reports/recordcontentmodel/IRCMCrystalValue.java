package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.value.CrystalValue;

/**
 * This interface specifies the method to get the crystal value object that is
 * particular to the field's type.
 */
public interface IRCMCrystalValue {
    /**
     * This gets the crystal value object that corresponds to the field whose
     * output type we are considering.
     *
     * @return the value associated with the field.
     */
    CrystalValue fieldValue();
}

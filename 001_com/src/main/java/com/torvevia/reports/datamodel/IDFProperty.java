package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.List;

/**
 * Read-only view of a named property. A property can have child properties, and its flags set how
 * it is shown and edited.
 */
public interface IDFProperty {
    String getName();

    String getDescription();

    String getDisplayName();

    CrystalValue getValue();

    CrystalValue getDefaultValue();

    ValueType getValueType();

    List<IDFProperty> getChildren();

    Object getObjectValue();

    boolean isHidden();

    boolean isOptional();

    boolean isEncrypted();

    boolean isRequired();

    boolean isSecret();

    boolean isVisible();

    boolean isReadOnly();
}

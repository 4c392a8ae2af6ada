package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Collection;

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

    Collection<? extends IDFProperty> getChildren();

    /** The property's flag bits (how it is shown and saved). */
    int getFlags();

    /** The property's value as stored bytes, or null when it holds none. */
    byte[] getBinaryValue();

    Object getObjectValue();

    boolean isHidden();

    boolean isOptional();

    boolean isEncrypted();

    boolean isRequired();

    boolean isSecret();

    boolean isVisible();

    boolean isReadOnly();

    boolean getHasReadOnlyMembers();

    boolean getHasReadOnlyValue();

    boolean getShouldPersist();

    boolean isSystemProperty();

    boolean isDefault();
}

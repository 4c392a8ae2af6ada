package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * Changeable property. The mark methods switch its optional, required, hidden, visible,
 * read-only and password (secret) flags.
 */
public interface IDFMProperty extends IDFProperty {
    void setName(String name);

    void setDescription(String description);

    void setLocalizedName(String localizedName);

    void setValue(CrystalValue value);

    void setValueType(ValueType valueType);

    void setObjectValue(Object value);

    void clearValue();

    void resetToDefault();

    void markAsOptional();

    void markAsRequired();

    void markAsHidden();

    void markAsVisible();

    void markAsReadOnly();

    /** Marks the value as a password (a secret value). */
    void markAsPassword();

    void markReadOnlyMembers();

    void markReadOnlyValue();

    void markNotPersisted();

    void markSystemProperty();
}

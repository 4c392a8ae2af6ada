/*
 * Generic wrapper around a FieldDefinition subtype. Name, evaluation type, definition type, value
 * type and formula form are passed straight through, and subclasses reach their specific
 * definition through getDefinition.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;

/**
 * Wraps a {@link FieldDefinition} object.
 *
 */
abstract class RCMFieldDefinition<T extends FieldDefinition> implements IRCMFieldDefinition {

    /**
     * Set once; every getter reads through it on each call, so nothing here is cached.
     */
    private final T definition;

    RCMFieldDefinition(T definition) {
        this.definition = definition;
    }

    /**
     * When a subclass extends this class raw, as RCMDatabaseFieldDefinition does, this return type
     * erases to FieldDefinition, so the subclass must cast.
     */
    final T getDefinition() {
        return definition;
    }

    public String getName() {
        return getDefinition().getName();
    }

    public EvaluationType getEvaluationType() {
        return getDefinition().getEvaluationType();
    }

    public FieldDefinitionType getFieldDefinitionType() {
        return getDefinition().getFieldDefinitionType();
    }

    public ValueType getValueType() {
        return getDefinition().getValueType();
    }

    public String getFormulaForm() {
        return getDefinition().getFormulaForm();
    }

}

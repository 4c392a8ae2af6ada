package com.torvevia.reports.datamodel;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formulas.FieldExpression;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Run-time view of the model, used to look up fields and tables and to build queries.
 */
public interface IDFRuntime {
    Collection<IField> getFields();

    IDFField getField(String name);

    IDFSQLExpressionField getSQLExpressionField(String name);

    /**
     * The parameterValues map is keyed by name.
     */
    IDFQuery createQuery(Collection<IField> fields, List<IDFSort> sorts, FieldExpression filter, Map<String, CrystalValue> parameterValues);

    IDFTable getTable(String name);

    Collection<? extends IDFTableJoin> getTableJoins();

    void reset();

    void dispose();

    /** Takes one more reference to (a lock on) this runtime. */
    void addReference();

    /** The number of references taken and not yet released. */
    int getReferenceCount();

    int getStatus();
}

/*
 * An immutable reference to a field, named "table.field" and split once at construction. Equality
 * and hashing use only the full name, so instances can serve as map keys.
 */
package com.jalrolor.reports.reportdefinition.datainterface.fieldmapping;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public class FieldRef {

    private final String fullName;
    private final String tableName;
    private final String fieldName;

    public FieldRef(String fullName) {
        this.fullName = fullName;
        // Example: "db.orders.id" gives table "db.orders" and field "id", while "." gives empty
        // table and field names.
        int lastDot = fullName.lastIndexOf('.');    // splits the last dot in case the table name contains a dot
        CrystalAssert.assertWithMessage(lastDot >= 0, "The is no '.' in the field name. Should be <tablename>.<fieldname>");
        fieldName = fullName.substring(lastDot+1);
        // For a name with no dot, substring(0, -1) throws StringIndexOutOfBoundsException if the
        // assertion lets execution continue.
        tableName = fullName.substring(0, lastDot);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any subclass passes this test, so a TargetFieldRef equals a FieldRef with the same full
        // name.
        if (!(o instanceof FieldRef)) {
            return false;
        }
        return this.fullName.equals(((FieldRef) o).fullName);
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because it depends only on fullName.
        return fullName.hashCode() ^ 0x55;
    }

    @Override
    public String toString() {
        return fullName;
    }
}

package com.torvevia.reports.datamodel;

import com.torvevia.reports.datainterface.fields.IDatabaseField;

/**
 * A database field that also knows which table owns it.
 */
public interface IDFField extends IDatabaseField {
    IDFTable getTable();
}
